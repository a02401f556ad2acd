/*
 * Sends one-way system broadcasts that report camera state or ask other components to stop work.
 * Each method builds one or two Intents with an action and extras and sends them through the given
 * Context. No method waits for a reply, and they share no state, so they can be called in any
 * order.
 */
package com.samsung.android.aremoji.camera.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.UserHandle;

import com.samsung.android.aremoji.common.Util;
import com.samsung.android.compat.SemCompat;

public class BroadcastUtil {
    /**
     * Carries this app's package name and process id along with the status name and value.
     */
    public static void notifyCameraInfo(Context context, String statusName, boolean statusValue) {
        Intent intent = new Intent();
        intent.setAction("com.samsung.intent.action.SSRM_REQUEST");
        intent.putExtra("SSRM_STATUS_NAME", statusName);
        intent.putExtra("SSRM_STATUS_VALUE", statusValue);
        intent.putExtra("PackageName", context.getPackageName());
        intent.putExtra("PID", android.os.Process.myPid());
        context.sendBroadcast(intent);
    }
    /**
     * Same action and extras as notifyCameraInfo, plus sensorId as the facing extra and two extras
     * that are always true.
     */
    public static void notifyRecordingInfo(Context context, String statusName, boolean statusValue, int sensorId) {
        Intent intent = new Intent();
        intent.setAction("com.samsung.intent.action.SSRM_REQUEST");
        intent.putExtra("SSRM_STATUS_NAME", statusName);
        intent.putExtra("SSRM_STATUS_VALUE", statusValue);
        intent.putExtra("SSRM_STATUS_FACING", sensorId);
        intent.putExtra("SSRM_STATUS_EFFECT", true);
        intent.putExtra("SSRM_STATUS_STICKER", true);
        intent.putExtra("PackageName", context.getPackageName());
        intent.putExtra("PID", android.os.Process.myPid());
        context.sendBroadcast(intent);
    }

    /**
     * The suppression covers sendBroadcastAsUser. When Util.isKNOXMode() is true, the intent goes
     * out with the user handle from SemCompat.semAll(); otherwise it is a normal broadcast from
     * the current user.
     */
    @SuppressLint("MissingPermission")
    public static void sendAppInAppBroadcast(Context context) {
        Intent intent = new Intent("intent.stop.app-in-app");
        intent.putExtra("stopFrom","Camera");
        if (Util.isKNOXMode()) {
            context.sendBroadcastAsUser(intent, SemCompat.semAll());
        } else {
            context.sendBroadcast(intent);
        }
    }

    /**
     * The caller's bcId is the only extra and is passed unchanged.
     */
    public static void sendCameraFailedBroadcast(Context context, int bcId) {
        Intent intent = new Intent();
        intent.setAction("com.salab.act.intent.ACTION_CAMERA_FAILED");
        intent.putExtra("camerafailed", bcId);
        context.sendBroadcast(intent);
    }

    /**
     * The flag chooses between a start action and a stop action; no extras are added.
     */
    public static void sendCameraStartBroadcast(Context context, boolean start) {
        Intent intent = new Intent();
        if (start) {
            intent.setAction("com.sec.android.app.camera.ACTION_CAMERA_START");
        } else {
            intent.setAction("com.sec.android.app.camera.ACTION_CAMERA_STOP");
        }
        context.sendBroadcast(intent);
    }
    /**
     * Sends two save requests. Only the second is limited to receivers that hold the named
     * permission.
     */
    public static void stopVoiceRecorder(Context context) {
        Intent stopVoiceRecorderIntent = new Intent("com.sec.android.app.voicerecorder.rec_save");
        context.sendBroadcast(stopVoiceRecorderIntent);
        Intent stopVoiceNoteIntent = new Intent("com.sec.android.app.voicenote.rec_save");
        context.sendBroadcast(stopVoiceNoteIntent, "com.sec.android.app.voicenote.Controller");
    }
}
