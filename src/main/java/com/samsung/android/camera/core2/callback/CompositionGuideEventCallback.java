package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.CompositionGuideInfo;

/**
 * @brief CompositionGuide event callback to return the best composition information.
 */
public interface CompositionGuideEventCallback extends MakerCallback {
    /**
     * Return the best composition event.
     *
     * @param compositionGuideInfo CompositionGuide event information
     * @param camDevice successful CamDevice
     *
     */
    void onCompositionGuideEvent(CompositionGuideInfo compositionGuideInfo,
                                 CamDevice camDevice);
}
