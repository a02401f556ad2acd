package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @brief Called when the light condition is changed.
 */
public interface LightConditionCallback extends MakerCallback {
    /**
     * Source-only marker for the lightCondition argument; it declares no allowed values and is
     * dropped at compile time, so nothing checks them.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface lightCondition {
    }

    /**
     * Detect light condition of camera preview.
     *
     * @param frameNumber frame number
     * @param lightCondition light condition of camera preview.
     * @param camDevice      successful CamDevice
     */
    void onLightConditionChanged(Long frameNumber, @lightCondition Integer lightCondition, CamDevice camDevice);

}
