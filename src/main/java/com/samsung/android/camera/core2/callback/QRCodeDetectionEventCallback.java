package com.samsung.android.camera.core2.callback;

import android.graphics.Bitmap;

import com.samsung.android.camera.core2.CamDevice;

/**
 * @brief To notify a detection of QRCode with its decoded string and thumbnail.
 */
public interface QRCodeDetectionEventCallback extends MakerCallback {
    /**
     * QRCode detection result call back.
     *
     * @param decodedString the string results of QRCode.
     * @param points 4 points coordinates corresponding to ((x1,y1),(x2,y2),(x3,y3),(x4,y4)) of detected region.
     * @param thumbnail thumbnail bitmap.
     * @param camDevice successful CamDevice.
     */
    void onQRCodeDetected(String decodedString, int[] points, Bitmap thumbnail, CamDevice camDevice);

    /**
     * A callback for errors during the QRCode detection frame.
     *
     * @param errorCode error code
     * @param camDevice successful CamDevice.
     */
    void onError(int errorCode, CamDevice camDevice);
}
