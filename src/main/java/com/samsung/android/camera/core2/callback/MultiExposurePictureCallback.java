/*
 * Declares the client callbacks for multi-exposure capture: shutter, the start and end of a burst
 * keyed by burst id, raw and processed picture buffers with their info, progress with partial
 * data, and errors. Unlike most listeners here, it does not extend MakerCallback.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

public interface MultiExposurePictureCallback {

    void onShutter(Long frameNumber, CamDevice camDevice);

    void onMultiExposureBurstPictureStarted(int burstId, CamDevice camDevice);

    void onMultiExposureBurstPictureCompleted(int burstId, CamDevice camDevice);

    void onRawPictureTaken(ByteBuffer buffer, PictureDataInfo pictureDataInfo, CamDevice camDevice);

    void onPictureTaken(ByteBuffer buffer, PictureDataInfo pictureDataInfo, CamDevice camDevice);

    void onProgress(int progress, ByteBuffer pictureData, PictureDataInfo pictureDataInfo, CamDevice camDevice);

    void onError(int reason, CamDevice camDevice);

}
