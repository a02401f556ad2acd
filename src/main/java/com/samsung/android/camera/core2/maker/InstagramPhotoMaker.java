/*
 * Runs a record-template repeating stream alongside the preview and turns each still capture into
 * either a direct JPEG or a YUV frame that goes through a beauty node and then a JPEG node. Record
 * capture results are fanned out to the maker callbacks, and record request events are relayed to
 * the client's record state callback. takePicture decides the format: when the beauty node wants
 * picture beauty, it asks for an uncompressed frame, which onPictureTaken pushes into the node
 * chain; otherwise it asks for a JPEG, which goes straight to the client. initializeMaker builds
 * the nodes and releaseMaker frees them, both under mPictureProcessLock, which onPictureTaken also
 * takes. The session callbacks wait for initialization before marking the session CONNECTED, and
 * they release the maker on configure failure, close or disconnect.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.os.Handler;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRepeatingRequestCnt;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.MakerPublicKey;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.callback.RecordStateCallback;
import com.samsung.android.camera.core2.callbackutil.CallbackForwarder;
import com.samsung.android.camera.core2.callbackutil.CallbackForwarderFactory;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.node.NodeFactory;
import com.samsung.android.camera.core2.node.beauty.BeautyNodeBase;
import com.samsung.android.camera.core2.node.jpeg.JpegNodeBase;
import com.samsung.android.camera.core2.processor.manager.PictureProcessorManager;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DebugUtils;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.StrideInfo;
import com.sec.android.app.TraceWrapper;

import java.util.HashMap;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Maker for the Instagram photo mode, with a beauty and jpeg node chain for uncompressed pictures.
 */
public class InstagramPhotoMaker extends ProcessingPhotoMakerBase {
    /**
     * Log tag used by this class's own logs and returned from getMakerTag.
     */
    private static final CLog.Tag INSTAGRAM_PHOTO_TAG = new CLog.Tag(InstagramPhotoMaker.class.getSimpleName());

    /**
     * Created in initializeMaker and set to null in releaseMaker; takePicture, onPictureTaken and
     * the private key lambdas dereference it, so they rely on initialization having finished.
     */
    private BeautyNodeBase mBeautyNode;
    /**
     * Receives the beauty node's picture output; its own output goes to mEncodeResultCallback.
     */
    private JpegNodeBase mJpegNode;

    /**
     * Client record callback, wrapped in a forwarder by setRecordStateCallback; while it is null,
     * record request events are logged and then dropped.
     */
    private RecordStateCallback mRecordStateCallback;

    /**
     * Any beauty node failure is reported to the picture callback as an error with code 0, which
     * ends the pending capture for the client; the preview result and face detection events are
     * ignored here.
     */
    private final BeautyNodeBase.NodeCallback mBeautyNodeCallback = new BeautyNodeBase.NodeCallback() {

        @Override
        public void onError() {
            CallbackHelper.PictureCallbackHelper.onError(INSTAGRAM_PHOTO_TAG, mPictureCallback,
                    0, mCamDevice);
        }

        @Override
        public void onPreviewProcessResult(int resultKey, Object resultValue) {

        }

        @Override
        public void onSwFaceDetection(Face[] faces) {

        }
    };

    /**
     * Relays record request events to the client only while mCamDevice is non-null, because every
     * client call passes that device along; after a close or disconnect has nulled it, events are
     * dropped.
     */
    private final CamDevice.RecordStateCallback mCamDeviceRecordStateCallback = new CamDevice.RecordStateCallback() {
        @Override
        public void onRecordRequestError(CaptureFailure failure) {
            CLog.w(INSTAGRAM_PHOTO_TAG, "onRecordRequestError - sequenceId " + failure.getSequenceId());
            if (mCamDevice != null) {
                Optional.ofNullable(mRecordStateCallback)
                        .ifPresent(callback -> callback.onRecordRequestError(failure.getSequenceId(), mCamDevice));
            }
        }

        @Override
        public void onRecordRequestApplied(int sequenceId) {
            CLog.v(INSTAGRAM_PHOTO_TAG, "onRecordRequestApplied - sequenceId " + sequenceId);
            if (mCamDevice != null) {
                Optional.ofNullable(mRecordStateCallback)
                        .ifPresent(callback -> callback.onRecordRequestApplied(sequenceId, mCamDevice));
            }
        }

        @Override
        public void onRecordRequestRemoved(int sequenceId) {
            CLog.v(INSTAGRAM_PHOTO_TAG, "onRecordRequestRemoved - sequenceId " + sequenceId);
            if (mCamDevice != null) {
                Optional.ofNullable(mRecordStateCallback)
                        .ifPresent(callback -> callback.onRecordRequestRemoved(sequenceId, mCamDevice));
            }
        }

        // Handles each full result of the record repeating request; it is the main source of
        // per-frame state and callbacks while this maker runs.
        @Override
        public void onRecordCaptureResult(TotalCaptureResult result, CamCapability resultCapability) {
            // Kept so other code in the maker can read the most recent repeating result.
            mLatestRepeatingCaptureResult.set(result);

            // The running physical id is tracked only when a feature that picks a physical camera
            // is present; takePicture later uses it as the capture physical id.
            if (resultCapability.getSamsungFeatureSecondPictureConfigAvailable()
                || resultCapability.getSamsungFeatureThirdPictureConfigAvailable()
                || resultCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
                setRunningPhysicalId(result);
            }

            if (resultCapability.getSamsungFeatureDynamicFovAvailable()) {
                setDynamicFovStreamType(result);
            }

            // The sensor timestamp is passed to every callback so that listeners can match the
            // data to a frame; it is boxed and may be null if the result lacks it.
            final Long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);

            // AE, AF, touch-AE and DOF info come from exactly one of two paths: here from full
            // results when partial results are off, or from onRecordPartialCaptureResult when they
            // are on. This keeps these callbacks from being sent twice for one frame.
            if (!usePartialCaptureResult()) {
                mMakerCallbackManager.sendAeInfoCallback(mCamDevice, timestamp, result);
                mMakerCallbackManager.sendAfInfoCallback(mCamDevice, timestamp, result);
                mMakerCallbackManager.sendTouchAeStateCallback(mCamDevice, timestamp, result);

                if (resultCapability.getSamsungControlPafAvailable()) {
                    mMakerCallbackManager.sendDofMultiInfoCallback(mCamDevice, timestamp, result);
                }
            }

            // These callbacks are sent for every full result, whatever the capabilities are.
            mMakerCallbackManager.sendObjectTrackingInfoCallback(mCamDevice, timestamp, result);
            mMakerCallbackManager.sendExposureTimeCallback(mCamDevice, timestamp, result);
            mMakerCallbackManager.sendSensorSensitivityCallback(mCamDevice, timestamp, result);
            mMakerCallbackManager.sendLensInfoCallback(mCamDevice, timestamp, result);
            mMakerCallbackManager.sendLensDirtyDetectCallback(mCamDevice, timestamp, result);
            mMakerCallbackManager.sendBrightnessValueCallback(mCamDevice, timestamp, result);
            mMakerCallbackManager.sendEvCompensationValueCallback(mCamDevice, timestamp, result);
            mMakerCallbackManager.sendFaceDetectionInfoCallback(mCamDevice, timestamp, result);

            if (resultCapability.getSamsungControlLiveHdrAvailable()) {
                mMakerCallbackManager.sendLiveHdrStateCallback(mCamDevice, timestamp, result);
            }

            if (resultCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
                // The dynamic shot extra info is read from this same result and sent with it.
                mMakerCallbackManager.sendDynamicShotInfoCallback(mCamDevice, timestamp, result, getDsExtraInfo(result));
            }

            mMakerCallbackManager.sendLightConditionCallback(mCamDevice, timestamp, result);

            if (resultCapability.getSamsungFeatureSuperSlowMotionAvailable()
                    || resultCapability.getSamsungFeatureFrcSsmAvailable()) {
                mMakerCallbackManager.sendSuperSlowMotionInfoCallback(mCamDevice, timestamp, result);
            }

            if (resultCapability.getSamsungFeatureBokehAvailable()
                    || resultCapability.getSamsungFeatureBokehSpecialEffectAvailable()
                    || resultCapability.getSamsungFeatureVideoBokehAvailable()) {
                mMakerCallbackManager.sendBokehInfoCallback(mCamDevice, timestamp, result);
            }
        }

        // Does something only when partial results are enabled; it mirrors the first block of
        // onRecordCaptureResult so the early 3A data arrives before the full result.
        @Override
        public void onRecordPartialCaptureResult(CaptureResult result, CamCapability resultCapability) {
            if (usePartialCaptureResult()) {
                final Long timestamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
                mMakerCallbackManager.sendAeInfoCallback(mCamDevice, timestamp, result);
                mMakerCallbackManager.sendAfInfoCallback(mCamDevice, timestamp, result);
                mMakerCallbackManager.sendTouchAeStateCallback(mCamDevice, timestamp, result);

                if (resultCapability.getSamsungControlPafAvailable()) {
                    mMakerCallbackManager.sendDofMultiInfoCallback(mCamDevice, timestamp, result);
                }
            }
        }
    };

    /**
     * Final stage of the beauty path: the JPEG node's encoded output arrives here and is delivered
     * to the client's picture callback along with the extras that travelled with it.
     */
    private final Node.OutputPort.PortDataCallback<ImageBuffer> mEncodeResultCallback = (pictureData, extra) -> {
        CLog.v(INSTAGRAM_PHOTO_TAG, "onDataReceived : mEncodeJpeg " + pictureData);
        sendPictureData(INSTAGRAM_PHOTO_TAG, mPictureCallback, pictureData, extra);
    };

    private final JpegNodeBase.NodeCallback mJpegNodeCallback = new JpegNodeBase.NodeCallback() {

        @Override
        public void onProgress(int progress) {
            // Maps JPEG encoding progress onto the last tenth of the overall progress scale using
            // integer division: progress 0 gives 90, 55 gives 95, and 100 gives 100.
            CallbackHelper.PictureCallbackHelper.onProgress(INSTAGRAM_PHOTO_TAG, mPictureCallback, 90 + progress / 10,
                    mCamDevice);
        }

        @Override
        public void onThumbnail(DirectBuffer thumbnail, int format, Size size) {
            // The raw thumbnail buffer is wrapped with an ImageInfo whose stride is derived from
            // the size alone, so the node's buffer has to be tightly packed for that size and
            // format.
            CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(INSTAGRAM_PHOTO_TAG, mThumbnailCallback,
                    ImageBuffer.wrap(thumbnail, new ImageInfo(size, format, new StrideInfo(size))), mCamDevice);
        }

        // The node's error code is not passed on; the client always sees code 0 for encoder
        // failures.
        @Override
        public void onError(int errorCode) {
            CallbackHelper.PictureCallbackHelper.onError(INSTAGRAM_PHOTO_TAG, mPictureCallback,
                    0, mCamDevice);
        }
    };

    /**
     * All three picture callback slots use JPEG when compressed and YUV_420_888 when uncompressed;
     * the YUV variants are what the beauty path consumes.
     */
    public InstagramPhotoMaker(Handler eventHandler, Context context) {
        super(eventHandler, context);

        // onPictureTaken switches on these same two formats, so a new format here would also need
        // a branch there.
        mFirstCompPicCbImageFormat = ImageFormat.JPEG;
        mFirstUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mSecondCompPicCbImageFormat = ImageFormat.JPEG;
        mSecondUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThirdCompPicCbImageFormat = ImageFormat.JPEG;
        mThirdUnCompPicCbImageFormat = ImageFormat.YUV_420_888;
        mThumbnailCbImageFormat = ImageFormat.YUV_420_888;
    }

    /**
     * Adds the first recorder surface, taken from the device configuration, on top of the base
     * surface setup; createSurfaceConfig and setRepeatingKey read it later.
     */
    @Override
    protected void prepareSurfaceConfig(DeviceConfiguration config) {
        super.prepareSurfaceConfig(config);
        setFirstRecorderSurface(config.getFirstRecorderSurface());

        // Reads the capability from mCamDevice, so this has to run while a device is attached.
        CamCapability capability = mCamDevice.getCamCapability();
        if (capability.getSamsungFeatureVideoPreviewCb()) {
            // extra option bit for the first record surface when video preview callback is supported
            mFirstRecordSurfaceOption |= 0x40;
        }
    }

    /**
     * The second compressed and uncompressed picture callbacks share one option word: a base value
     * of 2, with the numeric physical id, when present, placed from bit 16 up. For example,
     * physical id "3" gives 2 | (3 << 16) = 196610. A non-numeric id makes Integer.parseInt throw
     * NumberFormatException.
     */
    @Override
    protected void prepareSecondPicCbConfig(CamCapability capability, DeviceConfiguration config) {
        mSecondCompPicCbImgSizeConfig = config.getSecondPicCbImgSizeConfig();
        mSecondCompPicCbOption = 2;
        Optional.ofNullable(mSecondCompPicCbImgSizeConfig)
                .filter(sizeConfig -> sizeConfig.getPhysicalId() != null)
                .ifPresent(sizeConfig -> {
                    // physical id goes into the upper bits of the option
                    mSecondCompPicCbOption |= Integer.parseInt(sizeConfig.getPhysicalId()) << 16;
                });
        mSecondUnCompPicCbOption = mSecondCompPicCbOption;
    }

    /**
     * Returning null leaves the session without a depth callback stream.
     */
    @Override
    protected SessionConfig.DepthCbConfigCollector createDepthCbConfig() {
        return null;
    }

    /**
     * Returning null leaves the session without a preview callback stream, which matches
     * setMainPreviewCallback and setSubPreviewCallback throwing.
     */
    @Override
    protected SessionConfig.PreviewCbConfigCollector createPreviewCbConfig(CamCapability capability) {
        return null;
    }

    /**
     * Builds the session outputs: the main preview, the first recorder surface with its option
     * bits, an empty slot passed as null, and the preview extra surface, which carries the flag
     * that says whether the HAL updates the preview.
     */
    @Override
    protected SessionConfig.SurfaceConfigCollector createSurfaceConfig(DeviceConfiguration config) {
        return new SessionConfig.SurfaceConfigCollector(
                new SessionConfig.PreviewSurfaceConfig(getMainPreviewSurface(), mMainPreviewSurfaceOption,
                getMainPreviewSurfaceSize(), config.getMainPreviewSurfaceSource()),
                new SessionConfig.SurfaceConfig(getFirstRecorderSurface(), mFirstRecordSurfaceOption),
                null,
                new SessionConfig.PreviewExtraSurfaceConfig(getPreviewExtraSurface(), mPreviewExtraSurfaceOption,
                mPreviewUpdateByHal));
    }

    @Override
    protected SessionConfig.BuilderConfig createBuilderConfig() {
        // Gives the session all three builder maps that createMakerRequestBuilder fills, so that
        // preview, still and record requests can be built.
        return new SessionConfig.BuilderConfig(mPreviewRequestBuilderMap, mPictureRequestBuilderMap,
                mRecordRequestBuilderMap);
    }

    @Override
    public int getMakerShootingMode() {
        return 29;
    }

    @Override
    public int getMakerType() {
        return MakerInterface.MAKER_TYPE_VIDEO;
    }

    /**
     * The record surface repeating key is turned on only when a recorder surface was configured,
     * so the repeating counts below include it only in that case.
     */
    @Override
    protected void setRepeatingKey(CamCapability capability) {
        super.setRepeatingKey(capability);

        mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_FIRST_RECORD_SURFACE,
                (getFirstRecorderSurface() != null));
    }

    /**
     * Needs a CONNECTED session. The frame rate used to size the repeating counts is the upper
     * bound of the client's AE target FPS range, or 30 when no range is set; for example, a range
     * of [15, 60] sizes the counts for 60. Device failures are rethrown as
     * InvalidOperationException, and the sequence id from the device is returned.
     */
    @Override
    public synchronized int startRecordRepeating() throws CamAccessException {
        CLog.v(INSTAGRAM_PHOTO_TAG, "startRecordRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        Range<Integer> tempAeFpsRange = Optional.ofNullable(getPublicSetting(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE))
                .orElse(new Range<>(30, 30));
        mRepeatingModeManager.calculateRepeatingCount(tempAeFpsRange.getUpper());

        try {
            return mCamDevice.startRecordRepeating(CamDeviceRepeatingRequestCnt.create()
                    .setFirstRecordRequestCnt(mRepeatingModeManager.getRepeatingCount(
                            MakerRepeatingModeManager.RepeatingMode.FIRST_RECORD_SURFACE))
                    .setMainPreviewRequestCnt(mRepeatingModeManager.getRepeatingCount(
                            MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE))
                    .build(), mCamDeviceRecordStateCallback);
        } catch (CamDeviceException e) {
            CLog.e(INSTAGRAM_PHOTO_TAG, "startRecordRepeating fail: " + e.getMessage());
            throw new InvalidOperationException("startRecordRepeating fail", e);
        }
    }

    /**
     * Builds one capture request: dynamic shot hints when supported, then the format choice that
     * decides which branch of onPictureTaken will handle the result.
     */
    @Override
    public synchronized void takePicture(DynamicShotInfo dynamicShotInfo) throws CamAccessException {
        CLog.i(INSTAGRAM_PHOTO_TAG, "takePicture - dynamicShotInfo %s runningPhysicalId %s DFovStreamType %s",
               dynamicShotInfo, mRunningPhysicalId, mDFovStreamType);
        ConditionChecker.checkNotNull(dynamicShotInfo, "dynamicShotInfo");

        CamCapability capability = mCamDevice.getCamCapability();

        // Uses the physical id seen in recent record results, or the logical camera id when none
        // has been seen; Integer.parseInt throws if the id is not numeric. The value is stored
        // before the state check, so it is updated even when the check then fails.
        String capturePhysicalId = Optional.ofNullable(mRunningPhysicalId).orElse(capability.getCameraId());
        mCapturePhysicalId = Integer.parseInt(capturePhysicalId);

        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);

        CamDeviceRequestOptions.Builder requestOptionBuilder = CamDeviceRequestOptions.createRequestOptions();

        if (capability.getSamsungFeatureDynamicShotInfoAvailable()) {
            requestOptionBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT, dynamicShotInfo.getDsCondition());
            requestOptionBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO, dynamicShotInfo.getDsExtraInfo());

            if (capability.getSamsungFeatureDynamicShotDeviceInfoAvailable()) {
                requestOptionBuilder.put(SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO, dynamicShotInfo.getDsDeviceInfo());
            }

            requestOptionBuilder.put(SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID, mCapturePhysicalId);
            // The dynamic shot extra info decides whether the preview target is included in the
            // capture request.
            requestOptionBuilder.setPreview(DynamicShotUtils.getDsExtraInfoNeedPreviewTarget(dynamicShotInfo.getDsExtraInfo()));
        }

        // When beauty is needed, an uncompressed picture is requested so the YUV frame can go
        // through the beauty node and then be encoded. Otherwise a JPEG is requested, and a
        // separate thumbnail stream is added only when a thumbnail callback size was configured.
        if (mBeautyNode.needPictureBeauty()) {
            requestOptionBuilder.setPictureRequestOption(getPicType(PictureDataInfo.PicFormat.UN_COMP, dynamicShotInfo),
                    PictureDataInfo.PicFormat.UN_COMP, true);
        } else {
            requestOptionBuilder.setPictureRequestOption(getPicType(PictureDataInfo.PicFormat.COMP, dynamicShotInfo),
                    PictureDataInfo.PicFormat.COMP, true);
            // Without a separate thumbnail, the JPEG branch of onPictureTaken derives the
            // thumbnail from the JPEG itself.
            requestOptionBuilder.setThumbnail(mThumbnailCbImageSize != null);
        }

        try {
            mCamDevice.takePicture(requestOptionBuilder.build());
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("takePicture fail", e);
        }
    }

    /**
     * Main preview callbacks are refused with UnsupportedOperationException, because this maker
     * configures no preview callback stream.
     */
    @Override
    public int setMainPreviewCallback(PreviewCallback callback, Handler eventHandler) {
        CLog.w(INSTAGRAM_PHOTO_TAG, "InstagramPhotoMaker variants cannot support setMainPreviewCallback");
        throw new UnsupportedOperationException("InstagramPhotoMaker variants cannot support setMainPreviewCallback");
    }

    /**
     * The callback is wrapped in a forwarder so it is invoked on the given handler, or on the
     * maker's default event handler when none is passed.
     */
    @Override
    public void setRecordStateCallback(RecordStateCallback callback, Handler eventHandler) {
        CLog.v(INSTAGRAM_PHOTO_TAG, "setRecordStateCallback - " + callback);
        mRecordStateCallback = CallbackForwarderFactory.createCallbackWithForwarder(
                CallbackForwarder.RecordStateCallbackForwarder.class,
                callback, Optional.ofNullable(eventHandler).orElse(getEventHandler()));
    }

    /**
     * Refused for the same reason as setMainPreviewCallback.
     */
    @Override
    public int setSubPreviewCallback(PreviewCallback callback, Handler eventHandler) {
        CLog.w(INSTAGRAM_PHOTO_TAG, "InstagramPhotoMaker variants cannot support setSubPreviewCallback");
        throw new UnsupportedOperationException("InstagramPhotoMaker variants cannot support setSubPreviewCallback");
    }

    @Override
    protected synchronized void createMakerRequestBuilder() throws CamAccessException {
        // Without a device, the builder maps stay empty and the method returns without an error.
        if (mCamDevice == null) {
            CLog.e(INSTAGRAM_PHOTO_TAG, "createMakerRequestBuilder fail - mCamDevice is null");
            return;
        }

        // builder types: 1 preview, 2 picture, 3 record
        createRequestBuilder(mCamDevice, mPreviewRequestBuilderMap, CameraDevice.TEMPLATE_PREVIEW, null);
        // Still-capture builders serve takePicture; onConfigured also writes the JPEG thumbnail
        // size into these builders.
        createRequestBuilder(mCamDevice, mPictureRequestBuilderMap, CameraDevice.TEMPLATE_STILL_CAPTURE, null);
        // Record builders back startRecordRepeating and the record surface.
        createRequestBuilder(mCamDevice, mRecordRequestBuilderMap, CameraDevice.TEMPLATE_RECORD, null);
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        // The map is built once and then reused. The lambdas read mBeautyNode each time they run,
        // so they follow the current node.
        if (mMakerPrivateKeyGetterExecutionMap == null) {
            // Begins from the base class's getters and adds the beauty keys, so the values are
            // read live from the beauty node.
            mMakerPrivateKeyGetterExecutionMap = super.getMakerPrivateKeyGetterExecutionMap();
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, () -> mBeautyNode.getBeautyFaceRetouchLevel());
            mMakerPrivateKeyGetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, () -> mBeautyNode.getDeviceOrientation());
        }

        return mMakerPrivateKeyGetterExecutionMap;
    }

    @Override
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        if (mMakerPrivateKeySetterExecutionMap == null) {
            mMakerPrivateKeySetterExecutionMap = super.getMakerPrivateKeySetterExecutionMap();
            // Like the getters, these lambdas read mBeautyNode each time they run, so they
            // follow the current node. The cast throws ClassCastException for a non-Integer value.
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, beautyFaceRetouchLevel ->
                    mBeautyNode.setBeautyFaceRetouchLevel((Integer) beautyFaceRetouchLevel));
            mMakerPrivateKeySetterExecutionMap.put(MakerPrivateKey.DEVICE_ORIENTATION, deviceOrientation ->
                    mBeautyNode.setDeviceOrientation((Integer) deviceOrientation));
        }
        return mMakerPrivateKeySetterExecutionMap;
    }

    /**
     * Adds no behaviour; each private key is handled by the base class through the execution maps
     * above.
     */
    @Override
    protected <T> void setPrivateSettingInternal(MakerPrivateKey<T> key, T value) {
        super.setPrivateSettingInternal(key, value);
    }

    /**
     * Builds the picture pipeline: the beauty node, sized from the main preview callback size and
     * running on this camera's capability, feeds the JPEG node, whose output goes to
     * mEncodeResultCallback. The super call runs first, and the nodes are created while
     * mPictureProcessLock is held, so onPictureTaken cannot reach a half-built chain.
     */
    @Override
    protected void initializeMaker() {
        super.initializeMaker();

        CLog.i(INSTAGRAM_PHOTO_TAG, "initializeMaker E");

        mPictureProcessLock.lock();
        // Reads the capability from mCamDevice, so initialization needs an attached device.
        CamCapability cameraCapability = mCamDevice.getCamCapability();

        try {
            mBeautyNode = NodeFactory.create(BeautyNodeBase.class,
                        new BeautyNodeBase.BeautyInitParam(mMainPreviewCbSize, cameraCapability, true), mBeautyNodeCallback);
            mBeautyNode.initialize(true, true);

            mJpegNode = NodeFactory.create(JpegNodeBase.class, mJpegNodeCallback);
            mJpegNode.initialize(true, true);

            // The port link has to be made before any YUV picture is set on the beauty input;
            // otherwise the beauty output would have nowhere to go.
            Node.connectPort(mBeautyNode.OUTPUTPORT_PICTURE, mJpegNode.INPUTPORT_PICTURE);
            Node.setOutputPortDataCallback(mJpegNode.OUTPUTPORT_PICTURE, mEncodeResultCallback);
        } finally {
            mPictureProcessLock.unlock();
        }

        CLog.i(INSTAGRAM_PHOTO_TAG, "initializeMaker X");
    }

    /**
     * Releases both nodes under mPictureProcessLock, so a picture that is being routed through the
     * chain finishes before the nodes go away. The fields are set to null so that a second release
     * does nothing.
     */
    @Override
    protected void releaseMaker() {
        super.releaseMaker();

        CLog.i(INSTAGRAM_PHOTO_TAG, "releaseMaker");

        mPictureProcessLock.lock();
        try {
            if (mBeautyNode != null) {
                mBeautyNode.release();
                mBeautyNode = null;
            }

            if (mJpegNode != null) {
                mJpegNode.release();
                mJpegNode = null;
            }
        } finally {
            mPictureProcessLock.unlock();
        }
    }

    @Override
    protected CLog.Tag getMakerTag() {
        return INSTAGRAM_PHOTO_TAG;
    }


    {
        // Set in an instance initializer so the device picture callback exists before onConfigured
        // installs it on the device.
        mCamDevicePictureCallback = new CamDevice.PictureCallback() {
            @Override
            public void onShutter(Long timeStamp) {
                CallbackHelper.PictureCallbackHelper.onShutter(INSTAGRAM_PHOTO_TAG, mPictureCallback, timeStamp, mCamDevice);
            }

            @Override
            public void onError(CaptureFailure captureFailure) {
                CLog.i(INSTAGRAM_PHOTO_TAG, "PictureCallback onError %d", captureFailure.getReason());
                // Unlike the node errors, capture failures pass on the device's failure reason as
                // the error code.
                CallbackHelper.PictureCallbackHelper.onError(INSTAGRAM_PHOTO_TAG, mPictureCallback, captureFailure.getReason(),
                        mCamDevice);
            }

            @Override
            public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
                CLog.i(INSTAGRAM_PHOTO_TAG, "PictureCallback onPictureSequenceCompleted - sequenceId %d, frameNumber %d",
                        sequenceId, frameNumber);
            }

            @Override
            public void onPictureTaken(ImageBuffer pictureData, ExtraBundle extra, CamCapability resultCapability, boolean hasThumbnail) {
                CLog.i(INSTAGRAM_PHOTO_TAG, "PictureCallback onPictureTaken - pictureData %s, hasThumbnailImage %b", pictureData, hasThumbnail);

                // If the processing lock cannot be taken, the frame is not processed and the
                // client receives an error with code 0.
                if (mPictureProcessLock.lockIfFlagEnabled()) {
                    try {
                        ImageInfo pictureImageInfo = pictureData.getImageInfo();
                        switch (pictureImageInfo.getFormat()) {
                            case YUV_420_888:
                                // The JPEG node is configured from this frame's capability and
                                // image info before the frame enters the beauty node, because it
                                // encodes the beauty output with that configuration.
                                mJpegNode.setCompressConfiguration(new JpegNodeBase.CompressConfiguration(resultCapability,
                                        pictureImageInfo));
                                Node.set(mBeautyNode.INPUTPORT_PICTURE, pictureData, extra);
                                break;
                            case JPEG:
                                // When the device did not deliver a separate thumbnail, one is
                                // produced from the JPEG so the client still gets a thumbnail
                                // callback.
                                if (!hasThumbnail) {
                                    sendJpegThumbnail(pictureData);
                                }
                                CallbackHelper.PictureCallbackHelper.onPictureTaken(INSTAGRAM_PHOTO_TAG, mPictureCallback, pictureData,
                                        extra, mCamDevice);
                                break;
                            default:
                                CLog.e(INSTAGRAM_PHOTO_TAG, "PictureCallback onPictureTaken fail - unsupported pictureFormat" +
                                        pictureImageInfo.getFormat());
                        }
                    } finally {
                        mPictureProcessLock.unlock();
                    }
                } else {
                    CLog.e(INSTAGRAM_PHOTO_TAG, "PictureCallback onPictureTaken fail - pictureProcess is not enabled");
                    CallbackHelper.PictureCallbackHelper.onError(INSTAGRAM_PHOTO_TAG, mPictureCallback,
                            0, mCamDevice);
                }
            }
        };
    }

    {
        // Each session event runs under the maker's monitor, so it is serialized with the
        // synchronized public methods such as takePicture and startRecordRepeating.
        mCamDeviceSessionStateCallback = new CamDevice.SessionStateCallback() {
            @Override
            public void onConfigured() {
                synchronized (InstagramPhotoMaker.this) {
                    CLog.i(INSTAGRAM_PHOTO_TAG, "[CAMFWKPI] onConfigured E " + this);
                    try {
                        // Confirms that a move to CONNECTED is allowed; if not, the
                        // IllegalStateException skips the rest of the setup and is only logged.
                        getCamDeviceSessionState().checkTransitState(MakerUtils.CamDeviceSessionState.CONNECTED);

                        mCamDevice.setMainPreviewCallback(mCamDeviceMainPreviewCallback);
                        mCamDevice.setPictureCallback(mCamDevicePictureCallback);
                        mCamDevice.setMultiPictureCallback(mCamDeviceMultiPictureCallback);
                        mCamDevice.setThumbnailCallback(mCamDeviceThumbnailCallback);

                        final Size thumbnailSize;
                        CamCapability cameraCapability = mCamDevice.getCamCapability();
                        // The thumbnail size is the supported JPEG thumbnail size nearest in
                        // aspect ratio to the thumbnail callback size, or to the first compressed
                        // picture size when no thumbnail size is set; a null result is written as
                        // 0x0, which in camera2 means no thumbnail.
                        if (mThumbnailCbImageSize != null) {
                            thumbnailSize = ImageUtils.getNearestSizeInRatio(mThumbnailCbImageSize,
                                    cameraCapability.getJpegAvailableThumbnailSizes());
                        } else {
                            thumbnailSize = ImageUtils.getNearestSizeInRatio(mFirstCompPicCbImgSizeConfig.getSize(),
                                    cameraCapability.getJpegAvailableThumbnailSizes());
                        }
                        CLog.i(TAG, "Jpeg thumbnail size: " + thumbnailSize);

                        SemCaptureRequest.set(mPictureRequestBuilderMap, mCamDevice.getId(), CaptureRequest.JPEG_THUMBNAIL_SIZE,
                                thumbnailSize != null ? thumbnailSize : new Size(0, 0));

                        // Waits for initializeMaker to finish so the nodes exist before the
                        // session is marked CONNECTED and takePicture becomes allowed.
                        joinInitializeMakerThread();
                        setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.CONNECTED);

                        // With dynamic shot support, post-processing is paused: asynchronously
                        // when no earlier pause task is pending, otherwise directly on this
                        // thread.
                        if (cameraCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
                            if (mPausePppTaskFuture == null || mPausePppTaskFuture.isDone()) {
                                mPausePppTaskFuture = mPausePppThreadPool.submit(
                                        () -> PictureProcessorManager.getInstance().pausePPP());
                            } else {
                                PictureProcessorManager.getInstance().pausePPP();
                            }
                        }
                    } catch (IllegalStateException e) {
                        CLog.e(INSTAGRAM_PHOTO_TAG, "onConfigured - " + e);
                    }
                    // Reset on every configure, whether or not the setup above succeeded.
                    mEnableCameraLogging = DebugUtils.isDebugModeEnabled() && DebugUtils.isPostProcessorLoggingEnabled();
                    CLog.i(INSTAGRAM_PHOTO_TAG, "[CAMFWKPI] onConfigured X " + this);
                }
            }

            // After a failed configure, the maker is released and the device reference dropped, so
            // later calls find no device.
            @Override
            public void onConfigureFailed() {
                synchronized (InstagramPhotoMaker.this) {
                    CLog.i(INSTAGRAM_PHOTO_TAG, "onConfigureFailed E");
                    try {
                        joinInitializeMakerThread();
                        setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.CONNECT_FAILED);

                        TraceWrapper.traceBegin(INSTAGRAM_PHOTO_TAG + "-releaseMaker");
                        releaseMaker();
                        TraceWrapper.traceEnd();

                        mCamDevice = null;
                    } catch (IllegalStateException e) {
                        CLog.e(INSTAGRAM_PHOTO_TAG, "onConfigureFailed - " + e);
                    }
                    CLog.i(INSTAGRAM_PHOTO_TAG, "onConfigureFailed X");
                }
            }

            // Waits for initialization, then tells the maker state listener that the device is
            // ready.
            @Override
            public void onReady() {
                synchronized (InstagramPhotoMaker.this) {
                    CLog.i(INSTAGRAM_PHOTO_TAG, "onReady E " + this);
                    try {
                        joinInitializeMakerThread();
                        Optional.ofNullable(mMakerStateCallback)
                                .ifPresent(callback -> callback.onCamDeviceReady(InstagramPhotoMaker.this, mCamDevice));
                    } catch (IllegalStateException e) {
                        CLog.e(INSTAGRAM_PHOTO_TAG, "onReady - " + e);
                    }
                    CLog.i(INSTAGRAM_PHOTO_TAG, "onReady X " + this);
                }
            }

            // Same teardown as a configure failure, plus the release of the main preview buffer
            // forwarder.
            @Override
            public void onDeviceClosed() {
                synchronized (InstagramPhotoMaker.this) {
                    CLog.i(INSTAGRAM_PHOTO_TAG, "onDeviceClosed E " + this);
                    try {
                        joinInitializeMakerThread();
                        setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.DEVICE_CLOSED);

                        TraceWrapper.traceBegin(INSTAGRAM_PHOTO_TAG + "-releaseMaker");
                        releaseMaker();
                        TraceWrapper.traceEnd();

                        releaseBufferCallbackForwarder(mMainPreviewCallback, mMainPreviewBufferForwarderRef);
                        mCamDevice = null;
                    } catch (IllegalStateException e) {
                        CLog.e(INSTAGRAM_PHOTO_TAG, "onDeviceClosed - " + e);
                    }
                    CLog.i(INSTAGRAM_PHOTO_TAG, "onDeviceClosed X " + this);
                }
            }

            @Override
            public void onDisconnected() {
                synchronized (InstagramPhotoMaker.this) {
                    CLog.i(INSTAGRAM_PHOTO_TAG, "onDisconnected E " + this);
                    try {
                        joinInitializeMakerThread();
                        // The state is read back after setting it, and the teardown runs only if
                        // it actually reads DISCONNECTED.
                        setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.DISCONNECTED);

                        if (getCamDeviceSessionState() == MakerUtils.CamDeviceSessionState.DISCONNECTED) {
                            TraceWrapper.traceBegin(INSTAGRAM_PHOTO_TAG + "-releaseMaker");
                            releaseMaker();
                            TraceWrapper.traceEnd();

                            releaseBufferCallbackForwarder(mMainPreviewCallback, mMainPreviewBufferForwarderRef);
                            mCamDevice = null;
                        }
                    } catch (IllegalStateException e) {
                        CLog.e(INSTAGRAM_PHOTO_TAG, "onDisconnected - " + e);
                    }
                    CLog.i(INSTAGRAM_PHOTO_TAG, "onDisconnected X " + this);
                }
            }

            @Override
            public void onSurfacePrepared(Surface surface) {
                // NOP
            }
        };
    }
}
