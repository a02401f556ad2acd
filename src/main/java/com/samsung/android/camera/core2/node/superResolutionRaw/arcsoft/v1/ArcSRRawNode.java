/*
 * Collects a burst of raw frames, feeds each one to a native super-resolution engine and, once the
 * expected count arrives or the burst is cut short, asks the engine for one merged YUV picture.
 * processPictureRaw drives each frame: it stores per-frame state, sends the overheat level and
 * extra capture info, and on the first frame of a burst also sends flip mode, raw type, sizes,
 * shot mode and crop region. mIsFirstInputFrameProcessed marks whether that one-time setup has run
 * and is cleared on init, on reconfigure and before each merge. makeSuperResolution wraps the
 * native output with metadata copied from the last input frame.
 */
package com.samsung.android.camera.core2.node.superResolutionRaw.arcsoft.v1;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.superResolutionRaw.SRRawNodeBase;
import com.samsung.android.camera.core2.node.superResolutionRaw.arcsoft.ArcSRRawNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class ArcSRRawNode extends ArcSRRawNodeBase {
    private static final CLog.Tag ARC_SUPER_RESOLUTION_RAW_V1_TAG = new CLog.Tag("V1/ArcSRRawNode");
    /**
     * Each command pairs a native id with the argument types it expects, and call sites pass
     * arguments in the declared order.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT = new NativeNode.Command<Void>(100, Integer.class) {
    };
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE = new NativeNode.Command<Integer>(101, Integer
            .class, Size[].class, ExtraCaptureInfo.class) {
    };
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA = new NativeNode.Command<Integer>(102, DirectBuffer.class
            , ExtraCaptureInfo.class) {
    };
    /**
     * Takes no arguments and returns the merged output; callers treat a null buffer as failure.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_SUPER_RESOLUTION = new NativeNode.Command<DirectBuffer>(103) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CROP_INFO = new NativeNode.Command<Void>(104, Rect.class, Rect.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOT_MODE = new NativeNode.Command<Void>(105, Integer.class,
            int[].class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_RAW_TYPE = new NativeNode.Command<Void>(106, Integer.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL = new NativeNode.Command<Void>(107, Integer.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FLIP_MODE = new NativeNode.Command<Void>(108, Integer.class) {
    };
    /**
     * Taken from each frame's ImageInfo; the output size comes from the bundle's result capture
     * size and defaults to this input size.
     */
    private Size mInputPictureSize;
    private Size mOutputPictureSize;
    /**
     * False until the first frame of a burst has run its one-time setup.
     */
    private boolean mIsFirstInputFrameProcessed = false;

    public ArcSRRawNode(MultiFrameNodeBase.MultiFrameInitParam initParam, SRRawNodeBase.NodeCallback callback) {
        super(4000100, ARC_SUPER_RESOLUTION_RAW_V1_TAG, initParam, callback);
    }

    private ImageBuffer makeSuperResolution(ExtraBundle extraBundle) {
        // The first frame's result is taken and the field cleared before anything can fail, so a
        // failed merge never leaks it into the next burst.
        TotalCaptureResult representingCaptureResult = mRepresentingCaptureResult;
        mRepresentingCaptureResult = null;

        CLog.i(getNodeTag(), "[processPicture] makeSuperResolution E");
        DirectBuffer superResolutionBuffer = nativeCall(NATIVE_COMMAND_MAKE_SUPER_RESOLUTION);
        CLog.i(getNodeTag(), "[processPicture] makeSuperResolution X");

        // A null buffer or missing image info reports onError with the given bundle and yields
        // null instead of a picture.
        if (superResolutionBuffer == null) {
            CLog.e(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "processPicture X: failed to make super resolution");
            mNodeCallback.onError(extraBundle);
            return null;
        }

        if (mLastPictureImageInfo == null) {
            CLog.e(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "processPicture X: failed because picture image info is null.");
            mNodeCallback.onError(extraBundle);
            return null;
        }

        // The output info copies the last input frame's info, then overrides the capture result
        // with the first frame's, sets stride and size to the output size, sets the format to
        // YUV_420_888 and attaches the latest native debug bytes; for example, a 4000x3000 input
        // with a result capture size of 8000x6000 is described as 8000x6000.
        ImageBuffer superResolutionImageBuffer = ImageBuffer.wrap(superResolutionBuffer,
                ImageInfo.createAfterCopy(mLastPictureImageInfo, imageInfo -> {
                    imageInfo.setCaptureResult(representingCaptureResult);
                    imageInfo.setStrideInfo(new StrideInfo(mOutputPictureSize));
                    imageInfo.setSize(mOutputPictureSize);
                    imageInfo.setFormat(ImageFormat.YUV_420_888);
                    imageInfo.setExtraDebugInfoApp4(mDebugInfo);
                }));
        extraBundle.put(ExtraBundle.INFO_CAPTURE_TYPE, 3);
        CLog.i(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "processPicture X");
        return superResolutionImageBuffer;
    }

    /**
     * Reads mInputPictureSize, mOutputPictureSize and mSrExtraInfo, so it must run after
     * setInputValue and setExtraInfo for the current frame.
     */
    private void prepareCapture() {
        // The array holds the input size at index 0 and the output size at index 1.
        Size[] pictureSizeInfo = new Size[2];
        pictureSizeInfo[0] = mInputPictureSize;
        pictureSizeInfo[1] = mOutputPictureSize;
        CLog.i(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "[processPicture] prepareCapture: InputPictureSize = %s, " +
                "OutputPictureSize = %s", pictureSizeInfo[0], pictureSizeInfo[1]);
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), pictureSizeInfo, mSrExtraInfo);
    }

    /**
     * Keeps the first frame's capture result for the output picture, then sends per-burst settings
     * in a fixed order: flip mode and raw type before prepareCapture, then shot mode and crop.
     */
    private void processFirstPicture(ImageInfo imageInfo) {
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture");
        TotalCaptureResult captureResult = Objects.requireNonNull(imageInfo.getCaptureResult());
        mRepresentingCaptureResult = captureResult;

        setFlipMode(captureResult);
        setRawType(captureResult);
        prepareCapture();
        setShotMode(captureResult);
        setCropInfo(captureResult);
    }

    private void setCropInfo(TotalCaptureResult totalCaptureResult) {
        // Missing base coordinates become an empty rect, and the crop region prefers the vendor
        // key over the standard SCALER_CROP_REGION; orElse evaluates that standard lookup even
        // when the vendor value exists.
        Rect baseImageCoordinates = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult,
                SemCaptureResult.SCALER_BASE_IMAGE_COORDINATES)).orElse(new Rect(0, 0, 0, 0));
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult,
                SemCaptureResult.SCALER_CROP_REGION)).orElse(SemCaptureResult.get(totalCaptureResult,
                CaptureResult.SCALER_CROP_REGION));

        CLog.i(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "[processPicture] setCropInfo: cropRegion=%s , baseInfo=%s",
                cropRegion, baseImageCoordinates);

        // Crop region goes first and base coordinates second, matching the command's Rect, Rect
        // declaration.
        nativeCall(NATIVE_COMMAND_SET_CROP_INFO, cropRegion, baseImageCoordinates);
    }

    /**
     * Rebuilt for every frame from that frame's result and bundle; it reads the stride from
     * mLastPictureImageInfo, so setInputValue must run first or the stride of the previous frame
     * would be used.
     */
    private void setExtraInfo(TotalCaptureResult totalCaptureResult, ExtraBundle extraBundle) {
        mSrExtraInfo = new ExtraCaptureInfo.Builder(ARC_SUPER_RESOLUTION_RAW_V1_TAG, totalCaptureResult, extraBundle)
                .setWdrSensitivity()
                .setWdrExposureTime()
                .setBrightnessValue()
                .setDrcGain()
                .setProcessType()
                .setRunningPhysicalId()
                .setSensorName()
                .setZoomRatio()
                .setSceneDetectionInfo()
                .setStrideInfo(mLastPictureImageInfo.getStrideInfo())
                .setSensorGain()
                .setAwbGain()
                .setCcm()
                .setLensShading()
                .setBlackLevel()
                .setRawSensorInfo()
                .setNoiseIndex()
                .setMultiFrameEv()
                .setLightSourceInfo()
                .build();
    }

    private void setInputValue(TotalCaptureResult totalCaptureResult, ImageInfo imageInfo,
                               ExtraBundle extraBundle) {
        // Stored state feeds later steps: the bundle feeds progress callbacks, the capability
        // feeds setRawType, and the image info feeds setExtraInfo and makeSuperResolution.
        mLastBundle = extraBundle;
        mCamCapability = extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY);
        mLastPictureImageInfo = imageInfo;
        mInputPictureSize = Objects.requireNonNull(mLastPictureImageInfo.getSize());
        mOutputPictureSize = Optional.ofNullable(mLastBundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE))
                .orElse(mInputPictureSize);

        // The valid image region is only read for the log line below.
        Rect validImageRegion = SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SCALER_VALID_IMAGE_REGION);

        CLog.i(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "[processPicture] setInputValue: Current Count=%d/%d, " +
                        "ImageInfo=%s, " +
                        "validImgRegion=%s",
                getCurrentCount(), getMaxInputCount(), mLastPictureImageInfo.toSimpleString(), validImageRegion);
    }

    private void setOverHeatLevel(TotalCaptureResult totalCaptureResult, ExtraBundle extraBundle) {
        // The bundle's realtime hint takes priority, then the vendor key in the result, then 0;
        // for example, no bundle hint and a result hint of 0x2 sends 2.
        Integer overHeatHint = extraBundle.get(ExtraBundle.REALTIME_OVER_HEAT_HINT);
        if (overHeatHint == null) {
            overHeatHint = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult,
                    SemCaptureResult.CONTROL_OVER_HEAT_HINT)).orElse(0);
        }
        CLog.i(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "[processPicture] setOverHeatLevel: overHeatHint = 0x%X",
                overHeatHint);
        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
    }

    private void setRawType(TotalCaptureResult totalCaptureResult) {
        String runningPhysicalCameraId = SemCaptureResult.get(totalCaptureResult,
                SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
        // Uses the color filter arrangement of the physical camera that produced the frame; when
        // the capability has none, no raw type is sent.
        Integer rawType = mCamCapability.getSensorInfoColorFilterArrangement(runningPhysicalCameraId);

        CLog.i(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "[processPicture] setRawType: RawType = " + rawType);

        if (rawType != null) {
            nativeCall(NATIVE_COMMAND_SET_RAW_TYPE, rawType);
        }
    }

    private void setShotMode(TotalCaptureResult totalCaptureResult) {
        // Missing keys fall back to a dynamic shot hint of 70 and an eight-element zero array, so
        // the shot-mode command is sent on every first frame.
        int dynamicShotHint = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(70);
        int[] sceneModeInfo = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult,
                SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE)).orElse(new int[]{0, 0, 0, 0, 0, 0, 0, 0});

        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, dynamicShotHint, sceneModeInfo);
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> initParamMap) {
        // Resetting the flag before the native init ensures the next frame reruns the first-frame
        // setup against the freshly initialized engine.
        mIsFirstInputFrameProcessed = false;
        nativeCall(NATIVE_COMMAND_INIT);
        super.onInitialized(initParamMap);
    }

    @Override
    protected ImageBuffer processIncompleteMerge(ExtraBundle extraBundle) {
        // Merges whatever frames the engine already holds when a burst stops before the expected
        // count, and resets the flag so the next burst redoes its setup.
        CLog.i(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "processIncompleteMerge: currentCount = %d and now Stop capture",
                getCurrentCount());
        mIsFirstInputFrameProcessed = false;
        return makeSuperResolution(extraBundle);
    }

    @Override
    public ImageBuffer processPictureRaw(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        CLog.i(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "processPicture E: currentCount = " + getCurrentCount());

        try {
            ImageInfo imageInfo = imageBuffer.getImageInfo();
            TotalCaptureResult totalCaptureResult = Objects.requireNonNull(imageInfo.getCaptureResult());
            // setInputValue must come first because the overheat, extra-info and first-frame steps
            // read the bundle, sizes and image info it stores.
            setInputValue(totalCaptureResult, imageInfo, extraBundle);
            setOverHeatLevel(totalCaptureResult, extraBundle);
            setExtraInfo(totalCaptureResult, extraBundle);

            // Only the first frame after a reset runs the one-time setup.
            if (!mIsFirstInputFrameProcessed) {
                mIsFirstInputFrameProcessed = true;
                processFirstPicture(imageInfo);
            }

            int result = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, imageBuffer, mSrExtraInfo);

            // A nonzero result means the engine did not accept the frame, so the client is told
            // and no merge happens.
            if (result != 0) {
                CLog.e(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "processPicture X: picture buffer fail");
                mNodeCallback.onError(extraBundle);
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "processPicture X: fail - " + e);
            mNodeCallback.onError(extraBundle);
            return null;
        }

        // The count is checked only after the frame was accepted, and the flag resets before
        // merging so the next burst starts its setup afresh.
        if (isMaxInputCount()) {
            mIsFirstInputFrameProcessed = false;
            return makeSuperResolution(extraBundle);
        }

        CLog.i(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "processPicture X");
        return null;
    }

    @Override
    public void reconfigure(Object initParam) {
        super.reconfigure(initParam);
        // The cast requires a MultiFrameInitParam; any other type throws ClassCastException after
        // the base reconfigure has already run.
        MultiFrameNodeBase.MultiFrameInitParam multiFrameInitParam = (MultiFrameNodeBase.MultiFrameInitParam) initParam;
        CLog.i(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "reconfigure - %s", multiFrameInitParam);

        mCamCapability = multiFrameInitParam.getCamCapability();
        mIsFirstInputFrameProcessed = false;
        // Re-initializing the native engine together with clearing the flag makes the next frame
        // start a new burst.
        nativeCall(NATIVE_COMMAND_INIT);
    }


    /**
     * Sends the flip mode only when the result carries the vendor key; otherwise no flip command
     * is issued.
     */
    private void setFlipMode(TotalCaptureResult totalCaptureResult) {
        Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SCALER_FLIP_MODE))
                .ifPresent(flipMode -> {
                    CLog.i(ARC_SUPER_RESOLUTION_RAW_V1_TAG, "[processPicture] setFlipMode: flipMode = %d", flipMode);
                    nativeCall(NATIVE_COMMAND_SET_FLIP_MODE, flipMode);
                });
    }
}
