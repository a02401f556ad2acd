/*
 * Declares one listener method that hands over raw face landmark bytes and the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;

public interface FaceLandmarkEventCallback extends MakerCallback {

    void onFaceLandmarkData(byte[] data, CamDevice camDevice);
}
