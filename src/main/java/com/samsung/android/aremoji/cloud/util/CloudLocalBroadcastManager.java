/*
 * Thin static wrapper over the support library's LocalBroadcastManager, so broadcasts sent and
 * received through it stay inside this app's process.
 */
package com.samsung.android.aremoji.cloud.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class CloudLocalBroadcastManager {

    private static final String TAG = "CloudLocalBroadcastManager";

    /**
     * Action name for a sync-finished broadcast; a receiver gets it only if registered here with a
     * filter holding this action.
     */
    public static final String ACTION_SYNC_FINISHED = "cloud.action.ACTION_SYNC_FINISHED";

    public static void send(Context context, Intent intent) {
        // A null intent is logged and dropped instead of reaching sendBroadcast.
        if (intent == null) {
            Log.v(TAG, "intent is null");
            return;
        }
        Log.v(TAG, "sendLocalBroadcast : " + intent.getAction());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    /**
     * Receivers added through register must be removed here, or the shared manager keeps a
     * reference to them.
     */
    public static void unregister(Context context, BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

    @Override
    protected void finalize() {
        Log.v(TAG, "finalize");
    }
}
