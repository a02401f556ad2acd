/*
 * Passes dynamic shot info updates to a wrapped DynamicShotInfoCallback through a Handler. Each
 * onDynamicShotInfoChanged call posts a task that later calls the target with the same timestamp,
 * info and device.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.DynamicShotInfoCallback;
import com.samsung.android.camera.core2.container.DynamicShotInfo;

/**
 * Callback forwarder for {@link DynamicShotInfoCallback}.
 */
public class DynamicShotInfoCallbackForwarder
        extends CallbackForwarder<DynamicShotInfoCallback> implements DynamicShotInfoCallback {
    private DynamicShotInfoCallbackForwarder(DynamicShotInfoCallback callback, Handler handler) {
        super(callback, handler);
    }

    /**
     * Create an instance of {@link DynamicShotInfoCallbackForwarder}.
     */
    public static DynamicShotInfoCallbackForwarder newInstance(DynamicShotInfoCallback callback, Handler handler) {
        if (callback == null) {
            return null;
        }

        return new DynamicShotInfoCallbackForwarder(callback, handler);
    }

    @Override
    public void onDynamicShotInfoChanged(Long timestamp, DynamicShotInfo info, CamDevice camDevice) {
        // All calls post to the one mHandler, so tasks run on its thread in posting order and the
        // target sees updates in the order this method was called.
        mHandler.post(() -> mTarget.onDynamicShotInfoChanged(timestamp, info, camDevice));
    }
}
