/*
 * Carries software face detection results to a wrapped callback on a Handler's thread. newInstance
 * is the only way to construct one, and it returns null when no target is given.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.hardware.camera2.params.Face;
import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.SwFaceDetectionEventCallback;

public class SwFaceDetectionEventCallbackForwarder extends CallbackForwarder<SwFaceDetectionEventCallback>
        implements SwFaceDetectionEventCallback {

    private SwFaceDetectionEventCallbackForwarder(SwFaceDetectionEventCallback target, Handler handler) {
        super(target, handler);
    }

    public static SwFaceDetectionEventCallbackForwarder newInstance(SwFaceDetectionEventCallback target,
                                                                    Handler handler) {
        if (target == null) {
            return null;
        }

        return new SwFaceDetectionEventCallbackForwarder(target, handler);
    }

    @Override
    public void onSwFaceDetection(Face[] faces, CamDevice device) {
        mHandler.post(() -> mTarget.onSwFaceDetection(faces, device));
    }
}
