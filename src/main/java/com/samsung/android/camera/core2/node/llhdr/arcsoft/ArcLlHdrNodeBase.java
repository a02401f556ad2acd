/*
 * Feeds a burst of YUV frames and their capture metadata to a native node through numbered
 * commands, and after the last frame asks it for one merged output buffer. processPictureYuv
 * drives each frame. It records the input region and stride. On the first frame it also fixes the
 * output size and capture type, prepares the native capture and sends the face rectangles. It then
 * sends extra capture info, any subclass-specific data and the input buffer. Native callbacks
 * forward progress to NodeCallback together with the last frame's bundle, and store debug bytes
 * that are attached to the output. Failures go to NodeCallback.onError, and the method returns
 * null.
 */
package com.samsung.android.camera.core2.node.llhdr.arcsoft;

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
import com.samsung.android.camera.core2.node.NativeNode.NativeCallback;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.llhdr.LlHdrNodeBase;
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

public abstract class ArcLlHdrNodeBase extends LlHdrNodeBase {

    /**
     * Receives errors from every failing step and progress from the native progress callback; it
     * is assigned last in the constructor but is only read when events or frames arrive.
     */
    protected final NodeCallback mNodeCallback;
    /**
     * Native command ids 100 to 105, each declaring its argument types; the generic type is what
     * nativeCall returns, such as the Integer error code or the DirectBuffer result.
     */
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_INIT = new NativeNode.Command<Void>(100,
            Integer.class) {};
    protected static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE = new NativeNode.Command<Integer>(101,
            Integer.class, Size.class, ExtraCaptureInfo.class) {};
    protected static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA = new NativeNode.Command<Integer>(102,
            BufferInfo.class, Rect.class) {};
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO = new NativeNode.Command<Void>(103,
            Rect[].class) {};
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO = new NativeNode.Command<Void>(104,
            int[].class, Integer.class, Integer.class) {};
    protected static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_LL_HDR = new NativeNode.Command<DirectBuffer>(105) {};

    /**
     * Bundle of the most recent frame, passed to onProgress so that progress events refer to the
     * frame last handed in.
     */
    protected ExtraBundle mLastBundle;
    private Rect mValidImgRegion;
    private StrideInfo mInputStrideInfo;

    /**
     * Zero-based index into the burst compared against the one-based current count, so index 2
     * selects the third frame; left at its default 0 it selects the first frame.
     */
    protected int mRefFrameIndex;
    protected Size mResultSize;
    private StrideInfo mOutputStrideInfo;
    /**
     * Capture result of the reference frame, kept until makeLlHdr attaches it to the output.
     */
    protected TotalCaptureResult mRepresentingCaptureResult;

    /**
     * True only when the capability lists more than one scaler flip mode; face rectangles are
     * mirrored only in that case.
     */
    private boolean mAvailableFlipMode;

    /**
     * Used for both entries of the WDR sensitivity array when the capture result lacks that key.
     */
    protected static final int DEFAULT_SENSOR_WDR_SENSITIVITY = 222;

    protected int mCaptureType;

    protected CamCapability mCamCapability;
    protected int mLensFacing;

    /**
     * Ids under which the constructor registers the native progress and debug-info callbacks.
     */
    protected static final int NATIVE_CALLBACK_PROGRESS = 1;
    protected static final int NATIVE_CALLBACK_DEBUG_INFO = 2;
    /**
     * Replaced on every debug-info event with a private copy of the native array, or set to null;
     * the latest value is attached to the merged image.
     */
    protected byte[] mDebugInfo = null;

    public ArcLlHdrNodeBase(int nodeId, CLog.Tag nodeTag, MultiFrameInitParam arcSoftInitParam,
            NodeCallback callback) {
        super(nodeId, nodeTag, true);

        // The callbacks are registered before the argument checks; the progress callback reads
        // mNodeCallback only when an event arrives, after construction has finished.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS,
                new NativeCallback<Integer, Void, Void>() {
                    @Override
                    public void onPostEventFromNative(Integer progress, Void aVoid, Void aVoid2) {
                        mNodeCallback.onProgress(mLastBundle, progress);
                    }
                });

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO,
                new NativeCallback<byte[], Void, Void>() {
                    @Override
                    public void onPostEventFromNative(byte[] debugInfo, Void arg2, Void arg3) {
                        if (debugInfo != null) {
                            CLog.i(getNodeTag(), "LlHdrDebugInfoNativeCallback: debugInfo size="
                                    + debugInfo.length);
                            // The bytes are copied so that mDebugInfo keeps the data independent
                            // of the array the native side passed in.
                            mDebugInfo = new byte[debugInfo.length];
                            System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                        } else {
                            CLog.i(getNodeTag(), "LlHdrDebugInfoNativeCallback: debugInfo is null.");
                            mDebugInfo = null;
                        }
                    }
                });

        ConditionChecker.checkNotNull(nodeTag, "nodeTag");
        ConditionChecker.checkNotNull(callback, "callback");
        mAvailableFlipMode = arcSoftInitParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = Objects.requireNonNull(arcSoftInitParam.getCamCapability());
        mLensFacing = Objects.requireNonNull(mCamCapability.getLensFacing());

        mNodeCallback = callback;
    }

    private ImageBuffer makeLlHdr(ImageBuffer input, ExtraBundle extra) {
        // Takes the reference result and clears the field, so a later burst cannot attach a stale
        // result if its reference frame never arrives.
        TotalCaptureResult captureResult = mRepresentingCaptureResult;
        mRepresentingCaptureResult = null;

        CLog.i(getNodeTag(), "[processPicture] makeLlHdr E");
        DirectBuffer output;
        try {
            output = nativeCall(NATIVE_COMMAND_MAKE_LL_HDR);
        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPicture X: fail - " + e);
            mNodeCallback.onError(extra);
            return null;
        }
        CLog.i(getNodeTag(), "[processPicture] makeLlHdr X");

        if (output == null) {
            CLog.e(getNodeTag(), "processPicture X: failed to make hdr");
            mNodeCallback.onError(extra);
            return null;
        }

        // The output metadata is a copy of the last input's info with the size and stride replaced
        // by those chosen in setOutputValue; for example, a 4000x3000 input with a 4000x2250
        // single-bokeh region yields 4000x2250.
        ImageInfo outputImageInfo = ImageInfo.createAfterCopy(input.getImageInfo(),
                copy -> {
                    copy.setSize(mResultSize);
                    copy.setStrideInfo(mOutputStrideInfo);
                });
        // Lets downstream code know whether the output was kept at picture size (0 or 1) or
        // cropped to the valid region (2).
        extra.put(ExtraBundle.INFO_CAPTURE_TYPE, mCaptureType);

        ImageBuffer outputImage = ImageBuffer.wrap(output, outputImageInfo);
        outputImage.getImageInfo().setCaptureResult(captureResult);
        outputImage.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
        CLog.i(getNodeTag(), "processPicture X");

        return outputImage;
    }

    private void processFirstPicture(ImageInfo imageInfo, ExtraBundle bundle) {
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture");

        Objects.requireNonNull(imageInfo.getSize());
        TotalCaptureResult result = Objects.requireNonNull(imageInfo.getCaptureResult());

        // Replaces the capability from construction with the one carried in the bundle;
        // setFaceInfo then uses it for the crop check and the active array lookup.
        mCamCapability = bundle.get(ExtraBundle.INFO_CAMCAPABILITY);

        // A missing dynamic-shot extra info value is treated as 0.
        int dsExtraInfo = Optional
                .ofNullable(SemCaptureResult.get(
                        result,
                        SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO))
                .orElse(0);
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture: dsExtraInfo=%s",
                DynamicShotExtraInfo.getDsExtraInfoList(dsExtraInfo).toString());

        // Must run before prepareCapture, which reads mCaptureType, mResultSize and
        // mOutputStrideInfo; it relies on mValidImgRegion, which setInputValue has already set for
        // this frame.
        setOutputValue(imageInfo, dsExtraInfo);

        prepareCapture(result, bundle);
        // Faces are mapped into the coordinates of the valid region rather than of the full
        // picture.
        setFaceInfo(result, new Size(mValidImgRegion.width(), mValidImgRegion.height()));
    }

    /**
     * Hook that subclasses implement to send their native init command; it is called on
     * initialization and again on every reconfigure.
     */
    protected abstract void nativeCallCommandInit();

    /**
     * Sent for every frame: the WDR sensitivity falls back to two default entries, the capture EV
     * to 0, and the JPEG orientation is passed through even when it is null.
     */
    private void setExtraCaptureInfo(TotalCaptureResult result) {
        int[] sensorWdrSen = Optional.ofNullable(SemCaptureResult.get(
                result,
                SemCaptureResult.SENSOR_WDR_SENSITIVITY))
                .orElse(new int[]{DEFAULT_SENSOR_WDR_SENSITIVITY, DEFAULT_SENSOR_WDR_SENSITIVITY});

        Integer orientation = SemCaptureResult.get(result, CaptureResult.JPEG_ORIENTATION);

        Integer sensorCaptureEv = Optional.ofNullable(SemCaptureResult.get(
                result,
                SemCaptureResult.SENSOR_CAPTURE_EV))
                .orElse(0);

        nativeCall(NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO, sensorWdrSen, orientation, sensorCaptureEv);
    }

    private void setFaceInfo(TotalCaptureResult result, Size pictureSize) {
        CLog.i(getNodeTag(), "[processPicture] setFaceInfo");

        // The stream type is only read when sensor crop is available; otherwise null is passed to
        // the active array lookup.
        Integer sensorStreamType = mCamCapability.getSamsungFeatureSensorCropAvailable() ?
                SemCaptureResult.get(result, SemCaptureResult.SENSOR_STREAM_TYPE) : null;
        Rect activeArraySize = Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(sensorStreamType));

        Face[] faces = SemCaptureResult.get(result, CaptureResult.STATISTICS_FACES);
        // Without face statistics the method returns early and no face command is sent for the
        // burst.
        if (faces == null) {
            CLog.w(getNodeTag(), "[processPicture] setFaceInfo: faces is null");
            return;
        }

        boolean isFlipped = mAvailableFlipMode ? Objects.equals(SemCaptureResult.get(result, SemCaptureResult.SCALER_FLIP_MODE), 1) : false;
        Rect[] adjustedFaces = new Rect[faces.length];

        // The vendor crop region is preferred and the standard crop region is used when it is
        // absent.
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SCALER_CROP_REGION))
                    .orElse(SemCaptureResult.get(result, CaptureResult.SCALER_CROP_REGION));

        CLog.i(getNodeTag(), "[processPicture] setFaceInfo: face num=" + faces.length);
        for (int i = 0; i < adjustedFaces.length; i++) {
            adjustedFaces[i] = faces[i].getBounds();
            // The mirror is applied in active-array coordinates before the conversion to image
            // coordinates, so the conversion sees the flipped rectangle.
            if (isFlipped) {
                CalculationUtils.convertRectToHorizontalFlippedRect(
                        adjustedFaces[i],
                        new Size(activeArraySize.width(), activeArraySize.height()));
            }
            CalculationUtils.convertRectActiveArrayBaseToImageBase(
                    adjustedFaces[i],
                    pictureSize,
                    activeArraySize,
                    cropRegion);
        }

        // The cast makes the array a single varargs argument instead of having its elements spread
        // out as separate arguments.
        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, (Object)adjustedFaces);
    }

    /**
     * Per-frame hook with no effect here; it runs after the extra capture info and before the
     * input data is sent.
     */
    protected void nativeCallSpecificCommand(TotalCaptureResult result) {
        return;
    }

    private void setInputValue(TotalCaptureResult result, ImageInfo imageInfo, ExtraBundle bundle) {
        mLastBundle = bundle;
        mValidImgRegion = SemCaptureResult.get(result, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        mInputStrideInfo = imageInfo.getStrideInfo();
        Size pictureSize = Objects.requireNonNull(imageInfo.getSize());

        // When the reported region is rejected, the whole picture becomes the region, for example
        // Rect(0, 0, 4000, 3000) for a 4000x3000 frame.
        if (ImageUtils.isInvalidRect(mValidImgRegion)) {
            CLog.i(getNodeTag(), "[processPicture] setInputValue: Valid Image Region is null or invalid. "
                    + "so, it made by input picture size.");
            mValidImgRegion = new Rect(0, 0, pictureSize.getWidth(), pictureSize.getHeight());
        } else {
            // When the region size differs from the picture size, the input stride is rebuilt from
            // the region size and no longer taken from the image.
            boolean validSize = pictureSize.getWidth() == mValidImgRegion.width() &&
                    pictureSize.getHeight() == mValidImgRegion.height();
            if (!validSize) {
                mInputStrideInfo = new StrideInfo(new Size(mValidImgRegion.width(), mValidImgRegion.height()));
            }
        }

        CLog.i(getNodeTag(), "[processPicture] setInputValue: Current Count=%d/%d, Picture Size=%s, "
                        + "Valid Image Region=%s, inputStrideInfo=%s",
                getCurrentCount(), getMaxInputCount(), pictureSize, mValidImgRegion, mInputStrideInfo);
    }

    private void setOutputValue(ImageInfo imageInfo, int dsExtraInfo) {
        Size pictureSize = Objects.requireNonNull(imageInfo.getSize());
        mResultSize = pictureSize;
        mOutputStrideInfo = imageInfo.getStrideInfo();
        mCaptureType = 0;

        // Capture type 0 means the region matches the picture. When they differ, a single-bokeh
        // request crops the output to the region (type 2); otherwise the full picture size is kept
        // (type 1).
        if (mValidImgRegion.width() != mResultSize.getWidth()
                || mValidImgRegion.height() != mResultSize.getHeight()) {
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

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> initParams) {
        // Native init is issued before the base class completes its own initialization.
        nativeCallCommandInit();
        super.onInitialized(initParams);
    }

    protected void prepareCapture(TotalCaptureResult result, ExtraBundle bundle) {
        CLog.i(getNodeTag(), "[processPicture] prepareCapture");
        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(getNodeTag(), result, bundle)
                .setRunningPhysicalId()
                .setSensorName()
                .setCameraType()
                .setProcessType()
                .setSceneDetectionInfo()
                .setCaptureType(mCaptureType)
                .setLightSourceInfo()
                .setStrideInfo(mOutputStrideInfo)
                .build();
        // A nonzero result is reported through onError, but the caller goes on to send face info
        // and frame data.
        int nativeError = nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), mResultSize, extraCaptureInfo);
        if (nativeError != 0) {
            CLog.e(getNodeTag(), "[processPicture] prepareCapture failed(%d)", nativeError);
            mNodeCallback.onError(bundle);
        }
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer input, ExtraBundle extra) {
        CLog.i(getNodeTag(), "processPicture E");
        try {
            ImageInfo imageInfo = input.getImageInfo();
            TotalCaptureResult result = Objects.requireNonNull(imageInfo.getCaptureResult());

            // Must come first, because processFirstPicture and the input data command both use the
            // region and stride set here.
            setInputValue(result, imageInfo, extra);

            // A count of 1 marks the first frame of the burst, so the output setup and
            // prepareCapture run once per burst.
            if (getCurrentCount() == 1) {
                processFirstPicture(imageInfo, extra);
            }
            setExtraCaptureInfo(result);
            nativeCallSpecificCommand(result);

            // For example, with mRefFrameIndex 1 the result of the second frame is kept.
            if (getCurrentCount() == mRefFrameIndex + 1) {
                CLog.i(getNodeTag(), "processPicture: RefFrameIndex is %d and CaptureResult is backed up.",
                        mRefFrameIndex);
                mRepresentingCaptureResult = result;
            }

            // The buffer is described with the image's own size but with the input stride, which
            // setInputValue may have derived from the valid region.
            BufferInfo bufferInfo = new BufferInfo(input, imageInfo.getSize(), mInputStrideInfo);
            int nativeError = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, bufferInfo, mValidImgRegion);
            if (nativeError != 0) {
                CLog.e(getNodeTag(), "processPicture X: failed to set input data");
                mNodeCallback.onError(extra);
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPicture X: fail - " + e);
            mNodeCallback.onError(extra);
            return null;
        }

        // Frames before the last return null; only the frame that fills the burst triggers the
        // merge and returns the merged image.
        if (isMaxInputCount()) {
            return makeLlHdr(input, extra);
        }
        CLog.i(getNodeTag(), "processPicture X");

        return null;
    }

    @Override
    protected boolean needPictureDump() {
        return false;
    }

    @Override
    public void reconfigure(Object config) {
        super.reconfigure(config);
        // The config is cast to MultiFrameInitParam; the flip flag, capability and lens facing are
        // read again from it, and native init is repeated.
        MultiFrameInitParam arcSoftInitParam = (MultiFrameInitParam) config;
        CLog.i(getNodeTag(), "reconfigure - %s", arcSoftInitParam);

        mAvailableFlipMode = arcSoftInitParam.getCamCapability().
                getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = Objects.requireNonNull(arcSoftInitParam.getCamCapability());
        mLensFacing = Objects.requireNonNull(mCamCapability.getLensFacing());

        nativeCallCommandInit();
    }
}
