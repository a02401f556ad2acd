/*
 * Decides whether a synced avatar should be reinstalled into the sticker center, and whether the
 * stored down-sync update time is far from now. The first check asks the Room sync database
 * through the avatar DAO, then compares the server timestamp with the modification time FileUtil
 * reads from the installed overlay; the second reads its time from PreferenceUtil.
 */
package com.samsung.android.aremoji.cloud.util;

import android.content.Context;
import android.util.Log;

import com.samsung.android.aremoji.cloud.room.AppDatabase;

public class AvatarSyncUtil {
    private static final String TAG = "AvatarSyncUtil";

    /**
     * Only a newer server time gives true; an equal or older one keeps the installed copy.
     * Example: server 2000, local 1500 gives diff 500 and true; with no sticker.json FileUtil
     * returns 0, so any positive server time gives true.
     */
    public static boolean isNeedToInstallAvatarToStickerCenter(Context context, String avatarId, long latestServerTime) {
        final boolean isContains = AppDatabase.getInstance(context)
                .avatarDao()
                .isAvatarExist(avatarId);
        if (!isContains) {
            Log.i(TAG, "isNeedToInstallAvatarToStickerCenter - there is no avatar in the Sync DB. return true.");
            return true;
        }

        final long latestLocalTime = FileUtil.getLastModifiedTimestamp(avatarId);
        final long diffTimeInMillis = latestServerTime - latestLocalTime;
        Log.d(TAG, "timeForServer : " + latestServerTime + ", timeForModifiedFile : " + latestLocalTime + ", diffTimeInMillis : " + diffTimeInMillis);

        if (latestServerTime == latestLocalTime) {
            Log.i(TAG, "isNeedToInstallAvatarToStickerCenter - same avatar. return false.");
            return false;

        } else if (latestServerTime > latestLocalTime) {
            Log.i(TAG, "isNeedToInstallAvatarToStickerCenter - server is latest. return true.");
            return true;

        } else {
            Log.i(TAG, "isNeedToInstallAvatarToStickerCenter - modified file is latest. return false.");
            return false;
        }
    }

    public static boolean isUpdatedInSameDevice(Context context) {
        // Compares the current time with the last down-sync time stored for updates (threshold 5000ms).
        final long currentTimeInMills = System.currentTimeMillis();
        final long timeInMillis = PreferenceUtil.getInstance(context).getLastDownSyncTimeForUpdate();
        final long diffTimeInMillis = Math.abs(currentTimeInMills - timeInMillis);

        // The difference is taken in either direction, so a never-stored value of 0 also yields
        // true.
        final boolean isUpdatedInSameDevice = diffTimeInMillis > 5000;
        Log.i(TAG, "isUpdatedInSameDevice : " + isUpdatedInSameDevice + ", diffTimeInMillis : " + diffTimeInMillis);
        return isUpdatedInSameDevice;
    }
}
