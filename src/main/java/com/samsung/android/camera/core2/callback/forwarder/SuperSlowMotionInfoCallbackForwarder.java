/*
 * Re-dispatches super slow motion info changes to a wrapped callback by posting each change onto a
 * Handler, which separates the reporting thread from the receiver.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SuperSlowMotionInfoCallback;

public class SuperSlowMotionInfoCallbackForwarder extends CallbackForwarder<SuperSlowMotionInfoCallback>
        implements SuperSlowMotionInfoCallback {

    /**
     * Private so that every instance comes from newInstance, which keeps the wrapped target
     * non-null for the forwarding method below.
     */
    private SuperSlowMotionInfoCallbackForwarder(SuperSlowMotionInfoCallback target, Handler handler) {
        super(target, handler);
    }

    public static SuperSlowMotionInfoCallbackForwarder newInstance(SuperSlowMotionInfoCallback target,
                                                                   Handler handler) {
        if (target == null) {
            return null;
        }

        return new SuperSlowMotionInfoCallbackForwarder(target, handler);
    }

    @Override
    public void onSuperSlowMotionInfoChanged(Long timestamp, SuperSlowMotionInfo info, CamDevice device) {
        // Returns before the target runs, and info is passed by reference.
        mHandler.post(() -> mTarget.onSuperSlowMotionInfoChanged(timestamp, info, device));
    }
}
