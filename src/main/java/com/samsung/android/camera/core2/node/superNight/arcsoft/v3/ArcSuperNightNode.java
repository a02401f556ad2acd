/*
 * Drives a native multi-frame super-night engine. Each frame given to processPictureRaw goes
 * through processPictureInternal. On the first frame of a burst it sends the shooting mode, flip
 * mode and active array, then prepares the capture. On every frame it sends face rectangles,
 * per-frame capture info and the ISP tuning buffer. When isMaxInputCount() holds, the process
 * command returns the merged buffer, which is wrapped as a YUV_420_888 image of the chosen result
 * size. Native callbacks store debug info and forward progress. mIsFirstInputFrame is reset on
 * init, on reconfigure and before each merge, and it sets the order of these calls.
 */
package com.samsung.android.camera.core2.node.superNight.arcsoft.v3;

import android.graphics.ImageFormat;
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
import com.samsung.android.camera.core2.node.superNight.SuperNightNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class ArcSuperNightNode extends SuperNightNodeBase {
    private static final CLog.Tag ARC_SUPER_NIGHT_V3_TAG = new CLog.Tag("V3/" + ArcSuperNightNode.class.getSimpleName());

    /**
     * Event ids under which the callbacks below are registered in mNativeCallbacks.
     */
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 1;
    private static final int NATIVE_CALLBACK_PROGRESS = 2;

    /**
     * Each command pairs a native id with the argument types passed to nativeCall. The type
     * parameter is what nativeCall returns: an Integer status where nonzero is treated as failure,
     * the merged buffer, or nothing.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT
            = new NativeNode.Command<Void>(100, Integer.class) { };

    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE
            = new NativeNode.Command<Integer>(101, Integer.class, Size[].class, ExtraCaptureInfo.class) { };

    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA
            = new NativeNode.Command<Integer>(102, DirectBuffer.class, ExtraCaptureInfo.class) { };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO
            = new NativeNode.Command<Void>(103, Rect[].class, Integer.class) { };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FLIP_MODE
            = new NativeNode.Command<Void>(104, Integer.class) { };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_ACTIVE_ARRAY
            = new NativeNode.Command<Void>(105, Rect.class) { };

    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_TUNING_BUFFER
            = new NativeNode.Command<Integer>(106, byte[].class) { };

    /**
     * Takes no arguments and returns the merged output, or null when the merge failed.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_PROCESS_SUPER_NIGHT
            = new NativeNode.Command<DirectBuffer>(107) { };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOOTING_MODE
            = new NativeNode.Command<Void>(108, Integer.class) { };

    private final SuperNightNodeBase.NodeCallback mNodeCallback;
    /**
     * Bundle of the most recent input frame; progress events are reported against it, so progress
     * arriving before any frame is fed carries null.
     */
    private ExtraBundle mLastBundle;
    /**
     * Debug info last delivered by native, attached to the output image; set to null when native
     * sends null.
     */
    private byte[] mDebugInfo = null;
    /**
     * ImageInfo of the most recent fed frame; it serves as the template for the output's info and
     * capture result.
     */
    private ImageInfo mLastPictureImageInfo = null;
    /**
     * While true, the next fed frame sends the once-per-burst setup commands.
     */
    private boolean mIsFirstInputFrame = true;
    /**
     * True when the scaler reports more than one flip mode; face rectangles are flipped only then.
     */
    private boolean mAvailableFlipMode;
    /**
     * Chosen on the first frame of each burst; gives both the output size and its stride.
     */
    private Size mResultCaptureSize;
    /**
     * Starts from the init parameter and is replaced on each first frame by the bundle's
     * INFO_CAMCAPABILITY.
     */
    private CamCapability mCamCapability;
    private int mLensFacing;

    public ArcSuperNightNode(MultiFrameNodeBase.MultiFrameInitParam param, SuperNightNodeBase.NodeCallback callback) {
        super(2700300, ARC_SUPER_NIGHT_V3_TAG, true);
        // The debug-info callback copies the array into one the node owns, so later writes to the
        // passed array do not change mDebugInfo.
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void unused, Void unused1) {
                if (debugInfo != null) {
                    CLog.i(ARC_SUPER_NIGHT_V3_TAG, "SuperNightDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(ARC_SUPER_NIGHT_V3_TAG, "SuperNightDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void unused, Void unused1) {
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });
        ConditionChecker.checkNotNull(callback, "callback");
        // The flip flag and lens facing are read once here and read again on reconfigure.
        mAvailableFlipMode = param.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = Objects.requireNonNull(param.getCamCapability());
        mLensFacing = Objects.requireNonNull(mCamCapability.getLensFacing());
        mNodeCallback = callback;
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> commandsWithArguments) {
        // Resetting the flag before the native init makes the first frame after (re)initialization
        // send the setup commands again.
        mIsFirstInputFrame = true;
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        super.onInitialized(commandsWithArguments);
    }

    @Override
    public void reconfigure(Object params) {
        // Same field refresh as the constructor, except that the capability itself is not
        // null-checked. The native init is repeated so that the engine uses the new lens facing.
        super.reconfigure(params);
        MultiFrameNodeBase.MultiFrameInitParam param = (MultiFrameNodeBase.MultiFrameInitParam) params;
        CLog.i(ARC_SUPER_NIGHT_V3_TAG, "reconfigure - %s", param);
        mAvailableFlipMode = param.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = param.getCamCapability();
        mLensFacing = Objects.requireNonNull(mCamCapability.getLensFacing());
        mIsFirstInputFrame = true;
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }

    @Override
    public ImageBuffer processPictureRaw(ImageBuffer inTagImg, ExtraBundle bundle) {
        CLog.i(ARC_SUPER_NIGHT_V3_TAG, "processPicture E: currentCount = " + getCurrentCount());
        Integer processFailInfo = bundle.get(ExtraBundle.PROCESS_FAIL_INFO);
        if (Objects.equals(processFailInfo, 2)) {
            CLog.i(ARC_SUPER_NIGHT_V3_TAG, "processPicture: processPictureInternal skip");
            if (!isMaxInputCount()) {
                CLog.i(ARC_SUPER_NIGHT_V3_TAG, "processPicture X");
                return null;
            }
        } else if (!processPictureInternal(inTagImg, bundle)) {
            return null;
        }

        if (isMaxInputCount()) {
            // The flag is reset before the merge, so the next burst re-runs setup even if this
            // merge fails.
            mIsFirstInputFrame = true;
            DirectBuffer extraDataBuffer = nativeCall(NATIVE_COMMAND_PROCESS_SUPER_NIGHT);
            if (extraDataBuffer == null) {
                CLog.e(ARC_SUPER_NIGHT_V3_TAG, "processPicture X: failed to make hdr");
                mNodeCallback.onError(bundle);
                return null;
            }
            ImageInfo lastImageInfo;
            // Null only when processPictureInternal has never run on this node, for example when
            // every frame so far was skipped.
            if ((lastImageInfo = mLastPictureImageInfo) == null) {
                CLog.e(getNodeTag(), "processPicture X: failed because picture image info is null");
                mNodeCallback.onError(bundle);
                return null;
            }

            // A copy of the last input's info, so the input's own info stays untouched; only
            // format, size and a stride derived from mResultCaptureSize change.
            ImageInfo outTagImgInfo = ImageInfo.createAfterCopy(lastImageInfo, imageInfo -> {
                imageInfo.setFormat(ImageFormat.YUV_420_888);
                imageInfo.setSize(mResultCaptureSize);
                StrideInfo strideInfo = new StrideInfo(mResultCaptureSize);
                imageInfo.setStrideInfo(strideInfo);
            });
            ImageBuffer outTagImg = ImageBuffer.wrap(extraDataBuffer, outTagImgInfo);
            outTagImg.getImageInfo().setCaptureResult(mLastPictureImageInfo.getCaptureResult());
            // mDebugInfo is never cleared here, so it holds whatever native delivered last.
            outTagImg.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
            CLog.i(ARC_SUPER_NIGHT_V3_TAG, "processPicture X");
            return outTagImg;
        } else {
            CLog.i(ARC_SUPER_NIGHT_V3_TAG, "processPicture X");
            return null;
        }
    }

    /**
     * Returns true only when input data and tuning buffer were both accepted. Every false path
     * calls onError first. A null capture result throws NullPointerException, which is not caught
     * here; only InvalidOperationException from native calls is.
     */
    private boolean processPictureInternal(ImageBuffer inTagImg, ExtraBundle bundle) {
        mLastPictureImageInfo = inTagImg.getImageInfo();
        TotalCaptureResult result = Objects.requireNonNull(mLastPictureImageInfo.getCaptureResult());
        mLastBundle = bundle;

        try {
            // get the context information
            Rect validImgRegion = SemCaptureResult.get(result, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
            CLog.i(ARC_SUPER_NIGHT_V3_TAG, "processPicture: Current Count=%d/%d, ImageInfo=%s, validImgRegion=%s",
                    getCurrentCount(), getMaxInputCount(), mLastPictureImageInfo.toSimpleString(), validImgRegion);

            Integer jpegOrientation = SemCaptureResult.get(result, CaptureResult.JPEG_ORIENTATION);
            ExtraCaptureInfo.Builder captureInfo = new ExtraCaptureInfo.Builder(ARC_SUPER_NIGHT_V3_TAG, result, mLastBundle);
            // The stream type is queried only when sensor crop is supported; otherwise null
            // selects the active array size.
            Integer sensorStreamType = mCamCapability.getSamsungFeatureSensorCropAvailable() ?
                    SemCaptureResult.get(result, SemCaptureResult.SENSOR_STREAM_TYPE) : null;
            Rect sensorActiveArray = mCamCapability.getSensorInfoActiveArraySize(sensorStreamType);

            if (mIsFirstInputFrame) {
                mIsFirstInputFrame = false;
                CLog.i(ARC_SUPER_NIGHT_V3_TAG, "processPicture: 1st capture");
                // Shooting mode defaults to 0 when the key is missing.
                int shootingMode =
                        Optional.ofNullable(
                                        SemCaptureResult.get(result, SemCaptureResult.CONTROL_SHOOTING_MODE))
                                .orElse(DEFAULT_VALUE);
                nativeCall(NATIVE_COMMAND_SET_SHOOTING_MODE, shootingMode);
                mResultCaptureSize = getResultCaptureSize(mLastPictureImageInfo, mLastBundle);
                // This replaced capability is used for active-array lookups on later frames, while
                // this frame already used the previous one.
                mCamCapability = mLastBundle.get(ExtraBundle.INFO_CAMCAPABILITY);

                // The flip mode is sent only when the capture result carries it.
                Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SCALER_FLIP_MODE))
                        .ifPresent(flipInfo -> nativeCall(NATIVE_COMMAND_SET_FLIP_MODE, flipInfo));
                nativeCall(NATIVE_COMMAND_SET_ACTIVE_ARRAY, sensorActiveArray);

                captureInfo.setRunningPhysicalId().setSensorName().setCropRegion().setJpegOrientation();
                Size[] sizes = new Size[]{mLastPictureImageInfo.getSize(), mResultCaptureSize};
                // Setup ends with the prepare command, which gets the input size and the result
                // size in that order along with the first-frame capture info.
                nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, getMaxInputCount() * 2, sizes, captureInfo.build());
            }
            Size imgSize = Objects.requireNonNull(mLastPictureImageInfo.getSize());

            // set the face information
            setFaceInfo(result, imgSize, sensorActiveArray, jpegOrientation);

            // Per-frame metadata is added to the same builder, so on a first frame the build also
            // includes the fields set during setup.
            captureInfo.setAwbGain().setCcm().setDrcGain().setWdrSensitivity()
                    .setBrightnessValue().setExposureTime().setWdrExposureTime()
                    .setMultiFrameEv().setZoomRatio().setSensorGyroState();

            // Face info is sent before the frame data, so it applies to this frame.
            int setImageDataRet = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, inTagImg, captureInfo.build());
            if (setImageDataRet != 0) {
                CLog.e(ARC_SUPER_NIGHT_V3_TAG, "processPicture X: failed to set input data");
                mNodeCallback.onError(bundle);
                return false;
            }

            // Every fed frame must carry raw ISP tuning metadata; a missing buffer fails the
            // frame.
            byte[] tuningBuffer = SemCaptureResult.get(result, SemCaptureResult.CONTROL_ISP_TUNING_META_FOR_RAW);
            if (tuningBuffer == null) {
                CLog.i(ARC_SUPER_NIGHT_V3_TAG, "processPicture X: failed because tuning buffer is null");
                mNodeCallback.onError(bundle);
                return false;
            }

            int setTuningBufferRet = nativeCall(NATIVE_COMMAND_SET_TUNING_BUFFER, tuningBuffer);
            if (setTuningBufferRet != 0) {
                CLog.e(ARC_SUPER_NIGHT_V3_TAG, "processPicture X: failed tuning buffer");
                mNodeCallback.onError(bundle);
                return false;
            }
            return true;

        } catch (InvalidOperationException e) {
            CLog.e(ARC_SUPER_NIGHT_V3_TAG, "processPicture X: fail - " + e);
            mNodeCallback.onError(bundle);
            return false;
        }
    }

    /**
     * When faces are absent, no face command is sent for the frame. An empty array sends zero
     * rectangles. Each face bound is mirrored within the active array when flipping is available
     * and flip mode is 1. It is then mapped from active-array to image coordinates, and the result
     * goes to native with the JPEG orientation.
     */
    public void setFaceInfo(TotalCaptureResult result, Size imageSize,
                            Rect activeArraySize, Integer jpegOrientation) {
        CLog.i(ARC_SUPER_NIGHT_V3_TAG, "setFaceInfo");
        Face[] faces = SemCaptureResult.get(result, CaptureResult.STATISTICS_FACES);
        if (faces == null) {
            CLog.w(ARC_SUPER_NIGHT_V3_TAG, "setFaceInfo: faces is null");
        } else {
            boolean isFlippedImage = mAvailableFlipMode && Objects.equals(
                    SemCaptureResult.get(result, SemCaptureResult.SCALER_FLIP_MODE), 1);
            Rect[] faceRects = new Rect[faces.length];
            // The vendor crop region is preferred, with the standard crop region as fallback.
            Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SCALER_CROP_REGION))
                    .orElse(SemCaptureResult.get(result, CaptureResult.SCALER_CROP_REGION));

            CLog.i(ARC_SUPER_NIGHT_V3_TAG, "setFaceInfo: face num=" + faces.length);
            for (int i = 0; i < faceRects.length; i++) {
                // getBounds() is changed in place by the conversions below, and those changed
                // rectangles are what get sent.
                faceRects[i] = faces[i].getBounds();
                if (isFlippedImage) {
                    CalculationUtils.convertRectToHorizontalFlippedRect(faceRects[i], new Size(activeArraySize.width(), activeArraySize.height()));
                }
                CalculationUtils.convertRectActiveArrayBaseToImageBase(faceRects[i], imageSize, activeArraySize, cropRegion);
            }
            nativeCall(NATIVE_COMMAND_SET_FACE_INFO, faceRects, jpegOrientation);
        }
    }
}
