/*
 * Maker callback with three events, each carrying the CamDevice: burst started and burst
 * completed, both with the burst number, and each taken JPEG buffer with its PictureDataInfo.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

public interface BurstPictureCallback extends MakerCallback {

    void onBurstPictureStarted(int burstNumber, CamDevice camDevice);

    void onBurstPictureTaken(ByteBuffer jpeg, PictureDataInfo pictureDataInfo, CamDevice camDevice);

    void onBurstPictureCompleted(int burstNumber, CamDevice camDevice);
}
