/*
 * Relays two kinds of facial attribute events, errors and timestamped result data, to one client
 * callback, posting both onto the same Handler. Because both share one handler, errors and results
 * posted from one thread run in the order they were posted.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.FacialAttributeEventCallback;

public class FacialAttributeEventCallbackForwarder extends CallbackForwarder<FacialAttributeEventCallback> implements
        FacialAttributeEventCallback {
    private FacialAttributeEventCallbackForwarder(FacialAttributeEventCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static FacialAttributeEventCallbackForwarder newInstance(FacialAttributeEventCallback callback,
            Handler handler) {
        if (callback == null) {
            return null;
        }
        return new FacialAttributeEventCallbackForwarder(callback, handler);
    }

    @Override
    public void onError(int error, CamDevice camDevice) {
        // The error code is passed through unchanged; this class does not interpret it.
        mHandler.post(() -> mTarget.onError(error, camDevice));
    }

    @Override
    public void onFacialAttributeResult(long timestamp, byte[] data, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onFacialAttributeResult(timestamp, data, camDevice));
    }
}
