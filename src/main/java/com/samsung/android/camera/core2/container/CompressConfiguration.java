/*
 * Parameters for a JPEG encode or decode. By default it targets YUV_420_888 input, uses quality
 * QUALITY_OF_AUTO_Q_TABLE (0), keeps the original image and encodes. The argument constructors
 * copy the row stride and height slice from the image's stride info and store the capability,
 * adding a thumbnail unless told otherwise. The remaining public fields are set directly by
 * callers.
 */
package com.samsung.android.camera.core2.container;

import android.graphics.ImageFormat;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.JpegUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CompressConfiguration {
    public boolean isSupportedKeepOriginImage = true;
    public int format = ImageFormat.YUV_420_888;

    private static final int QUALITY_OF_AUTO_Q_TABLE = 0;
    public int quality = QUALITY_OF_AUTO_Q_TABLE;
    public int rowStride;
    public int heightSlice;
    public boolean addThumbnail;
    public int rawSize;
    public JpegUtils.ExternalJpegMetadata extJpegMetadata;

    // For JPEG Compression (encode/decode)
    public static final int ENCODE = 0;
    public static final int DECODE = 1;
    /**
     * Holds ENCODE (0) or DECODE (1); nothing here rejects other values.
     */
    public int compressType = ENCODE;
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
    }

    public CamCapability camCapability;


    public CompressConfiguration() {

    }

    /**
     * Defaults addThumbnail to true; the no-arg constructor instead leaves it false and the
     * strides at 0.
     */
    public CompressConfiguration(CamCapability camCapability, ImageInfo imageInfo) {
        this(camCapability, imageInfo, true);
    }

    public CompressConfiguration(CamCapability camCapability, ImageInfo imageInfo, boolean addThumbnail) {
        this.camCapability = camCapability;
        this.addThumbnail = addThumbnail;
        // imageInfo and its stride info must be non-null, or construction fails here.
        rowStride = imageInfo.getStrideInfo().getRowStride();
        heightSlice = imageInfo.getStrideInfo().getHeightSlice();
    }
}
