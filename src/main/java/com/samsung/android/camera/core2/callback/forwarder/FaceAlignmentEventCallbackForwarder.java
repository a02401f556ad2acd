/*
 * Posts face alignment byte data to a client callback through a Handler, so the client handles it
 * on that handler's thread.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.FaceAlignmentEventCallback;

public class FaceAlignmentEventCallbackForwarder extends CallbackForwarder<FaceAlignmentEventCallback> implements
        FaceAlignmentEventCallback {
    /**
     * The constructor is private, so newInstance, with its null check, is the only way to create
     * one from outside the class.
     */
    private FaceAlignmentEventCallbackForwarder(FaceAlignmentEventCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static FaceAlignmentEventCallbackForwarder newInstance(FaceAlignmentEventCallback callback, Handler handler) {
        if (callback == null) {
            return null;
        }
        return new FaceAlignmentEventCallbackForwarder(callback, handler);
    }

    @Override
    public void onFaceAlignmentData(byte[] data, CamDevice camDevice) {
        mHandler.post(() -> mTarget.onFaceAlignmentData(data, camDevice));
    }
}
