/*
 * Converts camera pictures between raw pixel buffers and HEIF, and can keep a second copy of each
 * picture in the other format. YUV, NV21 and RGBA input goes from
 * processPictureYuv/processPictureRgba through processPictureEncode and encode to makeHeif.
 * makeHeif downscales a thumbnail, builds EXIF through a native command whose bytes come back
 * through the registered native callback into mExifBuffer, and runs SemHeifConverter. HEIC input
 * goes from processPictureHeic to decode, which uses a second native command.
 * setCompressConfiguration must be called before any processing call, or the call reports onError
 * and returns null.
 */
package com.samsung.android.camera.core2.node;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureResult;
import android.util.Size;
import android.util.TimingLogger;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.JpegUtils;
import com.samsung.android.camera.core2.util.SemWrapper;
import com.samsung.android.camera.core2.util.StrideInfo;
import com.samsung.android.media.heif.SemHeifConfig;
import com.samsung.android.media.heif.SemHeifConverter;
import com.samsung.android.media.heif.SemInputImage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;

/**
 * processPictureYuv, processPictureRgba and the setters hold the instance lock; processPictureHeic
 * and reconfigure do not.
 */
public class SecHeifNode extends Node {
    private static final CLog.Tag SEC_HEIF_TAG = new CLog.Tag("SecHeifNode");
    /**
     * Key under which the constructor registers the EXIF callback in mNativeCallbacks.
     */
    private static final int NATIVE_CALLBACK_EXIF_DATA = 1;
    /**
     * Reason given to onError for every failure except a failed HEIF conversion, which passes the
     * converter's own result instead.
     */
    private static final int ERROR_UNKNOWN = 0;
    /**
     * A requested thumbnail narrower than this is replaced, and a recomputed thumbnail gets this
     * length on its longer side.
     */
    private static final int DEFAULT_JPEG_THUMBNAIL_WIDTH = 512;
    private static final int DEFAULT_JPEG_THUMBNAIL_HEIGHT = 512;
    /**
     * Largest allowed absolute difference between the picture's width/height ratio and the
     * thumbnail's before the thumbnail size is recomputed.
     */
    private static final float THUMBNAIL_RATIO_TOLERANCE = 0.1f;

    private final NodeCallback mNodeCallback;
    private CamCapability mCamCapability;
    /**
     * When false, the thumbnail is neither sent to onThumbnail nor embedded in the HEIF, because
     * makeHeif drops its buffer.
     */
    private boolean mEnableThumbnailCallback = true;
    private CompressConfiguration mCompressConfiguration;
    /**
     * Written by the native EXIF callback and read by makeHeif right after it issues
     * NATIVE_COMMAND_MAKE_EXIF.
     */
    private byte[] mExifBuffer;
    /**
     * Reused across captures while its capacity equals the picture's; released when a picture does
     * not ask to keep its original.
     */
    private DirectBuffer mOriginBuffer;

    /**
     * Each command pairs an id with its argument types, and nativeCall passes arguments in that
     * order. The EXIF command returns nothing, since its bytes arrive through the callback.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_MAKE_EXIF =
            new NativeNode.Command<Void>(1, JpegUtils.JpegMetadata.class) {};
    /**
     * Takes the encoded picture, its size and its byte count, and returns the decoded pixel buffer
     * or null.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_HEIF_NODE_START_DECODING =
            new NativeNode.Command<DirectBuffer>(2, DirectBuffer.class, Size.class, Integer.class) {};

    public interface NodeCallback {
        void onError(int reason);
        void onThumbnail(DirectBuffer thumbnail, int imgFormat, Size size);
        void onProgress(int progress);
    }

    /**
     * Callers label the returned buffer YUV_420_888: processForResultImageBuffer does so through
     * its argument and putExtraImageBuffer through dstFormat.
     */
    private DirectBuffer decode(ImageBuffer picture, ExtraBundle extraBundle) {
        // When the size is missing or the native decode fails, the result is null. Both cases
        // report ERROR_UNKNOWN.
        if (picture.getImageInfo().getSize() == null) {
            CLog.e(SEC_HEIF_TAG, "decode failed : imageSize is null");
            mNodeCallback.onError(ERROR_UNKNOWN);
            return null;
        }

        CLog.i(SEC_HEIF_TAG, "decode : picture [%s] ", picture);
        final ImageInfo imageInfo = picture.getImageInfo();
        DirectBuffer decodedBuffer = nativeCall(NATIVE_COMMAND_HEIF_NODE_START_DECODING, picture,
                imageInfo.getSize(), picture.capacity());
        if (decodedBuffer == null) {
            CLog.e(SEC_HEIF_TAG, "decode failed");
            mNodeCallback.onError(ERROR_UNKNOWN);
        }
        return decodedBuffer;
    }

    /**
     * Returns the HEIF image, the unchanged input for an unsupported format (without calling
     * onError), or null on failure.
     */
    private ImageBuffer encode(ImageBuffer picture, ExtraBundle extraBundle) {
        CLog.i(SEC_HEIF_TAG, "encode E: picture [%s]", picture);

        // This runs before the format check, so a requested original is stored even when the
        // format is then rejected.
        storeOriginalImage(picture, extraBundle);

        final ImgFormat inputImgFormat = picture.getImageInfo().getFormat();
        if (inputImgFormat != ImgFormat.NV21 && inputImgFormat != ImgFormat.YUV_420_888 &&
                inputImgFormat != ImgFormat.FLEX_RGBA_8888) {
            CLog.e(SEC_HEIF_TAG, "encode X: failed due to unsupported format(%s)", inputImgFormat);
            return picture;
        }

        if (picture.getImageInfo().getSize() == null) {
            CLog.e(SEC_HEIF_TAG, "encode X: failed because imageSize is null");
            mNodeCallback.onError(ERROR_UNKNOWN);
            return null;
        }

        // If the conversion fails, null is returned.
        ImageBuffer heifImage = makeHeif(picture, extraBundle);
        CLog.i(SEC_HEIF_TAG, "encode X");
        return heifImage;
    }

    /**
     * Builds the thumbnail, EXIF, ICC profile and debug info into a SemHeifConfig, converts, then
     * copies the result into a new HEIC ImageBuffer.
     */
    private ImageBuffer makeHeif(ImageBuffer picture, ExtraBundle extraBundle) {
        TimingLogger timingLog = new TimingLogger("SecHeifNodeTiming", "process heif");
        final ImageInfo imageInfo = picture.getImageInfo();
        // Uses 0 degrees when the capture result has no JPEG orientation.
        final int orientation = Optional.ofNullable(SemCaptureResult.get(imageInfo.getCaptureResult(), CaptureResult.JPEG_ORIENTATION)).orElse(0);
        final Size imageSize = Objects.requireNonNull(imageInfo.getSize());
        final StrideInfo strideInfo = imageInfo.getStrideInfo();
        // A capability in the bundle takes precedence over the one from the constructor or
        // reconfigure.
        final CamCapability camCapability = Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY)).orElse(mCamCapability);
        final ImgFormat inputImgFormat = imageInfo.getFormat();

        Size jpegThumbnailSize = SemCaptureResult.get(imageInfo.getCaptureResult(), CaptureResult.JPEG_THUMBNAIL_SIZE);
        Objects.requireNonNull(jpegThumbnailSize, "makeHeif - JPEG_THUMBNAIL_SIZE is null");

        CLog.i(SEC_HEIF_TAG, "processPicture - jpegThumbnailSize: " + jpegThumbnailSize);

        // For example, a 4000x3000 picture gives 1.333, and a 512x512 thumbnail gives 1.0. The
        // difference of 0.333 exceeds 0.1, so the size is recomputed.
        float expectedThumbnailRatio = (float) imageSize.getWidth() / imageSize.getHeight();
        float actualThumbnailRatio = (float) jpegThumbnailSize.getWidth() / jpegThumbnailSize.getHeight();

        if (Math.abs(expectedThumbnailRatio - actualThumbnailRatio) > THUMBNAIL_RATIO_TOLERANCE
                || (jpegThumbnailSize.getWidth()) < DEFAULT_JPEG_THUMBNAIL_WIDTH) {
            CLog.i(SEC_HEIF_TAG, "processPicture - Original picture ratio is different with thumbnail ratio or too small");

            // Landscape or square keeps width 512: 4000x3000 gives height 3000*512/4000 = 384, so
            // 512x384. Portrait 3000x4000 gives 384x512.
            if (imageSize.getWidth() >= imageSize.getHeight()) {
                int height = imageSize.getHeight() * DEFAULT_JPEG_THUMBNAIL_WIDTH / imageSize.getWidth();
                // An odd side is rounded down to even. For example, 1000x999 gives 511, which
                // becomes 510.
                if (height % 2 != 0) height -= 1;
                jpegThumbnailSize = new Size(DEFAULT_JPEG_THUMBNAIL_WIDTH, height);
            } else {
                int width = imageSize.getWidth() * DEFAULT_JPEG_THUMBNAIL_WIDTH / imageSize.getHeight();
                if (width % 2 != 0) width -= 1;
                jpegThumbnailSize = new Size(width, DEFAULT_JPEG_THUMBNAIL_WIDTH);
            }
            CLog.i(SEC_HEIF_TAG, "processPicture - Thumbnail size is changed to " + jpegThumbnailSize);
        }

        final Size thumbnailSize = jpegThumbnailSize;

        CLog.i(SEC_HEIF_TAG, "processPicture - imageSize %s, %s, format %s, thumbnailSize %s, orientation %d",
                imageSize, strideInfo, inputImgFormat, thumbnailSize, orientation);

        // The rented buffer is handed back on both exits below, after the result has been copied
        // out.
        final ByteBuffer byteBuffer = picture.rentByteBuffer();
        timingLog.addSplit("get picture buffer");

        int thumbnailFormat, inputFormat;
        ByteBuffer thumbnailBuffer;
        // RGBA input is resized as RGBA. Otherwise the input is treated as YUV and resized to
        // packed NV21.
        if (inputImgFormat == ImgFormat.FLEX_RGBA_8888) {
            thumbnailFormat = ImageFormat.FLEX_RGBA_8888;
            inputFormat = 5;
            thumbnailBuffer = ByteBuffer.allocateDirect(
                    ImgFormat.FLEX_RGBA_8888.getBufferSize(thumbnailSize, null));
            timingLog.addSplit("allocate thumbnailBuffer");

            final boolean downscaleRgba = ImageUtils.quramResizeRGBA(
                    byteBuffer,
                    thumbnailBuffer,
                    imageSize.getWidth(),
                    imageSize.getHeight(),
                    thumbnailSize.getWidth(),
                    thumbnailSize.getHeight(),
                    false);
            timingLog.addSplit("quramResizeRGBA for thumbnail");

            // On a failed resize or a disabled callback the thumbnail buffer is discarded, so the
            // HEIF gets no thumbnail either.
            if (downscaleRgba && mEnableThumbnailCallback) {
                final DirectBuffer thumbnail = DirectBuffer.wrap(thumbnailBuffer, false);
                thumbnail.rewind();
                mNodeCallback.onThumbnail(thumbnail, thumbnailFormat, thumbnailSize);
            } else {
                thumbnailBuffer.clear();
                thumbnailBuffer = null;
            }
        } else {
            thumbnailFormat = ImageFormat.YUV_420_888;
            inputFormat = 2;
            thumbnailBuffer = ByteBuffer.allocateDirect(
                    ImageUtils.getNV21BufferSize(thumbnailSize));
            timingLog.addSplit("allocate thumbnailBuffer");

            // The row stride and slice height let the resize skip padding in the source. The
            // destination is sized for packed NV21 at the thumbnail size.
            final boolean downscaleYuv = ImageUtils.quramResizeNV21ToPackedNV21(
                    DirectBuffer.wrap(byteBuffer, false), // YUV_420_888/NV21 Only
                    DirectBuffer.wrap(thumbnailBuffer, false), // NV21
                    imageSize.getWidth(),
                    imageSize.getHeight(),
                    strideInfo.getRowStride(),
                    strideInfo.getHeightSlice(),
                    thumbnailSize.getWidth(),
                    thumbnailSize.getHeight()
            );
            timingLog.addSplit("quramResizeNV21 for thumbnail");

            if (downscaleYuv && mEnableThumbnailCallback) {
                final DirectBuffer thumbnail = DirectBuffer.wrap(thumbnailBuffer, false);
                thumbnail.rewind();
                mNodeCallback.onThumbnail(thumbnail, thumbnailFormat, thumbnailSize);
            } else {
                thumbnailBuffer.clear();
                thumbnailBuffer = null;
            }
        }

        timingLog.addSplit("send thumbnail to app");

        // The main image carries its stride, slice height and rotation. The thumbnail below gets
        // only rotation, as its buffer was written packed.
        SemInputImage captureImage = new SemInputImage(
                byteBuffer, imageSize.getWidth(), imageSize.getHeight(), inputFormat);
        captureImage.setStride(strideInfo.getRowStride());
        captureImage.setSliceHeight(strideInfo.getHeightSlice());
        captureImage.setRotationDegree(orientation);

        SemHeifConfig heifConfig = new SemHeifConfig(captureImage);
        SemInputImage thumbnailImage = null;

        if (thumbnailBuffer != null) {
            CLog.i(SEC_HEIF_TAG, "processPicture - add thumbnail");
            thumbnailImage = new SemInputImage(
                    thumbnailBuffer, thumbnailSize.getWidth(), thumbnailSize.getHeight(), inputFormat);
            thumbnailImage.setRotationDegree(orientation);

            heifConfig.setThumbnailImage(thumbnailImage);
        }

        timingLog.addSplit("make HeifImage.Builder and set thumbnail");

        JpegUtils.JpegCamCapability jpegCamCapability
                = new JpegUtils.JpegCamCapability.Builder(camCapability)
                .setAeCompensationStep()
                .setAvailableApertures()
                .setIccProfile()
                .build();

        // When no metadata is loaded, EXIF, ICC profile and debug info are all left out.
        JpegUtils.JpegMetadata jpegMetadata = JpegUtils.loadJpegMetadata(imageInfo, jpegCamCapability, null, false);
        if (jpegMetadata != null) {
            // The EXIF bytes are delivered through the native callback into mExifBuffer, which is
            // read right after this call.
            nativeCall(NATIVE_COMMAND_MAKE_EXIF, jpegMetadata);

            if (mExifBuffer != null && mExifBuffer.length > 0) {
                CLog.i(SEC_HEIF_TAG, "processPicture - add exif");
                heifConfig.setExifData(mExifBuffer, 0, mExifBuffer.length);
            }

            // The profile is copied once into a direct buffer that the main image and the
            // thumbnail share.
            byte[] iccProfile = camCapability.getSamsungJpegIccProfile();
            if (iccProfile != null) {
                CLog.i(SEC_HEIF_TAG, "processPicture - add iccProfile");
                ByteBuffer iccBuffer = ByteBuffer.allocateDirect(iccProfile.length);
                iccBuffer.put(iccProfile);
                iccBuffer.rewind();
                captureImage.setIccProfile(iccBuffer);

                Optional.ofNullable(thumbnailImage).ifPresent(thumb -> thumb.setIccProfile(iccBuffer));
            }

            // Debug info is attached only from ONE_UI_5_1 on.
            if (SemWrapper.semOneUIVersion() >= SemWrapper.ONE_UI_5_1) {
                setDebugInfo(heifConfig, jpegMetadata);
            }
        }

        timingLog.addSplit("make & set Exif data");

        // A new converter is created, initialized and deinitialized on every call. convert must
        // run between initialize and deinitialize.
        SemHeifConverter heifConverter = SemHeifConverter.Factory.create(inputFormat, 100);
        timingLog.addSplit("HeifCapture create");
        heifConverter.initialize();
        timingLog.addSplit("HeifCapture start");

        // The encoded stream is read back from byteBuffer, up to its limit, which also holds the
        // input pixels.
        final int byteCount = heifConverter.convert(heifConfig, byteBuffer);
        timingLog.addSplit("HeifCapture stop");
        heifConverter.deinitialize();

        // On failure the rented buffer is still returned, and the converter's result is passed to
        // onError as the reason. The null return is passed on by encode.
        if (byteCount <= 0) {
            CLog.e(SEC_HEIF_TAG, "processPicture X: failed to encode HEIF");
            picture.returnByteBuffer(byteBuffer);
            mNodeCallback.onError(byteCount);
            return null;
        }

        CLog.i(SEC_HEIF_TAG, "processPicture - HEIF , size = " + byteBuffer.limit());
        // Keeps the source size, timestamp and capture result. The stride is empty because the
        // content is a compressed stream.
        final ImageInfo heifImageInfo = ImageInfo.create(builder -> {
            builder.setSize(imageInfo.getSize());
            builder.setFormat(ImageFormat.HEIC);
            builder.setTimestamp(imageInfo.getTimestamp());
            builder.setCaptureResult(imageInfo.getCaptureResult());
            builder.setStrideInfo(StrideInfo.EMPTY_STRIDE_INFO);
        });

        // The result is copied into its own buffer, because the rented buffer is returned just
        // after.
        ImageBuffer heifImage = ImageBuffer.allocate(byteBuffer.limit(), heifImageInfo);
        heifImage.put(byteBuffer);
        heifImage.rewind();

        picture.returnByteBuffer(byteBuffer);
        timingLog.addSplit("return heif");

        timingLog.dumpToLog();
        return heifImage;
    }

    /**
     * Runs process and wraps its buffer with the picture's ImageInfo relabeled as dstFormat; a
     * null from process becomes a null result.
     */
    private ImageBuffer processForResultImageBuffer(ImageBuffer picture, ExtraBundle extraBundle,
                                                    int dstFormat, BiFunction<ImageBuffer, ExtraBundle, DirectBuffer> process) {
        CLog.i(SEC_HEIF_TAG, "processForResultImageBuffer");

        DirectBuffer directBuffer = process.apply(picture, extraBundle);
        if (directBuffer == null) {
            return null;
        }

        ImageBuffer imageBuffer = ImageBuffer.wrap(directBuffer, picture.getImageInfo());
        imageBuffer.getImageInfo().setFormat(dstFormat);
        return imageBuffer;
    }

    /**
     * putExtraImageBuffer runs before encoding, so any kept copy is taken from the unconverted
     * picture.
     */
    private ImageBuffer processPictureEncode(ImageBuffer picture, ExtraBundle extraBundle) {
        CLog.i(SEC_HEIF_TAG, "processPictureEncode E: picture [%s], strideInfo [%s]", picture, picture.getImageInfo().getStrideInfo());

        if (mCompressConfiguration == null) {
            CLog.e(SEC_HEIF_TAG, "processPictureEncode X: failed because compressConfiguration is null");
            mNodeCallback.onError(ERROR_UNKNOWN);
            return null;
        }

        putExtraImageBuffer(picture, extraBundle);

        // With any other compress type the picture passes through unencoded.
        if (mCompressConfiguration.compressType == CompressConfiguration.ENCODE) {
            picture = processForResultImageBuffer(picture, extraBundle, ImageFormat.HEIC, this::encode);
        }

        CLog.i(SEC_HEIF_TAG, "processPictureEncode X");
        return picture;
    }

    @Override
    public synchronized ImageBuffer processPictureYuv(ImageBuffer picture, ExtraBundle extraBundle) {
        return processPictureEncode(picture, extraBundle);
    }

    @Override
    public synchronized ImageBuffer processPictureRgba(ImageBuffer picture, ExtraBundle extraBundle) {
        return processPictureEncode(picture, extraBundle);
    }

    /**
     * Mirrors processPictureEncode for HEIC input, decoding only when the configured type is
     * DECODE.
     */
    @Override
    public ImageBuffer processPictureHeic(ImageBuffer picture, ExtraBundle extraBundle) {
        CLog.i(SEC_HEIF_TAG, "processPicture E: picture [%s], strideInfo [%s]", picture, picture.getImageInfo().getStrideInfo());

        if (mCompressConfiguration == null) {
            CLog.e(SEC_HEIF_TAG, "processPicture X: failed because compressConfiguration is null");
            mNodeCallback.onError(ERROR_UNKNOWN);
            return null;
        }

        putExtraImageBuffer(picture, extraBundle);

        if (mCompressConfiguration.compressType == CompressConfiguration.DECODE) {
            picture = processForResultImageBuffer(picture, extraBundle, ImageFormat.YUV_420_888, this::decode);
        }

        CLog.i(SEC_HEIF_TAG, "processPicture X");
        return picture;
    }

    /**
     * Acts only when the configuration allows it and the bundle asks to keep the original. It
     * stores a copy converted to the format opposite the main path, or unchanged when no
     * conversion applies.
     */
    private void putExtraImageBuffer(ImageBuffer picture, ExtraBundle extraBundle) {
        if (mCompressConfiguration.isSupportedKeepOriginImage &&
                Objects.equals(Boolean.TRUE, extraBundle.get(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE))) {
            CLog.i(SEC_HEIF_TAG, "putExtraImageBuffer E");

            final ImgFormat srcImgFormat = picture.getImageInfo().getFormat();
            int dstFormat = srcImgFormat.getId();
            BiFunction<ImageBuffer, ExtraBundle, DirectBuffer> process = null;

            // Formats not listed, such as FLEX_RGBA_8888, leave process null, so the copy is
            // stored in its own format.
            switch (srcImgFormat) {
                case HEIC:
                    if (mCompressConfiguration.compressType == CompressConfiguration.ENCODE) {
                        process = this::decode;
                        dstFormat = ImageFormat.YUV_420_888;
                    }
                    break;
                case YUV_420_888:
                case NV21:
                    if (mCompressConfiguration.compressType == CompressConfiguration.DECODE) {
                        // encode returns null on failure, which the failure branch below
                        // handles.
                        process = this::encode;
                        dstFormat = ImageFormat.HEIC;
                    }
                    break;
            }

            // A separate copy, so the stored image does not depend on later work on picture.
            ImageBuffer originImage = ImageBuffer.copyFrom(picture);
            if (process != null) {
                // When process is encode, its storeOriginalImage runs while the keep flag is still
                // true, so the bundle entry is written there first and then replaced below.
                DirectBuffer directBuffer = process.apply(originImage, extraBundle);
                // On failure the keep flag stays true, so encode's storeOriginalImage can still
                // store the original later.
                if (directBuffer == null) {
                    CLog.w(SEC_HEIF_TAG, "putExtraImageBuffer X - failed");
                    return;
                }

                originImage = ImageBuffer.wrap(directBuffer, picture.getImageInfo());
            }

            originImage.getImageInfo().setFormat(dstFormat);
            extraBundle.put(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER, originImage);
            // Clearing the flag makes storeOriginalImage, reached later through encode, skip
            // storing and release mOriginBuffer.
            extraBundle.put(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE, false);

            CLog.i(SEC_HEIF_TAG, "putExtraImageBuffer X");
        }
    }

    /**
     * Packs the APP4 and APP5 debug payloads as consecutive JPEG-style segments and passes them to
     * SemHeifConfig.
     */
    private void setDebugInfo(SemHeifConfig heifConfig, JpegUtils.JpegMetadata jpegMetadata) {
        int debugInfoApp4Size = Optional.ofNullable(jpegMetadata.getDebugInfoApp4())
                .map(arr -> arr.length).orElse(0);
        int debugInfoApp5Size = Optional.ofNullable(jpegMetadata.getDebugInfoApp5())
                .map(arr -> arr.length).orElse(0);
        int totalDebugInfoSize = 0;
        if (debugInfoApp4Size > 0) {
            // Each present segment adds a 2-byte marker and a 2-byte length to its payload. For
            // example, a 300-byte APP4 payload takes 304 bytes.
            totalDebugInfoSize += debugInfoApp4Size + 2 + 2;
        }
        if (debugInfoApp5Size > 0) {
            totalDebugInfoSize += debugInfoApp5Size + 2 + 2;
        }
        CLog.d(SEC_HEIF_TAG, "debugInfoApp4Size(%d), debugInfoApp5Size(%d), totalDebugInfoSize(%d)", debugInfoApp4Size, debugInfoApp5Size, totalDebugInfoSize);
        if (totalDebugInfoSize > 0) {
            byte[] debugInfo = new byte[totalDebugInfoSize];
            int offset = 0;
            // APP4
            if (jpegMetadata.getDebugInfoApp4() != null) {
                debugInfo[offset++] = (byte) 0xFF;
                debugInfo[offset++] = (byte) 0xE4; // APP4
                // The length is big-endian and counts only the payload. For example, 300 is
                // written as 0x01 0x2C.
                debugInfo[offset++] = (byte) (debugInfoApp4Size >> 8 & 0xFF);
                debugInfo[offset++] = (byte) (debugInfoApp4Size & 0xFF);
                System.arraycopy(jpegMetadata.getDebugInfoApp4(), 0, debugInfo, offset, debugInfoApp4Size);
                offset += debugInfoApp4Size;
            }
            // APP5
            if (jpegMetadata.getDebugInfoApp5() != null) {
                debugInfo[offset++] = (byte) 0xFF;
                debugInfo[offset++] = (byte) 0xE5; // APP5
                debugInfo[offset++] = (byte) (debugInfoApp5Size >> 8 & 0xFF);
                debugInfo[offset++] = (byte) (debugInfoApp5Size & 0xFF);
                System.arraycopy(jpegMetadata.getDebugInfoApp5(), 0, debugInfo, offset, debugInfoApp5Size);
            }
            try {
                CLog.i(SEC_HEIF_TAG, "processPicture - add debugInfo (size %d)", debugInfo.length);
                ByteBuffer debugInfoBuffer = ByteBuffer.allocateDirect(debugInfo.length);
                debugInfoBuffer.put(debugInfo);
                debugInfoBuffer.rewind();
                // setCameraInfo is found through reflection. If lookup or invocation fails, only
                // an error is logged and the HEIF is still produced without debug info.
                Method setCameraInfo = SemHeifConfig.class.getDeclaredMethod("setCameraInfo", ByteBuffer.class);
                setCameraInfo.invoke(heifConfig, debugInfoBuffer);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                CLog.e(SEC_HEIF_TAG, "fail to setCameraInfo : " + e);
            }
        }
    }

    /**
     * Copies the picture into mOriginBuffer and puts that buffer in the bundle as the extra image
     * when the keep flag is true, then clears the flag.
     */
    private void storeOriginalImage(ImageBuffer picture, ExtraBundle extraBundle) {
        if (Objects.equals(Boolean.TRUE, extraBundle.get(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE))) {
            // The buffer is reallocated only when absent or of a different capacity.
            if (mOriginBuffer == null || mOriginBuffer.capacity() != picture.capacity()) {
                CLog.i(SEC_HEIF_TAG, "alloc original image for store");
                mOriginBuffer = DirectBuffer.allocate(picture.capacity());
            }

            mOriginBuffer.rewind();
            // Both buffers are rewound after the copy so makeHeif reads the picture from its start
            // and the stored copy reads from its start too.
            picture.get(mOriginBuffer);
            picture.rewind();
            mOriginBuffer.rewind();

            CLog.i(SEC_HEIF_TAG, "picture.getImageInfo() : " + picture.getImageInfo());
            extraBundle.put(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER, ImageBuffer.wrap(mOriginBuffer, picture.getImageInfo()));
            extraBundle.put(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE, false);
        } else {
            // A picture that does not ask to keep its original drops the reused buffer.
            mOriginBuffer = null;
        }
    }

    /**
     * Registers the EXIF callback before the null check on callback, then stores the callback and
     * the default capability.
     */
    public SecHeifNode(CamCapability camCapability, NodeCallback callback) {
        super(300, SEC_HEIF_TAG, true);
        // A null array from native clears mExifBuffer, so makeHeif adds no EXIF.
        mNativeCallbacks.put(NATIVE_CALLBACK_EXIF_DATA, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] exifData, Void arg2, Void arg3) {
                if (exifData != null) {
                    CLog.i(SEC_HEIF_TAG, "HeifExifDataNativeCallback: ExifBuffer size = " + exifData.length);
                    mExifBuffer = exifData;
                } else {
                    CLog.i(SEC_HEIF_TAG, "HeifExifDataNativeCallback: ExifBuffer is null.");
                    mExifBuffer = null;
                }
            }
        });

        ConditionChecker.checkNotNull(callback, "callback");

        mNodeCallback = callback;
        mCamCapability = camCapability;
    }

    /**
     * The capability set here is used only when a picture's bundle has none.
     */
    public void reconfigure(CamCapability camCapability) {
        mCamCapability = camCapability;
    }

    /**
     * Required before any processing call; a null configuration is rejected here.
     */
    public synchronized void setCompressConfiguration(CompressConfiguration compressConfiguration) {
        ConditionChecker.checkNotNull(compressConfiguration, "compressConfiguration");
        mCompressConfiguration = compressConfiguration;
    }

    public synchronized void enableThumbnailCallback(boolean enable) {
        mEnableThumbnailCallback = enable;
    }

    /**
     * Releases the cached EXIF bytes and the reused original-image buffer after the base node is
     * deinitialized.
     */
    @Override
    public void deinitialize() {
        super.deinitialize();

        if (mExifBuffer != null) {
            mExifBuffer = null;
        }

        // mOriginBuffer is cleared under the same lock that processPictureYuv and
        // processPictureRgba hold while they use it.
        synchronized (this) {
            if (mOriginBuffer != null) {
                mOriginBuffer = null;
            }
        }
    }
}
