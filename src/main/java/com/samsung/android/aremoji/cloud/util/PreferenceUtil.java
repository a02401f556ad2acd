/*
 * Process-wide holder of two sync timestamps kept in the private SyncSetting preferences file.
 * getInstance creates the instance under a class lock on the first call, so the Context passed
 * first decides which preferences are used and later contexts are ignored. Both getters return 0
 * for a key never written, which clearLastSyncTime also stores, so a cleared and an unset last
 * sync time read the same.
 */
package com.samsung.android.aremoji.cloud.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PreferenceUtil {

    private static final String TAG = "PreferenceUtil";

    private static volatile PreferenceUtil instance = null;

    private static final String LAST_SYNC_TIME = "LastSyncTime";
    private static final String LAST_DOWN_SYNC_TIME_FOR_UPDATE = "LastDownSyncTimeForUpdate";

    private final SharedPreferences pref;

    @SuppressLint("CommitPrefEdits")
    private PreferenceUtil(Context context) {
        pref = context.getSharedPreferences("SyncSetting", Context.MODE_PRIVATE);
    }

    public static PreferenceUtil getInstance(Context context) {
        synchronized (PreferenceUtil.class) {
            if (instance == null) {
                instance = new PreferenceUtil(context);
            }
        }
        return instance;
    }

    public void clearLastSyncTime() {
        Log.i(TAG, "clearLastSyncTime");

        pref.edit()
                .putLong(LAST_SYNC_TIME, 0)
                .apply();
    }

    public long getLastDownSyncTimeForUpdate() {
        long lastDownSyncTime = pref.getLong(LAST_DOWN_SYNC_TIME_FOR_UPDATE, 0L);
        Log.i(TAG, "getLastDownSyncTimeForUpdate : " + lastDownSyncTime);
        return lastDownSyncTime;
    }

    public long getLastSyncTime() {
        long lastSyncTime = pref.getLong(LAST_SYNC_TIME, 0L);
        Log.i(TAG, "getLastSyncTime : " + lastSyncTime);
        return lastSyncTime;
    }

    public void setLastDownSyncTimeForUpdate(long timeInMillis) {
        Log.i(TAG, "setLastDownSyncTimeForUpdate : " + timeInMillis);
        // apply updates the in-memory value at once and writes to disk asynchronously, so a
        // following get in this process already sees the new time.
        pref.edit()
                .putLong(LAST_DOWN_SYNC_TIME_FOR_UPDATE, timeInMillis)
                .apply();
    }

    public void setLastSyncTime(long timeInMills) {
        Log.i(TAG, "setLastSyncTime : " + timeInMills);
        pref.edit()
                .putLong(LAST_SYNC_TIME, timeInMills)
                .apply();
    }
}
