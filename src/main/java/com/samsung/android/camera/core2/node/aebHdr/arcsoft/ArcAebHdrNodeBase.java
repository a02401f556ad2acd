/*
 * Merges a burst of YUV frames into one HDR image through a native library. processPictureYuv runs
 * once per frame and records that frame's bundle, valid region and stride. On the first frame it
 * also fixes the output size and capture type, prepares the native capture, and sends the
 * reference frame index and face boxes. Every frame then sends its EV and image data. When the
 * input count reaches the maximum, makeAebHdr fetches the merged buffer and attaches the reference
 * frame's capture result and the native debug info. The native INIT command has to be sent first,
 * from onInitialized or reconfigure, and any failure calls NodeCallback.onError and returns null.
 */
package com.samsung.android.camera.core2.node.aebHdr.arcsoft;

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
import com.samsung.android.camera.core2.node.NativeNode.Command;
import com.samsung.android.camera.core2.node.NativeNode.NativeCallback;
import com.samsung.android.camera.core2.node.aebHdr.AebHdrNodeBase;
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

public abstract class ArcAebHdrNodeBase extends AebHdrNodeBase {
    /**
     * Event ids the native side posts back with; they are the keys under which the constructor
     * registers handlers in mNativeCallbacks.
     */
    private static final int NATIVE_CALLBACK_PROGRESS = 1;
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;
    private static final int NATIVE_CALLBACK_OUTPUT_INFO = 3;

    // @formatter:off
    private static final Command<Void> NATIVE_COMMAND_INIT =
            new Command<Void>(100, Integer.class) {};
    /**
     * Integer-returning commands give an error code, and callers treat any nonzero value as
     * failure.
     */
    private static final Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE =
            new Command<Integer>(101, Integer.class, Size.class, ExtraCaptureInfo.class) {};
    private static final Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA =
            new Command<Integer>(102, BufferInfo.class, Rect.class) {};
    private static final Command<Void> NATIVE_COMMAND_SET_FACE_INFO =
            new Command<Void>(103, Rect[].class, Integer.class) {};
    /**
     * Returns the merged output buffer, or null when the merge failed.
     */
    private static final Command<DirectBuffer> NATIVE_COMMAND_MAKE_HDR =
            new Command<DirectBuffer>(104) {};
    private static final Command<Void> NATIVE_COMMAND_SET_EV =
            new Command<Void>(105, Integer.class, Float.class, Float.class) {};
    private static final Command<Void> NATIVE_COMMAND_SET_REF_FRAME_INDEX =
            new Command<Void>(106, Integer.class) {};
    // @formatter:on

    private final NodeCallback mNodeCallback;

    /**
     * Output size, strides and capture type are set once per burst in setOutputValue and read by
     * prepareCapture and makeAebHdr.
     */
    private Size mResultSize;
    private StrideInfo mInputStrideInfo;
    private StrideInfo mOutputStrideInfo;
    /**
     * Reset for every frame in setInputValue, so the region of the latest frame is the one passed
     * with its image data.
     */
    private Rect mValidImgRegion;
    /**
     * 0 when the valid region matches the image size. 1 when it differs and no single bokeh is
     * needed. 2 when it differs, single bokeh is needed, and the output is shrunk to the valid
     * region.
     */
    private int mCaptureType;
    private CamCapability mCamCapability;
    private int mLensFacing;
    /**
     * Zero-based index, so the frame whose running count equals this value plus one is the
     * reference frame.
     */
    private int mRefFrameIndex;
    private byte[] mDebugInfo = null;
    /**
     * Replaced on every frame, so progress and output-info events from native are reported against
     * the most recent frame's bundle.
     */
    private ExtraBundle mLastBundle;
    private boolean mAvailableFlipMode;
    /**
     * Kept from the reference frame and handed over, then cleared, in makeAebHdr.
     */
    private TotalCaptureResult mRepresentingCaptureResult;

    public ArcAebHdrNodeBase(int nodeId, CLog.Tag nodeTag, MultiFrameInitParam aebHdrInitParam,
            NodeCallback callback) {
        super(nodeId, nodeTag, true);

        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void object1, Void object2) {
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });

        // The bytes are copied into an array owned by this node. A null event clears the previous
        // info, so stale data is not attached to a later result.
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void object1, Void object2) {
                if (debugInfo != null) {
                    CLog.i(getNodeTag(), "AebHdrDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(getNodeTag(), "AebHdrDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        // The event is dropped unless both values are present; otherwise both are stored in the
        // latest frame's bundle for downstream use.
        mNativeCallbacks.put(NATIVE_CALLBACK_OUTPUT_INFO, new NativeCallback<Integer, Rect, Void>() {
            @Override
            public void onPostEventFromNative(Integer motionState, Rect cropRegion, Void object2) {
                if (motionState == null || cropRegion == null) return;

                CLog.i(getNodeTag(), "AebHdrOutputInfoCallback: motionState=" + motionState + " cropRegion=" + cropRegion);
                mLastBundle.put(ExtraBundle.HDR_MOTION_STATE, motionState);
                mLastBundle.put(ExtraBundle.HDR_CROP_REGION, cropRegion);
            }
        });

        ConditionChecker.checkNotNull(nodeTag, "nodeTag");
        ConditionChecker.checkNotNull(aebHdrInitParam, "aebHdrInitParam");
        ConditionChecker.checkNotNull(callback, "callback");
        // Flip handling is only enabled when the device lists more than one scaler flip mode. When
        // the lens facing is unknown it defaults to back, and that value goes to the native INIT
        // command.
        mAvailableFlipMode = aebHdrInitParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = aebHdrInitParam.getCamCapability();
        mLensFacing = Optional.ofNullable(mCamCapability.getLensFacing()).orElse(CameraMetadata.LENS_FACING_BACK);
        mNodeCallback = callback;
    }

    private ImageBuffer makeAebHdr(ImageBuffer inputBuffer, ExtraBundle lastBundle) {
        // The saved result is taken and cleared before the native call, so a failed merge does not
        // carry it into the next burst.
        TotalCaptureResult resultToSave = mRepresentingCaptureResult;
        mRepresentingCaptureResult = null;

        CLog.i(getNodeTag(), "[processPicture] makeAebHdr E");
        DirectBuffer outputBuffer = nativeCall(NATIVE_COMMAND_MAKE_HDR);
        CLog.i(getNodeTag(), "[processPicture] makeAebHdr X");
        if (outputBuffer == null) {
            CLog.e(getNodeTag(), "processPicture X: failed to make hdr");
            mNodeCallback.onError(lastBundle);
            return null;
        }
        ImageInfo src = inputBuffer.getImageInfo();
        // The output info copies the last input frame's info but swaps in the output size and
        // stride. For example, with capture type 2 the size becomes the valid region size.
        ImageInfo afterCopy = ImageInfo.createAfterCopy(src, copy -> {
            copy.setSize(mResultSize);
            copy.setStrideInfo(mOutputStrideInfo);
        });
        lastBundle.put(ExtraBundle.INFO_CAPTURE_TYPE, mCaptureType);
        ImageBuffer result = ImageBuffer.wrap(outputBuffer, afterCopy);
        // The capture result comes from the reference frame, not the last one, and it is null if
        // no frame matched the reference index.
        result.getImageInfo().setCaptureResult(resultToSave);
        result.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);

        CLog.i(getNodeTag(), "processPicture X");
        return result;
    }

    /**
     * Describes the burst to native from the first frame's result and bundle, along with the
     * maximum input count and output size. A nonzero code reports an error, but the caller still
     * goes on to send the reference index and face info.
     */
    private void prepareCapture(TotalCaptureResult result, ExtraBundle lastBundle) {
        CLog.i(getNodeTag(), "[processPicture] prepareCapture");
        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(getNodeTag(), result, lastBundle)
                .setRunningPhysicalId()
                .setSensorName()
                .setCameraType()
                .setProcessType()
                .setSceneDetectionInfo()
                .setCaptureType(mCaptureType)
                .setWdrSensitivity()
                .setJpegOrientation()
                .setZoomRatio()
                .setLightSourceInfo()
                .setStrideInfo(mOutputStrideInfo)
                .build();

        int errCode = nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), mResultSize, extraCaptureInfo);

        if (errCode != 0) {
            CLog.e(getNodeTag(), "[processPicture] prepareCapture failed(%d)", errCode);
            mNodeCallback.onError(lastBundle);
        }
    }

    /**
     * The order matters. setOutputValue needs mValidImgRegion, which setInputValue already set for
     * this frame. prepareCapture needs the size, stride and capture type that setOutputValue
     * produces.
     */
    private void processFirstPicture(ImageInfo imageInfo, ExtraBundle lastBundle) {
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture");

        Objects.requireNonNull(imageInfo.getSize());
        TotalCaptureResult result = Objects.requireNonNull(imageInfo.getCaptureResult());
        // The capability from the frame's bundle replaces the one from the init param for the EV
        // and face steps that follow.
        mCamCapability = lastBundle.get(ExtraBundle.INFO_CAMCAPABILITY);

        // A missing dynamic shot extra info value counts as 0.
        int dsExtraInfo = Optional.ofNullable(SemCaptureResult.get(result,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture: dsExtraInfo=%s",
                DynamicShotExtraInfo.getDsExtraInfoList(dsExtraInfo).toString());

        setOutputValue(imageInfo, dsExtraInfo);
        prepareCapture(result, lastBundle);
        setRefFrameIndex(result);
        setFaceInfo(result, new Size(mValidImgRegion.width(), mValidImgRegion.height()));
    }

    /**
     * Sends the frame's capture EV, its multi-frame EV and its exposure compensation in EV units,
     * with missing values taken as 0. For example, a compensation of 2 with a step of 1/3 gives
     * 0.667 EV.
     */
    private void setEv(TotalCaptureResult result) {
        int captureEv = Optional.ofNullable(SemCaptureResult.get(result,
                SemCaptureResult.SENSOR_CAPTURE_EV)).orElse(0);
        int multiFrameEv = Optional.ofNullable(SemCaptureResult.get(result,
                SemCaptureResult.SENSOR_MULTI_FRAME_EV)).orElse(0);
        int exposureCompensation = Optional.ofNullable(SemCaptureResult.get(result,
                CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION)).orElse(0);
        Rational exposureCompensationStep =
                Objects.requireNonNull(mCamCapability.getControlAeCompensationStep());
        float exposureCompensationEv = exposureCompensation * exposureCompensationStep.floatValue();

        CLog.i(getNodeTag(), "[processPicture] setEv: captureEv=%d, multiFrameEv=%d, exposureCompensation=%d, exposureCompensationStep=%f",
                captureEv, multiFrameEv, exposureCompensation, exposureCompensationStep.floatValue());

        nativeCall(NATIVE_COMMAND_SET_EV, captureEv, (float) multiFrameEv, exposureCompensationEv);
    }

    private void setFaceInfo(TotalCaptureResult result, Size dsrImageSize) {
        CLog.i(getNodeTag(), "[processPicture] setFaceInfo");

        // The stream type is only looked up when the sensor crop feature is available; otherwise
        // null selects the active array size passed to the capability.
        Integer semStreamType = null;
        if (mCamCapability.getSamsungFeatureSensorCropAvailable().booleanValue()) {
            semStreamType = SemCaptureResult.get(result, SemCaptureResult.SENSOR_STREAM_TYPE);
        }
        Rect activeRect = Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(semStreamType));

        Face[] faceList = SemCaptureResult.get(result, CaptureResult.STATISTICS_FACES);
        // Without face statistics, no face command is sent for this burst.
        if (faceList == null) {
            CLog.w(getNodeTag(), "[processPicture] setFaceInfo: faces is null");
            return;
        }
        CLog.i(getNodeTag(), "[processPicture] setFaceInfo: face num=" + faceList.length);

        boolean isFlipMode = false;
        if (mAvailableFlipMode) {
            Integer flip = SemCaptureResult.get(result, SemCaptureResult.SCALER_FLIP_MODE);
            // flip mode 1 is the horizontal flip
            isFlipMode = Objects.equals(flip, Integer.valueOf(1));
        }

        Rect[] faceRects = new Rect[faceList.length];
        // The vendor crop region is preferred, and the standard crop region is the fallback.
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SCALER_CROP_REGION)).orElse(
                SemCaptureResult.get(result, CaptureResult.SCALER_CROP_REGION));

        // Each box is mirrored within the active array first, while it is still in active-array
        // coordinates, and only then mapped into image coordinates of dsrImageSize through the
        // crop region.
        for (int i = 0; i < faceList.length; i++) {
            faceRects[i] = faceList[i].getBounds();
            if (isFlipMode) {
                CalculationUtils.convertRectToHorizontalFlippedRect(faceRects[i],
                        new Size(activeRect.width(), activeRect.height()));
            }
            CalculationUtils.convertRectActiveArrayBaseToImageBase(faceRects[i], dsrImageSize, activeRect, cropRegion);
        }
        // The orientation is passed even when the result lacks it, in which case it is null.
        Integer orientation = SemCaptureResult.get(result, CaptureResult.JPEG_ORIENTATION);
        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, faceRects, orientation);
    }

    /**
     * Runs for every frame. An invalid valid region is replaced by the full image rectangle, and
     * the stride is kept. A valid region smaller than the image gets a stride rebuilt for its own
     * size; for example, a 4000x3000 input with a 4000x2250 region gets stride info for 4000x2250.
     */
    private void setInputValue(TotalCaptureResult result, ImageInfo imageInfo,
            ExtraBundle lastBundle) {
        mLastBundle = lastBundle;
        mValidImgRegion = SemCaptureResult.get(result, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        mInputStrideInfo = imageInfo.getStrideInfo();

        Size inputImgSize = Objects.requireNonNull(imageInfo.getSize());

        if (ImageUtils.isInvalidRect(mValidImgRegion)) {
            CLog.i(getNodeTag(), "[processPicture] setInputValue: Valid Image Region is null or invalid."
                    + " so, it made by input picture size.");
            mValidImgRegion = new Rect(0, 0, inputImgSize.getWidth(), inputImgSize.getHeight());
        } else if (inputImgSize.getWidth() != mValidImgRegion.width()
                || inputImgSize.getHeight() != mValidImgRegion.height()) {
            mInputStrideInfo = new StrideInfo(
                    new Size(mValidImgRegion.width(), mValidImgRegion.height()));
        }

        CLog.i(getNodeTag(), "[processPicture] setInputValue:"
                        + " Current Count=%d/%d, Picture Size=%s, Valid Image Region=%s, inputStrideInfo=%s",
                getCurrentCount(), getMaxInputCount(), inputImgSize, mValidImgRegion, mInputStrideInfo);
    }

    /**
     * The output starts as the input size and stride. For example, a 4000x2250 valid region in a
     * 4000x3000 image with single bokeh needed gives a 4000x2250 output and type 2. Without single
     * bokeh it gives type 1 and keeps 4000x3000.
     */
    private void setOutputValue(ImageInfo imageInfo, int dsExtraInfo) {
        Size imageSize = Objects.requireNonNull(imageInfo.getSize());
        mResultSize = imageSize;
        mOutputStrideInfo = imageInfo.getStrideInfo();
        mCaptureType = 0;

        if (mValidImgRegion.width() != mResultSize.getWidth() || mValidImgRegion.height() != mResultSize.getHeight()) {
            if (DynamicShotUtils.getDsExtraInfoNeedSingleBokeh(dsExtraInfo)) {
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

    private void setRefFrameIndex(TotalCaptureResult result) {
        // A missing index defaults to 0, which makes the first frame the reference.
        mRefFrameIndex = Optional.ofNullable(SemCaptureResult.get(result,
                SemCaptureResult.CONTROL_REF_FRAME_INDEX)).orElse(0);
        nativeCall(NATIVE_COMMAND_SET_REF_FRAME_INDEX, mRefFrameIndex);
    }

    @Override
    protected void onInitialized(Map<Command<?>, Object[]> initCommandMap) {
        // Native init runs before the base class handles the remaining init commands.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        super.onInitialized(initCommandMap);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer inputBuffer, ExtraBundle lastBundle) {
        CLog.i(getNodeTag(), "processPicture E");

        try {
            // Getting picture data
            ImageInfo imageInfo = inputBuffer.getImageInfo();
            TotalCaptureResult result = Objects.requireNonNull(imageInfo.getCaptureResult());

            setInputValue(result, imageInfo, lastBundle);
            if (getCurrentCount() == 1) {
                processFirstPicture(imageInfo, lastBundle);
            }
            // On the first frame this reads the index that processFirstPicture has just set; later
            // frames reuse that same value.
            if (getCurrentCount() == mRefFrameIndex + 1) {
                CLog.i(getNodeTag(), "processPicture: RefFrameIndex is %d and CaptureResult is backed up.",
                        mRefFrameIndex);
                mRepresentingCaptureResult = result;
            }
            // EV is sent for every frame, including the first, and always before that frame's
            // image data.
            setEv(result);

            // The buffer is described by the input size together with the stride chosen in
            // setInputValue.
            BufferInfo bufferInfo = new BufferInfo(inputBuffer, imageInfo.getSize(), mInputStrideInfo);
            int errCode = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, bufferInfo, mValidImgRegion);

            if (errCode != 0) {
                CLog.e(getNodeTag(), "processPicture X: failed to set input data");
                mNodeCallback.onError(lastBundle);
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPicture X: fail - " + e);
            mNodeCallback.onError(lastBundle);
            return null;
        }

        // The merge runs only after the last frame's data has been accepted, and it uses that last
        // frame's image info as the template.
        if (isMaxInputCount()) {
            return makeAebHdr(inputBuffer, lastBundle);
        }

        CLog.i(getNodeTag(), "processPicture X");
        return null;
    }

    @Override
    public void reconfigure(Object initParamObj) {
        super.reconfigure(initParamObj);
        // The parameter must be a MultiFrameInitParam, because it is cast after the base class has
        // already reconfigured.
        MultiFrameInitParam initParam = (MultiFrameInitParam) initParamObj;
        CLog.i(getNodeTag(), "reconfigure - %s", initParam);
        mAvailableFlipMode = initParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = initParam.getCamCapability();
        mLensFacing = Optional.ofNullable(mCamCapability.getLensFacing()).orElse(CameraMetadata.LENS_FACING_BACK);
        // INIT is sent again so the native side picks up the lens facing of the new capability.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }
}
