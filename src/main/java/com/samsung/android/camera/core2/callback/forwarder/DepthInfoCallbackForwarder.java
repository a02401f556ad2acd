/*
 * Posts each average depth change, with its timestamp and device, to a Handler. The wrapped
 * DepthInfoCallback then handles it on that handler's thread rather than on the reporting thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.DepthInfoCallback;

/**
 * Callback forwarder for {@link DepthInfoCallback}.
 */
public class DepthInfoCallbackForwarder
        extends CallbackForwarder<DepthInfoCallback> implements DepthInfoCallback {
    private DepthInfoCallbackForwarder(DepthInfoCallback callback, Handler handler) {
        super(callback, handler);
    }

    /**
     * Create an instance of {@link DepthInfoCallbackForwarder}.
     */
    public static DepthInfoCallbackForwarder newInstance(
            DepthInfoCallback callback, Handler handler) {
        // A null callback gives a null forwarder, so there is nothing to post to and the caller
        // must handle the null.
        if (callback == null) {
            return null;
        }

        return new DepthInfoCallbackForwarder(callback, handler);
    }

    @Override
    public void onDepthInfoChanged(Long timestamp, Integer averageDepth, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onDepthInfoChanged(timestamp, averageDepth, camDevice));
    }
}
