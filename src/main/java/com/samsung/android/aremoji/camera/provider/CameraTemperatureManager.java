/*
 * Watches system heat-level broadcasts and turns them into app-local camera broadcasts.
 * getInstance creates one shared instance. start registers the receiver on the camera context's
 * Android context, and stop unregisters it. clear drops the context and the shared instance.
 * Incoming intents are acted on only while the camera context reports it is running, and each SIOP
 * level intent produces at most one local broadcast, chosen by severity.
 */
package com.samsung.android.aremoji.camera.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.ActivityContext;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;

/** Monitors the camera temperature status.<br>
 * <ul>
 * <li>To send "camera.action.CAMERA_AR_WARNING" broadcast
 * with EmojiLocalBroadcastManager when "temperature warning" event from SIOP, to the registered receiver.</li>
 * <li>To send "camera.action.CAMERA_AR_DISABLED" broadcast
 * with EmojiLocalBroadcastManager when "temperature disable" event from SIOP, to the registered receiver.</li>
 * <li>To send "camera.action.CAMERA_DISABLED" broadcast
 * with EmojiLocalBroadcastManager when "camera disable" event from SIOP, to the registered receiver.</li>
 * </ul>
 */
public class CameraTemperatureManager {
    private static final String TAG = "CameraTemperatureMgr";

    /**
     * Shared instance. The first getInstance call sets it, and clear resets it to null.
     */
    private static CameraTemperatureManager instance;

    /**
     * Supplies the Android context used for registering and broadcasting, and the running check.
     * releaseContext sets it to null, after which stop skips unregistering.
     */
    private CameraContext cameraContext;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.v(TAG, "onReceive [" + action + "]");
            // Events that arrive while the camera is not running are logged and dropped, so no
            // warning or disable broadcast goes out then.
            if (getCameraContext(CameraTemperatureManager.this).isRunning()) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                } else {
                    if ("com.samsung.intent.action.SIOP_LEVEL_CHANGED"
                            .equals(action)) {
                        CameraTemperatureManager.dispatchSiopLevel(
                                CameraTemperatureManager.this, intent);
                    }
                }
            } else {
                Log.w(TAG, "onReceive - ignore case, camera is not running");
            }
        }
    };

    private CameraTemperatureManager(CameraContext cameraContext) {
        this.cameraContext = cameraContext;
    }

    /** clear instance. This method should be called when no further use of instance.
     */
    public static void clear() {
        // The context is released before the reference is dropped, so a manager still held
        // elsewhere no longer reaches the camera context.
        CameraTemperatureManager.instance.releaseContext();
        CameraTemperatureManager.instance = null;
    }

    private void handleSiopLevelChanged(Intent intent) {
        final Bundle extras = intent.getExtras();

        // An intent without extras produces no broadcast.
        if (extras != null) {
            final boolean camera_start_disable = extras.getBoolean("camera_start_disable", false);
            final boolean camera_ar_disable = extras.getBoolean("camera_ar_disable", false);
            final boolean camera_ar_warning = extras.getBoolean("camera_ar_warning", false);
            Log.v(TAG, "handleSIOPLevelChanged : camera_ar_disable=" + camera_ar_disable + ","
                    + "camera_ar_warning=" + camera_ar_warning);
            // Flags are checked from most to least severe, and only the first true one is acted
            // on. For example, if camera_ar_disable and camera_ar_warning are both true, only the
            // AR disabled broadcast is sent. Missing keys count as false.
            if (camera_start_disable) {
                sendCameraDisabled();
            } else if (camera_ar_disable) {
                sendCameraArDisabled();
            } else if (camera_ar_warning) {
                sendCameraArWarning();
            }
        }
    }

    /** Returns the instance of CameraTemperatureManager.
     * @return CameraTemperatureManager instance
     * @param cameraContext context to camera to monitor temperature.
     */
    public static CameraTemperatureManager getInstance(CameraContext cameraContext) {
        // Only the first call's camera context is kept. Later calls return the existing instance
        // and ignore their argument until clear resets it.
        if (null == instance) {
            instance = new CameraTemperatureManager(cameraContext);
        }
        return instance;
    }

    private void registerTemperatureReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction("com.samsung.intent.action.SIOP_LEVEL_CHANGED");
        cameraContext.getContext().registerReceiver(receiver, filter);
    }

    private void unregisterTemperatureReceiver() {
        ActivityContext activityContext = this.cameraContext;
        // After releaseContext this is null, so stop does nothing.
        if (null != activityContext) {
            try {
                activityContext.getContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "unregisterReceiver : " + e.getMessage());
            }
        }
    }

    /**
     * These static accessors let the anonymous receiver reach the private field and the private
     * handler method.
     */
    static CameraContext getCameraContext(CameraTemperatureManager cameraTemperatureManager) {
        return cameraTemperatureManager.cameraContext;
    }

    static void dispatchSiopLevel(CameraTemperatureManager cameraTemperatureManager, Intent intent) {
        cameraTemperatureManager.handleSiopLevelChanged(intent);
    }

    private void releaseContext() {
        cameraContext = null;
    }

    private void sendCameraArDisabled() {
        // The intent carries only an action and no extras. The other two send methods differ only
        // in the action they use.
        final Intent intent = new Intent(EmojiLocalBroadcastManager.ACTION_AR_CAMERA_DISABLED);
        EmojiLocalBroadcastManager.send(cameraContext.getContext(), intent);
    }

    private void sendCameraArWarning() {
        final Intent intent = new Intent(EmojiLocalBroadcastManager.ACTION_AR_CAMERA_WARNING);
        EmojiLocalBroadcastManager.send(cameraContext.getContext(), intent);
    }

    private void sendCameraDisabled() {
        final Intent intent = new Intent(EmojiLocalBroadcastManager.ACTION_CAMERA_DISABLED);
        EmojiLocalBroadcastManager.send(cameraContext.getContext(), intent);
    }

    /** Starts monitoring.
     */
    public void start() {
        registerTemperatureReceiver();
    }

    /** Stops monitoring.
     */
    public void stop() {
        unregisterTemperatureReceiver();
    }
}
