/*
 * Posts hyperlapse info updates to a client callback on a given Handler's thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.HyperlapseInfoCallback;

public class HyperlapseInfoCallbackForwarder extends CallbackForwarder<HyperlapseInfoCallback>
        implements HyperlapseInfoCallback {
    /**
     * Unlike the factory, this protected constructor does no null check, so a subclass or
     * same-package code calling it directly can create a forwarder with a null callback.
     */
    protected HyperlapseInfoCallbackForwarder(HyperlapseInfoCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static HyperlapseInfoCallbackForwarder newInstance(HyperlapseInfoCallback callback, Handler handler) {
        if (callback == null) {
            return null;
        }
        return new HyperlapseInfoCallbackForwarder(callback, handler);
    }

    @Override
    public void onHyperlapseInfoChanged(Long timestamp, HyperlapseInfo info, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onHyperlapseInfoChanged(timestamp, info, camDevice));
    }
}
