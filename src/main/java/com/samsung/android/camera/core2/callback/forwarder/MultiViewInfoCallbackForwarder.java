/*
 * Moves multi-view info updates onto a Handler thread. newInstance returns null for a null
 * listener, otherwise a wrapper whose single method posts a lambda that calls the listener with
 * the same timestamp, info object and device.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.MultiViewInfoCallback;

public class MultiViewInfoCallbackForwarder extends CallbackForwarder<MultiViewInfoCallback>
        implements MultiViewInfoCallback {
    private MultiViewInfoCallbackForwarder(MultiViewInfoCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static MultiViewInfoCallbackForwarder newInstance(MultiViewInfoCallback callback, Handler handler) {
        return callback == null ? null : new MultiViewInfoCallbackForwarder(callback, handler);
    }

    @Override
    public void onMultiViewInfoChanged(Long timestamp, MultiViewInfo multiViewInfo, CamDevice camDevice) {
        // The info object is captured by reference, so changes made to it before the post runs are
        // visible to the listener.
        mHandler.post(() -> mTarget.onMultiViewInfoChanged(timestamp, multiViewInfo, camDevice));
    }
}
