/*
 * Feeds a burst of YUV frames one at a time into a native low-light HDR engine and returns the
 * merged picture after the last frame. For each frame, processPictureYuv records the valid region,
 * capture type and stride, then builds an ExtraCaptureInfo. On the first frame it also sends
 * effect type, sensor info and shooting mode, and prepares the native capture. Every frame then
 * sends face rectangles and the frame buffer. Once the input count is reached, makeLlHdr fetches
 * the result and tags it with the first frame's capture result. Native callbacks forward progress
 * through the node callback and store debug info that is attached to the output.
 */
package com.samsung.android.camera.core2.node.llhdr.mpi.v1;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.llhdr.LlHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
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
import java.util.concurrent.ConcurrentHashMap;

/**
 * LlHdr node implementation.
 */
public class MpiLlHdrNode extends LlHdrNodeBase {
    private static final CLog.Tag MPI_LLHDR_V1_TAG = new CLog.Tag("V1/MpiLlHdrNode");

    /**
     * Command ids 100 to 107 are this node's native protocol, each with the argument types the
     * native side expects; init takes the lens facing.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Void>(100, Integer.class) {
            };

    /**
     * Prepare capture takes input count, dynamic shot mode and frame size, in that order.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE =
            new NativeNode.Command<Integer>(101, Integer.class, Integer.class, Size.class) {
            };

    /**
     * Set input data returns an Integer status, where 0 is success and anything else is treated as
     * failure by processPictureYuv.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA =
            new NativeNode.Command<Integer>(102, DirectBuffer.class, Rect.class, ExtraCaptureInfo.class) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO =
            new NativeNode.Command<Void>(103, Rect[].class, Rect.class, Rect.class) {
            };

    /**
     * Make command takes no arguments and returns the merged picture, or null on failure.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_LLHDR =
            new NativeNode.Command<DirectBuffer>(104) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CAMERA_SENSOR_INFO =
            new NativeNode.Command<Void>(105, String.class, String.class) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOOTING_MODE =
            new NativeNode.Command<Void>(106, Integer.class) {
            };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EFFECT_TYPE =
            new NativeNode.Command<Void>(107, Integer.class) {
            };

    /**
     * Event ids that native code posts back, routed through mNativeCallbacks registered in the
     * constructor.
     */
    private static final int NATIVE_CALLBACK_PROGRESS = 1;
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;

    private final LlHdrNodeBase.NodeCallback mNodeCallback;

    /**
     * Only the debug-info callback writes this, so a result carries whatever debug info was last
     * posted, possibly from an earlier burst if none arrived since.
     */
    private byte[] mDebugInfo = null;

    private int mLensFacing;
    private int mCaptureType;
    private Rect mValidImgRegion;
    private StrideInfo mStrideInfo;
    /**
     * The bundle of the most recent frame, which progress events report against.
     */
    private ExtraBundle mLastBundle;
    private boolean mAvailableFlipMode;
    private ExtraCaptureInfo mLlHdrExtraInfo;
    private CamCapability mCamCapability;
    /**
     * Set on the first frame and cleared in makeLlHdr, so each burst's output carries the first
     * frame's capture result.
     */
    private TotalCaptureResult mRepresentingCaptureResult;

    /**
     * The callbacks read mNodeCallback only when an event arrives, so registering them before the
     * field is assigned is harmless as long as no event fires during construction.
     */
    public MpiLlHdrNode(MultiFrameNodeBase.MultiFrameInitParam param, LlHdrNodeBase.NodeCallback callback) {
        super(1110100, MPI_LLHDR_V1_TAG, true);

        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void data, Void extraData) {
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void obj, Void extraObj) {
                if (debugInfo != null) {
                    CLog.i(MPI_LLHDR_V1_TAG, "LlHdrDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(MPI_LLHDR_V1_TAG, "LlHdrDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        ConditionChecker.checkNotNull(callback, "callback");

        // Flipped faces are only considered when the capability lists more than one scaler flip
        // mode.
        mAvailableFlipMode = param.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = param.getCamCapability();

        // A missing lens facing throws NullPointerException here and aborts construction.
        mLensFacing = Objects.requireNonNull(mCamCapability.getLensFacing());

        mNodeCallback = callback;
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> argMap) {
        // Native init is sent before the base handles argMap, so the engine knows the lens facing
        // before any queued commands run.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        super.onInitialized(argMap);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer srcBuffer, ExtraBundle extraBundle) {
        CLog.i(MPI_LLHDR_V1_TAG, "processPicture E");
        try {
            ImageInfo imageInfo = srcBuffer.getImageInfo();
            TotalCaptureResult captureResult = Objects.requireNonNull(imageInfo.getCaptureResult());

            // Order matters: setExtraInfo reads mCaptureType and mStrideInfo set by setInputValue,
            // and processFirstPicture reads mLlHdrExtraInfo built by setExtraInfo.
            setInputValue(captureResult, imageInfo, extraBundle);
            setExtraInfo(captureResult, extraBundle);

            if (getCurrentCount() == 1) {
                processFirstPicture(imageInfo, extraBundle);
            }

            // Face info is sent before each frame's buffer, including the first, so it follows any
            // capability processFirstPicture just swapped in.
            setFaceInfo(captureResult);
            int result = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, srcBuffer, mValidImgRegion, mLlHdrExtraInfo);
            if (result != 0) {
                CLog.e(MPI_LLHDR_V1_TAG, "processPicture X: failed to set input data");
                mNodeCallback.onError(extraBundle);
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(MPI_LLHDR_V1_TAG, "processPicture X: fail - " + e);
            mNodeCallback.onError(extraBundle);
            return null;
        }

        // Reached only after the current frame was accepted, so the merge runs after all inputs,
        // including this last one, are in.
        if (isMaxInputCount()) {
            return makeLlHdr(srcBuffer, extraBundle);
        } else {
            CLog.i(MPI_LLHDR_V1_TAG, "processPicture X");
            return null;
        }
    }

    /**
     * Per-burst setup, run once, that ends by preparing the native capture with the full input
     * count. Example: a 5-frame burst of 4000x3000 sends prepareCapture(5, dsMode, 4000x3000).
     */
    private void processFirstPicture(ImageInfo imageInfo, ExtraBundle extraBundle) {
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture");
        Objects.requireNonNull(imageInfo.getSize());
        TotalCaptureResult representingCaptureResult = Objects.requireNonNull(imageInfo.getCaptureResult());
        mRepresentingCaptureResult = representingCaptureResult;

        // From here until reconfigure, setFaceInfo uses the bundle's capability instead of the one
        // given at construction.
        mCamCapability = extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY);

        setEffectType(extraBundle);
        // Physical id and sensor name come from the extra info built for this first frame.
        setCameraSensorInfo(mLlHdrExtraInfo.getRunningPhysicalId(), mLlHdrExtraInfo.getSensorName());
        setShootingMode(SemCaptureResult.get(representingCaptureResult, SemCaptureResult.CONTROL_SHOOTING_MODE));

        int dsMode = DynamicShotUtils.getDsMode(SemCaptureResult.get(
                representingCaptureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
        prepareCapture(getMaxInputCount(), dsMode, imageInfo.getSize());
    }

    /**
     * Example: a 4000x3000 frame with region (0,0,4000,3000) gives capture type 0, while a
     * 3000x3000 region gives 1. A null or invalid region is replaced by the full frame, which
     * therefore always yields 0.
     */
    private void setInputValue(TotalCaptureResult captureResult, ImageInfo imageInfo, ExtraBundle extraBundle) {
        mLastBundle = extraBundle;

        Size inputSize = Objects.requireNonNull(imageInfo.getSize());
        mStrideInfo = imageInfo.getStrideInfo();
        mValidImgRegion = SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        if (ImageUtils.isInvalidRect(mValidImgRegion)) {
            CLog.i(MPI_LLHDR_V1_TAG, "[processPicture] setInputValue: Valid Image Region is null or invalid. so, it made by input picture size.");
            mValidImgRegion = new Rect(0, 0, inputSize.getWidth(), inputSize.getHeight());
        }

        // 0 when the valid region covers the whole picture, 1 otherwise
        if (mValidImgRegion.width() == inputSize.getWidth() && mValidImgRegion.height() == inputSize.getHeight()) {
            mCaptureType = 0;
        } else {
            mCaptureType = 1;
        }

        CLog.i(MPI_LLHDR_V1_TAG, "[processPicture] setInputValue: Current Count=%d/%d, Picture Size=%s, Valid Image Region=%s, CaptureType=%d",
                getCurrentCount(), getMaxInputCount(), inputSize, mValidImgRegion, mCaptureType);
    }

    private void setExtraInfo(TotalCaptureResult captureResult, ExtraBundle extraBundle) {
        // Builds fresh each frame from that frame's result and bundle, so the stored info always
        // describes the latest input.
        mLlHdrExtraInfo = new ExtraCaptureInfo.Builder(MPI_LLHDR_V1_TAG, captureResult, extraBundle)
                .setCaptureType(mCaptureType)
                .setHdrMode()
                .setWdrSensitivity()
                .setBrightnessValueFromCaptureEv()
                .setExposureTime()
                .setWdrExposureTime()
                .setExposureCompensation()
                .setZoomRatio()
                .setSensorGyroState()
                .setJpegOrientation()
                .setRunningPhysicalId()
                .setSensorName()
                .setFaceToneWeight()
                .setSceneDetectionInfo()
                .setStrideInfo(mStrideInfo)
                .setProcessType()
                .build();
    }

    private void setFaceInfo(TotalCaptureResult captureResult) {
        CLog.i(MPI_LLHDR_V1_TAG, "[processPicture] setFaceInfo");
        // The stream type is only looked up when sensor crop is available; otherwise null is
        // passed to select the active array size.
        Integer streamType = mCamCapability.getSamsungFeatureSensorCropAvailable()
                ? SemCaptureResult.get(captureResult, SemCaptureResult.SENSOR_STREAM_TYPE)
                : null;
        Rect arrayRect = Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(streamType));
        Face[] faces = SemCaptureResult.get(captureResult, CaptureResult.STATISTICS_FACES);
        // With no face statistics, no face command is sent for this frame.
        if (faces == null) {
            CLog.w(MPI_LLHDR_V1_TAG, "[processPicture] setFaceInfo: faces is null");
            return;
        }

        // Faces are mirrored only when flip modes are available and the flip mode key equals 1; a
        // missing key compares unequal and means no flip.
        boolean isHflipApplied = mAvailableFlipMode && Objects.equals(SemCaptureResult.get(
                captureResult,  SemCaptureResult.SCALER_FLIP_MODE), Integer.valueOf(1));

        Rect[] facesRect = new Rect[faces.length];
        int faceCount = facesRect.length;
        CLog.i(MPI_LLHDR_V1_TAG, "[processPicture] setFaceInfo: face num=" + faces.length);
        for (int i = 0; i < faceCount; i++) {
            facesRect[i] = faces[i].getBounds();
            if (isHflipApplied) {
                // Mirrors each face within the active array width, for example an array 4000 wide
                // maps a left edge of 100 to the opposite side.
                CalculationUtils.convertRectToHorizontalFlippedRect(facesRect[i],
                        new Size(arrayRect.width(), arrayRect.height()));
            }
        }

        // The vendor crop region is preferred, and the standard crop region key is the fallback
        // when it is absent.
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(captureResult, CaptureResult.SCALER_CROP_REGION));
        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, facesRect, cropRegion, arrayRect);
    }

    private void setCameraSensorInfo(String runningPhysicalId, String sensorName) {
        CLog.i(MPI_LLHDR_V1_TAG, "[pictureProcess] setCameraSensorInfo: cameraId=%s, sensorName=%s", runningPhysicalId, sensorName);
        nativeCall(NATIVE_COMMAND_SET_CAMERA_SENSOR_INFO, runningPhysicalId, sensorName);
    }

    private void prepareCapture(int inputCount, int dsMode, Size inputSize) {
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, inputCount, dsMode, inputSize);
    }

    private void setShootingMode(Integer shootingMode) {
        // A missing shooting mode is sent as 0.
        nativeCall(NATIVE_COMMAND_SET_SHOOTING_MODE, (shootingMode != null) ? shootingMode : 0);
    }

    private void setEffectType(ExtraBundle extraBundle) {
        final ConcurrentHashMap<Integer, Object> cameraMakerPrivateValues = extraBundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS);
        int effectType = 0;
        if (cameraMakerPrivateValues != null) {
            // Absent keys default to filter mode 0 and beauty-ignore false.
            int filterModeValue = (int) Optional.ofNullable(cameraMakerPrivateValues.get(MakerPrivateKey.FILTER_MODE)).orElse(0);
            CLog.i(MPI_LLHDR_V1_TAG, "[processPicture] setEffectType: FILTER_MODE value=" + filterModeValue);

            boolean isBeautyEffectIgnored = (boolean) Optional.ofNullable(cameraMakerPrivateValues.get(
                    MakerPrivateKey.BEAUTY_EFFECT_IGNORE)).orElse(false);
            CLog.i(MPI_LLHDR_V1_TAG, "[processPicture] setEffectType: BEAUTY_EFFECT_IGNORE value=" + isBeautyEffectIgnored);

            // Example: filter mode 100 with beauty not ignored gives FACE_RETOUCHING plus
            // BASIC_FILTER; 102 adds MY_FILTER; any other value adds no filter bit. Without the
            // private-key map the type stays 0.
            effectType = !isBeautyEffectIgnored ? MultiFrameNodeBase.EffectType.FACE_RETOUCHING.getMaskBit() : 0;

            if (filterModeValue == 100) {
                effectType |= MultiFrameNodeBase.EffectType.BASIC_FILTER.getMaskBit();
            } else if (filterModeValue == 102) {
                effectType |= MultiFrameNodeBase.EffectType.MY_FILTER.getMaskBit();
            }
        }
        nativeCall(NATIVE_COMMAND_SET_EFFECT_TYPE, effectType);
    }

    private ImageBuffer makeLlHdr(ImageBuffer srcBuffer, ExtraBundle extraBundle) {
        TotalCaptureResult representingCaptureResult = mRepresentingCaptureResult;
        // Cleared before the native call, so a failed merge also leaves no stale result for the
        // next burst.
        mRepresentingCaptureResult = null;

        CLog.i(MPI_LLHDR_V1_TAG, "[processPicture] makeMfHdr E");
        DirectBuffer picture = nativeCall(NATIVE_COMMAND_MAKE_LLHDR);
        CLog.i(MPI_LLHDR_V1_TAG, "[processPicture] makeMfHdr X");

        if (picture == null) {
            CLog.e(MPI_LLHDR_V1_TAG, "processPicture X: failed to make hdr");
            mNodeCallback.onError(extraBundle);
            return null;
        }

        // The output reuses the last frame's ImageInfo but replaces its capture result with the
        // first frame's.
        ImageBuffer resultBuffer = ImageBuffer.wrap(picture, srcBuffer.getImageInfo());
        resultBuffer.getImageInfo().setCaptureResult(representingCaptureResult);

        // The capture type written out is the one computed from the last frame.
        extraBundle.put(ExtraBundle.INFO_CAPTURE_TYPE, mCaptureType);
        CLog.i(MPI_LLHDR_V1_TAG, "processPicture: CaptureType %d", mCaptureType);

        resultBuffer.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);

        CLog.i(MPI_LLHDR_V1_TAG, "processPicture X");
        return resultBuffer;
    }

    @Override
    public void reconfigure(Object initParamObj) {
        super.reconfigure(initParamObj);

        MultiFrameNodeBase.MultiFrameInitParam param = (MultiFrameNodeBase.MultiFrameInitParam) initParamObj;
        CLog.i(MPI_LLHDR_V1_TAG, "reconfigure - %s", param);

        // Capability-derived fields are refreshed and init is resent so native code sees the new
        // lens facing.
        mAvailableFlipMode = param.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = param.getCamCapability();
        mLensFacing = Objects.requireNonNull(mCamCapability.getLensFacing());
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }
}
