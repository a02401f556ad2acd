package com.samsung.android.camera.core2.util;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.Image;
import android.util.AndroidException;
import android.util.Size;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * convenient APIs using native functions.
 */

public class NativeUtils {
    private static final CLog.Tag TAG = new CLog.Tag("NativeUtils");

    /**
     * Checked exception raised by throwOnError when a native call returns ENODEV. The other
     * Surface wrappers here declare it for that reason.
     */
    public static class BufferQueueAbandonedException extends AndroidException {
        private static final long serialVersionUID = 8156983617641970876L;

        public BufferQueueAbandonedException() {
        }

        public BufferQueueAbandonedException(String name) {
            super(name);
        }

        /** {@hide} */
        public BufferQueueAbandonedException(String name, Throwable cause) {
            super(name, cause);
        }

        /** {@hide} */
        public BufferQueueAbandonedException(Exception cause) {
            super(cause);
        }
    }

    private static final boolean USE_BLOB_FORMAT_OVERRIDE = true;

    /**
     * Native calls return a status code. 0 means success, negative values are negated errno codes,
     * and positive values pass through throwOnError as results.
     */
    private static final int NO_ERROR = 0;
    /**
     * -19 is the negated errno ENODEV. It is the only status mapped to
     * BufferQueueAbandonedException.
     */
    private static final int ENODEV = -19;

    /**
     * Values for the format argument of produceFrame. Only HAL_PIXEL_FORMAT_BLOB changes how the
     * frame is laid out; the others go to native unchanged.
     */
    public static final int HAL_PIXEL_FORMAT_BLOB = 0x21;
    public static final int HAL_PIXEL_FORMAT_YCrCb_420_SP = 0x11;
    public static final int HAL_PIXEL_FORMAT_YCbCr_420_888 = 0x23;
    public static final int HAL_PIXEL_FORMAT_IMPLEMENTATION_DEFINED = 0x22;
    public static final int HAL_PIXEL_FORMAT_RGBA_8888 = 0x1;
    public static final int HAL_PIXEL_FORMAT_BGRA_8888 = 0x5;

    /**
     * Values for setDataSpaceToSurface. They are passed to native as they stand.
     */
    public static final int DATASPACE_DCI_P3 = 155844608;
    public static final int DATASPACE_DISPLAY_P3 = 143261696;
    public static final int DATASPACE_ADOBE_RGB = 151715840;
    public static final int DATASPACE_V0_JFIF = 146931712;

    public static final int NATIVE_WINDOW_SCALING_MODE_SCALE_TO_WINDOW = 1;

    static {
        // Loaded during class initialization, so every native method below can be called as soon
        // as the class is first used.
        System.loadLibrary("nativeutils-jni");
    }

    /**
     * Calling this triggers class initialization, and that has already loaded the library. The
     * repeated System.loadLibrary for the same name is ignored by the runtime, so the logging is
     * the only added effect.
     */
    public static void loadLibrary() {
        CLog.i(TAG, "loadLibrary E");
        System.loadLibrary("nativeutils-jni");
        CLog.i(TAG, "loadLibrary X");
    }

    /**
     * Turns a native status into Java behaviour. 0 returns 0, ENODEV throws
     * BufferQueueAbandonedException, and any other negative value throws the unchecked
     * UnsupportedOperationException. A positive value is returned unchanged, and most callers here
     * ignore it.
     */
    private static int throwOnError(int errorCode) throws BufferQueueAbandonedException {
        int ret = 0;

        if (NO_ERROR != errorCode) {
            switch (errorCode) {
            case ENODEV:
                throw new BufferQueueAbandonedException();
            default:
                if (errorCode < 0) {
                    throw new UnsupportedOperationException("Unknown error " + errorCode);
                } else {
                    ret = errorCode;
                }
                break;
            }
        }

        return ret;
    }

    /**
     * Create a private Surface based on the given parent Surface.
     *
     * @param surface {@link android.view.Surface}
     * @return new Surface based on {@link android.view.Surface parent}
     */
    public static Surface createPrivateSurface(Surface surface) {
        Surface outSurface = null;
        ConditionChecker.checkNotNull(surface);
        // Logged at error level on every call, whether or not creation succeeds.
        CLog.e(TAG, "NativeUtils version is " + getNativeUtilVersion());
        outSurface = nativeCreatePrivateSurface(surface);
        // A null from native is turned into an unchecked exception, so callers never receive a
        // null Surface.
        if (outSurface == null) {
            throw new RuntimeException("Fail to create surface.");
        }
        return outSurface;
    }

    /**
     * connect specified surface
     *
     * @param surface {@link android.view.Surface}
     * @throws BufferQueueAbandonedException
     */
    public static void connectSurface(Surface surface) throws BufferQueueAbandonedException {
        ConditionChecker.checkNotNull(surface);
        int ret = nativeConnectSurface(surface);
        throwOnError(ret);
    }

    /**
     * produce one frame to surface
     *
     * @param surface {@link android.view.Surface}
     * @param image {@link android.media.Image}
     * @throws BufferQueueAbandonedException
     */
    public static void produceFrameWithYuv420(Surface surface, Image image)
            throws BufferQueueAbandonedException {
        ConditionChecker.checkNotNull(surface);
        int ret = nativeProduceFrameWithYuv420(surface, image);
        throwOnError(ret);
    }

    /**
     * produce one frame to surface
     *
     * @param surface {@link android.view.Surface}
     * @param ptr_addr native address
     * @param width surface width
     * @param height surface height
     * @throws BufferQueueAbandonedException
     */
    public static void produceFrameWithNV21(Surface surface, long ptr_addr,
            int width, int height) throws BufferQueueAbandonedException {
        ConditionChecker.checkNotNull(surface);
        ConditionChecker.checkNotNull(ptr_addr);
        ConditionChecker.checkPositive(width, "width");
        ConditionChecker.checkPositive(height, "height");

        int ret = nativeProduceFrameWithNV21(surface, ptr_addr, width, height);
        throwOnError(ret);
    }

    /**
     * produce one frame to surface
     *
     * @param surface {@link android.view.Surface}
     * @param directBuffer {@link com.samsung.android.camera.core2.util.DirectBuffer}
     * @param src_width surface width
     * @param src_height surface height
     * @param row_stride NV21 row stride
     * @param height_slice NV21 height slice
     * @throws BufferQueueAbandonedException
     */
    public static void produceFrameWithNV21(Surface surface, DirectBuffer directBuffer,
            int src_width, int src_height, int row_stride, int height_slice)
            throws BufferQueueAbandonedException {
        ConditionChecker.checkNotNull(surface);
        ConditionChecker.checkNotNull(directBuffer);
        ConditionChecker.checkPositive(src_width, "width");
        ConditionChecker.checkPositive(src_height, "height");
        ConditionChecker.checkPositive(row_stride, "row_stride");
        ConditionChecker.checkPositive(height_slice, "height_slice");

        int ret = nativeProduceFrameWithNV21FromBuffer(surface, directBuffer,
                src_width, src_height, row_stride, height_slice);
        throwOnError(ret);
    }

    /**
     * produce one frame to surface
     *
     * @param surface {@link android.view.Surface}
     * @param directBuffer {@link com.samsung.android.camera.core2.util.DirectBuffer}
     * @param src_width surface width
     * @param src_height surface height
     * @param format HAL pixel format
     * @throws BufferQueueAbandonedException
     */
    public static void produceFrame(Surface surface, DirectBuffer directBuffer,
            int src_width, int src_height, int format) throws BufferQueueAbandonedException {
        ConditionChecker.checkNotNull(surface);
        ConditionChecker.checkNotNull(directBuffer);
        ConditionChecker.checkPositive(src_width, "width");
        ConditionChecker.checkPositive(src_height, "height");

        // The blob surface must hold the payload plus the footer that native reports. That is why
        // the footer size is added before sizing.
        int jpegFooterSize = nativeGetJpegFooterSize();
        int size = directBuffer.remaining();
        // Rounds payload plus footer up to a multiple of 4 bytes, the size of one RGBA_8888 pixel.
        // For example, 1000 bytes with a 10-byte footer: (1010 + 3) & ~3 = 1012.
        int targetSize = (size + jpegFooterSize + 3) & ~3;
        if (format == HAL_PIXEL_FORMAT_BLOB) {
            // blob data is carried in a square RGBA surface large enough to hold it
            setSurfaceFormat(surface, PixelFormat.RGBA_8888);
            // The square side satisfies side * side >= targetSize, so the RGBA buffer (side * side
            // * 4 bytes) always holds targetSize bytes. For 1012 bytes, ceil(sqrt(1012)) = 32.
            int targetDimension = (int) Math.ceil(Math.sqrt(targetSize));
            // Rounds the side up to a multiple of 16. For example, 32 stays 32, and 33 becomes (33
            // + 15) & ~15 = 48.
            targetDimension = (targetDimension + 0xF) & ~0xF;
            setSurfaceDimens(surface, targetDimension, targetDimension);
            // Native receives the padded square size and the BLOB format, not the caller's width
            // and height.
            int ret = nativeDirectBufferProduceFrame(surface, directBuffer, targetDimension, targetDimension, HAL_PIXEL_FORMAT_BLOB);
            throwOnError(ret);
        } else {
            // Non-blob formats go to native with the caller's own width and height, and the
            // surface format and size are left untouched.
            int ret = nativeDirectBufferProduceFrame(surface, directBuffer, src_width, src_height, format);
            throwOnError(ret);
        }
    }

    /**
     * set timestamp(nano) to surface
     *
     * @param surface {@link android.view.Surface}
     * @param timestamp timestamp(nano)
     * @throws BufferQueueAbandonedException
     */
    public static void setNextTimestamp(Surface surface, long timestamp) throws BufferQueueAbandonedException {
        ConditionChecker.checkNotNull(surface);
        int ret = nativeSetNextTimestamp(surface, timestamp);
        throwOnError(ret);
    }

    /**
     * set dequeue timeout to surface
     *
     * @param surface {@link android.view.Surface}
     * @param timestamp dequeue timeout
     * @throws BufferQueueAbandonedException
     */
    public static void setDequeueTimeout(Surface surface, long timestamp) throws BufferQueueAbandonedException {
        ConditionChecker.checkNotNull(surface);
        int ret = nativeSetDequeueTimeout(surface, timestamp);
        throwOnError(ret);
    }

    /**
     * disconnect specified surface
     *
     * @param surface {@link android.view.Surface}
     * @throws BufferQueueAbandonedException
     */
    public static void disConnectSurface(Surface surface) throws BufferQueueAbandonedException {
        ConditionChecker.checkNotNull(surface);
        int ret = nativeDisconnectSurface(surface);
        throwOnError(ret);
    }

    /**
     * set surface(buffer) dimensions.
     *
     * @param surface {@link android.view.Surface}
     * @param w surface width
     * @param h surface height
     * @throws BufferQueueAbandonedException
     */
    public static void setSurfaceDimens(Surface surface, int w, int h)
            throws BufferQueueAbandonedException {
        ConditionChecker.checkNotNull(surface);
        ConditionChecker.checkPositive(w, "width");
        ConditionChecker.checkPositive(h, "height");

        int ret = nativeSetSurfaceDimens(surface, w, h);
        throwOnError(ret);
    }

    /**
     * set surface(buffer) format.
     *
     * @param surface {@link android.view.Surface}
     * @param format {@link android.graphics.PixelFormat}
     * @throws BufferQueueAbandonedException
     */
    public static void setSurfaceFormat(Surface surface, int format)
            throws BufferQueueAbandonedException {
        ConditionChecker.checkNotNull(surface);

        // Same as the three-argument overload with need_cache set to false.
        int ret = nativeSetSurfaceFormat(surface, format, false);
        throwOnError(ret);
    }

    /**
     * set surface(buffer) format.
     *
     * @param surface {@link android.view.Surface}
     * @param format {@link android.graphics.PixelFormat}
     * @param need_cache cache flag passed to native
     * @throws BufferQueueAbandonedException
     */
    public static void setSurfaceFormat(Surface surface, int format, boolean need_cache)
            throws BufferQueueAbandonedException {
        ConditionChecker.checkNotNull(surface);

        int ret = nativeSetSurfaceFormat(surface, format, need_cache);
        throwOnError(ret);
    }

    /**
     * set mirroring for surface transform
     *
     * @param surface {@link android.view.Surface}
     * @param orientation surface orientation(you can use the value of Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270)
     * @param shX mirror x(1:mirroring, 0:normal)
     * @param shY mirror y(1:mirroring, 0:normal)
     * @throws BufferQueueAbandonedException
     */
    public static void setSurfaceMirror(Surface surface, int orientation, int shX, int shY) throws BufferQueueAbandonedException {
        ConditionChecker.checkNotNull(surface);

        // A negative status from the mirror call is not raised here. The code instead retries with
        // an orientation-only transform, and that call's errors do go through throwOnError. A
        // non-negative status is ignored.
        int ret = nativeSetSurfaceMirror(surface, orientation, shX, shY);
        if (ret < 0) {
            setSurfaceOrientation(surface, orientation, shX);
        }
    }

    /**
     * set orientation for surface transform
     *
     * @param surface {@link android.view.Surface}
     * @param orientation surface orientation(you can use the value of Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270)
     * @param shz z position(default z-order)
     * @throws BufferQueueAbandonedException
     */
    public static void setSurfaceOrientation(Surface surface, int orientation, int shz) throws BufferQueueAbandonedException {
        ConditionChecker.checkNotNull(surface);
        int ret = nativeSetSurfaceOrientation(surface, orientation, shz);
        throwOnError(ret);
    }

    /**
     * set scaling mode to surface
     *
     * @param surface {@link android.view.Surface}
     * @param scalingMode surface scaling mode(e.g. NATIVE_WINDOW_SCALING_MODE_SCALE_TO_WINDOW)
     * @throws BufferQueueAbandonedException
     */
    public static void setScalingMode(Surface surface, int scalingMode) throws BufferQueueAbandonedException {
        ConditionChecker.checkNotNull(surface);
        int ret = nativeSetScalingMode(surface, scalingMode);
        throwOnError(ret);
    }

    /**
     * set dataspace for surface
     *
     * @param surface {@link android.view.Surface}
     * @param dataspace dataspace(you can use this value of DATASPACE_DCI_P3, DATASPACE_DISPLAY_P3, DATASPACE_V0_JFIF)
     * @throws BufferQueueAbandonedException
     */
    public static void setDataSpaceToSurface(Surface surface, int dataspace) throws BufferQueueAbandonedException {
        ConditionChecker.checkNotNull(surface);
        int ret = nativeSetDataSpaceToSurface(surface, dataspace);
        throwOnError(ret);
    }

    /**
     * get surface size
     *
     * @param surface {@link android.view.Surface}
     * @throws BufferQueueAbandonedException
     */
    public static Size getSurfaceSize(Surface surface) throws BufferQueueAbandonedException {
        ConditionChecker.checkNotNull(surface);
        // Native fills res[0] with the width and res[1] with the height.
        int[] res = new int[2];
        int ret = nativeDetectSurfaceDimens(surface, res);
        throwOnError(ret);
        return new Size(res[0], res[1]);
    }

    /**
     * Get data space from image object
     *
     * @param image {@link Image}
     * @return data space of the image
     */
    public static int getDataSpaceFromImage(Image image) {
        ConditionChecker.checkNotNull(image);
        return nativeGetDataSpaceFromImage(image);
    }

    /**
     * Get byte buffer from image object. When using this API, Image must be single plane buffer(Ex. Galaxy RAW, JPEG and so on)
     *
     * @param image {@link Image}
     * @return ByteBuffer of the image
     */
    public static ByteBuffer getByteBufferfromImage(Image image) {
        ConditionChecker.checkNotNull(image);

        // Only these formats reach native; any other format throws before the native call. The
        // same list guards putByteBufferFromImage and getDirectBufferfromImage.
        switch (image.getFormat()) {
            case ImageFormat.JPEG:
            case ImageFormat.YUV_420_888:
            case ImageFormat.RAW_SENSOR:
            case ImageFormat.RAW10:
            case ImageFormat.DEPTH16:
                break;
            default:
                throw new RuntimeException(
                        "getByteBufferfromImage - not support image format " + image.getFormat());
        }

        return nativeGetBufferfromImage(image);
    }

    /**
     * Put image data and byte buffer through native. When using this API, Image must be single plane buffer(Ex. Galaxy RAW, JPEG and so on)
     *
     * @param image {@link Image}
     * @param buffer ByteBuffer
     */
    public static void putByteBufferFromImage(Image image, ByteBuffer buffer) {
        ConditionChecker.checkNotNull(image);
        ConditionChecker.checkNotNull(buffer);

        switch (image.getFormat()) {
            case ImageFormat.JPEG:
            case ImageFormat.YUV_420_888:
            case ImageFormat.RAW_SENSOR:
            case ImageFormat.RAW10:
            case ImageFormat.DEPTH16:
                break;
            default:
                throw new RuntimeException(
                        "putByteBufferFromImage - Can only support YUV_420_888 or JPEG or RAW");
        }

        // This status does not go through throwOnError. Any non-zero value, ENODEV included,
        // becomes a plain RuntimeException.
        int ret = nativePutByteBufferFromImage(image, buffer);
        if (ret != 0) {
            throw new RuntimeException(
                    "putByteBufferFromImage failed. buffer size problem?");
        }
    }

    /**
     * Put surface data and byte buffer through native.
     *
     * @param surface {@link android.view.Surface}
     * @param buffer ByteBuffer
     */
    public static void putByteBufferFromSurface(Surface surface, ByteBuffer buffer) {
        ConditionChecker.checkNotNull(surface);
        ConditionChecker.checkNotNull(buffer);

        // Same status rule as putByteBufferFromImage: any non-zero result throws RuntimeException.
        int result = nativePutByteBufferFromSurface(surface, buffer);

        if (result != 0) {
            throw new RuntimeException(
                    "putBufferFromSurface failed. buffer size problem?");
        }
    }

    /**
     * Get direct buffer from image object. When using this API, Image must be single plane buffer(Ex. Galaxy RAW, JPEG and so on)
     *
     * @param image {@link Image}
     * @return DirectBuffer, which support direction access from native layer.
     */
    public static DirectBuffer getDirectBufferfromImage(Image image) {
        ConditionChecker.checkNotNull(image);

        switch (image.getFormat()) {
            case ImageFormat.JPEG:
            case ImageFormat.YUV_420_888:
            case ImageFormat.RAW_SENSOR:
            case ImageFormat.RAW10:
            case ImageFormat.DEPTH16:
                break;
            default:
                throw new RuntimeException(
                        "getDirectBufferfromImage - not support image format " + image.getFormat());
        }

        // Uses the same native buffer lookup as getByteBufferfromImage, wrapped for native-side
        // access.
        return DirectBuffer.wrap(nativeGetBufferfromImage(image), false);
    }

    /**
     * Get jpeg size from jpeg image object.
     *
     * @param image {@link Image}
     * @return retrieved jpeg size
     */
    public static int getJpegSizefromImage(Image image) {
        ConditionChecker.checkNotNull(image);
        return nativeGetJpegSize(image);
    }

    /**
     * Convert flexible(YUV_420) format image to NV21 directly.
     * The buffer capacity must be at least width * height * 3 / 2.
     *
     * @param image {@link Image}
     * @param buffer buffer will contain converted yuv data.
     */
    public static void convertFlexibleToNV21(Image image, ByteBuffer buffer) {
        ConditionChecker.checkNotNull(image);
        ConditionChecker.checkNotNull(buffer);

        // Thrown explicitly, so the check holds even when Java assertions are disabled.
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            throw new AssertionError("Image format should be 420_888.");
        }

        // The NV21 output needs a full-resolution Y plane plus interleaved VU at quarter
        // resolution: width * height * 3 / 2 bytes. For example, 640x480 needs 460800 bytes. The
        // check uses capacity, not remaining, so the buffer position is not considered.
        if (image.getWidth() * image.getHeight() * 3 / 2 > buffer.capacity()) {
            throw new AssertionError("target buffer is too small.");
        }

        // Sized for the three planes of YUV_420_888 (Y, U, V), in that order. Row and pixel
        // strides are passed per plane so that both planar and interleaved chroma layouts can be
        // read.
        ByteBuffer[] planes = new ByteBuffer[3];
        int[] rowStride = new int[3];
        int[] pixelStride = new int[3];
        for (int i = 0; i < image.getPlanes().length; ++i) {
            planes[i] = image.getPlanes()[i].getBuffer();
            rowStride[i] = image.getPlanes()[i].getRowStride();
            pixelStride[i] = image.getPlanes()[i].getPixelStride();
        }
        nativeConvertFlexibleToNV21(planes, buffer, image.getWidth(), image.getHeight(),
                rowStride, pixelStride);
    }

    /**
     * Native context reference of the image.
     *
     * @param image {@link Image}
     * @return reference value as long type
     */
    public static long getNativeContext(Image image) {
        ConditionChecker.checkNotNull(image);
        return nativeGetNativeContext(image);
    }
    /**
     * Every int-returning method below returns a status code in the convention described at
     * NO_ERROR.
     */
    private static native Surface nativeCreatePrivateSurface(Surface parent);
    private static native int nativeConnectSurface(Surface surface);
    private static native int nativeProduceFrameWithYuv420(Surface surface, Image image);
    private static native int nativeProduceFrameWithNV21(Surface surface, long addr, int width, int height);
    private static native int nativeProduceFrameWithNV21FromBuffer(Surface surface, DirectBuffer directBuffer, int src_width, int src_height, int row_stride, int height);
    private static native int nativeDirectBufferProduceFrame(Surface surface, DirectBuffer directBuffer, int width, int height, int format);
    private static native int nativeSetNextTimestamp(Surface surface, long timestamp);
    private static native int nativeDisconnectSurface(Surface surface);
    private static native int nativeSetSurfaceDimens(Surface surface, int w, int h);
    private static native int nativeSetSurfaceFormat(Surface surface, int format, boolean need_cache);
    private static native int nativeSetSurfaceOrientation(Surface surface, int orientation, int shz);
    private static native int nativeSetSurfaceMirror(Surface surface, int orientation, int shX, int shY);
    private static native int nativeSetScalingMode(Surface surface, int scalingMode);
    private static native int nativeSetDataSpaceToSurface(Surface surface, int dataspace);
    private static native int nativeDetectSurfaceDimens(Surface surface, int[] out_res);
    private static native int nativeGetNativeUtilVersion();
    private static native int nativeGetDataSpaceFromImage(Image image);
    private static native int nativeSetDequeueTimeout(Surface surface, long timestamp);
    private static native ByteBuffer nativeGetBufferfromImage(Image image);
    private static native int nativePutByteBufferFromImage(Image image, ByteBuffer buffer);
    private static native int nativePutByteBufferFromSurface(Surface surface, ByteBuffer buffer);
    private static native int nativeGetJpegSize(Image image);
    private static native int nativeGetJpegFooterSize();
    private static native int nativeConvertFlexibleToNV21(ByteBuffer[] planes, ByteBuffer buffer, int width, int height, int[] rowStride, int[] pixelStride);
    private static native long nativeGetNativeContext(Image image);

    /**
     * get NativeUtils version
     *
     * @return NativeUtil version.
     */
    public static int getNativeUtilVersion() {
        return nativeGetNativeUtilVersion();
    }
}
