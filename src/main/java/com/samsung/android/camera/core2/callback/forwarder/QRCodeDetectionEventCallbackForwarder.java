/*
 * Relays QR code detection results and detection errors to a wrapped QRCodeDetectionEventCallback.
 * Each call is posted through the base class's handler, so the target runs on that handler's
 * thread instead of the detecting thread. The factory returns null when the target is null.
 */
package com.samsung.android.camera.core2.callback.forwarder;

import android.graphics.Bitmap;
import android.os.Handler;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.QRCodeDetectionEventCallback;

public class QRCodeDetectionEventCallbackForwarder extends CallbackForwarder<QRCodeDetectionEventCallback> implements QRCodeDetectionEventCallback {

    private QRCodeDetectionEventCallbackForwarder(QRCodeDetectionEventCallback forwardCallback, Handler callbackHandler) {
        super(forwardCallback, callbackHandler);
    }

    public static QRCodeDetectionEventCallbackForwarder newInstance(
            QRCodeDetectionEventCallback forwardCallback, Handler callbackHandler) {
        if (forwardCallback == null) {
            return null;
        }
        return new QRCodeDetectionEventCallbackForwarder(forwardCallback, callbackHandler);
    }

    @Override
    public void onError(int errorCode, CamDevice camDevice) {
        // The error code is an int captured by value, so it reaches the target unchanged however
        // late the posted call runs.
        mHandler.post(() -> mTarget.onError(errorCode, camDevice));
    }

    @Override
    public void onQRCodeDetected(String decodedString, int[] points, Bitmap codeImage, CamDevice camDevice) {
        // The points array and bitmap are not copied here, so the target sees them as they are when
        // the posted call runs.
        mHandler.post(() -> mTarget.onQRCodeDetected(decodedString, points, codeImage, camDevice));
    }
}
