/*
 * Maker callback that hands over a raw picture buffer and its PictureDataInfo, with the CamDevice
 * that produced it.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

public interface RawPictureCallback extends MakerCallback {

    void onPictureTaken(ByteBuffer bufferPictureRaw, PictureDataInfo pictureDataInfo, CamDevice camDevice);
}
