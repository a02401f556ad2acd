/*
 * Hands camera debug info updates to a wrapped CameraRunningDebugInfoCallback through a Handler.
 * The target reads the timestamp and byte array on the handler's thread after the reporting call
 * has returned.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.CameraRunningDebugInfoCallback;

/**
 * Callback forwarder for {@link CameraRunningDebugInfoCallback}.
 */
public class CameraRunningDebugInfoCallbackForwarder
        extends CallbackForwarder<CameraRunningDebugInfoCallback> implements CameraRunningDebugInfoCallback {
    private CameraRunningDebugInfoCallbackForwarder(CameraRunningDebugInfoCallback callback, Handler handler) {
        super(callback, handler);
    }

    /**
     * Create an instance of {@link CameraRunningDebugInfoCallbackForwarder}.
     */
    public static CameraRunningDebugInfoCallbackForwarder newInstance(
            CameraRunningDebugInfoCallback callback, Handler handler) {
        if (callback == null) {
            return null;
        }

        return new CameraRunningDebugInfoCallbackForwarder(callback, handler);
    }

    @Override
    public void onCameraRunningDebugInfoChanged(Long timestamp, byte[] debugInfo, CamDevice camDevice) {
        // The byte array is shared with the posted lambda rather than copied, so the target sees
        // any change the producer makes to it before the task runs.
        mHandler.post(() -> mTarget.onCameraRunningDebugInfoChanged(timestamp, debugInfo, camDevice));
    }
}
