/*
 * Forwards lens dirt detection state changes, a timestamp and Boolean state, to a client callback
 * by posting them to a Handler.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.LensDirtyDetectCallback;

public class LensDirtyDetectCallbackForwarder extends CallbackForwarder<LensDirtyDetectCallback>
        implements LensDirtyDetectCallback {
    private LensDirtyDetectCallbackForwarder(LensDirtyDetectCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static LensDirtyDetectCallbackForwarder newInstance(LensDirtyDetectCallback callback, Handler handler) {
        if (callback == null) {
            return null;
        }
        return new LensDirtyDetectCallbackForwarder(callback, handler);
    }

    @Override
    public void onLensDirtyDetectChanged(Long timestamp, Boolean state, CamDevice camDevice) {
        // The Boolean is a boxed reference and is passed to the client unchanged, as are the
        // timestamp and device, including when any of them is null.
        mHandler.post(() -> mTarget.onLensDirtyDetectChanged(timestamp, state, camDevice));
    }
}
