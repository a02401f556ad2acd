package com.samsung.android.aremoji.camera.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Tips of the camera. The just-in tip is posted as a notification by the device's Tips app, which
 * is asked for it by a broadcast naming this app; without the Tips app nothing is shown.
 */
public class TipsUtil {
    private static final String TIPS_PACKAGE = "com.samsung.android.app.tips";
    private static final String ACTION_JUST_IN_TIPS = "com.samsung.android.app.tips.action.JUST_IN_TIPS";

    private TipsUtil() {
    }

    public static void showJustInTipsNotification(Context context) {
        Log.d("TipsUtil", "showJustInTipsNotification");
        Intent intent = new Intent(ACTION_JUST_IN_TIPS);
        intent.setPackage(TIPS_PACKAGE);
        intent.putExtra("package_name", context.getPackageName());
        context.sendBroadcast(intent);
    }
}
