/*
 * Delivers one thumbnail image to the thumbnail callback and then releases its image stream. The
 * callback runs while holding the reader's monitor, and only if the reader is still open, so
 * delivery cannot interleave with other code that closes the reader under the same lock. Whether
 * or not the callback ran, the image's timestamp, format and size are logged and the stream is
 * closed, which returns the image to its reader.
 */
package com.samsung.android.camera.core2.device;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.util.BlockingImageReader;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.Optional;

class CamDeviceSendThumbnailRunnable implements Runnable {

    private final CLog.Tag TAG;

    private final CamCapability mCamCapability;

    private final CamDeviceUtils.PictureData.ImageStream mImageStream;

    private final CamDevice.ThumbnailCallback mThumbnailCallback;

    CamDeviceSendThumbnailRunnable(CamDeviceImpl camDeviceImpl, CamDeviceUtils.PictureData.ImageStream imageStream,
            CamDevice.ThumbnailCallback thumbnailCallback) {
        TAG = camDeviceImpl.getTAG();
        mCamCapability = camDeviceImpl.getCamCapability();
        mImageStream = imageStream;
        mThumbnailCallback = thumbnailCallback;
    }

    @Override
    public void run() {
        BlockingImageReader reader = mImageStream.getImageReader();
        ImageBuffer imageBuffer = mImageStream.getImageBuffer();
        // Locking on the reader makes the closed check and the callback one step, so the reader
        // cannot close between them; a null callback simply skips delivery.
        synchronized (reader) {
            if (!reader.isClosed()) {
                Optional.ofNullable(mThumbnailCallback)
                        .ifPresent(callback -> callback.onThumbnailTaken(imageBuffer,
                                mCamCapability));
            }
        }

        ImageInfo imageInfo = imageBuffer.getImageInfo();
        CLog.i(TAG, "CamDeviceSendThumbnailRunnable closeImage - timeStamp(%d), format(%s), "
                        + "size(%s)",
                imageInfo.getTimestamp(), imageInfo.getFormat(), imageInfo.getSize());
        // Runs after the lock is released and even when the callback was skipped, so the image is
        // always handed back.
        mImageStream.close();
    }
}
