/*
 * Moves face detection results, a timestamp plus FaceDetectionInfo, from the reporting thread onto
 * a client Handler's thread before calling the client.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.FaceDetectionInfoCallback;

public class FaceDetectionInfoCallbackForwarder extends CallbackForwarder<FaceDetectionInfoCallback>
        implements FaceDetectionInfoCallback {
    private FaceDetectionInfoCallbackForwarder(FaceDetectionInfoCallback callback, Handler handler) {
        super(callback, handler);
    }

    public static FaceDetectionInfoCallbackForwarder newInstance(FaceDetectionInfoCallback callback, Handler handler) {
        if (callback == null) {
            return null;
        }
        return new FaceDetectionInfoCallbackForwarder(callback, handler);
    }

    @Override
    public void onFaceDetection(Long timestamp, FaceDetectionInfo info, CamDevice camDevice) {
        // Delivery is asynchronous: this method returns once the runnable is queued, before the
        // client has seen the info.
        mHandler.post(() -> mTarget.onFaceDetection(timestamp, info, camDevice));
    }
}
