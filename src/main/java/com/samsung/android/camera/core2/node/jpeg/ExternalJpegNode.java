/*
 * Converts camera pictures between YUV and JPEG through two native commands, choosing the
 * direction from the compress type of a configuration that must be set before any picture arrives.
 * processPictureYuv encodes only when the type is ENCODE and processPictureJpeg decodes only when
 * it is DECODE; otherwise the picture passes through unchanged. Before that, both may store a
 * second image of the picture in extras when keeping the origin image is requested. encode writes
 * per-picture values (raw size, native format, strides) into the shared configuration object
 * before each native call. Native progress and thumbnail events are forwarded to the NodeCallback.
 */
package com.samsung.android.camera.core2.node.jpeg;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.CompressConfiguration;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.JpegUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiFunction;

public class ExternalJpegNode extends JpegNodeBase {
    private static final CLog.Tag EXTERNAL_JPEG_TAG = new CLog.Tag("ExternalJpegNode");
    /**
     * Command 0: its declared parameter types match the argument order passed by encode
     * (configuration, input buffer, metadata).
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_JPEG_NODE_START_ENCODING =
            new NativeNode.Command<DirectBuffer>(0, CompressConfiguration.class, DirectBuffer.class,
                    JpegUtils.JpegMetadata.class) {
            };
    /**
     * Command 1: takes the compressed buffer, the picture size and its byte capacity, as passed by
     * decode.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_JPEG_NODE_START_DECODING =
            new NativeNode.Command<DirectBuffer>(1, DirectBuffer.class, Size.class, Integer.class) {
            };
    /**
     * Event ids under which the constructor registers native callbacks in mNativeCallbacks.
     */
    private static final int NATIVE_CALLBACK_ENCODING_PROGRESS = 1;
    private static final int NATIVE_CALLBACK_THUMBNAIL = 2;

    /**
     * Native pixel format codes; the two convert methods below map only the YUV420, NV21 and
     * RGBA8888 codes, and any other code maps to 0.
     */
    private static final int OUTPUT_TYPE_YUV420 = 2;
    private static final int OUTPUT_TYPE_RGBA8888 = 7;
    private static final int OUTPUT_TYPE_BGRA8888 = 8;
    private static final int OUTPUT_TYPE_YUYV = 17;
    private static final int OUTPUT_TYPE_NV21 = 18;
    private static final int OUTPUT_TYPE_NV12 = 19;

    private final NodeCallback mNodeCallback;
    /**
     * Held by reference, so encode's writes to rawSize, format, rowStride and heightSlice change
     * the caller's object; null until setCompressConfiguration and again after deinitialisation.
     */
    private CompressConfiguration mCompressConfiguration;

    public ExternalJpegNode(NodeCallback callback) {
        super(900100, EXTERNAL_JPEG_TAG, true);

        // These callbacks read mNodeCallback only when an event fires, after the constructor has
        // assigned it.
        mNativeCallbacks.put(NATIVE_CALLBACK_ENCODING_PROGRESS,
                new NativeNode.NativeCallback<Integer, Void, Void>() {
                    @Override
                    public void onPostEventFromNative(Integer progress, Void obj2, Void obj3) {
                        mNodeCallback.onProgress(progress);
                    }
                });
        mNativeCallbacks.put(NATIVE_CALLBACK_THUMBNAIL,
                new NativeNode.NativeCallback<DirectBuffer, Size, Integer>() {
                    @Override
                    public void onPostEventFromNative(
                            DirectBuffer buffer, Size size, Integer format) {
                        // The native format code is mapped back to an ImageFormat; codes the
                        // converter does not know arrive as 0.
                        mNodeCallback.onThumbnail(buffer, convertNativeFormatToImageFormat(format),
                                size);
                    }
                });
        ConditionChecker.checkNotNull(callback, "callback");
        mNodeCallback = callback;
    }

    /**
     * Decoding needs only the buffer, its size and its capacity as byte length; a null result
     * reports PROCESSING_FAIL and is returned as null, which callers treat as failure.
     */
    private DirectBuffer decode(ImageBuffer picture, ExtraBundle extras) {
        ImageInfo imageInfo = picture.getImageInfo();

        DirectBuffer result = nativeCall(NATIVE_COMMAND_JPEG_NODE_START_DECODING, picture,
                imageInfo.getSize(), picture.capacity());

        if (result == null) {
            CLog.e(EXTERNAL_JPEG_TAG, "decode failed");
            mNodeCallback.onError(PROCESSING_FAIL);
        }

        return result;
    }

    /**
     * Picks the input (cropped or not), records its byte capacity and native format in the
     * configuration, builds JPEG metadata, then runs the native encoder; a null result reports
     * PROCESSING_FAIL.
     */
    private DirectBuffer encode(ImageBuffer picture, ExtraBundle extras) {
        ImageInfo imageInfo = picture.getImageInfo();

        ImageBuffer input = getInputImageBuffer(picture, extras, imageInfo);
        ImageInfo inputImageInfo = input.getImageInfo();
        // Taken from the chosen input, so after a crop this is the smaller copied buffer's
        // capacity, not the original picture's.
        mCompressConfiguration.rawSize = input.capacity();

        // Unsupported input formats such as JPEG become native format 0.
        mCompressConfiguration.format = convertImageFormatToNativeFormat(
                inputImageInfo.getFormat().getId());

        // A missing SEF save data type counts as 0, and only type 0 lets a thumbnail be added
        // below.
        int targetDataType =
                extras.get(ExtraBundle.SEF_INFO_SAVE_DATA_TYPE) != null
                        ? extras.get(ExtraBundle.SEF_INFO_SAVE_DATA_TYPE)
                        : 0;

        String physicalCameraId = SemCaptureResult.get(imageInfo.getCaptureResult(),
                SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
        CLog.i(EXTERNAL_JPEG_TAG, "encode: physicalCameraId = " + physicalCameraId);
        // With no camCapability the metadata gets a null capability; otherwise it gets a copy
        // extended with the running physical camera's AE compensation step, apertures and an ICC
        // profile.
        JpegUtils.JpegMetadata metadata = JpegUtils.loadJpegMetadata(inputImageInfo,
                Optional.ofNullable(mCompressConfiguration.camCapability).map(origin ->
                        new JpegUtils.JpegCamCapability.Builder(origin)
                                .setAeCompensationStep(physicalCameraId)
                                .setAvailableApertures(physicalCameraId)
                                .setIccProfile()
                                .build()).orElse(null),
                mCompressConfiguration.extJpegMetadata, extras,
                Objects.equals(targetDataType, 0) && mCompressConfiguration.addThumbnail);

        DirectBuffer result = nativeCall(NATIVE_COMMAND_JPEG_NODE_START_ENCODING,
                mCompressConfiguration, input, metadata);

        if (result == null) {
            CLog.e(EXTERNAL_JPEG_TAG, "encode failed");
            mNodeCallback.onError(PROCESSING_FAIL);
        }

        return result;
    }

    /**
     * Cropping happens only when the extras flag is exactly Boolean true; null or false keeps the
     * picture and its own strides.
     */
    private ImageBuffer getInputImageBuffer(ImageBuffer picture, ExtraBundle extras,
            ImageInfo imageInfo) {
        ImageBuffer input;
        if (Objects.equals(true,
                extras.get(ExtraBundle.SINGLE_BOKEH_INFO_NEED_CROP_PICTURE))) {
            input = getValidImageRegionBuffer(picture, imageInfo);
        } else {
            mCompressConfiguration.rowStride = imageInfo.getStrideInfo().getRowStride();
            mCompressConfiguration.heightSlice = imageInfo.getStrideInfo().getHeightSlice();
            input = picture;
        }
        return input;
    }

    /**
     * Returns the picture itself, with its own strides, when the valid region is missing, invalid
     * or the same size as the picture; otherwise returns a new NV21-sized buffer whose strides
     * equal the region size, for example rowStride 4000 and heightSlice 3000 for a 4000x3000
     * region.
     */
    private ImageBuffer getValidImageRegionBuffer(ImageBuffer picture, ImageInfo imageInfo) {
        CLog.i(EXTERNAL_JPEG_TAG, "getValidImageRegionBuffer: Crop Input Image to Valid Image Region");

        Rect validRegionRect = SemCaptureResult.get(imageInfo.getCaptureResult(),
                SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        if (ImageUtils.isInvalidRect(validRegionRect)) {
            CLog.i(EXTERNAL_JPEG_TAG, "getValidImageRegionBuffer: Valid Image Region is null or invalid. so, it made by input picture size.");
            mCompressConfiguration.rowStride = imageInfo.getStrideInfo().getRowStride();
            mCompressConfiguration.heightSlice = imageInfo.getStrideInfo().getHeightSlice();
            return picture;
        }

        Size pictureSize = new Size(
                validRegionRect.width(),
                validRegionRect.height());

        // Tight strides for the cropped copy; the same-size branch below overwrites them with the
        // picture's strides.
        mCompressConfiguration.rowStride = validRegionRect.width();
        mCompressConfiguration.heightSlice = validRegionRect.height();

        Size originPictureSize = imageInfo.getSize();
        // Throws NullPointerException if the picture has no size.
        Size target = Objects.requireNonNull(originPictureSize);
        // Same size needs no copy, so the picture's own strides are used.
        if (pictureSize.equals(originPictureSize)) {
            CLog.i(EXTERNAL_JPEG_TAG, "getValidImageRegionBuffer: Valid Image Region and input picture size are the same.");
            mCompressConfiguration.rowStride = imageInfo.getStrideInfo().getRowStride();
            mCompressConfiguration.heightSlice = imageInfo.getStrideInfo().getHeightSlice();
            return picture;
        }

        final int desiredBufferSize = ImageUtils.getNV21BufferSize(pictureSize);

        // Copy the leading NV21-sized part of the input into a new direct buffer
        ByteBuffer inputY = picture.rentByteBuffer();
        ByteBuffer result = ByteBuffer.allocateDirect(desiredBufferSize);

        // The limit is narrowed so put copies exactly desiredBufferSize bytes into result, which
        // has exactly that capacity; limit throws IllegalArgumentException if the size exceeds the
        // input's capacity.
        int limitBackup = inputY.limit();
        inputY.limit(desiredBufferSize);
        result.put(inputY);
        // Limit and position are restored before the buffer is returned, so the picture reads as
        // before.
        inputY.limit(limitBackup);
        inputY.rewind();
        picture.returnByteBuffer(inputY);

        ImageBuffer input = ImageBuffer.wrap(
                result,
                false,
                ImageInfo.createAfterCopy(
                        picture.getImageInfo(),
                        info -> {
                            // The copy's ImageInfo describes the region size with strides equal to
                            // its width and height, matching the rowStride and heightSlice set
                            // above.
                            info.setSize(pictureSize);
                            info.setStrideInfo(new StrideInfo(new Size(validRegionRect.width(), validRegionRect.height())));
                        }));
        // put left the position at the end, so without a rewind the new buffer would show no
        // remaining bytes.
        input.rewind();
        CLog.i(EXTERNAL_JPEG_TAG, "getValidImageRegionBuffer: Picture Size=%s, Valid Image Region=%s",
                target, validRegionRect);
        return input;
    }

    /**
     * Runs encode or decode; a null result is passed on as null, and the error has already been
     * reported there. Otherwise the output takes the picture's ImageInfo with its format changed
     * to resultImageFormat.
     */
    private ImageBuffer processForResultImageBuffer(ImageBuffer picture, ExtraBundle extras, int resultImageFormat, BiFunction<ImageBuffer, ExtraBundle, DirectBuffer> function) {
        CLog.i(EXTERNAL_JPEG_TAG, "processForResultImageBuffer");
        DirectBuffer picBuffer = function.apply(picture, extras);
        if (picBuffer == null) {
            return null;
        }
        ImageBuffer resultImageBuffer = ImageBuffer.wrap(picBuffer, picture.getImageInfo());
        resultImageBuffer.getImageInfo().setFormat(resultImageFormat);

        return resultImageBuffer;
    }

    /**
     * Acts only when keeping the origin image is supported and requested. A YUV or NV21 picture
     * under DECODE is encoded to JPEG, and a JPEG picture under ENCODE is decoded to YUV; in every
     * other case the copy is stored in its own format.
     */
    private void putExtraImageBuffer(ImageBuffer picture, ExtraBundle extras) {
        if (mCompressConfiguration.isSupportedKeepOriginImage && Objects.equals(true, extras.get(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE))) {
            CLog.i(EXTERNAL_JPEG_TAG, "putExtraImageBuffer E");
            ImgFormat imgFormat = picture.getImageInfo().getFormat();
            int format = imgFormat.getId();
            BiFunction<ImageBuffer, ExtraBundle, DirectBuffer> function = null;
            switch (imgFormat) {
                case YUV_420_888:
                case NV21: {
                    if (mCompressConfiguration.compressType == CompressConfiguration.DECODE) {
                        function = (buffer, extra) -> encode(buffer, extra);
                        format = ImageFormat.JPEG;
                    }
                    break;
                }
                case JPEG: {
                    if (mCompressConfiguration.compressType == CompressConfiguration.ENCODE) {
                        function = (buffer, extra) -> decode(buffer, extra);
                        format = ImageFormat.YUV_420_888;
                    }
                    break;
                }
            }

            // Any conversion runs on the buffer from copyFrom, not on picture, which continues
            // down the main path.
            ImageBuffer extraBuffer = ImageBuffer.copyFrom(picture);
            if (function != null) {
                DirectBuffer picBuffer = function.apply(extraBuffer, extras);

                // On failure nothing is stored and the keep flag stays set; encode or decode has
                // already reported PROCESSING_FAIL.
                if (picBuffer == null) {
                    CLog.w(EXTERNAL_JPEG_TAG, "putExtraImageBuffer X - failed");
                    return;
                }
                extraBuffer = ImageBuffer.wrap(picBuffer, picture.getImageInfo());
            }
            // format holds the converted format when a conversion ran, else the picture's own
            // format id.
            extraBuffer.getImageInfo().setFormat(format);

            extras.put(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER, extraBuffer);
            // Clearing the flag makes a later call with the same extras skip this step.
            extras.put(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE, false);

            CLog.i(EXTERNAL_JPEG_TAG, "putExtraImageBuffer X");
        }
    }

    @Override
    protected void onDeinitialized() {
        super.onDeinitialized();
        // Later process calls then report CONFIGURATION_FAIL until a configuration is set again.
        mCompressConfiguration = null;
    }

    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> commandParams) {
        super.onInitialized(commandParams);
    }

    @Override
    public ImageBuffer processPictureJpeg(ImageBuffer picture, ExtraBundle extras) {
        CLog.i(EXTERNAL_JPEG_TAG, "processPicture E: picture [%s], strideInfo [%s]", picture, picture.getImageInfo().getStrideInfo());
        if (mCompressConfiguration == null) {
            CLog.e(EXTERNAL_JPEG_TAG, "processPicture X: failed because compressConfiguration is null");
            mNodeCallback.onError(CONFIGURATION_FAIL);
            return null;
        }

        putExtraImageBuffer(picture, extras);

        if (mCompressConfiguration.compressType == CompressConfiguration.DECODE) {
            picture = processForResultImageBuffer(picture, extras, ImageFormat.YUV_420_888, (buffer, extra) -> decode(buffer, extra));
        }

        CLog.i(EXTERNAL_JPEG_TAG, "processPicture X");
        return picture;
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer picture, ExtraBundle extras) {
        CLog.i(EXTERNAL_JPEG_TAG, "processPicture E: picture [%s], strideInfo [%s]", picture, picture.getImageInfo().getStrideInfo());
        if (mCompressConfiguration == null) {
            CLog.e(EXTERNAL_JPEG_TAG, "processPicture X: failed because compressConfiguration is null");
            mNodeCallback.onError(CONFIGURATION_FAIL);
            return null;
        }

        putExtraImageBuffer(picture, extras);

        if (mCompressConfiguration.compressType == CompressConfiguration.ENCODE) {
            picture = processForResultImageBuffer(picture, extras, ImageFormat.JPEG, (buffer, extra) -> encode(buffer, extra));
        }

        CLog.i(EXTERNAL_JPEG_TAG, "processPicture X");
        return picture;
    }

    @Override
    public synchronized void setCompressConfiguration(CompressConfiguration configuration) {
        ConditionChecker.checkNotNull(configuration, "compressConfiguration");

        mCompressConfiguration = configuration;
    }

    /**
     * For example NV21 and YUV_420_888 both give 18, FLEX_RGBA_8888 gives 7, and JPEG or any other
     * format gives 0.
     */
    private int convertImageFormatToNativeFormat(int type) {
        int result = 0;
        switch (type) {
            case ImageFormat.NV21:
            case ImageFormat.YUV_420_888:
                result = OUTPUT_TYPE_NV21;
                break;
            case ImageFormat.FLEX_RGBA_8888:
                result = OUTPUT_TYPE_RGBA8888;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Not a full inverse: both 2 and 18 give YUV_420_888, so an NV21 thumbnail is reported as
     * YUV_420_888; 7 gives FLEX_RGBA_8888 and any other code 0.
     */
    private int convertNativeFormatToImageFormat(int type) {
        int result = 0;
        switch (type) {
            case OUTPUT_TYPE_YUV420:
            case OUTPUT_TYPE_NV21:
                result = ImageFormat.YUV_420_888;
                break;
            case OUTPUT_TYPE_RGBA8888:
                result = ImageFormat.FLEX_RGBA_8888;
                break;
            default:
                break;
        }
        return result;
    }
}
