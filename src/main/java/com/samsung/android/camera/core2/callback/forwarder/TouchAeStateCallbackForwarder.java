/*
 * Forwards touch AE state changes to a wrapped callback by posting each one to a Handler, so the
 * target runs on that handler's thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.TouchAeStateCallback;

public class TouchAeStateCallbackForwarder extends CallbackForwarder<TouchAeStateCallback>
        implements TouchAeStateCallback {

    private TouchAeStateCallbackForwarder(TouchAeStateCallback target, Handler handler) {
        super(target, handler);
    }

    /**
     * A null target produces a null forwarder instead of an exception, so a missing listener
     * leaves nothing to register.
     */
    public static TouchAeStateCallbackForwarder newInstance(TouchAeStateCallback target, Handler handler) {
        if (target == null) {
            return null;
        }

        return new TouchAeStateCallbackForwarder(target, handler);
    }

    @Override
    public void onTouchAeStateChanged(Long timestamp, Integer state, CamDevice device) {
        mHandler.post(() -> mTarget.onTouchAeStateChanged(timestamp, state, device));
    }
}
