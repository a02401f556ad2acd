package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

/**
 * The remaining time arrives boxed, so null is possible. Like the info callbacks here, this
 * extends MakerCallback.
 */
public interface DynamicShotCaptureDurationCallback extends MakerCallback {

    /**
     * Notifies remaining dynamic shot capture duration
     *
     * @param frameNumber    the frame number which triggered this event
     * @param timeInMillis   Remaining capture duration in milliseconds
     * @param camDevice      Camera requested this event
     */
    void onDynamicShotCaptureDurationChanged(Long frameNumber, Integer timeInMillis, CamDevice camDevice);

}
