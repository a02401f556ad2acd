package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

/**
 *
 * @brief SmartScanEvent event callback to return detection result.
 */
public interface SmartScanEventCallback extends MakerCallback {
    /**
     * Return Smart scan result.
     *
     * @param detected indicate detection result
     * @param result detection results
     * @param camDevice successful CamDevice
     *
     */
    void onSmartScanResult(boolean detected, float[] result, CamDevice camDevice);
}
