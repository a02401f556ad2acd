/*
 * Maker callback that delivers changed metering rectangles and a Rect together with the CamDevice
 * they belong to.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;
import android.hardware.camera2.params.MeteringRectangle;

import com.samsung.android.camera.core2.CamDevice;

public interface ObjectDetectionInfoCallback extends MakerCallback {

    void onObjectDetectionInfoChanged(MeteringRectangle[] meteringRectangle, Rect rect, CamDevice camDevice);
}
