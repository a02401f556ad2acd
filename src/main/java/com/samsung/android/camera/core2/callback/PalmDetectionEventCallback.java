package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;

import com.samsung.android.camera.core2.CamDevice;

/**
 * @brief It is invoked when palm region is detected.
 */
public interface PalmDetectionEventCallback extends MakerCallback {
    /**
     * Return the palm region.
     *
     * @param frameNumber frame number
     * @param palmRegion  palm region
     * @param camDevice   successful CamDevice
     */
    void onPalmDetection(Long frameNumber, Rect palmRegion, CamDevice camDevice);
}
