/*
 * Relays recording motion-speed mode changes to a wrapped RecordingMotionSpeedModeInfoCallback.
 * Each change, with its timestamp and device, is posted through the base class's handler so the
 * target runs on that handler's thread. The factory returns null for a null target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.RecordingMotionSpeedModeInfoCallback;

public class RecordingMotionSpeedModeInfoCallbackForwarder extends CallbackForwarder<RecordingMotionSpeedModeInfoCallback> implements RecordingMotionSpeedModeInfoCallback {

    private RecordingMotionSpeedModeInfoCallbackForwarder(RecordingMotionSpeedModeInfoCallback forwardCallback, Handler callbackHandler) {
        super(forwardCallback, callbackHandler);
    }

    public static RecordingMotionSpeedModeInfoCallbackForwarder newInstance(
            RecordingMotionSpeedModeInfoCallback forwardCallback, Handler callbackHandler) {
        if (forwardCallback == null) {
            return null;
        }
        return new RecordingMotionSpeedModeInfoCallbackForwarder(forwardCallback, callbackHandler);
    }

    @Override
    public void onRecordingMotionSpeedModeInfoChanged(Long timestamp,
            RecordingMotionSpeedModeInfoCallback.RecordingMotionSpeedModeInfo recordingMotionSpeedModeInfo,
            CamDevice camDevice) {
        // The timestamp is a boxed Long passed through as is, so a null timestamp reaches the
        // target as null; the info object is passed by reference, not copied.
        mHandler.post(() -> mTarget.onRecordingMotionSpeedModeInfoChanged(timestamp, recordingMotionSpeedModeInfo, camDevice));
    }
}
