package com.samsung.android.camera.core2.callback;

import android.hardware.camera2.params.Face;

import com.samsung.android.camera.core2.CamDevice;

/**
 * @brief Software based face detection event callback.
 */
public interface SwFaceDetectionEventCallback extends MakerCallback {
    /**
     * Software face detection result call back.
     *
     * @param face array of detected faces
     * @param camDevice successful CamDevice
     */
    void onSwFaceDetection(Face[] face, CamDevice camDevice);
}
