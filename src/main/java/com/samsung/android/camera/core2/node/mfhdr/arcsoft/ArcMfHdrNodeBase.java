/*
 * Feeds YUV frames, one per processPictureYuv call, into a native multi-frame HDR engine through
 * NativeNode commands, and returns the merged image once getMaxInputCount frames have arrived. The
 * first frame fixes the output size, stride and capture type, prepares the native capture and
 * passes face rectangles converted to image coordinates. Every frame then passes its buffer and
 * valid image region. Native callbacks report progress against the latest bundle and keep debug
 * info that is attached to the result, along with the capture result backed up at frame
 * mRefFrameIndex. The engine is initialized with the lens facing in onInitialized and again in
 * reconfigure, and subclasses add per-frame commands through nativeCallSpecificCommand.
 */
package com.samsung.android.camera.core2.node.mfhdr.arcsoft;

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
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.mfhdr.MfHdrNodeBase;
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

/**
 * Base class of the ArcSoft multi-frame HDR nodes.
 */
public abstract class ArcMfHdrNodeBase extends MfHdrNodeBase {

    /**
     * Native event ids, used as keys in mNativeCallbacks: progress events go to mNodeCallback, and
     * debug info events are copied into mDebugInfo.
     */
    protected static final int NATIVE_CALLBACK_PROGRESS = 1;

    protected static final int NATIVE_CALLBACK_DEBUG_INFO = 2;

    /**
     * Commands 100 to 104 declare the argument classes of each native call, and the type parameter
     * is what nativeCall returns. Prepare and set-input return an Integer result code where
     * non-zero is treated as failure, and make-HDR returns the output buffer or null.
     */
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_INIT = new NativeNode
            .Command<Void>(100, Integer.class) {};

    protected static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE = new NativeNode
            .Command<Integer>(101, Integer.class, Size.class, ExtraCaptureInfo.class) {};

    protected static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA = new NativeNode
            .Command<Integer>(102, BufferInfo.class, Rect.class) {};

    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO = new NativeNode.Command<Void>(103,
            Rect[].class, Integer.class) {};

    protected static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_HDR = new NativeNode
            .Command<DirectBuffer>(104) {};

    /**
     * Receives errors and progress for every capture. It is set once in the constructor after a
     * not-null check.
     */
    protected final MfHdrNodeBase.NodeCallback mNodeCallback;

    /**
     * True only when the capability lists more than one scaler flip mode, for example modes {0,
     * 1}; only then is each frame's flip mode checked when mapping faces.
     */
    protected boolean mAvailableFlipMode;
    /**
     * Region of the input frame holding valid pixels, recomputed on every frame by setInputValue;
     * the output and face mapping use the first frame's value.
     */
    private Rect mValidImgRegion;
    private StrideInfo mInputStrideInfo;
    private StrideInfo mOutputStrideInfo;

    /**
     * Set by setOutputValue on the first frame. Capture type is 0 when the valid region matches
     * the picture size, and 1 when it differs. It is 2 when it differs and dynamic shot info asks
     * for single bokeh, in which case the result shrinks to the valid region.
     */
    protected Size mResultSize;
    protected int mCaptureType;
    protected CamCapability mCamCapability;
    protected int mLensFacing;
    /**
     * Holds the latest debug info delivered by the native callback and is attached to each result.
     * It only changes when that callback fires.
     */
    protected byte[] mDebugInfo = null;

    /**
     * Bundle of the most recent input frame, needed because the native progress event carries only
     * the progress value.
     */
    protected ExtraBundle mLastBundle;

    /**
     * Representing index is a image index to decide metadata (to put into output of task)
     */
    protected int mRefFrameIndex;

    /**
     * Representing CaptureResult is backed-up output of certain taskIndex.
     */
    protected TotalCaptureResult mRepresentingCaptureResult;


    /**
     * Registers both native callbacks, then reads flip availability, capability and lens facing
     * from the init param; reconfigure repeats the same three reads.
     */
    public ArcMfHdrNodeBase(int nodeId, CLog.Tag tag, MultiFrameNodeBase.MultiFrameInitParam param,
                            MfHdrNodeBase.NodeCallback callback) {
        super(nodeId, tag, true);

        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer,
                Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void input, Void output) {
                // mLastBundle is null until the first frame has gone through setInputValue.
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void input, Void output) {
                if (debugInfo != null) {
                    CLog.i(getNodeTag(), "MfHdrDebugInfoNativeCallback: debugInfo size="
                            + debugInfo.length);
                    // Copies the bytes so mDebugInfo does not share the array passed in the event.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(getNodeTag(), "MfHdrDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        ConditionChecker.checkNotNull(tag, "nodeTag");
        ConditionChecker.checkNotNull(param, "mfHdrInitParam");
        ConditionChecker.checkNotNull(callback, "callback");

        mAvailableFlipMode = (param.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1);
        mCamCapability = param.getCamCapability();
        mLensFacing = mCamCapability.getLensFacing();
        mNodeCallback = callback;

    }

    /**
     * Runs once, after the last frame has been set. It merges natively and wraps the output buffer
     * with a copy of the last input's image info, whose size and stride are replaced by the values
     * fixed on the first frame.
     */
    private ImageBuffer makeMfHdr(ImageBuffer inputBuffer, ExtraBundle lastBundle) {

        // Takes and clears the backed-up result so the next capture does not reuse it; it stays
        // null if no frame matched mRefFrameIndex.
        TotalCaptureResult representingCaptureResult = mRepresentingCaptureResult;
        mRepresentingCaptureResult = null;

        CLog.i(getNodeTag(), "[processPicture] makeMfHdr E");
        DirectBuffer directBuffer = nativeCall(NATIVE_COMMAND_MAKE_HDR);
        CLog.i(getNodeTag(), "[processPicture] makeMfHdr X");
        // A null buffer from the native merge is treated as failure: the error is reported and the
        // caller gets no image.
        if (directBuffer == null) {
            CLog.e(getNodeTag(), "processPicture X: failed to make hdr");
            mNodeCallback.onError(lastBundle);
            return null;
        }
        ImageInfo resultInfo = ImageInfo.createAfterCopy(inputBuffer.getImageInfo(),
                imageInfo -> {
                    imageInfo.setSize(mResultSize);
                    imageInfo.setStrideInfo(mOutputStrideInfo);
                });
        // Tells downstream consumers through the bundle which of the three capture types the
        // output was made with.
        lastBundle.put(ExtraBundle.INFO_CAPTURE_TYPE, mCaptureType);
        ImageBuffer resultBuffer = ImageBuffer.wrap(directBuffer, resultInfo);
        resultBuffer.getImageInfo().setCaptureResult(representingCaptureResult);
        resultBuffer.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);

        CLog.i(getNodeTag(), "processPicture X");

        return resultBuffer;
    }

    /**
     * The order matters here. setOutputValue needs mValidImgRegion, which setInputValue already
     * set for this frame. prepareCapture then sends the size, stride and capture type that
     * setOutputValue produced, and the face mapping uses the valid region's size.
     */
    private void processFirstPicture(ImageInfo firstInfo, ExtraBundle lastBundle) {
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture");
        Size firstSize = Objects.requireNonNull(firstInfo.getSize());

        TotalCaptureResult firstCaptureResult = Objects.requireNonNull(firstInfo.getCaptureResult());
        // Replaces the capability from construction with the one carried in this capture's bundle,
        // so face mapping and later calls use it.
        mCamCapability = lastBundle.get(ExtraBundle.INFO_CAMCAPABILITY);

        // Missing dynamic shot info is treated as 0, so it never requests single bokeh.
        Integer dynamicShotExtraInfo = Optional.ofNullable(SemCaptureResult
                .get(firstCaptureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture: dsExtraInfo=%s",
                DynamicShotExtraInfo.getDsExtraInfoList(dynamicShotExtraInfo).toString());

        setOutputValue(firstInfo, dynamicShotExtraInfo);
        prepareCapture(firstCaptureResult, lastBundle);
        setFaceInfo(firstCaptureResult, new Size(mValidImgRegion.width(), mValidImgRegion.height()));
    }

    /**
     * Maps each face from active-array coordinates into the valid image region. If the result has
     * no face key, it returns without any native call.
     */
    private void setFaceInfo(TotalCaptureResult captureResult, Size validImageSize) {
        CLog.i(getNodeTag(), "[processPicture] setFaceInfo");

        // The stream type only selects a per-stream active array when sensor crop is available;
        // otherwise null is passed.
        Integer streamType = mCamCapability.getSamsungFeatureSensorCropAvailable() ?
                SemCaptureResult.get(captureResult, SemCaptureResult.SENSOR_STREAM_TYPE) : null;
        Rect activeRect = Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(streamType));

        Face[] faces = SemCaptureResult.get(captureResult, CaptureResult.STATISTICS_FACES);
        if (faces == null) {
            CLog.w(getNodeTag(), "[processPicture] setFaceInfo: faces is null");
            return;
        }
        CLog.i(getNodeTag(), "[processPicture] setFaceInfo: face num=" + faces.length);
        boolean isFlipped = mAvailableFlipMode && Objects.equals(SemCaptureResult.get(captureResult,
                SemCaptureResult.SCALER_FLIP_MODE), 1);

        final Rect[] faceRects = new Rect[faces.length];
        // Prefers the vendor crop region and falls back to the standard one when that is absent.
        Rect cropRegion = Optional.ofNullable(SemCaptureResult
                .get(captureResult, SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(captureResult, CaptureResult.SCALER_CROP_REGION));
        for (int i = 0; i < faces.length; i++) {
            faceRects[i] = faces[i].getBounds();
            // The flip is done in active-array space, mirroring across the active array's width,
            // before the conversion to image coordinates.
            if (isFlipped) {
                CalculationUtils.convertRectToHorizontalFlippedRect(faceRects[i],
                        new Size(activeRect.width(), activeRect.height()));
            }
            CalculationUtils.convertRectActiveArrayBaseToImageBase(faceRects[i], validImageSize,
                    activeRect, cropRegion);
        }

        // JPEG orientation is sent alongside the rectangles so the engine can relate faces to the
        // final rotation.
        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, faceRects, SemCaptureResult
                .get(captureResult, CaptureResult.JPEG_ORIENTATION));
    }

    /**
     * Runs on every frame and refreshes the bundle, valid region and input stride from that frame.
     */
    private void setInputValue(TotalCaptureResult captureResult, ImageInfo imageInfo, ExtraBundle lastBundle) {
        mLastBundle = lastBundle;
        mValidImgRegion = SemCaptureResult.get(captureResult, SemCaptureResult
                .SCALER_VALID_IMAGE_REGION);
        mInputStrideInfo = imageInfo.getStrideInfo();

        Size pictureSize = Objects.requireNonNull(imageInfo.getSize());
        // For example, a 4000x3000 picture with no usable region gets the region (0, 0, 4000,
        // 3000) and keeps the image's own stride.
        if (ImageUtils.isInvalidRect(mValidImgRegion)) {
            CLog.i(getNodeTag(), "[processPicture] setInputValue: Valid Image Region is " +
                    "null or invalid. so, it made by input picture size.");
            mValidImgRegion = new Rect(0, 0, pictureSize.getWidth(), pictureSize.getHeight());
        } else if (pictureSize.getWidth() != mValidImgRegion.width() ||
                pictureSize.getHeight() != mValidImgRegion.height()) {
            // For example, a 4032x3024 picture with a 4000x3000 region gets a stride built from
            // 4000x3000 instead of the image's stride.
            mInputStrideInfo = new StrideInfo(new Size(mValidImgRegion.width(), mValidImgRegion
                    .height()));
        }
        CLog.i(getNodeTag(), "[processPicture] setInputValue: Current Count=%d/%d, Picture Size=%s, Valid Image " +
                        "Region=%s, inputStrideInfo=%s", getCurrentCount(),
                getMaxInputCount(), pictureSize, mValidImgRegion, mInputStrideInfo);
    }

    /**
     * Starts from the first frame's size and stride with capture type 0, and changes them only
     * when the valid region differs from that size.
     */
    private void setOutputValue(ImageInfo firstInfo, int dynamicShotExtraInfo) {
        Size outputValidSize = Objects.requireNonNull(firstInfo.getSize());
        mResultSize = outputValidSize;
        mOutputStrideInfo = firstInfo.getStrideInfo();
        mCaptureType = 0;
        if (mValidImgRegion.width() != mResultSize.getWidth() ||
                mValidImgRegion.height() != mResultSize.getHeight()) {
            // Only the single-bokeh case shrinks the output; type 1 keeps the full first-frame
            // size and stride.
            if (DynamicShotUtils.getDsExtraInfoNeedSingleBokeh(dynamicShotExtraInfo)) {
                mResultSize = new Size(mValidImgRegion.width(), mValidImgRegion.height());
                mOutputStrideInfo = new StrideInfo(mResultSize);
                mCaptureType = 2;
            } else {
                mCaptureType = 1;
            }
        }
        CLog.i(getNodeTag(), "[processPicture] setOutputValue: ResultSize %s, StrideInfo %s, " +
                "CaptureType %d", mResultSize, mOutputStrideInfo, mCaptureType);
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> cmdMap) {
        // Call native command to initialize MfHdr
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        super.onInitialized(cmdMap);
    }

    /**
     * Failure is reported through mNodeCallback only. Nothing is thrown or returned, so
     * processPictureYuv still goes on to set this frame's input.
     */
    protected void prepareCapture(TotalCaptureResult totalCaptureResult, ExtraBundle lastBundle) {
        CLog.i(getNodeTag(), "[processPicture] prepareCapture");
        ExtraCaptureInfo captureInfo = new ExtraCaptureInfo.Builder(getNodeTag(),
                totalCaptureResult, lastBundle)
                .setRunningPhysicalId()
                .setSensorName()
                .setCameraType()
                .setProcessType()
                .setSceneDetectionInfo()
                .setCaptureType(mCaptureType)
                .setStrideInfo(mOutputStrideInfo)
                .build();
        // Tells the engine how many frames to expect and the output size to produce.
        int resultCode = nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount(), mResultSize, captureInfo);

        if (resultCode != 0) {
            CLog.e(getNodeTag(), "[processPicture] prepareCapture failed(%d)", resultCode);
            mNodeCallback.onError(lastBundle);
        }
    }

    /**
     * Returns null for every frame before the last one and on any failure; it returns the merged
     * image only when the input count reaches the maximum.
     */
    @Override
    public ImageBuffer processPictureYuv(ImageBuffer inputBuffer, ExtraBundle lastBundle) {
        CLog.i(getNodeTag(), "processPicture E");

        try {
            ImageInfo imageInfo = inputBuffer.getImageInfo();
            TotalCaptureResult totalCaptureResult = Objects.requireNonNull(imageInfo.getCaptureResult());

            setInputValue(totalCaptureResult, imageInfo, lastBundle);

            // The current count is 1 on the first frame, so first-frame setup runs before this
            // frame's input is sent.
            if (getCurrentCount() == 1) {
                //first
                processFirstPicture(imageInfo, lastBundle);
            }
            // Subclass hook that runs on every frame, after first-frame setup and before the input
            // data is sent.
            nativeCallSpecificCommand(totalCaptureResult);

            // The count is one-based, so a mRefFrameIndex of 2 backs up the third frame's result
            // for use as the output metadata.
            if (getCurrentCount() == mRefFrameIndex + 1) {
                /** Backup CaptureResult for when ReferenceFrameIndex taskIndex. **/
                CLog.i(getNodeTag(), "processPicture: RefFrameIndex is %d and CaptureResult is backed up.", mRefFrameIndex);
                mRepresentingCaptureResult = totalCaptureResult;
            }

            BufferInfo bufferInfo = new BufferInfo(inputBuffer, imageInfo.getSize(), mInputStrideInfo);

            int resultCode = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, bufferInfo, mValidImgRegion);
            if (resultCode != 0) {
                CLog.e(getNodeTag(), "processPicture X: failed to set input data");
                mNodeCallback.onError(lastBundle);
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPicture X: fail - " + e);
            mNodeCallback.onError(lastBundle);
            return null;
        }

        // The merge only starts after the last frame's input was accepted, because every failure
        // path above has already returned.
        if (isMaxInputCount()) {
            return makeMfHdr(inputBuffer, lastBundle);
        }

        CLog.i(getNodeTag(), "processPicture X");
        return null;

    }

    @Override
    public void reconfigure(Object config) {
        // The config must be a MultiFrameInitParam, otherwise the cast fails after
        // super.reconfigure has already run.
        super.reconfigure(config);

        MultiFrameNodeBase.MultiFrameInitParam mfHdrInitParam = (MultiFrameNodeBase.MultiFrameInitParam) config;
        CLog.i(getNodeTag(), "reconfigure - %s", mfHdrInitParam);

        mAvailableFlipMode = (mfHdrInitParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1);
        mCamCapability = mfHdrInitParam.getCamCapability();
        // The lens facing may have changed, so the native engine is initialized again with the new
        // value.
        mLensFacing = mCamCapability.getLensFacing();

        // Call native command to initialize MfHdr
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }

    @Override
    protected boolean needPictureDump() {
        // Input frames of this node are never dumped.
        return false;
    }

    /**
     * Empty by default, so base nodes send no extra per-frame command.
     */
    protected void nativeCallSpecificCommand(TotalCaptureResult totalCaptureResult) {

    }

}
