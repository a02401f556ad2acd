/*
 * Delivers one captured picture to the picture callback carried by its PictureData, then closes
 * the image stream. The callback, thumbnail flag, index and total count are read when the runnable
 * is constructed. In run, while holding the reader's lock and only if the reader is still open,
 * the callback is dispatched by type to a single, burst or multi-picture callback. Only
 * multi-picture calls also receive the image index and total count. A missing holder or an
 * unmatched type means nothing is delivered, but the stream is still closed.
 */
package com.samsung.android.camera.core2.device;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.BlockingImageReader;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.Optional;

class CamDeviceSendPictureRunnable implements Runnable {
    private final CLog.Tag TAG;
    private final CamCapability mCamCapability;
    private final CamDeviceUtils.PictureData.ImageStream mImageStream;
    /**
     * Stays null when PictureData has no callback holder; null then matches none of the instanceof
     * checks in run.
     */
    private Object mPictureCallback ;
    private final boolean mHasThumbnailImage;
    private final int mPictureIndex;
    private final int mTotalPictureCount;

    CamDeviceSendPictureRunnable(CamDeviceImpl camDeviceImpl, CamDeviceUtils.PictureData.ImageStream imageStream, CamDeviceUtils.PictureData pictureData) {
        TAG = camDeviceImpl.getTAG();
        mCamCapability = camDeviceImpl.getCamCapability();
        mImageStream = imageStream;
        Optional.ofNullable(pictureData.getCallbackHolder()).ifPresent(callbackHolder -> {
            mPictureCallback = callbackHolder.getCallback();
        });

        mHasThumbnailImage = pictureData.hasThumbnailTarget();
        mPictureIndex = pictureData.getPictureIndex();
        mTotalPictureCount = pictureData.getTotalPictureCount();
    }

    @Override
    public void run() {
        BlockingImageReader blockingImageReader = mImageStream.getImageReader();
        ImageBuffer imageBuffer = mImageStream.getImageBuffer();

        // Holding the reader's lock keeps a concurrent close from slipping in between the isClosed
        // check and the callback.
        synchronized (blockingImageReader) {
            if (!blockingImageReader.isClosed()) {
                // Checks run in order, so an object implementing more than one of these interfaces
                // receives only the first matching call.
                if (mPictureCallback instanceof CamDevice.PictureCallback) {
                    ((CamDevice.PictureCallback)mPictureCallback).onPictureTaken(imageBuffer, ExtraBundle.obtain(), mCamCapability, mHasThumbnailImage);
                } else if (mPictureCallback instanceof CamDevice.BurstPictureCallback) {
                    ((CamDevice.BurstPictureCallback)mPictureCallback).onBurstPictureTaken(imageBuffer, mCamCapability, mHasThumbnailImage);
                } else if (mPictureCallback instanceof CamDevice.MultiPictureCallback) {
                    ((CamDevice.MultiPictureCallback)mPictureCallback).onPictureTaken(imageBuffer, mCamCapability, mHasThumbnailImage, mPictureIndex, mTotalPictureCount);
                }
            }
        }

        ImageInfo imageInfo = imageBuffer.getImageInfo();
        CLog.i(TAG, "CamDeviceSendPictureRunnable closeImage - timeStamp(%d), format(%s), size(%s)",
                imageInfo.getTimestamp(), imageInfo.getFormat(), imageInfo.getSize());
        mImageStream.close();
    }
}
