package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

/**
 * @brief Get exposure time.
 */
public interface ExposureTimeCallback extends MakerCallback {
    /**
     * Get exposure time.
     *
     * @param frameNumber frame number
     * @param exposureTime exposure time.
     * @param camDevice successful CamDevice
     */
    void onExposureTimeChanged(Long frameNumber, Long exposureTime, CamDevice camDevice);
}
