/*
 * Drives a native multi-frame hybrid HDR engine from a burst of YUV frames. Each frame's capture
 * result becomes a series of native commands, and then the frame buffer is handed over. Once the
 * node's maximum input count is reached, the native side merges the frames into one output buffer.
 * The first frame of a burst (current count 1) fixes the output size and stride, capture type, HDR
 * mode, reference frame index and face rectangles, and prepares the native engine; later frames
 * only push EV, subclass commands and image data. Because fields carry this state from frame to
 * frame, frames must arrive in burst order.
 */
package com.samsung.android.camera.core2.node.hybridHdr.arcsoft;

import android.graphics.Rect;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Rational;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.DynamicShotExtraInfo;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.hybridHdr.HybridHdrNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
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

/**
 * Per-burst state lives in the fields below and is filled in by processPictureYuv and its helpers.
 * Subclasses can add per-frame native commands through nativeCallSpecificCommand.
 */
public class ArcHybridHdrNodeBase extends HybridHdrNodeBase {

    /**
     * Mode codes sent through NATIVE_COMMAND_SET_HDR_MODE; setHdrMode picks one from the
     * dynamic-shot mode.
     */
    private static final int HDR_MODE_LL_HDR = 0x0F;
    private static final int HDR_MODE_MF_HDR = 0x10;
    private static final int HDR_MODE_NN_HDR = 0x13;

    /**
     * Event ids that key the handlers in mNativeCallbacks; native events with these ids are routed
     * to the matching handler.
     */
    private static final int NATIVE_CALLBACK_PROGRESS = 1;
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;
    private static final int NATIVE_CALLBACK_OUTPUT_INFO = 3;

    /**
     * Each command pairs an id with its argument types, and its type parameter is what nativeCall
     * returns. The Integer results of PREPARE_CAPTURE and SET_INPUT_DATA are treated as failure
     * when non-zero; a null DirectBuffer from MAKE_HDR is also treated as failure.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Void>(100, Integer.class) {};
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE =
            new NativeNode.Command<Integer>(101, Integer.class, Size.class, ExtraCaptureInfo.class) {};
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA =
            new NativeNode.Command<Integer>(102, BufferInfo.class, Rect.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO =
            new NativeNode.Command<Void>(103, Rect[].class, Integer.class) {};
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_HDR =
            new NativeNode.Command<DirectBuffer>(104) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_HDR_MODE =
            new NativeNode.Command<Void>(105, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EV =
            new NativeNode.Command<Void>(106, Integer.class, Float.class, Float.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_REF_FRAME_INDEX =
            new NativeNode.Command<Void>(107, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_AI_DENOISE_DEBUG_INFO =
            new NativeNode.Command<Void>(108, byte[].class) {};

    private final NodeCallback mNodeCallback;

    /**
     * Bundle of the frame being processed, set in setInputValue. The progress and output-info
     * callbacks report against it.
     */
    private ExtraBundle mLastBundle;
    /**
     * Output size: the input image size, or the valid-region size when setOutputValue switches to
     * capture type 2.
     */
    private Size mResultSize;
    /**
     * Zero-based index of the reference frame within the burst, after the adjustment in
     * setRefFrameIndex.
     */
    private int mRefFrameIndex;
    /**
     * Stride of the input frames; rebuilt from the valid region when that region differs from the
     * image size.
     */
    private StrideInfo mInputStrideInfo;
    private StrideInfo mOutputStrideInfo;
    private Rect mValidImgRegion;
    /**
     * Capture result of the reference frame, held until makeHybridHdr attaches it to the merged
     * output.
     */
    private TotalCaptureResult mRepresentingCaptureResult;
    /**
     * 0 when the valid region matches the image, otherwise 1 or 2 as chosen in setOutputValue.
     */
    private int mCaptureType;
    /**
     * Copy of the latest debug bytes posted by native code, attached to the merged output; only
     * the debug-info callback changes it.
     */
    private byte[] mDebugInfo = null;
    private boolean mAvailableFlipMode;
    private CamCapability mCamCapability;
    private int mLensFacing;
    /**
     * Set when native preparation fails on the first frame, so the remaining frames of that burst
     * are skipped.
     */
    private boolean mPrepareCaptureFailed = false;

    /**
     * Reads flip support and lens facing from the init param's capability and registers the three
     * native event handlers. The native engine itself is only initialized in onInitialized. Lens
     * facing falls back to back-facing when the capability reports none.
     */
    public ArcHybridHdrNodeBase(int nodeId, CLog.Tag nodeTag,
                                MultiFrameNodeBase.MultiFrameInitParam hybridHdrInitParam, NodeCallback callback) {
        super(nodeId, nodeTag, true);
        ConditionChecker.checkNotNull(nodeTag, "nodeTag");
        ConditionChecker.checkNotNull(hybridHdrInitParam, "hybridHdrInitParam");
        ConditionChecker.checkNotNull(callback, "callback");
        mAvailableFlipMode = hybridHdrInitParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = hybridHdrInitParam.getCamCapability();
        mLensFacing = Optional.ofNullable(mCamCapability.getLensFacing()).orElse(CameraMetadata.LENS_FACING_BACK);
        mNodeCallback = callback;

        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void ignore1, Void ignore2) {
                // Progress is reported against the bundle of the most recently received frame.
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void ignore1, Void ignore2) {
                if (debugInfo != null) {
                    CLog.i(getNodeTag(), "HybridHdrDebugInfoNativeCallback: debugInfo length=" + debugInfo.length);
                    // Stores a fresh copy, so the kept bytes do not share the array that was
                    // passed in.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(getNodeTag(), "HybridHdrDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_OUTPUT_INFO, new NativeNode.NativeCallback<Integer, Rect, Void>() {
            @Override
            public void onPostEventFromNative(Integer motionState, Rect cropRegion, Void ignore) {
                // Motion state and crop region are stored only as a pair; an event carrying just
                // one of them is dropped.
                if (motionState == null || cropRegion == null) {
                    return;
                }
                CLog.i(getNodeTag(), "HybridHdrOutputInfoCallback: motionState=" + motionState
                        + " cropRegion=" + cropRegion);
                // These entries land in whichever bundle setInputValue stored last.
                mLastBundle.put(ExtraBundle.HDR_MOTION_STATE, motionState);
                mLastBundle.put(ExtraBundle.HDR_CROP_REGION, cropRegion);
            }
        });
    }

    /**
     * Native init with the lens facing runs before the base class handles the startup commands.
     */
    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> startupCommands) {
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        super.onInitialized(startupCommands);
    }

    /**
     * Forwards the per-frame AI denoiser debug bytes only when the key is present and non-empty.
     */
    private void setAiDenoiseDebugInfo(TotalCaptureResult result) {
        byte[] aiDenoiserDebugInfo = SemCaptureResult.get(result, SemCaptureResult.CONTROL_AI_DENOISER_DEBUG_INFO);
        if (aiDenoiserDebugInfo != null && aiDenoiserDebugInfo.length > 0) {
            CLog.i(getNodeTag(), "ai denoiser debug info received. [picture idx : %d , length : %d]",
                    getCurrentCount(), aiDenoiserDebugInfo.length);
            nativeCall(NATIVE_COMMAND_SET_AI_DENOISE_DEBUG_INFO, new Object[]{aiDenoiserDebugInfo});
        }
    }

    /**
     * Missing EV keys default to 0. The compensation index is turned into an EV value by
     * multiplying it by the capability's step. For example, index 3 with a step of 1/3 sends 1.0.
     * Capture EV is sent as an int, and the other two values as floats.
     */
    private void setEv(TotalCaptureResult result) {
        int captureEv = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SENSOR_CAPTURE_EV)).orElse(0);
        int multiFrameEv = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SENSOR_MULTI_FRAME_EV)).orElse(0);
        int exposureCompensation = Optional.ofNullable(SemCaptureResult.get(result, CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION)).orElse(0);
        Rational controlAeCompensationStep = Optional.of(mCamCapability.getControlAeCompensationStep()).get();
        float exposureCompensationStep = controlAeCompensationStep.floatValue();
        CLog.i(getNodeTag(),"[processPicture] setEv:"
                        + " captureEv=%d, multiFrameEv=%d, exposureCompensation=%d, exposureCompensationStep=%f"
                , captureEv, multiFrameEv, exposureCompensation, exposureCompensationStep);
        nativeCall(NATIVE_COMMAND_SET_EV, captureEv, (float) multiFrameEv, (float) (exposureCompensation * exposureCompensationStep));
    }

    /**
     * The stream type is read only when sensor crop is supported; otherwise null is passed when
     * looking up the active array size. The method returns without a native call when the result
     * has no face list.
     */
    private void setFaceInfo(TotalCaptureResult result, Size imageSize) {
        CLog.i(getNodeTag(), "[processPicture] setFaceInfo");
        Integer streamType = null;
        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            streamType = SemCaptureResult.get(result, SemCaptureResult.SENSOR_STREAM_TYPE);
        }

        Rect activeArray = Optional.of(mCamCapability.getSensorInfoActiveArraySize(streamType)).get();
        Face[] faces = SemCaptureResult.get(result, CaptureResult.STATISTICS_FACES);
        if (faces == null) {
            CLog.w(getNodeTag(), "[processPicture] setFaceInfo: faces is null");
            return;
        }
        CLog.i(getNodeTag(), "[processPicture] setFaceInfo: face num=" + faces.length);

        // flip mode value 1 means horizontally flipped
        boolean isFlipped = mAvailableFlipMode
                ? Objects.equals(SemCaptureResult.get(result, SemCaptureResult.SCALER_FLIP_MODE), Integer.valueOf(1))
                : false;

        // The crop region is taken from the vendor key when present, and otherwise from the
        // standard CaptureResult key.
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(result, CaptureResult.SCALER_CROP_REGION));

        // The two conversions are called for their effect on faceBounds[i], since their return
        // values are unused. The flip is applied first, in active-array coordinates, and only then
        // is the rectangle mapped into image coordinates through the crop region. Doing the
        // mapping first would mirror the rectangle against the wrong frame.
        Rect[] faceBounds = new Rect[faces.length];
        for (int i = 0; i < faces.length; i++) {
            faceBounds[i] = faces[i].getBounds();
            if (isFlipped) {
                Size activeArraySize = new Size(activeArray.width(), activeArray.height());
                CalculationUtils.convertRectToHorizontalFlippedRect(faceBounds[i], activeArraySize);
            }
            CalculationUtils.convertRectActiveArrayBaseToImageBase(faceBounds[i], imageSize, activeArray, cropRegion);
        }
        // JPEG orientation goes along with the rectangles so native code can interpret face
        // positions.
        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, faceBounds, SemCaptureResult.get(result, CaptureResult.JPEG_ORIENTATION));
    }

    /**
     * Each run of four dynamic-shot modes maps to one HDR mode; for example, 196 selects
     * HDR_MODE_LL_HDR. Any other value is logged as an error and falls back to HDR_MODE_MF_HDR, so
     * native code always receives a mode.
     */
    private void setHdrMode(int dsMode) {
        int hdrMode;
        switch (dsMode) {
            case 190:
            case 191:
            case 192:
            case 193:
                hdrMode = HDR_MODE_MF_HDR;
                break;
            case 195:
            case 196:
            case 197:
            case 198:
                hdrMode = HDR_MODE_LL_HDR;
                break;
            case 240:
            case 241:
            case 242:
            case 243:
                hdrMode = HDR_MODE_NN_HDR;
                break;
            default:
                CLog.e(getNodeTag(), "[processPicture] setHdrMode: unsupported ds mode " + dsMode);
                hdrMode = HDR_MODE_MF_HDR;
                break;
        }
        CLog.i(getNodeTag(), "[processPicture] setHdrMode: dsMode=0x%X, hdrMode=0x%X", dsMode, hdrMode);
        nativeCall(NATIVE_COMMAND_SET_HDR_MODE, hdrMode);
    }

    // Hook for subclasses to send extra native commands for each frame.
    protected void nativeCallSpecificCommand(TotalCaptureResult result) {
    }

    /**
     * Wraps the frame with its full image size and the current input stride, and sends it along
     * with the valid region. On a non-zero native result it reports the error itself and returns
     * false, and processPictureYuv then returns null without reporting again.
     */
    private boolean setInputData(ImageBuffer imageBuffer, ExtraBundle bundle, ImageInfo imageInfo) {
        BufferInfo bufferInfo = new BufferInfo(imageBuffer, imageInfo.getSize(), mInputStrideInfo);
        if (nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, bufferInfo, mValidImgRegion) != 0) {
            CLog.e(getNodeTag(), "processPicture X: failed to set input data");
            mNodeCallback.onError(bundle);
            return false;
        }
        return true;
    }

    /**
     * Runs for every frame before any first-frame setup, because setOutputValue and setFaceInfo
     * read the valid region computed here. An invalid or missing region becomes the whole picture.
     * A region that differs from the picture size gets its own stride info; for example, a
     * 4000x3000 picture with a 4000x2250 region gets stride info built from 4000x2250.
     */
    private void setInputValue(TotalCaptureResult result, ImageInfo imageInfo, ExtraBundle bundle) {
        mLastBundle = bundle;
        mValidImgRegion = SemCaptureResult.get(result, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        mInputStrideInfo = imageInfo.getStrideInfo();

        Size size = Optional.of(imageInfo.getSize()).get();
        if (ImageUtils.isInvalidRect(mValidImgRegion)) {
            CLog.i(getNodeTag(), "[processPicture] setInputValue: Valid Image Region is null or invalid. so, it made by input picture size.");
            mValidImgRegion = new Rect(0, 0, size.getWidth(), size.getHeight());
        } else if ((size.getWidth() != mValidImgRegion.width()) || (size.getHeight() != mValidImgRegion.height())) {
            mInputStrideInfo = new StrideInfo(new Size(mValidImgRegion.width(), mValidImgRegion.height()));
        }

        CLog.i(getNodeTag(),
                "[processPicture] setInputValue: Current Count=%d/%d, Picture Size=%s, Valid Image Region=%s, inputStrideInfo=%s",
                getCurrentCount(), getMaxInputCount(), size, mValidImgRegion, mInputStrideInfo);
    }

    /**
     * Must run after setInputValue, because it compares the result size with mValidImgRegion. If
     * they match, the capture type stays 0. If they differ and the single-bokeh flag is set, the
     * output shrinks to the region with matching stride and type 2. Otherwise the image size is
     * kept with type 1.
     */
    private void setOutputValue(ImageInfo imageInfo, int dynamicShotExtraInfo) {
        Size imageSize = Optional.of(imageInfo.getSize()).get();
        mResultSize = imageSize;
        mOutputStrideInfo = imageInfo.getStrideInfo();
        mCaptureType = 0;

        if ((mValidImgRegion.width() != mResultSize.getWidth())
                || (mValidImgRegion.height() != mResultSize.getHeight())) {
            if (DynamicShotUtils.getDsExtraInfoNeedSingleBokeh(dynamicShotExtraInfo)) {
                mResultSize = new Size(mValidImgRegion.width(), mValidImgRegion.height());
                mOutputStrideInfo = new StrideInfo(mResultSize);
                mCaptureType = 2;
            } else {
                mCaptureType = 1;
            }
        }
        CLog.i(getNodeTag(), "[processPicture] setOutputValue: ResultSize %s, StrideInfo %s, CaptureType %d",
                mResultSize, mOutputStrideInfo, mCaptureType);
    }

    /**
     * A missing key gives index 0. When the dynamic-shot main count exceeds the node's input
     * count, the index is shifted down by the excess, but only if that keeps it non-negative. For
     * example, a main count of 7 with a maximum of 5 turns index 4 into 2, while index 1 stays 1.
     */
    private void setRefFrameIndex(TotalCaptureResult result) {
        mRefFrameIndex = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_REF_FRAME_INDEX)).orElse(0);

        int picMainCount = DynamicShotUtils.getDsPicMainCount(SemCaptureResult.get(result,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
        CLog.i(getNodeTag(), "[processPicture] setRefFrameIndex: refFrameIndex = %d, dsPicMainCount =%d, maxInputCount = %d",
                mRefFrameIndex, picMainCount, getMaxInputCount());

        if (picMainCount > getMaxInputCount()) {
            int overCount = picMainCount - getMaxInputCount();
            if (mRefFrameIndex >= overCount) {
                mRefFrameIndex -= overCount;
            }
        }

        nativeCall(NATIVE_COMMAND_SET_REF_FRAME_INDEX, mRefFrameIndex);
    }

    /**
     * Reads mCaptureType and mOutputStrideInfo, so it depends on setOutputValue running first. The
     * maximum input count and mResultSize tell native code how many frames to expect and what size
     * to output. On failure, the error is reported once here and the flag stops later frames.
     */
    private void prepareCapture(TotalCaptureResult result, ExtraBundle bundle) {
        CLog.i(getNodeTag(), "[processPicture] prepareCapture");
        ExtraCaptureInfo captureInfo = new ExtraCaptureInfo.Builder(getNodeTag(), result, bundle)
                .setRunningPhysicalId()
                .setSensorName()
                .setCameraType()
                .setProcessType()
                .setCaptureType(mCaptureType)
                .setWdrSensitivity()
                .setJpegOrientation()
                .setZoomRatio()
                .setLightSourceInfo()
                .setStrideInfo(mOutputStrideInfo)
                .build();

        int ret = nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), mResultSize, captureInfo);
        if (ret != 0) {
            CLog.e(getNodeTag(), "[processPicture] prepareCapture failed(%d)", ret);
            mPrepareCaptureFailed = true;
            mNodeCallback.onError(bundle);
        }
    }

    /**
     * The stored result is later carried by the merged image, so the output's metadata describes
     * the reference frame rather than the last frame.
     */
    private void setRepresentingCaptureResult(TotalCaptureResult captureResult) {
        CLog.i(getNodeTag(), "processPicture: RefFrameIndex is %d and CaptureResult is backed up.", mRefFrameIndex);
        mRepresentingCaptureResult = captureResult;
    }

    /**
     * The order matters: output values feed prepareCapture, and a failed preparation skips the
     * remaining native setup. The face rectangles are mapped into the valid-region size, not the
     * full picture size.
     */
    private void processFirstPicture(ImageInfo imageInfo, ExtraBundle bundle) {
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture");
        Size imageSize = Optional.of(imageInfo.getSize()).get();
        TotalCaptureResult result = Optional.of(imageInfo.getCaptureResult()).get();

        // From here on, setEv and setFaceInfo use the capability carried by this burst's bundle
        // instead of the one from the init param.
        mCamCapability = bundle.get(ExtraBundle.INFO_CAMCAPABILITY);

        int dsExtraInfo = Optional.ofNullable(
                SemCaptureResult.get(result, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture: dsExtraInfo=%s",
                DynamicShotExtraInfo.getDsExtraInfoList(dsExtraInfo).toString());

        setOutputValue(imageInfo, dsExtraInfo);
        prepareCapture(result, bundle);
        if (mPrepareCaptureFailed) {
            return;
        }
        setHdrMode(DynamicShotUtils.getDsMode(SemCaptureResult.get(result, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)));
        setRefFrameIndex(result);
        setFaceInfo(result, new Size(mValidImgRegion.width(), mValidImgRegion.height()));
    }

    /**
     * Clears the stored reference result before calling native code, so a failed merge does not
     * leave it for the next burst. An exception or a null buffer from native code reports an error
     * and returns null. On success, the output info is copied from the last frame with the result
     * size and output stride swapped in.
     */
    private ImageBuffer makeHybridHdr(ImageBuffer imageBuffer, ExtraBundle bundle) {
        // processes for saving capture result of representing frame after MakeHDR is called.
        TotalCaptureResult captureResult = mRepresentingCaptureResult;
        mRepresentingCaptureResult = null;

        CLog.i(getNodeTag(), "[processPicture] makeHybridHdr E");
        DirectBuffer directBuffer;
        try {
            directBuffer = nativeCall(NATIVE_COMMAND_MAKE_HDR);
        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPicture X: fail - " + e);
            mNodeCallback.onError(bundle);
            return null;
        }
        CLog.i(getNodeTag(), "[processPicture] makeHybridHdr X");
        if (directBuffer == null) {
            CLog.e(getNodeTag(), "processPicture X: failed to make hybrid hdr");
            mNodeCallback.onError(bundle);
            return null;
        }

        ImageInfo newImageInfo = ImageInfo.createAfterCopy(imageBuffer.getImageInfo(), (info) -> {
            info.setSize(mResultSize);
            info.setStrideInfo(mOutputStrideInfo);
        });

        // The capture type is published in the bundle so the caller learns whether the output was
        // resized to the valid region.
        bundle.put(ExtraBundle.INFO_CAPTURE_TYPE, mCaptureType);

        ImageBuffer hybridHdrImageBuffer = ImageBuffer.wrap(directBuffer, newImageInfo);
        hybridHdrImageBuffer.getImageInfo().setCaptureResult(captureResult);
        hybridHdrImageBuffer.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);

        CLog.i(getNodeTag(), "processPicture X");
        return hybridHdrImageBuffer;
    }

    /**
     * Returns null for every frame except the last, and also on any failure. The last frame
     * returns the merged buffer. The first-frame setup depends on setInputValue having stored the
     * valid region and the bundle.
     */
    @Override
    public ImageBuffer processPictureYuv(ImageBuffer imageBuffer, ExtraBundle bundle) {
        CLog.i(getNodeTag(), "processPicture E");
        ImageInfo imageInfo = imageBuffer.getImageInfo();
        TotalCaptureResult captureResult = Optional.of(imageInfo.getCaptureResult()).get();

        boolean success;

        try {
            setAiDenoiseDebugInfo(captureResult);
            setInputValue(captureResult, imageInfo, bundle);
            // The failure flag is reset only at the start of a burst, so a failure affects just
            // that burst.
            if (getCurrentCount() == 1) {
                mPrepareCaptureFailed = false;
                processFirstPicture(imageInfo, bundle);
            }
            // The error was already reported when prepareCapture failed, so the rest of the
            // burst is skipped.
            if (mPrepareCaptureFailed) {
                CLog.e(getNodeTag(), "processPicture X: skipped, prepareCapture failed");
                return null;
            }
            // The current count is 1-based and the reference index 0-based; an index of 2 captures
            // the result of the third frame. On the first frame, the index checked here is the one
            // setRefFrameIndex has just set.
            if (getCurrentCount() == (mRefFrameIndex + 1)) {
                setRepresentingCaptureResult(captureResult);
            }
            setEv(captureResult);
            nativeCallSpecificCommand(captureResult);
            success = setInputData(imageBuffer, bundle, imageInfo);
        } catch (InvalidOperationException | IllegalArgumentException e) {
            CLog.e(getNodeTag(), "processPicture X: fail - " + e);
            mNodeCallback.onError(bundle);
            return null;
        }

        if (!success) {
            return null;
        }

        // The merge runs only after the last frame's data has been handed to native code.
        if (isMaxInputCount()) {
            return makeHybridHdr(imageBuffer, bundle);
        } else {
            CLog.i(getNodeTag(), "processPicture X");
            return null;
        }
    }

    /**
     * After the base class reconfigures, the capability-derived fields are refreshed from the new
     * init param, and native code is initialized again with the possibly changed lens facing.
     */
    @Override
    public void reconfigure(Object initParamObj) {
        super.reconfigure(initParamObj);
        MultiFrameNodeBase.MultiFrameInitParam hybridHdrInitParam = (MultiFrameNodeBase.MultiFrameInitParam) initParamObj;
        CLog.i(getNodeTag(), "reconfigure - %s", hybridHdrInitParam);
        mAvailableFlipMode = hybridHdrInitParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = hybridHdrInitParam.getCamCapability();
        mLensFacing = Optional.ofNullable(mCamCapability.getLensFacing()).orElse(CameraMetadata.LENS_FACING_BACK);
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }
}
