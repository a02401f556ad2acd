/*
 * Static helpers for camera frames: NV21, YUV_420_888 and RGBA conversion and resizing, buffer
 * sizing, choosing sizes by aspect ratio, orientation arithmetic, bitmap rotation, and reading
 * EXIF thumbnails and capture times. Conversion and resize work goes to the JNI library loaded in
 * the static initializer. Each wrapper first validates its arguments. It then rents a ByteBuffer
 * from each DirectBuffer or ImageBuffer, makes the native call and returns the buffers. Any status
 * other than NO_ERROR becomes a logged false. getNV21BufferSize is the shared size rule behind the
 * allocators, the capacity checks and the padded size. The class keeps no state between calls
 * beyond its constants.
 */
package com.samsung.android.camera.core2.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureResult;
import android.media.ExifInterface;
import android.media.Image;
import android.media.Image.Plane;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.util.Size;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static, and no instance state exists.
 */
public class ImageUtils {
    public static final float IMAGE_RATIO_16_9 = (float) 16 / (float) 9;
    public static final float IMAGE_RATIO_4_3 = (float) 4 / (float) 3;
    /**
     * Largest absolute difference at which two width/height ratios count as equal. For example,
     * 1440x1080 gives 1.3333 and matches IMAGE_RATIO_4_3. 1920x1080 gives 1.7778, which differs by
     * about 0.44 and does not match.
     */
    public static final float IMAGE_RATIO_TOLERANCE = 0.02f;
    private static final CLog.Tag TAG = new CLog.Tag(ImageUtils.class.getSimpleName());

    private static final int BYTES_PER_RGB_PIX = 3;
    /**
     * Alignment that getPaddedNV21BufferSize applies to both the row stride and the height slice
     * before sizing a padded NV21 buffer.
     */
    private static final int NV21_IMAGE_SIZE_ALIGN = 512;

    /**
     * The direction values are distinct single bits, so they can be combined with OR and tested
     * with AND; UNKNOWN is the empty combination.
     */
    public static final int IMAGE_PROCESSING_DIRECTION_UNKNOWN = 0;
    public static final int IMAGE_PROCESSING_DIRECTION_RIGHT = 0x01;
    public static final int IMAGE_PROCESSING_DIRECTION_LEFT = 0x02;
    public static final int IMAGE_PROCESSING_DIRECTION_UP = 0x04;
    public static final int IMAGE_PROCESSING_DIRECTION_DOWN = 0x08;

    /** Worst-case bits per pixel for JPEG encoding, indexed by quality. */
    private static final float WORSTCASE_JPEG_BPP[] = {
        // q-  50     55     60     65     70     75     80     85     90     95     100
        6.26F, 6.49F, 6.75F, 7.04F, 7.37F, 7.73F, 8.23F, 8.84F, 9.77F, 11.3F, 12.0F
    };

    /**
     * Value handed out by getRGBAMakerSize.
     */
    private static final int RGBA_MAKER_SIZE = 32;

    static {
        // Every native method in this class is bound from this library. If loading fails, class
        // initialization throws, and no member of ImageUtils can be used.
        System.loadLibrary("imageutils-jni");
    }

    /**
     * Allocates a DirectBuffer only when none is passed, sized by getNV21BufferSize from
     * bufferSize and the ImageInfo's stride info. A passed buffer is reused as is. Either way the
     * buffer is rewound, so the next write starts at position zero.
     */
    public static DirectBuffer allocateDirectBuffer(DirectBuffer buffer, ImageInfo imageInfo, Size bufferSize) {
        if (buffer == null) {
            buffer = DirectBuffer.allocate(getNV21BufferSize(bufferSize, imageInfo.getStrideInfo()));
        }
        buffer.rewind();
        return buffer;
    }

    /**
     * Same reuse-or-allocate rule as allocateDirectBuffer, producing a plain direct ByteBuffer
     * instead.
     */
    public static ByteBuffer allocateDirectByteBuffer(ByteBuffer buffer, ImageInfo imageInfo, Size bufferSize) {
        if (buffer == null) {
            buffer = ByteBuffer.allocateDirect(getNV21BufferSize(bufferSize, imageInfo.getStrideInfo()));
        }
        buffer.rewind();
        return buffer;
    }

    /**
     * Unlike the other allocators, a reused ImageBuffer is also given the new ImageInfo, so its
     * metadata describes the frame about to be written. A fresh buffer receives the ImageInfo at
     * allocation.
     */
    public static ImageBuffer allocateImageBuffer(ImageBuffer imageBuffer, ImageInfo imageInfo, Size bufferSize) {
        if (imageBuffer == null) {
            imageBuffer = ImageBuffer.allocate(getNV21BufferSize(bufferSize, imageInfo.getStrideInfo()), imageInfo);
        } else {
            imageBuffer.setImageInfo(imageInfo);
        }
        imageBuffer.rewind();
        return imageBuffer;
    }

    /**
     * Array variant of the same rule. There is no rewind because an array has no position.
     */
    public static byte[] allocateByteBuffer(byte[] imageBuffer, ImageInfo imageInfo, Size bufferSize) {
        if (imageBuffer == null) {
            imageBuffer = new byte[getNV21BufferSize(bufferSize, imageInfo.getStrideInfo())];
        }
        return imageBuffer;
    }

    /**
     * Derives a downsampling factor from two limits. maxNumOfPixels sets a lower bound, the
     * smallest factor that keeps the decoded pixel count at or under the limit. minSideLength sets
     * an upper bound, the largest factor that keeps both sides at least that long. A negative
     * value disables either limit.
     */
    private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // Example: a 4000x3000 source with maxNumOfPixels 1,000,000 gives ceil(sqrt(12)) = 4.
        int lowerBound = (maxNumOfPixels < 0) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // With minSideLength 500 and a 4000x3000 source, the bound is min(8, 6) = 6. When the
        // limit is disabled, 128 acts as a ceiling that never constrains.
        int upperBound = (minSideLength < 0) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        // The pixel limit wins over the side limit when the two conflict. With minSideLength 1000
        // the upper bound is min(4, 3) = 3, which is below 4, so 4 is returned.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // If both limits are active and compatible, the upper bound is returned, which gives the
        // smallest decoded image that still respects minSideLength. With only the pixel limit, the
        // lower bound is returned.
        if ((maxNumOfPixels < 0) && (minSideLength < 0)) {
            return 1;
        } else if (minSideLength < 0) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Rounds the initial factor so BitmapFactory can use it directly. Factors up to 8 go up to the
     * next power of two: 3 becomes 4, and 5 or 6 become 8. Larger factors go up to a multiple of
     * 8: 9 and 10 both become 16.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * Packs a possibly strided YUV_420_888 Image into the destination buffer as tight NV21. It
     * returns false without touching the destination when either argument is null, the format
     * differs, or the capacity is below width*height*3/2. On success the destination's metadata is
     * replaced.
     */
    public static boolean convertFlexibleYuvToPackedNV21(Image srcImage, ImageBuffer dstBuffer) {
        if ((srcImage == null) || (dstBuffer == null)) {
            CLog.e(TAG, "convertFlexibleYuvToPackedNV21 - source image (%s) or dst buffer(%s) is null",
                    srcImage, dstBuffer);
            return false;
        }

        if (srcImage.getFormat() != ImageFormat.YUV_420_888) {
            CLog.e(TAG, "convertFlexibleYuvToPackedNV21 - source image format(%d) is not YUV_420_888",
                    srcImage.getFormat());
            return false;
        }

        // The capacity is checked against the packed size, with no stride info, because the output
        // carries no row or height padding. A 1920x1080 frame needs 3,110,400 bytes.
        if (getNV21BufferSize(srcImage.getWidth(), srcImage.getHeight()) > dstBuffer.capacity()) {
            CLog.e(TAG, "convertFlexibleYuvToPackedNV21 - dst buffer capacity(%d) is too small",
                    dstBuffer.capacity());
            return false;
        }

        Plane[] srcPlanes = srcImage.getPlanes();
        ByteBuffer[] srcBuffers = new ByteBuffer[3];
        int[] srcRowStrides = new int[3];
        int[] srcPixelStrides = new int[3];
        Size srcSize = new Size(srcImage.getWidth(), srcImage.getHeight());

        // y, cb, cr
        for(int i = 0; i < srcPlanes.length; i++) {
            // For YUV_420_888, Image.getPlanes yields Y, then U (Cb), then V (Cr). Each plane's
            // row and pixel stride are forwarded so the native routine can gather interleaved or
            // padded chroma.
            srcBuffers[i] = srcPlanes[i].getBuffer();
            srcRowStrides[i] = srcPlanes[i].getRowStride();
            srcPixelStrides[i] = srcPlanes[i].getPixelStride();
        }

        // The rented ByteBuffer must go back through returnByteBuffer before dstBuffer is used
        // again; here that happens before the status is inspected.
        ByteBuffer dstByteBuffer = dstBuffer.rentByteBuffer();
        int result = nativeConvertFlexibleYuvToPackedNV21(srcBuffers, dstByteBuffer, srcSize.getWidth(),
                srcSize.getHeight(), srcRowStrides, srcPixelStrides);
        dstBuffer.returnByteBuffer(dstByteBuffer);

        if (result != NO_ERROR) {
            CLog.e(TAG, "convertFlexibleYuvToPackedNV21 - nativeConvertFlexibleYuvToPackedNV21 fail(%d)", result);
            return false;
        }

        // Metadata is set only after a successful conversion. It is taken from the source Image,
        // and then its stride info is replaced with one built from the image size alone.
        dstBuffer.setImageInfo(srcImage, null);
        dstBuffer.getImageInfo().setStrideInfo(new StrideInfo(srcSize));
        return true;
    }

    /**
     * Repacks an NV21 ImageBuffer whose rows and planes may be padded into the destination as
     * tight NV21. The source must carry a size and the YUV_420_888 format. The destination must
     * hold the packed width*height*3/2 bytes.
     */
    public static boolean convertNV21ToPackedNV21(ImageBuffer srcBuffer, ImageBuffer dstBuffer) {
        if ((srcBuffer == null) || (dstBuffer == null)) {
            CLog.e(TAG, "convertNV21ToPackedNV21 - source buffer (%s) or dst buffer(%s) is null",
                    srcBuffer, dstBuffer);
            return false;
        }

        ImageInfo imageInfo = srcBuffer.getImageInfo();
        Size imageSize = imageInfo.getSize();
        if (imageSize == null) {
            CLog.e(TAG, "convertNV21ToPackedNV21 - imageSize is null");
            return false;
        }

        if (imageInfo.getFormat() != ImgFormat.YUV_420_888) {
            CLog.e(TAG, "convertNV21ToPackedNV21 - source format(%s) is not YUV_420_888",
                    imageInfo.getFormat());
            return false;
        }

        if (getNV21BufferSize(imageSize) > dstBuffer.capacity()) {
            CLog.e(TAG, "convertNV21ToPackedNV21 - destination buffer capacity(%d) is too small",
                    dstBuffer.capacity());
            return false;
        }

        StrideInfo strideInfo = imageInfo.getStrideInfo();
        ByteBuffer srcByteBuffer = srcBuffer.rentByteBuffer();
        ByteBuffer dstByteBuffer = dstBuffer.rentByteBuffer();
        // The source's row stride and height slice let the native routine step over padding. For
        // example, with row stride 2048 and height slice 1088, the chroma rows start 2048*1088
        // bytes into the source.
        int result = nativeConvertNV21ToPackedNV21(srcByteBuffer, dstByteBuffer, imageSize.getWidth(),
                imageSize.getHeight(), strideInfo.getRowStride(), strideInfo.getHeightSlice());
        srcBuffer.returnByteBuffer(srcByteBuffer);
        dstBuffer.returnByteBuffer(dstByteBuffer);

        if (result != NO_ERROR) {
            CLog.e(TAG, "convertNV21ToPackedNV21 - nativeConvertNV21ToPackedNV21 fail(%d)", result);
            return false;
        }

        // The destination takes the source's ImageInfo, and then a StrideInfo built from the image
        // size alone is set on the destination's info.
        dstBuffer.setImageInfo(imageInfo);
        dstBuffer.getImageInfo().setStrideInfo(new StrideInfo(imageSize));
        return true;
    }

    /**
     * Converts only a roiWidth x roiHeight region of a packed NV21 source, starting at (startX,
     * startY), to RGBA. dstWidth is passed separately from srcWidth. Only the null buffers and the
     * source and region sizes are checked here. dstWidth, startX and startY are forwarded as
     * given.
     */
    public static boolean convertPackedNV21ToRGBA_Partial(DirectBuffer srcBuffer, DirectBuffer dstBuffer, int dstWidth, int srcWidth, int srcHeight,
                                                          int roiWidth, int roiHeight, boolean convertBGR, int startX, int startY) {
        if ((srcBuffer == null) || (dstBuffer == null)) {
            CLog.e(TAG, "convertPackedNV21ToRGBA_Partial - src buffer(%s) or dst buffer(%s) is null", srcBuffer, dstBuffer);
            return false;
        }

        if ((srcWidth < 0x01) || (srcHeight < 0x01)) {
            CLog.e(TAG, "convertPackedNV21ToRGBA_Partial - width(%s) or height(%d) is invalid",
                    srcWidth, srcHeight);
            return false;
        }

        if ((roiWidth < 0x01) || (roiHeight < 0x01)) {
            CLog.e(TAG, "convertPackedNV21ToRGBA_Partial - partialWidth(%s) or partialHeight(%d) is invalid",
                    roiWidth, roiHeight);
            return false;
        }

        ByteBuffer srcByteBuffer = srcBuffer.rentByteBuffer();
        ByteBuffer dstByteBuffer = dstBuffer.rentByteBuffer();
        int result = nativeConvertPackedNV21ToRGBA_Partial(srcByteBuffer, dstByteBuffer, dstWidth, srcWidth, srcHeight, roiWidth,
                roiHeight, convertBGR, startX, startY);
        srcBuffer.returnByteBuffer(srcByteBuffer);
        dstBuffer.returnByteBuffer(dstByteBuffer);

        if (result != NO_ERROR) {
            CLog.e(TAG, "convertPackedNV21ToRGBA_Partial - nativeConvertPackedNV21ToRGBA_Partial fail(%d)", result);
            return false;
        }

        return true;
    }

    /**
     * Converts a whole packed NV21 frame to RGBA. convertBGR is forwarded to the native routine,
     * and the result is success only when it reports NO_ERROR.
     */
    public static boolean convertPackedNV21ToRGBA(DirectBuffer srcBuffer, DirectBuffer dstBuffer, int width, int height, boolean convertBGR) {
        if ((srcBuffer == null) || (dstBuffer == null)) {
            CLog.e(TAG, "convertPackedNV21ToRGBA - src buffer(%s) or dst buffer(%s) is null", srcBuffer, dstBuffer);
            return false;
        }

        if ((width < 0x01) || (height < 0x01)) {
            CLog.e(TAG, "convertPackedNV21ToRGBA - width(%s) or height(%d) is invalid", width, height);
            return false;
        }

        ByteBuffer srcByteBuffer = srcBuffer.rentByteBuffer();
        ByteBuffer dstByteBuffer = dstBuffer.rentByteBuffer();
        int result = nativeConvertPackedNV21ToRGBA(srcByteBuffer, dstByteBuffer, width, height, convertBGR);
        srcBuffer.returnByteBuffer(srcByteBuffer);
        dstBuffer.returnByteBuffer(dstByteBuffer);

        if (result != NO_ERROR) {
            CLog.e(TAG, "convertPackedNV21ToRGBA - nativeConvertPackedNV21ToRGBA fail(%d)", result);
            return false;
        }

        return true;
    }

    /**
     * DirectBuffer entry point. It rents both ByteBuffers, delegates to the ByteBuffer overload,
     * which does the size checks, and returns both buffers before reporting that overload's
     * result.
     */
    public static boolean quramResizePackedNV21(DirectBuffer srcBuffer, DirectBuffer dstBuffer, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                                QuramResizeType... types) {
        if ((srcBuffer == null) || (dstBuffer == null)) {
            CLog.e(TAG, "quramResizePackedNV21 - src buffer(%s) or dst buffer(%s) is null", srcBuffer, dstBuffer);
            return false;
        }

        ByteBuffer srcByteBuffer = srcBuffer.rentByteBuffer();
        ByteBuffer dstByteBuffer = dstBuffer.rentByteBuffer();
        boolean result = quramResizePackedNV21(srcByteBuffer, dstByteBuffer, srcWidth, srcHeight, dstWidth, dstHeight, types);
        srcBuffer.returnByteBuffer(srcByteBuffer);
        dstBuffer.returnByteBuffer(dstByteBuffer);
        return result;
    }

    /**
     * Resizes packed NV21 from srcWidth x srcHeight to dstWidth x dstHeight. Any dimension below 1
     * is rejected before native code runs.
     */
    public static boolean quramResizePackedNV21(ByteBuffer srcBuffer, ByteBuffer dstBuffer, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                                QuramResizeType... types) {
        if ((srcBuffer == null) || (dstBuffer == null)) {
            CLog.e(TAG, "quramResizePackedNV21 - src buffer(%s) or dst buffer(%s) is null", srcBuffer, dstBuffer);
            return false;
        }

        if ((srcWidth < 0x01) || (srcHeight < 0x01)) {
            CLog.e(TAG, "quramResizePackedNV21 - srcWidth(%s) or srcHeight(%d) is invalid", srcWidth, srcHeight);
            return false;
        }

        if ((dstWidth < 0x01) || (dstHeight < 0x01)) {
            CLog.e(TAG, "quramResizePackedNV21 - dstWidth(%s) or dstHeight(%d) is invalid", dstWidth, dstHeight);
            return false;
        }

        // Only the first resize type counts, and extra values are ignored. With none given,
        // getDefaultType supplies LANCZOS. The enum's typeId is the value the native routine
        // receives.
        QuramResizeType type = types.length > 0x0 ? types[0] : QuramResizeType.getDefaultType();
        int result = nativeQuramResizePackedNV21(srcBuffer, dstBuffer, srcWidth, srcHeight, dstWidth, dstHeight,
                type.getTypeId());

        if (result != NO_ERROR) {
            CLog.e(TAG, "quramResizePackedNV21 - nativeQuramResizePackedNV21 fail(%d)", result);
            return false;
        }

        return true;
    }

    /**
     * DirectBuffer entry point for resizing NV21 into RGBA. It rents both buffers around the
     * ByteBuffer overload in the same way as the packed resize.
     */
    public static boolean quramResizeNV21ToRGBA(DirectBuffer srcBuffer, DirectBuffer dstBuffer, int srcWidth, int srcHeight, int srcPaddedWidth,
                                                int srcPaddedHeight, int dstWidth, int dstHeight, boolean convertBGR, QuramResizeType... types) {
        if ((srcBuffer == null) || (dstBuffer == null)) {
            CLog.e(TAG, "quramResizeNV21ToRGBA - src buffer(%s) or dst buffer(%s) is null", srcBuffer, dstBuffer);
            return false;
        }

        ByteBuffer srcByteBuffer = srcBuffer.rentByteBuffer();
        ByteBuffer dstByteBuffer = dstBuffer.rentByteBuffer();
        boolean result = quramResizeNV21ToRGBA(srcByteBuffer, dstByteBuffer, srcWidth, srcHeight, srcPaddedWidth, srcPaddedHeight, dstWidth, dstHeight,
                convertBGR, types);
        srcBuffer.returnByteBuffer(srcByteBuffer);
        dstBuffer.returnByteBuffer(dstByteBuffer);
        return result;
    }

    /**
     * Checks three dimension pairs (source, padded source and destination) separately, each
     * needing values of at least 1, and then forwards all of them together with convertBGR and the
     * chosen type id.
     */
    public static boolean quramResizeNV21ToRGBA(ByteBuffer srcBuffer, ByteBuffer dstBuffer, int srcWidth, int srcHeight, int srcPaddedWidth,
                                                int srcPaddedHeight, int dstWidth, int dstHeight, boolean convertBGR, QuramResizeType... types) {
        if ((srcBuffer == null) || (dstBuffer == null)) {
            CLog.e(TAG, "quramResizeNV21ToRGBA - src buffer(%s) or dst buffer(%s) is null", srcBuffer, dstBuffer);
            return false;
        }

        if ((srcWidth < 0x01) || (srcHeight < 0x01)) {
            CLog.e(TAG, "quramResizeNV21ToRGBA - srcWidth(%s) or srcHeight(%d) is invalid", srcWidth, srcHeight);
            return false;
        }

        if ((srcPaddedWidth < 0x01) || (srcPaddedHeight < 0x01)) {
            CLog.e(TAG, "quramResizeNV21ToRGBA - srcPaddedWidth(%s) or srcPaddedHeight(%d) is invalid", srcPaddedWidth, srcPaddedHeight);
            return false;
        }

        if ((dstWidth < 0x01) || (dstHeight < 0x01)) {
            CLog.e(TAG, "quramResizeNV21ToRGBA - dstWidth(%s) or dstHeight(%d) is invalid", dstWidth, dstHeight);
            return false;
        }

        QuramResizeType type = types.length > 0x0 ? types[0] : QuramResizeType.getDefaultType();
        int result = nativeQuramResizeNV21ToRGBA(srcBuffer, dstBuffer, srcWidth, srcHeight, srcPaddedWidth, srcPaddedHeight, dstWidth,
                dstHeight, convertBGR, type.getTypeId());

        if (result != NO_ERROR) {
            CLog.e(TAG, "quramResizeNV21ToRGBA - nativeQuramResizeNV21ToRGBA fail(%d)", result);
            return false;
        }

        return true;
    }

    /**
     * DirectBuffer entry point for resizing NV21 into packed NV21, following the same rent,
     * delegate and return order.
     */
    public static boolean quramResizeNV21ToPackedNV21(DirectBuffer srcBuffer, DirectBuffer dstBuffer, int srcWidth, int srcHeight, int srcPaddedWidth,
                                                      int srcPaddedHeight, int dstWidth, int dstHeight, QuramResizeType... types) {
        if ((srcBuffer == null) || (dstBuffer == null)) {
            CLog.e(TAG, "quramResizeNV21ToPackedNV21 - src buffer(%s) or dst buffer(%s) is null", srcBuffer, dstBuffer);
            return false;
        }

        ByteBuffer srcByteBuffer = srcBuffer.rentByteBuffer();
        ByteBuffer dstByteBuffer = dstBuffer.rentByteBuffer();
        boolean result = quramResizeNV21ToPackedNV21(srcByteBuffer, dstByteBuffer, srcWidth, srcHeight, srcPaddedWidth, srcPaddedHeight, dstWidth,
                dstHeight, types);
        srcBuffer.returnByteBuffer(srcByteBuffer);
        dstBuffer.returnByteBuffer(dstByteBuffer);
        return result;
    }

    /**
     * Same validation as quramResizeNV21ToRGBA but without convertBGR, because the output stays
     * NV21.
     */
    public static boolean quramResizeNV21ToPackedNV21(ByteBuffer srcBuffer, ByteBuffer dstBuffer, int srcWidth, int srcHeight, int srcPaddedWidth,
                                                      int srcPaddedHeight, int dstWidth, int dstHeight, QuramResizeType... types) {
        if ((srcBuffer == null) || (dstBuffer == null)) {
            CLog.e(TAG, "quramResizeNV21ToPackedNV21 - src buffer(%s) or dst buffer(%s) is null", srcBuffer, dstBuffer);
            return false;
        }

        if ((srcWidth < 0x01) || (srcHeight < 0x01)) {
            CLog.e(TAG, "quramResizeNV21ToPackedNV21 - srcWidth(%s) or srcHeight(%d) is invalid", srcWidth, srcHeight);
            return false;
        }

        if ((srcPaddedWidth < 0x01) || (srcPaddedHeight < 0x01)) {
            CLog.e(TAG, "quramResizeNV21ToPackedNV21 - srcPaddedWidth(%s) or srcPaddedHeight(%d) is invalid", srcPaddedWidth, srcPaddedHeight);
            return false;
        }

        if ((dstWidth < 0x01) || (dstHeight < 0x01)) {
            CLog.e(TAG, "quramResizeNV21ToPackedNV21 - dstWidth(%s) or dstHeight(%d) is invalid", dstWidth, dstHeight);
            return false;
        }

        QuramResizeType type = types.length > 0x0 ? types[0] : QuramResizeType.getDefaultType();
        int result = nativeQuramResizeNV21ToPackedNV21(srcBuffer, dstBuffer, srcWidth, srcHeight, srcPaddedWidth, srcPaddedHeight,
                dstWidth, dstHeight, type.getTypeId());

        if (result != NO_ERROR) {
            CLog.e(TAG, "quramResizeNV21ToPackedNV21 - nativeQuramResizeNV21ToPackedNV21 fail(%d)", result);
            return false;
        }

        return true;
    }

    /**
     * DirectBuffer entry point for RGBA-to-RGBA resizing.
     */
    public static boolean quramResizeRGBA(DirectBuffer srcBuffer, DirectBuffer dstBuffer, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                          boolean convertBGR, QuramResizeType... types) {
        if ((srcBuffer == null) || (dstBuffer == null)) {
            CLog.e(TAG, "quramResizeRGBA - src buffer(%s) or dst buffer(%s) is null", srcBuffer, dstBuffer);
            return false;
        }

        ByteBuffer srcByteBuffer = srcBuffer.rentByteBuffer();
        ByteBuffer dstByteBuffer = dstBuffer.rentByteBuffer();
        boolean result = quramResizeRGBA(srcByteBuffer, dstByteBuffer, srcWidth, srcHeight, dstWidth, dstHeight, convertBGR, types);
        srcBuffer.returnByteBuffer(srcByteBuffer);
        dstBuffer.returnByteBuffer(dstByteBuffer);
        return result;
    }

    /**
     * Only the source and destination sizes are validated. convertBGR and the first given type, or
     * LANCZOS, are forwarded.
     */
    public static boolean quramResizeRGBA(ByteBuffer srcBuffer, ByteBuffer dstBuffer, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                          boolean convertBGR, QuramResizeType... types) {
        if ((srcBuffer == null) || (dstBuffer == null)) {
            CLog.e(TAG, "quramResizeRGBA - src buffer(%s) or dst buffer(%s) is null", srcBuffer, dstBuffer);
            return false;
        }

        if ((srcWidth < 0x01) || (srcHeight < 0x01)) {
            CLog.e(TAG, "quramResizeRGBA - srcWidth(%s) or srcHeight(%d) is invalid", srcWidth, srcHeight);
            return false;
        }

        if ((dstWidth < 0x01) || (dstHeight < 0x01)) {
            CLog.e(TAG, "quramResizeRGBA - dstWidth(%s) or dstHeight(%d) is invalid", dstWidth, dstHeight);
            return false;
        }

        QuramResizeType type = types.length > 0x0 ? types[0] : QuramResizeType.getDefaultType();
        int result = nativeQuramResizeRGBA(srcBuffer, dstBuffer, srcWidth, srcHeight, dstWidth, dstHeight, convertBGR, type.getTypeId());

        if (result != NO_ERROR) {
            CLog.e(TAG, "quramResizeRGBA - nativeQuramResizeRGBA fail(%d)", result);
            return false;
        }

        return true;
    }

    /**
     * Copies the whole capacity of the ImageBuffer into a heap buffer before writing it to the
     * file. The source is rewound afterwards so callers can read it again from the start.
     */
    public static void dumpImage(ImageBuffer imageBuffer, String filePath) {
        ByteBuffer buffer = ByteBuffer.allocate(imageBuffer.capacity());
        imageBuffer.get(buffer);
        buffer.rewind();
        dumpImage(buffer, filePath);
        imageBuffer.rewind();
    }

    /**
     * Overwrites filePath with the bytes between the buffer's position and its limit. An
     * IOException is logged and not rethrown, so callers cannot tell a failed dump from a
     * successful one.
     */
    public static void dumpImage(ByteBuffer byteBuffer, String filePath) {
        CLog.i(TAG, "dumpImage: filePath=" + filePath + " capacity=", byteBuffer.capacity());
        try (FileOutputStream fos = new FileOutputStream(filePath, false);
             FileChannel out = fos.getChannel()){
            out.write(byteBuffer);
            // Rewinding after the write undoes the position advance that FileChannel.write causes,
            // leaving the buffer readable from zero.
            byteBuffer.rewind();
        } catch (IOException e) {
            CLog.e(TAG, "Got exception ", e);
        }
    }

    /**
     * Runs the RenderScript YUV-to-RGB intrinsic. The YUV bytes go in as a one-dimensional U8
     * allocation of yuvData.length. The output is a width x height RGBA allocation, which is then
     * copied into a new ARGB_8888 bitmap.
     */
    public static Bitmap convertYuvToRGB(RenderScript rs, byte[] yuvData, int width, int height) {
        Bitmap argbBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        ScriptIntrinsicYuvToRGB yuvToRgbIntrinsic = ScriptIntrinsicYuvToRGB.create(rs, Element.RGBA_8888(rs));

        Type.Builder yuvType = new Type.Builder(rs, Element.U8(rs)).setX(yuvData.length);
        Type.Builder rgbaType = new Type.Builder(rs, Element.RGBA_8888(rs)).setX(width).setY(height);

        Type yuvTypeObj = yuvType.create();
        Type rgbaTypeObj = rgbaType.create();

        Allocation yuv = Allocation.createTyped(rs, yuvTypeObj, Allocation.USAGE_SCRIPT);
        Allocation rgba = Allocation.createTyped(rs, rgbaTypeObj, Allocation.USAGE_SCRIPT);

        yuv.copyFrom(yuvData);

        yuvToRgbIntrinsic.setInput(yuv);
        yuvToRgbIntrinsic.forEach(rgba);
        rgba.copyTo(argbBmp);

        // The RenderScript context passed in is destroyed here along with the types, the script
        // and the allocations, so a caller must not use rs after this call.
        rs.destroy();
        yuvTypeObj.destroy();
        rgbaTypeObj.destroy();
        yuvToRgbIntrinsic.destroy();
        yuv.destroy();
        rgba.destroy();

        return argbBmp;
    }

    /**
     * Among the sizes whose ratio is within IMAGE_RATIO_TOLERANCE of ratio's, returns the one with
     * the largest area. It returns null for null arguments, for an empty collection, or when
     * nothing matches. Null elements are skipped.
     */
    public static Size getMaximumSizeInRatio(Size ratio, Collection<Size> sizes) {
        if ((ratio == null) || (sizes == null)) {
            return null;
        }

        float ratioValue = getRatio(ratio);
        Size result = null;

        for (Size size : sizes) {
            if (size != null) {
                if (Math.abs(ratioValue - getRatio(size)) < IMAGE_RATIO_TOLERANCE) {
                    // The comparison is strict, so among equal areas the first one in iteration
                    // order is kept.
                    if ((result == null) || (((size.getWidth()) * (size.getHeight())) > ((result.getWidth()) * (result.getHeight())))) {
                        result = size;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Uses ratio both as the aspect to match and as the target area. Among matching sizes, it
     * picks the one whose pixel count is closest to ratio's own width*height.
     */
    public static Size getNearestSizeInRatio(Size ratio, Collection<Size> sizes) {
        if ((ratio == null) || (sizes == null)) {
            return null;
        }

        float ratioValue = getRatio(ratio);
        Size result = null;

        for (Size size : sizes) {
            if (size != null) {
                if (Math.abs(ratioValue - getRatio(size)) < IMAGE_RATIO_TOLERANCE) {
                    // Example: with ratio 1920x1080 (area 2,073,600), 1280x720 is off by 1,152,000
                    // and 2560x1440 by 1,612,800. 1280x720 wins, and on equal distance the earlier
                    // size stays.
                    if ((result == null) || (Math.abs((ratio.getWidth() * ratio.getHeight()) - (size.getWidth() * size.getHeight())) <
                            Math.abs((ratio.getWidth() * ratio.getHeight()) - (result.getWidth() * result.getHeight())))) {
                        result = size;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Mirror of getMaximumSizeInRatio, keeping the smallest-area match and the first one among
     * ties.
     */
    public static Size getMinimumSizeInRatio(Size ratio, Collection<Size> sizes) {
        if ((ratio == null) || (sizes == null)) {
            return null;
        }

        float ratioValue = getRatio(ratio);
        Size result = null;

        for (Size size : sizes) {
            if (size != null) {
                if (Math.abs(ratioValue - getRatio(size)) < IMAGE_RATIO_TOLERANCE) {
                    if ((result == null) || ((size.getWidth() * size.getHeight()) < (result.getWidth() * result.getHeight()))) {
                        result = size;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Like getMaximumSizeInRatio, but ratio also caps the result: a size qualifies only if neither
     * its width nor its height exceeds ratio's.
     */
    public static Size getLimitedMaximumSizeInRatio(Size ratio, Collection<Size> oneConstraints) {
        if ((ratio == null) || (oneConstraints == null)) {
            return null;
        }

        float ratioValue = getRatio(ratio);
        Size result = null;

        for (Size size : oneConstraints) {
            if (size != null) {
                // Example: with ratio 1920x1080, 2560x1440 is rejected by the bound even though it
                // matches 16:9. 1280x720 can be chosen.
                if ((size.getWidth() <= ratio.getWidth()) && (size.getHeight() <= ratio.getHeight())) {
                    if (Math.abs(ratioValue - getRatio(size)) < IMAGE_RATIO_TOLERANCE) {
                        if ((result == null) ||
                                ((size.getWidth() * size.getHeight()) > (result.getWidth() * result.getHeight()))) {
                            result = size;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns |width/height| as a float. It returns 0 for a null size.
     */
    public static float getRatio(Size size) {
        float ratio = 0.0f;

        if (size != null) {
            ratio = Math.abs((float) size.getWidth() / (float) size.getHeight());

            // A zero height gives Infinity, and 0/0 gives NaN. Both become 0, so such sizes only
            // match ratios near 0 in the tolerance checks.
            if (Float.isInfinite(ratio) || Float.isNaN(ratio)) {
                ratio = 0.0f;
            }
        }

        return ratio;
    }

    /**
     * Takes the larger of the rounded per-axis shrink factors. For a 4000x3000 source and a
     * 1000x1000 target, the height gives round(3.0) = 3 and the width gives round(4.0) = 4, so the
     * result is 4.
     */
    public static int getSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        return Math.max(Math.round((float)srcHeight / (float)dstHeight), Math.round((float)srcWidth / (float)dstWidth));
    }

    /**
     * Parses EXIF from a copy of the whole buffer capacity. It returns the embedded JPEG thumbnail
     * in a new direct buffer at position zero, or null when there is no thumbnail or the EXIF
     * could not be read.
     */
    public static ByteBuffer extractThumbnailFromJpeg(ImageBuffer jpegImageBuffer) {
        if (jpegImageBuffer == null) {
            return null;
        }

        byte[] data = new byte[jpegImageBuffer.capacity()];

        // Rewinding before the read makes get copy from offset zero. Rewinding after it restores
        // the caller's buffer.
        jpegImageBuffer.rewind();
        jpegImageBuffer.get(data);
        jpegImageBuffer.rewind();

        byte[] thumbnailData = null;
        InputStream in = new ByteArrayInputStream(data);
        try {
            ExifInterface exifInterface = new ExifInterface(in);
            thumbnailData = exifInterface.getThumbnail();
        } catch (IOException e) {
            CLog.e(TAG, "Could not read exif tags from : " + e);
        }

        ByteBuffer thumbnailBuffer = null;
        if (thumbnailData != null) {
            thumbnailBuffer = ByteBuffer.allocateDirect(thumbnailData.length);
            thumbnailBuffer.put(thumbnailData);
            thumbnailBuffer.rewind();
        } else {
            CLog.e(TAG, "there is no JPEG compressed thumbnail");
        }

        return thumbnailBuffer;
    }

    /**
     * Reads EXIF from the JPEG held in a ByteBuffer and delegates to the stream overload for
     * parsing and wrapping.
     */
    public static ByteBuffer extractThumbnailFromJpeg(ByteBuffer jpegImageBuffer) {
        if (jpegImageBuffer == null) {
            return null;
        }

        ByteArrayInputStream in;
        // A heap buffer is read in place from arrayOffset to the end of its backing array, without
        // copying. A direct buffer has no accessible array, so its whole capacity is copied from
        // position zero.
        if (jpegImageBuffer.hasArray()) {
            in = new ByteArrayInputStream(jpegImageBuffer.array(), jpegImageBuffer.arrayOffset(), jpegImageBuffer.array().length - jpegImageBuffer.arrayOffset());
        } else {
            byte[] data = new byte[jpegImageBuffer.capacity()];
            jpegImageBuffer.rewind();
            jpegImageBuffer.get(data);
            in = new ByteArrayInputStream(data);
        }

        return extractThumbnailFromJpeg(in);
    }

    /**
     * Wraps the array in a stream and shares the stream overload's null-on-failure behaviour.
     */
    public static ByteBuffer extractThumbnailFromJpeg(byte[] data) {
        if (data == null) {
            return null;
        }

        ByteArrayInputStream in = new ByteArrayInputStream(data);
        return extractThumbnailFromJpeg(in);
    }

    /**
     * Lets ExifInterface read the file at filePath directly. A read failure returns null, and a
     * missing thumbnail also ends in null after logging.
     */
    public static ByteBuffer extractThumbnailFromJpeg(String filePath) {
        if (filePath == null) {
            return null;
        }

        byte[] thumbnailData = null;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            thumbnailData = exifInterface.getThumbnail();
        } catch (IOException e) {
            CLog.e(TAG, "Could not read exif tags from : " + e);
            return null;
        }

        ByteBuffer thumbnailBuffer = null;
        if (thumbnailData != null) {
            thumbnailBuffer = ByteBuffer.allocateDirect(thumbnailData.length);
            thumbnailBuffer.put(thumbnailData);
            thumbnailBuffer.rewind();
        } else {
            CLog.e(TAG, "there is no JPEG compressed thumbnail");
        }

        return thumbnailBuffer;
    }

    /**
     * Common parsing step for the byte-array and ByteBuffer overloads. On success the thumbnail
     * bytes are copied into a new direct ByteBuffer that is rewound for reading.
     */
    public static ByteBuffer extractThumbnailFromJpeg(ByteArrayInputStream in) {
        if (in == null) {
            return null;
        }

        byte[] thumbnailData = null;
        try {
            ExifInterface exifInterface = new ExifInterface(in);
            thumbnailData = exifInterface.getThumbnail();
        } catch (IOException e) {
            CLog.e(TAG, "Could not read exif tags from : " + e);
            return null;
        }

        ByteBuffer thumbnailBuffer = null;
        if (thumbnailData != null) {
            thumbnailBuffer = ByteBuffer.allocateDirect(thumbnailData.length);
            thumbnailBuffer.put(thumbnailData);
            thumbnailBuffer.rewind();
        } else {
            CLog.e(TAG, "there is no JPEG compressed thumbnail");
        }

        return thumbnailBuffer;
    }

    /**
     * Uses the same tolerance as the size pickers. For example, 1.3333 and 1.3400 compare equal,
     * while 1.3333 and 1.7778 do not.
     */
    public static boolean compareRatio(float ratio1, float ratio2) {
        float ratio1Value = ratio1;
        float ratio2Value = ratio2;

        return (Math.abs(ratio1Value - ratio2Value) < IMAGE_RATIO_TOLERANCE);
    }

    /**
     * For null planes it logs and returns 0. Otherwise the native routine computes the offset of
     * nextPlane relative to basePlane.
     */
    public static long getPlaneOffset(ByteBuffer basePlane, ByteBuffer nextPlane) {
        if ((basePlane == null) || (nextPlane == null)) {
            CLog.e(TAG, "getPlaneOffset - base plane (%s) or next plane (%s) is null", basePlane, nextPlane);
            return 0L;
        }

        return nativeGetPlaneOffset(basePlane, nextPlane);
    }

    /**
     * Decodes in two passes: a bounds-only pass that catches undecodable data, then a full
     * ARGB_8888 decode. Out-of-memory in either pass yields null instead of an error.
     */
    public static Bitmap makeBitmap(byte[] jpegData) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);

            // After a bounds-only decode, BitmapFactory reports -1 for outWidth and outHeight when
            // it cannot decode the data, so the full decode is skipped.
            if (options.mCancel || (options.outWidth == -1) || (options.outHeight == -1)) {
                CLog.e(TAG, "Got oom exception " + options.mCancel + ", " + options.outWidth + ", " + options.outHeight);
                return null;
            }

            // The full decode needs inJustDecodeBounds cleared and a sample size of 1, so the
            // bitmap keeps the source's full resolution.
            options.inSampleSize = 1;
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
        } catch (OutOfMemoryError ex) {
            CLog.e(TAG, "Got oom exception ", ex);
            return null;
        }
    }

    /**
     * Lets the native routine judge the encoded bytes. The buffer's ImageInfo format id tells it
     * which encoding to expect, and the rented buffer is returned before the answer is given.
     */
    public static boolean isValidEncodedBuffer(ImageBuffer imageBuffer) {
        ByteBuffer byteBuffer = imageBuffer.rentByteBuffer();
        boolean result = nativeIsValidEncodedBuffer(byteBuffer, imageBuffer.getImageInfo().getFormat().getId());
        imageBuffer.returnByteBuffer(byteBuffer);

        return result;
    }

    /**
     * Public native entry point. It returns the native routine's boolean directly, with no
     * Java-side checks.
     */
    public static native boolean nativeBlendImage(ByteBuffer jimage, byte[] kernel, short[] params, int image_width, int image_height,
                                                  int kernel_width, int kernel_height, int alignWidth, int alignHeight, int cropW, int cropH);

    /**
     * The int-returning natives report a status that the wrappers compare with NO_ERROR. The
     * ByteBuffers passed to them are the ones rented from DirectBuffer or ImageBuffer.
     */
    private static native int nativeConvertFlexibleYuvToPackedNV21(ByteBuffer[] srcBuffers, ByteBuffer dstBuffer, int width, int height,
                                                                   int[] rowStrides, int[] pixelStrides);

    private static native int nativeConvertNV21ToPackedNV21(ByteBuffer srcBuffer, ByteBuffer dstBuffer,
                                                            int width, int height, int rowStride, int heightSlice);

    private static native int nativeConvertPackedNV21ToRGBA_Partial(ByteBuffer srcBuffer, ByteBuffer dstBuffer, int dstWidth, int srcWidth, int srcHeight, int roiWidth,
                                                                    int roiHeight, boolean convertBGR, int startX, int startY);

    private static native int nativeConvertPackedNV21ToRGBA(ByteBuffer srcBuffer, ByteBuffer dstBuffer, int width, int height, boolean convertBGR);

    private static native int nativeQuramResizeNV21ToRGBA(ByteBuffer srcBuffer, ByteBuffer dstBuffer, int srcWidth, int srcHeight,
                                                           int srcPaddedWidth, int srcPaddedHeight, int dstWidth, int dstHeight, boolean convertBGR, int type);

    private static native int nativeQuramResizeNV21ToPackedNV21(ByteBuffer srcBuffer, ByteBuffer dstBuffer, int srcWidth, int srcHeight, int srcPaddedWidth,
                                                                 int srcPaddedHeight, int dstWidth, int dstHeight, int type);

    /**
     * Returns the native-computed offset; getPlaneOffset is its only caller.
     */
    private static native long nativeGetPlaneOffset(ByteBuffer basePlane, ByteBuffer nextPlane);

    private static native int nativeQuramResizeRGBA(ByteBuffer srcBuffer, ByteBuffer dstBuffer, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                                                     boolean convertBGR, int type);

    private static native int nativeQuramResizePackedNV21(ByteBuffer srcBuffer, ByteBuffer dstBuffer, int srcWidth, int srcHeight, int dstWidth,
                                                           int dstHeight, int type);

    /**
     * Returns the validity verdict used by isValidEncodedBuffer.
     */
    private static native boolean nativeIsValidEncodedBuffer(ByteBuffer byteBuffer, int format);

    /**
     * Converts 4-byte-per-pixel RGBA into NV21: a full-resolution Y plane followed by interleaved
     * V/U at half resolution in both directions. The output is width*height*3/2 bytes, and alpha
     * is ignored.
     */
    public static byte[] convertRgbaToYuv(byte[] rgbBytes, int width, int height){
        final byte[] yuvData = new byte[width*height*3/2];
        int yIdx = 0;
        // interleaved chroma plane: V first, then U
        int vIdx = width * height;
        int uIdx = vIdx+1;
        int aIdx = 0;
        for (int i=0; i<height; i++){
            for (int j=0; j<width; j++){
                final int R = rgbBytes[aIdx] & 0xff;
                final int G = rgbBytes[aIdx + 1] & 0xff;
                final int B = rgbBytes[aIdx + 2] & 0xff;
                // The weights are fixed-point values scaled by 256. The +128 rounds and the >>8
                // scales back. For white (255,255,255) this gives Y = 235 and U = V = 128.
                int Y = ( ( 66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                int U = ( (-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                int V = ( (112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                // Each result is clamped to 0..255 before the narrowing cast, so it cannot wrap
                // around.
                yuvData[yIdx++] = (byte)((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                // Only the top-left pixel of each 2x2 block supplies chroma, which writes one V/U
                // pair per block. For example, a 4x4 image gets 4 pairs after its 16 Y bytes.
                if (i % 2 == 0 && j % 2 == 0) {
                    yuvData[vIdx] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                    yuvData[uIdx] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                    vIdx+=2;
                    uIdx+=2;
                }
                // The source index advances by 4 for every pixel, skipping the alpha byte, while Y
                // advances by 1.
                aIdx += 4;
            }
        }
        return yuvData;
    }

    /**
     * Builds a packed 3-byte-per-pixel RGB buffer from a YUV_420_888 Image, one row at a time.
     * Each pixel pairs its Y sample with the chroma sample at (x/2, y/2), and the result is
     * computed by yuvToRgb.
     */
    public static ByteBuffer convertToRGB (Image image) {
        if (image == null){
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int stride = width * 3;
        final ByteBuffer rgbBuffer = ByteBuffer.allocateDirect(stride * height);
        final Plane Y = image.getPlanes()[0];
        final Plane U = image.getPlanes()[1];
        final Plane V = image.getPlanes()[2];
        final ByteBuffer yBuffer = Y.getBuffer();
        final ByteBuffer uBuffer = U.getBuffer();
        final ByteBuffer vBuffer = V.getBuffer();

        yBuffer.rewind();
        uBuffer.rewind();
        vBuffer.rewind();

        final int vRowStride = V.getRowStride();
        final int uRowStride = U.getRowStride();
        final int yRowStride = Y.getRowStride();
        final int vPixelStride = V.getPixelStride();
        final int uPixelStride = U.getPixelStride();
        final int yPixelStride = Y.getPixelStride();
        final byte[] pixel = new byte[3];
        byte[] gbufy, gbufu, gbufv;
        // Each row buffer ends on the last sample actually needed, not on a full pixel stride, so
        // the read on the last row does not run past the plane's end. Example: width 4 with pixel
        // stride 2 needs (4-1)*2+1 = 7 Y bytes.
        gbufy = new byte[(width - 1) * yPixelStride + 1];
        gbufu = new byte[(width/2 - 1) * uPixelStride + 1];
        gbufv = new byte[(width/2 - 1) * vPixelStride + 1];

        final byte[] buf = new byte[stride];
        for (int y = 0; y < height; y++) {
            // Rows start at rowStride*y in Y and at rowStride*(y/2) in each chroma plane, so two
            // consecutive image rows read the same chroma row.
            yBuffer.position(yRowStride * y);
            yBuffer.get(gbufy);

            uBuffer.position((uRowStride) * (y / 2));
            uBuffer.get(gbufu);

            vBuffer.position((vRowStride) * (y / 2));
            vBuffer.get(gbufv);

            for (int x = 0; x < width; x++) {
                pixel[0] = gbufy[x * yPixelStride];
                pixel[1] = gbufu[(x / 2) * uPixelStride];
                pixel[2] = gbufv[(x / 2) * vPixelStride];
                // yuvToRgb writes the three output bytes at x*3 in the row buffer, which is
                // flushed into rgbBuffer once the row is complete.
                yuvToRgb(pixel, x * 3, buf);
            }
            rgbBuffer.put(buf);
        }
        // The plane buffers are rewound because their positions were moved while reading. The
        // output is rewound so it is returned ready to be read.
        yBuffer.rewind();
        uBuffer.rewind();
        vBuffer.rewind();
        rgbBuffer.rewind();
        return rgbBuffer;
    }

    /**
     * Converts one Y, U, V triple to RGB at startIndex, centring U and V on 128. For Y = 235 with
     * U = V = 128, all three channels come out as 235. Null arrays are ignored.
     */
    public static void yuvToRgb(byte[] yuv, int startIndex, byte[] rgb) {
        if (yuv == null || rgb == null)
            return;
        float y = yuv[0] & 0xff;
        float u = (yuv[1] & 0xff) - 128.0f;
        float v = (yuv[2] & 0xff) - 128.0f;
        // Each channel is clamped to 0..255 in float before the cast to byte, so overshoot
        // saturates instead of wrapping.
        rgb[startIndex] = (byte) Math.max(0.0f, Math.min(255.0f, (y + ((1.4020000f) * v))));
        rgb[startIndex + 1] = (byte) Math.max(0.0f, Math.min(255.0f, (y - ((0.3441400f) * u) - ((0.71414000f) * v))));
        rgb[startIndex + 2] = (byte) Math.max(0.0f, Math.min(255.0f, (y + ((1.77200f) * u))));
    }

    /**
     * Packed-layout size, with no stride info.
     */
    public static int getNV21BufferSize(Size imageSize) {
        return getNV21BufferSize(imageSize, null);
    }

    /**
     * A null size gives 0, so allocations based on it end up empty.
     */
    public static int getNV21BufferSize(Size imageSize, StrideInfo strideInfo) {
        if (imageSize == null) {
            return 0;
        } else {
            return getNV21BufferSize(imageSize.getWidth(), imageSize.getHeight(), strideInfo);
        }
    }

    public static int getNV21BufferSize(int width, int height) {
        return getNV21BufferSize(width, height, null);
    }

    /**
     * Without stride info, or when it reports packed format, the size is width*height*3/2; for
     * example, 1920x1080 needs 3,110,400 bytes.
     */
    public static int getNV21BufferSize(int width, int height, StrideInfo strideInfo) {
        if ((strideInfo == null) || strideInfo.isPackedFormat()){
            return width * height * 3/2;
        }

        // In the padded case, the Y plane spans rowStride*heightSlice and the chroma spans
        // rowStride*height/2. For example, stride 2048, slice 1088 and height 1080 give 2,228,224
        // + 1,105,920 = 3,334,144 bytes.
        return strideInfo.getRowStride() * strideInfo.getHeightSlice() + ((strideInfo.getRowStride() * height)/2);
    }

    /**
     * Sizes a padded NV21 buffer. The row stride and height slice come from the width and height
     * aligned with NV21_IMAGE_SIZE_ALIGN through CalculationUtils.alignUp. A null size gives 0.
     */
    public static int getPaddedNV21BufferSize(Size bufferSize) {
        if (bufferSize == null) {
            return 0;
        }

        int rowStride = CalculationUtils.alignUp(bufferSize.getWidth(), NV21_IMAGE_SIZE_ALIGN);
        int heightSlice = CalculationUtils.alignUp(bufferSize.getHeight(), NV21_IMAGE_SIZE_ALIGN);
        StrideInfo strideInfo = new StrideInfo(bufferSize, rowStride, heightSlice);
        return getNV21BufferSize(bufferSize, strideInfo);
    }

    /**
     * Keeps the width and derives the height from ratio, truncating and then dropping one when the
     * result is odd, so the height is even. For example, 1080 at 16:9 gives 607, which becomes
     * 606.
     */
    public static Size getNearestSizeWithFixedWidth(Size ratio, int width) {
        float ratioValue = getRatio(ratio);
        int height = (int)(width / ratioValue);

        if (height > 0) {
            if (height % 2 != 0) {
                height--;
            }
        }

        CLog.i(TAG, "size : " + width + ", " + height);
        return new Size(width, height);
    }

    /**
     * Rotation to apply to the sensor image for the current device orientation. For a back lens,
     * sensor 90 and device 270 give 0. For the front lens the device angle is subtracted, so
     * sensor 270 and device 90 give 180; the +360 keeps the result non-negative.
     */
    public static int getImageOrientation(int deviceOrientationDegree, int lensFacing, int sensorOrientationDegree) {
        int imgOrientation;
        if (lensFacing == CameraMetadata.LENS_FACING_FRONT) {
            // judge the orientation degree for front camera and back camera respectively
            imgOrientation = (sensorOrientationDegree - deviceOrientationDegree + 360) % 360;
        } else {
            imgOrientation = (sensorOrientationDegree + deviceOrientationDegree) % 360;
        }

        return imgOrientation;
    }

    /**
     * Rotation in the opposite direction to getImageOrientation, kept in 0..359. An image
     * orientation of 90 gives 270, and 0 stays 0.
     */
    public static int getObjectOrientation(int deviceOrientationDegree, int lensFacing, int sensorOrientationDegree) {
        int imgOrientation = getImageOrientation(deviceOrientationDegree, lensFacing, sensorOrientationDegree);

        // [  WARNING  ] the degree for which object will be rotated.
        int rotationDegree = (360 - imgOrientation) % 360;
        return rotationDegree;
    }

    /**
     * Null, or zero width or height, counts as invalid.
     */
    public static boolean isInvalidRect(Rect rect) {
        return (rect == null || rect.width() == 0 || rect.height() == 0);
    }

    public static int getRGBAMakerSize() {
        return RGBA_MAKER_SIZE;
    }

    /**
     * Rotates, and then crops around the centre an axis that ended up more than twice the desired
     * length. Example: 1000x500 rotated by 90 becomes 500x1000. With desiredHeight 400, 1000 >
     * 800, so a band 400 high starting at y = 300 is kept.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int desiredWidth, int desiredHeight, final int degree) {
        if (degree != 0) {
            Matrix m = new Matrix();
            m.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            CLog.v(TAG, "rotateBitmap-->degree= " + degree + ",bitmap.getWidth()= " + bitmap.getWidth() + ",bitmap.getHeight()= " + bitmap.getHeight());
            CLog.v(TAG, "rotateBitmap-->desiredHeight= " + desiredHeight + ",(bitmap.getHeight() - desiredHeight) / 2= " + (bitmap.getHeight() - desiredHeight) / 2);
            if (bitmap.getWidth() > desiredWidth * 2) {
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - desiredWidth) / 2, 0, desiredWidth, bitmap.getHeight());
            }
            if (bitmap.getHeight() > desiredHeight * 2) {
                bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - desiredHeight) / 2, bitmap.getWidth(), desiredHeight);
            }
        }
        return bitmap;
    }

    /**
     * Rotates about the bitmap centre. A null bitmap or a zero degree returns the input unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, final int degree) {
        if (degree != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.setRotate(degree, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                // When out of memory, the original bitmap is returned instead, so callers may
                // receive a bitmap that was not rotated.
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
            } catch (OutOfMemoryError ex) {
                // We have no memory to rotate. Return the original bitmap.
            }
        }
        return bitmap;
    }

    /**
     * Holder for the EXIF-style date/time string and the sub-second string. Either field may be
     * null.
     */
    public static class CaptureDateTime {
        public final String dateTime;
        public final String subSecTime;

        public CaptureDateTime(String dateTime, String subSecTime) {
            this.dateTime = dateTime;
            this.subSecTime = subSecTime;
        }
    }
    /**
     * Reads the DateTimeOriginal and SubSecTime EXIF tags from a copy of the whole buffer
     * capacity. The buffer is rewound before and after the copy.
     */
    public static CaptureDateTime getCaptureDateTime(ImageBuffer imageBuffer){
        if (imageBuffer == null) {
            return null;
        }

        String subSecondsStr = "0000";

        byte[] data = new byte[imageBuffer.capacity()];

        imageBuffer.rewind();
        imageBuffer.get(data);
        imageBuffer.rewind();

        InputStream in = new ByteArrayInputStream(data);
        String dateTimeStr = null;
        try {
            ExifInterface exifInterface = new ExifInterface(in);

            // "0000" survives only if the EXIF parse throws before this line. A missing tag
            // replaces it with null.
            subSecondsStr = exifInterface.getAttribute(ExifInterface.TAG_SUBSEC_TIME);
            dateTimeStr = exifInterface.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        } catch (IOException e) {
            CLog.e(TAG, "Could not read exif tags from : " + e);
            // When EXIF cannot be read, a fixed placeholder date is reported instead of null.
            dateTimeStr = "1900:01:01 00:00:00";
        }

        return new CaptureDateTime(dateTimeStr, subSecondsStr);
    }

    /**
     * Converts the capture result's sensor timestamp, in nanoseconds, into an EXIF-format date and
     * a four-digit millisecond string. A missing timestamp counts as 0, which gives the boot time.
     */
    public static CaptureDateTime getCaptureDateTime(CaptureResult captureResult) {
        long sensorTimestamp = Optional.ofNullable(SemCaptureResult.get(captureResult, CaptureResult.SENSOR_TIMESTAMP))
                .orElse(0L);

        // wall-clock time of boot, used to turn the elapsed-realtime sensor timestamp into a date
        long bootTimeMillis = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        // Example: a timestamp of 5,000,000,000 ns becomes 5000 ms, so the capture time is boot
        // time plus 5 seconds.
        long captureTimeMillis = bootTimeMillis + TimeUnit.MILLISECONDS.convert(sensorTimestamp, TimeUnit.NANOSECONDS);

        // Locale.UK fixes the digits and separators to the EXIF "yyyy:MM:dd HH:mm:ss" shape.
        // SimpleDateFormat uses the default time zone.
        DateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.UK);
        Date captureDate = new Date(captureTimeMillis);
        // The milliseconds within the second, for example 123, are formatted as "0123".
        long subSecMillis = captureTimeMillis % TimeUnit.MILLISECONDS.convert(1L, TimeUnit.SECONDS);

        return new CaptureDateTime(dateFormat.format(captureDate), String.format(Locale.UK, "%04d", subSecMillis));
    }

    /**
     * Reads only DateTimeOriginal, with the same copy and fallback rules as
     * getCaptureDateTime(ImageBuffer). A missing tag is logged and returned as null.
     */
    public static String getExifDateTime(ImageBuffer imageBuffer){
        if (imageBuffer == null) {
            return null;
        }

        byte[] data = new byte[imageBuffer.capacity()];

        imageBuffer.rewind();
        imageBuffer.get(data);
        imageBuffer.rewind();

        InputStream in = new ByteArrayInputStream(data);
        String dateTimeStr = null;
        try {
            ExifInterface exifInterface = new ExifInterface(in);

            dateTimeStr = exifInterface.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        } catch (IOException e) {
            CLog.e(TAG, "Could not read exif tags from : " + e);
            dateTimeStr = "1900:01:01 00:00:00";
        }

        if (dateTimeStr == null) {
            CLog.e(TAG, "there is no date_time tags");
        }

        return dateTimeStr;
    }

    /**
     * Reads only SubSecTime. A read failure yields "0000", and a missing tag yields null after
     * logging.
     */
    public static String getExifSubSecTime(ImageBuffer imageBuffer){
        if (imageBuffer == null) {
            return null;
        }

        byte[] data = new byte[imageBuffer.capacity()];

        imageBuffer.rewind();
        imageBuffer.get(data);
        imageBuffer.rewind();

        InputStream in = new ByteArrayInputStream(data);
        String subSecTime = null;

        try {
            ExifInterface exifInterface = new ExifInterface(in);
            subSecTime = exifInterface.getAttribute(ExifInterface.TAG_SUBSEC_TIME);
        } catch (IOException e) {
            CLog.e(TAG, "Could not read exif tags from : " + e);
            subSecTime = "0000";
        }

        if (subSecTime == null) {
            CLog.e(TAG, "there is no sub_sec_time tags");
        }

        return subSecTime;
    }

    /**
     * Gives an upper bound for a JPEG's byte size, found as pixels times worst-case bits per pixel
     * divided by 8. The result is rounded up to a multiple of 16. A null size gives 0.
     */
    public static int estimateJpegBufferSize(Size sz, int quality) {
        if (sz == null) {
            return 0;
        }
        final int numPixels = sz.getWidth() * sz.getHeight();

        final int idx;
        if (quality >= 100) {
            idx = 10;
        } else if (quality > 50) {
            // Picks the table column at or just above the quality. For example, 95 gives (95-46)/5
            // = 9, which is 11.3 bpp; 56 gives 2, which is 6.75 bpp; and 51 gives 1.
            idx = (quality - 46) / 5; // Interpolation starts at lower q.
        } else {
            idx = 0;
        }
        // Example: 1920x1080 at quality 100 is 2,073,600 pixels * 12 / 8 = 3,110,400. Adding 15
        // and clearing the low 4 bits leaves 3,110,400, already a multiple of 16.
        return ((int) (numPixels * WORSTCASE_JPEG_BPP[idx] / 8.0f) + 15) & ~0xF;
    }

    /**
     * Resampling choices passed to the native resize routines. Only typeId crosses into native
     * code, so these numbers must keep their values.
     */
    public enum QuramResizeType {
        BILINEAR(0),
        BILINEAR_EX(1),
        FOUR_SAMPLING(2),
        LANCZOS(3);

        private final int typeId;

        QuramResizeType(int typeId) {
            this.typeId = typeId;
        }

        public int getTypeId() {
            return typeId;
        }

        /**
         * Used by every resize wrapper when the caller passes no type.
         */
        public static QuramResizeType getDefaultType() {
            return LANCZOS;
        }
    }

    /**
     * Status the native routines report on success; any other value makes a wrapper log it and
     * return false.
     */
    private static final int NO_ERROR = 0;
}
