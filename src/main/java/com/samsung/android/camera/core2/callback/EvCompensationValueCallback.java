package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

/**
 * @brief Capture result callback to return EV compensation value.
 */
public interface EvCompensationValueCallback extends MakerCallback {
    /**
     * Return EV compensation value.
     *
     * @param frameNumber frame number
     * @param evCompensationValue EV compensation value.
     * @param camDevice successful CamDevice
     */
    void onEvCompensationValueChanged(Long frameNumber, Integer evCompensationValue,
                                      CamDevice camDevice);
}
