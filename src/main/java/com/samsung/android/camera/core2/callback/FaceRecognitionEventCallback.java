/*
 * Maker callback that reports either an int error code or an array of extracted face feature data,
 * each with the CamDevice.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.FaceRecognitionFeatureData;

public interface FaceRecognitionEventCallback extends MakerCallback {

    void onError(int error, CamDevice camDevice);

    void onExtractFeatureData(FaceRecognitionFeatureData[] featureData, CamDevice camDevice);
}
