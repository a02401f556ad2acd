package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.CompositionGuideInfo;

 /**
 * @brief CompositionGuide result callback to return the composition information.
 */
public interface CompositionGuideInfoCallback extends MakerCallback {
    /**
     * Return the composition information.
     *
     * @param frameNumber frame number
     * @param compositionGuideInfo composition information
     * @param camDevice successful CamDevice
     *
     */
    void onCompositionGuideInfo(Long frameNumber, CompositionGuideInfo compositionGuideInfo,
                                CamDevice camDevice);
}
