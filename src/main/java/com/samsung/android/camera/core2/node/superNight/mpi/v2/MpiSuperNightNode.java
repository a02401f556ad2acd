/*
 * Runs a multi-frame night capture: each incoming picture frame and its capture metadata go to a
 * native processing node through numbered commands, and one merged YUV image comes back once
 * enough frames have arrived. processPictureRaw is the entry point. On the first frame of a burst
 * it pushes per-capture settings and a prepare command, and for every frame it sends face rects
 * and the input buffer. When the base class reports the max input count, or an incomplete merge is
 * forced, makeSuperNight runs the process command and wraps the returned buffer. Native callbacks
 * store debug and result bytes and forward progress, while mIsFirstInputFrame and mIsAborted
 * coordinate the init, reconfigure, abort and process paths.
 */
package com.samsung.android.camera.core2.node.superNight.mpi.v2;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.superNight.SuperNightNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * MPI Super Night Node - implementation of SuperNightNodeBase
 */
public class MpiSuperNightNode extends SuperNightNodeBase {
    private static final CLog.Tag MPI_SUPER_NIGHT_V2_TAG = new CLog.Tag("v2/MpiSuperNightNode");


    /**
     * Each command pairs a numeric id for the native side with its return type and argument
     * classes; the arguments passed to nativeCall must match this list in order, e.g. INIT takes
     * only the lens facing as an Integer.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Void>(100, Integer.class) {};


    /**
     * Arguments are the max input count, the two-element {input size, result size} array and the
     * capture info; prepareCapture ignores the returned int.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE =
            new NativeNode.Command<Integer>(101, Integer.class, Size[].class,
                    ExtraCaptureInfo.class) {};
    /**
     * Returns an int status that processPictureInternal treats as failure when nonzero.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA =
            new NativeNode.Command<Integer>(102, DirectBuffer.class,
                    ExtraCaptureInfo.class, Long.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO =
            new NativeNode.Command<Void>(103, Rect[].class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FLIP_MODE =
            new NativeNode.Command<Void>(104, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_ACTIVE_ARRAY =
            new NativeNode.Command<Void>(105, Rect.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_BAYER_TYPE =
            new NativeNode.Command<Void>(106, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOT_MODE =
            new NativeNode.Command<Void>(107, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOOTING_MODE =
            new NativeNode.Command<Void>(108, Integer.class) {};
    /**
     * The only command that yields data; makeSuperNight treats a null buffer as a failed merge.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_PROCESS_SUPER_NIGHT =
            new NativeNode.Command<DirectBuffer>(109) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_DEVICE_STATE =
            new NativeNode.Command<Void>(110, Long.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL =
            new NativeNode.Command<Void>(111, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CAMERA_CLIENT =
            new NativeNode.Command<Void>(112, Integer.class) {};
    /**
     * Used only by abortProcessPicture: ABORT_PROCESS once all frames are in, END_CAPTURE before
     * that.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_ABORT_PROCESS =
            new NativeNode.Command<Void>(113) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_END_CAPTURE =
            new NativeNode.Command<Void>(114) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_COLOR_TEMPERATURE =
            new NativeNode.Command<Void>(115, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FLASH_STATE =
            new NativeNode.Command<Void>(116, Integer.class) {};


    /**
     * Keys under which the constructor registers handlers in mNativeCallbacks for events posted
     * from native code.
     */
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 1;
    private static final int NATIVE_CALLBACK_PROGRESS = 2;
    private static final int NATIVE_CALLBACK_RESULT_INFO = 3;

    /**
     * Receives onError for every failed frame or merge and onProgress for native progress events.
     */
    private final NodeCallback mNodeCallback;

    /**
     * Image info of the most recent frame: it supplies the size, stride, physical id and timestamp
     * sent to native code and serves as the template for the output image. It stays null until the
     * first frame is processed.
     */
    private ImageInfo mLastPictureImageInfo = null;
    /**
     * Set in prepareCapture and reused by makeSuperNight for the output size and stride, so it
     * reflects the burst's first frame.
     */
    private Size mResultCaptureSize;

    private String mMainPhysicalId;

    private int mLensFacing;

    /**
     * While true, the next processed frame triggers processFirstPicture; it is set back to true
     * after a merge, an incomplete merge, reconfigure and onInitialized so each burst re-sends its
     * setup.
     */
    private boolean mIsFirstInputFrame = true;

    /**
     * True when the capability lists more than one flip mode; setFaceInfo only checks the
     * per-frame flip mode when this is set.
     */
    private boolean mAvailableFlipMode;

    /**
     * Filled by setActiveArraySize on a burst's first frame and used by setFaceInfo as the frame
     * size when mirroring face rects.
     */
    private Rect mSensorInfoActiveArraySize = null;


    /**
     * Bundle of the frame currently being processed, so progress events are reported against it.
     */
    private ExtraBundle mLastBundle;

    private CamCapability mCamCapability;

    /**
     * Copies of bytes posted by native callbacks; debug info goes into the output image info and
     * result info into the output bundle. Both keep their last value until a callback overwrites
     * or clears them.
     */
    private byte[] mDebugInfo = null;
    private byte[] mResultInfo = null;

    /**
     * Set by abortProcessPicture; while set, processPictureRaw rejects every frame. Cleared by
     * reconfigure, onInitialized and after a native abort returns.
     */
    private final AtomicBoolean mIsAborted = new AtomicBoolean();

    public MpiSuperNightNode(MultiFrameNodeBase.MultiFrameInitParam param, NodeCallback callback) {
        super(2710200, MPI_SUPER_NIGHT_V2_TAG, true);

        // Copies into a fresh array so the stored bytes do not depend on the array handed to the
        // callback; a null payload clears the previous value.
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO,
                new NativeNode.NativeCallback<byte[], Void, Void>() {
                    @Override
                    public void onPostEventFromNative(byte[] debugInfo, Void arg2, Void arg3) {
                        if (null != debugInfo) {
                            CLog.i(MPI_SUPER_NIGHT_V2_TAG,
                                    "SuperNightDebugInfoNativeCallback: debugInfo"
                                            + " size=" + debugInfo.length);
                            mDebugInfo = new byte[debugInfo.length];
                            System.arraycopy(debugInfo, 0, mDebugInfo, 0,
                                    debugInfo.length);
                        } else {
                            CLog.i(MPI_SUPER_NIGHT_V2_TAG,
                                    "SuperNightDebugInfoNativeCallback: debugInfo is null.");
                            mDebugInfo = null;
                        }
                    }
                });

        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS,
                new NativeNode.NativeCallback<Integer, Void, Void>() {
                    @Override
                    public void onPostEventFromNative(Integer progress,
                            Void arg2, Void arg3) {
                        // mNodeCallback is read when the event arrives, not when the handler is
                        // registered, so the handler can be created before the field is assigned
                        // below.
                        mNodeCallback.onProgress(mLastBundle, progress);
                    }
                });

        // Same copy-or-clear handling as the debug callback; the stored bytes end up in the bundle
        // under NIGHT_INFO_PROCESS_RESULT.
        mNativeCallbacks.put(NATIVE_CALLBACK_RESULT_INFO,
                new NativeNode.NativeCallback<byte[], Void, Void>() {
                    @Override
                    public void onPostEventFromNative(byte[] resultInfo, Void var2, Void var3) {
                        if (null != resultInfo) {
                            CLog.i(MPI_SUPER_NIGHT_V2_TAG, "MpiSuperNightResultInfoNativeCallback:"
                                    + " ResultInfo size=" + resultInfo.length);
                            mResultInfo = new byte[resultInfo.length];
                            System.arraycopy(resultInfo, 0, mResultInfo, 0, resultInfo.length);
                        } else {
                            CLog.i(MPI_SUPER_NIGHT_V2_TAG, "MpiSuperNightResultInfoNativeCallback:"
                                                                   + " ResultInfo is null.");
                            mResultInfo = null;
                        }
                    }
                });

        ConditionChecker.checkNotNull(callback, "callback");

        mAvailableFlipMode =
                param.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = param.getCamCapability();
        // A missing lens facing falls back to back-facing; this value is the only argument of the
        // INIT command.
        mLensFacing = Optional.ofNullable(param.getCamCapability().getLensFacing())
                .orElse(CameraCharacteristics.LENS_FACING_BACK);
        mMainPhysicalId = param.getCamCapability().getSamsungLogicalMultiCameraMainPhysicalId();
        mNodeCallback = callback;
    }

    /**
     * Uses the frame's own timestamp when it came from the main physical camera. Otherwise,
     * including when no main id is known, it prefers the sub-stream timestamp from the result and
     * falls back to the frame timestamp only if that key is absent.
     */
    private long getTimestamp(TotalCaptureResult result) {
        long timestamp = mLastPictureImageInfo.getTimestamp();

        boolean isRunningOnMain = mMainPhysicalId != null
                && mMainPhysicalId.equals(mLastPictureImageInfo.getPhysicalId());
        if (!isRunningOnMain) {
            timestamp = Optional.ofNullable(SemCaptureResult.get(result,
                            SemCaptureResult.CONTROL_SUB_STREAM_TIMESTAMP))
                    .orElse(timestamp);
        }
        return timestamp;
    }

    /**
     * Runs the native merge synchronously. On a null output buffer or missing image info it
     * cancels the picture timeout, reports onError and returns null. Otherwise it wraps the native
     * buffer with a copy of the last frame's info, changed to the result size, YUV_420_888, the
     * stored debug info and a stride derived from the result size.
     */
    private ImageBuffer makeSuperNight(ExtraBundle extraBundle) {
        CLog.i(getNodeTag(), "[processPicture] makeSuperNight E");

        DirectBuffer outputData = nativeCall(NATIVE_COMMAND_PROCESS_SUPER_NIGHT);

        CLog.i(getNodeTag(), "[processPicture] makeSuperNight X");

        if (outputData == null) {
            CLog.e(MPI_SUPER_NIGHT_V2_TAG, "processPicture X: failed to make super night");

            cancelPictureProcessTimeout();
            mNodeCallback.onError(extraBundle);
            return null;
        }

        // The last frame's info is the template for the output image, so without it no image can
        // be built even though native processing succeeded.
        if (mLastPictureImageInfo == null) {
            CLog.e(MPI_SUPER_NIGHT_V2_TAG, "processPicture X: failed because picture image info is "
                                                   + "null.");

            cancelPictureProcessTimeout();
            mNodeCallback.onError(extraBundle);
            return null;
        }

        ImageBuffer outputImage = ImageBuffer.wrap(
                outputData, ImageInfo.createAfterCopy(mLastPictureImageInfo, info -> {
                    info.setSize(mResultCaptureSize);
                    info.setFormat(ImageFormat.YUV_420_888);
                    info.setExtraDebugInfoApp4(mDebugInfo);
                    info.setStrideInfo(new StrideInfo(mResultCaptureSize));
                }));

        extraBundle.put(ExtraBundle.INFO_CAPTURE_TYPE, 3);
        // Result info is added only when the native side posted some; a null value leaves the
        // bundle key untouched.
        Optional.ofNullable(mResultInfo).ifPresent(
                v -> extraBundle.put(ExtraBundle.NIGHT_INFO_PROCESS_RESULT, v));

        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "processPicture X");
        return outputImage;
    }


    /**
     * Sends the shot mode derived from the dynamic-shot hint (0 when absent), then fixes the
     * result size and input count for the burst.
     */
    private void prepareCapture(TotalCaptureResult result, ExtraBundle extraBundle) {
        // Prepare input and output data types and size
        int dsHint = Optional.ofNullable(SemCaptureResult.get(result,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)).orElse(0);
        int dsMode = DynamicShotUtils.getDsMode(dsHint);

        CLog.d(MPI_SUPER_NIGHT_V2_TAG, "[processPicture] prepareCapture: dsMode = 0x%X", dsMode);
        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, dsMode);

        mResultCaptureSize = getResultCaptureSize(mLastPictureImageInfo, extraBundle);
        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "[processPicture] prepareCapture: ResultCaptureSize = "
                + mResultCaptureSize);

        Size[] captureSizes = {
                mLastPictureImageInfo.getSize(),
                mResultCaptureSize
        };

        // In dual bokeh night modes some frames are not merged here: mode 49 subtracts the main
        // picture count, other modes the sub count, e.g. a max of 10 with a sub count of 3 leaves
        // 7.
        int maxInputCount = getMaxInputCount();
        if (DynamicShotUtils.isDualBokehNightDsMode(dsMode)) {
            maxInputCount -=
                    DynamicShotUtils.getDsMode(dsHint) == 49
                            ? DynamicShotUtils.getDsPicMainCount(dsHint)
                            : DynamicShotUtils.getDsPicSubCount(dsHint);
        }

        // Unlike the per-frame info in setInputData, this carries only burst-wide values plus the
        // input stride.
        ExtraCaptureInfo captureInfo = new ExtraCaptureInfo.Builder(
                MPI_SUPER_NIGHT_V2_TAG, result, extraBundle)
                .setZoomRatio()
                .setCaptureEv()
                .setRunningPhysicalId()
                .setSensorName()
                .setRawSensorInfo()
                .setStrideInfo(mLastPictureImageInfo.getStrideInfo())
                .build();
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, maxInputCount, captureSizes, captureInfo);
    }

    /**
     * Pushes burst-wide settings once, then prepares capture last so native code has them before
     * sizing the burst. setActiveArraySize must run here because setFaceInfo, called right after
     * for the same frame, reads mSensorInfoActiveArraySize.
     */
    private void processFirstPicture(TotalCaptureResult result, ExtraBundle extraBundle) {
        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "[processPicture] processFirstPicture");
        setDeviceState(result);
        setShootingMode(result);
        setFlipMode(result);
        setActiveArraySize(result);
        setBayerType(result);
        setOverHeatLevel(result, extraBundle);
        setCameraClient(result);
        setColorTemperature(result);
        setFlashState(result);

        prepareCapture(result, extraBundle);
    }


    /**
     * Returns false after reporting onError when a native call throws or input data is rejected. A
     * null capture result throws NullPointerException from requireNonNull, which this method does
     * not catch.
     */
    private boolean processPictureInternal(ImageBuffer image, ExtraBundle extraBundle) {
        mLastPictureImageInfo = image.getImageInfo();
        TotalCaptureResult captureResult = Objects.requireNonNull(
                mLastPictureImageInfo.getCaptureResult());

        // Updated before any native call so progress events raised during them refer to this
        // frame's bundle.
        mLastBundle = extraBundle;
        try {
            // for debugging
            Rect validImageRegion =
                    SemCaptureResult.get(captureResult,
                            SemCaptureResult.SCALER_VALID_IMAGE_REGION);
            CLog.i(MPI_SUPER_NIGHT_V2_TAG,
                    "processPicture: Current Count=%d/%d, ImageInfo=%s, "
                            + "validImgRegion=%s",
                    getCurrentCount(), getMaxInputCount(),
                    mLastPictureImageInfo.toSimpleString(),
                    validImageRegion);

            // The flag is cleared before setup runs, so a setup that throws is not repeated for
            // the next frame of the same burst.
            if (mIsFirstInputFrame) {
                mIsFirstInputFrame = false;

                processFirstPicture(captureResult, extraBundle);
            }

            setFaceInfo(captureResult);

            int ret = setInputData(image, extraBundle, captureResult);
            if (ret != 0) {
                CLog.e(MPI_SUPER_NIGHT_V2_TAG, "processPicture X: failed to set input data");
                mNodeCallback.onError(extraBundle);
                return false;
            }
        } catch (InvalidOperationException e) {
            CLog.e(MPI_SUPER_NIGHT_V2_TAG, "processPicture X: fail - " + e);
            cancelPictureProcessTimeout();
            mNodeCallback.onError(extraBundle);
            return false;
        }

        return true;
    }
    /**
     * Builds the full per-frame metadata and sends it with the image and the timestamp chosen by
     * getTimestamp; returns the native status, where 0 means accepted.
     */
    private int setInputData(ImageBuffer image, ExtraBundle extraBundle,
                             TotalCaptureResult result) {
        ExtraCaptureInfo captureInfo = new ExtraCaptureInfo.Builder(MPI_SUPER_NIGHT_V2_TAG, result,
                extraBundle)
                .setZoomRatio()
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

        return nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, image, captureInfo,
                getTimestamp(result));
    }

    /**
     * Holds the same monitor as processPictureRaw, so it cannot interleave with frame processing.
     * It re-reads the capability-derived fields, resets the burst and abort state, and
     * re-initializes the native side with the lens facing.
     */
    @Override
    public synchronized void reconfigure(Object param) {
        super.reconfigure(param);
        MultiFrameNodeBase.MultiFrameInitParam initParam = (MultiFrameNodeBase.MultiFrameInitParam) param;

        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "reconfigure - %s", initParam);

        mAvailableFlipMode =
                initParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = initParam.getCamCapability();
        mLensFacing = Optional.ofNullable(initParam.getCamCapability().getLensFacing())
                .orElse(CameraCharacteristics.LENS_FACING_BACK);
        mMainPhysicalId = initParam.getCamCapability().getSamsungLogicalMultiCameraMainPhysicalId();
        mIsFirstInputFrame = true;
        mIsAborted.set(false);

        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }

    /**
     * Resets the input count and burst flags and sends INIT before the base class finishes its own
     * initialization.
     */
    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> initParams) {
        resetCurrentInputCount();

        mIsFirstInputFrame = true;
        mIsAborted.set(false);
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);

        super.onInitialized(initParams);
    }

    /**
     * Merges whatever frames have arrived when capture stops early; the flag is reset first so the
     * next burst starts with setup again.
     */
    @Override
    protected ImageBuffer processIncompleteMerge(ExtraBundle extraBundle) {
        CLog.i(MPI_SUPER_NIGHT_V2_TAG,
                "processIncompleteMerge: currentCount = %d and now Stop capture",
                getCurrentCount());

        mIsFirstInputFrame = true;

        return makeSuperNight(extraBundle);
    }

    /**
     * Inactive nodes and repeated aborts are ignored, getAndSet making only the first concurrent
     * caller proceed. With all frames in, it asks native code to abort the merge and then clears
     * the flag. Otherwise it ends capture and deinitializes under the node's monitor, leaving the
     * flag set so later frames are rejected until re-initialization.
     */
    @Override
    public void abortProcessPicture() {
        if (!isActivated()) {
            CLog.w(MPI_SUPER_NIGHT_V2_TAG, "abortProcessPicture ignored - it's not activate");
            return;
        }

        if (mIsAborted.getAndSet(true)) {
            CLog.w(MPI_SUPER_NIGHT_V2_TAG, "abortProcessPicture ignored - it's already aborted");
            return;
        }

        if (isMaxInputCount()) {
            CLog.i(MPI_SUPER_NIGHT_V2_TAG, "abortProcessPicture - try abort");

            nativeCall2(NATIVE_COMMAND_ABORT_PROCESS);
            mIsAborted.set(false);
        } else {
            synchronized (MpiSuperNightNode.this) {
                CLog.i(MPI_SUPER_NIGHT_V2_TAG, "abortProcessPicture - end capture");

                nativeCall(NATIVE_COMMAND_END_CAPTURE);
                deinitialize();
            }
        }
    }

    /**
     * Returns the merged image only for the frame that completes the burst and null for every
     * other frame or failure.
     */
    @Override
    public synchronized ImageBuffer processPictureRaw(ImageBuffer image, ExtraBundle extraBundle) {
        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "processPicture E: currentCount = " + getCurrentCount());
        if (mIsAborted.get()) {
            CLog.e(MPI_SUPER_NIGHT_V2_TAG, "processPicture X: aborted status, skip process");

            mNodeCallback.onError(extraBundle);
            return null;
        }

        // A PROCESS_FAIL_INFO of 2 skips this frame's input. If the count is already at max, the
        // merge still runs with the frames collected so far.
        if (Objects.equals(extraBundle.get(ExtraBundle.PROCESS_FAIL_INFO),
                Integer.valueOf(2))) {
            CLog.i(MPI_SUPER_NIGHT_V2_TAG, "processPicture: processPictureInternal skip");

            if (!isMaxInputCount()) {
                CLog.i(MPI_SUPER_NIGHT_V2_TAG, "processPicture X");
                return null;
            }
        } else if (!processPictureInternal(image, extraBundle)) {
            return null;
        }


        // Reaching the max count ends the burst: the first-frame flag is reset before merging so
        // the next frame starts a new setup.
        if (isMaxInputCount()) {
            mIsFirstInputFrame = true;

            return makeSuperNight(extraBundle);
        }

        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "processPicture X");
        return null;
    }

    /**
     * Sends the face bounds of this frame; when the result carries no faces nothing is sent.
     */
    public void setFaceInfo(TotalCaptureResult result) {
        Face[] faces = SemCaptureResult.get(result, CaptureResult.STATISTICS_FACES);

        if (faces == null) {
            CLog.w(MPI_SUPER_NIGHT_V2_TAG, "[processPicture] setFaceInfo: faces is null");

            return;
        }

        // face rects are mirrored only when the scaler flip mode is horizontal (1)
        boolean isFlipEnabled = mAvailableFlipMode
                ? Objects.equals(SemCaptureResult.get(result, SemCaptureResult.SCALER_FLIP_MODE),
                        Integer.valueOf(1))
                : false;

        Rect[] facesInfo = new Rect[faces.length];

        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "[processPicture] setFaceInfo: face num=" + faces.length);

        // Each rect is taken from the face bounds and, when flip is on, converted using the active
        // array as the frame size.
        for (int i = 0; i < facesInfo.length; ++i) {
            facesInfo[i] = faces[i].getBounds();
            if (isFlipEnabled) {
                CalculationUtils.convertRectToHorizontalFlippedRect(facesInfo[i],
                        new Size(mSensorInfoActiveArraySize.width(),
                                mSensorInfoActiveArraySize.height()));
            }
        }

        // The cast makes the whole Rect array a single argument instead of spreading it over
        // varargs.
        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, (Object) facesInfo);
    }

    /**
     * Sends the flip mode only when the result reports one.
     */
    private void setFlipMode(TotalCaptureResult result) {
        Integer flipMode = SemCaptureResult.get(result, SemCaptureResult.SCALER_FLIP_MODE);

        if (flipMode != null) {
            nativeCall(NATIVE_COMMAND_SET_FLIP_MODE, flipMode);
        }
    }

    /**
     * The stream type is read only when the capability supports sensor crop; otherwise null is
     * passed as the type. A null active array throws NullPointerException rather than the
     * exception processPictureInternal catches.
     */
    private void setActiveArraySize(TotalCaptureResult result) {
        Integer sensorType = null;
        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            sensorType = SemCaptureResult.get(result,
                    SemCaptureResult.SENSOR_STREAM_TYPE);
        }

        Rect sensorInfoActiveArraySize = Objects.requireNonNull(
                mCamCapability.getSensorInfoActiveArraySize(sensorType));

        mSensorInfoActiveArraySize = sensorInfoActiveArraySize;

        nativeCall(NATIVE_COMMAND_SET_ACTIVE_ARRAY, sensorInfoActiveArraySize);
    }

    private void setBayerType(TotalCaptureResult result) {

        // Uses the running physical camera from the result, falling back to the logical camera id,
        // and sends nothing when no color filter arrangement is known for it.
        String physicalCameraId = Optional.ofNullable(
                SemCaptureResult.get(result, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID))
                .orElse(mCamCapability.getCameraId());

        Integer bayerType = mCamCapability.getSensorInfoColorFilterArrangement(physicalCameraId);
        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "[processPicture] setBayerType: bayerType = " + bayerType);

        if (bayerType != null) {
            nativeCall(NATIVE_COMMAND_SET_BAYER_TYPE, bayerType);
        }
    }

    /**
     * A missing shooting mode is sent as 0.
     */
    private void setShootingMode(TotalCaptureResult result) {
        int shootingMode = Optional.ofNullable(SemCaptureResult.get(result,
                SemCaptureResult.CONTROL_SHOOTING_MODE)).orElse(0);

        CLog.d(MPI_SUPER_NIGHT_V2_TAG, "[processPicture] setShootingMode: shootingMode = %d",
                shootingMode);
        nativeCall(NATIVE_COMMAND_SET_SHOOTING_MODE, shootingMode);
    }

    private void setDeviceState(TotalCaptureResult result) {
        // Device state is sent only when the capability reports a foldable device; a missing value
        // becomes 0.
        if (mCamCapability.getSamsungFeatureFoldable()) {
            long deviceState = Optional.ofNullable(SemCaptureResult.get(result,
                    SemCaptureResult.CONTROL_DEVICE_STATE)).orElse(0L);

            CLog.d(MPI_SUPER_NIGHT_V2_TAG, "[processPicture] setDeviceState: deviceState = 0x%X",
                    deviceState);
            nativeCall(NATIVE_COMMAND_SET_DEVICE_STATE, deviceState);
        }
    }

    private void setOverHeatLevel(TotalCaptureResult result, ExtraBundle extraBundle) {
        // A real-time hint in the bundle overrides the value in the capture result; with neither,
        // 0 is sent.
        Integer overHeatHint = extraBundle.get(ExtraBundle.REALTIME_OVER_HEAT_HINT);
        if (overHeatHint == null) {
            overHeatHint = Optional.ofNullable(SemCaptureResult.get(result,
                    SemCaptureResult.CONTROL_OVER_HEAT_HINT)).orElse(0);
        }

        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "[processPicture] setOverHeatLevel: "
                + "overHeatHint = 0x%X", overHeatHint);
        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
    }

    private void setCameraClient(TotalCaptureResult result) {
        // A missing camera client value is sent as 0.
        int cameraClient = Optional.ofNullable(SemCaptureResult.get(result,
                SemCaptureResult.CONTROL_CAMERA_CLIENT)).orElse(0);

        CLog.i(MPI_SUPER_NIGHT_V2_TAG, "[processPicture] processPicture: cameraClient = "
                + "0x%X", cameraClient);
        nativeCall(NATIVE_COMMAND_SET_CAMERA_CLIENT, cameraClient);
    }

    private void setColorTemperature(TotalCaptureResult result) {
        // A missing color temperature is sent as 0.
        int colorTemperature = Optional.ofNullable(SemCaptureResult.get(result,
                SemCaptureResult.CONTROL_COLOR_TEMPERATURE)).orElse(0);

        nativeCall(NATIVE_COMMAND_SET_COLOR_TEMPERATURE, colorTemperature);
    }

    private void setFlashState(TotalCaptureResult result) {
        // A missing flash state is sent as FLASH_STATE_UNAVAILABLE.
        int flashState = Optional.ofNullable(SemCaptureResult.get(result,
                CaptureResult.FLASH_STATE)).orElse(CaptureResult.FLASH_STATE_UNAVAILABLE);
        nativeCall(NATIVE_COMMAND_SET_FLASH_STATE, flashState);
    }

}
