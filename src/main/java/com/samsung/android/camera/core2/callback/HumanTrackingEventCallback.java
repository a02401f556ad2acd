package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;

import com.samsung.android.camera.core2.CamDevice;

public interface HumanTrackingEventCallback extends MakerCallback {

    /**
     * The arguments are named only by position, so keep this order.
     */
    void onHumanTrackingData(byte[] data1, Rect[] data2, Rect[] data3, CamDevice camDevice);
}
