/*
 * Result callbacks for a picture capture. They cover the shutter, processed and unprocessed
 * picture data each with a PictureDataInfo, errors with an error code, completion of one capture,
 * and completion of a sequence with its total picture count.
 */
package com.samsung.android.camera.core2.callback;

import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.container.PictureDataInfo;

import java.nio.ByteBuffer;

/**
 * This is for returning results which maked by ST.
 *
 */
public interface STPictureCallback extends MakerCallback {
    /* for PictureCallback */
    void onShutter(Long timeStamp, CamDevice camDevice);

    void onPictureTaken(ByteBuffer data, PictureDataInfo dataInfo, CamDevice camDevice);

    void onUnProcessedPictureTaken(ByteBuffer data, PictureDataInfo dataInfo, CamDevice camDevice);

    void onPictureTakenWithError(int errorCode, CamDevice camDevice);

    void onPictureTakeCompleted(CamDevice camDevice);

    /* for SequencePictureCallback */
    void onPictureSequenceCompleted(int totalCount, CamDevice camDevice);

    void onError(int errorCode, CamDevice camDevice);
}
