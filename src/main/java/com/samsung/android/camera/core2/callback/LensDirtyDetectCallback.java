package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

/**
 * @brief It is invoked when lens dirty event is detected.
 */
public interface LensDirtyDetectCallback extends MakerCallback {
    /**
     * Reports the lens dirty detection flag for the frame with the given number.
     */
    void onLensDirtyDetectChanged(Long frameNumber, Boolean lensDirtyDetect, CamDevice camDevice);
}
