/*
 * Exposes a local file as a content URI so the sticker center package can read it, returning null
 * if the file cannot be shared.
 */
package com.samsung.android.aremoji.cloud.provider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

public class AvatarFileProvider extends FileProvider {
    public static Uri getFileProviderUri(Context context, File file) {
        Uri uri = null;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".cloud.fileprovider", file);
            // The read grant happens only after a URI was built; if getUriForFile throws, no grant
            // is made and null is returned.
            context.grantUriPermission("com.samsung.android.stickercenter", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (IllegalArgumentException e) {
            Log.e("AvatarFileProvider", "The selected file can't be shared: " + file, e);
        }

        return uri;
    }
}
