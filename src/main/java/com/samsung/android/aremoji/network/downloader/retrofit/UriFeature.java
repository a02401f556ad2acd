/*
 * Decides whether the character and video maker clients use commercial or staging servers. Staging
 * is chosen only when a test folder named by Constants exists in the app's external files
 * directory. Any exception while checking, such as getExternalFilesDir returning null, falls back
 * to commercial.
 */
package com.samsung.android.aremoji.network.downloader.retrofit;

import android.content.Context;
import android.util.Log;

import com.samsung.android.aremoji.network.downloader.util.Constants;
import java.io.File;

public class UriFeature {
    public static boolean isCharacterUsedCommercial(Context context) {
        String directory = "/" + Constants.CHARACTER_STG_TEST_FOLDER;

        try {
            String path = context.getExternalFilesDir(null).getPath();
            File folder = new File(path + directory);

            return !folder.exists();
        } catch (Exception e) {
            Log.w("UriFeature", "isCharacterUsedCommercial - fail to check the directory : " + e);
        }
        return true;
    }

    public static boolean isVideoMakerUsedCommercial(Context context) {
        String directory = "/" + Constants.VIDEO_MAKER_STG_TEST_FOLDER;

        try {
            String path = context.getExternalFilesDir(null).getPath();
            File folder = new File(path + directory);

            return !folder.exists();
        } catch (Exception e) {
            Log.w("UriFeature", "isVideoMakerUsedCommercial - fail to check the directory : " + e);
        }
        return true;
    }
}
