/*
 * Relays EV compensation value changes from the camera core to a client callback, re-posting each
 * call onto a Handler so the client code runs on that handler's thread instead of the thread that
 * reported the change.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.EvCompensationValueCallback;

public class EvCompensationValueCallbackForwarder extends CallbackForwarder<EvCompensationValueCallback>
        implements EvCompensationValueCallback {
    private EvCompensationValueCallbackForwarder(EvCompensationValueCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static EvCompensationValueCallbackForwarder newInstance(EvCompensationValueCallback callback,
            Handler handler) {
        // A null callback yields no forwarder at all, so callers must null-check the result
        // instead of expecting a no-op instance.
        if (callback == null) {
            return null;
        }
        return new EvCompensationValueCallbackForwarder(callback, handler);
    }

    @Override
    public void onEvCompensationValueChanged(Long timestamp, Integer evCompensationValue, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onEvCompensationValueChanged(timestamp, evCompensationValue, camDevice));
    }
}
