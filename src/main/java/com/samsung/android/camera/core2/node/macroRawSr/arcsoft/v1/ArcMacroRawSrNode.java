/*
 * Multi-frame node that hands RAW and YUV frames one at a time to a native engine and returns a
 * single YUV_420_888 picture once the last frame of a burst arrives. Both public entry points lead
 * to processPictureInternal. It records the frame's info, sends the over-heat level and builds a
 * new ExtraCaptureInfo. It then sends setup commands once per burst: flip mode and prepare on the
 * frame whose count is 1, and size, shot mode, crop and extra-buffer info on the first RAW_SENSOR
 * frame. Every frame's buffer is then passed to native code, and when the count reaches the
 * maximum, makeSuperResolution fetches the result and wraps it with a copy of the last frame's
 * ImageInfo. Failures go to NodeCallback.onError and return null.
 */
package com.samsung.android.camera.core2.node.macroRawSr.arcsoft.v1;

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
import com.samsung.android.camera.core2.node.macroRawSr.MacroRawSrNodeBase;
import com.samsung.android.camera.core2.node.macroRawSr.arcsoft.ArcMacroRawSrNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class ArcMacroRawSrNode extends ArcMacroRawSrNodeBase {
    /**
     * -1 means no RAW_SENSOR frame has been seen yet in the current burst; the value is reset on
     * the first capture so each burst finds its own first RAW frame.
     */
    private static final int DEFAULT_FIRST_RAW_INPUT_INDEX = -1;
    /**
     * The getCurrentCount() value that marks the first frame of a burst.
     */
    private static final int FIRST_CAPTURE_INDEX = 1;

    private static final CLog.Tag ARC_MACRO_RAW_SR_V1_TAG = new CLog.Tag("V1/ArcMacroRawSrNode");

    /**
     * In each command descriptor the number is the native command id and the classes give the
     * argument types that the nativeCall sites pass, in order; the generic type is what nativeCall
     * returns.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE
            = new NativeNode.Command<Integer>(101, Integer.class, Size.class, ExtraCaptureInfo.class) {
    };
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA
            = new NativeNode.Command<Integer>(102, BufferInfo.class, ExtraCaptureInfo.class) {
    };
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_SUPER_RESOLUTION
            = new NativeNode.Command<DirectBuffer>(103) {
    };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CROP_INFO
            = new NativeNode.Command<Void>(104, Rect.class, Rect.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOT_MODE
            = new NativeNode.Command<Void>(105, Integer.class, int[].class, String.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL
            = new NativeNode.Command<Void>(106, Integer.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FLIP_MODE =
            new NativeNode.Command<Void>(107, Integer.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_INIT_CAPTURE_INFO
            = new NativeNode.Command<Void>(108, Size.class, StrideInfo.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_BUFFER_INFO
            = new NativeNode.Command<Void>(109, ExtraCaptureInfo.class) {
    };


    /**
     * Read from the bundle's INFO_RESULT_CAPTURE_SIZE on every frame; it is used as the native
     * output size and as the size and stride of the result.
     */
    private Size mOutputPictureSize;
    private int mFirstRawInputIndex;

    /**
     * The public constructor uses a fixed node id and the V1 tag; the protected one lets
     * subclasses supply their own id and tag while keeping the same processing.
     */
    public ArcMacroRawSrNode(MultiFrameInitParam initParam, NodeCallback callback) {
        super(4700100, ARC_MACRO_RAW_SR_V1_TAG, initParam, callback);
        mFirstRawInputIndex = DEFAULT_FIRST_RAW_INPUT_INDEX;
    }

    protected ArcMacroRawSrNode(int nodeId, CLog.Tag nodeTag, MultiFrameNodeBase.MultiFrameInitParam initParam,
                                MacroRawSrNodeBase.NodeCallback callback) {
        super(nodeId, nodeTag, initParam, callback);
        mFirstRawInputIndex = DEFAULT_FIRST_RAW_INPUT_INDEX;
    }

    /**
     * The representing capture result is read and cleared before the native call, so it does not
     * carry over into the next burst even when this step fails. A null native buffer or missing
     * image info reports onError and returns null.
     */
    private ImageBuffer makeSuperResolution(ExtraBundle extraBundle) {
        TotalCaptureResult totalCaptureResult = mRepresentingCaptureResult;
        mRepresentingCaptureResult = null;
        CLog.i(getNodeTag(), "[processPicture] makeSuperResolution E");
        DirectBuffer directBuffer = nativeCall(NATIVE_COMMAND_MAKE_SUPER_RESOLUTION);
        CLog.i(getNodeTag(), "[processPicture] makeSuperResolution X");
        if (directBuffer == null) {
            CLog.e(getNodeTag(), "processPicture X: failed to make super resolution");
            mNodeCallback.onError(extraBundle);
            return null;
        } else if (mLastPictureImageInfo == null) {
            CLog.e(getNodeTag(), "processPicture X: failed because picture image info is null.");
            mNodeCallback.onError(extraBundle);
            return null;
        } else {
            // The result copies the last frame's ImageInfo but uses the first RAW frame's capture
            // result, the output size with a stride built from that size, the YUV_420_888 format
            // and the latest native debug info.
            ImageBuffer outputPicture = ImageBuffer.wrap(directBuffer,
                    ImageInfo.createAfterCopy(mLastPictureImageInfo, (imageInfo) -> {
                        imageInfo.setCaptureResult(totalCaptureResult);
                        imageInfo.setStrideInfo(new StrideInfo(mOutputPictureSize));
                        imageInfo.setSize(mOutputPictureSize);
                        imageInfo.setFormat(ImageFormat.YUV_420_888);
                        imageInfo.setExtraDebugInfoApp4(mDebugInfo);
                    })
            );
            extraBundle.put(ExtraBundle.INFO_CAPTURE_TYPE, 3);
            CLog.i(getNodeTag(), "processPicture X");
            return outputPicture;
        }
    }

    /**
     * Sends the expected frame count, the output size and the current ExtraCaptureInfo;
     * mSrExtraInfo must already be built for this frame, and processPictureInternal ensures this
     * by calling setExtraInfo first.
     */
    private void prepareCapture() {
        CLog.i(getNodeTag(), "[processPicture] prepareCapture: MaxInputCount = %d, OutputPictureSize = %s",
                getMaxInputCount(), mOutputPictureSize);
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), mOutputPictureSize, mSrExtraInfo);
    }

    /**
     * Runs once per burst, on the frame whose count is 1; flip mode is sent before capture is
     * prepared.
     */
    private void processFirstPicture(TotalCaptureResult totalCaptureResult) {
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture");
        setFlipMode(totalCaptureResult);
        prepareCapture();
    }

    /**
     * Runs on the first RAW_SENSOR frame of a burst. Its capture result is the one attached to the
     * output, and its size and stride become the initial capture info. Shot mode and extra-buffer
     * info use the ExtraCaptureInfo built for this same frame.
     */
    private void processFirstRawPicture(TotalCaptureResult totalCaptureResult) {
        CLog.i(getNodeTag(), "[processPicture] processFirstRawPicture");
        mRepresentingCaptureResult = totalCaptureResult;
        setInitCaptureInfo();
        setShotMode(totalCaptureResult);
        setCropInfo(totalCaptureResult);
        setExtraBufferInfo();
    }


    private void setCropInfo(TotalCaptureResult totalCaptureResult) {
        // Missing base coordinates fall back to an empty rectangle.
        Rect baseInfo = Optional
                .ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SCALER_BASE_IMAGE_COORDINATES))
                .orElse(new Rect(0, 0, 0, 0));

        // The SemCaptureResult crop key is preferred and the standard CaptureResult key is the
        // fallback; because orElse takes a value, the fallback key is read even when the first one
        // is present.
        Rect cropRegion = Optional
                .ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(totalCaptureResult, CaptureResult.SCALER_CROP_REGION));

        CLog.i(getNodeTag(), "[processPicture] setCropInfo: cropRegion=%s , baseInfo=%s", cropRegion, baseInfo);
        nativeCall(NATIVE_COMMAND_SET_CROP_INFO, cropRegion, baseInfo);

    }

    /**
     * Rebuilds mSrExtraInfo from this frame's capture result and bundle, so every SET_INPUT_DATA
     * call carries values for its own frame. It reads the stride from mLastPictureImageInfo, so
     * setInputValue has to run first.
     */
    private void setExtraInfo(TotalCaptureResult totalCaptureResult, ExtraBundle extraBundle) {
        mSrExtraInfo = new ExtraCaptureInfo.Builder(getNodeTag(), totalCaptureResult, extraBundle)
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
                .setBayerType()
                .setRawSensorInfo()
                .setNoiseIndex()
                .setMultiFrameEv()
                .setLightSourceInfo()
                .setJpegOrientation()
                .build();
    }

    /**
     * A size is required on the last image info; the stride is sent as it is.
     */
    private void setInitCaptureInfo() {
        Size size = mLastPictureImageInfo.getSize();
        Objects.requireNonNull(size);
        StrideInfo strideInfo = mLastPictureImageInfo.getStrideInfo();
        nativeCall(NATIVE_COMMAND_SET_INIT_CAPTURE_INFO, size, strideInfo);
    }

    /**
     * Stores the frame's bundle, which the progress handler reads, its ImageInfo and the required
     * output size. The valid image region is only logged.
     */
    private void setInputValue(TotalCaptureResult totalCaptureResult, ImageInfo imgInfo,
                               ExtraBundle extraBundle) {
        this.mLastBundle = extraBundle;
        this.mLastPictureImageInfo = imgInfo;
        Size size = extraBundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE);
        Objects.requireNonNull(size);
        this.mOutputPictureSize = size;
        Rect validImageRegion = SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        CLog.i(getNodeTag(), "[processPicture] setInputValue: Current Count=%d/%d, ImageInfo=%s, validImgRegion=%s",
                getCurrentCount(), getMaxInputCount(), mLastPictureImageInfo.toSimpleString(), validImageRegion);
    }

    /**
     * Chooses the hint in priority order: the bundle's REALTIME_OVER_HEAT_HINT, then the capture
     * result's CONTROL_OVER_HEAT_HINT, then 0. For example, a bundle without the hint and a result
     * holding 2 sends 2; with neither present, 0 is sent.
     */
    private void setOverHeatLevel(TotalCaptureResult totalCaptureResult, ExtraBundle extraBundle) {
        Integer overHeatHint = extraBundle.get(ExtraBundle.REALTIME_OVER_HEAT_HINT);
        if (overHeatHint == null) {
            overHeatHint = Optional.ofNullable(
                    SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_OVER_HEAT_HINT)
            ).orElse(0);
        }

        CLog.i(getNodeTag(), "[processPicture] setOverHeatLevel: overHeatHint = 0x%X", overHeatHint);
        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
    }

    /**
     * Processes one frame of a burst. Steps run in order: per-frame state and extra info first,
     * because the first-frame and first-RAW setup read them, and the buffer last. Example with a
     * maximum of 3, counts 1, 2, 3 and frames YUV, RAW, RAW: the YUV frame triggers flip mode and
     * prepare; the first RAW frame records index 2 and sends the RAW setup; the third frame only
     * sends its data, and then makeSuperResolution produces the output.
     */
    protected ImageBuffer processPictureInternal(ImageBuffer inputBuffer, ExtraBundle extraBundle) {
        CLog.i(getNodeTag(), "processPicture E: format = %s, currentCount = %d",
                inputBuffer.getImageInfo().getFormat(), getCurrentCount());

        try {
            ImageInfo imageInfo = inputBuffer.getImageInfo();
            TotalCaptureResult totalCaptureResult = imageInfo.getCaptureResult();
            // Later steps read keys from this capture result, so a frame without one stops here
            // with a NullPointerException, which the catch below does not handle.
            Objects.requireNonNull(totalCaptureResult);
            setInputValue(totalCaptureResult, imageInfo, extraBundle);
            setOverHeatLevel(totalCaptureResult, extraBundle);
            setExtraInfo(totalCaptureResult, extraBundle);
            if (getCurrentCount() == FIRST_CAPTURE_INDEX) {
                mFirstRawInputIndex = DEFAULT_FIRST_RAW_INPUT_INDEX;
                processFirstPicture(totalCaptureResult);
            }

            // The first RAW_SENSOR frame of a burst records its count and runs the RAW setup;
            // later RAW frames skip it, and a burst without any RAW frame never sends that setup.
            if (mFirstRawInputIndex == DEFAULT_FIRST_RAW_INPUT_INDEX && imageInfo.getFormat() == ImgFormat.RAW_SENSOR) {
                mFirstRawInputIndex = getCurrentCount();
                processFirstRawPicture(totalCaptureResult);
            }

            // Native code gets the buffer with its size, stride and numeric format id; any nonzero
            // status ends the frame with onError.
            BufferInfo bufferInfo = new BufferInfo(inputBuffer, imageInfo.getSize(), imageInfo.getStrideInfo(), imageInfo.getFormat().getId());
            if (nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, bufferInfo, mSrExtraInfo) != 0) {
                CLog.e(getNodeTag(), "processPicture X: picture buffer fail");
                mNodeCallback.onError(extraBundle);
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPicture X: fail - " + e);
            mNodeCallback.onError(extraBundle);
            return null;
        }
        // Only the frame that reaches the maximum count returns a picture; earlier frames also
        // return null after a successful hand-off, so only onError tells a failure apart.
        if (isMaxInputCount()) {
            return this.makeSuperResolution(extraBundle);
        }
        CLog.i(getNodeTag(), "processPicture X");
        return null;
    }

    @Override
    public void reconfigure(Object param) {
        super.reconfigure(param);
        MultiFrameInitParam initParam = (MultiFrameInitParam) param;
        CLog.i(ARC_MACRO_RAW_SR_V1_TAG, "reconfigure - %s", initParam);
    }

    /**
     * Sends the dynamic shot hint, 70 if absent, the special-scene AE values, eight zeros if
     * absent, and the sensor name from mSrExtraInfo, which must be built first.
     */
    protected void setShotMode(TotalCaptureResult totalCaptureResult) {
        int shotMode = Optional.ofNullable(
                SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT))
                .orElse(70);
        int[] specialSceneAe = Optional.ofNullable(
                SemCaptureResult.get(totalCaptureResult, SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE))
                .orElse(new int[]{0, 0, 0, 0, 0, 0, 0, 0});
        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, shotMode, specialSceneAe, mSrExtraInfo.getSensorName());
    }

    private void setExtraBufferInfo() {
        nativeCall(NATIVE_COMMAND_SET_EXTRA_BUFFER_INFO, mSrExtraInfo);
    }

    /**
     * The flip command is sent only when the capture result holds a flip mode; otherwise nothing
     * is sent.
     */
    private void setFlipMode(TotalCaptureResult totalCaptureResult) {
        Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SCALER_FLIP_MODE))
                .ifPresent((flipMode) -> {
                    CLog.i(getNodeTag(), "[processPicture] setFlipMode: flipMode = %d", flipMode);
                    nativeCall(NATIVE_COMMAND_SET_FLIP_MODE, flipMode);
                });
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> initParamMap) {
        super.onInitialized(initParamMap);
    }

    @Override
    public ImageBuffer processPictureRaw(ImageBuffer inputBuffer, ExtraBundle extraBundle) {
        return this.processPictureInternal(inputBuffer, extraBundle);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer inputBuffer, ExtraBundle extraBundle) {
        return this.processPictureInternal(inputBuffer, extraBundle);
    }

}
