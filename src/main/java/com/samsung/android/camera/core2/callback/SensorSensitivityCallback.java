package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

/**
 * @brief Indicate sensor sensitivity value (ISO).
 */
public interface SensorSensitivityCallback extends MakerCallback {
    /**
     * Indicate sensor sensitivity value.
     *
     * @param frameNumber frame number
     * @param sensorSensitivity sensor sensitivity value.
     * @param camDevice successful CamDevice
     */
    void onSensorSensitivityChanged(Long frameNumber, Integer sensorSensitivity,
                                    CamDevice camDevice);
}
