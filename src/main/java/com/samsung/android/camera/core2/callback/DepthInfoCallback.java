package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

/**
 * Depth info arrives as one boxed Integer, so it may be null.
 */
public interface DepthInfoCallback extends MakerCallback {

    /**
     * Callback from maker
     *
     * @param frameNumber Associated frame number
     * @param depthInfo The depth info
     * @param camDevice Camera requested this event
     */
    void onDepthInfoChanged(Long frameNumber, Integer depthInfo,
            CamDevice camDevice);
}
