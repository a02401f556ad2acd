/*
 * Pulls each picture-type image from a blocking image reader, wraps its direct buffer with size,
 * format, timestamp and stream metadata, and files it in the device's timestamp-keyed picture
 * table. The first image to arrive for a timestamp only creates the PictureData entry. A later
 * image with the same timestamp is added to that entry, and the entry is then sent through the
 * device's picture callback. Once an image is stored in a PictureData it stays open here;
 * otherwise the finally block closes it.
 */
package com.samsung.android.camera.core2.device;

import android.graphics.ImageFormat;
import android.media.Image;
import android.media.ImageReader;
import android.util.Size;

import com.samsung.android.camera.core2.device.CamDeviceUtils.PictureData;
import com.samsung.android.camera.core2.util.BlockingImageReader;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

class CamDevicePicTypeImgAvailableCallback implements ImageReader.OnImageAvailableListener {
    private final CLog.Tag TAG;
    private final CamDeviceImpl mCamDeviceImpl;
    private final CamDeviceUtils.PictureData.ImageStream.Type mPicType;
    /**
     * Images are pulled from this reader rather than from the reader passed to onImageAvailable.
     * Its physical id, pic type and stream option are also copied into every image's info.
     */
    private final BlockingImageReader mBlockingImageReader;


    CamDevicePicTypeImgAvailableCallback(CamDeviceImpl camDeviceImpl, BlockingImageReader blockingImageReader, CamDeviceUtils.PictureData.ImageStream.Type picType) {
        ConditionChecker.checkNotNull(camDeviceImpl, "camDeviceImpl");
        ConditionChecker.checkNotNull(blockingImageReader, "blockingImageReader");
        mCamDeviceImpl = camDeviceImpl;
        TAG = mCamDeviceImpl.getTAG();
        mBlockingImageReader = blockingImageReader;
        mPicType = picType;
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        // Holds the image only while this method still owns it, so the finally block closes it on
        // every early exit or exception. It is cleared as soon as a PictureData holds the image.
        Image pendingImage = null;
        try {
            Image image = mBlockingImageReader.acquireNextImage();
            pendingImage = image;
            if (image != null) {
                long timestamp = image.getTimestamp();
                CLog.i(TAG, "PicTypeImgAvailableCallback(%s) onImageAvailable - timeStamp(%d), width(%d), height(%d), format(%s) streamOption(%d)",
                        mPicType, timestamp, image.getWidth(), image.getHeight(), ImgFormat.valueOf(image.getFormat()),
                        mBlockingImageReader.getStreamOption());
                // A timestamp of zero or less cannot serve as a key in the picture table, so the
                // image is only logged here and then closed in finally.
                if (timestamp > 0) {
                    ImageInfo info = ImageInfo.create(imageInfo -> {
                        imageInfo.setSize(new Size(image.getWidth(), image.getHeight()));
                        imageInfo.setFormat(image.getFormat());
                        imageInfo.setTimestamp(image.getTimestamp());
                        imageInfo.setPhysicalId(mBlockingImageReader.getPhysicalId());
                        imageInfo.setPicType(mBlockingImageReader.getPicType());
                        imageInfo.setStreamOption(mBlockingImageReader.getStreamOption());
                        imageInfo.setStrideInfo(new StrideInfo(image));
                    });

                    ImageBuffer buffer = ImageBuffer.wrap(NativeUtils.getDirectBufferfromImage(image), info);
                    // Images default to LOW. Only a JPEG on the PICTURE stream is raised to HIGH;
                    // THUMBNAIL images stay LOW and are only dumped.
                    PictureData.ImageStream.Priority priority = PictureData.ImageStream.Priority.LOW;

                    if (mPicType == PictureData.ImageStream.Type.THUMBNAIL) {
                        FileUtils.dumpImageIfEnabled(buffer, "ThumbnailImage", info);
                    } else if (mPicType == PictureData.ImageStream.Type.PICTURE && image.getFormat() == ImageFormat.JPEG) {
                        FileUtils.dumpImageIfEnabled(buffer, "DraftJpegImage", info);
                        priority = PictureData.ImageStream.Priority.HIGH;
                    }

                    // putIfAbsent returns null when no entry exists yet. For example, if a
                    // thumbnail for timestamp 1000 arrives first, it is stored and nothing is
                    // sent. When the picture for 1000 arrives, the existing entry is returned, the
                    // picture's stream is added to it, and the combined entry is sent.
                    PictureData pictureData = mCamDeviceImpl.getTimestampToPictureDataMappingTable().putIfAbsent(timestamp, new PictureData(mBlockingImageReader, image, buffer, mPicType, priority));
                    // From here the image belongs to the table entry, so it must not be closed in
                    // finally, whichever branch below runs.
                    pendingImage = null;
                    if (pictureData != null) {
                        pictureData.addImageStream(mBlockingImageReader, image, buffer, mPicType, priority);
                        mCamDeviceImpl.sendPictureCallback(pictureData);
                    }
                } else {
                    CLog.e(TAG, "PicTypeImgAvailableCallback(%s) onImageAvailable - timeStamp(%d) is invalid", mPicType, timestamp);
                }
            } else {
                CLog.e(TAG, "PicTypeImgAvailableCallback(%s) onImageAvailable - no new image is available", mPicType);
            }
        } catch (RuntimeException | InterruptedException e) {
            CLog.e(TAG, "PicTypeImgAvailableCallback(%s) onImageAvailable - %s", mPicType, e);
        } finally {
            if (pendingImage != null) {
                pendingImage.close();
            }
        }
    }
}
