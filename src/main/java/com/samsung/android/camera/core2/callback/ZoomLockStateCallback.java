package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * @brief A callback of zoom lock states.
 */
public interface ZoomLockStateCallback extends MakerCallback {
    /**
     * Source-only marker for zoomLockState values; the annotation is empty and dropped at compile
     * time, so callers get no value checking.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ZoomLockStates {
    }

    /**
     * Call back for Zoom lock "locked" or "unlocked" state
     * @param frameNumber frame number
     * @param zoomLockState Integer for different values of zoomLockState.
     * @param camDevice CamDevice
     */
    void onZoomLockStateChanged(Long frameNumber, @ZoomLockStates Integer zoomLockState, CamDevice camDevice);

}
