/*
 * Forwards dynamic shot capture duration changes to a wrapped DynamicShotCaptureDurationCallback
 * by posting each one to a Handler. The target runs on the handler's thread, and the reporting
 * thread does not wait for it.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.DynamicShotCaptureDurationCallback;

/**
 * Callback forwarder for {@link DynamicShotCaptureDurationCallback}.
 */
public class DynamicShotCaptureDurationCallbackForwarder
        extends CallbackForwarder<DynamicShotCaptureDurationCallback>
        implements DynamicShotCaptureDurationCallback {
    private DynamicShotCaptureDurationCallbackForwarder(
            DynamicShotCaptureDurationCallback callback, Handler handler) {
        super(callback, handler);
    }

    /**
     * Create an instance of {@link DynamicShotCaptureDurationCallbackForwarder}.
     */
    public static DynamicShotCaptureDurationCallbackForwarder newInstance(
            DynamicShotCaptureDurationCallback callback, Handler handler) {
        // Without a callback there is nothing to forward to, so the factory returns null rather
        // than building a forwarder.
        if (callback == null) {
            return null;
        }

        return new DynamicShotCaptureDurationCallbackForwarder(callback, handler);
    }

    @Override
    public void onDynamicShotCaptureDurationChanged(Long timestamp, Integer duration, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onDynamicShotCaptureDurationChanged(timestamp, duration, camDevice));
    }
}
