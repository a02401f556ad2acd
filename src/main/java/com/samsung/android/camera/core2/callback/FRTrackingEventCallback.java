package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;

import com.samsung.android.camera.core2.CamDevice;

public interface FRTrackingEventCallback extends MakerCallback {

    /**
     * The arguments are named only by position, so callers and implementations must keep this
     * order.
     */
    void onFRTrackingData(int[] data1, byte[] data2, Rect[] data3, Rect[] data4, CamDevice camDevice);
}
