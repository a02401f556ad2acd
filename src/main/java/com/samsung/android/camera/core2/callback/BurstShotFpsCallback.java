package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

/**
 *
 * @brief Display to UI that represent Burst shot FPS.
 */
public interface BurstShotFpsCallback extends MakerCallback {
    /**
     * Display Burst shot FPS to UI.
     *
     * @param frameNumber frame number
     * @param burstShotFps burst shot FPS.
     * @param camDevice successful CamDevice
     */
    void onBurstShotFpsChanged(Long frameNumber, Integer burstShotFps, CamDevice camDevice);
}
