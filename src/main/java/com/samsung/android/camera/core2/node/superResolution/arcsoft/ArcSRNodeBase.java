/*
 * Drives a native super-resolution engine that merges a burst of frames fed one at a time. INIT
 * with the lens facing is sent on initialization and reconfiguration. Each frame updates per-frame
 * state, and the first frame of a burst also sends capture setup (expected count, result size,
 * shot mode, crop); every frame then goes to SET_INPUT_DATA. When the maximum count is reached, or
 * an incomplete merge is requested, MAKE_SUPER_RESOLUTION yields the output, which carries debug
 * info from a native callback; failures call onError and return null.
 */
package com.samsung.android.camera.core2.node.superResolution.arcsoft;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.superResolution.SRNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class ArcSRNodeBase extends SRNodeBase {
    protected static final int NATIVE_CALLBACK_PROGRESS = 1;
    protected static final int NATIVE_CALLBACK_DEBUG_INFO = 2;
    /**
     * Each command pairs a native id with its argument types, and its type parameter is what
     * nativeCall returns: MAKE_SUPER_RESOLUTION yields the output DirectBuffer, and SET_INPUT_DATA
     * yields a status where non-zero is failure.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Void>(100, Integer.class) {
            };
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE =
            new NativeNode.Command<Integer>(101, Integer.class, Size.class,
                    ExtraCaptureInfo.class) {
            };
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA =
            new NativeNode.Command<Integer>(102, DirectBuffer.class, Rect.class,
                    ExtraCaptureInfo.class) {
            };
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_SUPER_RESOLUTION =
            new NativeNode.Command<DirectBuffer>(103) {
            };
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_CROP_INFO = new NativeNode.Command<Integer>(
            104, Rect.class, Rect.class) {
    };
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_SHOT_MODE = new NativeNode.Command<Integer>(
            105, Integer.class, int[].class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL = new NativeNode.Command<Void>(
            107, Integer.class) {
    };
    protected static final int DEFAULT_SENSOR_WDR_SENSITIVITY = 99;
    private final NodeCallback mNodeCallback;
    private byte[] mDebugInfo = null;

    /**
     * Rebuilt for every frame and sent with that frame's input; the one built for the first frame
     * also goes to PREPARE_CAPTURE.
     */
    private ExtraCaptureInfo mSrExtraInfo;
    /**
     * Capture result of the burst's first frame, attached to the output by makeSuperResolution,
     * which also clears it.
     */
    private TotalCaptureResult mRepresentingCaptureResult;
    private ExtraBundle mLastBundle;
    /**
     * Latest frame's image info; its size and stride describe the output buffer, and null here
     * makes makeSuperResolution fail.
     */
    private ImageInfo mLastPictureImageInfo = null;
    private int mCaptureType;
    private int mLensFacing;
    private Size mResultSize;
    private Rect mValidImgRegion;

    /**
     * Reset at burst end, initialization and reconfiguration so the next frame redoes first-frame
     * setup.
     */
    private boolean mIsFirstInputFrameProcessed = false;

    public ArcSRNodeBase(int nodeId, CLog.Tag tag, MultiFrameInitParam param,
                         NodeCallback callback) {
        super(nodeId, tag, true);
        // Progress is reported with the latest frame's bundle, which is null before any frame
        // arrives.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
                @Override
                public void onPostEventFromNative(Integer progress, Void arg2, Void obj) {
                    ArcSRNodeBase.this.mNodeCallback.onProgress(ArcSRNodeBase.this.mLastBundle, progress);
                }
            });
        // The array is copied so the stored debug info, later attached to the output, does not
        // share the native-supplied array; null clears earlier debug info.
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
                @Override
                public void onPostEventFromNative(byte[] debugInfo, Void arg2, Void obj) {
                    if (debugInfo != null) {
                        CLog.i(getNodeTag(), "SrDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                        mDebugInfo = new byte[debugInfo.length];
                        System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                    } else {
                        CLog.i(getNodeTag(), "SrDebugInfoNativeCallback: debugInfo is null.");
                        mDebugInfo = null;
                    }
                }
            });

        ConditionChecker.checkNotNull(tag, "nodeTag");
        ConditionChecker.checkNotNull(callback, "callback");
        mNodeCallback = callback;
        // Stored because INIT, sent from onInitialized and reconfigure, takes the lens facing as
        // its only argument.
        mLensFacing = Objects.requireNonNull(param.getCamCapability().getLensFacing());
    }
    /**
     * Wraps the engine result with the latest frame's image info but the first frame's capture
     * result. The stored capture result is cleared before the native call, so it is gone even on
     * failure; a null buffer or missing image info calls onError and returns null.
     */
    private ImageBuffer makeSuperResolution(ExtraBundle bundle) {
        TotalCaptureResult captureResult = mRepresentingCaptureResult;
        mRepresentingCaptureResult = null;
        CLog.i(getNodeTag(), "[processPicture] makeSuperResolution E");
        DirectBuffer outputBuffer = nativeCall(NATIVE_COMMAND_MAKE_SUPER_RESOLUTION);
        CLog.i(getNodeTag(), "[processPicture] makeSuperResolution X");

        if (outputBuffer == null) {
            CLog.e(getNodeTag(), "processPicture X: failed to make super resolution");
            mNodeCallback.onError(bundle);
            return null;
        }
        if (mLastPictureImageInfo == null) {
            CLog.e(getNodeTag(), "processPicture X: failed because picture image info is null.");
            mNodeCallback.onError(bundle);
            return null;
        }
        ImageBuffer output = ImageBuffer.wrap(outputBuffer, mLastPictureImageInfo);
        output.getImageInfo().setCaptureResult(captureResult);
        // The capture type goes into the bundle, and the debug info from the last native callback,
        // possibly null, goes onto the image info.
        bundle.put(ExtraBundle.INFO_CAPTURE_TYPE,mCaptureType);
        CLog.i(getNodeTag(), "processPicture: CaptureType %d, ResultSize %s, %s",
                mCaptureType, mLastPictureImageInfo.getSize(), mLastPictureImageInfo.getStrideInfo());
        output.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
        CLog.i(getNodeTag(), "processPicture X");
        return output;
    }

    /**
     * Runs after setInputValue and setExtraInfo for the same frame: setOutputValue needs
     * mValidImgRegion, and prepareCapture needs mResultSize and mSrExtraInfo, so it must follow
     * setOutputValue.
     */
    private void processFirstPicture(final ImageInfo info) {
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture");
        Objects.requireNonNull(info.getSize());
        TotalCaptureResult totalCaptureResult = Objects.requireNonNull(info.getCaptureResult());
        mRepresentingCaptureResult = totalCaptureResult;
        setOutputValue(info);

        /*
         * Command call(Parameter setting)
         */
        prepareCapture();
        setShotMode(totalCaptureResult);
        setCropInfo(totalCaptureResult);
    }

    /**
     * Prefers the vendor crop region over the standard one; orElse gets an evaluated argument, so
     * both keys are read every time. Missing base coordinates become an empty rect.
     */
    private void setCropInfo(TotalCaptureResult captureResult) {
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(captureResult, CaptureResult.SCALER_CROP_REGION));
        Rect baseInfo = Optional.ofNullable(SemCaptureResult.get(captureResult,
                SemCaptureResult.SCALER_BASE_IMAGE_COORDINATES))
                .orElse(new Rect(0, 0, 0, 0));
        CLog.i(getNodeTag(), "[processPicture] setCropInfo: cropRegion=%s , baseInfo=%s", cropRegion, baseInfo);
        nativeCall(NATIVE_COMMAND_SET_CROP_INFO, cropRegion, baseInfo);
    }

    /**
     * Called for every frame after any first-frame setup and before its input is sent; the base
     * adds no command.
     */
    protected void nativeCallSpecificCommand(CaptureResult captureResult) {
        /** override me */
    }

    /**
     * Needs mLastPictureImageInfo for the stride, so it must run after setInputValue.
     */
    private void setExtraInfo(TotalCaptureResult captureResult, ExtraBundle bundle) {
        mSrExtraInfo = new ExtraCaptureInfo.Builder(getNodeTag(), captureResult, bundle)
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
                .build();
    }

    /**
     * An invalid region is replaced by the whole picture, e.g. Rect(0, 0, 4000, 3000) for a
     * 4000x3000 frame.
     */
    private void setInputValue(final TotalCaptureResult captureResult,
                               final ImageInfo info,
                               final ExtraBundle bundle) {
        mLastBundle = bundle;
        mLastPictureImageInfo = info;

        mValidImgRegion = SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_VALID_IMAGE_REGION);

        Size pictureSize = Objects.requireNonNull(mLastPictureImageInfo.getSize());
        if (ImageUtils.isInvalidRect(mValidImgRegion)) {
            CLog.i(getNodeTag(), "[processPicture] setInputValue: Valid Image Region is null or invalid. so, it made by input picture size.");
            mValidImgRegion = new Rect(0, 0, pictureSize.getWidth(), pictureSize.getHeight());
        }

        CLog.i(getNodeTag(),
                "[processPicture] setInputValue: Current Count=%d/%d, Picture Size=%s, Valid Image Region=%s",
                getCurrentCount(), getMaxInputCount(), pictureSize, mValidImgRegion);
    }

    /**
     * Example: a 3000x2250 valid region on a 4000x3000 picture gives type 1, while a region
     * replaced by the full picture in setInputValue gives 0.
     */
    private void setOutputValue(final ImageInfo info) {
        Size size = Objects.requireNonNull(info.getSize());
        mResultSize = size;
        mCaptureType = 0;

        // a valid region smaller than the result size means the output is upscaled
        if (mValidImgRegion.width() != mResultSize.getWidth() || mValidImgRegion.height() != mResultSize.getHeight()) {
            mCaptureType = 1;
        }
    }

    /**
     * A hint in the bundle wins over the capture-result hint, and 0 is sent when neither exists;
     * this runs for every frame.
     */
    private void setOverHeatLevel(TotalCaptureResult captureResult, ExtraBundle bundle) {
        Integer overHeatHint = bundle.get(ExtraBundle.REALTIME_OVER_HEAT_HINT);
        if (overHeatHint == null) {
            overHeatHint = Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_OVER_HEAT_HINT))
                    .orElse(0);
        }
        CLog.i(getNodeTag(), "processPicture: overHeatHint = 0x%X", overHeatHint);
        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
    }

    /**
     * Missing values default to 70 and to eight DEFAULT_VALUE entries, so the command always gets
     * both arguments.
     */
    private void setShotMode(final TotalCaptureResult result) {
        int shotMode = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT))
                .orElse(70);

        int[] specialSceneAE = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE))
                .orElse(new int[]{
                        DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE,
                        DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE, DEFAULT_VALUE});

        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, shotMode, specialSceneAE);
    }

    /**
     * The flag is cleared and INIT sent before the base class handles the remaining commands.
     */
    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> commandsWithArguments) {
        mIsFirstInputFrameProcessed = false;
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        super.onInitialized(commandsWithArguments);
    }

    /**
     * Merges whatever input the engine already has; clearing the flag makes the next frame start a
     * new burst.
     */
    @Override
    protected ImageBuffer processIncompleteMerge(ExtraBundle bundle) {
        CLog.i(getNodeTag(), "processIncompleteMerge: currentCount = %d and now Stop capture", getCurrentCount());
        mIsFirstInputFrameProcessed = false;
        return makeSuperResolution(bundle);
    }
    
    /**
     * Returns null for every frame but the last, which returns the merged output.
     * InvalidOperationException from native calls goes to onError with a null result, but a
     * missing capture result throws NullPointerException out of here.
     */
    @Override
    public ImageBuffer processPictureYuv(final ImageBuffer picture, final ExtraBundle bundle) {
        CLog.i(getNodeTag(), "processPicture E: currentCount = " + getCurrentCount());

        try {
            ImageInfo info = picture.getImageInfo();
            TotalCaptureResult captureResult = Objects.requireNonNull(info.getCaptureResult());

            setInputValue(captureResult, info, bundle);
            setOverHeatLevel(captureResult, bundle);
            setExtraInfo(captureResult, bundle);

            if (!mIsFirstInputFrameProcessed) {
                mIsFirstInputFrameProcessed = true;
                processFirstPicture(mLastPictureImageInfo);
            }

            nativeCallSpecificCommand(captureResult);

            // A failed input calls onError and returns before the count check, so this frame
            // cannot trigger the merge.
            if (nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, picture, mValidImgRegion, mSrExtraInfo).intValue() != 0) {
                CLog.e(getNodeTag(), "processPicture X: picture buffer fail");
                mNodeCallback.onError(bundle);
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPicture X: fail - " + e);
            mNodeCallback.onError(bundle);
            return null;
        }

        // Reaching the maximum ends the burst and resets the flag for the next one.
        if (isMaxInputCount()) {
            mIsFirstInputFrameProcessed = false;
            return makeSuperResolution(bundle);
        }
        CLog.i(getNodeTag(), "processPicture X");
        return null;
    }

    /**
     * Expects a MultiFrameInitParam, otherwise the cast throws; INIT is re-sent because the lens
     * facing may have changed.
     */
    @Override
    public void reconfigure(Object param){
        super.reconfigure(param);
        MultiFrameInitParam initParam = (MultiFrameInitParam)param;
        CLog.i(getNodeTag(), "reconfigure - %s", initParam);

        mIsFirstInputFrameProcessed = false;
        mLensFacing = Objects.requireNonNull(initParam.getCamCapability().getLensFacing());
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }

    /**
     * Tells the engine how many frames to expect, the result size and the first frame's extra
     * info.
     */
    private void prepareCapture() {
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), mResultSize, mSrExtraInfo);
    }
}
