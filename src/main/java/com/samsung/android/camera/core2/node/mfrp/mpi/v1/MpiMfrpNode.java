/*
 * Merges a burst of camera frames into one output image through a native processing node, driven
 * by numbered native commands. processPictureRaw passes each incoming frame to
 * processPictureInternal. On the first frame of a burst it sends the capture-wide settings and
 * prepares the native side. For every frame it sends the face rectangles and the frame data. Once
 * the base class reports the input count is full, or processIncompleteMerge is called, makeMfrp
 * asks native for the merged YUV buffer. Native callbacks fill the debug info, merged raw frame
 * and DNG metadata fields that makeMfrp then attaches to the output bundle. The mIsFirstInputFrame
 * flag resets after each merge and on init or reconfigure, so the next burst runs the setup again.
 */
package com.samsung.android.camera.core2.node.mfrp.mpi.v1;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Rational;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.PrivateMetadata;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.mfrp.MfrpNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.MemoryUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class MpiMfrpNode extends MfrpNodeBase {
    /**
     * The tag is also passed to ExtraCaptureInfo builders, so log lines from building capture info
     * carry the same prefix.
     */
    private static final CLog.Tag MPI_MFRP_V1_TAG = new CLog.Tag("v1/" + MpiMfrpNode.class.getSimpleName());

    // MFRP command list
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT = new NativeNode.Command<Void>(100) {};
    /**
     * Takes the maximum input count, the input and result sizes, and capture-wide info; sent once
     * per burst, after all the setter commands.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE = new NativeNode.Command<Integer>(
            101, Integer.class, Size[].class, ExtraCaptureInfo.class) {};
    /**
     * Takes one frame's buffer, its per-frame capture info and its timestamp; a non-zero return is
     * treated as failure by processPictureInternal.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA = new NativeNode.Command<Integer>(
            102, DirectBuffer.class, ExtraCaptureInfo.class, Long.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO = new NativeNode.Command<Void>(
            103, Rect[].class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_ACTIVE_ARRAY = new NativeNode.Command<Void>(
            105, Rect.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOT_MODE = new NativeNode.Command<Void>(106,
            Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_SHOOTING_MODE = new NativeNode.Command<Void>(
            107, Integer.class) {};
    /**
     * Returns the merged output buffer, or null on failure; native callbacks that fire around this
     * call fill the merged raw frame and DNG metadata fields.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_PROCESS_MFRP = new NativeNode.Command<DirectBuffer>(
            108) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_DEVICE_STATE = new NativeNode.Command<Void>(109,
            Long.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_OVER_HEAT_LEVEL = new NativeNode.Command<Void>(
            110, Integer.class) {};
    /**
     * Takes sensor name, brightness value and WDR sensitivity, and returns raw bytes that
     * getEVList hands back to its caller as a copy.
     */
    private static final NativeNode.Command<byte[]> NATIVE_COMMAND_GET_EV_LIST = new NativeNode.Command<byte[]>(
            111, String.class, Integer.class, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_MEMORY_INFO = new NativeNode.Command<Void>(
            112, Long.class, Long.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_AI_MODEL = new NativeNode.Command<Void>(
            113, byte[].class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_LINEAR_COMPRESSION_MODE = new NativeNode.Command<Void>(
            114, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_AE_INFO = new NativeNode.Command<Void>(
            115, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_HDR_MODE = new NativeNode.Command<Void>(
            116, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EV_COMP = new NativeNode.Command<Void>(
            117, Float.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_APP_STATE = new NativeNode.Command<Void>(
            118, Integer.class) {};

    // MFRP NativeCallback trigger pattern
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 1;
    /**
     * Delivers an Integer progress value that is forwarded to the node callback together with the
     * bundle of the most recent frame.
     */
    private static final int NATIVE_CALLBACK_PROGRESS = 2;
    /**
     * Delivers a DirectBuffer that is kept by reference, unlike the byte-array callbacks, which
     * are copied.
     */
    private static final int NATIVE_CALLBACK_MERGED_RAW_FRAME = 3;
    private static final int NATIVE_CALLBACK_DNG_EXTRA_METADATA = 4;

    // MFRP app state
    public static final int APP_STATE_FG = 1;
    /**
     * Reported when the camera package has no foreground process, or when the running process list
     * is unavailable.
     */
    public static final int APP_STATE_BG = 2;

    private static final String ISP_3D_MODEL_FILE_NAME = "GRAW_3DISP_AI_NR_V5_3_9_832X1072X3_e1345.pb";
    /**
     * Used by getEVList when the latest repeating result carries no WDR sensitivity array.
     */
    private static final int DEFAULT_SENSOR_WDR_SENSITIVITY = 99;
    /**
     * Values sent with NATIVE_COMMAND_SET_AE_INFO; setAeInfo chooses one from the AE mode and the
     * extra AE mode.
     */
    private static final int AE_INFO_AUTO = 0x00;
    private static final int AE_INFO_MANUAL = 0x01;
    private static final int AE_INFO_ISO_PRIORITY = 0x02;
    private static final int AE_INFO_SHUTTER_PRIORITY = 0x03;
    private final MfrpNodeBase.NodeCallback mNodeCallback;
    private final ActivityManager mActivityManager;
    private final String mPackageName;
    private final AssetManager mAssetManager;
    /**
     * Set by the debug-info native callback and copied into the output image info by makeMfrp; it
     * is not cleared between bursts.
     */
    private byte[] mDebugInfo = null;
    /**
     * Bundle of the most recent input frame, used only when progress events are forwarded.
     */
    private ExtraBundle mLastBundle;
    /**
     * Image info of the most recent input frame; makeMfrp derives both output infos from it, so it
     * must be set before a merge.
     */
    private ImageInfo mLastPictureImageInfo = null;
    /**
     * True until the first frame of a burst is processed; reset after each merge and by
     * onInitialized and reconfigure.
     */
    private boolean mIsFirstInputFrame = true;
    /**
     * Filled by setActiveArraySize on the first frame and read by setFaceInfo when it flips face
     * rectangles.
     */
    private Rect mSensorInfoActiveArraySize = null;

    /**
     * Output size for the merged image, chosen in prepareCapture and reused by makeMfrp for both
     * the YUV and raw infos.
     */
    private Size mResultCaptureSize;

    /**
     * Cleared right before the merge command so that only a frame delivered for the current merge
     * is attached to the bundle.
     */
    private DirectBuffer mMergedRawFrame = null;
    private byte[] mDngExtraMetadata = null;
    /**
     * Model bytes are cached across bursts and dropped in deinitialize, so the next first frame
     * reloads them from assets.
     */
    private volatile byte[] mAiModelFileBuffer = null;

    /**
     * Latest repeating-request result; getEVList reads sensor and exposure values from it rather
     * than from a still capture.
     */
    private CaptureResult mLatestCaptureResult;
    private boolean mAvailableFlipMode;
    private boolean mIsHighResMode;
    private CamCapability mCamCapability;
    {
        // Registers one handler per callback id. The byte-array handlers copy the incoming arrays
        // into fields, and a null payload clears the matching field.
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void arg2, Void arg3) {
                if(debugInfo != null) {
                    CLog.i(MPI_MFRP_V1_TAG, "MfrpDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                    mDebugInfo = new byte[debugInfo.length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                } else {
                    CLog.i(MPI_MFRP_V1_TAG, "MfrpDebugInfoNativeCallback: debugInfo is null.");
                    mDebugInfo = null;
                }
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void arg2, Void arg3) {
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });

        mNativeCallbacks.put(NATIVE_CALLBACK_MERGED_RAW_FRAME, new NativeNode.NativeCallback<DirectBuffer, Void, Void>() {
            @Override
            public void onPostEventFromNative(DirectBuffer mergedRawFrame, Void arg2, Void arg3) {
                if(mergedRawFrame != null) {
                    CLog.i(MPI_MFRP_V1_TAG, "MfrpMergedRawFrameNativeCallback: mergedRawFrame size=" + mergedRawFrame.capacity());
                    mMergedRawFrame = mergedRawFrame;
                } else {
                    CLog.i(MPI_MFRP_V1_TAG, "MfrpMergedRawFrameNativeCallback: mergedRawFrame is null.");
                    mMergedRawFrame = null;
                }
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_DNG_EXTRA_METADATA, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] dngExtraMetadata, Void arg2, Void arg3) {
                if(dngExtraMetadata != null) {
                    CLog.i(MPI_MFRP_V1_TAG, "MfrpDngExtraMetadataNativeCallback: dngExtraMetadata size=" + dngExtraMetadata.length);
                    mDngExtraMetadata = new byte[dngExtraMetadata.length];
                    System.arraycopy(dngExtraMetadata, 0, mDngExtraMetadata, 0, dngExtraMetadata.length);
                } else {
                    CLog.i(MPI_MFRP_V1_TAG, "MfrpDngExtraMetadataNativeCallback: dngExtraMetadata is null.");
                    mDngExtraMetadata = null;
                }
            }
        });
    }

    /**
     * Reads the high-res flag and capability from initParam and takes system services from its
     * context. The flip mode counts as available only when the capability lists more than one
     * scaler flip mode; a null callback fails the check before any field is set.
     */
    public MpiMfrpNode(MfrpInitParam initParam, NodeCallback callback) {
        super(4500100, MPI_MFRP_V1_TAG, true);
        ConditionChecker.checkNotNull(callback, "callback");
        mIsHighResMode = initParam.isHighResMode();
        mCamCapability = initParam.getCamCapability();
        mAvailableFlipMode = mCamCapability.getSamsungScalerFlipAvailableModes().length > 1;
        mNodeCallback = callback;

        Context context = initParam.getContext();
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mPackageName = context.getPackageName();
        mAssetManager = context.getAssets();
    }

    private String getModelFileName() {
        return ISP_3D_MODEL_FILE_NAME;
    }

    /**
     * Reads the model asset fully into mAiModelFileBuffer and returns false on any IOException.
     * When the descriptor has no declared length, the size is taken as the channel size minus the
     * start offset.
     */
    private boolean loadModel() {
        String fileName = getModelFileName();
        CLog.i(MPI_MFRP_V1_TAG, "loadModel : fileName %s", fileName);
        try (AssetFileDescriptor fileDescriptor = mAssetManager.openFd(fileName);
             FileInputStream inputStream = fileDescriptor.createInputStream();
             FileChannel fileChannel = inputStream.getChannel()) {

            long startOffset = fileDescriptor.getStartOffset();
            long declaredLength = fileDescriptor.getDeclaredLength();
            final int modelSize;
            if (declaredLength == AssetFileDescriptor.UNKNOWN_LENGTH) {
                // The long-to-int cast assumes the model is smaller than Integer.MAX_VALUE bytes.
                modelSize = (int) (fileChannel.size() - startOffset);
            } else {
                modelSize = (int) declaredLength;
            }

            mAiModelFileBuffer = new byte[modelSize];
            ByteBuffer byteBuffer = ByteBuffer.wrap(mAiModelFileBuffer);

            // Reads repeat until read returns 0 once the buffer is full, or -1 at end of stream.
            int bytesRead = fileChannel.read(byteBuffer);
            while (bytesRead > 0) {
                bytesRead = fileChannel.read(byteBuffer);
            }

            CLog.i(MPI_MFRP_V1_TAG, "loadModel");
            return true;
        } catch (IOException ex) {
            CLog.e(MPI_MFRP_V1_TAG, ex.getMessage());
            return false;
        }
    }

    /**
     * Runs the native merge and wraps the returned buffer as a YUV_420_888 image of
     * mResultCaptureSize, carrying the latest debug info. It reports an error and returns null if
     * native returns nothing or no input frame info exists. It also stores the merged raw frame,
     * the DNG metadata and the capability in the bundle when they are present.
     */
    private ImageBuffer makeMfrp(ExtraBundle extraBundle) {
        CLog.i(getNodeTag(), "[processPicture] makeMfrp E");
        // Both fields are cleared first so that values left over from the previous burst are never
        // attached to this result.
        mMergedRawFrame = null;
        mDngExtraMetadata = null;
        DirectBuffer mfrp = nativeCall(NATIVE_COMMAND_PROCESS_MFRP);
        CLog.i(getNodeTag(), "[processPicture] makeMfrp X");
        if (mfrp == null) {
            CLog.e(MPI_MFRP_V1_TAG, "processPicture X: failed to make mfrp");
            mNodeCallback.onError(extraBundle);
            return null;
        }

        ImageInfo latestPictureInfo = mLastPictureImageInfo;
        if (latestPictureInfo == null) {
            CLog.e(MPI_MFRP_V1_TAG, "processPicture X: failed because picture image info is null.");
            mNodeCallback.onError(extraBundle);
            return null;
        }

        ImageInfo info = ImageInfo.createAfterCopy(latestPictureInfo, copy -> {
            copy.setSize(mResultCaptureSize);
            copy.setFormat(ImageFormat.YUV_420_888);
            copy.setExtraDebugInfoApp4(mDebugInfo);
            copy.setStrideInfo(new StrideInfo(mResultCaptureSize));
        });

        ImageBuffer imageBuffer = ImageBuffer.wrap(mfrp, info);

        extraBundle.put(ExtraBundle.INFO_CAPTURE_TYPE, 3);

        // The raw info mirrors the YUV info but uses FLEX_RGB_888 format and carries no debug
        // info.
        ImageInfo rawInfo = ImageInfo.createAfterCopy(mLastPictureImageInfo, copy -> {
            copy.setSize(mResultCaptureSize);
            copy.setFormat(ImageFormat.FLEX_RGB_888);
            copy.setStrideInfo(new StrideInfo(mResultCaptureSize));
        });

        // Rewinding sets the position to zero so readers of the wrapped buffer start at the first
        // byte, whatever position the native side left it at.
        if (mMergedRawFrame != null) {
            mMergedRawFrame.rewind();
        }
        Optional.ofNullable(mMergedRawFrame).ifPresent(frame -> {
            ImageBuffer dng = ImageBuffer.wrap(frame, rawInfo);
            extraBundle.put(ExtraBundle.DNG_DATA_PROCESSED_RAW_FRAME, dng);
        });

        Optional.ofNullable(mDngExtraMetadata).ifPresent(extra -> {
            extraBundle.put(ExtraBundle.DNG_DATA_DNG_EXTRA_METADATA, extra);
        });

        // The capability is only filled in when the bundle lacks one, so a value set upstream is
        // kept.
        if (extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY) == null) {
            extraBundle.put(ExtraBundle.INFO_CAMCAPABILITY, mCamCapability);
        }

        CLog.i(MPI_MFRP_V1_TAG, "processPicture X");
        return imageBuffer;
    }

    /**
     * Chooses the result size from the bundle, falling back to the input frame size. It then sends
     * both sizes, as {input, result}, with the maximum input count. For example, a missing
     * INFO_RESULT_CAPTURE_SIZE with a 4000x3000 input gives outputSizes {4000x3000, 4000x3000}.
     */
    private void prepareCapture(TotalCaptureResult result, ExtraBundle extraBundle) {
        mResultCaptureSize = Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_RESULT_CAPTURE_SIZE))
                .orElse(mLastPictureImageInfo.getSize());
        CLog.i(MPI_MFRP_V1_TAG, "[processPicture] prepareCapture: ResultCaptureSize = " + mResultCaptureSize);
        int maxInputCount = getMaxInputCount();
        Size[] outputSizes = new Size[]{mLastPictureImageInfo.getSize(), mResultCaptureSize};
        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(
                MPI_MFRP_V1_TAG, result, extraBundle)
                .setZoomRatio()
                .setCaptureEv()
                .setRunningPhysicalId()
                .setSensorName()
                .setBayerType()
                .setRawSensorInfo()
                .setStrideInfo(mLastPictureImageInfo.getStrideInfo())
                .build();
        nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE, maxInputCount, outputSizes, extraCaptureInfo);
    }

    /**
     * Sends all capture-wide settings for a burst, with prepareCapture last. setActiveArraySize
     * must run here before any setFaceInfo call, because the flip conversion reads
     * mSensorInfoActiveArraySize.
     */
    private void processFirstPicture(TotalCaptureResult result, ExtraBundle extraBundle) {
        CLog.i(MPI_MFRP_V1_TAG, "[processPicture] processFirstPicture");
        setDynamicShotMode(result);
        setDeviceState(result);
        setLinearCompressionMode(extraBundle);
        setHdrMode(extraBundle);
        setEvComp(result, extraBundle);
        setShootingMode(result);
        setActiveArraySize(result);
        setOverHeatLevel(result, extraBundle);
        setMemoryInfo();
        setAeInfo(result);
        setAiModel();
        setAppState();
        prepareCapture(result, extraBundle);
    }

    /**
     * Stores the frame's info and bundle for later use by makeMfrp and the progress callback. On
     * the first frame it runs the setup, then sends faces and frame data. It returns false and
     * reports an error when the data command fails or when a setter throws
     * InvalidOperationException or IllegalArgumentException, including a failed model load.
     */
    private boolean processPictureInternal(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        mLastPictureImageInfo = imageBuffer.getImageInfo();
        // A frame without a capture result throws NullPointerException here; that exception is not
        // caught by the handler below.
        TotalCaptureResult result = Objects.requireNonNull(mLastPictureImageInfo.getCaptureResult());
        mLastBundle = extraBundle;
        try {
            Rect validImgRegion = SemCaptureResult.get(result, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
            CLog.i(MPI_MFRP_V1_TAG, "processPicture: Current Count=%d/%d, ImageInfo=%s, validImgRegion=%s",
                    getCurrentCount(), getMaxInputCount(), mLastPictureImageInfo.toSimpleString(), validImgRegion);

            if (mIsFirstInputFrame) {
                // The flag is cleared before setup runs, so a setup failure does not repeat the
                // setup on the next frame of the same burst.
                mIsFirstInputFrame = false;
                processFirstPicture(result, extraBundle);
            }

            setFaceInfo(result);

            // Set input data
            int ret = setInputData(imageBuffer, extraBundle, result);
            if (ret != 0) {
                CLog.e(MPI_MFRP_V1_TAG, "processPicture X: failed to set input data");
                mNodeCallback.onError(extraBundle);
                return false;
            }
            return true;
        } catch (InvalidOperationException | IllegalArgumentException ex) {
            CLog.e(MPI_MFRP_V1_TAG, "processPicture X: fail - " + ex);
            mNodeCallback.onError(extraBundle);
        }
        return false;
    }

    /**
     * Builds per-frame capture info covering exposure, white balance, color, gain, crop,
     * orientation, black level and lens shading, then sends it with the frame buffer and
     * timestamp. It returns the native status, where 0 means success.
     */
    private int setInputData(ImageBuffer imageBuffer, ExtraBundle extraBundle, TotalCaptureResult result) {
        ExtraCaptureInfo extraCaptureInfo
                = new ExtraCaptureInfo.Builder(MPI_MFRP_V1_TAG, result, extraBundle)
                .setCaptureEv()
                .setAwbGain()
                .setCcm()
                .setDrcGain()
                .setSensitivity()
                .setWdrSensitivity()
                .setBrightnessValue()
                .setExposureTime()
                .setWdrExposureTime()
                .setMultiFrameEv()
                .setCropRegion()
                .setJpegOrientation()
                .setSensorGyroState()
                .setSensorGain()
                .setBlackLevel()
                .setLensShading()
                .build();

        return nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, imageBuffer, extraCaptureInfo,
                mLastPictureImageInfo.getTimestamp());
    }

    /**
     * Collects the face bounds from the result and sends them as one array, whose length equals
     * the face count. A null face list skips the command entirely, while an empty list sends an
     * empty array.
     */
    public void setFaceInfo(TotalCaptureResult result) {
        Face[] faces = SemCaptureResult.get(result, CaptureResult.STATISTICS_FACES);

        if(faces == null) {
            CLog.w(MPI_MFRP_V1_TAG, "[processPicture] setFaceInfo: faces is null");
            return;
        }

        // Flipping applies only when the capability supports flip modes and the result reports
        // flip mode 1.
        boolean isFlipped = mAvailableFlipMode
                && Objects.equals(SemCaptureResult.get(result, SemCaptureResult.SCALER_FLIP_MODE), Integer.valueOf(1));
        Rect[] mfrpFaceRects = new Rect[faces.length];
        CLog.i(MPI_MFRP_V1_TAG, "[processPicture] setFaceInfo: face num="+faces.length);
        for(int i = 0; i < faces.length; i++) {
            Face face = faces[i];
            Rect rect = face.getBounds();
            mfrpFaceRects[i] = rect;
            if (isFlipped) {
                // Rects are stored in the array before conversion, so whatever the conversion does
                // to the same Rect object is what gets sent.
                CalculationUtils.convertRectToHorizontalFlippedRect(rect,
                        new Size(mSensorInfoActiveArraySize.width(), mSensorInfoActiveArraySize.height()));
            }
        }

        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, mfrpFaceRects);
    }

    /**
     * The stream type is read only when sensor crop is supported; otherwise null is passed to the
     * capability lookup. A missing active array throws NullPointerException.
     */
    private void setActiveArraySize(TotalCaptureResult result) {
        Integer physicalStreamType = null;

        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            physicalStreamType = SemCaptureResult.get(result, SemCaptureResult.SENSOR_STREAM_TYPE);
        }

        mSensorInfoActiveArraySize = Objects.requireNonNull(
            mCamCapability.getSensorInfoActiveArraySize(physicalStreamType)
        );
        nativeCall(NATIVE_COMMAND_SET_ACTIVE_ARRAY, mSensorInfoActiveArraySize);
    }

    private void setDynamicShotMode(TotalCaptureResult result) {
        int samsungControlDsMode = DynamicShotUtils.getDsMode(SemCaptureResult.get(
                result, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
        CLog.d(MPI_MFRP_V1_TAG, "setDynamicShotMode: dsMode = 0x%X", samsungControlDsMode);
        nativeCall(NATIVE_COMMAND_SET_SHOT_MODE, samsungControlDsMode);
    }

    private void setDeviceState(TotalCaptureResult result) {
        // The device state is sent only on foldable capability; a missing value is sent as 0.
        if (mCamCapability.getSamsungFeatureFoldable()) {
            long samsungControlDeviceState = Optional.ofNullable(
                    SemCaptureResult.get(result, SemCaptureResult.CONTROL_DEVICE_STATE)).orElse(0L);
            CLog.d(MPI_MFRP_V1_TAG, "setDeviceState: deviceState = 0x%X",
                    samsungControlDeviceState);
            nativeCall(NATIVE_COMMAND_SET_DEVICE_STATE, samsungControlDeviceState);
        }
    }

    private void setShootingMode(TotalCaptureResult result) {
        int samsungControlShootingMode = Optional.ofNullable(SemCaptureResult.get(result,
                SemCaptureResult.CONTROL_SHOOTING_MODE)).orElse(0);
        CLog.d(MPI_MFRP_V1_TAG, "setShootingMode: shootingMode = %d",
                samsungControlShootingMode);
        nativeCall(NATIVE_COMMAND_SET_SHOOTING_MODE, samsungControlShootingMode);
    }

    /**
     * Prefers the real-time hint from the bundle, then the hint in the capture result, then 0. For
     * example, a bundle without the hint and a result hint of 2 sends 2, and a null bundle from
     * getEVList also reads the result. The fallback is computed eagerly even when the bundle has a
     * value.
     */
    private void setOverHeatLevel(CaptureResult result, ExtraBundle extraBundle) {
        Integer overHeatHint = Optional.ofNullable(extraBundle)
                .map(bundle -> bundle.get(ExtraBundle.REALTIME_OVER_HEAT_HINT))
                .orElse(Optional.ofNullable(SemCaptureResult.get(
                        result, SemCaptureResult.CONTROL_OVER_HEAT_HINT))
                        .orElse(0));
        CLog.i(MPI_MFRP_V1_TAG, "setOverHeatLevel: overHeatHint = 0x%X", overHeatHint);
        nativeCall(NATIVE_COMMAND_SET_OVER_HEAT_LEVEL, overHeatHint);
    }

    /**
     * Sends the available and total memory from the activity manager as two longs.
     */
    private void setMemoryInfo() {
        ActivityManager.MemoryInfo memoryInfo = MemoryUtils.getMemoryInfo(mActivityManager);
        CLog.i(MPI_MFRP_V1_TAG, "setMemoryInfo: memoryInfo = {available %d, total %d}",
                memoryInfo.availMem, memoryInfo.totalMem);

        nativeCall(NATIVE_COMMAND_SET_MEMORY_INFO, memoryInfo.availMem, memoryInfo.totalMem);
    }

    /**
     * Loads the model only when no cached buffer exists; a load failure throws
     * IllegalArgumentException, which processPictureInternal turns into an error report.
     */
    private void setAiModel() {
        if (mAiModelFileBuffer == null && !loadModel()) {
            throw new IllegalArgumentException("Unable to load the MFRP model file");
        }

        // The cast to Object passes the byte array as one argument instead of expanding it as
        // varargs.
        nativeCall(NATIVE_COMMAND_SET_AI_MODEL, (Object) mAiModelFileBuffer);
    }

    /**
     * Falls back to the DEFAULT compression mode when the bundle has none and sends the mode's
     * integer value.
     */
    private void setLinearCompressionMode(ExtraBundle extraBundle) {
        PrivateMetadata.DngLinearCompressionMode linearCompressionMode
                = Optional.ofNullable((PrivateMetadata.DngLinearCompressionMode) extraBundle.get(
                        ExtraBundle.DNG_INFO_LINEAR_COMPRESSION_MODE)).orElse(
                        PrivateMetadata.DngLinearCompressionMode.DEFAULT);
        CLog.i(MPI_MFRP_V1_TAG, "setLinearCompressionMode: linearCompressionMode = "
                + linearCompressionMode);
        nativeCall(NATIVE_COMMAND_SET_LINEAR_COMPRESSION_MODE, linearCompressionMode.getValue());
    }

    /**
     * The HDR mode defaults to 1 when the bundle does not specify one.
     */
    private void setHdrMode(ExtraBundle extraBundle) {
        int hdrValue = Optional.ofNullable(extraBundle.get(ExtraBundle.MFRP_INFO_HDR_MODE))
                            .orElse(1);
        nativeCall(NATIVE_COMMAND_SET_HDR_MODE, hdrValue);
    }

    /**
     * With AE mode ON, the EV compensation comes from the bundle, defaulting to 0. In any other AE
     * mode, it is the result's compensation index times the capability step. For example, an index
     * of 3 with a step of 1/3 gives 1.0. A missing step throws NullPointerException.
     */
    private void setEvComp(TotalCaptureResult result, ExtraBundle extraBundle) {
        int aeMode = Optional.ofNullable(SemCaptureResult.get(result, CaptureResult.CONTROL_AE_MODE)).orElse(CaptureResult.CONTROL_AE_MODE_ON);
        float evComp;

        if (aeMode == CaptureResult.CONTROL_AE_MODE_ON) {
            // AE auto
            evComp = Optional.ofNullable(extraBundle.get(ExtraBundle.INFO_EV_COMP)).orElse(0.0f);
        } else {
            // other AE modes: derive from the compensation value and step
            int evValue = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_EV_COMPENSATION_VALUE)).orElse(0);
            Rational evStep = Objects.requireNonNull(mCamCapability.getControlAeCompensationStep());
            evComp = evValue * evStep.floatValue();
        }
        nativeCall(NATIVE_COMMAND_SET_EV_COMP, evComp);
    }

    /**
     * AE mode OFF maps to manual. Otherwise, extra mode 2 maps to ISO priority and 1 to shutter
     * priority, and any other value stays auto. A missing AE mode counts as ON, and a missing
     * extra mode as 0.
     */
    private void setAeInfo(TotalCaptureResult result) {
        int aeMode = Optional.ofNullable(
                SemCaptureResult.get(result, CaptureResult.CONTROL_AE_MODE)).orElse(CaptureResult.CONTROL_AE_MODE_ON);
        int aeExtraMode = Optional.ofNullable(
                SemCaptureResult.get(result, SemCaptureResult.CONTROL_AE_EXTRA_MODE)).orElse(0);
        int aeInfo = AE_INFO_AUTO;
        if(aeMode == CaptureResult.CONTROL_AE_MODE_OFF){
            aeInfo = AE_INFO_MANUAL;
        }else {
            switch(aeExtraMode) {
                case 2:
                    aeInfo = AE_INFO_ISO_PRIORITY;
                    break;
                case 1:
                    aeInfo = AE_INFO_SHUTTER_PRIORITY;
                    break;
            }
        }
        nativeCall(NATIVE_COMMAND_SET_AE_INFO, aeInfo);
    }

    /**
     * Only the fixed camera package sends a state, and other packages return before any native
     * call. The state is foreground only when a foreground-importance process is named exactly
     * like this package.
     */
    private void setAppState() {
        if(!mPackageName.equals("com.sec.android.app.camera")){
            //If the package is not Camera, we don't set the applicationState to Camera
            return;
        }
        int appState = APP_STATE_BG;
        boolean inForeground = false;
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = mActivityManager.getRunningAppProcesses();
        if (runningProcesses != null) {
            for (ActivityManager.RunningAppProcessInfo process : runningProcesses) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if(process.processName.equals(mPackageName)){
                        inForeground = true;
                        break;
                    }
                }
            }
        }
        if(inForeground){
            appState = APP_STATE_FG;
        }

        nativeCall(NATIVE_COMMAND_SET_APP_STATE, appState);
    }

    @Override
    public void setLatestRepeatingCaptureResult(CaptureResult result) {
        mLatestCaptureResult = result;
    }

    @Override
    public ImageBuffer processPictureRaw(ImageBuffer imageBuffer, ExtraBundle extraBundle) {
        CLog.i(MPI_MFRP_V1_TAG, "processPicture E: currentCount = " + getCurrentCount());
        boolean isDone = processPictureInternal(imageBuffer, extraBundle);
        if (!isDone) {
            return null;
        }
        if (isMaxInputCount()) {
            mIsFirstInputFrame = true;
            return makeMfrp(extraBundle);
        }
        CLog.i(MPI_MFRP_V1_TAG, "processPicture X");
        return null;
    }

    @Override
    protected ImageBuffer processIncompleteMerge(ExtraBundle extraBundle) {
        CLog.i(MPI_MFRP_V1_TAG, "processIncompleteMerge: currentCount = %d and now Stop capture", getCurrentCount());
        mIsFirstInputFrame = true;
        return makeMfrp(extraBundle);
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> commandsWithArguments) {
        mIsFirstInputFrame = true;
        nativeCall(NATIVE_COMMAND_INIT);
        super.onInitialized(commandsWithArguments);
    }

    @Override
    public void reconfigure(Object initParam) {
        super.reconfigure(initParam);
        MfrpInitParam mfrpInitParam = (MfrpInitParam) initParam;
        CLog.i(MPI_MFRP_V1_TAG, "reconfigure - %s", initParam);
        mIsHighResMode = mfrpInitParam.isHighResMode();
        mCamCapability = mfrpInitParam.getCamCapability();
        mAvailableFlipMode = mCamCapability.getSamsungScalerFlipAvailableModes().length > 1;
        mIsFirstInputFrame = true;
        nativeCall(NATIVE_COMMAND_INIT);
    }

    @Override
    public void deinitialize() {
        mAiModelFileBuffer = null;
        super.deinitialize();
    }

    @Override
    public byte[] getEVList() {
        CaptureResult captureResult = mLatestCaptureResult;
        setOverHeatLevel(captureResult, null);
        setMemoryInfo();
        setAppState();

        String finalPhysicalId = Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID))
                .orElse(mCamCapability.getCameraId());
        String finalSensorName = Optional.ofNullable(mCamCapability.getSamsungSensorInfoSensorName(finalPhysicalId))
                .orElse("UNKNOWN");
        Integer brightnessValue = Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE)).orElse(0);
        int sensorWdrSensitivity = Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.SENSOR_WDR_SENSITIVITY))
                .map(integers -> integers[0]).orElse(DEFAULT_SENSOR_WDR_SENSITIVITY);

        byte[] response = nativeCall(NATIVE_COMMAND_GET_EV_LIST ,finalSensorName ,brightnessValue ,sensorWdrSensitivity);
        return response.clone();
    }
}
