package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @brief Touch AE state callback.
 */
public interface TouchAeStateCallback extends MakerCallback {
    /**
     * Source-only marker on touchAeState; it is empty and not kept in class files, so it only
     * documents the parameter.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TouchAeState {

    }

    /**
     * Return touch AE state.
     *
     * @param frameNumber frame number
     * @param touchAeState touch AE state.
     * @param camDevice successful CamDevice
     */
    void onTouchAeStateChanged(Long frameNumber, @TouchAeState Integer touchAeState,
                               CamDevice camDevice);
}
