/*
 * Holds the action and extra strings for broadcasts inside the app process and wraps the androidx
 * LocalBroadcastManager send, register and unregister calls. A receiver registered through
 * register gets each intent passed to send whose action matches its filter. Delivery stays within
 * this process, and LocalBroadcastManager queues the intent and hands it to receivers on the main
 * thread. AppUpdateCheckManager uses it for country-code and update-check completion.
 */
package com.samsung.android.aremoji.common.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class EmojiLocalBroadcastManager {

    public static final String ACTION_REFRESH_STICKERS = "camera.action.ACTION_REFRESH_STICKERS";
    /**
     * Sent by AppUpdateCheckManager after each completed check, carrying EXTRA_UPDATE_CHECK_RESULT
     * and sometimes the forced-update extra.
     */
    public static final String ACTION_UPDATE_CHECK_COMPLETED = "camera.action.UPDATE_CHECK_COMPLETED";
    /**
     * AppUpdateCheckManager listens for this action to start its update check.
     */
    public static final String ACTION_UPDATE_COUNTRY_CODE_COMPLETED = "camera.action.ACTION_UPDATE_COUNTRY_CODE_COMPLETED";
    public static final String ACTION_SHUTDOWN = "camera.action.SHUTDOWN";
    public static final String ACTION_CALL_STATE_IDLE = "camera.action.CALL_STATE_IDLE";
    public static final String ACTION_CALL_STATE_RINGING = "camera.action.CALL_STATE_RINGING";
    public static final String ACTION_CALL_STATE_OFFHOOK = "camera.action.CALL_STATE_OFFHOOK";
    public static final String ACTION_MEDIA_MOUNTED = "camera.action.MEDIA_MOUNTED";
    public static final String ACTION_MEDIA_UNMOUNTED = "camera.action.MEDIA_UNMOUNTED";
    public static final String ACTION_PICTURE_SAVED = "camera.action.ACTION_PICTURE_SAVED";
    public static final String ACTION_HEADSET_PLUG = "camera.action.HEADSET_PLUG";
    public static final String ACTION_EXECUTE_BIXBY = "camera.action.ACTION_EXECUTE_BIXBY";
    public static final String ACTION_START_MY_EMOJI_MAKER_BY_BIXBY = "camera.action.START_MY_EMOJI_MAKER_BY_BIXBY";
    /**
     * Same string as the platform battery action, but local receivers see it only when it is
     * passed to send here.
     */
    public final static String ACTION_BATTERY_CHANGED = "android.intent.action.BATTERY_CHANGED";
    /**
     * An int holding one of AppUpdateCheckManager's RESULT_CODE values.
     */
    public static final String EXTRA_UPDATE_CHECK_RESULT = "update_check_result";

    public static final String ACTION_AR_CAMERA_DISABLED = "camera.action.CAMERA_AR_DISABLED"; /* Intent if AR Camera is disabled*/
    public static final String ACTION_AR_CAMERA_WARNING = "camera.action.CAMERA_AR_WARNING";
    public static final String ACTION_CAMERA_DISABLED = "camera.action.CAMERA_DISABLED"; /* Intent if Camera is disabled*/
    public static final String ACTION_WIFI_DISPLAY_NOT_ALLOWED =
            "camera.action.WIFI_DISPLAY_NOT_ALLOWED";
    public static final String ACTION_VIDEO_CAPABILITY =
            "camera.action.VIDEO_CAPABILITY";
    public static final String ACTION_ERROR_CAMERA_BUSY = "camera.action.ERROR_CAMERA_BUSY";
    public static final String ACTION_PREVIEW_TIMEOUT =
            "camera.action.PREVIEW_TIMEOUT";
    public static final String ACTION_CONFIGURATION_CHANGED = "camera.action.CONFIGURATION_CHANGED";

    public static final String ACTION_AUDIOFOCUS_LOSS = "camera.action.AUDIOFOCUS_LOSS";
    public static final String ACTION_AUDIOFOCUS_GAIN = "camera.action.AUDIOFOCUS_GAIN";

    public static final String ACTION_BIXBY_VIEW_STATE =
            "com.samsung.android.bixby.intent.action.CLIENT_VIEW_STATE_UPDATED";

    /**
     * An extra field on {@link #ACTION_HEADSET_PLUG} for the microphone plugged state.
     */
    public static final String EXTRA_HEADSET_PLUGGED_VALUE = "microphone_plugged";

    /**
     * A null intent is logged and ignored. Whether any receiver matched is not reported to the
     * caller.
     */
    public static void send(Context context, Intent intent) {
        if (intent == null) {
            Log.v("EmojiLocalBroadcastManager", "intent is null");
        } else {
            Log.v("EmojiLocalBroadcastManager", "sendLocalBroadcast : " + intent.getAction());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Each registration must be paired with unregister on the same receiver object. Registering
     * the same receiver again adds a second entry, so it would receive each broadcast twice.
     */
    public static void register(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        LocalBroadcastManager.getInstance(context).registerReceiver(broadcastReceiver, intentFilter);
    }

    public static void unregister(Context context, BroadcastReceiver broadcastReceiver) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Only logs. Every other member is static, so this runs only if an instance is created and
     * then garbage collected.
     */
    @Override
    protected void finalize() {
        Log.v("EmojiLocalBroadcastManager", "finalize");
    }

    public static final String EXTRA_BIXBY_VIEW_STATE = "com.samsung.android.bixby.intent.extra.VIEW_STATE";
    public static final int BIXBY_VIEW_DETACHED = 0;
    public static final int BIXBY_VIEW_ATTACHED = 1;
}
