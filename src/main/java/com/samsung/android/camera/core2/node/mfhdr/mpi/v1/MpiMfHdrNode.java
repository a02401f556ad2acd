/*
 * Fuses a burst of YUV frames into one multi-frame HDR image by handing each frame to a native
 * engine and asking for the result once the last frame arrives. For each frame, processPictureYuv
 * records the valid region and stride, builds an ExtraCaptureInfo, and sends face data and the
 * frame. On the first frame only, it also sends effect type, sensor info and shooting mode, then
 * prepares the native capture. Native callbacks report progress against the latest bundle and
 * deliver debug bytes that are attached to the output image. Any failure is reported through
 * NodeCallback.onError and yields null.
 */
package com.samsung.android.camera.core2.node.mfhdr.mpi.v1;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.mfhdr.MfHdrNodeBase;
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
import java.util.concurrent.ConcurrentHashMap;

public class MpiMfHdrNode extends MfHdrNodeBase {
    private static final CLog.Tag MPI_MF_HDR_V1_TAG = new CLog.Tag("V1/MpiMfHdrNode");

    // NativeCallback
    private static final int NATIVE_CALLBACK_PROGRESS = 1;
    /**
     * Debug-info events carry a byte array that is copied into mDebugInfo and later attached to
     * the fused image's info.
     */
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;

    /**
     * Each command pairs a native id with the argument types nativeCall must pass, and its type
     * parameter is what the native side returns.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT = new NativeNode.Command<Void>(100, Integer.class) {
    };
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE =
            new NativeNode.Command<Integer>(101, Integer.class, Integer.class, Size.class) {
            };
    /**
     * The Integer result is a status: processPictureYuv treats any nonzero value as a failed
     * frame.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA =
            new NativeNode.Command<Integer>(102, DirectBuffer.class, Rect.class, ExtraCaptureInfo.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO =
            new NativeNode.Command<Void>(103, Rect[].class, Rect.class, Rect.class) {
            };
    /**
     * Takes no arguments and returns the fused frame as a DirectBuffer, with null meaning fusion
     * failed.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_HDR = new NativeNode.Command<DirectBuffer>(104) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_CAMERA_SENSOR_INFO =
            new NativeNode.Command<Void>(105, String.class, String.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOOTING_MODE = new NativeNode.Command<Void>(106,
            Integer.class) {
    };

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EFFECT_TYPE = new NativeNode.Command<Void>(107,
            Integer.class) {
    };

    private final MfHdrNodeBase.NodeCallback mNodeCallback;
    /**
     * Rebuilt for every frame by setExtraInfo; processFirstPicture reads its physical id and
     * sensor name, so setExtraInfo must run before it.
     */
    private ExtraCaptureInfo mMfHdrExtraInfo;
    private StrideInfo mStrideInfo;
    /**
     * Capture result of the first frame of the burst; it is stamped on the fused output and
     * cleared in makeMfHdr.
     */
    private TotalCaptureResult mRepresentingCaptureResult;
    private Rect mValidImgRegion;
    /**
     * Recomputed per frame, so the value passed to the native side and written to the output
     * bundle comes from the latest frame.
     */
    private int mCaptureType;
    private CamCapability mCamCapability;
    /**
     * True only when the capability lists more than one scaler flip mode; only then is the
     * per-frame flip mode read for face mirroring.
     */
    private boolean mAvailableFlipMode;

    /**
     * Bundle of the most recent frame; progress events are reported against it rather than the
     * bundle of the frame that started the burst.
     */
    private ExtraBundle mLastBundle;
    /**
     * Only the debug-info callback changes this, so the output carries whatever was last received,
     * or null.
     */
    private byte[] mDebugInfo = null;
    private int mLensFacing;

    public MpiMfHdrNode(MultiFrameNodeBase.MultiFrameInitParam initParam, MfHdrNodeBase.NodeCallback callback) {
        super(610100, MPI_MF_HDR_V1_TAG, true);

        // The callback reads mNodeCallback and mLastBundle when an event fires, which is why it
        // can be registered before mNodeCallback is assigned below.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void unused1, Void unused2) {
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void unused1, Void unused2) {
                if (debugInfo != null) {
                    CLog.i(MPI_MF_HDR_V1_TAG, "MfHdrDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    // A private copy is kept so the stored bytes do not share the array passed in
                    // by the callback.
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(MPI_MF_HDR_V1_TAG, "MfHdrDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        ConditionChecker.checkNotNull(callback, "callback");

        mAvailableFlipMode = initParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = initParam.getCamCapability();
        // Throws NullPointerException if the lens facing is unknown; the value is later passed to
        // the native INIT command.
        mLensFacing = Objects.requireNonNull(mCamCapability.getLensFacing());
        mNodeCallback = callback;
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer yuv, ExtraBundle extraBundle) {
        CLog.i(MPI_MF_HDR_V1_TAG, "processPicture E");

        // Only InvalidOperationException is caught here; it reports the error and drops the frame
        // by returning null.
        try {
            ImageInfo imageInfo = yuv.getImageInfo();
            TotalCaptureResult captureResult = Objects.requireNonNull(imageInfo.getCaptureResult());

            // setInputValue must come first because it sets mStrideInfo and mCaptureType, which
            // setExtraInfo reads when building mMfHdrExtraInfo.
            setInputValue(captureResult, imageInfo, extraBundle);

            setExtraInfo(captureResult, extraBundle);

            // A count of 1 marks the first frame, when per-burst settings are sent and the native
            // capture is prepared.
            if (getCurrentCount() == 1) {
                processFirstPicture(imageInfo, extraBundle);
            }

            setFaceInfo(captureResult);

            // The frame is sent with its valid region and the extra info built above.
            int ret = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, yuv, mValidImgRegion, mMfHdrExtraInfo);
            if (ret != 0) {
                CLog.e(MPI_MF_HDR_V1_TAG, "processPicture X: failed to set input data");
                mNodeCallback.onError(extraBundle);
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(MPI_MF_HDR_V1_TAG, "processPicture X: fail - " + e);
            mNodeCallback.onError(extraBundle);
            return null;
        }

        // Frames before the last return null; on the last one, for example frame 3 of 3, the
        // buffered frames are fused and the result is returned.
        if (isMaxInputCount()) {
            return makeMfHdr(yuv, extraBundle);
        }

        CLog.i(MPI_MF_HDR_V1_TAG, "processPicture X");
        return null;
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> initializedCommands) {
        // INIT runs with the lens facing before the base class handles the remaining initialized
        // commands.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);

        super.onInitialized(initializedCommands);
    }

    private void prepareCapture(int maxInputCount, int dsMode, Size inputSize) {
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, maxInputCount, dsMode, inputSize);
    }

    /**
     * The output wraps the native buffer with the current frame's image info, but carries the
     * first frame's capture result and the last stored debug bytes.
     */
    private ImageBuffer makeMfHdr(ImageBuffer yuv, ExtraBundle extraBundle) {
        TotalCaptureResult captureResult = mRepresentingCaptureResult;
        // The field is cleared before the native call, so a failed fusion still leaves no capture
        // result behind for the next burst.
        mRepresentingCaptureResult = null;

        CLog.i(MPI_MF_HDR_V1_TAG, "[processPicture] makeMfHdr E");
        DirectBuffer mfHdrDirectBuffer = nativeCall(NATIVE_COMMAND_MAKE_HDR);
        CLog.i(MPI_MF_HDR_V1_TAG, "[processPicture] makeMfHdr X");

        if (mfHdrDirectBuffer == null) {
            CLog.e(MPI_MF_HDR_V1_TAG, "processPicture X: failed to make hdr");
            mNodeCallback.onError(extraBundle);
            return null;
        }

        ImageBuffer mfHdr = ImageBuffer.wrap(mfHdrDirectBuffer, yuv.getImageInfo());
        mfHdr.getImageInfo().setCaptureResult(captureResult);

        // Records the capture type of the last frame for downstream consumers of the bundle.
        extraBundle.put(ExtraBundle.INFO_CAPTURE_TYPE, mCaptureType);

        mfHdr.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);

        CLog.i(MPI_MF_HDR_V1_TAG, "processPicture X");
        return mfHdr;
    }

    private void setExtraInfo(TotalCaptureResult captureResult, ExtraBundle extraBundle) {
        // Values come from this frame's capture result and bundle, plus the capture type and
        // stride info that setInputValue just set.
        mMfHdrExtraInfo = new ExtraCaptureInfo.Builder(MPI_MF_HDR_V1_TAG, captureResult, extraBundle)
                .setCaptureType(mCaptureType)
                .setHdrMode()
                .setWdrSensitivity()
                .setExposureTime()
                .setWdrExposureTime()
                .setExposureCompensation()
                .setZoomRatio()
                .setSensorGyroState()
                .setJpegOrientation()
                .setRunningPhysicalId()
                .setSensorName()
                .setFaceToneWeight()
                .setSceneDetectionInfo()
                .setStrideInfo(mStrideInfo)
                .setProcessType()
                .setBrightnessValueFromCaptureEv()
                .build();
    }

    private void processFirstPicture(ImageInfo imageInfo, ExtraBundle extraBundle) {
        CLog.i(getNodeTag(), "[processPicture] processFirstPicture");

        Size size = Objects.requireNonNull(imageInfo.getSize());
        TotalCaptureResult captureResult = Objects.requireNonNull(imageInfo.getCaptureResult());
        mRepresentingCaptureResult = captureResult;
        // Replaces the capability set by the constructor with the bundle's; setFaceInfo uses it
        // for this frame and all later ones.
        mCamCapability = extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY);

        // These per-burst settings are sent before prepareCapture.
        setEffectType(extraBundle);
        setCameraSensorInfo(mMfHdrExtraInfo.getRunningPhysicalId(), mMfHdrExtraInfo.getSensorName());
        setShootingMode(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_SHOOTING_MODE));

        // The dynamic-shot mode is derived from the first frame's dynamic shot hint, and the input
        // size from its image size.
        prepareCapture(getMaxInputCount(), DynamicShotUtils.getDsMode(
                SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT)), size);
    }

    private void setInputValue(
            TotalCaptureResult captureResult, ImageInfo imageInfo, ExtraBundle extraBundle) {
        mLastBundle = extraBundle;
        Size size = Objects.requireNonNull(imageInfo.getSize());

        mStrideInfo = imageInfo.getStrideInfo();
        // The valid region comes from a vendor result key; a missing or invalid rect falls back to
        // the full picture.
        mValidImgRegion = SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_VALID_IMAGE_REGION);

        if (ImageUtils.isInvalidRect(mValidImgRegion)) {
            CLog.i(MPI_MF_HDR_V1_TAG, "[processPicture] setInputValue: Valid Image Region is null or invalid. " +
                    "so, it made by input picture size.");
            // For example, a 4000x3000 input gets Rect(0, 0, 4000, 3000), which then yields
            // capture type 0.
            mValidImgRegion = new Rect(0, 0, size.getWidth(), size.getHeight());
        }

        // 0 when the valid region covers the whole picture, 1 otherwise
        if (mValidImgRegion.width() == size.getWidth() && mValidImgRegion.height() == size.getHeight()) {
            mCaptureType = 0;
        } else {
            // For example, a 4000x2250 region inside a 4000x3000 picture gives 1.
            mCaptureType = 1;
        }

        CLog.i(MPI_MF_HDR_V1_TAG, "[processPicture] setInputValue: Current Count=%d/%d, Picture Size=%s, " +
                        "Valid Image Region=%s, CaptureType=%d",
                getCurrentCount(), getMaxInputCount(), size, mValidImgRegion, mCaptureType);
    }

    @Override
    public void reconfigure(Object config) {
        super.reconfigure(config);
        // Throws ClassCastException if the config is not a MultiFrameInitParam; otherwise
        // capability state is refreshed and INIT is re-sent with the new lens facing.
        MultiFrameNodeBase.MultiFrameInitParam initParam = (MultiFrameNodeBase.MultiFrameInitParam) config;
        CLog.i(MPI_MF_HDR_V1_TAG, "reconfigure - %s", initParam);

        mAvailableFlipMode = initParam.getCamCapability().getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = initParam.getCamCapability();
        mLensFacing = Objects.requireNonNull(mCamCapability.getLensFacing());
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }

    private void setFaceInfo(final TotalCaptureResult captureResult) {
        CLog.i(MPI_MF_HDR_V1_TAG, "[processPicture] setFaceInfo");

        Integer sensorStreamType = null;
        // The stream type is read only when sensor crop is supported; otherwise null is passed
        // when looking up the active array size.
        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            sensorStreamType = SemCaptureResult.get(captureResult, SemCaptureResult.SENSOR_STREAM_TYPE);
        }
        Rect sensorActiveSize = Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(sensorStreamType));

        Face[] faceArray = SemCaptureResult.get(captureResult, CaptureResult.STATISTICS_FACES);
        // Without a faces entry in the result, no face command is sent for this frame.
        if (faceArray == null) {
            CLog.w(MPI_MF_HDR_V1_TAG, "[processPicture] setFaceInfo: faces is null");
            return;
        }

        boolean isSelfiePortraitMode = false;
        if (mAvailableFlipMode) {
            isSelfiePortraitMode = Objects.equals(
                            SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_FLIP_MODE), Integer.valueOf(1));
        }

        Rect[] faces = new Rect[faceArray.length];
        CLog.i(MPI_MF_HDR_V1_TAG, "[processPicture] setFaceInfo: face num=" + faceArray.length);

        for (int i = 0; i < faceArray.length; i++) {
            // Face bounds are in sensor active-array coordinates, the same space as
            // sensorActiveSize.
            faces[i] = faceArray[i].getBounds();

            if (isSelfiePortraitMode) {
                // In selfie flip mode each rect is mirrored in place across the active-array
                // width, so faces line up with the flipped image.
                CalculationUtils.convertRectToHorizontalFlippedRect(faces[i],
                        new Size(sensorActiveSize.width(), sensorActiveSize.height()));
            }
        }

        // The vendor crop region is preferred; the standard Camera2 crop region is used only when
        // the vendor key is absent.
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(captureResult, CaptureResult.SCALER_CROP_REGION));

        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, faces, cropRegion, sensorActiveSize);
    }

    private void setCameraSensorInfo(String runningPhysicalId, String sensorName) {
        CLog.i(MPI_MF_HDR_V1_TAG, "[pictureProcess] setCameraSensorInfo: cameraId=%s, sensorName=%s",
                runningPhysicalId, sensorName);
        nativeCall(NATIVE_COMMAND_SET_CAMERA_SENSOR_INFO, runningPhysicalId, sensorName);
    }

    private void setShootingMode(Integer shootingMode) {
        // A missing shooting mode is sent as 0.
        nativeCall(NATIVE_COMMAND_SET_SHOOTING_MODE, shootingMode != null ? shootingMode : 0);
    }

    private void setEffectType(ExtraBundle extraBundle) {
        // Bitmask of effects; it stays 0 when the bundle has no maker private keys.
        int effectType = 0;
        ConcurrentHashMap controlData = extraBundle.get(ExtraBundle.CONTROL_MAKER_PRIVATE_KEYS);
        boolean beautyEffectIgnore;
        if (controlData != null){
            int filterModeValue = Optional.ofNullable((Integer)controlData.get(MakerPrivateKey.FILTER_MODE)).orElse(0);
            CLog.i(MPI_MF_HDR_V1_TAG, "[processPicture] setEffectType: FILTER_MODE value=" + filterModeValue);

            beautyEffectIgnore = Optional.ofNullable((Boolean)controlData.get(
                    MakerPrivateKey.BEAUTY_EFFECT_IGNORE)).orElse(false);
            CLog.i(MPI_MF_HDR_V1_TAG, "[processPicture] setEffectType: BEAUTY_EFFECT_IGNORE value=" + beautyEffectIgnore);

            // Face retouching is set unless the ignore flag is explicitly true; a missing flag
            // counts as false, so retouching is then set.
            if (!beautyEffectIgnore){
                effectType |= MultiFrameNodeBase.EffectType.FACE_RETOUCHING.getMaskBit();
            }

            // For example, filter mode 102 with no ignore flag gives FACE_RETOUCHING plus
            // MY_FILTER, while any mode other than 100 or 102 adds no filter bit.
            if (filterModeValue == 100) {
                effectType |= MultiFrameNodeBase.EffectType.BASIC_FILTER.getMaskBit();
            } else if (filterModeValue == 102) {
                effectType |= MultiFrameNodeBase.EffectType.MY_FILTER.getMaskBit();
            }
        }

        nativeCall(NATIVE_COMMAND_SET_EFFECT_TYPE, effectType);
    }
}
