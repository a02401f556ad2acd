/*
 * Drives a native bokeh library for preview frames and still pictures, turning camera2 capture
 * metadata and ExtraBundle entries into native commands. Preview frames go through processPreview
 * together with the shared depth buffer. Pictures enter through processPictureJpeg or
 * processPictureYuv, both under mPictureLock, and reach processYUV. processYUV configures the
 * library for each shot, writes into the reused mResultBuffer and fills mResultImageInfo before
 * calling sendNextNode. Native callbacks registered in the constructor store debug info and
 * encoded maps in mDebugInfo and mSefNodeParamMap, which processYUV and later stages read. The
 * enable flags are sent to native before initialization, and reconfigure resets the state tied to
 * one configuration.
 */
package com.samsung.android.camera.core2.node.singleBokeh.samsung.v2;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.media.Image;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.SefNode;
import com.samsung.android.camera.core2.node.singleBokeh.SingleBokehNodeBase;
import com.samsung.android.camera.core2.node.singleBokeh.samsung.SecSingleBokehNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.MemoryUtils;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Adds the commands, callbacks and capture path of this library version to the shared Samsung
 * single-bokeh base, which supplies the depth buffer, result buffer, SEF map and native call
 * helpers used here.
 */
public class SecSingleBokehNode extends SecSingleBokehNodeBase {
    /**
     * Each Command pairs a numeric id with the argument types the native side expects, and the
     * instances are passed to nativeCall or tryNativeCall with arguments in that order.
     */
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_RELIGHT_LEVEL
            = new NativeNode.Command<Void>(42, Integer.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL
            = new NativeNode.Command<Void>(129, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_MEMORY_INFO
            = new NativeNode.Command<Void>(130, Long.class, Long.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_DUAL_PIXEL_BUFFER
            = new NativeNode.Command<Void>(131, DirectBuffer.class, Size.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT_ENABLE
            = new NativeNode.Command<Void>(10000, Boolean.class, Boolean.class, Boolean.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PREVIEW_HW_FACE_INFO
            = new NativeNode.Command<Void>(10001, Face[].class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_PICTURE_HW_FACE_INFO
            = new NativeNode.Command<Void>(10002, Face[].class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_PROPERTY
            = new NativeNode.Command<Void>(10003, Integer.class, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_HDR_OUTPUT_INFO
            = new NativeNode.Command<Void>(10004, Integer.class, Rect.class) {};
    /**
     * Callback ids registered in the constructor; a native event carrying one of these ids is
     * routed to the matching handler in mNativeCallbacks.
     */
    protected static final int NATIVE_CALLBACK_PREVIEW_COLOR = 10;
    protected static final int NATIVE_CALLBACK_DEBUG_INFO = 11;
    protected static final int NATIVE_CALLBACK_SEF_SEGMAP_ENCODED = 12;
    protected static final int NATIVE_CALLBACK_SEF_SW_DEPTH_DATA_ENCODED = 13;
    protected static final int NATIVE_CALLBACK_SEF_HW_DEPTH_DATA_ENCODED = 14;
    protected static final int NATIVE_CALLBACK_SEF_MATTING_DATA_ENCODED = 15;
    protected static final int NATIVE_CALLBACK_SEF_BODYDEPTH_ENCODED = 16;
    protected static final int NATIVE_CALLBACK_SEF_FINALMAP_ENCODED = 17;
    protected static final int NATIVE_CALLBACK_SEF_SEGMAP = 18;
    protected static final int NATIVE_CALLBACK_SEF_BOKEH_META_DATA = 19;

    private static final CLog.Tag SEC_SINGLE_BOKEH_V2_TAG = new CLog.Tag("V2/SecSingleBokehNode");

    /**
     * Becomes true the first time setRelightLevel is called and is never reset here; processYUV
     * then marks relight as supported in the bundle of every later picture.
     */
    private boolean mIsBokehRelightSupport = false;
    private int mRelightLevel;
    /**
     * These three flags are sent through NATIVE_COMMAND_INIT_ENABLE at initialization, and again
     * when reconfigure sees a lens change.
     */
    private boolean mIsLite;
    private boolean mEnablePreview;
    private boolean mEnableCapture;
    /**
     * Set by the debug-info callback and consumed by processYUV, which attaches it to the
     * picture's image info and clears it so it cannot carry over to the next shot.
     */
    private byte[] mDebugInfo = null;
    /**
     * Used only to read memory availability before each capture.
     */
    private final ActivityManager mActivityManager;

    public SecSingleBokehNode(SingleBokehNodeBase.SingleBokehInitParam initParam,
                              NodeCallback nodeCallback) {
        super(1500200, SEC_SINGLE_BOKEH_V2_TAG, initParam, nodeCallback);
        // Each handler below is stored under its callback id so that native events reach it; the
        // SEF handlers fill the map that reconfigure clears.
        mNativeCallbacks.put(NATIVE_CALLBACK_PREVIEW_COLOR, new NativeNode.NativeCallback<byte[], Integer, Void>() {
            @Override
            public void onPostEventFromNative(byte[] previewColor, Integer previewColorFormat, Void none) {
                mNodeCallback.onPreviewColor(previewColor, previewColorFormat);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Integer, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Integer userTag, Void aVoid) {
                // A null payload clears any earlier debug info instead of leaving stale data for
                // the next picture.
                if (debugInfo != null) {
                    CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "mNativeDebugInfoCallback: debugInfo size=" + debugInfo.length);
                    mDebugInfo = debugInfo;
                } else {
                    CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "mNativeDebugInfoCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_SEF_SEGMAP_ENCODED, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] data, Void none1, Void none2) {
                // A null payload is ignored, so whatever was stored earlier under the same key
                // stays; a non-null payload is put under the key for this map type. The handlers
                // below follow the same pattern.
                Optional.ofNullable(data).ifPresent(depthMapData -> {
                    CLog.i(getNodeTag(), "set SefData - depthMapData length: " + data.length);
                    mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_DEPTH_MAP_ENCODED, data);
                });
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_SEF_SW_DEPTH_DATA_ENCODED, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] data, Void none1, Void none2) {
                Optional.ofNullable(data).ifPresent(swDepthEncodedData -> {
                    CLog.i(getNodeTag(), "set SefData - swDepthEncodedData length: " + data.length);
                    mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_SW_DEPTH_MAP_ENCODED, data);
                });
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_SEF_HW_DEPTH_DATA_ENCODED, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] data, Void none1, Void none2) {
                Optional.ofNullable(data).ifPresent(hwDepthEncodedData -> {
                    CLog.i(getNodeTag(), "set SefData - hwDepthData length: " + data.length);
                    mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_HW_DEPTH_MAP_ENCODED, data);
                });
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_SEF_MATTING_DATA_ENCODED, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] data, Void none1, Void none2) {
                Optional.ofNullable(data).ifPresent(mattingEncodedData -> {
                    CLog.i(getNodeTag(), "set SefData - mattingEncodedData length: " + data.length);
                    mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_MATTING_MAP_ENCODED, data);
                });
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_SEF_BODYDEPTH_ENCODED, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] data, Void none1, Void none2) {
                Optional.ofNullable(data).ifPresent(bodyDepthEncodedData -> {
                    CLog.i(getNodeTag(), "set SefData - bodyDepthEncodedData length: " + data.length);
                    mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_BODY_DEPTH_ENCODED, data);
                });
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_SEF_FINALMAP_ENCODED, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] data, Void none1, Void none2) {
                Optional.ofNullable(data).ifPresent(finalMapEncodedData -> {
                    CLog.i(getNodeTag(), "set SefData - finalMapEncodedData length: " + data.length);
                    mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_FINAL_MAP_ENCODED, data);
                });
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_SEF_SEGMAP, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] data, Void none1, Void none2) {
                Optional.ofNullable(data).ifPresent(depthData -> {
                    CLog.i(getNodeTag(), "set SefData - depthData length: " + data.length);
                    mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_DEPTH_MAP, data);
                });
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_SEF_BOKEH_META_DATA, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] data, Void none1, Void none2) {
                Optional.ofNullable(data).ifPresent(metaData -> {
                    CLog.i(getNodeTag(), "set SefData - metaData length: " + data.length + ", lensFacing: " + mLensFacing);
                    // The metadata goes under a front or rear key, chosen by the lens facing taken
                    // at construction or at the last reconfigure.
                    if (mLensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                        mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_FRONT_META, data);
                    } else {
                        mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_REAR_META, data);
                    }
                });
            }
        });

        // Kept only to query memory state for setMemoryInfo.
        mActivityManager = (ActivityManager) initParam.context.getSystemService(Context.ACTIVITY_SERVICE);
        mEnablePreview = initParam.enablePreview;
        mEnableCapture = initParam.enableCapture;
        mIsLite = initParam.isLite;
        // Lens facing is required: a capability without it makes construction fail with a
        // NullPointerException.
        mLensFacing= Objects.requireNonNull(initParam.camCapability.getLensFacing());
    }

    /**
     * Callers hold mPictureLock, because this method reuses mResultBuffer, mResultImageInfo and
     * mDebugInfo across shots. It returns sendNextNode's result on success, and the input picture
     * or a resized copy when native processing fails. After an InvalidOperationException it
     * reports error 3 through the node callback and returns null.
     */
    private ImageBuffer processYUV(ImageBuffer picture, ExtraBundle extraBundle) {
        try {
            // HDR output info is sent only when the bundle carries both the motion state and the
            // crop region.
            if (extraBundle.get(ExtraBundle.HDR_MOTION_STATE) != null && extraBundle.get(ExtraBundle.HDR_CROP_REGION) != null) {
                nativeCall(NATIVE_COMMAND_SET_HDR_OUTPUT_INFO, extraBundle.get(ExtraBundle.HDR_MOTION_STATE)
                        , extraBundle.get(ExtraBundle.HDR_CROP_REGION));
            }

            ImageInfo inputImageInfo = picture.getImageInfo();
            TotalCaptureResult result = inputImageInfo.getCaptureResult();
            Size inputSize = Objects.requireNonNull(inputImageInfo.getSize());
            Rect validImageRegion = SemCaptureResult.get(result, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
            Size workingSize;
            Size workingStrideSize;

            // Working size is what native reads from the input, and working stride describes its
            // layout. An invalid valid-image region or a super night dynamic-shot capture falls
            // back to the full input with its real row stride and height slice.
            if (ImageUtils.isInvalidRect(validImageRegion) ||
                    DynamicShotUtils.isSuperNightDsMode(DynamicShotUtils.getDsMode(SemCaptureResult.get(result, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)))) {
                // If Valid Image Region is null or invalid, it is made by input size.
                CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "[processPicture] processYUV: Valid Image Region is null or invalid." +
                        " so, it made by input picture size.");
                validImageRegion = new Rect(0, 0, inputSize.getWidth(), inputSize.getHeight());
                workingSize = inputSize;
                workingStrideSize = new Size(inputImageInfo.getStrideInfo().getRowStride(), inputImageInfo.getStrideInfo().getHeightSlice());
            } else {
                Size validSize = new Size(validImageRegion.width(), validImageRegion.height());
                // A region matching the input size keeps the input strides. A smaller region is
                // treated as tightly packed: a 4000x3000 input with a 3840x2880 region gives a
                // working size and stride of 3840x2880.
                if (inputSize.getWidth() == validImageRegion.width() &&
                        inputSize.getHeight() == validImageRegion.height()) {
                    workingSize = validSize;
                    workingStrideSize = new Size(inputImageInfo.getStrideInfo().getRowStride(), inputImageInfo.getStrideInfo().getHeightSlice());
                } else {
                    workingSize = validSize;
                    workingStrideSize = validSize;
                }
            }

            CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "[processPicture] processYUV: Picture Size %s, Valid Image Region %s, input strideInfo %s"
                    , inputSize, validImageRegion, workingStrideSize);

            // Dual-pixel data is forwarded, with its own size, only when the bundle carries it.
            Optional.ofNullable(extraBundle.get(ExtraBundle.MULTI_PICTURE_DATA_DUAL_PIXEL)).ifPresent(
                    (ImageBuffer dualPixel) -> {
                        CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "[processPicture] processYUV: set dual-pixel data(" + dualPixel + ").");
                        nativeCall(NATIVE_COMMAND_SET_DUAL_PIXEL_BUFFER, dualPixel, dualPixel.getImageInfo().getSize());
                    }
            );

            extraBundle.put(ExtraBundle.SINGLE_BOKEH_INFO_NEED_CROP_PICTURE, Boolean.FALSE);
            /* init */
            /* create result image info */
            ImageInfo info = inputImageInfo;
            // info is the input's own ImageInfo object, so setting its stride below also changes
            // the picture's info. The result stride grows to cover the output size: an input
            // stride of 4032x3024 with a 4080x3060 output gives 4080x3060, while a 4000x3000
            // output keeps 4032x3024.
            StrideInfo resultStrideInfo = inputImageInfo.getStrideInfo();
            if (mOutputPictureSize.getWidth() > inputImageInfo.getStrideInfo().getRowStride() || mOutputPictureSize.getHeight() > inputImageInfo.getStrideInfo().getHeightSlice()) {
                resultStrideInfo = new StrideInfo(new Size(Math.max(mOutputPictureSize.getWidth(), inputImageInfo.getStrideInfo().getRowStride()),
                        Math.max(mOutputPictureSize.getHeight(), inputImageInfo.getStrideInfo().getHeightSlice())));
            }
            // The NV21 size of the output at that stride decides whether mResultBuffer can be
            // reused.
            final int resultBufferSize = ImageUtils.getNV21BufferSize(
                    mOutputPictureSize, resultStrideInfo);

            // The buffer is reallocated only when its capacity differs, and the old one is
            // released first; otherwise the same buffer is rewound and written again.
            if (mResultBuffer == null || mResultBuffer.capacity() != resultBufferSize) {
                CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "[processPicture] processYUV: allocate resultBuffer - " + resultBufferSize);
                Optional.ofNullable(mResultBuffer).ifPresent(DirectBuffer::release);
                mResultBuffer = DirectBuffer.allocate(resultBufferSize);
            }
            mResultBuffer.rewind();
            // reuse input image info with output size
            if (!Objects.equals(resultStrideInfo, inputImageInfo.getStrideInfo())) {
                info.setStrideInfo(resultStrideInfo);
            }

            CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "[processPicture] processYUV: output strideInfo %s", info.getStrideInfo());

            /* config */
            Face[] faces = extraBundle.get(ExtraBundle.SINGLE_BOKEH_INFO_PREVIEW_FACES);
            // Only the first AF metering rectangle is used. With none, afRegion stays null and is
            // passed as null to the conversion and to native.
            MeteringRectangle[] afRegionArrays = SemCaptureResult.get(result, CaptureResult.CONTROL_AF_REGIONS);
            Rect afRegion = null;
            if (afRegionArrays != null && afRegionArrays.length > 0) {
                afRegion = afRegionArrays[0].getRect();
            }
            // The stream type is read only on sensors that have the crop feature; otherwise null
            // is passed when looking up the active array size.
            Integer sensorStreamType = mCamCapability.getSamsungFeatureSensorCropAvailable()
                    ? SemCaptureResult.get(result, SemCaptureResult.SENSOR_STREAM_TYPE) : null;
            Rect beforeDeviceLevelLDCActiveArraySize = mCamCapability.getSensorInfoActiveArraySize(sensorStreamType);
            // Samsung's crop region key takes precedence, and the standard camera2 key is the
            // fallback.
            Rect scalerCropRegion = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SCALER_CROP_REGION))
                    .orElse(SemCaptureResult.get(result, CaptureResult.SCALER_CROP_REGION));

            CalculationUtils.convertRectActiveArrayBaseToImageBase(afRegion, inputSize, beforeDeviceLevelLDCActiveArraySize, scalerCropRegion);
            // The configured preview size is used when it is set with a positive width; otherwise
            // the size recorded in the bundle is used to normalize the preview faces.
            Size previewSize = mPreviewSize != null && mPreviewSize.getWidth() > 0 ? mPreviewSize : extraBundle.get(ExtraBundle.SINGLE_BOKEH_INFO_PREVIEW_SIZE);
            convertDataImageBaseToNormalizeArrayBase(faces, previewSize);

            //convert hwface to picture size
            android.hardware.camera2.params.Face[] hwFace = SemCaptureResult.get(result, CaptureResult.STATISTICS_FACES);
            // Hardware faces are converted against the working size rather than the full input
            // size, so they match the region native reads.
            setPictureHwFaceInfo(workingSize, hwFace, beforeDeviceLevelLDCActiveArraySize, scalerCropRegion);
            if (mIsBokehRelightSupport) {
                extraBundle.put(ExtraBundle.SINGLE_BOKEH_INFO_RELIGHT_SUPPORTED, true);
            }

            // Thermal and memory state are refreshed before every capture so native sees current
            // values.
            setOverHeatLevel(result, extraBundle);
            setMemoryInfo();

            // Each value below defaults to zero when the metadata is missing.
            int brightness = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE)).orElse(0);
            int exposureCompensation = Optional.ofNullable(SemCaptureResult.get(result, CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION)).orElse(0);
            // Only the first sensitivity entry is used.
            int agcGain = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SENSOR_WDR_SENSITIVITY)).orElse(new int[]{0, 0})[0];
            // Exposure time in nanoseconds becomes whole milliseconds: 33,333,333 ns gives 33.
            int exposureTime = (int) (Optional.ofNullable(SemCaptureResult.get(result, CaptureResult.SENSOR_EXPOSURE_TIME)).orElse(0L) / 1000 / 1000);
            int gyroState = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SENSOR_GYRO_STATE)).orElse(0);
            // Focus distance in diopters is scaled by 1000 and truncated: 2.5 gives 2500.
            int focusDistance = (int) (Optional.ofNullable(SemCaptureResult.get(result, CaptureResult.LENS_FOCUS_DISTANCE)).orElse(0f) * 1000);
            int[][] landmarkX = extraBundle.get(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_LANDMARK_X);
            int[][] landmarkY = extraBundle.get(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_LANDMARK_Y);
            byte[] previewColor = extraBundle.get(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_COLOR);
            int previewColorType = Optional.ofNullable(extraBundle.get(ExtraBundle.SINGLE_BOKEH_DATA_PREVIEW_COLOR_FORMAT)).orElse(0);
            int colorTemperature = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_COLOR_TEMPERATURE)).orElse(0);

            // The working stride describes how the input is read, and resultStrideInfo describes
            // the layout written into mResultBuffer.
            SingleBokehCaptureParam captureParam = new SingleBokehCaptureParam(workingSize, new StrideInfo(workingStrideSize), resultStrideInfo, faces, afRegion, landmarkX, landmarkY, previewColor, previewColorType, brightness, exposureCompensation, agcGain, exposureTime, gyroState, focusDistance, DynamicShotUtils.getDsMode(SemCaptureResult.get(result, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)), colorTemperature);
            // When native processing fails, the picture is still delivered, without bokeh; debug
            // info is attached and cleared on both paths.
            if (!nativeCall2(NATIVE_COMMAND_PROCESS_BOKEH_FOR_CAPTURE, picture, mResultBuffer, captureParam)) {
                CLog.e(SEC_SINGLE_BOKEH_V2_TAG, "[processPicture] processYUV fail - process SingleBokeh for capture fail");
                info.setExtraDebugInfoApp4(mDebugInfo);
                mDebugInfo = null;
                // When the working size already equals the output size, the input picture is
                // returned as it is.
                if (workingSize.equals(mOutputPictureSize)) {
                    CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "processPicture X");
                    return picture;
                }
                // Otherwise mResultBuffer is copied into a new ImageBuffer that carries the output
                // size, and both buffers are rewound so later readers start at position 0.
                mResultBuffer.rewind();
                mResultImageInfo.copyFrom(info);
                mResultImageInfo.setSize(mOutputPictureSize);
                final ImageBuffer resizedResultBuffer = ImageBuffer.allocate(mResultBuffer.capacity(), mResultImageInfo);
                resizedResultBuffer.put(mResultBuffer);
                resizedResultBuffer.rewind();
                mResultBuffer.rewind();
                CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "processPicture X");
                return resizedResultBuffer;
            }
            info.setExtraDebugInfoApp4(mDebugInfo);
            mDebugInfo = null;
            //output return
            mResultBuffer.rewind();
            mResultImageInfo.copyFrom(info);
            mResultImageInfo.setSize(mOutputPictureSize);
            CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "processPicture X");
            return sendNextNode(extraBundle);
        } catch (InvalidOperationException e) {
            CLog.e(SEC_SINGLE_BOKEH_V2_TAG, "processPicture X: fail - " + e);
            mNodeCallback.onError(3);
            return null;
        }
    }

    private void setMemoryInfo() {
        // Sends available memory and the low-memory threshold, both in bytes as ActivityManager
        // reports them.
        ActivityManager.MemoryInfo memInfo = MemoryUtils.getMemoryInfo(mActivityManager);
        CLog.v(SEC_SINGLE_BOKEH_V2_TAG, "processPicture: memoryInfo = {" +
                "available %d, threshold %d}", memInfo.availMem, memInfo.threshold);
        nativeCall(NATIVE_COMMAND_SET_MEMORY_INFO, memInfo.availMem, memInfo.threshold);
    }

    /**
     * A hint in the bundle takes precedence over the capture result's hint; with neither, level 0
     * is sent.
     */
    private void setOverHeatLevel(TotalCaptureResult result, ExtraBundle bundle) {
        Integer overHeatHint = bundle.get(ExtraBundle.REALTIME_OVER_HEAT_HINT);
        if (overHeatHint == null) {
            overHeatHint = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_OVER_HEAT_HINT)).orElse(0);
        }
        CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "processPicture: overHeatHint = 0x%X", overHeatHint);
        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
    }

    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> extraInitParams) {
        // The enable flags are sent before the base class runs its initialization.
        tryNativeCall(NATIVE_COMMAND_INIT_ENABLE, mIsLite, mEnablePreview, mEnableCapture);
        super.onInitialized(extraInitParams);
    }

    @Override
    public synchronized ImageBuffer processDepthMap(ImageBuffer depthMap, ExtraBundle extraBundle) {
        try {
            // The depth buffer is rewound first so the copy from the depth map fills it from
            // position 0. Without a depth buffer the depth map passes through unchanged.
            if (mDepthBuffer != null) {
                mDepthBuffer.rewind();
                depthMap.get(mDepthBuffer);
            }
            return depthMap;
        } catch (Exception e) {
            CLog.e(SEC_SINGLE_BOKEH_V2_TAG, "processDepthMap fail - " + e);
            return null;
        }
    }

    @Override
    public ImageBuffer processPictureJpeg(ImageBuffer picture, ExtraBundle extraBundle) {
        CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "processPicture E: picture [%s]", picture);
        synchronized (mPictureLock) {
            /* original picture */
            if (extraBundle.get(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER) != null) {
                // The bytes are copied out and the picture is rewound so later readers can still
                // read it from the start.
                byte[] data = new byte[picture.capacity()];
                picture.get(data);
                picture.rewind();
                CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "processPicture: set SefData - origin image(JPEG)");
                mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_ORIGINAL_JPEG, data);
                // The original is already kept in the SEF map, so the bundle is told not to keep
                // it separately.
                extraBundle.put(ExtraBundle.JPEG_INFO_NEED_KEEP_ORIGIN_IMAGE, Boolean.FALSE);

                picture = extraBundle.get(ExtraBundle.DATA_EXTRA_IMAGE_BUFFER);
                picture.rewind();
                CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "processPicture: get origin image(NV21) [%s]", picture);
            }

            // Neither case matches for other formats, so control falls out of the lock and null is
            // returned.
            switch (picture.getImageInfo().getFormat()) {
                case JPEG:
                    byte[] data = new byte[picture.capacity()];
                    picture.get(data);
                    picture.rewind();
                    CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "processPicture: set SefData - origin image");
                    mSefNodeParamMap.put(SefNode.SefNodeParam.SINGLE_BOKEH_ORIGINAL_JPEG, data);

                    CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "processPicture X");
                    return sendNextNode(extraBundle);
                case YUV_420_888:
                    return processYUV(picture, extraBundle);
            }
        }
        CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "processPicture X");
        return null;
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer picture, ExtraBundle extraBundle) {
        CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "processPicture E: picture [%s]", picture);
        synchronized (mPictureLock) {
            return processYUV(picture, extraBundle);
        }
    }

    @Override
    public synchronized Image processPreview(Image yuv, ExtraBundle extraBundle) {
        try {
            nativeCall(NATIVE_COMMAND_PROCESS_BOKEH, NativeUtils.getNativeContext(yuv), mDepthBuffer, new StrideInfo(yuv));
            if (mDepthBuffer != null) {
                mDepthBuffer.rewind();
            }
            return yuv;
        } catch (InvalidOperationException e) {
            CLog.e(SEC_SINGLE_BOKEH_V2_TAG, "processPreview fail - " + e);
            return null;
        }
    }

    @Override
    public synchronized void reconfigure(SingleBokehNodeBase.SingleBokehInitParam initParam) {
        CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "reconfigure - %s", initParam);
        // Reconfiguring releases the depth buffer and drops any collected SEF data, so nothing
        // from the previous configuration reaches the next picture.
        if (mDepthBuffer != null) {
            mDepthBuffer.release();
            mDepthBuffer = null;
        }
        // mResultImageInfo is replaced with a fresh instance, so no field from the previous
        // configuration carries over.
        mPreviewSize = initParam.previewSize;
        mEnablePreview = initParam.enablePreview;
        mEnableCapture = initParam.enableCapture;
        mIsLite = initParam.isLite;
        mSensorOrientation = Objects.requireNonNull(initParam.camCapability.getSensorOrientation());
        mResultImageInfo = ImageInfo.create();
        mSefNodeParamMap.clear();

        // Native is re-initialized only when it is already initialized and the lens facing
        // changes. The check reads the old mLensFacing, so it must run before mLensFacing is
        // updated below. A failed init throws InvalidOperationException and leaves mLensFacing
        // unchanged.
        if (isInitialized() && !Objects.equals(mLensFacing, initParam.camCapability.getLensFacing())) {
            nativeCall(NATIVE_COMMAND_INIT_ENABLE, mIsLite, mEnablePreview, mEnableCapture);
            if (!nativeCall(NATIVE_COMMAND_INIT, mPreviewSize, initParam.camCapability.getLensFacing())) {
                throw new InvalidOperationException("onInitialized fail - init lib fail");
            }
        }

        mLensFacing = Objects.requireNonNull(initParam.camCapability.getLensFacing());
    }

    @Override
    public int getRelightLevel() {
        return mRelightLevel;
    }

    @Override
    public void setPreviewHwFaceInfo(Face[] hwFaceInfo, Rect beforeDeviceLevelLDCActiveArraySize, Rect scalerCropRegion) {
        // A null face array is logged and no native call is made.
        if (hwFaceInfo == null) {
            CLog.w(SEC_SINGLE_BOKEH_V2_TAG, "setPreviewHWFaceInfo: faces is null");
            return;
        }

        int faceNum = hwFaceInfo.length;
        Rect[] hwFaceBounds = new Rect[faceNum];
        // Each face's bounds are converted against the preview size, and the face array is then
        // sent to native.
        for (int i = 0; i < faceNum; ++i) {
            hwFaceBounds[i] = hwFaceInfo[i].getBounds();
            CalculationUtils.convertRectActiveArrayBaseToImageBase(hwFaceBounds[i], mPreviewSize,
                    beforeDeviceLevelLDCActiveArraySize, scalerCropRegion);
        }
        tryNativeCall(NATIVE_COMMAND_SET_PREVIEW_HW_FACE_INFO, hwFaceInfo);
    }

    public void setPictureHwFaceInfo(Size workingSize, Face[] hwFaceInfo, Rect beforeDeviceLevelLDCActiveArraySize, Rect scalerCropRegion) {
        // Works the same way as setPreviewHwFaceInfo, but converts the bounds against the
        // picture's working size instead of the preview size.
        CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "setPictureHwFaceInfo");
        if (hwFaceInfo == null) {
            CLog.w(SEC_SINGLE_BOKEH_V2_TAG, "setPictureHWFaceInfo: faces is null");
            return;
        }

        int faceNum = hwFaceInfo.length;
        Rect[] hwFaceBounds = new Rect[faceNum];
        CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "setPictureHwFaceInfo: face num=" + hwFaceInfo.length);
        for (int i = 0; i < faceNum; ++i) {
            hwFaceBounds[i] = hwFaceInfo[i].getBounds();
            CalculationUtils.convertRectActiveArrayBaseToImageBase(hwFaceBounds[i], workingSize,
                    beforeDeviceLevelLDCActiveArraySize, scalerCropRegion);
        }
        tryNativeCall(NATIVE_COMMAND_SET_PICTURE_HW_FACE_INFO, hwFaceInfo);
    }

    @Override
    public void setPreviewResult(CaptureResult result) {
        // Each value is sent to native only when it differs from the last one sent, so unchanged
        // metadata on successive preview frames costs no native call.
        Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE))
                .filter(newValue -> mPreviewBV != newValue)
                .ifPresent(newValue -> {
                    mPreviewBV = newValue;
                    tryNativeCall(NATIVE_COMMAND_PROPERTY, PORTRAIT_PROPERTY_CAMERA_BV, mPreviewBV);
                });
        Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_COLOR_TEMPERATURE))
                .filter(newValue -> mPreviewColorTemperature != newValue)
                .ifPresent(newValue -> {
                    mPreviewColorTemperature = newValue;
                    tryNativeCall(NATIVE_COMMAND_PROPERTY, PORTRAIT_PROPERTY_CAMERA_COLOR_TEMPERATURE, mPreviewColorTemperature);
                });
    }

    @Override
    public void setRelightLevel(int iRelightLevel){
        CLog.i(SEC_SINGLE_BOKEH_V2_TAG, "setRelightLevel "+ iRelightLevel);
        // Once called, relight stays marked as supported, so processYUV flags it for every later
        // picture.
        mIsBokehRelightSupport = true;
        mRelightLevel = iRelightLevel;
        tryNativeCall(NATIVE_COMMAND_RELIGHT_LEVEL, iRelightLevel);
    }

    /* config */
    private static final int PORTRAIT_PROPERTY_CAMERA_BV = 1100;
    /**
     * Property ids passed with NATIVE_COMMAND_PROPERTY by setPreviewResult, each followed by the
     * new value.
     */
    private static final int PORTRAIT_PROPERTY_CAMERA_COLOR_TEMPERATURE = 1110;
}
