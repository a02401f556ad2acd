/*
 * Stamps a watermark bitmap onto a YUV picture inside the node pipeline. processPictureYuv reads
 * the watermark info and the orientation from the ExtraBundle and rotates the bitmap against that
 * orientation. It then converts the bitmap to YUV bytes plus a separate per-pixel alpha array,
 * picks a top-left point from the alignment classes, and hands all of it to a native blend over
 * the picture's rented byte buffer. The picture size, stride, watermark size and alpha array live
 * in fields shared between these steps, so getRotatedBitmap has to run before positioning and
 * conversion. Failures are reported through NodeCallback.onError.
 */
package com.samsung.android.camera.core2.node;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class WatermarkNode extends Node {
    private static final CLog.Tag WATERMARK_TAG = new CLog.Tag("WatermarkNode");

    /**
     * One alpha value from 0 to 255 per watermark pixel, in row-major order, at the same index as
     * that pixel's luma byte; rebuilt on each conversion and passed to the native blend alongside
     * the YUV bytes.
     */
    private short[] mAlphaOfWatermark;
    private final NodeCallback mNodeCallback;

    /**
     * Size of the last processed picture; while it is null, mergeWatermarkImage refuses to run.
     */
    private Size mSrcImgSize = null;

    /**
     * Even-rounded size of the rotated watermark, set by getRotatedBitmap and read by positioning,
     * conversion and blending.
     */
    private Size mWatermarkSize;

    /**
     * Row stride and height slice of the picture buffer, cached together with mSrcImgSize and
     * refreshed only when the picture size changes.
     */
    private int mSrcImgRowStride;
    private int mSrcImgHeightSlice;

    public WatermarkNode(WatermarkInitParam watermarkInitParam,
                         NodeCallback callback) {
        super(150, WATERMARK_TAG, false);
        ConditionChecker.checkNotNull(watermarkInitParam, "watermarkInitParam");
        ConditionChecker.checkNotNull(callback, "callback");

        this.mNodeCallback = callback;
    }

    // Converts ARGB pixels to NV21 and stores the alpha channel of each pixel separately
    private void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height) {
        // The chroma plane starts right after the frameSize luma bytes; width must be even because
        // each inner step consumes two pixels, which the even-rounded mWatermarkSize guarantees.
        final int frameSize = width * height;
        int index = 0;
        int yIndex = 0;
        for (int j = 0; j < height; j++) {
            // Rows j and j+1 share one chroma row because j>>1 maps both to it, e.g. rows 4 and 5
            // both start at frameSize + 2*width.
            int uvIndex = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i += 2) {
                // The unsigned shift keeps alpha in 0..255 even though a set top byte makes the
                // int negative.
                int a = (argb[index] & 0xff000000) >>> 24;
                int R = (argb[index] & 0xff0000) >> 16;
                int G = (argb[index] & 0xff00) >> 8;
                int B = (argb[index] & 0xff) >> 0;

                // Fixed-point weights scaled by 8192. White (255,255,255) gives (8192*255+4096)>>13
                // = 255, and black gives 0.
                int Y = (2449 * R + 4809 * G + 934 * B + 4096) >> 13;
                // Chroma is offset by 128, so any grey with R=G=B has weights summing to zero and
                // gives exactly 128.
                int u = ((4096 * R - 3432 * G - 664 * B + 128) >> 13) + 128;
                int v = ((-1384 * R - 2712 * G + 4096 * B + 128) >> 13) + 128;
                // Alpha is stored at the pixel's own index, so it lines up with the luma byte
                // written for that pixel.
                mAlphaOfWatermark[index] = (short) a;
                index++;

                a = (argb[index] & 0xff000000) >>> 24;
                R = (argb[index] & 0xff0000) >> 16;
                G = (argb[index] & 0xff00) >> 8;
                B = (argb[index] & 0xff) >> 0;

                int Y2 = (2449 * R + 4809 * G + 934 * B + 4096) >> 13;
                int u2 = ((4096 * R - 3432 * G - 664 * B + 128) >> 13) + 128;
                int v2 = ((-1384 * R - 2712 * G + 4096 * B + 128) >> 13) + 128;
                mAlphaOfWatermark[index] = (short) a;
                index++;

                // Luma is clamped to 0..255 before narrowing, so the signed byte carries the
                // unsigned value (200 is stored as -56).
                yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : (((Y) < 255) ? Y : 255));
                yuv420sp[yIndex++] = (byte) ((Y2 < 0) ? 0 : (((Y2) < 255) ? Y2 : 255));

                // On even rows the pair's averaged chroma is averaged again with the byte already
                // in the slot, then the index advances by two; on odd rows the pair's average is
                // written straight into the same slots.
                if (j % 2 == 0) {
                    yuv420sp[uvIndex] = (byte) ((((u2 + u) >> 1) + yuv420sp[uvIndex]) >> 1);
                    yuv420sp[uvIndex + 1] = (byte) ((((v2 + v) >> 1) + yuv420sp[uvIndex + 1]) >> 1);
                    uvIndex = uvIndex + 2;
                } else {
                    yuv420sp[uvIndex++] = (byte) ((u2 + u) >> 1);
                    yuv420sp[uvIndex++] = (byte) ((v2 + v) >> 1);
                }
            }
        }
    }

    /**
     * Builds the watermark YUV bytes from the rotated bitmap and, as a side effect, fills
     * mAlphaOfWatermark; it relies on mWatermarkSize having been set by getRotatedBitmap.
     */
    private byte[] getNV21(Bitmap bitmap) {
        int inputWidth = mWatermarkSize.getWidth();
        int inputHeight = mWatermarkSize.getHeight();

        CLog.i(WATERMARK_TAG, "getNV21 inputWidth = " + inputWidth + "  inputHeight = " + inputHeight);

        int[] argb = new int[inputWidth * inputHeight];
        mAlphaOfWatermark = new short[inputWidth * inputHeight];

        // Only the even-rounded region from the top-left is read, so an odd last row or column of
        // the bitmap is dropped; the stride equals the width, so argb is packed row after row.
        bitmap.getPixels(argb, 0, inputWidth, 0, 0, inputWidth, inputHeight);

        byte[] yuv = new byte[ImageUtils.getNV21BufferSize(inputWidth, inputHeight)];

        encodeYUV420SP(yuv, argb, inputWidth, inputHeight);

        // When capture dumping is on, the raw watermark YUV is also written to a file named after
        // its size, e.g. watermarkImage_300x150.nv21.
        if (FileUtils.isDumpCaptureImageEnabled()) {
            String fileName = String.format(Locale.UK, "watermarkImage_%dx%d.nv21", inputWidth, inputHeight);

            FileUtils.dumpToFile(yuv, fileName);
        }

        return yuv;
    }

    /**
     * Rotates the watermark against the picture orientation: 90 gives (360-90)%360 = 270, 270
     * gives 90, and 0 stays 0.
     */
    private Bitmap getRotatedBitmap(Bitmap originalBitmap, int imageOrientation) {
        int rotation = (360 - imageOrientation) % 360;
        Bitmap rotated = ImageUtils.rotateBitmap(originalBitmap, rotation);

        // Each dimension is rounded down to even, e.g. 301x150 becomes 300x150, because the
        // conversion handles pixels in pairs and rows in pairs for chroma.
        mWatermarkSize = new Size(
                (rotated.getWidth() % 2 == 0) ? rotated.getWidth() : rotated.getWidth() - 1,
                (rotated.getHeight() % 2 == 0) ? rotated.getHeight() : rotated.getHeight() - 1);

        return rotated;
    }

    /**
     * Asks the alignment chosen in watermarkInfo for the watermark's top-left point at this
     * orientation; orientations other than 0, 90, 180 and 270 are placed as 0.
     */
    private Point getWatermarkPosition(
            Size pictureSize, Size watermarkSize, WatermarkInfo watermarkInfo, int imageOrientation) {
        CLog.i(WATERMARK_TAG, "getWatermarkPosition" +
                        ": pictureSize=%dx%d, watermarkSize=%dx%d, imageOrientation=%d",
                pictureSize.getWidth(), pictureSize.getHeight(),
                watermarkSize.getWidth(), watermarkSize.getHeight(),
                imageOrientation);
        WatermarkInfo.Margin margin = watermarkInfo.getMargin();

        Point watermarkPos = WatermarkAlignment.valueOf(watermarkInfo.getAlignment(), pictureSize, watermarkSize, margin)
                .getWatermarkPoint(imageOrientation);

        CLog.i(WATERMARK_TAG, "getWatermarkPosition" +
                        ": margin=(%d,%d), watermarkPos=(%d,%d)",
                margin.side, margin.bottom, watermarkPos.x, watermarkPos.y);

        return watermarkPos;
    }

    /**
     * Blends the watermark into the picture buffer in native code, using the cached picture size,
     * stride and slice height. It returns false without touching the buffer when a size or the
     * position is missing, or when the position starts at or past the picture's right or bottom
     * edge.
     */
    private boolean mergeWatermarkImage(byte[] watermarkImage, Point watermarkPos, ByteBuffer yuvImage) {
        CLog.i(WATERMARK_TAG, "mergeWatermarkImage using ByteBuffer E");
        if (mWatermarkSize == null || mSrcImgSize == null || watermarkPos == null) {
            CLog.e(WATERMARK_TAG, "mergeWatermarkImage fail");
            return false;
        }
        int watermarkHeight = mWatermarkSize.getHeight();
        int watermarkWidth = mWatermarkSize.getWidth();

        int stride = mSrcImgRowStride;
        int sliceHeight = mSrcImgHeightSlice;
        int width = mSrcImgSize.getWidth();
        int height = mSrcImgSize.getHeight();

        CLog.i(WATERMARK_TAG, "mergeWatermarkImage : srcImgRowStride=%d, srcImgHeightSlice=%d, srcImgWidth=%d, srcImgHeight=%d",
                stride,
                sliceHeight,
                width,
                height);

        if (watermarkPos.x >= width || watermarkPos.y >= height) {
            CLog.e(WATERMARK_TAG, "mergeWatermarkImage" +
                        " fail: position(%d, %d) is invalid.",
                watermarkPos.x, watermarkPos.y);
            return false;
        }
        ImageUtils.nativeBlendImage(yuvImage, watermarkImage, mAlphaOfWatermark, watermarkHeight, watermarkWidth,
                watermarkPos.x, watermarkPos.y, stride, sliceHeight, height, width);

        CLog.i(WATERMARK_TAG, "mergeWatermarkImage using ByteBuffer X");
        return true;
    }

    /**
     * Returns the same picture when there is nothing to stamp or the size is missing, the stamped
     * picture on success, and null when blending fails; every path that reaches a watermark
     * recycles its bitmap.
     */
    @Override
    public synchronized ImageBuffer processPictureYuv(ImageBuffer pictureYuv, ExtraBundle extraBundle) {
        CLog.i(WATERMARK_TAG, "processPicture E - picture %s", pictureYuv);
        WatermarkInfo watermarkInfo = extraBundle.get(ExtraBundle.WATERMARK_INFO);
        // Any value under SEF_INFO_SAVE_DATA_TYPE skips stamping, whatever the watermark info
        // holds.
        boolean isBokehSefData = null != extraBundle.get(ExtraBundle.SEF_INFO_SAVE_DATA_TYPE);

        if (watermarkInfo == null || isBokehSefData) {
            CLog.i(WATERMARK_TAG, "processPicture X - skip, watermarkInfo : " + watermarkInfo + ", isBokehSefData : " + isBokehSefData);
            return pictureYuv;
        }

        Size pictureSize = pictureYuv.getImageInfo().getSize();

        if (pictureSize == null) {
            CLog.e(WATERMARK_TAG, "processPicture X - failed because pictureSize is null");
            watermarkInfo.recycleBitmapImage();
            mNodeCallback.onError();
            return pictureYuv;
        }

        TotalCaptureResult result = pictureYuv.getImageInfo().getCaptureResult();
        // A modified orientation in the bundle wins over the capture result's JPEG_ORIENTATION;
        // orElse still evaluates the capture-result lookup even when the bundle has a value.
        Integer imageOrientation = Optional.ofNullable(extraBundle.get(ExtraBundle.JPEG_INFO_MODIFIED_ORIENTATION))
                .orElse(SemCaptureResult.get(result, CaptureResult.JPEG_ORIENTATION));

        // With no orientation from either source, the watermark is placed as at 0 degrees.
        if (imageOrientation == null) {
            imageOrientation = 0;
            CLog.e(WATERMARK_TAG, "processPicture - [ERROR] CaptureResult.JPEG_ORIENTATION is null.");
        }

        // On the first picture, equals against the null cache is false, so the size and stride
        // cache is always filled.
        if (!pictureSize.equals(mSrcImgSize)) {
            mSrcImgSize = pictureYuv.getImageInfo().getSize();
            mSrcImgRowStride = pictureYuv.getImageInfo().getStrideInfo().getRowStride();
            mSrcImgHeightSlice = pictureYuv.getImageInfo().getStrideInfo().getHeightSlice();
        }

        CLog.i(WATERMARK_TAG, "processPicture - watermarkOrientation=%d", imageOrientation);

        // This must come before positioning and conversion, because it sets the mWatermarkSize
        // that both of them read.
        Bitmap bitmap = getRotatedBitmap(watermarkInfo.getBitmapImage(), imageOrientation);

        Point watermarkPos = getWatermarkPosition(mSrcImgSize, mWatermarkSize, watermarkInfo, imageOrientation);
        // The rented buffer is rewound so the native blend sees it from the start, and it is
        // returned on both outcomes.
        ByteBuffer buffer = pictureYuv.rentByteBuffer();
        buffer.rewind();
        byte[] watermarkYuv = getNV21(bitmap);

        if (mergeWatermarkImage(watermarkYuv, watermarkPos, buffer)) {
            Integer infoProcessedOption = extraBundle.get(ExtraBundle.INFO_PROCESSED_OPTION);
            if (infoProcessedOption == null) {
                infoProcessedOption = 0;
            }
            // Adds the value 2 as a bit to the processed-option flags and keeps the other bits: 0
            // becomes 2, and 5 becomes 7.
            extraBundle.put(ExtraBundle.INFO_PROCESSED_OPTION, infoProcessedOption | 2);

            // Adds the WATERMARK_DATA entry to the SEF parameter map returned by putIfAbsent,
            // which creates a new map when none is present.
            extraBundle.putIfAbsent(ExtraBundle.SEF_CONTROL_NODE_PARAM_MAP, new HashMap<>())
                    .put(SefNode.SefNodeParam.WATERMARK_DATA, "Watermark_Info".getBytes(Charset.defaultCharset()));
            pictureYuv.returnByteBuffer(buffer);
            watermarkInfo.recycleBitmapImage();

            CLog.i(WATERMARK_TAG, "processPicture X");
            return pictureYuv;
        } else {
            CLog.e(WATERMARK_TAG, "processPicture X - failed to mergeWatermarkImage");
            pictureYuv.returnByteBuffer(buffer);
            watermarkInfo.recycleBitmapImage();
            mNodeCallback.onError();
            return null;
        }
    }

    @Override
    public synchronized void release() {
        // Drops the alpha array before the base release; the next picture rebuilds it in getNV21.
        this.mAlphaOfWatermark = null;
        super.release();
    }

    public void reconfigure(WatermarkInitParam watermarkInitParam) {

    }

    public static class WatermarkInitParam {
        public CamCapability camCapability;

        public WatermarkInitParam(CamCapability camCapability) {
            this.camCapability = camCapability;
        }

        @Override
        public String toString() {
            // Prints the capability's identity hash in hex, not its contents.
            return String.format(Locale.UK,
                    "WatermarkInitParam - camCapability(%s)",
                    Integer.toHexString(System.identityHashCode(camCapability)));
        }
    }

    /**
     * onError is called when the picture size is missing or the blend fails.
     */
    public interface NodeCallback {
        void onError();
    }

    /**
     * Precomputes candidate coordinates for each edge and centre from the picture size, watermark
     * size and margin; subclasses map each orientation to one of these pairs. Every value has its
     * low bit cleared so it is even, e.g. height 3000, watermark height 150 and bottom margin 45
     * give bottom = 2805 & ~1 = 2804 and top = 44.
     */
    static abstract class WatermarkAlignment {
        protected final int bottom;
        protected final int top;
        protected final int centerY;
        protected final int left;
        protected final int right;
        protected final int centerX;

        protected final Map<ImageOrientation, Point> watermarkPoints = new HashMap<>();

        public WatermarkAlignment(Size pictureSize, Size watermarkSize, WatermarkInfo.Margin margin) {
            int width = pictureSize.getWidth();
            int height =  pictureSize.getHeight();
            int alignedWatermarkWidth = watermarkSize.getWidth();
            int alignedWatermarkHeight = watermarkSize.getHeight();

            bottom = (height - alignedWatermarkHeight - margin.bottom) & ~0x1;
            // The top edge reuses the bottom margin, and both horizontal edges use the side
            // margin.
            top = margin.bottom & ~0x1;
            centerY = (height / 2 - alignedWatermarkHeight / 2) & ~0x1;
            left = margin.side & ~0x1;
            centerX = (width / 2 - alignedWatermarkWidth / 2) & ~0x1;
            right = (width - alignedWatermarkWidth - margin.side) & ~0x1;
        }

        public static WatermarkAlignment valueOf(
                WatermarkInfo.Alignment watermarkAlignment,
                Size pictureSize,
                Size watermarkSize,
                WatermarkInfo.Margin margin) {
            // An unmatched alignment falls back to left; a null alignment throws
            // NullPointerException from the switch.
            switch(watermarkAlignment) {

                case LEFT:
                    return new AlignmentLeft(pictureSize, watermarkSize, margin);
                case CENTER:
                    return new AlignmentCenter(pictureSize, watermarkSize, margin);
                case RIGHT:
                    return new AlignmentRight(pictureSize, watermarkSize, margin);
                default:
                    return new AlignmentLeft(pictureSize, watermarkSize, margin);
            }
        }

        /**
         * Looks up the point for the orientation; degrees other than 0, 90, 180 and 270 resolve to
         * the 0-degree point.
         */
        public Point getWatermarkPoint(int imageOrientation) {
            return watermarkPoints.get(ImageOrientation.valueOf(imageOrientation));
        }
    }

    /**
     * With left alignment the watermark sits at the left margin on the bottom edge at 0 degrees,
     * at the bottom-right at 90, the top-right at 180 and the top-left at 270.
     */
    static class AlignmentLeft extends WatermarkAlignment {
        public AlignmentLeft(Size pictureSize, Size watermarkSize, WatermarkInfo.Margin margin) {
            super(pictureSize, watermarkSize, margin);

            watermarkPoints.put(ImageOrientation.DEGREE_0,   new Point(left, bottom));
            watermarkPoints.put(ImageOrientation.DEGREE_90,  new Point(right, bottom));
            watermarkPoints.put(ImageOrientation.DEGREE_180, new Point(right, top));
            watermarkPoints.put(ImageOrientation.DEGREE_270, new Point(left, top));
        }
    }

    /**
     * With centre alignment the watermark stays centred along an edge: horizontally centred on the
     * bottom and top edges at 0 and 180, and vertically centred on the right and left edges at 90
     * and 270.
     */
    static class AlignmentCenter extends WatermarkAlignment {
        public AlignmentCenter(Size pictureSize, Size watermarkSize, WatermarkInfo.Margin margin) {
            super(pictureSize, watermarkSize, margin);

            watermarkPoints.put(ImageOrientation.DEGREE_0,   new Point(centerX, bottom));
            watermarkPoints.put(ImageOrientation.DEGREE_90,  new Point(right, centerY));
            watermarkPoints.put(ImageOrientation.DEGREE_180, new Point(centerX, top));
            watermarkPoints.put(ImageOrientation.DEGREE_270, new Point(left, centerY));
        }
    }

    /**
     * With right alignment the watermark starts at the bottom-right at 0 degrees, then moves to
     * the top-right, top-left and bottom-left for 90, 180 and 270.
     */
    static class AlignmentRight extends WatermarkAlignment {
        public AlignmentRight(Size pictureSize, Size watermarkSize, WatermarkInfo.Margin margin) {
            super(pictureSize, watermarkSize, margin);

            watermarkPoints.put(ImageOrientation.DEGREE_0,   new Point(right, bottom));
            watermarkPoints.put(ImageOrientation.DEGREE_90,  new Point(right, top));
            watermarkPoints.put(ImageOrientation.DEGREE_180, new Point(left, top));
            watermarkPoints.put(ImageOrientation.DEGREE_270, new Point(left, bottom));
        }
    }

    private enum ImageOrientation {
        DEGREE_0(0),
        DEGREE_90(90),
        DEGREE_180(180),
        DEGREE_270(270);

        private final int degree;

        ImageOrientation(int degree) {
            this.degree = degree;
        }

        /**
         * Searches the four constants in turn; any other degree, such as 45 or -90, yields
         * DEGREE_0.
         */
        static ImageOrientation valueOf(int degree) {
            return Arrays.stream(ImageOrientation.values()).filter(i -> i.degree == degree).findAny().orElse(DEGREE_0);
        }
    }
}
