/*
 * Declares listener methods for a capture that delivers calibration, regular and raw image buffers
 * with their PictureDataInfo, plus shutter timestamps and error codes.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

/**
 * Unlike the other callbacks here, this interface does not extend MakerCallback.
 */
public interface AstroPictureCallback {

    void onCalibrationPictureTaken(ByteBuffer imageData, PictureDataInfo pictureDataInfo, CamDevice camDevice);

    void onError(int errorCode, CamDevice camDevice);

    void onPictureTaken(ByteBuffer imageData, PictureDataInfo pictureDataInfo, CamDevice camDevice);

    void onRawPictureTaken(ByteBuffer imageData, PictureDataInfo pictureDataInfo, CamDevice camDevice);

    void onShutter(Long frameTimestamp, CamDevice camDevice);
}
