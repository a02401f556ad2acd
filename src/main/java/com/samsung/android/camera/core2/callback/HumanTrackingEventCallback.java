/*
 * Declares one listener method that receives raw human tracking bytes together with normalized
 * face and body rectangles.
 */
package com.samsung.android.camera.core2.callback;

import android.graphics.Rect;

import com.samsung.android.camera.core2.CamDevice;

public interface HumanTrackingEventCallback extends MakerCallback {

    void onHumanTrackingData(byte[] humanInfo, Rect[] normalizedFaces, Rect[] normalizedBodies, CamDevice camDevice);
}
