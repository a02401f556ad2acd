/*
 * Multi-frame low-light node that feeds a series of YUV frames to a native engine and returns one
 * merged image when the last frame arrives. The constructor registers native callbacks for
 * progress, which is forwarded with the most recent ExtraBundle, and for debug info, which is kept
 * and attached to the output. On the first frame, processPictureYuv picks a capture type and
 * result size, prepares the native session and sends capture metadata. Every frame then sends face
 * rectangles and image data, and at the max input count the node asks native for the result and
 * wraps it. Each failure path calls onError with the frame's bundle and returns null.
 */
package com.samsung.android.camera.core2.node.hifills.mpi.v1;

import android.graphics.Rect;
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
import com.samsung.android.camera.core2.node.hifills.HifiLlsNodeBase;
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

public class MpiHifiLlsNode extends HifiLlsNodeBase {

    private static final CLog.Tag MPI_HIFI_LLS_V1_TAG = new CLog.Tag("V1/MpiHifiLlsNode");

    /**
     * Each command pairs a native id with its argument types, and the type parameter is what
     * nativeCall returns for it, for example an int status for prepare and a DirectBuffer for the
     * final merge.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT = new NativeNode.Command<Void>(
            100, Integer.class /*lensFacing*/
    ) {};
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE = new NativeNode.Command<Integer>(
            101,
            /*maxIn=*/ Integer.class,
            /*mode=*/ Integer.class,
            /*resultSize=*/ Size.class
    ) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO = new NativeNode.Command<Void>(
            102, ExtraCaptureInfo.class
    ) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO = new NativeNode.Command<Void>(
            103, Rect[].class /*faceRectArray*/,
            Rect.class /*cropRegion*/, Rect.class /*activeArraySize*/
    ) {};
    /**
     * Returns a status where 0 is success, as checked in processPictureYuv.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA = new NativeNode.Command<Integer>(
            104, DirectBuffer.class, Rect.class
    ) {};
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_HIFILLS = new NativeNode.Command<DirectBuffer>(
            105
    ) {};

    /**
     * Keys into mNativeCallbacks that match events posted from native with their handlers.
     */
    private static final int NATIVE_CALLBACK_PROGRESS = 1;
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;

    private Size mResultSize;
    /**
     * 0 when the valid region covers the whole input, 1 when it is smaller, and 2 when single
     * bokeh is requested and the result is cropped to the valid region; it is decided on the first
     * frame and reused for the output.
     */
    private int mCaptureType;
    /**
     * Starts from the init param and is replaced on the first frame by the capability carried in
     * that frame's bundle.
     */
    private CamCapability mCamCapability;
    /**
     * Gates the flip-mode lookup in setFaceInfo, so face rects are never mirrored when this is
     * false.
     */
    private boolean mAvailableFlipMode;
    private int mLensFacing;
    /**
     * Bundle of the latest frame handed to native, so progress events are reported against it; it
     * stays null until the first frame is processed.
     */
    private ExtraBundle mLastBundle;
    /**
     * Last debug blob posted by native, attached to the output image; it is reset to null when
     * native posts null.
     */
    private byte[] mDebugInfo = null;
    private final HifiLlsNodeBase.NodeCallback mNodeCallback;

    public MpiHifiLlsNode(MultiFrameNodeBase.MultiFrameInitParam param, HifiLlsNodeBase.NodeCallback callback) {
        super(1700100, MPI_HIFI_LLS_V1_TAG, true);

        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void arg1, Void arg2) {
                // Uses mLastBundle rather than a captured bundle, so progress always refers to
                // whichever frame was most recently passed in.
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void arg1, Void arg2) {
                if (debugInfo != null) {
                    CLog.i(MPI_HIFI_LLS_V1_TAG, "HifiDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    // Copies into a fresh array so the stored debug info does not share the array
                    // received from native.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(MPI_HIFI_LLS_V1_TAG, "HifiDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        // Both native callbacks registered above dereference mNodeCallback, so the callback must
        // be non-null.
        ConditionChecker.checkNotNull(callback, "callback");
        // More than one listed flip mode means flipping can vary per frame; a single listed mode
        // leaves this false.
        mAvailableFlipMode = param.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = param.getCamCapability();
        mLensFacing = mCamCapability.getLensFacing();
        mNodeCallback = callback;
    }

    /**
     * Maps the dynamic shot mode to a native mode and runs the prepare command; the caller treats
     * any non-zero return as failure.
     */
    private int prepareCapture(int maxInputNum, int dynamicConditionMode, Size resultSize) {
        int mode;

        CLog.i(MPI_HIFI_LLS_V1_TAG, "prepareCapture: maxInputNum=" + maxInputNum + ", dynamicConditionMode=" + dynamicConditionMode);

        // Map the dynamic shot mode to the native operation mode
        switch (dynamicConditionMode) {
            // Modes 11 and 15 pass through unchanged, while 13 is sent as 3.
            case 11:
                mode = 11;
                break;
            case 13:
                mode = 3;
                break;
            case 15:
                mode = 15;
                break;
            // An unlisted mode logs a warning and then falls into the 10/12/14 group, so a mode of
            // 99, for example, is sent as 0.
            default:
                CLog.w(MPI_HIFI_LLS_V1_TAG, "[WARNING] prepareCapture: dynamicConditionMode(" + dynamicConditionMode + ") is not supported.");
                /* fall through */
            case 10:
            case 12:
            case 14:
                mode = 0;
                break;
        }
        return nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, maxInputNum, mode, resultSize);
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> initCommands) {
        // Sends the lens facing to native before the base class handles the init commands.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        super.onInitialized(initCommands);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer imageBuffer, ExtraBundle extra) {
        CLog.i(MPI_HIFI_LLS_V1_TAG, "processPicture E");
        TotalCaptureResult captureResult;
        try {
            ImageInfo frameImageInfo = imageBuffer.getImageInfo();
            captureResult = Objects.requireNonNull(frameImageInfo.getCaptureResult());

            // The stream type is read only when sensor crop is available; otherwise null is passed
            // to the active array lookup.
            Integer currentSensorStreamType = mCamCapability.getSamsungFeatureSensorCropAvailable()
                    ? SemCaptureResult.get(captureResult, SemCaptureResult.SENSOR_STREAM_TYPE) : null;
            Rect sensorActiveArraySize = mCamCapability.getSensorInfoActiveArraySize(currentSensorStreamType);
            Size inputSize = Objects.requireNonNull(frameImageInfo.getSize());

            Rect validImageRegion = SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
            // If the region is missing or invalid, it falls back to the full frame, so a 4000x3000
            // input gets the region (0,0,4000,3000), which then gives capture type 0.
            if (ImageUtils.isInvalidRect(validImageRegion)) {
                CLog.i(MPI_HIFI_LLS_V1_TAG, "processPicture: Valid Image Region is null or invalid. so, it made by input picture size.");
                validImageRegion = new Rect(0, 0, inputSize.getWidth(), inputSize.getHeight());
            }
            CLog.i(MPI_HIFI_LLS_V1_TAG, "processPicture: Current Count=%d/%d, Picture Size=%s, Valid Image Region=%s"
                    , getCurrentCount(), getMaxInputCount(), inputSize, validImageRegion);

            // Session setup runs once per capture, when the current count is 1, and sets the state
            // that later frames and the output rely on.
            if (getCurrentCount() == 1) {
                mCamCapability = extra.get(ExtraBundle.INFO_CAMCAPABILITY);
                if ((validImageRegion.width() == inputSize.getWidth())
                        && (validImageRegion.height() == inputSize.getHeight())) {
                    mCaptureType = 0;
                } else {
                    mCaptureType = 1;
                }
                // A missing extra-info value is treated as 0.
                int dsExtraInfo = Optional.ofNullable(
                            SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)
                        ).orElse(0);
                CLog.i(MPI_HIFI_LLS_V1_TAG, "processPicture: dsExtraInfo=0x%X", dsExtraInfo);
                // Single bokeh overrides types 0 and 1: a 4000x3000 input with a 3000x3000 valid
                // region gives a 3000x3000 result and type 2; otherwise the result keeps the input
                // size.
                if (DynamicShotUtils.getDsExtraInfoNeedSingleBokeh(dsExtraInfo)) {
                    mResultSize = new Size(validImageRegion.width(), validImageRegion.height());
                    mCaptureType = 2;
                } else {
                    mResultSize = inputSize;
                }

                int dsMode = DynamicShotUtils.getDsMode(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
                // A non-zero native status aborts this frame, and no data is sent for it.
                if (prepareCapture(getMaxInputCount(), dsMode, mResultSize) != 0) {
                    CLog.e(MPI_HIFI_LLS_V1_TAG, "processPicture X: failed to prepare capture");
                    mNodeCallback.onError(extra);
                    return null;
                }

                // The metadata is built only from the first frame's capture result and bundle, and
                // later frames do not resend it.
                ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(MPI_HIFI_LLS_V1_TAG, captureResult, extra)
                        .setCaptureType(mCaptureType)
                        .setHdrMode()
                        .setWdrSensitivity()
                        .setBrightnessValue()
                        .setExposureTime()
                        .setWdrExposureTime()
                        .setZoomRatio()
                        .setSensorGyroState()
                        .setNoiseIndex()
                        .setRunningPhysicalId()
                        .setSensorName()
                        .setStrideInfo(frameImageInfo.getStrideInfo())
                        .build();
                nativeCall(NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO, extraCaptureInfo);
            }

            // Face info is sent for every frame, each time using that frame's own capture result.
            setFaceInfo(sensorActiveArraySize, captureResult);

            // Set before the input data is sent, so any progress posted while native handles this
            // frame is reported with this frame's bundle.
            mLastBundle = extra;
            if (nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, imageBuffer, validImageRegion) != 0) {
                CLog.e(MPI_HIFI_LLS_V1_TAG, "processPicture X: failed to set input data");
                mNodeCallback.onError(extra);
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(MPI_HIFI_LLS_V1_TAG, "processPicture X: fail - " + e);
            mNodeCallback.onError(extra);
            return null;
        }

        // Frames before the last return null at the end of the method, which means no output yet
        // rather than an error.
        if (isMaxInputCount()) {
            // Returns the merged buffer; null means the merge failed.
            DirectBuffer directBuffer = nativeCall(NATIVE_COMMAND_MAKE_HIFILLS);
            if (directBuffer == null) {
                CLog.e(MPI_HIFI_LLS_V1_TAG, "processPicture X: failed to make hifi lls");
                mNodeCallback.onError(extra);
                return null;
            }

            // The output info is copied from the last input frame with its size replaced by
            // mResultSize, and for type 2 the stride is rebuilt because the cropped result no
            // longer has the input frame's dimensions.
            ImageInfo outputImageInfo = ImageInfo.createAfterCopy(imageBuffer.getImageInfo(), info -> {
                info.setSize(mResultSize);
                if (2 == mCaptureType) {
                    StrideInfo newStrideInfo = new StrideInfo(mResultSize);
                    info.setStrideInfo(newStrideInfo);
                }
            });
            // Downstream consumers read the capture type from the bundle of the frame that
            // completed the set.
            extra.put(ExtraBundle.INFO_CAPTURE_TYPE, mCaptureType);
            CLog.i(MPI_HIFI_LLS_V1_TAG, "processPicture: CaptureType %d, ResultSize %s, StrideInfo %s"
                    , mCaptureType, mResultSize, outputImageInfo.getStrideInfo());
            ImageBuffer result = ImageBuffer.wrap(directBuffer, outputImageInfo);
            result.getImageInfo().setCaptureResult(captureResult);
            // This may be null if native posted no debug info or posted null.
            result.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
            CLog.i(MPI_HIFI_LLS_V1_TAG, "processPicture X");
            return result;
        }

        CLog.i(MPI_HIFI_LLS_V1_TAG, "processPicture X");
        return null;
    }

    @Override
    public void reconfigure(final Object param) {
        // Refreshes the capability-derived state and resends the init command with the new lens
        // facing; the cast throws ClassCastException if param is of any other type.
        super.reconfigure(param);

        MultiFrameNodeBase.MultiFrameInitParam multiFrameInitParam = (MultiFrameNodeBase.MultiFrameInitParam) param;
        CLog.i(MPI_HIFI_LLS_V1_TAG,"reconfigure - %s", multiFrameInitParam);
        mAvailableFlipMode = multiFrameInitParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = multiFrameInitParam.getCamCapability();
        mLensFacing = mCamCapability.getLensFacing();
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }

    /**
     * activeArraySize is the sensor active array. It sets the width used for mirroring and is sent
     * to native as the active array size.
     */
    public void setFaceInfo(Rect activeArraySize, TotalCaptureResult captureResult){
        CLog.i(MPI_HIFI_LLS_V1_TAG,"setFaceInfo");
        Face[] faces = SemCaptureResult.get(captureResult, CaptureResult.STATISTICS_FACES);
        // Frames without face statistics send no face command at all.
        if (faces == null) {
            CLog.w(MPI_HIFI_LLS_V1_TAG,"setFaceInfo: faces is null");
            return;
        }

        boolean isFlipped = false;
        if(mAvailableFlipMode){
            Integer flipMode = SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_FLIP_MODE);
            // Only flip mode 1 counts as flipped, and a missing value compares unequal, so it
            // leaves isFlipped false.
            isFlipped = Objects.equals(flipMode, 1);
        }

        CLog.i(MPI_HIFI_LLS_V1_TAG,"setFaceInfo: face num=" + faces.length);
        Rect[] face = new Rect[faces.length];
        for (int i = 0; i < face.length; i++) {
            face[i] = faces[i].getBounds();

            if (isFlipped) {
                // The mirroring uses the full active array width and height, the same coordinate
                // space the face bounds are sent in.
                CalculationUtils.convertRectToHorizontalFlippedRect(face[i], new Size(activeArraySize.width(), activeArraySize.height()));
            }
        }

        // Prefers the vendor crop region and falls back to the standard key when the vendor value
        // is null; orElse evaluates the fallback lookup either way.
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(captureResult, CaptureResult.SCALER_CROP_REGION));
        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, face, cropRegion, activeArraySize);
    }

}
