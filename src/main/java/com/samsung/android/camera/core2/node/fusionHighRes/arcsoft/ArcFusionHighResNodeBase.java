/*
 * Runs a multi-frame high-resolution merge through a native node. Each picture given to
 * processPictureYuv first refreshes the valid image region and stride. It is then either handed to
 * native as input data or, once the maximum input count is reached, used to trigger the merge and
 * returned with native debug info attached. The first picture also sends capture setup, face
 * rectangles and an HDR flag, and the second sends extra capture info. Native progress and
 * debug-info events arrive through callbacks registered in the constructor, which share
 * mLastBundle and mDebugInfo with the processing path. Native init runs on initialization and
 * again on reconfigure.
 */
package com.samsung.android.camera.core2.node.fusionHighRes.arcsoft;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.DynamicShotExtraInfo;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.fusionHighRes.FusionHighResNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public abstract class ArcFusionHighResNodeBase extends FusionHighResNodeBase {

    /**
     * Each descriptor pairs a command id with the argument classes that nativeCall must be given
     * in that order. The generic type is what nativeCall returns for that command, for example the
     * Boolean success flag of SET_INPUT_DATA and MAKE_HIGH_RES.
     */
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT
            = new NativeNode.Command<Boolean>(100, Integer.class) {};
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE
            = new NativeNode.Command<Integer>(101, Integer.class, ExtraCaptureInfo.class) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_SET_INPUT_DATA
            = new NativeNode.Command<Boolean>(102, BufferInfo.class, Rect.class,
            Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO
            = new NativeNode.Command<Void>(103, Rect[].class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO
            = new NativeNode.Command<Void>(104, ExtraCaptureInfo.class) {};
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_MAKE_HIGH_RES
            = new NativeNode.Command<Boolean>(105, BufferInfo.class, Rect.class, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_HDR_MODE
            = new NativeNode.Command<Void>(106, Boolean.class) {};

    /**
     * Keys under which the constructor registers its two native callbacks in mNativeCallbacks;
     * events are routed only by these values.
     */
    private static final int NATIVE_CALLBACK_PROGRESS = 1;
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;

    private final NodeCallback mNodeCallback;
    /**
     * Rewritten for every picture by setInputValue. It is sent to native with each input, and its
     * width and height also size the image frame that face rectangles are mapped into.
     */
    private Rect mValidImgRegion;
    private StrideInfo mInputStrideInfo;
    private int mLensFacing;
    /**
     * Holds the last debug blob sent by native. After each merge attempt it is cleared, whether or
     * not it was attached, so it never carries over into the next merge.
     */
    private byte[] mDebugInfo = null;
    // for callback
    private ExtraBundle mLastBundle;

    /**
     * True when the capability lists more than one scaler flip mode; only then does setFaceInfo
     * read the flip mode from the capture result.
     */
    private boolean mAvailableFlipMode;
    private CamCapability mCamCapability;

    public ArcFusionHighResNodeBase(int nodeId, CLog.Tag tag, MultiFrameInitParam param, NodeCallback callback) {
        super(nodeId, tag, true);
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void arg2, Void arg3) {
                // Progress is reported against the bundle of the most recent picture given to
                // processPictureYuv; before any picture arrives that bundle is null.
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void arg2, Void arg3) {
                if (debugInfo != null) {
                    CLog.i(getNodeTag(), "HighResDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    // The bytes are copied into a new array, so mDebugInfo keeps its own array
                    // rather than the one passed to the callback.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(getNodeTag(), "HighResDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        ConditionChecker.checkNotNull(callback, "callback");
        mAvailableFlipMode = param.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = param.getCamCapability();
        // requireNonNull followed by unboxing means a capability without a lens facing throws
        // NullPointerException during construction.
        mLensFacing = Objects.requireNonNull(param.getCamCapability().getLensFacing());
        mNodeCallback = callback;
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> commandsWithArguments) {
        // Native init is sent with the lens facing before the superclass's onInitialized is called
        // with the queued commands.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        super.onInitialized(commandsWithArguments);
    }

    /**
     * Return high resolution image, only if all input is done.
     */
    @Override
    public ImageBuffer processPictureYuv(ImageBuffer srcImageBuffer, ExtraBundle bundle) {
        CLog.i(getNodeTag(), "processPicture E");
        ImageBuffer resultBuffer = null;

        try {
            final ImageInfo src = srcImageBuffer.getImageInfo();
            // A picture without a capture result throws NullPointerException here. That exception
            // is not caught by the InvalidOperationException handler below, so it reaches the
            // caller.
            final TotalCaptureResult result = Objects.requireNonNull(src.getCaptureResult());

            // This must run before the steps below, because face mapping and makeHighRes both read
            // the region and stride it sets.
            setInputValue(result, src, bundle);

            // The count picks extra setup. When it reads 1, capture is prepared and face and HDR
            // data are sent; when it reads 2, extra capture info is sent; later pictures only add
            // input. For example, with a maximum of 3 and counts 1, 2, 3, the first two pictures
            // go through SET_INPUT_DATA and return null, and the third triggers MAKE_HIGH_RES.
            if (getCurrentCount() == 1) {
                processFirstPicture(src, bundle);
            } else if (getCurrentCount() == 2) {
                setExtraCaptureInfo(result, bundle);
            }
            /* Postpone node-required processing till inputData is all set */
            resultBuffer =  makeHighRes(srcImageBuffer, bundle);
        } catch (InvalidOperationException e) {
            // An InvalidOperationException from any step is turned into an onError report and a
            // null result.
            CLog.e(getNodeTag(), "processPicture X: fail - " + e);
            mNodeCallback.onError(bundle);
        }
        return resultBuffer;
    }

    private ImageBuffer makeHighRes(ImageBuffer srcImageBuffer, ExtraBundle bundle) {
        Boolean result = true;
        ImageInfo src = srcImageBuffer.getImageInfo();
        TotalCaptureResult captureResult = Objects.requireNonNull(src.getCaptureResult());
        // Wraps the buffer with the picture size and the stride chosen by setInputValue, which may
        // come from the valid region rather than the picture.
        BufferInfo bufferInfo = new BufferInfo(srcImageBuffer, src.getSize(), mInputStrideInfo);
        // A missing capture EV is sent as 0.
        int captureEv = Optional.ofNullable(SemCaptureResult.get(captureResult,
                SemCaptureResult.SENSOR_CAPTURE_EV)).orElse(0);

        // The last input merges all frames natively and returns this same source buffer as the
        // output. Every earlier input returns null.
        if (isMaxInputCount()) {
            CLog.i(getNodeTag(), "[processPicture] makeHighRes E (%d/%d)", getCurrentCount(), getMaxInputCount());
            result = nativeCall(NATIVE_COMMAND_MAKE_HIGH_RES, bufferInfo, mValidImgRegion, captureEv);
            CLog.i(getNodeTag(), "[processPicture] makeHighRes X");

            // On failure the pending debug info is dropped and the error is reported.
            if (!result) {
                CLog.e(getNodeTag(), "[processPicture] makeHighRes X: failed to make high resolution.");
                mDebugInfo = null;
                mNodeCallback.onError(bundle);
                return null;
            }
            // Whatever debug info the native callback last stored is attached to the output image
            // and then released.
            srcImageBuffer.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
            mDebugInfo = null;
            CLog.i(getNodeTag(), "processPicture X");
            return srcImageBuffer;
        }
        CLog.i(getNodeTag(), "[processPicture] makeHighRes E (%d/%d)", getCurrentCount(), getMaxInputCount());
        // A picture that is not the last one is only registered with native. On failure onError is
        // called, but nothing is thrown, so later pictures are still processed, and null is
        // returned either way.
        result = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, bufferInfo, mValidImgRegion, captureEv);
        CLog.i(getNodeTag(), "[processPicture] makeHighRes X");
        if (!result) {
            CLog.e(getNodeTag(), "[processPicture] makeHighRes X: failed to set input data");
            mNodeCallback.onError(bundle);
        }

        CLog.i(getNodeTag(), "processPicture X");
        return null;
    }

    protected void processFirstPicture(ImageInfo src, ExtraBundle bundle) {
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture");

        TotalCaptureResult result = Objects.requireNonNull(src.getCaptureResult());
        // Replaces the capability given at construction with the one in this capture's bundle;
        // setFaceInfo reads it right after.
        mCamCapability = bundle.get(ExtraBundle.INFO_CAMCAPABILITY);

        // A missing value is read as 0; here it is used only for logging.
        int dsExtraInfo = Optional.ofNullable(SemCaptureResult.get(result,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture: dsExtraInfo=%s",
                DynamicShotExtraInfo.getDsExtraInfoList(dsExtraInfo).toString());

        prepareCapture(result, bundle);
        // Faces are mapped into a frame the size of the valid region, not the full picture.
        setFaceInfo(result, new Size(mValidImgRegion.width(), mValidImgRegion.height()));
        setHdrMode(result);
    }

    private void prepareCapture(TotalCaptureResult captureResult, ExtraBundle bundle) {
        CLog.i(getNodeTag(), "[processPicture] prepareCapture");
        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(getNodeTag(), captureResult, bundle)
                .setRunningPhysicalId()
                .setSensorName()
                .setCameraType()
                .setSceneDetectionInfo()
                .build();
        // Native is told how many inputs to expect through getMaxInputCount.
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), extraCaptureInfo);
    }

    private void setExtraCaptureInfo(TotalCaptureResult captureResult, ExtraBundle bundle) {
        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(getNodeTag(), captureResult, bundle)
                .setDrcGain()
                .setWdrSensitivity()
                .setWdrExposureTime()
                .setJpegOrientation()
                .setCaptureEv()
                .build();
        // Sent once, for the second picture. It carries exposure-related values and the JPEG
        // orientation, not the setup sent by prepareCapture.
        nativeCall(NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO, extraCaptureInfo);
    }

    private void setInputValue(TotalCaptureResult result, ImageInfo src, ExtraBundle bundle) {
        mLastBundle = bundle;

        mValidImgRegion = SemCaptureResult.get(result,SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        mInputStrideInfo = src.getStrideInfo();
        Size srcImgSize = Objects.requireNonNull(src.getSize());

        // There are three cases. A missing or invalid region becomes the full picture rectangle
        // and keeps the picture's stride. A region whose size differs from the picture gets a
        // stride built from the region, so a 4000x3000 picture with a 3968x2976 region uses a
        // StrideInfo built from 3968x2976. A region of the same size keeps the picture's stride.
        if (ImageUtils.isInvalidRect(mValidImgRegion)) {
            CLog.i(getNodeTag(), "[processPicture] setInputValue: Valid Image Region is null or invalid. so, it made by input picture size.");
            mValidImgRegion = new Rect(0, 0, srcImgSize.getWidth(), srcImgSize.getHeight());
        } else if (srcImgSize.getWidth() != mValidImgRegion.width() || srcImgSize.getHeight() != mValidImgRegion.height()) {
            // Picture size differs from the valid region, so use a stride matching the region
            mInputStrideInfo = new StrideInfo(new Size(mValidImgRegion.width(), mValidImgRegion.height()));
        }

        CLog.i(getNodeTag(), "[processPicture] setInputValue: Current Count=%d/%d, Picture Size=%s, Valid Image Region=%s, inputStrideInfo=%s",
                getCurrentCount(), getMaxInputCount(), srcImgSize, mValidImgRegion, mInputStrideInfo);
    }

    private void setFaceInfo(TotalCaptureResult result, Size size) {
        CLog.i(getNodeTag(), "[processPicture] setFaceInfo");

        // The stream type picks the active array only when sensor crop is available; otherwise
        // null is passed.
        Integer sensorStreamType = mCamCapability.getSamsungFeatureSensorCropAvailable() ?
                SemCaptureResult.get(result, SemCaptureResult.SENSOR_STREAM_TYPE) : null;
        Rect activeArray = Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(sensorStreamType));
        Face[] faces = SemCaptureResult.get(result, CaptureResult.STATISTICS_FACES);
        // Only a flip mode value of exactly 1 counts as horizontally flipped.
        boolean isHorizontalFlipped = mAvailableFlipMode ?
                Objects.equals(SemCaptureResult.get(result, SemCaptureResult.SCALER_FLIP_MODE), 1) : false;

        // With no face list in the result, no face command is sent at all; an empty list still
        // sends an empty array.
        if (faces != null) {
            Rect[] translatedRects = new Rect[faces.length];
            // The Samsung crop region is preferred, and the standard crop region is used when it
            // is missing.
            Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SCALER_CROP_REGION))
                    .orElse(SemCaptureResult.get(result, CaptureResult.SCALER_CROP_REGION));

            CLog.i(getNodeTag(), "[processPicture] setFaceInfo: face num=" + faces.length);

            for (int i = 0; i < translatedRects.length; i++) {
                translatedRects[i] = faces[i].getBounds();

                // The order matters: a flip is applied within the active array first, and only
                // then is the rectangle mapped from active-array coordinates to image coordinates
                // through the crop region.
                if (isHorizontalFlipped) {
                    CalculationUtils.convertRectToHorizontalFlippedRect(translatedRects[i],
                            new Size(activeArray.width(), activeArray.height()));
                }
                CalculationUtils.convertRectActiveArrayBaseToImageBase(translatedRects[i], size, activeArray, cropRegion);
            }
            nativeCall(NATIVE_COMMAND_SET_FACE_INFO, translatedRects);
        }
    }

    private void setHdrMode(TotalCaptureResult result) {
        int dsMode = DynamicShotUtils.getDsMode(SemCaptureResult.get(result, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
        CLog.i(getNodeTag(), "[processPicture] setHdrMode: dsMode = 0x%X", dsMode);
        // The HDR flag is true only when the decoded dynamic-shot mode equals 211.
        nativeCall(NATIVE_COMMAND_SET_HDR_MODE, dsMode == 211);
    }

    @Override
    public void reconfigure(Object param) {
        super.reconfigure(param);
        // The cast requires a MultiFrameInitParam; any other object throws ClassCastException
        // after super.reconfigure has already run.
        MultiFrameInitParam initParam = (MultiFrameInitParam) param;
        CLog.i(getNodeTag(), "reconfigure - %s", initParam);


        mAvailableFlipMode = initParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = initParam.getCamCapability();
        mLensFacing = Objects.requireNonNull(initParam.getCamCapability().getLensFacing());

        // Native init is sent again so native uses the new lens facing.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }
}
