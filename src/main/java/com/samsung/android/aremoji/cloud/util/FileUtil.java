/*
 * Manages the on-disk files of the cloud sticker sync: a type folder under the app's private files
 * directory that holds downloaded APKs, and the per-user overlay folder that installed avatars are
 * read from. getApkFilePath names files inside the folder that createTypeFolder makes and
 * cleanupFile empties, while isValidDownloadFile rejects downloads under one megabyte.
 * getLastModifiedTimestamp gives AvatarSyncUtil the local time it compares with the server time.
 */
package com.samsung.android.aremoji.cloud.util;

import android.content.Context;
import android.util.Log;

import com.samsung.android.compat.SemCompat;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class FileUtil {

    private static final String TAG = "FileUtil";

    /**
     * Built once when the class loads, from the running process's user id, so every avatar path
     * points into that user's overlay folder.
     */
    private static final String overlayBasePath = "/data/overlays/sticker/" + SemCompat.semGetMyUserId() + File.separator + Constants.STICKER_TYPE_D2 + File.separator;

    public static boolean isValidDownloadFile(File file) {
        long fileLength = file.length();
        // Integer division floors the size: 1,048,575 bytes gives 0 and the file is deleted,
        // 1,048,576 bytes gives 1 and passes.
        long downloadFileSizeByMB = fileLength / (1024 * 1024);
        if (downloadFileSizeByMB == 0) {
            // Files smaller than 1 MB are treated as failed downloads and deleted.
            Log.e(TAG, String.format(Locale.getDefault(), "isValidDownloadFile - download file size(%d) is invalid", fileLength));
            if (!file.delete()) {
                Log.e(TAG, "isValidDownloadFile : file was not deleted");
            }
            return false;
        }

        return true;
    }

    public static String getApkFilePath(Context context, String stickerType) {
        String stickerPath = context.getFileStreamPath("cloud").getPath() + File.separator + Constants.STICKER_TYPE_D2;
        return stickerPath + File.separator + stickerType + ".apk";
    }

    public static void createTypeFolder(Context context) {
        final String stickerPath = context.getFileStreamPath("cloud").getPath() + File.separator + Constants.STICKER_TYPE_D2;
        final File dirOfStickerType = new File(stickerPath);

        if (dirOfStickerType.exists()) {
            return;
        }

        // mkdirs also creates a missing cloud parent; a failure is only logged.
        if (!dirOfStickerType.mkdirs()) {
            Log.e(TAG, "createTypeFolder : directory was not created");
        }
    }

    public static void cleanupFile(Context context) {
        Log.i(TAG, "cleanupFile");
        final String filePath = context.getFileStreamPath("cloud").getPath() + File.separator + Constants.STICKER_TYPE_D2;

        File dirToDeleteFile = new File(filePath);
        // listFiles returns null when the folder is missing; only direct children are removed, and
        // a non-empty subfolder is not.
        File[] files = dirToDeleteFile.listFiles();
        if (files != null) {
            for (File file : files) {
                if (!file.delete()) {
                    Log.e(TAG, "cleanupFile : file was not deleted");
                }
            }
        }
    }

    public static long getLastModifiedTimestamp(String avatarId) {
        // Takes the text after the last dot, so an id a.b.c gives c; with no dot the index is -1
        // and the whole id is used.
        final String packageType = avatarId.substring(avatarId.lastIndexOf(".") + 1);
        final String avatarPath = overlayBasePath + avatarId + "/assets/avatar_" + packageType;
        final File avatarJsonFolder = new File(avatarPath);

        long latestTimeInstalledFile = 0L;
        if (avatarJsonFolder.exists() && avatarJsonFolder.isDirectory()) {
            // Uses the first entry whose lower-cased name is sticker.json; 0 means no match or no
            // folder.
            latestTimeInstalledFile = Arrays.stream(avatarJsonFolder.listFiles())
                    .filter(FileUtil::isStickerJson)
                    .map(FileUtil::getLastModified)
                    .findFirst()
                    .orElse(0L);
        }
        return latestTimeInstalledFile;
    }

    private static boolean isStickerJson(File file) {
        return file.getName()
                .toLowerCase(Locale.ROOT)
                .matches("sticker.json");
    }

    private static Long getLastModified(File file) {
        return file.lastModified();
    }
}
