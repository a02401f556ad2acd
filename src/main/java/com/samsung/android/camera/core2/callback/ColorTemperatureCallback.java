package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

/**
 * @brief Capture result callback to return color temperature value.
 */
public interface ColorTemperatureCallback extends MakerCallback {
    /**
     * Return color temperature value.
     *
     * @param frameNumber frame number
     * @param colorTemperature color temperature.
     * @param camDevice successful CamDevice
     */
    void onColorTemperatureChanged(Long frameNumber, Integer colorTemperature,
                                   CamDevice camDevice);
}
