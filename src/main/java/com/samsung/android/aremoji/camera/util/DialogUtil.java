/*
 * Builds an AppCompat alert dialog with positive and negative buttons labelled from string
 * resource ids and wired to the given listeners. A null title or message is simply left out. The
 * dialog is created but not shown, so the caller must call show().
 */
package com.samsung.android.aremoji.camera.util;

import android.content.Context;
import android.content.DialogInterface;

public class DialogUtil {
    private DialogUtil() {}

    public static androidx.appcompat.app.AlertDialog createAlertDialog(Context context, String title, String message,
                                                         DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative,
                                                         int positiveTextId, int negativeTextId) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (message != null) {
            builder.setMessage(message);
        }
        builder.setPositiveButton(positiveTextId, positive);
        builder.setNegativeButton(negativeTextId, negative);
        return builder.create();
    }
}
