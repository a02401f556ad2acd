/*
 * Runs a multi-frame super-resolution burst through a native library and returns one YUV_420_888
 * image once the burst is full. processPictureRaw and processPictureYuv both hand each frame to
 * processPictureInternal. For every frame, processPictureInternal stores the frame's info, sends
 * the overheat level and rebuilds mSrExtraInfo. On the frame whose count is 1 it sends flip mode
 * and prepare-capture, and on the first RAW_SENSOR frame of the burst it sends size, shot mode,
 * crop and extra-buffer setup. It then pushes the frame with set-input-data, and once
 * isMaxInputCount() holds, makeSuperResolution fetches the fused buffer and consumes the stored
 * representing capture result.
 */
package com.samsung.android.camera.core2.node.superResolutionRaw.arcsoft.v2;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.superResolutionRaw.SRRawNodeBase;
import com.samsung.android.camera.core2.node.superResolutionRaw.arcsoft.ArcSRRawNodeBase;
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

public class ArcSRRawNode extends ArcSRRawNodeBase {
    /**
     * Count value at which per-burst setup runs and the first-raw marker is reset.
     */
    private static final int FIRST_CAPTURE_INDEX = 1;
    /**
     * Sentinel meaning no RAW_SENSOR frame has been seen yet in the current burst.
     */
    private static final int DEFAULT_FIRST_RAW_INPUT_INDEX = -1;
    private static final CLog.Tag ARC_SUPER_RESOLUTION_RAW_V2_TAG = new CLog.Tag("V2/ArcSRRawNode");

    /**
     * Taken from each frame's bundle; used for prepare-capture and for the size and stride of the
     * fused output.
     */
    private Size mOutputPictureSize;
    /**
     * Current-count value of the burst's first RAW_SENSOR frame, or the sentinel before one
     * arrives.
     */
    private int mFirstRawInputIndex = DEFAULT_FIRST_RAW_INPUT_INDEX;

    public ArcSRRawNode(@NonNull MultiFrameNodeBase.MultiFrameInitParam param, @NonNull SRRawNodeBase.NodeCallback nodeCallback) {
        super(4000200, ARC_SUPER_RESOLUTION_RAW_V2_TAG, param, nodeCallback);
    }

    @Nullable
    private ImageBuffer makeSuperResolution(@NonNull ExtraBundle extraBundle) {
        // The field is read and cleared so a later burst cannot reuse it; it stays null when the
        // burst had no RAW_SENSOR frame, because only processFirstRawPicture sets it.
        TotalCaptureResult representingCaptureResult = mRepresentingCaptureResult;
        mRepresentingCaptureResult = null;
        CLog.i(getNodeTag(), "[processPicture] makeSuperResolution E");
        DirectBuffer buffer = nativeCall(NATIVE_COMMAND_MAKE_SUPER_RESOLUTION);
        CLog.i(getNodeTag(), "[processPicture] makeSuperResolution X");
        // A null native result is reported through onError and yields no output image.
        if (buffer == null) {
            CLog.e(getNodeTag(), "processPicture X: failed to make super resolution");
            mNodeCallback.onError(extraBundle);
            return null;
        }
        if (mLastPictureImageInfo == null) {
            CLog.e(getNodeTag(), "processPicture X: failed because picture image info is null.");
            mNodeCallback.onError(extraBundle);
            return null;
        }
        // The output info copies the last input frame's info, then replaces size, stride (built
        // from the output size alone), format and debug data with the fused result's values.
        ImageInfo imageInfo = ImageInfo.createAfterCopy(mLastPictureImageInfo, info -> {
                info.setCaptureResult(representingCaptureResult);
                info.setStrideInfo(new StrideInfo(mOutputPictureSize));
                info.setSize(mOutputPictureSize);
                info.setFormat(ImageFormat.YUV_420_888);
                info.setExtraDebugInfoApp4(mDebugInfo);
        });
        ImageBuffer imageBuffer = ImageBuffer.wrap(buffer, imageInfo);
        extraBundle.put(ExtraBundle.INFO_CAPTURE_TYPE, 3);
        CLog.i(getNodeTag(), "processPicture X");
        return imageBuffer;
    }

    private void prepareCapture() {
        CLog.i(getNodeTag(), "[processPicture] prepareCapture: MaxInputCount = %d, OutputPictureSize = %s", getMaxInputCount(), mOutputPictureSize);
        // Sends the burst length, the output size and the extra info built for this same frame, so
        // setExtraInfo must run before this.
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), mOutputPictureSize, mSrExtraInfo);
    }

    private void processFirstPicture(@NonNull TotalCaptureResult captureResult) {
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture");
        // Flip mode is sent before prepare-capture within the first frame's setup.
        setFlipMode(captureResult);
        prepareCapture();
    }

    private void processFirstRawPicture(@NonNull TotalCaptureResult captureResult) {
        CLog.i(getNodeTag(), "[processPicture] processFirstRawPicture");
        // Kept until makeSuperResolution attaches it to the fused image's info.
        mRepresentingCaptureResult = captureResult;
        // Order matters: setShotMode reads the sensor name from mSrExtraInfo, which
        // processPictureInternal has already rebuilt for this frame.
        setInitCaptureInfo();
        setShotMode(captureResult);
        setCropInfo(captureResult);
        setExtraBufferInfo();
    }

    private void setCropInfo(@NonNull TotalCaptureResult captureResult) {
        Rect baseRegion = SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_BASE_IMAGE_COORDINATES);
        // An all-zero rectangle is sent when the base coordinates are missing.
        Rect defaultRect = new Rect(0, 0, 0, 0);
        baseRegion = Optional.ofNullable(baseRegion).orElse(defaultRect);

        Rect cropRegion = SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_CROP_REGION);
        // The vendor crop region wins; the standard crop key is still read in every case, because
        // orElse evaluates its argument before the choice.
        cropRegion = Optional.ofNullable(cropRegion).orElse(SemCaptureResult.get(captureResult, CaptureResult.SCALER_CROP_REGION));
        CLog.i(getNodeTag(), "[processPicture] setCropInfo: cropRegion=%s , baseInfo=%s", cropRegion, baseRegion);
        nativeCall(NATIVE_COMMAND_SET_CROP_INFO, cropRegion, baseRegion);
    }

    private void setExtraInfo(@NonNull TotalCaptureResult captureResult, @NonNull ExtraBundle extraBundle) {
        // Rebuilt on every frame from that frame's result and bundle; it reads
        // mLastPictureImageInfo, so setInputValue must run first.
        mSrExtraInfo = new ExtraCaptureInfo.Builder(getNodeTag(), captureResult, extraBundle)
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
                .build();
    }

    private void setInitCaptureInfo() {
        Size inputPictureSize = mLastPictureImageInfo.getSize();
        // A missing size raises NullPointerException, which the InvalidOperationException handler
        // in processPictureInternal does not catch.
        Objects.requireNonNull(inputPictureSize);
        StrideInfo inputPictureStrideInfo = mLastPictureImageInfo.getStrideInfo();
        nativeCall(NATIVE_COMMAND_SET_INIT_CAPTURE_INFO, inputPictureSize, inputPictureStrideInfo);
    }

    private void setInputValue(@NonNull TotalCaptureResult captureResult, @NonNull ImageInfo imageInfo, @NonNull ExtraBundle extraBundle) {
        mLastBundle = extraBundle;
        mLastPictureImageInfo = imageInfo;
        // The bundle must carry the result capture size; otherwise NullPointerException escapes
        // processPictureInternal.
        mOutputPictureSize = Objects.requireNonNull(extraBundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE));
        // Read only for the log line below.
        Rect validImageRegion = SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        CLog.i(getNodeTag(), "[processPicture] setInputValue: Current Count=%d/%d, ImageInfo=%s, validImgRegion=%s",
                getCurrentCount(), getMaxInputCount(), mLastPictureImageInfo.toSimpleString(), validImageRegion);
    }

    private void setOverHeatLevel(@NonNull TotalCaptureResult captureResult, @NonNull ExtraBundle extraBundle) {
        // The bundle hint takes precedence, then the capture result's hint, then 0.
        Integer overHeatHint = extraBundle.get(ExtraBundle.REALTIME_OVER_HEAT_HINT);
        if (overHeatHint == null) {
            overHeatHint = SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_OVER_HEAT_HINT);
            overHeatHint = Optional.ofNullable(overHeatHint).orElse(0);
        }
        CLog.i(getNodeTag(), "[processPicture] setOverHeatLevel: overHeatHint = 0x%X", overHeatHint);
        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
    }

    /**
     * Returns null for every frame until the burst is full, and also on any failure after onError
     * has been called.
     */
    protected ImageBuffer processPictureInternal(@NonNull ImageBuffer srcBuffer, @NonNull ExtraBundle extraBundle) {
        CLog.i(getNodeTag(), "processPicture E: format = %s, currentCount = %d", srcBuffer.getImageInfo().getFormat(), getCurrentCount());
        try {
            ImageInfo imageInfo = srcBuffer.getImageInfo();
            TotalCaptureResult captureResult = Objects.requireNonNull(imageInfo.getCaptureResult());
            setInputValue(captureResult, imageInfo, extraBundle);
            setOverHeatLevel(captureResult, extraBundle);
            setExtraInfo(captureResult, extraBundle);
            // Per-burst setup runs on the frame whose count is 1, which also resets the raw marker
            // left over from the previous burst.
            if (getCurrentCount() == FIRST_CAPTURE_INDEX) {
                mFirstRawInputIndex = DEFAULT_FIRST_RAW_INPUT_INDEX;
                processFirstPicture(captureResult);
            }
            // Example: a YUV frame at count 1 followed by RAW frames at counts 2 and 3 sets the
            // marker to 2, so raw setup runs on frame 2 only.
            if (mFirstRawInputIndex == DEFAULT_FIRST_RAW_INPUT_INDEX && imageInfo.getFormat() == ImgFormat.RAW_SENSOR) {
                mFirstRawInputIndex = getCurrentCount();
                processFirstRawPicture(captureResult);
            }
            // The descriptor carries the frame's own size, stride and format id, so RAW and YUV
            // frames share this call.
            BufferInfo bufferInfo = new BufferInfo(srcBuffer, imageInfo.getSize(), imageInfo.getStrideInfo(), imageInfo.getFormat().getId());
            int ret = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, bufferInfo, mSrExtraInfo);
            // Any non-zero native status aborts this frame, and the burst does not reach
            // makeSuperResolution on it.
            if (ret != 0) {
                CLog.e(getNodeTag(), "processPicture X: picture buffer fail");
                mNodeCallback.onError(extraBundle);
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPicture X: fail - " + e);
            mNodeCallback.onError(extraBundle);
            return null;
        }
        // Reached only after the current frame was pushed successfully.
        if (isMaxInputCount()) {
            return makeSuperResolution(extraBundle);
        }
        CLog.i(getNodeTag(), "processPicture X");
        return null;
    }


    /**
     * Each command pairs a native id with its argument types and result type, and nativeCall
     * arguments must follow this order.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE = new NativeNode.Command<Integer>(101, Integer.class, Size.class, ExtraCaptureInfo.class) {};
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA = new NativeNode.Command<Integer>(102, BufferInfo.class, ExtraCaptureInfo.class) {};
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_SUPER_RESOLUTION = new NativeNode.Command<DirectBuffer>(103) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CROP_INFO = new NativeNode.Command<Void>(104, Rect.class, Rect.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOT_MODE = new NativeNode.Command<Void>(105, Integer.class, int[].class, String.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL = new NativeNode.Command<Void>(106, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FLIP_MODE = new NativeNode.Command<Void>(107, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_INIT_CAPTURE_INFO = new NativeNode.Command<Void>(108, Size.class, StrideInfo.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_BUFFER_INFO = new NativeNode.Command<Void>(109, ExtraCaptureInfo.class) {};

    protected void setShotMode(@NonNull TotalCaptureResult captureResult) {
        Integer shotMode = SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT);
        // Shot mode falls back to 70 when the dynamic shot hint is absent.
        shotMode = Optional.ofNullable(shotMode).orElse(70);

        int[] specialSceneAe = SemCaptureResult.get(captureResult, SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE);
        // Missing special-scene AE data is replaced with eight zeros.
        specialSceneAe = Optional.ofNullable(specialSceneAe).orElse(new int[]{0, 0, 0, 0, 0, 0, 0, 0});

        // The sensor name comes from the extra info built for this same frame.
        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, shotMode, specialSceneAe, mSrExtraInfo.getSensorName());
    }

    private void setExtraBufferInfo() {
        // Sends the whole extra info built for the first raw frame.
        nativeCall(NATIVE_COMMAND_SET_EXTRA_BUFFER_INFO, mSrExtraInfo);
    }

    private void setFlipMode(@NonNull TotalCaptureResult captureResult) {
        // Nothing is sent when the result has no flip mode.
        Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_FLIP_MODE))
                .ifPresent(flipMode -> {
                    CLog.i(getNodeTag(), "[processPicture] setFlipMode: flipMode = %d", flipMode);
                    nativeCall(NATIVE_COMMAND_SET_FLIP_MODE, flipMode);
                });
    }

    @Override
    public void reconfigure(Object initParamObj) {
        super.reconfigure(initParamObj);
        // The cast is used only for logging; a non-MultiFrameInitParam argument raises
        // ClassCastException after the base has already reconfigured.
        MultiFrameNodeBase.MultiFrameInitParam initParam = (MultiFrameNodeBase.MultiFrameInitParam) initParamObj;
        CLog.i(ARC_SUPER_RESOLUTION_RAW_V2_TAG, "reconfigure - %s", initParam);
    }

    @Override
    public ImageBuffer processPictureRaw(@NonNull ImageBuffer srcBuffer, @NonNull ExtraBundle extraBundle) {
        // RAW and YUV frames share one path, and processPictureInternal tells them apart by their
        // ImgFormat.
        return processPictureInternal(srcBuffer, extraBundle);
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> parameters) {
        // Adds nothing beyond the base initialization.
        super.onInitialized(parameters);
    }

    @Override
    public ImageBuffer processPictureYuv(@NonNull ImageBuffer srcBuffer, @NonNull ExtraBundle extraBundle) {
        // Same path as processPictureRaw; a YUV frame never sets the first-raw marker.
        return processPictureInternal(srcBuffer, extraBundle);
    }
}
