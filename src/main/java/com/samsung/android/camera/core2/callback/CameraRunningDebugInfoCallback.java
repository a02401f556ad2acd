package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

/**
 * @brief Provide running debug information implementing this.
 */
public interface CameraRunningDebugInfoCallback extends MakerCallback {
    /**
     * Provide running debug information.
     *
     * @param frameNumber frame number
     * @param runningDebugInfo debug information.
     * @param camDevice successful CamDevice
     */
    void onCameraRunningDebugInfoChanged(Long frameNumber, byte[] runningDebugInfo,
                                         CamDevice camDevice);
}
