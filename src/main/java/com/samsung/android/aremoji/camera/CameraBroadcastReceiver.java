/*
 * Relays system broadcasts to the camera screen through two receivers with different lifetimes.
 * entireLifetimeReceiver handles screen-ratio and storage-volume changes and reacts even when the
 * camera is not running. foregroundReceiver handles battery, location mode, media scan, shutdown,
 * headset, call, audio mode, video capability, wireless display, view state and configuration
 * events, and drops every event while the camera is not running. Many foreground events are not
 * acted on here but are re-sent as app-local intents through EmojiLocalBroadcastManager. Each
 * register method is meant to be paired with its unregister method on the same activity.
 */
package com.samsung.android.aremoji.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.CameraDialogManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.ProtectedCameraContext;
import com.samsung.android.aremoji.camera.provider.CallStateManager;
import com.samsung.android.aremoji.camera.provider.CameraLocationManager;
import com.samsung.android.aremoji.camera.util.StorageUtils;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.samsung.android.compat.SemCompat;

class CameraBroadcastReceiver {
    private static final String TAG = "CameraBroadcastReceiver";
    /**
     * Shared by both receivers; every callback reaches the activity, settings, engine and dialog
     * manager through this context.
     */
    protected ProtectedCameraContext cameraContext;

    CameraBroadcastReceiver(ProtectedCameraContext cameraContext) {
        this.cameraContext = cameraContext;
    }

    void registerEntireLifetimeReceiver() {
        Log.v(TAG, "registerEntireLifetimeReceiver");

        // These actions go to entireLifetimeReceiver, which has no isRunning check, so they are
        // handled whenever the receiver is registered.
        IntentFilter entireLifeTimeReceiverIntentFilter = new IntentFilter();
        entireLifeTimeReceiverIntentFilter.addAction("com.samsung.intent.action.SET_SCREEN_RATIO_VALUE");
        entireLifeTimeReceiverIntentFilter.addAction(Constants.INTENT_ACTION_VOLUME_STATE_CHANGED);
        cameraContext.getActivity().registerReceiver(entireLifetimeReceiver, entireLifeTimeReceiverIntentFilter);
    }

    void registerForegroundLifetimeReceiver() {
        Log.v(TAG, "registerForegroundLifetimeReceiver");
        IntentFilter foregroundLifeTimeReceiverIntentFilter = new IntentFilter();
        foregroundLifeTimeReceiverIntentFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
        foregroundLifeTimeReceiverIntentFilter.addAction("POWER_OFF_ANIMATION_START");
        foregroundLifeTimeReceiverIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        foregroundLifeTimeReceiverIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        foregroundLifeTimeReceiverIntentFilter.addAction("android.intent.action.VIDEOCAPABILITY");
        foregroundLifeTimeReceiverIntentFilter.addAction("com.samsung.intent.action.WIFI_DISPLAY_NOT_ALLOWED");
        // The location mode action is added only when this check passes; otherwise
        // handleLocationModeChange is never reached.
        if (Util.isSemLocationManagerSupported(cameraContext.getContext())) {
            foregroundLifeTimeReceiverIntentFilter.addAction(LocationManager.MODE_CHANGED_ACTION);
        }
        foregroundLifeTimeReceiverIntentFilter.addAction("com.samsung.telecom.IncomingCallAnsweredDuringRecord");
        foregroundLifeTimeReceiverIntentFilter.addAction(EmojiLocalBroadcastManager.ACTION_BIXBY_VIEW_STATE);
        foregroundLifeTimeReceiverIntentFilter.addAction("android.samsung.media.action.AUDIO_MODE");
        foregroundLifeTimeReceiverIntentFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        // The same receiver object is registered under both filters, so the single
        // unregisterReceiver call in unregisterForegroundLifetimeReceiver removes both
        // registrations.
        cameraContext.getActivity().registerReceiver(foregroundReceiver, foregroundLifeTimeReceiverIntentFilter);

        // The media scanner action needs its own filter. A filter with a data scheme only matches
        // intents that carry data, so adding the "file" scheme to the first filter would stop its
        // data-less actions from matching.
        foregroundLifeTimeReceiverIntentFilter = new IntentFilter();
        foregroundLifeTimeReceiverIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        foregroundLifeTimeReceiverIntentFilter.addDataScheme("file");
        cameraContext.getActivity().registerReceiver(foregroundReceiver, foregroundLifeTimeReceiverIntentFilter);

        Log.d(TAG, "registerReceivers done");
    }

    void unregisterEntireLifetimeReceiver() {
        Log.v(TAG, "unregisterEntireLifetimeReceivers");
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Catching it means a second call, or a call before registering, only logs a
        // warning.
        try {
            cameraContext.getActivity().unregisterReceiver(entireLifetimeReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "mEntireLifetimeReceiver isn't registered : " + e.getMessage());
        }
    }

    void unregisterForegroundLifetimeReceiver() {
        Log.v(TAG, "unregisterForegroundLifetimeReceivers");
        try {
            cameraContext.getActivity().unregisterReceiver(foregroundReceiver);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "mForegroundLifetimeReceiver isn't registered : " + e.getMessage());
        }
    }

    private final BroadcastReceiver foregroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "onReceive [" + action + "]");
            // Intents without an action are ignored before the switch, because switching on a null
            // String would throw.
            if (action == null) {
                return;
            }

            // Events that arrive while the camera is inactive are dropped, and nothing is queued
            // here to replay them later.
            if (cameraContext.isRunning() == false) {
                Log.v(TAG, "onReceive - returned. camera is inactive");
                return;
            }

            switch (action) {
                case Intent.ACTION_BATTERY_CHANGED:
                    cameraContext.handleBatteryChanged(intent);
                    break;
                case LocationManager.MODE_CHANGED_ACTION:
                    handleLocationModeChange();
                    break;
                case Intent.ACTION_MEDIA_SCANNER_FINISHED:
                    cameraContext.updateLatestMedia();
                    cameraContext.updateThumbnail();
                    break;
                case "POWER_OFF_ANIMATION_START":
                case "android.intent.action.ACTION_SHUTDOWN":
                    // Both power-off actions share this path: a running shutter countdown is
                    // cancelled first, then the shutdown is re-sent locally.
                    if (cameraContext.getEngine().getShutterTimerManager().isTimerRunning()) {
                        cameraContext.getEngine().getShutterTimerManager().cancelShutterTimer();
                    }
                    EmojiLocalBroadcastManager.send(context, new Intent(EmojiLocalBroadcastManager.ACTION_SHUTDOWN));
                    break;
                case Intent.ACTION_HEADSET_PLUG:
                    EmojiLocalBroadcastManager.send(context, buildHeadsetPlugIntent(intent));
                    break;
                case "com.samsung.telecom.IncomingCallAnsweredDuringRecord":
                    // The call status is set only when settings exist, but the off-hook broadcast
                    // is sent either way.
                    if (cameraContext.getCameraSettings() != null) {
                        cameraContext.getCameraSettings().setCallStatus(CameraSettings.CALL_STATUS_ON);
                    }
                    EmojiLocalBroadcastManager.send(context, new Intent(EmojiLocalBroadcastManager.ACTION_CALL_STATE_OFFHOOK));
                    break;
                case "android.samsung.media.action.AUDIO_MODE":
                    // A missing extra defaults to MODE_INVALID. That value is not
                    // MODE_IN_COMMUNICATION, so an intent without the extra can still mark the
                    // call as ended.
                    int audioMode = intent.getIntExtra("android.samsung.media.extra.AUDIO_MODE", AudioManager.MODE_INVALID);
                    Log.v(TAG, "onReceive - ACTION_AUDIO_MODE_CHANGE: " + audioMode);
                    // All three conditions must hold before the call is treated as ended. For
                    // example, MODE_NORMAL while CallStateManager still reports a call changes
                    // nothing, and so does MODE_IN_COMMUNICATION with no call.
                    if (audioMode != AudioManager.MODE_IN_COMMUNICATION &&
                            cameraContext.getCameraSettings() != null &&
                            CallStateManager.isCalling(cameraContext.getContext()) == false) {
                        cameraContext.getCameraSettings().setCallStatus(CameraSettings.CALL_STATUS_OFF);
                        EmojiLocalBroadcastManager.send(context, new Intent(EmojiLocalBroadcastManager.ACTION_CALL_STATE_IDLE));
                    }
                    break;
                case "android.intent.action.VIDEOCAPABILITY":
                    EmojiLocalBroadcastManager.send(context, new Intent(EmojiLocalBroadcastManager.ACTION_VIDEO_CAPABILITY));
                    break;
                case "com.samsung.intent.action.WIFI_DISPLAY_NOT_ALLOWED":
                    EmojiLocalBroadcastManager.send(context, new Intent(EmojiLocalBroadcastManager.ACTION_WIFI_DISPLAY_NOT_ALLOWED));
                    break;
                case EmojiLocalBroadcastManager.ACTION_BIXBY_VIEW_STATE:
                    // The received intent is forwarded as is, so its extras reach local listeners
                    // unchanged.
                    EmojiLocalBroadcastManager.send(context, intent);
                    break;
                case Intent.ACTION_CONFIGURATION_CHANGED:
                    // Configuration changes are forwarded only when the tablet UX is supported;
                    // otherwise they are ignored.
                    if (ScreenUtil.isTabletUXSupported(context)) {
                        EmojiLocalBroadcastManager.send(context, new Intent(EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED));
                    }
                    break;
                default:
                    break;
            }
        }

        // The location mode is read from the secure setting and is treated as OFF when the setting
        // is unset. OFF stops location updates. Battery-saving or high-accuracy mode requests
        // updates again, but only when the location tag is on. Any other mode, such as
        // sensors-only, leaves the location manager untouched.
        private void handleLocationModeChange() {
            int locationMode;

            locationMode = Settings.Secure.getInt(cameraContext.getContext().getContentResolver(),
                    Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                CameraLocationManager.getInstance(cameraContext).stopReceivingLocationUpdates();
            } else if (locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING ||
                    locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY) {
                if (cameraContext.getCameraSettings().getLocationTag() == CameraSettings.LOCATION_TAG_ON) {
                    CameraLocationManager.getInstance(cameraContext).setLocationRequest();
                }
            }
        }

        // The local intent always carries the plugged extra. It is true only when both "state" and
        // "microphone" are 1. Headphones without a microphone (state 1, microphone 0), an unplug,
        // or missing extras (both default to 0) all give false.
        private Intent buildHeadsetPlugIntent(Intent intent) {
            int microphoneValue = intent.getIntExtra("microphone", 0);
            Intent broadcastIntent = new Intent(EmojiLocalBroadcastManager.ACTION_HEADSET_PLUG);

            if (intent.getIntExtra("state", 0) == 1 && microphoneValue == 1) {
                Log.v(TAG, "Headset with microphone is plugged");
                broadcastIntent.putExtra(EmojiLocalBroadcastManager.EXTRA_HEADSET_PLUGGED_VALUE, true);
            } else {
                broadcastIntent.putExtra(EmojiLocalBroadcastManager.EXTRA_HEADSET_PLUGGED_VALUE, false);
            }
            return broadcastIntent;
        }
    };

    private final BroadcastReceiver entireLifetimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike foregroundReceiver, this receiver does not check isRunning, so storage and
            // ratio changes are handled in the background too.
            String action = intent.getAction();
            Log.v(TAG, "onReceive [" + action + "]");
            if (action == null) {
                return;
            }

            if (action.equals(Constants.INTENT_ACTION_VOLUME_STATE_CHANGED)) {
                handleVolumeStateChange(context, intent);
            } else if (action.equals("com.samsung.intent.action.SET_SCREEN_RATIO_VALUE")) {
                // Recreating the activity rebuilds the screen; the ratio value itself is only
                // logged.
                Log.d(TAG, "Camera should be recreate because screen ratio is changed to " +
                        intent.getIntExtra("screenratiovalue", 0));
                cameraContext.getActivity().recreate();
            }
        }

        private void handleVolumeStateChange(Context context, Intent intent) {
            // A missing extra gives -1, which matches neither branch, so the event is ignored.
            int state = intent.getIntExtra(Constants.INTENT_EXTRA_KEY_VOLUME_STATE, -1);
            Log.v(TAG, "state [" + state + "]");
            // 2: mounted; 0, 5, 7: volume no longer usable
            if (2 == state) {
                // The stored external volume is refreshed before anything below reads storage
                // state.
                StorageUtils.setExternalSDStorageVolume(cameraContext.getContext());

                if (SemCompat.semIsResumed(cameraContext.getActivity())) {
                    // The SD storage check is skipped while recording, because
                    // checkExternalSdStorage can switch the storage setting and show dialogs.
                    if (!cameraContext.isRecording()) {
                        cameraContext.getCameraDialogManager().checkExternalSdStorage();
                    }

                    cameraContext.updateLatestMedia();
                    cameraContext.updateThumbnail();
                }
            } else if (0 == state ||
                    5 == state ||
                    7 == state) {
                StorageUtils.setExternalSDStorageVolume(cameraContext.getContext());

                // If the refreshed state still reports an external card as mounted, this
                // unusable-state event is ignored.
                if (StorageUtils.isExternalSdStorageMounted()) {
                    return;
                }

                // The unmounted broadcast is sent only when the card was the selected storage,
                // whether or not the activity is resumed.
                if (cameraContext.getCameraSettings().getStorage() == CameraSettings.STORAGE_MMC) {
                    EmojiLocalBroadcastManager.send(context, new Intent(EmojiLocalBroadcastManager.ACTION_MEDIA_UNMOUNTED));
                }

                if (SemCompat.semIsResumed(cameraContext.getActivity())) {
                    // The setting falls back to phone storage only while resumed; otherwise it
                    // stays on the card. If phone storage is OK, the change-storage prompt is
                    // re-enabled and dismissed and the media is refreshed. If not, the storage
                    // dialog is shown unless one is already visible.
                    cameraContext.getCameraSettings().setStorage(CameraSettings.STORAGE_PHONE);

                    if (StorageUtils.getUpdatedStorageStatus(CameraSettings.STORAGE_PHONE) == StorageUtils.STORAGE_STATUS_OK) {
                        CameraDialog.resetChangeStorageSettingDialogEnabled(cameraContext.getContext());
                        cameraContext.getCameraDialogManager().dismissCameraDialog(CameraDialogManager.DialogId.CHANGE_STORAGE_SETTING);

                        cameraContext.updateLatestMedia();
                        cameraContext.updateThumbnail();
                    } else if (!cameraContext.getCameraDialogManager().isCameraDialogVisible(CameraDialogManager.DialogId.STORAGE_STATUS)) {
                        cameraContext.getCameraDialogManager().showStorageDialog();
                    }
                }
            }
        }
    };
}
