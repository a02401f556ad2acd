package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

/**
 * @brief Capture result callback to return brightness value (Lux).
 */
public interface BrightnessValueCallback extends MakerCallback {
    /**
     * Return brightness value.
     *
     * @param frameNumber frame number
     * @param brightnessValue brightness value.
     * @param camDevice successful CamDevice
     */
    void onBrightnessValueChanged(Long frameNumber, Integer brightnessValue, CamDevice camDevice);
}
