/*
 * Runs picture restoration through a native node, with the path fixed by the restoration type
 * given at construction: multi-frame RAW through processPictureRaw or single YUV through
 * processPictureYuv. onInitialized sends the init command with lens facing and type before any
 * picture is processed. In the multi-RAW path the first frame of a burst sizes the shared output
 * buffer and sends per-burst settings, every frame sends per-frame metadata and its data, and only
 * the last frame yields an image. Native progress events and failures reach the caller through the
 * NodeCallback given at construction. mOutputBuffer is reused across calls and released on
 * deinitialization.
 */
package com.samsung.android.camera.core2.node.udc.samsung.v1;

import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode.Command;
import com.samsung.android.camera.core2.node.NativeNode.NativeCallback;
import com.samsung.android.camera.core2.node.udc.samsung.SecUdcNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class SecUdcNode extends SecUdcNodeBase {
    private static final CLog.Tag SEC_UDC_V1_TAG = new CLog.Tag("V1/SecUdcNode");
    /**
     * Key under which the progress callback is registered in mNativeCallbacks; native events with
     * this id are forwarded as progress values.
     */
    private static final int NATIVE_CALLBACK_PROGRESS = 2;

    /**
     * Each command pairs a numeric id with its argument types, and nativeCall must pass arguments
     * in exactly this order, for example INIT takes lens facing then restoration value.
     */
    private static final Command<Void> NATIVE_COMMAND_INIT = new Command<Void>(
            100,
            Integer.class,  // lens facing
            Integer.class   // restoration type
    ) {
    };
    private static final Command<Void> NATIVE_COMMAND_PREPARE_CAPTURE = new Command<Void>(
            101,
            Integer.class,             // burst count
            Size[].class,              // size
            Boolean.class
    ) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_BAYER_TYPE = new Command<Void>(
            103,
            Integer.class             // bayer type
    ) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_EXTRA_INFO = new Command<Void>(
            104,
            Face[].class,             // faces array
            Integer.class,            // flash state
            Integer.class             // color temperature
    ) {
    };
    /**
     * Returns whether native processing succeeded; false is turned into an error callback and a
     * null result.
     */
    private static final Command<Boolean> NATIVE_COMMAND_PROCESS_MULTI_RAW_UDC = new Command<Boolean>(
            105,
            DirectBuffer.class,              // input buffer
            ExtraCaptureInfo.class,
            DirectBuffer.class               // out buffer
    ) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_FLIP_MODE = new Command<Void>(
            106,
            Integer.class            // flip mode
    ) {
    };
    private static final Command<Void> NATIVE_COMMAND_SET_REFERENCE_EV = new Command<Void>(
            107,
            Integer.class               // ev
    ) {
    };
    /**
     * Takes no arguments; its byte array is attached to the output ImageInfo as app debug info.
     */
    private static final Command<byte[]> NATIVE_COMMAND_GET_DEBUG_INFO = new Command<byte[]>(
            108
    ) { };
    private static final Command<Boolean> NATIVE_COMMAND_PROCESS_SINGLE_YUV_UDC = new Command<Boolean>(
            109,
            BufferInfo.class,
            DirectBuffer.class
    ) { };

    /**
     * Replaced by reconfigure, while mRestorationType is final and fixes the processing path for
     * the node's lifetime.
     */
    private CamCapability mCamCapability;
    private final RestorationType mRestorationType;
    private int mLensFacing;
    private boolean mAvailableFlipMode;
    /**
     * Native output target, reused across captures; reallocated when the needed size changes and
     * released in onDeinitialized.
     */
    private DirectBuffer mOutputBuffer;
    private Size mResultCaptureSize;
    private Size mOutputBufferSize;
    private final NodeCallback mNodeCallback;
    /**
     * Set at the start of each multi-RAW frame so progress events report the bundle of the frame
     * being processed; before the first frame it is null.
     */
    private ExtraBundle mLastBundle;

    public SecUdcNode(SecUdcInitParam secUdcInitParam, NodeCallback callback) {
        super(4100100, SEC_UDC_V1_TAG, true);
        // Registered before the fields are set; it reads mNodeCallback when an event arrives, not
        // when it is registered.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void arg2, Void arg3) {
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });
        ConditionChecker.checkNotNull(callback, "callback");
        mCamCapability = secUdcInitParam.getCamCapability();
        mRestorationType = secUdcInitParam.getRstorationType();
        // Throws NullPointerException if the capability reports no lens facing, failing
        // construction; the value is unboxed to int.
        mLensFacing = Objects.requireNonNull(mCamCapability.getLensFacing());
        // Flip is treated as available only when more than one mode is listed, so a single listed
        // mode disables flip commands.
        mAvailableFlipMode = mCamCapability.getSamsungScalerFlipAvailableModes().length > 1;
        mNodeCallback = callback;
        CLog.i(SEC_UDC_V1_TAG, "SecUdcNode - RestorationType = %s", mRestorationType);
    }

    @Override
    protected void onInitialized(Map<Command<?>, Object[]> cmdMap) {
        CLog.i(SEC_UDC_V1_TAG, "initialized");
        // Sent before the superclass handles the command map, with the type's int value, for
        // example 0 for MULTI_RAW_FRAME_RESTORATION_TYPE_1.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing, mRestorationType.getValue());
        super.onInitialized(cmdMap);
    }

    @Override
    protected void onDeinitialized() {
        super.onDeinitialized();
        // Nulled after release so the next capture allocates a fresh buffer.
        if (mOutputBuffer != null) {
            mOutputBuffer.release();
            mOutputBuffer = null;
        }
    }

    @Override
    public ImageBuffer processPictureRaw(ImageBuffer buffer, final ExtraBundle bundle) {
        CLog.i(SEC_UDC_V1_TAG, "processPicture E");
        ImageBuffer outputBuffer = buffer;
        // Any other type logs an error and returns the input buffer unchanged.
        if (mRestorationType == RestorationType.MULTI_RAW_FRAME_RESTORATION_TYPE_1) {
            outputBuffer = processPictureMultiRaw(buffer, bundle);
        } else {
            CLog.e(SEC_UDC_V1_TAG, "processPicture - unsupported restorationType : " + mRestorationType);
        }

        CLog.i(SEC_UDC_V1_TAG, "processPicture X");
        return outputBuffer;
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer buffer, final ExtraBundle bundle) {
        CLog.i(SEC_UDC_V1_TAG, "processPicture E");
        ImageBuffer outputBuffer = buffer;
        // As in processPictureRaw, other types return the input unchanged.
        if (mRestorationType == RestorationType.SINGLE_YUV_FRAME_RESTORATION_TYPE_1) {
            outputBuffer = processPictureSingleYuv(buffer, bundle);
        } else {
            CLog.e(SEC_UDC_V1_TAG, "processPicture - unsupported restorationType : " + mRestorationType);
        }
        CLog.i(SEC_UDC_V1_TAG, "processPicture X");

        return outputBuffer;
    }

    private ImageBuffer processPictureMultiRaw(ImageBuffer buffer, final ExtraBundle bundle) {
        ImageBuffer outBuffer = null;
        ImageInfo imageInfo = buffer.getImageInfo();
        TotalCaptureResult captureResult = imageInfo.getCaptureResult();
        // Throws NullPointerException outside the try, since the catch below handles only
        // InvalidOperationException.
        Objects.requireNonNull(captureResult);
        mLastBundle = bundle;
        try {
            CLog.i(SEC_UDC_V1_TAG, "processPictureMultiRaw E : Current Count = %d/%d, Picture Size = %s",
                    getCurrentCount(), getMaxInputCount(), imageInfo.getSize());

            // A count of 1 marks the first frame of a burst; buffer sizing and per-burst native
            // setup happen only here.
            if (getCurrentCount() == 1) {
                // Uses the result size from the bundle when present, otherwise the input frame's
                // size.
                mResultCaptureSize = Optional.ofNullable(bundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE))
                        .orElse(imageInfo.getSize());
                CLog.i(SEC_UDC_V1_TAG, "processPictureMultiRaw : 1st capture");
                // The old buffer is released before a new one is allocated; otherwise the existing
                // one is reused.
                if (mOutputBuffer == null || mOutputBufferSize != mResultCaptureSize) {
                    if (mOutputBuffer != null) {
                        mOutputBuffer.release();
                    }

                    mOutputBuffer = DirectBuffer.allocate(ImageUtils.getNV21BufferSize(mResultCaptureSize));
                    CLog.i(SEC_UDC_V1_TAG, "processPictureMultiRaw allocated(" + mResultCaptureSize + ") : " + mOutputBuffer.capacity());
                    mOutputBufferSize = mResultCaptureSize;
                }
                // Cleared once per burst, so every frame of the burst writes into the same buffer.
                mOutputBuffer.clear();

                if (mAvailableFlipMode) {
                    // Sent only when flip is available and the result reports a flip mode.
                    Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_FLIP_MODE))
                            .ifPresent(v -> nativeCall(NATIVE_COMMAND_SET_FLIP_MODE, v));
                }
                Optional.ofNullable(bundle.get(ExtraBundle.CONTROL_PREVIEW_SENSOR_CAPTURE_EV))
                        .ifPresent(v -> nativeCall(NATIVE_COMMAND_SET_REFERENCE_EV, v));

                // Prepare gets the burst length, the input and result sizes, and a flag that is
                // true only when dsMode is 141.
                int dsMode = DynamicShotUtils.getDsMode(
                        SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
                CLog.i(SEC_UDC_V1_TAG, "dsMode = 0x%X ", dsMode);
                nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(),
                        new Size[]{imageInfo.getSize(), mResultCaptureSize}, dsMode == 141);
            }
            // Looked up per frame because the running physical camera can differ between frames;
            // no command is sent when the capability has no bayer type for it.
            String runningPhysicalId = SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
            Integer bayerType = mCamCapability.getSensorInfoColorFilterArrangement(runningPhysicalId);
            CLog.i(SEC_UDC_V1_TAG, "processPictureMultiRaw : bayerType = " + bayerType);
            if (bayerType != null) {
                nativeCall(NATIVE_COMMAND_SET_BAYER_TYPE, bayerType);
            }

            // Missing values fall back to FLASH_STATE_UNAVAILABLE and -1, while faces are passed
            // on as found, possibly null.
            Integer flashState = Optional.ofNullable(
                    SemCaptureResult.get(captureResult, CaptureResult.FLASH_STATE)).orElse(
                    CaptureResult.FLASH_STATE_UNAVAILABLE);
            Face[] faces = SemCaptureResult.get(captureResult, CaptureResult.STATISTICS_FACES);
            Integer colorTemperature = Optional.ofNullable(
                    SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_COLOR_TEMPERATURE)).orElse(-1);
            CLog.i(SEC_UDC_V1_TAG, "processPictureMultiRaw : flashState = %d, colorTemperature = %d", flashState,
                    colorTemperature);
            nativeCall(NATIVE_COMMAND_SET_EXTRA_INFO, faces, flashState, colorTemperature);

            ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(SEC_UDC_V1_TAG,
                    captureResult,
                    bundle).setRunningPhysicalId().setSensorName().setZoomRatio().setRawSensorInfo().setStrideInfo(
                    imageInfo.getStrideInfo()).setAwbGain().setCcm().setWdrSensitivity().setBrightnessValue()
                    .setExposureTime().setWdrExposureTime().setCaptureEv().setCropRegion().setJpegOrientation()
                    .setSensorGyroState()
                    .setNoiseIndex().setSensorGain().setBlackLevel().build();

            // A false result, or an InvalidOperationException from any native call in this block,
            // reports onError and returns null.
            if (!nativeCall(NATIVE_COMMAND_PROCESS_MULTI_RAW_UDC, buffer, extraCaptureInfo, mOutputBuffer)) {
                CLog.e(SEC_UDC_V1_TAG, "NATIVE_COMMAND_PROCESS_MULTI_RAW_UDC is failed");
                mNodeCallback.onError(bundle);
                return null;
            }
        } catch (InvalidOperationException e) {
            mNodeCallback.onError(bundle);
            return null;
        }

        // Frames before the last return null without an error callback, so callers tell failure
        // from a pending burst only by onError.
        if (isMaxInputCount()) {
            CLog.i(SEC_UDC_V1_TAG, "make UDC outBuffer");
            if (mOutputBuffer == null) {
                CLog.e(SEC_UDC_V1_TAG, "processPictureMultiRaw fail - process udc fail");
                mNodeCallback.onError(bundle);
                return null;
            }

            // Copies the input ImageInfo but gives it the result size, matching stride and
            // YUV_420_888 format; the debug-info command runs inside this copy step.
            ImageInfo outImageInfo = ImageInfo.createAfterCopy(imageInfo, copy -> {
                copy.setStrideInfo(new StrideInfo(mResultCaptureSize));
                copy.setSize(mResultCaptureSize);
                copy.setFormat(ImageFormat.YUV_420_888);
                copy.setExtraDebugInfoApp4(nativeCall(NATIVE_COMMAND_GET_DEBUG_INFO));
            });

            outBuffer = ImageBuffer.wrap(mOutputBuffer, outImageInfo);
            outBuffer.rewind();

            // Marks the bundle with capture type 3 for the finished output.
            bundle.put(ExtraBundle.INFO_CAPTURE_TYPE, 3);
        }

        CLog.i(SEC_UDC_V1_TAG, "processPictureMultiRaw X");
        return outBuffer;
    }

    private ImageBuffer processPictureSingleYuv(ImageBuffer buffer, final ExtraBundle bundle) {
        CLog.i(SEC_UDC_V1_TAG, "processPictureSingleYuv E");
        ImageInfo imageInfo = buffer.getImageInfo();

        // Sized to the input buffer's capacity, reallocating when it differs, for example after a
        // resolution change.
        if (mOutputBuffer == null || mOutputBuffer.capacity() != buffer.capacity()) {
            if (mOutputBuffer != null) {
                mOutputBuffer.release();
            }
            mOutputBuffer = DirectBuffer.allocate(buffer.capacity());
            CLog.i(SEC_UDC_V1_TAG, "processPictureSingleYuv allocated(" + imageInfo.getStrideInfo() + ") : " +
                    mOutputBuffer.capacity());
        }
        mOutputBuffer.clear();
        // Passes the input with its size and stride; false reports onError and returns null.
        if (!nativeCall(NATIVE_COMMAND_PROCESS_SINGLE_YUV_UDC, new BufferInfo(buffer, imageInfo.getSize(),
                imageInfo.getStrideInfo()), mOutputBuffer)) {
            CLog.e(SEC_UDC_V1_TAG, "NATIVE_COMMAND_PROCESS_SINGLE_YUV_UDC is failed");
            mNodeCallback.onError(bundle);
            return null;
        }
        // Reuses the input ImageInfo unchanged, as the output has the same size and format.
        ImageBuffer outBuffer = ImageBuffer.wrap(mOutputBuffer, imageInfo);
        outBuffer.rewind();
        CLog.i(SEC_UDC_V1_TAG, "processPictureSingleYuv X");
        return outBuffer;
    }

    @Override
    public void reconfigure(SecUdcInitParam secUdcInitParam) {
        CLog.i(SEC_UDC_V1_TAG, "reconfigure - %s", secUdcInitParam);
        // Updates flip availability and capability first; if the new capability reports no lens
        // facing, requireNonNull throws after these two are already changed.
        mAvailableFlipMode = secUdcInitParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = secUdcInitParam.getCamCapability();
        // Init is re-sent only when lens facing changes, always with the restoration type fixed at
        // construction.
        if (mLensFacing != Objects.requireNonNull(secUdcInitParam.getCamCapability().getLensFacing())) {
            mLensFacing = secUdcInitParam.getCamCapability().getLensFacing();
            nativeCall(NATIVE_COMMAND_INIT, mLensFacing, mRestorationType.getValue());
        }
    }
}
