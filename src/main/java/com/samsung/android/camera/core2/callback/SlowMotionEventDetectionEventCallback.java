package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.SlowMotionEvent;

/**
 * @brief Notifies series of SlowMotionEvents.
 *
 */
public interface SlowMotionEventDetectionEventCallback extends MakerCallback {

    /**
     * This call back notifies series of SlowMotionEvents
     *
     * @param slowMotionEvents {@link SlowMotionEvent}
     * @param camDevice {@link CamDevice}
     */
    void onEventDetectionResult(SlowMotionEvent[] slowMotionEvents, CamDevice camDevice);

}
