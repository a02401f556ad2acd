package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

/**
 * @brief It is invoked when the progress of still capture changes.
 */
public interface StillCaptureProgressCallback extends MakerCallback {
    /**
     * Return the progress of still capture.
     *
     * @param frameNumber frame number
     * @param progress progress of still capture.
     * @param camDevice successful CamDevice
     */
    void onStillCaptureProgressChanged(Long frameNumber, Integer progress, CamDevice camDevice);
}
