/*
 * Delivers one depth image to a PictureDepthCallback and then closes its image stream. Delivery
 * happens while holding the reader's lock, and only if the reader is still open. A null callback
 * is skipped. The stream is closed whether or not the image was delivered.
 */
package com.samsung.android.camera.core2.device;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.util.BlockingImageReader;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.Optional;

class CamDeviceSendPictureDepthRunnable implements Runnable {
    private final CLog.Tag TAG;
    private final CamCapability mCamCapability;
    private final CamDeviceUtils.PictureData.ImageStream mImageStream;
    private final CamDevice.PictureDepthCallback mPictureDepthCallback;

    CamDeviceSendPictureDepthRunnable(CamDeviceImpl camDeviceImpl, CamDeviceUtils.PictureData.ImageStream imageStream, CamDevice.PictureDepthCallback pictureDepthCallback) {
        TAG = camDeviceImpl.getTAG();
        mCamCapability = camDeviceImpl.getCamCapability();
        mImageStream = imageStream;
        mPictureDepthCallback = pictureDepthCallback;
    }

    @Override
    public void run() {
        BlockingImageReader blockingImageReader = mImageStream.getImageReader();
        ImageBuffer imageBuffer = mImageStream.getImageBuffer();

        // Locking the reader means a concurrent close on the same lock cannot happen between the
        // isClosed check and the callback.
        synchronized (blockingImageReader) {
            if (!blockingImageReader.isClosed()) {
                Optional.ofNullable(mPictureDepthCallback).ifPresent(pictureDepthCallback ->
                        pictureDepthCallback.onPictureDepth(imageBuffer, mCamCapability));
            }
        }

        ImageInfo imageInfo = imageBuffer.getImageInfo();
        CLog.i(TAG, "CamDeviceSendPictureDepthRunnable closeImage - timeStamp(%d), format(%s), size(%s)",
                imageInfo.getTimestamp(), imageInfo.getFormat(), imageInfo.getSize());
        mImageStream.close();
    }
}
