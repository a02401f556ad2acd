/*
 * Relays single-bokeh state, a blur count with face rectangles, and bokeh errors to a wrapped
 * SingleBokehEventCallback. Each call is posted through the base class's handler so the target
 * runs on that handler's thread. The factory returns null for a null target.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SingleBokehEventCallback;
import com.samsung.android.camera.core2.container.NormalizedRect;

public class SingleBokehEventCallbackForwarder extends CallbackForwarder<SingleBokehEventCallback> implements SingleBokehEventCallback {

    private SingleBokehEventCallbackForwarder(SingleBokehEventCallback forwardCallback, Handler callbackHandler) {
        super(forwardCallback, callbackHandler);
    }

    public static SingleBokehEventCallbackForwarder newInstance(
            SingleBokehEventCallback forwardCallback, Handler callbackHandler) {
        if (forwardCallback == null) {
            return null;
        }
        return new SingleBokehEventCallbackForwarder(forwardCallback, callbackHandler);
    }

    @Override
    public void onError(int errorCode, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onError(errorCode, camDevice));
    }

    @Override
    public void onSingleBokehInfoChanged(int blurCount, NormalizedRect[] faceRects, CamDevice camDevice) {
        // The face rectangle array is passed by reference, so the target sees its elements as they
        // are when the posted call runs.
        mHandler.post(() -> mTarget.onSingleBokehInfoChanged(blurCount, faceRects, camDevice));
    }
}
