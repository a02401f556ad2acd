package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

/**
 * @brief EventFinder result callback to return event finder information.
 */
public interface EventFinderResultCallback extends MakerCallback {
    /**
     * Return event finder information.
     *
     * @param frameNumber frame number
     * @param eventFinderResult event finder result
     * @param eventFinderRegion event finder region
     * @param camDevice successful CamDevice
     */
    void onEventFinderResult(Long frameNumber, Integer eventFinderResult, byte[] eventFinderRegion, CamDevice camDevice);
}
