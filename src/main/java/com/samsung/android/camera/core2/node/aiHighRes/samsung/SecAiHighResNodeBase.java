/*
 * Feeds a burst of capture frames into a native AI high resolution engine and returns one merged
 * ImageBuffer after the last frame. Each frame goes through processPictureRaw, which records the
 * frame's bundle and image info, builds per-frame ExtraCaptureInfo and pushes faces and pixel data
 * to native code. On the first frame it also sends shot mode, shooting mode, flip, active array
 * and over-heat settings, then prepares the native capture. When the input count is full,
 * makeAiHighResolution fetches the native result and wraps it with metadata from the last frame.
 * Debug bytes posted back by native code are kept and attached to that output.
 */
package com.samsung.android.camera.core2.node.aiHighRes.samsung;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.DynamicShotMode;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode.NativeCallback;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.aiHighRes.AiHighResNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.ShootingMode;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Objects;
import java.util.Optional;

public abstract class SecAiHighResNodeBase extends AiHighResNodeBase {
    /**
     * Key of the native callback that posts debug info bytes back to Java.
     */
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 1;

    /**
     * getCurrentCount() value of the first frame of a burst, which triggers the one-time native
     * setup.
     */
    private static final int FIRST_CAPTURE_INDEX = 1;

    /**
     * Native commands 101 to 110; the type argument is what nativeCall returns and the listed
     * classes are the argument types each command takes.
     */
    private static final NativeNode.Command<Integer>
            NATIVE_COMMAND_PREPARE_CAPTURE = new NativeNode.Command<Integer>(101,
            Integer.class, Size[].class, ExtraCaptureInfo.class) {};
    private static final NativeNode.Command<Integer>
            NATIVE_COMMAND_SET_INPUT_DATA = new NativeNode.Command<Integer>(102,
            DirectBuffer.class, ExtraCaptureInfo.class) {};
    private static final NativeNode.Command<Void>
            NATIVE_COMMAND_SET_FACE_INFO = new NativeNode.Command<Void>(103,
            Rect[].class) {};
    private static final NativeNode.Command<Void>
            NATIVE_COMMAND_SET_FLIP_MODE = new NativeNode.Command<Void>(104,
            Integer.class) {};
    private static final NativeNode.Command<Void>
            NATIVE_COMMAND_SET_ACTIVE_ARRAY = new NativeNode.Command<Void>(105,
            Rect.class) {};
    private static final NativeNode.Command<Boolean>
            NATIVE_COMMAND_LOAD_DUMMY_MODEL = new NativeNode.Command<Boolean>(106) {};
    private static final NativeNode.Command<Void>
            NATIVE_COMMAND_SET_SHOT_MODE = new NativeNode.Command<Void>(107,
            Integer.class) {};
    private static final NativeNode.Command<Void>
            NATIVE_COMMAND_SET_SHOOTING_MODE = new NativeNode.Command<Void>(108,
            Integer.class) {};
    private static final NativeNode.Command<DirectBuffer>
            NATIVE_COMMAND_MAKE_AI_HIGH_RES = new NativeNode.Command<DirectBuffer>(109) {};
    private static final NativeNode.Command<Void>
            NATIVE_COMMAND_SET_OVER_HEAT_LEVEL = new NativeNode.Command<Void>(110,
            Integer.class) {};

    /**
     * Receives onError for every failed step; checked non-null in the constructor.
     */
    private final NodeCallback mNodeCallback;


    /**
     * True when the capability lists more than one scaler flip mode; only then are face rectangles
     * mirrored for flipped captures.
     */
    private boolean mAvailableFlipMode;
    /**
     * Format stamped on the merged output; subclasses may change it in setResultImageFormat, which
     * runs on the first frame, before any output is built.
     */
    protected ImgFormat mOutputImageFormat = ImgFormat.YUV_420_888;

    protected CamCapability mCamCapability;

    /**
     * Creates the Samsung AI high resolution node.
     *
     * @param nodeTag Instance of Tag
     * @param nodeCallback Instance of AiHighResNodeBase.NodeCallback
     */
    public SecAiHighResNodeBase(int id, CLog.Tag nodeTag,
                            MultiFrameNodeBase.MultiFrameInitParam initParam, NodeCallback nodeCallback) {
        super(id, nodeTag, true);
        // Stores a private copy of the native debug bytes; a null post clears the stored copy, so
        // the output gets no app4 debug info.
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] info, Void arg2, Void arg3) {
                if (info != null) {
                    CLog.i(getNodeTag(), "NativeCallback DebugInfo size = " + info.length);
                    mDebugInfo = new byte[info.length];
                    System.arraycopy(info, 0, mDebugInfo, 0, info.length);
                } else {
                    CLog.i(getNodeTag(), "NativeCallback DebugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });
        // Fails fast on a missing callback, since every error path calls it.
        ConditionChecker.checkNotNull(nodeCallback, "callback");
        mAvailableFlipMode = (initParam.getCamCapability()
                .getSamsungScalerFlipAvailableModes().length > 1);
        mCamCapability = initParam.getCamCapability();
        mNodeCallback = nodeCallback;
    }

    /**
     * Runs the native merge and wraps the returned buffer; returns null and reports onError with
     * the last frame's bundle when the native side returns no buffer.
     */
    private ImageBuffer makeAiHighResolution() {
        ImageBuffer output = null;

        CLog.i(getNodeTag(), "[processPicture] makeAiHighResolution E");
        DirectBuffer nativeOutput = nativeCall(NATIVE_COMMAND_MAKE_AI_HIGH_RES);
        CLog.i(getNodeTag(), "[processPicture] makeAiHighResolution X");

        if (nativeOutput == null) {
            CLog.e(getNodeTag(), "processPicture X: failed to make AI high res");
            mNodeCallback.onError(mLastBundle);
            return output;
        }

        // Output info copies the last input frame's info, then replaces size and stride with the
        // result capture size and sets the output format and debug bytes.
        output = ImageBuffer.wrap(nativeOutput, ImageInfo.createAfterCopy(mLastPictureImageInfo,
                infoAfterCopy -> {
                    infoAfterCopy.setStrideInfo(new StrideInfo(mResultCaptureSize));
                    infoAfterCopy.setSize(mResultCaptureSize);
                    infoAfterCopy.setFormat(mOutputImageFormat);
                    infoAfterCopy.setExtraDebugInfoApp4(mDebugInfo);
                }));

        CLog.i(getNodeTag(), "processPicture X");

        return output;
    }

    /**
     * Per-burst state written by processPictureRaw and read by the helpers below; each new frame
     * overwrites it.
     */
    private ExtraBundle mLastBundle;
    private ImageInfo mLastPictureImageInfo = null;
    private ExtraCaptureInfo mAiHighResExtraInfo;
    private byte[] mDebugInfo = null;
    private Size mResultCaptureSize;

    /**
     * Must run after mLastPictureImageInfo is set, because the builder takes that frame's stride
     * info; rebuilt for every frame.
     */
    private void makeExtraInfo(TotalCaptureResult result, ExtraBundle bundle) {
        mAiHighResExtraInfo = new ExtraCaptureInfo.Builder(getNodeTag(), result, bundle)
                .setZoomRatio()
                .setRunningPhysicalId()
                .setSensorName()
                .setBayerType()
                .setRawSensorInfo()
                .setStrideInfo(mLastPictureImageInfo.getStrideInfo())
                .setCaptureEv()
                .setAwbGain()
                .setCcm()
                .setDrcGain()
                .setWdrSensitivity()
                .setBrightnessValue()
                .setExposureTime()
                .setWdrExposureTime()
                .setMultiFrameEv()
                .setCropRegion()
                .setJpegOrientation()
                .setSensorGyroState()
                .setNoiseIndex()
                .setSensorGain()
                .setBlackLevel()
                .setLensShading()
                .setPostRawSensitivityBoost()
                .build();
    }

    /**
     * Hook called with the last frame's info just before the merge; the default does nothing.
     */
    protected void setJpegMetadata(ImageInfo info, ExtraBundle bundle) { }

    /**
     * Hook called first during first-frame setup, so a subclass can set mOutputImageFormat; the
     * default leaves YUV_420_888.
     */
    protected void setResultImageFormat(ExtraBundle bundle) { }

    private void prepareCapture(ExtraBundle bundle) {
        // Result size comes from the bundle when present, otherwise it equals the input frame
        // size, so output then matches input.
        mResultCaptureSize = Optional.ofNullable(
                bundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE))
                .orElse(mLastPictureImageInfo.getSize());

        CLog.i(getNodeTag(), "[processPicture] prepareCapture: ResultCaptureSize = " +
                mResultCaptureSize);

        int maxInputCount = getMaxInputCount();
        // Native side receives the input size first and the result size second.
        Size[] imageSize = new Size[]{mLastPictureImageInfo.getSize(), mResultCaptureSize};
        // The Integer result is unboxed into an int, so a null native return would throw
        // NullPointerException here; a non-zero value is reported through onError.
        int result = nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE,
                maxInputCount, imageSize, mAiHighResExtraInfo);

        if (result != 0) {
            CLog.e(getNodeTag(), "[processPicture] prepareCapture failed(%d)", result);
            mNodeCallback.onError(bundle);
        }
    }

    private void processFirstPicture(TotalCaptureResult result, ExtraBundle bundle) {
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture");

        // Format hook runs before the native setup commands and before prepareCapture.
        setResultImageFormat(bundle);
        setShotMode(result);
        setShootingMode(result);
        setFlipMode(result);
        setActiveArraySize(result);
        setOverHeatLevel(result, bundle);

        // Last step, so the native engine already has all mode settings and the extra info built
        // for this frame.
        prepareCapture(bundle);
    }

    private void setActiveArraySize(TotalCaptureResult result) {
        Integer streamType = null;

        // Stream type is read only when sensor crop is supported; otherwise null is passed and the
        // capability picks the active array on its own.
        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            streamType = SemCaptureResult.get(result, SemCaptureResult.SENSOR_STREAM_TYPE);
        }

        // Throws NullPointerException if the capability has no active array for that stream type.
        Rect activeArray = Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(streamType));

        nativeCall(NATIVE_COMMAND_SET_ACTIVE_ARRAY, activeArray);
    }

    private void setFaceInfo(TotalCaptureResult result) {
        Integer streamType = null;

        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            streamType = SemCaptureResult.get(result, SemCaptureResult.SENSOR_STREAM_TYPE);
        }

        Rect activeArray = Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(streamType));
        // Face bounds are read from the standard STATISTICS_FACES result; a null result skips the
        // native face call for this frame.
        Face[] faces = SemCaptureResult.get(result, CaptureResult.STATISTICS_FACES);

        if (faces == null) {
            CLog.w(getNodeTag(), "[processPicture] setFaceInfo: faces is null");
            return;
        }

        boolean isFlipH = false;

        // Faces are mirrored only when flip modes are supported and the frame's flip mode equals
        // 1.
        if (mAvailableFlipMode) {
            isFlipH = Objects.equals(SemCaptureResult.get(result,
                    SemCaptureResult.SCALER_FLIP_MODE), 1);
        }

        Rect[] rect = new Rect[faces.length];

        CLog.i(getNodeTag(), "[processPicture] setFaceInfo: face num=" + faces.length);

        for (int i = 0; i < rect.length; ++i) {
            rect[i] = faces[i].getBounds();

            // Each rectangle is converted in place against the active array size.
            if (isFlipH) {
                CalculationUtils.convertRectToHorizontalFlippedRect(
                        rect[i],
                        new Size(activeArray.width(), activeArray.height()));
            }
        }

        // Cast to Object so the whole Rect array is passed as the single Rect[] argument the
        // command declares, not spread into separate arguments.
        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, (Object) rect);
    }

    private void setFlipMode(TotalCaptureResult result) {
        Integer flip = SemCaptureResult.get(result, SemCaptureResult.SCALER_FLIP_MODE);

        if (flip != null) {
            nativeCall(NATIVE_COMMAND_SET_FLIP_MODE, flip);
        }
    }

    private void setOverHeatLevel(TotalCaptureResult result, ExtraBundle bundle) {
        // A hint in the bundle wins; the capture result's hint is used only when the bundle has
        // none, and 0 when both are missing.
        Integer overHeatHint = bundle.get(ExtraBundle.REALTIME_OVER_HEAT_HINT);

        if (overHeatHint == null) {
            overHeatHint = Optional.ofNullable(
                    SemCaptureResult.get(result, SemCaptureResult.CONTROL_OVER_HEAT_HINT))
                    .orElse(0);
        }

        CLog.i(getNodeTag(), "[processPicture] setOverHeatLevel: overHeatHint = 0x%X",
                overHeatHint);

        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
    }

    private void setShootingMode(TotalCaptureResult result) {
        // A missing shooting mode is sent as 0.
        int shootingMode = Optional.ofNullable(
                SemCaptureResult.get(result, SemCaptureResult.CONTROL_SHOOTING_MODE)
        ).orElse(0);

        CLog.d(getNodeTag(), "[processPicture] setShootingMode: shootingMode = %s(%d)",
                ShootingMode.valueOf(shootingMode).toString(), shootingMode);

        nativeCall(NATIVE_COMMAND_SET_SHOOTING_MODE, shootingMode);
    }

    private void setShotMode(TotalCaptureResult result) {
        int dsHint = Optional.ofNullable(SemCaptureResult.get(result,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0);
        // The dynamic shot hint defaults to 0 and is reduced to a mode value by DynamicShotUtils
        // before it is sent.
        int dsMode = DynamicShotUtils.getDsMode(dsHint);

        CLog.d(getNodeTag(), "[processPicture] setShotMode: dsMode = %s(0x%X)",
                DynamicShotMode.getDsModeName(dsMode), dsMode);

        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, dsMode);
    }

    @Override
    public ImageBuffer processPictureRaw(ImageBuffer payload, ExtraBundle bundle) {
        ImageBuffer output = null;

        CLog.i(getNodeTag(), "processPicture E");

        try {
            // Saved for makeAiHighResolution, which reports errors against the bundle of the last
            // frame received.
            mLastBundle = bundle;

            ImageInfo imageInfo = payload.getImageInfo();
            mLastPictureImageInfo = imageInfo;

            CLog.i(getNodeTag(), "processPicture: Current Count=%d/%d, ImageInfo=%s",
                    getCurrentCount(), getMaxInputCount(), mLastPictureImageInfo.toSimpleString());

            // A frame with no capture result throws NullPointerException here, which the
            // InvalidOperationException handler below does not catch.
            TotalCaptureResult result = Objects.requireNonNull(imageInfo.getCaptureResult());
            // Built before first-frame setup because prepareCapture sends this extra info to
            // native code.
            makeExtraInfo(result, bundle);

            // With a max input count of 3, only the frame at count 1 runs setup; frames 1 to 3 all
            // send faces and data.
            if (getCurrentCount() == FIRST_CAPTURE_INDEX) {
                processFirstPicture(result, bundle);
            }

            // Faces and pixel data are sent for every frame, the first included.
            setFaceInfo(result);

            int ret = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, payload, mAiHighResExtraInfo);

            if (ret != 0) {
                CLog.e(getNodeTag(), "processPicture X: failed to set input data");
                mNodeCallback.onError(bundle);
                return output;
            }
        } catch (InvalidOperationException ioe) {
            // Any InvalidOperationException from the steps above is reported through onError, and
            // no output is produced for this frame.
            CLog.e(getNodeTag(), "processPicture X: fail - " + ioe);
            mNodeCallback.onError(bundle);
            return output;
        }

        // Frames before the last return null; only the frame that fills the input count gets the
        // merged buffer.
        if (isMaxInputCount()) {
            setJpegMetadata(mLastPictureImageInfo, bundle);
            output = makeAiHighResolution();
        } else {
            CLog.i(getNodeTag(), "processPicture X");
        }

        return output;
    }

    @Override
    public void reconfigure(Object initParamObj) {
        super.reconfigure(initParamObj);

        // The parameter must be a MultiFrameInitParam; otherwise the cast throws
        // ClassCastException.
        MultiFrameInitParam initParam = (MultiFrameInitParam)initParamObj;

        CLog.i(getNodeTag(), "reconfigure - %s", initParam);

        // Capability and flip availability are refreshed so later frames use the new camera's
        // values.
        mCamCapability = initParam.getCamCapability();
        mAvailableFlipMode = (mCamCapability.getSamsungScalerFlipAvailableModes().length > 1);
    }

    @Override
    public void loadDummyModel() {
        // Replaces the base no-op with a native load request; the returned Boolean is not used.
        nativeCall(NATIVE_COMMAND_LOAD_DUMMY_MODEL);
    }
}
