package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.HandGestureInfo;

import java.util.List;

/**
 * Unlike the other maker callbacks, this frame number is an Integer, not a Long, and results
 * arrive as a list.
 */
public interface HandGestureDetectionInfoCallback extends MakerCallback {

    /**
     * Callback from maker
     *
     * @param frameNumber The frame number
     * @param handGestureInfo The list of the detected hand gesture info
     * @param camDevice Camera requested this event
     */
    void onHandGestureDetected(Integer frameNumber, List<HandGestureInfo> handGestureInfo,
            CamDevice camDevice);
}
