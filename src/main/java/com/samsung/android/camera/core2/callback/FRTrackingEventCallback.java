/*
 * Declares one listener method that receives inference results, raw human tracking bytes, and
 * normalized face and body rectangles for a CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;

import com.samsung.android.camera.core2.CamDevice;

public interface FRTrackingEventCallback extends MakerCallback {

    void onFRTrackingData(int[] inferenceResultArray, byte[] humanTrackingInfo, Rect[] normalizedFaceRects,
                          Rect[] normalizedBodyRects, CamDevice camDevice);
}
