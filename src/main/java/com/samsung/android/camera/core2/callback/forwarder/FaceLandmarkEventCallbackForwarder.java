/*
 * Forwards face landmark byte data to a client callback, deferring each call to the Handler
 * supplied at construction.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.FaceLandmarkEventCallback;

public class FaceLandmarkEventCallbackForwarder extends CallbackForwarder<FaceLandmarkEventCallback> implements
        FaceLandmarkEventCallback {
    private FaceLandmarkEventCallbackForwarder(FaceLandmarkEventCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static FaceLandmarkEventCallbackForwarder newInstance(FaceLandmarkEventCallback callback, Handler handler) {
        // Without a client no forwarder is built, so a caller holding the null result has nothing
        // to invoke for landmark data.
        if (callback == null) {
            return null;
        }
        return new FaceLandmarkEventCallbackForwarder(callback, handler);
    }

    @Override
    public void onFaceLandmarkData(byte[] data, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onFaceLandmarkData(data, camDevice));
    }
}
