/*
 * When a broadcast with a non-null action arrives and no account of type "com.osp.app.signin"
 * remains on the device, clears local sync state. That means the TypeF last-sync timestamp, the
 * stored last sync time and every row of the avatar table. If such an account still exists,
 * nothing is changed.
 */
package com.samsung.android.aremoji.cloud.receiver;

import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.aremoji.cloud.room.AppDatabase;
import com.samsung.android.aremoji.cloud.room.AvatarDao;
import com.samsung.android.aremoji.cloud.sync.TypeFCloudSync;
import com.samsung.android.aremoji.cloud.util.PreferenceUtil;

public class SamsungAccountSignOutReceiver extends BroadcastReceiver {

    private static final String TAG = "SamsungAccountSignOutReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(action == null) {
            Log.w(TAG, "action is null. Return");
            return;
        }

        Log.i(TAG, "onReceive [" + action + "]");

        // The action's value is only logged, not checked; the account count alone decides whether
        // data is wiped.
        if (AccountManager.get(context).getAccountsByType("com.osp.app.signin").length == 0) {
            TypeFCloudSync.clearLastSyncTimestamp(context);
            PreferenceUtil pref = PreferenceUtil.getInstance(context);
            pref.clearLastSyncTime();
            AvatarDao dao = AppDatabase.getInstance(context).avatarDao();
            dao.deleteAll();
        }
    }
}
