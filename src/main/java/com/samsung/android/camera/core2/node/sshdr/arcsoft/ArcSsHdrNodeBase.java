/*
 * Merges a burst of YUV frames into one HDR image through native code, taking the frames one call
 * at a time. The constructor registers two native callbacks. The progress callback forwards to the
 * node callback with the latest bundle, and the debug-info callback stores a copy that is attached
 * to the result. For each frame, processPictureYuv works out the region and stride and, on the
 * first frame only, prepares the native capture and sends face rectangles. It then sends per-frame
 * exposure data, runs the subclass hook and passes the frame. When the burst is full, it asks
 * native code for the merged buffer and returns it wrapped with the first frame's capture result;
 * every earlier frame returns null.
 */
package com.samsung.android.camera.core2.node.sshdr.arcsoft;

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
import com.samsung.android.camera.core2.node.sshdr.SsHdrNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

abstract public class ArcSsHdrNodeBase extends SsHdrNodeBase {
    /**
     * Callback id that routes native progress values to NodeCallback.onProgress.
     */
    protected static final int NATIVE_CALLBACK_PROGRESS = 1;
    /**
     * Fallback per-frame EV list, indexed by frame position minus one: frame 1 gets 0 and frame 2
     * gets -2.
     */
    protected static final int[] DEFAULT_SENSOR_SS_HDR_EV = {0, -2};
    protected final SsHdrNodeBase.NodeCallback mNodeCallback;
    /**
     * Command ids 100 to 105, each paired with the argument types sent to native code; the generic
     * type is what nativeCall returns, an int status (0 is success) for prepare and set-input, and
     * the output buffer for make.
     */
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_INIT = new NativeNode.Command<Void>(100, Integer.class) {};
    protected static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE = new NativeNode.Command<Integer>(101, Integer.class, Size.class, ExtraCaptureInfo.class) {};
    protected static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA = new NativeNode.Command<Integer>(102, BufferInfo.class, Rect.class) {};
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO = new NativeNode.Command<Void>(103, Rect[].class) {};
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO = new NativeNode.Command<Void>(104, int[].class, Integer.class, Integer.class) {};
    protected static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_SS_HDR = new NativeNode.Command<DirectBuffer>(105) {};
    protected static final int NATIVE_CALLBACK_DEBUG_INFO = 2;
    /**
     * Filled by the debug-info callback and attached to the merged image; null when native code
     * sent none.
     */
    protected byte[] mDebugInfo = null;
    /**
     * Fills both entries of the two-element sensitivity array when the capture result carries no
     * value.
     */
    protected static final int DEFAULT_SENSOR_WDR_SENSITIVITY = 0xDE; // 222
    /**
     * Capture result of the first frame, attached to the merged output; cleared as soon as the
     * last frame arrives.
     */
    protected TotalCaptureResult mRepresentingCaptureResult;
    /**
     * Input size of the first frame, used both to prepare the native capture and as the output
     * image size.
     */
    protected Size mResultSize;
    /**
     * Bundle of the most recent frame, used for progress reports and most error reports.
     */
    protected ExtraBundle mLastBundle;
    /**
     * True only when the capability lists more than one flip mode; gates the horizontal flip of
     * face rectangles.
     */
    private boolean mAvailableFlipMode;
    protected CamCapability mCamCapability;
    protected int mLensFacing;
    /**
     * Passes true to the base so native callbacks are used. requireNonNull on lens facing throws
     * if the capability does not report it.
     */
    public ArcSsHdrNodeBase(int nodeId, CLog.Tag tag,
            MultiFrameNodeBase.MultiFrameInitParam initParam,
            SsHdrNodeBase.NodeCallback callback) {
        super(nodeId, tag, true);
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void arg1, Void arg2) {
                // Progress is reported against whichever bundle processPictureYuv stored last.
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void arg1, Void arg2) {
                if (null != debugInfo) {
                    CLog.i(getNodeTag(), "SsHdrDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    // Keeps a private copy, so the stored info does not share the array passed in
                    // from native code.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(getNodeTag(), "SsHdrDebugInfoNativeCallback: debugInfo is null.");
                    // Clears any earlier debug info so the next merged image does not carry it.
                    mDebugInfo = null;
                }
            }
        });

        ConditionChecker.checkNotNull(tag, "nodeTag");
        ConditionChecker.checkNotNull(callback, "callback");
        mAvailableFlipMode = initParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = initParam.getCamCapability();
        mLensFacing = Objects.requireNonNull(initParam.getCamCapability().getLensFacing());
        mNodeCallback = callback;
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> map) {
        nativeCallCommandInit();
        super.onInitialized(map);
    }

    protected abstract void nativeCallCommandInit();

    /**
     * Per-frame hook, called after the extra capture info and before the input data; the default
     * does nothing.
     */
    protected void nativeCallSpecificCommand(CaptureResult captureResult){};

    /**
     * A non-zero native status is reported through onError with a null bundle, but nothing is
     * thrown and the caller keeps going.
     */
    protected void prepareCapture(int inputCount, Size outYuvSize,
            ExtraCaptureInfo extraCaptureInfo) {
        CLog.i(getNodeTag(), "prepareCapture");
        int result = nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, inputCount, outYuvSize, extraCaptureInfo);
        if (result != 0) {
            CLog.e(getNodeTag(), "prepareCapture failed(%d)", result);
            mNodeCallback.onError(null);
        }
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        CLog.i(getNodeTag(), "processPicture E");

        try {
            ImageInfo imageInfo = imageBuffer.getImageInfo();
            TotalCaptureResult captureResult2A = Objects.requireNonNull(imageInfo.getCaptureResult());
            Rect validImageRegion = SemCaptureResult.get(captureResult2A,
                    SemCaptureResult.SCALER_VALID_IMAGE_REGION);
            Size inputSize = Objects.requireNonNull(imageInfo.getSize());
            BufferInfo inputBufferInfo;
            StrideInfo strideInfo;

            // An invalid region falls back to the full frame and keeps the image stride. A region
            // of another size gets a stride built from that size, e.g. a 4000x3000 input with a
            // 3840x2160 region uses StrideInfo(3840x2160).
            if (ImageUtils.isInvalidRect(validImageRegion)) {
                CLog.i(getNodeTag(), "processPicture: Valid Image Region is null or invalid. so, it made by input picture size.");
                validImageRegion = new Rect(0, 0, inputSize.getWidth(), inputSize.getHeight());
                strideInfo = imageInfo.getStrideInfo();
            } else {
                if(inputSize.getWidth() == validImageRegion.width() &&
                        inputSize.getHeight() == validImageRegion.height()) {
                    strideInfo = imageInfo.getStrideInfo();
                } else {
                    strideInfo = new StrideInfo(new Size(validImageRegion.width(), validImageRegion.height()));
                }
            }

            inputBufferInfo = new BufferInfo(imageBuffer, inputSize, strideInfo);

            CLog.i(getNodeTag(), "processPicture: Current Count=%d/%d, Picture Size=%s, " +
                    "Valid Image Region=%s", getCurrentCount(), getMaxInputCount(),
                    inputSize, validImageRegion);

            // The count is 1-based, so this block runs once per burst, on its first frame.
            if (getCurrentCount() == 1) {
                CLog.i(getNodeTag(), "processPicture: 1st capture");
                // We can use one of captured list.
                mRepresentingCaptureResult = captureResult2A;
                // Replaces the capability taken from the init param with the one carried in this
                // frame's bundle.
                mCamCapability = extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY);

                mResultSize =  inputSize;
                ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(getNodeTag(),
                        captureResult2A, extraBundle).setRunningPhysicalId().setSensorName()
                        .setSceneDetectionInfo().setCaptureType(0)
                        .setStrideInfo(imageInfo.getStrideInfo()).build();

                // The max input count tells native code how many frames to expect before the
                // merge.
                prepareCapture(getMaxInputCount(),  mResultSize, extraCaptureInfo);


                // The stream type is read only when sensor crop is available; otherwise null is
                // passed to the active-array lookup.
                final Integer sensorStreamType =
                        mCamCapability.getSamsungFeatureSensorCropAvailable() ?
                                SemCaptureResult.get(captureResult2A,
                                        SemCaptureResult.SENSOR_STREAM_TYPE) : null;
                Rect activeArraySize = mCamCapability.getSensorInfoActiveArraySize(
                        sensorStreamType);
                // Face rectangles are mapped into the valid region's size, not the full input
                // size.
                setFaceInfo(captureResult2A, new Size(validImageRegion.width(),
                        validImageRegion.height()) , activeArraySize);
            }

            int[] sensorWdrSensitivity = Optional.ofNullable(
                    SemCaptureResult.get(captureResult2A,
                            SemCaptureResult.SENSOR_WDR_SENSITIVITY))
                    .orElse(new int[]{DEFAULT_SENSOR_WDR_SENSITIVITY, DEFAULT_SENSOR_WDR_SENSITIVITY});

            Integer jpegOrientation = SemCaptureResult.get(captureResult2A,
                    CaptureResult.JPEG_ORIENTATION);

            // Frame n uses entry n-1, so the EV array must have at least as many entries as frames
            // in the burst.
            int[] ssHdrEv = Optional.ofNullable(SemCaptureResult.get(captureResult2A,
                    SemCaptureResult.SENSOR_SSHDR_EV)).orElse(DEFAULT_SENSOR_SS_HDR_EV);
            nativeCall(NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO,
                    sensorWdrSensitivity,
                    jpegOrientation,
                    ssHdrEv[getCurrentCount()-1]);

            nativeCallSpecificCommand(captureResult2A);

            // Stored before the input is sent so that progress and errors raised during it carry
            // this frame's bundle.
            mLastBundle = extraBundle;
            int result = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, inputBufferInfo, validImageRegion);
            if (result != 0) {
                CLog.e(getNodeTag(), "processPicture X: failed to set input data");
                mNodeCallback.onError(mLastBundle);
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(getNodeTag(), "processPicture X: fail - " + e);
            mNodeCallback.onError(extraBundle);
            return null;
        }

        // The result field is moved into a local and cleared, so the next burst starts without it.
        if (isMaxInputCount()) {
            final TotalCaptureResult representingCaptureResult = mRepresentingCaptureResult;
            mRepresentingCaptureResult = null;
            DirectBuffer output;
            try {
                output = nativeCall(NATIVE_COMMAND_MAKE_SS_HDR);
            } catch (InvalidOperationException e) {
                CLog.e(getNodeTag(), "processPicture X: fail - " + e);
                mNodeCallback.onError(mLastBundle);
                return null;
            }
            // A null buffer from native code counts as a failed merge.
            if (output == null) {
                CLog.e(getNodeTag(), "processPicture X: failed to make hdr");
                mNodeCallback.onError(mLastBundle);
                return null;
            }

            // Copies the last frame's image info and overrides its size with the first frame's
            // input size.
            ImageInfo info = ImageInfo.createAfterCopy(imageBuffer.getImageInfo(),
                    copiedInfo -> copiedInfo.setSize(mResultSize));

            extraBundle.put(ExtraBundle.INFO_CAPTURE_TYPE, 0);
            CLog.i(getNodeTag(), "processPicture: ResultSize %s, StrideInfo %s",
                    mResultSize, info.getStrideInfo());
            imageBuffer = ImageBuffer.wrap(output, info);
            // The merged image carries the first frame's capture result, not the last frame's.
            imageBuffer.getImageInfo().setCaptureResult(representingCaptureResult);
            imageBuffer.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
            CLog.i(getNodeTag(), "processPicture X");
            return imageBuffer;
        }

        CLog.i(getNodeTag(), "processPicture X");
        // Frames before the last are consumed and give no output.
        return null;
    }

    @Override
    public void reconfigure(Object initParam) {
        super.reconfigure(initParam);
        MultiFrameInitParam multiFrameInitParam = (MultiFrameInitParam)initParam;
        CLog.i(getNodeTag(), "reconfigure - %s", multiFrameInitParam);
        mAvailableFlipMode = multiFrameInitParam.getCamCapability().getSamsungScalerFlipAvailableModes().length
                > 1;
        mCamCapability = multiFrameInitParam.getCamCapability();
        mLensFacing = Objects.requireNonNull(multiFrameInitParam.getCamCapability().getLensFacing());
        nativeCallCommandInit();
    }

    /**
     * Returns without any native call when the result has no face list. Each face box is flipped
     * horizontally within the active array only when flip modes exist and the flip mode equals 1.
     * It is then converted from active-array to image coordinates at the given size, using the
     * vendor crop region or, if absent, the standard one.
     */
    public void setFaceInfo(TotalCaptureResult captureResult, Size size, Rect activeArraySize) {
        CLog.i(getNodeTag(), "setFaceInfo");
        // get face information
        Face[] faces = SemCaptureResult.get(captureResult,
                CaptureResult.STATISTICS_FACES);

        if (faces == null) {
            CLog.w(getNodeTag(), "setFaceInfo: faces is null");
            return;
        }
        boolean isFlipped = mAvailableFlipMode &&
                Objects.equals(SemCaptureResult.get(captureResult,
                        SemCaptureResult.SCALER_FLIP_MODE), 1);
        Rect[] faceRects = new Rect[faces.length];
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(captureResult,
                SemCaptureResult.SCALER_CROP_REGION)).orElse(
                SemCaptureResult.get(captureResult, CaptureResult.SCALER_CROP_REGION));
        CLog.i(getNodeTag(), "setFaceInfo: face num=" + faces.length);

        for (int i = 0; i < faceRects.length; i++) {
            faceRects[i] = faces[i].getBounds();

            if (isFlipped) {
                CalculationUtils.convertRectToHorizontalFlippedRect(faceRects[i],
                        new Size(activeArraySize.width(), activeArraySize.height()));
            }
            CalculationUtils.convertRectActiveArrayBaseToImageBase(faceRects[i], size,
                    activeArraySize, cropRegion);
        }

        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, faceRects);
    }
}
