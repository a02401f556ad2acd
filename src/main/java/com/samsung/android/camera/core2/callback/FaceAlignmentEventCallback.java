/*
 * Declares one listener method that hands over raw face alignment bytes and the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface FaceAlignmentEventCallback extends MakerCallback {

    void onFaceAlignmentData(byte[] data, CamDevice camDevice);
}
