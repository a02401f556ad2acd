package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

/**
 * @brief It is invoked when food region is detected.
 */
public interface FoodEventCallback extends MakerCallback {
    /**
     * Called when food regions are detected; unlike the per-frame callbacks here, no frame number
     * is passed.
     */
    void onFoodResultRegion(int[] regions, CamDevice camDevice);
}
