/*
 * Runs a multi-frame image enhancement in native code. Each YUV picture given to processPictureYuv
 * is handed to the native side, and when the last expected frame arrives, the native result buffer
 * is wrapped as the output picture. Commands go out through the typed Command objects declared
 * here, and progress and debug data come back through two registered native callbacks. The first
 * frame of a burst does the setup: dynamic-shot mode, capture preparation and face rectangles.
 * Every frame then sends exposure info followed by its pixel data. Failures call
 * NodeCallback.onError and return null, as do all non-final frames.
 */
package com.samsung.android.camera.core2.node.socialImgEnhance.arcsoft.v1;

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
import com.samsung.android.camera.core2.node.socialImgEnhance.SIENodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * A Social Image Enhancer node using ArcSoft library.
 */
public class ArcSIENode extends SIENodeBase {
    private static final CLog.Tag ARC_SIE_V1_TAG = new CLog.Tag("V1/ArcSIENode");
    /**
     * Fallback written into both entries of the WDR sensitivity array when the capture result has
     * no such value.
     */
    private static final int DEFAULT_SENSOR_WDR_SENSITIVITY = 222;

    /**
     * An interface to do some initialize job in the native.
     *
     * @param lensFacing A camera lens facing(Front/Rear).
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Void>(100, Integer.class) {};

    /**
     * An interface to notify properties.
     *
     * @param captureCount     A count of captures.
     * @param outputSize       A size of output buffer.
     * @param extraCaptureInfo Extra capture information.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PREPARE_CAPTURE =
            new NativeNode.Command<Integer>(101,
                    Integer.class, Size.class, ExtraCaptureInfo.class) {};
    /**
     * An interface to give input data to the native.
     *
     * @param image A buffer of input image.
     * @param crop  A region of crop for valid image region.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_SET_INPUT_DATA =
            new NativeNode.Command<Integer>(102, DirectBuffer.class, Rect.class) {};

    /**
     * An interface to notify a face information.
     *
     * @param faceInfo Face rectangles in image coordinates.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_FACE_INFO =
            new NativeNode.Command<Void>(103, Rect[].class) {};

    /**
     * An interface to notify extra capture information.
     *
     * @param sensorWdrSensitivity
     * @param jpegOrientation
     * @param captureEv
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO =
            new NativeNode.Command<Void>(104, int[].class, Integer.class, Integer.class) {};

    /**
     * An interface to make a social image enhance buffer.
     *
     * @return social image enhance buffer.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_MAKE_SIE =
            new NativeNode.Command<DirectBuffer>(105) {};

    /**
     * An interface to notify Dynamic shot mode.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_DYNAMIC_SHOT_MODE =
            new NativeNode.Command<Void>(106, Integer.class) {};

    /**
     * Keys under which the two native event handlers are registered in mNativeCallbacks.
     */
    private static final int NATIVE_CALLBACK_PROGRESS = 1;
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;
    private final NodeCallback mNodeCallback;
    /**
     * Capture result of the first frame of the current burst; it is attached to the final output
     * and cleared once that frame is reached.
     */
    private TotalCaptureResult mRepresentingCaptureResult;
    /**
     * Bundle of the most recently submitted frame; progress events and late errors are reported
     * against it.
     */
    private ExtraBundle mLastBundle;
    /**
     * Output size fixed on the first frame: the crop size for single-bokeh captures, otherwise the
     * input size.
     */
    private Size mResultSize;
    /**
     * Latest debug info from the native callback, attached to the output image; may be null.
     */
    private byte[] mDebugInfo = null;
    private CamCapability mCamCapability;
    /**
     * True when the capability lists more than one scaler flip mode; face rectangles are only
     * mirrored when this holds.
     */
    private boolean mAvailableFlipMode;
    private int mLensFacing;
    public ArcSIENode(SIEInitParam param, NodeCallback callback) {
        super(3600100, ARC_SIE_V1_TAG, true);
        // Progress events carry no bundle of their own, so they are reported with the bundle of
        // the last frame submitted.
        mNativeCallbacks.put(NATIVE_CALLBACK_PROGRESS, new NativeNode.NativeCallback<Integer, Void, Void>() {
            @Override
            public void onPostEventFromNative(Integer progress, Void arg2, Void arg3) {
                mNodeCallback.onProgress(mLastBundle, progress);
            }
        });
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO, new NativeNode.NativeCallback<byte[], Void, Void>() {
            @Override
            public void onPostEventFromNative(byte[] debugInfo, Void arg2, Void arg3) {
                if (debugInfo != null) {
                    int length = debugInfo.length;
                    CLog.i(ARC_SIE_V1_TAG, "mArcSIEDebugInfoNativeCallback: debugInfo size = " + length);
                    // Copies the array, so the stored debug info does not share the array handed
                    // in by the callback.
                    mDebugInfo = new byte[length];
                    System.arraycopy(debugInfo, 0, mDebugInfo, 0, length);
                } else {
                    CLog.i(ARC_SIE_V1_TAG, "mArcSIEDebugInfoNativeCallback: debugInfo is null.");
                    // A null report clears earlier debug info, so an older copy is not attached to
                    // the next result.
                    mDebugInfo = null;
                }
            }
        });
        ConditionChecker.checkNotNull(callback, "callback");
        mAvailableFlipMode = param.camCapability.getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = param.camCapability;
        mLensFacing = mCamCapability.getLensFacing();
        mNodeCallback = callback;
    }

    /**
     * Sends burst-level setup to native code. A non-zero status is only logged and reported
     * through onError with a null bundle; the caller keeps processing the frame.
     */
    private void prepareCapture(int maxInputCount, Size size, ExtraCaptureInfo extraCaptureInfo) {
        CLog.i(ARC_SIE_V1_TAG, "prepareCapture");
        int result = nativeCall(NATIVE_COMMAND_PREPARE_CAPTURE,
                maxInputCount, size, extraCaptureInfo);
        if (result != 0) {
            CLog.e(ARC_SIE_V1_TAG, "prepareCapture failed(%d)", result);
            mNodeCallback.onError(null);
        }
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> commandsWithArguments) {
        // Native init is sent before the base class handles the queued command arguments.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
        super.onInitialized(commandsWithArguments);
    }

    @Override
    public ImageBuffer processPictureYuv(ImageBuffer picture, ExtraBundle bundle) {
        CLog.i(ARC_SIE_V1_TAG, "processPicture E");

        try {
            ImageInfo info = picture.getImageInfo();
            TotalCaptureResult captureResult = info.getCaptureResult();
            // requireNonNull throws NullPointerException, which the InvalidOperationException
            // handler below does not catch, so it reaches the caller.
            Objects.requireNonNull(captureResult);
            Size inputSize = info.getSize();
            Objects.requireNonNull(inputSize);
            Rect crop = SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_VALID_IMAGE_REGION);
            // With no usable valid-image region the full frame is used, e.g. a 4000x3000 input
            // gives crop (0, 0, 4000, 3000) and capture type 0.
            if (ImageUtils.isInvalidRect(crop)) {
                CLog.i(ARC_SIE_V1_TAG, "processPicture: Valid Image Region is null or invalid."
                        + " so it made by input picture size");
                crop = new Rect(0, 0, inputSize.getWidth(), inputSize.getHeight());
            }

            CLog.i(ARC_SIE_V1_TAG, "processPicture: Current Count = %d/%d, Picture Size = %s, Valid Image Region = %s",
                    getCurrentCount(), getMaxInputCount(), info.getSize(), crop);

            boolean isFirstCapture = getCurrentCount() == 1;
            if (isFirstCapture) {
                CLog.i(ARC_SIE_V1_TAG, "processPicture: 1st capture");
                // Kept so the final output carries the first frame's metadata rather than the last
                // frame's.
                mRepresentingCaptureResult = captureResult;
                // Replaces the capability from construction with the one in this frame's bundle;
                // setFaceInfo below reads it.
                mCamCapability = bundle.get(ExtraBundle.INFO_CAMCAPABILITY);
                // 0: full picture, 1: cropped by the valid image region
                int captureType = crop.width() == inputSize.getWidth() && crop.height() == inputSize.getHeight()
                        ? 0
                        : 1;
                // A missing dynamic-shot extra info value is treated as 0.
                int dsExtraInfo = Optional.ofNullable(
                        SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO)).orElse(0);
                CLog.i(ARC_SIE_V1_TAG, "processPicture: dsExtraInfo=%s",
                        DynamicShotExtraInfo.getDsExtraInfoList(dsExtraInfo).toString());
                // Single-bokeh output takes the crop size, e.g. a 4000x3000 frame with a 3000x3000
                // region yields 3000x3000 and type 2; otherwise the result keeps the input size
                // even when cropped.
                if (DynamicShotUtils.getDsExtraInfoNeedSingleBokeh(dsExtraInfo)) {
                    mResultSize = new Size(crop.width(), crop.height());
                    // single bokeh capture
                    captureType = 2;
                } else {
                    mResultSize = inputSize;
                }

                int coreDsMode = DynamicShotUtils.getDsMode(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
                // Sent once per burst, before prepareCapture and the face info.
                nativeCall(NATIVE_COMMAND_SET_DYNAMIC_SHOT_MODE, coreDsMode);
                ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(ARC_SIE_V1_TAG, captureResult, bundle)
                        .setRunningPhysicalId().setSensorName().setSceneDetectionInfo().setCaptureType(captureType)
                        .setStrideInfo(info.getStrideInfo()).setProcessType().build();
                prepareCapture(getMaxInputCount(), mResultSize, extraCaptureInfo);
                // Faces are mapped into a crop-sized image, matching the crop sent with every
                // frame's input data.
                setFaceInfo(captureResult, new Size(crop.width(), crop.height()));
            }

            // Sent for every frame, not only the first; a missing WDR sensitivity becomes two
            // default entries, while orientation and EV are passed even when null.
            int[] sensorWdrSensitivity = Optional.ofNullable(
                    SemCaptureResult.get(captureResult, SemCaptureResult.SENSOR_WDR_SENSITIVITY))
                    .orElse(new int[]{DEFAULT_SENSOR_WDR_SENSITIVITY, DEFAULT_SENSOR_WDR_SENSITIVITY});
            Integer jpegOrientation = SemCaptureResult.get(captureResult, CaptureResult.JPEG_ORIENTATION);
            Integer captureEv = SemCaptureResult.get(captureResult, SemCaptureResult.SENSOR_CAPTURE_EV);

            CLog.i(ARC_SIE_V1_TAG, "captureEv = %d", captureEv);
            nativeCall(NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO,
                    sensorWdrSensitivity,
                    jpegOrientation,
                    captureEv
            );
            // Updated before the input is sent, so progress reported from here on is tied to this
            // frame's bundle.
            mLastBundle = bundle;
            int result = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, picture, crop);
            // Any non-zero result is treated as failure here.
            if (result != 0) {
                CLog.e(ARC_SIE_V1_TAG, "processPicture X: failed to set input data");
                mNodeCallback.onError(mLastBundle);
                return null;
            }
        } catch (InvalidOperationException e) {
            CLog.e(ARC_SIE_V1_TAG, "processPicture X: fail - " + e);
            mNodeCallback.onError(bundle);
            return null;
        }

        boolean lastPicture = isMaxInputCount();
        if (lastPicture) {
            TotalCaptureResult source = mRepresentingCaptureResult;
            // Cleared before building the result, so the next burst starts without this one's
            // metadata even if building fails.
            mRepresentingCaptureResult = null;
            DirectBuffer buffer;
            try {
                buffer = nativeCall(NATIVE_COMMAND_MAKE_SIE);
            } catch (InvalidOperationException e) {
                CLog.e(ARC_SIE_V1_TAG, "processPicture X: fail - " + e);
                mNodeCallback.onError(mLastBundle);
                return null;
            }
            if (buffer == null) {
                CLog.e(ARC_SIE_V1_TAG, "processPicture X: failed to make socialImgEnhance");
                mNodeCallback.onError(mLastBundle);
                return null;
            }

            // The output keeps the last frame's image info except for the size, which becomes
            // mResultSize from the first frame.
            ImageBuffer resultPic = ImageBuffer.wrap(
                    buffer,
                    ImageInfo.createAfterCopy(picture.getImageInfo(), copy -> copy.setSize(mResultSize)));
            // The first frame's capture result replaces the last frame's in the output metadata.
            resultPic.getImageInfo().setCaptureResult(source);
            resultPic.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
            CLog.i(ARC_SIE_V1_TAG, "lastPicture processPicture X");
            return resultPic;
        } else {
            CLog.i(ARC_SIE_V1_TAG, "processPicture X");
            return null;
        }
    }

    @Override
    public void reconfigure(Object param) {
        super.reconfigure(param);
        SIEInitParam initParam = ((SIEInitParam) param);
        CLog.i(ARC_SIE_V1_TAG, "reconfigure - %s", param);
        mAvailableFlipMode = initParam.camCapability.getSamsungScalerFlipAvailableModes().length > 1;
        mCamCapability = initParam.camCapability;
        mLensFacing = mCamCapability.getLensFacing();
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }

    /**
     * Maps each detected face from sensor active-array coordinates into pictureSize image
     * coordinates and sends all rectangles in one native call. Nothing is sent when the result has
     * no face list, while an empty list sends an empty array.
     */
    public void setFaceInfo(TotalCaptureResult captureResult, Size pictureSize) {
        CLog.i(ARC_SIE_V1_TAG, "setFaceInfo");

        Integer streamType = null;
        // The stream type is read only when sensor crop is supported; otherwise null is passed to
        // the active-array lookup.
        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            streamType = SemCaptureResult.get(captureResult, SemCaptureResult.SENSOR_STREAM_TYPE);
        }
        Rect activeArray = mCamCapability.getSensorInfoActiveArraySize(streamType);
        Objects.requireNonNull(activeArray);
        // flip mode 1: horizontal flip
        boolean flipMode = mAvailableFlipMode
                && Objects.equals(SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_FLIP_MODE), Integer.valueOf(1));

        // Faces are read after activeArray and flipMode have been set up, so those lookups run
        // even when the method returns here.
        Face[] faces = SemCaptureResult.get(captureResult, CaptureResult.STATISTICS_FACES);
        if (faces == null) {
            return;
        }

        Rect[] rects = new Rect[faces.length];
        // Prefer the vendor crop region, fall back to the standard one.
        Rect crop = SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_CROP_REGION);
        // The crop region is passed to the coordinate conversion below and may still be null if
        // neither key is present.
        if (crop == null) {
            crop = SemCaptureResult.get(captureResult, CaptureResult.SCALER_CROP_REGION);
        }

        CLog.i(ARC_SIE_V1_TAG, "setFaceInfo : face num = " + faces.length);
        int activeArrayWidth = activeArray.width();
        int activeArrayHeight = activeArray.height();
        for (int i = 0; i < rects.length; i++) {
            rects[i] = faces[i].getBounds();
            // Mirroring happens in active-array coordinates before conversion, so it uses the
            // active array size, not the picture size.
            if (flipMode) {
                CalculationUtils.convertRectToHorizontalFlippedRect(rects[i],  new Size(activeArrayWidth, activeArrayHeight));
            }
            CalculationUtils.convertRectActiveArrayBaseToImageBase(rects[i], pictureSize, activeArray, crop);
        }

        // The cast makes the whole array one argument instead of spreading its elements as
        // separate varargs.
        nativeCall(NATIVE_COMMAND_SET_FACE_INFO, (Object) rects);
    }
}
