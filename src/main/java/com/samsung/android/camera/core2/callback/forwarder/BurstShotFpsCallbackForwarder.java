/*
 * Posts each burst shot frame rate change to a Handler, so the wrapped BurstShotFpsCallback
 * receives the timestamp, fps and device on that handler's thread instead of the caller's.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.BurstShotFpsCallback;

/**
 * Callback forwarder for {@link BurstShotFpsCallback}.
 */
public class BurstShotFpsCallbackForwarder
        extends CallbackForwarder<BurstShotFpsCallback> implements BurstShotFpsCallback {
    private BurstShotFpsCallbackForwarder(BurstShotFpsCallback callback, Handler handler) {
        super(callback, handler);
    }

    /**
     * Create an instance of {@link BurstShotFpsCallbackForwarder}.
     */
    public static BurstShotFpsCallbackForwarder newInstance(BurstShotFpsCallback callback, Handler handler) {
        // No forwarder is created for a null callback; the factory returns null and the caller has
        // nothing to register.
        if (callback == null) {
            return null;
        }

        return new BurstShotFpsCallbackForwarder(callback, handler);
    }

    @Override
    public void onBurstShotFpsChanged(Long timestamp, Integer fps, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onBurstShotFpsChanged(timestamp, fps, camDevice));
    }
}
