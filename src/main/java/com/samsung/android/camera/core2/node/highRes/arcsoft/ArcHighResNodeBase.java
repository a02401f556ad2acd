/*
 * Collects a burst of YUV frames, feeds them one by one to a native high-resolution engine, and
 * returns a single enlarged image once the node's max input count is reached. Each frame goes
 * through processPictureYuv: setInputValue records the valid region and strides, the first frame
 * also runs processFirstPicture (output size, capture type, native prepare, face info), and then
 * per-frame extra info and the buffer are sent natively. makeHighRes then fetches the merged
 * buffer and tags it with the first frame's capture result and the latest debug info. Failures go
 * to NodeCallback.onError and yield null, while native progress and debug-info events arrive
 * through the two registered callbacks.
 */
package com.samsung.android.camera.core2.node.highRes.arcsoft;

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
import com.samsung.android.camera.core2.node.NativeNode.Command;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.highRes.HighResNodeBase;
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

public abstract class ArcHighResNodeBase extends HighResNodeBase {
    /**
     * Set by setOutputValue and sent to native in prepareCapture through ExtraCaptureInfo: 0 when
     * the valid region equals the input size, 2 when it differs and single bokeh is needed,
     * otherwise 1.
     */
    private int mCaptureType;
    /**
     * True only when the capability lists more than one scaler flip mode; setFaceInfo reads the
     * per-frame flip mode only in that case.
     */
    private boolean mAvailableFlipMode;
    /**
     * Used for both entries of the WDR pair when the capture result lacks SENSOR_WDR_SENSITIVITY.
     */
    protected static final int DEFAULT_SENSOR_WDR_SENSITIVITY = 800;
    protected static final int NATIVE_CALLBACK_PROGRESS = 1;
    protected static final int NATIVE_CALLBACK_DEBUG_INFO = 2;
    /**
     * Ids 100 to 105 and the argument classes listed in each command must line up with the
     * arguments passed at every nativeCall site below; the generic type is what nativeCall
     * returns.
     */
    protected static final NativeNode.Command<Boolean> NATIVE_COMMAND_INIT = new NativeNode.Command<Boolean>(100, Integer.class){};
    protected static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE = new NativeNode.Command<Integer>(101, Integer.class, Size.class, ExtraCaptureInfo.class){};
    protected static final NativeNode.Command<Boolean> NATIVE_COMMAND_SET_INPUT_DATA = new NativeNode.Command<Boolean>(102, BufferInfo.class, Rect.class){};
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO = new NativeNode.Command<Void>(103, Rect[].class){};
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO = new NativeNode.Command<Void>(104, int[].class, Integer.class, Integer.class){};
    protected static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_HIGH_RES = new NativeNode.Command<DirectBuffer>(105){};

    protected CamCapability mCamCapability;
    protected int mLensFacing;
    protected Rect mValidImgRegion;
    protected StrideInfo mInputStrideInfo;
    protected StrideInfo mOutputStrideInfo;
    protected Size mResultSize;
    /**
     * Bundle of the most recent frame; the progress callback reports against it, so progress is
     * tied to whichever frame arrived last.
     */
    protected ExtraBundle mLastBundle;
    protected final NodeCallback mNodeCallback;
    /**
     * Captured on the first frame and cleared in makeHighRes, so the output image carries the
     * first frame's metadata rather than the last one's.
     */
    protected TotalCaptureResult mRepresentingCaptureResult;
    /**
     * Written only by the debug-info native callback and attached to the output in makeHighRes;
     * stays null if native never reports or reports null.
     */
    protected byte[] mDebugInfo = null;

    public ArcHighResNodeBase(int id, CLog.Tag nodeTag, MultiFrameInitParam initParam, NodeCallback callback) {
        super(id, nodeTag, true);
        // Progress from native is forwarded as a percentage together with mLastBundle.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void ignored1, Void ignored2) {
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void ignored1, Void ignored2) {
                if (debugInfo != null) {
                    CLog.i(getNodeTag(), "HighResDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    // Keeps its own copy of the bytes so the later attach in makeHighRes does not
                    // use the array handed in by the callback.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(getNodeTag(), "HighResDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        ConditionChecker.checkNotNull(callback, "callback");
        // reconfigure repeats these capability-derived assignments, so both paths must be kept in
        // step.
        mAvailableFlipMode = (initParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1);
        mCamCapability = Objects.requireNonNull(initParam.getCamCapability());
        mLensFacing = Objects.requireNonNull(initParam.getCamCapability().getLensFacing());
        mNodeCallback = callback;
    }

    /**
     * Runs only after the last frame of the burst has been handed to native; returns null and
     * reports onError if native yields no buffer.
     */
    private ImageBuffer makeHighRes(final ImageBuffer nv21, final ExtraBundle extra) {
        TotalCaptureResult representingCaptureResult = mRepresentingCaptureResult;
        // Cleared before the native call so a failed or later burst cannot reuse this burst's
        // capture result.
        mRepresentingCaptureResult = null;

        CLog.i(getNodeTag(), "[processPicture] makeHighRes E");
        DirectBuffer highResBuffer = nativeCall(NATIVE_COMMAND_MAKE_HIGH_RES);
        CLog.i(getNodeTag(), "[processPicture] makeHighRes X");
        if (highResBuffer == null) {
            CLog.e(getNodeTag(), "processPicture X: failed to make high resolution.");
            mNodeCallback.onError(extra);
            return null;
        }

        // Apply new resolution to ImageInfo
        ImageInfo imageInfo = ImageInfo.createAfterCopy(nv21.getImageInfo(),
                copy -> copy.setSize(mResultSize));
        // The ImageInfo copy keeps the input's fields but takes mResultSize, which is the
        // valid-region size for capture type 2 and the input size otherwise.
        ImageBuffer highResImageBuffer = ImageBuffer.wrap(highResBuffer, imageInfo);
        highResImageBuffer.getImageInfo().setCaptureResult(representingCaptureResult);
        highResImageBuffer.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
        CLog.i(getNodeTag(), "processPicture X");
        return highResImageBuffer;
    }

    private void setExtraCaptureInfo(TotalCaptureResult captureResult) {
        // Each value falls back to a default when the key is absent: the WDR pair to 800/800,
        // orientation to 0 and EV to 0.
        int[] wdr = Optional.ofNullable(
                SemCaptureResult.get(captureResult, SemCaptureResult.SENSOR_WDR_SENSITIVITY)).orElse(
                new int[]{DEFAULT_SENSOR_WDR_SENSITIVITY, DEFAULT_SENSOR_WDR_SENSITIVITY});
        int jpegOrientation = Optional.ofNullable(
                SemCaptureResult.get(captureResult, CaptureResult.JPEG_ORIENTATION)).orElse(0);
        int ev = Optional.ofNullable(
                SemCaptureResult.get(captureResult, SemCaptureResult.SENSOR_CAPTURE_EV)).orElse(0);
        nativeCall(NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO, wdr, jpegOrientation, ev);
    }

    @Override
    protected void onInitialized(Map<Command<?>, Object[]> commands) {
        // Native init with the lens facing runs before the base class handles the queued commands.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        super.onInitialized(commands);
    }

    /**
     * A non-zero native result only reports onError; processing of the frame continues and no
     * exception is thrown.
     */
    protected void prepareCapture(TotalCaptureResult captureResult, ExtraBundle extra) {
        CLog.i(getNodeTag(), "[processPicture] prepareCapture");
        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(getNodeTag(), captureResult, extra)
                .setRunningPhysicalId()
                .setSensorName()
                .setCameraType()
                .setSceneDetectionInfo()
                .setCaptureType(mCaptureType)
                .setStrideInfo(mOutputStrideInfo)
                .build();

        // Native is told the total frame count, the output size and the capture type and strides
        // chosen in setOutputValue.
        int ret = nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), mResultSize, extraCaptureInfo);
        if (ret != 0) {
            CLog.e(getNodeTag(), "[processPicture] prepareCapture failed(%d)", ret);
            mNodeCallback.onError(extra);
        }
    }

    protected void processFirstPicture(ImageInfo imageInfo, ExtraBundle extra) {
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture");
        TotalCaptureResult captureResult = Objects.requireNonNull(imageInfo.getCaptureResult());
        mRepresentingCaptureResult = captureResult;
        // The capability from the frame's bundle replaces the one from init and is used by
        // setFaceInfo just after.
        mCamCapability = extra.get(ExtraBundle.INFO_CAMCAPABILITY);
        int dsExtraInfo = Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture: dsExtraInfo=%s", DynamicShotExtraInfo.getDsExtraInfoList(dsExtraInfo).toString());

        // Order matters: setOutputValue needs mValidImgRegion from setInputValue, and
        // prepareCapture needs mResultSize, mCaptureType and mOutputStrideInfo from
        // setOutputValue.
        setOutputValue(imageInfo, dsExtraInfo);
        prepareCapture(captureResult, extra);
        // Face rectangles are mapped into the valid region's size, which is the size of image data
        // native works on.
        setFaceInfo(captureResult, new Size(mValidImgRegion.width(), mValidImgRegion.height()));
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer nv21, ExtraBundle extra) {
        CLog.i(getNodeTag(), "processPicture E");
        try {
            // Set input value
            ImageInfo imageInfo = nv21.getImageInfo();
            TotalCaptureResult captureResult = Objects.requireNonNull(imageInfo.getCaptureResult());
            setInputValue(captureResult, imageInfo, extra);

            // First-frame setup runs only when getCurrentCount returns 1; later frames reuse its
            // output size, capture type and face info.
            if (getCurrentCount() == 1) {
                processFirstPicture(imageInfo, extra);
            }

            // Extra capture info is sent for every frame, unlike the first-frame-only setup above.
            setExtraCaptureInfo(captureResult);

            BufferInfo inData = new BufferInfo(nv21, imageInfo.getSize(), mInputStrideInfo);
            // Input data carries the stride from setInputValue, which may describe the valid
            // region rather than the full buffer.
            if (!nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, inData, mValidImgRegion)) {
                CLog.e(getNodeTag(), "processPicture X: failed to set input data");
                mNodeCallback.onError(extra);
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPicture X: fail - " + e);
            mNodeCallback.onError(extra);
            return null;
        }

        // Intermediate frames return null; only the frame that completes the count produces an
        // image.
        if (isMaxInputCount()) {
            return makeHighRes(nv21, extra);
        }

        CLog.i(getNodeTag(), "processPicture X");
        return null;
    }

    @Override
    public void reconfigure(Object param) {
        super.reconfigure(param);

        // The parameter must be a MultiFrameInitParam; any other type fails the cast.
        MultiFrameInitParam initParam = (MultiFrameInitParam) param;
        CLog.i(getNodeTag(), "reconfigure - %s", initParam);
        mAvailableFlipMode = (initParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1);
        mCamCapability = Objects.requireNonNull(initParam.getCamCapability());
        mLensFacing = Objects.requireNonNull(initParam.getCamCapability().getLensFacing());

        // Native is re-initialised so it picks up the possibly changed lens facing.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }


    protected void setFaceInfo(TotalCaptureResult captureResult, Size inputSize) {
        CLog.i(getNodeTag(), "[processPicture] setFaceInfo");
        // The stream type is read only when sensor crop is supported; otherwise null is passed to
        // get the default active array size.
        final Integer sensorStreamType = mCamCapability.getSamsungFeatureSensorCropAvailable()
                ? SemCaptureResult.get(captureResult, SemCaptureResult.SENSOR_STREAM_TYPE)
                : null;
        Rect activeArraySize = Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(sensorStreamType));
        Face[] faces = SemCaptureResult.get(captureResult, CaptureResult.STATISTICS_FACES);

        // flip mode 1 means the faces are horizontally flipped
        boolean isFaceHorizontalFlipped = mAvailableFlipMode ?
                Objects.equals(SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_FLIP_MODE), 1)
                        : false;

        if (faces != null) {
            Rect[] faceRect = new Rect[faces.length];
            // The vendor crop region is preferred, falling back to the standard CaptureResult crop
            // region.
            Rect scalerCropRegion = Optional.ofNullable(
                    SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_CROP_REGION)).orElse(
                    SemCaptureResult.get(captureResult, CaptureResult.SCALER_CROP_REGION));

            CLog.i(getNodeTag(), "[processPicture] setFaceInfo: face num=" + faces.length);
            // Each face is first flipped within the active array if needed, then mapped from
            // active-array coordinates into an image of inputSize through the crop region; no
            // native call is made when faces is null.
            for (int i = 0; i < faces.length; i++) {
                faceRect[i] = faces[i].getBounds();
                if (isFaceHorizontalFlipped) {
                    CalculationUtils.convertRectToHorizontalFlippedRect(
                            faceRect[i], new Size(activeArraySize.width(), activeArraySize.height()));
                }
                CalculationUtils.convertRectActiveArrayBaseToImageBase(faceRect[i], inputSize, activeArraySize, scalerCropRegion);
            }
            // The cast to Object passes the array as one argument instead of spreading it as
            // varargs.
            nativeCall(NATIVE_COMMAND_SET_FACE_INFO, (Object) faceRect);
        }
    }

    protected void setInputValue(TotalCaptureResult captureResult, ImageInfo imageInfo, ExtraBundle extra) {
        mLastBundle = extra;
        mValidImgRegion = SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
        mInputStrideInfo = imageInfo.getStrideInfo();
        Size inputSize = Objects.requireNonNull(imageInfo.getSize());

        // With a 4000x3000 input and a 4000x2250 valid region, the stride is rebuilt for
        // 4000x2250; a missing or invalid region is replaced by the full 4000x3000 frame and the
        // input stride is kept.
        if (ImageUtils.isInvalidRect(mValidImgRegion)) {
            CLog.i(getNodeTag(), "[processPicture] setInputValue: Valid Image Region is null or invalid. so, it made by input picture size.");
            mValidImgRegion = new Rect(0, 0, inputSize.getWidth(), inputSize.getHeight());
        } else if ((inputSize.getWidth() != mValidImgRegion.width()) || (inputSize.getHeight() != mValidImgRegion.height())) {
            mInputStrideInfo = new StrideInfo(new Size(mValidImgRegion.width(), mValidImgRegion.height()));
        }

        CLog.i(getNodeTag(), "[processPicture] setInputValue: Current Count=%d/%d, Picture Size=%s, Valid Image Region=%s, inputStrideInfo=%s",
                getCurrentCount(), getMaxInputCount(), inputSize, mValidImgRegion, mInputStrideInfo);
    }

    protected void setOutputValue(ImageInfo imageInfo, int dsExtraInfo) {
        Size inputSize = Objects.requireNonNull(imageInfo.getSize());
        mResultSize = inputSize; // default output size is same as input size.
        mOutputStrideInfo = imageInfo.getStrideInfo();
        mCaptureType = 0;

        // With a 4000x3000 input and a 4000x2250 valid region, single bokeh gives a 4000x2250
        // output with new strides and type 2; without it the output stays 4000x3000 with type 1.
        if ((mValidImgRegion.width() != mResultSize.getWidth()) || (mValidImgRegion.height() != mResultSize.getHeight())) {
            if(DynamicShotUtils.getDsExtraInfoNeedSingleBokeh(dsExtraInfo)) {
                mResultSize = new Size(mValidImgRegion.width(), mValidImgRegion.height());
                mOutputStrideInfo = new StrideInfo(mResultSize);
                mCaptureType = 2;
            } else {
                mCaptureType = 1;
            }
        }
        CLog.i(getNodeTag(), "[processPicture] setOutputValue: ResultSize %s, StrideInfo %s, CaptureType %d", mResultSize, mOutputStrideInfo, mCaptureType);
    }

    @Override
    protected boolean needPictureDump() {
        return false;
    }
}
