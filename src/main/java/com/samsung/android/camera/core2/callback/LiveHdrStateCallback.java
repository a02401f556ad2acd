/*
 * Declares the listener that reports a live HDR state per frame, with a source-only marker
 * annotation for the state values.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface LiveHdrStateCallback extends MakerCallback {

    @Retention(RetentionPolicy.SOURCE)
    @interface LiveHdrStates {

    }

    void onLiveHdrStateChanged(Long frameNumber, Integer state, CamDevice
            camDevice);

}
