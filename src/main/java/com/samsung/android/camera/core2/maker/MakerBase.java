/*
 * Base class for camera makers that sit between a client and a CamDevice. It tracks the device
 * session state, caches capture request builders per device id and physical key set, and routes
 * public settings, private settings and session keys into those builders. It also holds the
 * surfaces and the picture and preview callback stream configuration that subclasses use to build
 * sessions. setCamDeviceSessionState drives each state change: it arms or clears the first-preview
 * hook, notifies the state callback, runs the subclass hook and enables or disables the processing
 * locks. Most setting entry points are synchronized on the instance and check for CONNECTED before
 * they touch mCamDevice.
 */
package com.samsung.android.camera.core2.maker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.util.Pair;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRepeatingState;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.MakerPrivateCommand;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.MakerPublicKey;
import com.samsung.android.camera.core2.PublicMetadata;
import com.samsung.android.camera.core2.callback.BurstPictureCallback;
import com.samsung.android.camera.core2.callback.MakerCallback;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callback.PreviewSnapShotCallback;
import com.samsung.android.camera.core2.callback.forwarder.BufferCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.BurstPictureBufferCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.BurstPictureCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PreviewBufferCallbackForwarder;
import com.samsung.android.camera.core2.callbackutil.BufferForwarder;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.DynamicShotInfo;
import com.samsung.android.camera.core2.container.DynamicShotMode;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.PreviewCbImgSizeConfig;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.container.SensorPixelMode;
import com.samsung.android.camera.core2.container.SensorStreamType;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.parameter.SemCameraParameter;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.processor.PostProcessThread;
import com.samsung.android.camera.core2.processor.manager.PictureProcessorManager;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DebugUtils;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ExecutorServiceEx;
import com.samsung.android.camera.core2.util.FlagLock;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.MutableReference;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.StringUtils;
import com.sec.android.app.TraceWrapper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * The instance monitor guards session state and settings calls. Narrower locks (mSurfaceLock,
 * mFirstPrevRepeatingReqConsumerLock and each builder map) guard smaller pieces of state, so
 * surface getters and builder creation do not contend with the synchronized entry points.
 */
@SuppressWarnings("SynchronizeOnNonFinalField")
public abstract class MakerBase implements MakerInterface {
    /**
     * Threshold for isOverHeatCondition: a hint of 16 or more counts as overheated. A missing hint
     * is read as -1, so it never counts.
     */
    private static final int BASE_OVER_HEAT_LEVEL = 16;
    /**
     * Upper bound, in seconds, that joinInitializeMakerThread waits for the initializing thread to
     * begin running before it joins that thread without a timeout.
     */
    private static final int INITIALIZE_MAKER_LATCH_WAIT_TIMEOUT_S = 5;

    protected final Context mContext;
    protected final MakerCallbackManager mMakerCallbackManager;
    /**
     * The three process locks are always switched together by enableProcesses: on at CONNECTED,
     * off at DISCONNECTED and DEVICE_CLOSED.
     */
    protected final FlagLock mPreviewProcessLock = new FlagLock();
    protected final FlagLock mPictureProcessLock = new FlagLock();
    protected final FlagLock mPreviewDepthProcessLock = new FlagLock();
    /**
     * Keys in this set are dropped by setPublicSetting before any session state check, so they are
     * never written into any builder.
     */
    protected final Set<CaptureRequest.Key<?>> mIgnoredPublicSettingList = new HashSet<>();

    /**
     * Builder maps are keyed by (camera device id, physical camera key set). createRequestBuilder
     * fills them lazily. Setting writers address them by device id through SemCaptureRequest.set.
     */
    protected final Map<Pair<String, Set<String>>, CaptureRequest.Builder> mPreviewRequestBuilderMap = new ConcurrentHashMap<>();
    protected final Map<Pair<String, Set<String>>, CaptureRequest.Builder> mPictureRequestBuilderMap = new ConcurrentHashMap<>();
    protected final Map<Pair<String, Set<String>>, CaptureRequest.Builder> mRecordRequestBuilderMap = new ConcurrentHashMap<>();

    /**
     * Assigned while field initializers run, before a subclass constructor body. An override of
     * getMakerTag that reads the subclass's own instance fields therefore sees their default
     * values.
     */
    protected final CLog.Tag TAG = getMakerTag();
    /**
     * A single-thread executor, so submitted tasks run one at a time in submission order.
     */
    protected final ExecutorServiceEx mPausePppThreadPool = new ExecutorServiceEx(Executors.newSingleThreadExecutor());
    /**
     * Guards the surface fields and the main preview surface size, which are set and read through
     * the synchronized getters and setters below.
     */
    private final Object mSurfaceLock = new Object();
    /**
     * Guards mFirstPrevRepeatingReqConsumer between state transitions, which arm or clear it, and
     * repeating-request notifications, which consume it.
     */
    private final Object mFirstPrevRepeatingReqConsumerLock = new Object();
    protected BurstPictureBufferCallbackForwarder mBurstPictureCallback;
    protected CamDevice mCamDevice;
    /**
     * Starts with a count of zero, so an await before startInitializeMakerThread returns at once.
     * Each start replaces it with a fresh latch whose count is one.
     */
    protected CountDownLatch mMakerInitializingLatch = new CountDownLatch(0);
    protected Thread mMakerInitializingThread;
    /**
     * Changed only through setCamDeviceSessionState, which first checks that the transition from
     * the current value is allowed.
     */
    protected MakerUtils.CamDeviceSessionState mCamDeviceSessionState = MakerUtils.CamDeviceSessionState.DISCONNECTED;
    protected MakerStateCallback mMakerStateCallback;
    /**
     * Compared against the parsed physical id of a picture size config in isPicCbImgSizeSelected.
     * It is volatile so writes from other threads are seen without the instance monitor.
     */
    protected volatile int mCapturePhysicalId;
    /**
     * Updated from capture results by setRunningPhysicalId; volatile so a write on the result
     * thread is visible to readers on other threads.
     */
    protected volatile String mRunningPhysicalId;
    protected PreviewBufferCallbackForwarder mMainPreviewCallback;
    protected PreviewBufferCallbackForwarder mSubPreviewCallback;
    protected Boolean mPreviewUpdateByHal = true;
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> mMakerPrivateKeySetterExecutionMap;
    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> mMakerPrivateKeyGetterExecutionMap;
    /**
     * Cache filled on the first getAvailableMakerPrivateCommands call and kept from then on.
     */
    protected List<MakerPrivateCommand> mAvailableMakerPrivateCommands;
    /**
     * Cache of the union of getter, setter and repeating-apply keys, built once by
     * getAvailableMakerPrivateKeys.
     */
    protected List<MakerPrivateKey<?>> mAvailableMakerPrivateKeys;
    protected HashMap<MakerPrivateKey<?>, ApplyRepeatingKeyExecutor<Object, Integer>> mApplyRepeatingKeyExecutionMap;
    protected volatile Integer mLatestOverHeatHint;
    /**
     * Last stream type seen in a TotalCaptureResult. setDynamicFovStreamType writes it only when
     * the value changes.
     */
    protected volatile Integer mDFovStreamType;
    /**
     * Picture size configs per stream. The Comp configs are filled by the prepare*PicCbConfig
     * methods. getPicType prefers the Raw ones for RAW pictures when they are non-null.
     */
    protected PicCbImgSizeConfig mFirstCompPicCbImgSizeConfig;
    protected PicCbImgSizeConfig mFirstRawPicCbImgSizeConfig;
    protected PicCbImgSizeConfig mSecondCompPicCbImgSizeConfig;
    protected PicCbImgSizeConfig mSecondRawPicCbImgSizeConfig;
    protected PicCbImgSizeConfig mThirdCompPicCbImgSizeConfig;
    protected PicCbImgSizeConfig mThirdRawPicCbImgSizeConfig;
    protected int mPictureEncodeFormat;
    protected int mDeviceUsageType;
    /**
     * Stream options handed to the session config. prepareSecondPicCbConfig and
     * prepareThirdPicCbConfig rewrite the second and third compressed and uncompressed options at
     * configuration time.
     */
    protected Integer mMainPreviewSurfaceOption = 1;
    protected Integer mMainPreviewCbOption = 1;
    protected Integer mSubPreviewCbOption = 257;
    protected Integer mFirstRecordSurfaceOption = 1;
    protected Integer mSecondRecordSurfaceOption = 1;
    protected Integer mPreviewExtraSurfaceOption = 128;
    protected Integer mFirstCompPicCbOption = 2;
    protected Integer mFirstUnCompPicCbOption = 2;
    protected Integer mFirstRawPicCbOption = 2;
    protected Integer mSecondCompPicCbOption = 2;
    protected Integer mSecondUnCompPicCbOption = 2;
    protected Integer mSecondRawPicCbOption = 2;
    protected Integer mThirdCompPicCbOption = 2;
    protected Integer mThirdUnCompPicCbOption = 2;
    protected Integer mThirdRawPicCbOption = 2;
    protected Integer mThumbnailCbOption = 4;
    protected Integer mPreviewDepthCbOption = 9;
    protected Integer mPictureDepthCbOption = 10;
    /**
     * ImageFormat.UNKNOWN marks a stream as not configured. The is*PicCbImageSupported and
     * isSupport*Pic checks test these fields against it.
     */
    protected int mMainPreviewCbImageFormat = ImageFormat.UNKNOWN;
    protected int mSubPreviewCbImageFormat = ImageFormat.UNKNOWN;
    protected int mFirstCompPicCbImageFormat = ImageFormat.UNKNOWN;
    protected int mFirstUnCompPicCbImageFormat = ImageFormat.UNKNOWN;
    protected int mFirstRawPicCbImageFormat = ImageFormat.UNKNOWN;
    protected int mSecondCompPicCbImageFormat = ImageFormat.UNKNOWN;
    protected int mSecondUnCompPicCbImageFormat = ImageFormat.UNKNOWN;
    protected int mSecondRawPicCbImageFormat = ImageFormat.UNKNOWN;
    protected int mThirdCompPicCbImageFormat = ImageFormat.UNKNOWN;
    protected int mThirdUnCompPicCbImageFormat = ImageFormat.UNKNOWN;
    protected int mThirdRawPicCbImageFormat = ImageFormat.UNKNOWN;
    protected Size mMainPreviewCbSize;
    protected Size mSubPreviewCbSize;
    /**
     * Set by setMirrorMode from the sensor flip mode. It is 0 for null or for any flip mode other
     * than horizontal or vertical.
     */
    protected int mMirrorMode = 0;
    /**
     * Only set in debug mode from the post-processor logging flag. It gates every
     * PostProcessThread.sendLoggingMessage call in this class.
     */
    protected boolean mEnableCameraLogging;
    protected boolean mNeedFusionHighres;
    /**
     * The lambdas read mMainPreviewCallback and mSubPreviewCallback on each frame, so assigning a
     * new forwarder takes effect on the next frame without registering again with the device.
     */
    protected CamDevice.PreviewCallback mCamDeviceMainPreviewCallback = (image, camCapability)
            -> CallbackHelper.PreviewCallbackHelper.onPreviewFrame(TAG, mMainPreviewCallback, image, mCamDevice);
    protected CamDevice.PreviewCallback mCamDeviceSubPreviewCallback = (image, camCapability)
            -> CallbackHelper.PreviewCallbackHelper.onPreviewFrame(TAG, mSubPreviewCallback, image, mCamDevice);

    /**
     * Maps device burst events onto the forwarder: applied becomes started, taken becomes taken
     * and removed becomes completed. onBurstRequestError has an empty body, so only removal
     * reports the end of a burst.
     */
    protected CamDevice.BurstPictureCallback mCamDeviceBurstPictureCallback = new CamDevice.BurstPictureCallback() {
        @Override
        public void onBurstRequestApplied(int sequenceId) {
            CallbackHelper.BurstPictureCallbackHelper.onBurstPictureStarted(TAG, mBurstPictureCallback, sequenceId, mCamDevice);
        }

        @Override
        public void onBurstPictureTaken(ImageBuffer imageBuffer, CamCapability camCapability, boolean hasThumbnailImage) {
            CallbackHelper.BurstPictureCallbackHelper.onBurstPictureTaken(TAG, mBurstPictureCallback, imageBuffer, mCamDevice);
        }

        @Override
        public void onBurstRequestError(CaptureFailure captureFailure) {
        }

        @Override
        public void onBurstRequestRemoved(int sequenceId) {
            CallbackHelper.BurstPictureCallbackHelper.onBurstPictureCompleted(TAG, mBurstPictureCallback, sequenceId, mCamDevice);
        }
    };

    /**
     * Non-null only after a transition to CONNECTED and until the first preview repeating request
     * is applied. Guarded by mFirstPrevRepeatingReqConsumerLock.
     */
    private Consumer<Integer> mFirstPrevRepeatingReqConsumer;
    private Surface mFirstRecorderSurface;
    private Size mMainPreviewSurfaceSize;
    private Surface mMainPreviewSurface;
    private Surface mPreviewExtraSurface;
    private Surface mSecondRecorderSurface;
    protected Future<?> mPausePppTaskFuture;


    static {
        // Runs once when the class loads, so the native libraries are in place before any maker
        // instance is constructed.
        TraceWrapper.traceBegin("Load Core2 Library");
        NativeNode.loadLibrary();
        NativeUtils.loadLibrary();
        DirectBuffer.loadLibrary();
        TraceWrapper.traceEnd();
    }

    /**
     * Field initializers, including TAG, run before this body, so the tag is ready when the
     * callback manager is created.
     */
    protected MakerBase(Handler handler, Context context) {
        mContext = context;
        mMakerCallbackManager = new MakerCallbackManager(TAG, mContext, handler);
        // In debug mode the callback manager gets injected dynamic shot condition and extra info
        // values from the debug settings, and post-processor logging follows the debug flag.
        // Otherwise mEnableCameraLogging stays false.
        if (DebugUtils.isDebugModeEnabled()) {
            mMakerCallbackManager.setInjectedDSC(
                    DebugUtils.DebugMode.CAMERA_INJECT_DS_CONDITION.getDebugIntValue(),
                    DebugUtils.DebugMode.CAMERA_INJECT_DS_EXTRA_INFO.getDebugIntValue());

            mEnableCameraLogging = DebugUtils.isPostProcessorLoggingEnabled();
        }
        CLog.v(TAG, "MakerBase constructor : mEnableCameraLogging " + mEnableCameraLogging);
        if (mEnableCameraLogging) {
            // Sends an opening logging message with zero arguments once per maker instance when
            // logging is on.
            PostProcessThread.sendLoggingMessage(0, 0, 0, null);
        }
    }

    /**
     * True only when a size config was picked, the second stream is configured for this picture
     * format, the device reports the dynamic FOV feature, and the stream type equals 1. A null
     * mCamDevice or a null capability gives false.
     */
    private boolean isDynamicFovSecondPicTypeSelected(PicCbImgSizeConfig selectedPicCbImgSizeConfig,
            PictureDataInfo.PicFormat picFormat,
            Integer dFovStreamType) {
        boolean matched = false;
        if (selectedPicCbImgSizeConfig != null && isSupportSecondPic(picFormat)) {
            CamCapability camCapability = Optional.ofNullable(mCamDevice)
                    .map(CamDevice::getCamCapability)
                    .orElse(null);
            matched = camCapability != null
                    && camCapability.getSamsungFeatureDynamicFovAvailable()
                    && Objects.equals(dFovStreamType, Integer.valueOf(1));
        }
        return matched;
    }

    /**
     * Matches a size config against the current capture. Its parsed physical id must equal
     * mCapturePhysicalId, its sensor pixel mode must equal the dynamic shot mode's mode for
     * sensorIndex, and its format must equal the target format, where an UNKNOWN target matches
     * any format. Example: config id "2", mCapturePhysicalId 2, equal pixel modes and target
     * UNKNOWN give true. dynamicShotInfo must be non-null whenever the config has a physical id,
     * and a non-numeric id makes parseInt throw.
     */
    private boolean isPicCbImgSizeSelected(PicCbImgSizeConfig picCbImgSizeConfig, DynamicShotInfo dynamicShotInfo, int sensorIndex) {
        boolean matched = false;
        if (picCbImgSizeConfig != null && picCbImgSizeConfig.getPhysicalId() != null) {
            DynamicShotMode dsMode = DynamicShotMode.getDsMode(dynamicShotInfo.getDsMode());
            SensorPixelMode sensorPixelMode = dsMode.getSensorPixelMode(sensorIndex);
            int targetImageFormat = dsMode.getTargetImageFormat();
            matched = mCapturePhysicalId == Integer.parseInt(picCbImgSizeConfig.getPhysicalId())
                    && Objects.equals(sensorPixelMode, picCbImgSizeConfig.getSensorPixelMode())
                    && (targetImageFormat == ImageFormat.UNKNOWN || targetImageFormat == picCbImgSizeConfig.getImageFormat());
        }
        return matched;
    }

    /**
     * Reports whether the second stream for the given format is configured. Formats other than
     * COMP, UN_COMP and RAW fall to default and give false.
     */
    private boolean isSupportSecondPic(PictureDataInfo.PicFormat picFormat) {
        boolean hasPictureBuffer = false;
        switch (picFormat) {
            case COMP:
                hasPictureBuffer = mSecondCompPicCbImageFormat != ImageFormat.UNKNOWN;
                break;
            case UN_COMP:
                hasPictureBuffer = mSecondUnCompPicCbImageFormat != ImageFormat.UNKNOWN;
                break;
            case RAW:
                hasPictureBuffer = mSecondRawPicCbImageFormat != ImageFormat.UNKNOWN;
                break;
            default:
                break;
        }
        return hasPictureBuffer;
    }

    /**
     * Same test as isSupportSecondPic, made against the third stream's formats.
     */
    private boolean isSupportThirdPic(PictureDataInfo.PicFormat picFormat) {
        boolean hasPictureBuffer = false;
        switch (picFormat) {
            case COMP:
                hasPictureBuffer = mThirdCompPicCbImageFormat != ImageFormat.UNKNOWN;
                break;
            case UN_COMP:
                hasPictureBuffer = mThirdUnCompPicCbImageFormat != ImageFormat.UNKNOWN;
                break;
            case RAW:
                hasPictureBuffer = mThirdRawPicCbImageFormat != ImageFormat.UNKNOWN;
                break;
            default:
                break;
        }
        return hasPictureBuffer;
    }

    /**
     * Called on every state transition, so the first-preview hook is armed once per CONNECTED and
     * dropped on any other state.
     */
    private void setFirstPrevRepeatingReqConsumer(MakerUtils.CamDeviceSessionState state) {
        synchronized (mFirstPrevRepeatingReqConsumerLock) {
            if (state == MakerUtils.CamDeviceSessionState.CONNECTED) {
                // The first-preview callback runs on its own thread
                mFirstPrevRepeatingReqConsumer = sequenceId -> new Thread(() -> onFirstPrevRepeatingReqApplied(sequenceId)).start();
            } else {
                mFirstPrevRepeatingReqConsumer = null;
            }
        }
    }

    /**
     * Only DEVICE_ORIENTATION is changed, and only when the public flip mode setting equals 2. The
     * angle is mirrored as (360 - v) % 360, so 90 becomes 270, 270 becomes 90 and 0 stays 0. The
     * cast requires the value to be an Integer.
     */
    private <T> T translatePrivateSetting(MakerPrivateKey<T> privateKey, T value) {
        if (privateKey.getID() == MakerPrivateKey.ID.DEVICE_ORIENTATION
                && Objects.equals(Integer.valueOf(2), getPublicSetting(MakerPublicKey.SEM_REQUEST_SENSOR_SENSOR_FLIP_MODE))) {
            T translatedValue = (T) Integer.valueOf((360 - (Integer) value) % 360);
            CLog.i(getMakerTag(), "translatePrivateSetting - value(%d), translatedValue(%d)", value, translatedValue);
            value = translatedValue;
        }
        return value;
    }

    /**
     * Checks for CONNECTED, then returns the device's own result from applySettings. A
     * CamDeviceException is rethrown as InvalidOperationException with the original as its cause.
     */
    @Override
    public synchronized int applySettings() throws CamAccessException {
        CLog.v(TAG, "applySettings");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        try {
            return mCamDevice.applySettings();
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("applySettings fail", e);
        }
    }

    /**
     * Passes null triggers to the device before applying, so the settings go out without the
     * trigger values; the result and error handling match applySettings.
     */
    @Override
    public synchronized int applyUnabortableSettings() throws CamAccessException {
        CLog.v(TAG, "applyUnabortableSettings");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        try {
            mCamDevice.setTrigger(null, null);
            return mCamDevice.applySettings();
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("applyUnabortableSettings fail", e);
        }
    }

    /**
     * Shooting mode and operation mode are always set. The package flag is skipped in the "arcore"
     * mode and is set only for packages in PublicMetadata's package set. The recording and stream
     * parameters are set only when deviceParameters is non-null, and then its enum getters must
     * not return null because getValue is called on them.
     */
    protected final SemCameraParameter buildCameraParameter(DeviceConfiguration.Parameters deviceParameters) {
        CLog.v(TAG, "buildCameraParameter - %s", deviceParameters);
        SemCameraParameter.Builder builder = SemCameraParameter.createBuilder();
        String operationMode = getOperationMode();

        if (!Objects.equals(operationMode, "arcore")) {
            if (PublicMetadata.SAMSUNG_PACKAGES.contains(mContext.getPackageName())) {
                builder.setParameter(SemCameraParameter.INFO_SAMSUNG_CAMERA, true);
            }
        }
        builder.setParameter(SemCameraParameter.CONTROL_SHOOTING_MODE, getMakerShootingMode());
        builder.setParameter(SemCameraParameter.CONTROL_OPERATION_MODE, operationMode);
        if (deviceParameters != null) {
            builder.setParameter(SemCameraParameter.CONTROL_RECORDING_MAX_FPS, deviceParameters.getMaxFps());
            builder.setParameter(SemCameraParameter.CONTROL_SW_VDIS, deviceParameters.getSwVdis() > 0);
            builder.setParameter(SemCameraParameter.CONTROL_VIDEO_BEAUTY_FACE, deviceParameters.getVideoBeautyFace());
            builder.setParameter(SemCameraParameter.CONTROL_SSM_SHOT_MODE, deviceParameters.getSsmShotMode().getValue());
            builder.setParameter(SemCameraParameter.CONTROL_RECORDING_DR_MODE, deviceParameters.getRecordingDrMode().getValue());
            builder.setParameter(SemCameraParameter.CONTROL_SW_SUPER_VDIS, deviceParameters.getSwSuperVdis());
            builder.setParameter(SemCameraParameter.SENSOR_STREAM_TYPE, deviceParameters.getStreamType().getValue());
        }
        return builder.build();
    }

    /**
     * Order matters: camDevice is null-checked before its status is read, and the configuration
     * and its parameters are null-checked before the subclass check runs, so
     * checkValidConnectionInternal can rely on both.
     */
    protected void checkValidConnection(CamDevice camDevice, DeviceConfiguration deviceConfiguration) throws CamAccessException {
        CLog.v(TAG, "checkValidConnection");
        ConditionChecker.checkNotNull(camDevice, "camDevice");
        camDevice.checkValidDeviceStatus();
        ConditionChecker.checkNotNull(deviceConfiguration, "deviceConfiguration");
        ConditionChecker.checkNotNull(deviceConfiguration.getParameters(), "parameters in deviceConfiguration");
        checkValidConnectionInternal(camDevice, deviceConfiguration);
    }

    /**
     * Holding the map's monitor means callers with equal tokens get a single shared builder.
     * Tokens compare device id and key set by equals, so an equal set from another call reuses the
     * cached builder. The shooting mode is written only when a builder is first created. On
     * CamDeviceException it returns null and caches nothing, so a later call tries again.
     */
    @SuppressWarnings("resource")
    protected CaptureRequest.Builder createRequestBuilder(
            CamDevice camDevice, Map<Pair<String, Set<String>>, CaptureRequest.Builder> builderMap,
            int template, Set<String> physicalCameraKeys
    ) throws CamAccessException {
        synchronized (builderMap) {
            String currentDeviceId = camDevice.getId();
            Pair<String, Set<String>> requestToken = new Pair<>(currentDeviceId, physicalCameraKeys);
            CaptureRequest.Builder requestBuilder = builderMap.get(requestToken);

            if (requestBuilder == null) {
                try {
                    requestBuilder = camDevice.createRequestBuilder(template, physicalCameraKeys);
                    SemCaptureRequest.set(requestBuilder, physicalCameraKeys, SemCaptureRequest.CONTROL_SHOOTING_MODE, getMakerShootingMode());
                    builderMap.put(requestToken, requestBuilder);
                } catch (CamDeviceException e) {
                    CLog.e(TAG, "camDevice createRequestBuilder fail(%d) by template(%s)", template, e.getType().name());
                    return null;
                }
            }
            return requestBuilder;
        }
    }

    /**
     * Toggles all three process locks together; setCamDeviceSessionState calls this with true
     * after the CONNECTED hook and with false before the disconnect and close hooks.
     */
    protected void enableProcesses(boolean enable) {
        mPreviewProcessLock.enableFlag(enable);
        mPictureProcessLock.enableFlag(enable);
        mPreviewDepthProcessLock.enableFlag(enable);
    }

    protected abstract void checkValidConnectionInternal(CamDevice camDevice, DeviceConfiguration deviceConfiguration);

    protected abstract void createMakerRequestBuilder() throws CamAccessException;

    /**
     * Lazily caches the subclass list on the first call; later calls return the same list even if
     * the subclass would now answer differently.
     */
    @Override
    public List<MakerPrivateCommand> getAvailableMakerPrivateCommands() {
        if (mAvailableMakerPrivateCommands == null) {
            mAvailableMakerPrivateCommands = getAvailableMakerPrivateCommandsInternal();
        }
        return mAvailableMakerPrivateCommands;
    }

    protected List<MakerPrivateCommand> getAvailableMakerPrivateCommandsInternal() {
        return Collections.emptyList();
    }

    /**
     * Builds the key list once as the union of the three execution maps, with duplicates removed
     * by the HashSet. The list order follows hash order, not declaration order.
     * setPrivateSettingInternal uses this list to decide whether a key without a setter is still
     * accepted.
     */
    @Override
    public List<MakerPrivateKey<?>> getAvailableMakerPrivateKeys() {
        if (mAvailableMakerPrivateKeys == null) {
            Set<MakerPrivateKey<?>> privateKeys = new HashSet<>();
            privateKeys.addAll(getMakerPrivateKeyGetterExecutionMap().keySet());
            privateKeys.addAll(getMakerPrivateKeySetterExecutionMap().keySet());
            privateKeys.addAll(getApplyRepeatingKeyExecutionMap().keySet());
            mAvailableMakerPrivateKeys = new ArrayList<>(privateKeys);
        }
        return mAvailableMakerPrivateKeys;
    }

    protected synchronized MakerUtils.CamDeviceSessionState getCamDeviceSessionState() {
        return mCamDeviceSessionState;
    }

    /**
     * Returns 0 when the result carries no dynamic shot condition.
     */
    protected int getDsCondition(CaptureResult captureResult) {
        return Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_CONDITION))
                .orElse(0);
    }

    /**
     * Starts from the result's extra info, or 0 if absent. With no device the raw value is
     * returned unmasked. Otherwise bit 1 may be cleared, the value is cut to 16 bits and 0x80000
     * is added when lens distortion correction is 1. Example: raw 0x12347 with hint 1 and
     * correction mode 1 goes 0x12345, then 0x2345, then 0x82345.
     */
    protected int getDsExtraInfo(CaptureResult captureResult) {
        int extraInfo = Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO))
                .orElse(0);
        CamDevice camDevice = mCamDevice;
        if (camDevice == null) {
            return extraInfo;
        }

        Integer hint = SemCaptureRequest.get(
                mPreviewRequestBuilderMap,
                camDevice.getId(),
                SemCaptureRequest.CONTROL_REPEATING_REQUEST_HINT);
        if (hint != null && (hint & 1) == 1) {
            // Clear bit 1 when bit 0 of the repeating request hint is set
            extraInfo &= ~2;
        }

        // Keep only the lower 16 bits
        extraInfo &= 0x0000FFFF;

        // This flag is OR-ed in after the 16-bit mask, so it survives the mask.
        boolean isLdcEnabled = Objects.equals(
                SemCaptureRequest.get(
                        mPreviewRequestBuilderMap,
                        camDevice.getId(),
                        SemCaptureRequest.CONTROL_LENS_DISTORTION_CORRECTION_MODE
                ),
                Integer.valueOf(1));
        if (isLdcEnabled) {
            extraInfo |= 0x80000;
        }
        return extraInfo;
    }

    /**
     * Default mode "none". An override returning "arcore" changes buildCameraParameter and makes
     * setSessionKeys do nothing.
     */
    protected String getOperationMode() {
        return "none";
    }

    protected Surface getFirstRecorderSurface() {
        synchronized (mSurfaceLock) {
            return mFirstRecorderSurface;
        }
    }

    /**
     * Returns whatever setMainPreviewSurface stored last, or null before any set.
     */
    @Override
    public Surface getMainPreviewSurface() {
        synchronized (mSurfaceLock) {
            return mMainPreviewSurface;
        }
    }

    /**
     * May be null until setMainPreviewSurfaceSize runs. preparePreviewCbConfig and
     * takePreviewSnapShot both depend on it.
     */
    protected Size getMainPreviewSurfaceSize() {
        synchronized (mSurfaceLock) {
            return mMainPreviewSurfaceSize;
        }
    }

    /**
     * Default is a new empty map on every call, so a subclass without an override supports no
     * private getter or setter keys. Callers look the map up more than once per operation.
     */
    protected HashMap<MakerPrivateKey<?>, Consumer<Object>> getMakerPrivateKeySetterExecutionMap() {
        return new HashMap<>();
    }

    protected HashMap<MakerPrivateKey<?>, Supplier<Object>> getMakerPrivateKeyGetterExecutionMap() {
        return new HashMap<>();
    }

    protected abstract CLog.Tag getMakerTag();

    public Handler getEventHandler() {
        return mMakerCallbackManager.getEventHandler();
    }

    @Override
    public int getNumberOfPostProcessorSequenceStacked() {
        return 0;
    }

    /**
     * Shorthand for the sensor index 0 case of getPicType.
     */
    protected final PictureDataInfo.PicType getPicType(PictureDataInfo.PicFormat picFormat, DynamicShotInfo dynamicShotInfo, Integer dFovStreamType) {
        return getPicType(picFormat, dynamicShotInfo, dFovStreamType, 0);
    }

    /**
     * Default is an empty map, so no private key triggers a repeating-request apply unless a
     * subclass overrides this.
     */
    protected HashMap<MakerPrivateKey<?>, ApplyRepeatingKeyExecutor<Object, Integer>> getApplyRepeatingKeyExecutionMap() {
        return new HashMap<>();
    }

    protected Surface getPreviewExtraSurface() {
        synchronized (mSurfaceLock) {
            return mPreviewExtraSurface;
        }
    }

    /**
     * Requires a non-null key and a CONNECTED session before delegating to the internal lookup.
     */
    @Override
    public synchronized <T> T getPrivateSetting(MakerPrivateKey<T> privateKey) {
        ConditionChecker.checkNotNull(privateKey, "privateKey");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        return getPrivateSettingInternal(privateKey);
    }

    /**
     * A key with no supplier makes requireNonNull throw, and any exception from the supplier
     * itself is caught the same way. Both surface as UnsupportedOperationException naming the key
     * and the maker tag.
     */
    protected <T> T getPrivateSettingInternal(MakerPrivateKey<T> privateKey) {
        T privateValue;
        try {
            privateValue = (T) Objects.requireNonNull(getMakerPrivateKeyGetterExecutionMap().get(privateKey)).get();
        } catch (Exception e) {
            throw new UnsupportedOperationException(String.format(Locale.UK, "privateKey: %s is not supported in %s", privateKey, getMakerTag().toString()));
        }
        return privateValue;
    }

    protected Surface getSecondRecorderSurface() {
        synchronized (mSurfaceLock) {
            return mSecondRecorderSurface;
        }
    }

    /**
     * Reads the overheat hint from the current device's preview builder. Example: hint 20 gives
     * true, 15 gives false, and a missing hint or a null device gives false.
     */
    protected boolean isOverHeatCondition() {
        CamDevice camDevice = mCamDevice;
        return camDevice != null
                && Optional.ofNullable(
                SemCaptureRequest.get(
                        mPreviewRequestBuilderMap,
                        camDevice.getId(),
                        SemCaptureRequest.CONTROL_OVER_HEAT_HINT))
                .orElse(-1) >= BASE_OVER_HEAT_LEVEL;
    }

    /**
     * The latch await returns once the thread has entered run, or after 5 seconds; its result is
     * only logged. join then waits with no limit for initializeMaker to finish. The thread field
     * is cleared only after a successful join.
     */
    protected void joinInitializeMakerThread() {
        try {
            if (mMakerInitializingThread != null) {
                CLog.d(TAG, "joinInitializeMakerThread : wait maker initializing latch - start");
                boolean latchWaitSucceeded = mMakerInitializingLatch.await(INITIALIZE_MAKER_LATCH_WAIT_TIMEOUT_S, TimeUnit.SECONDS);
                CLog.d(TAG, "joinInitializeMakerThread : wait maker initializing latch - end, result = "+ latchWaitSucceeded);
                mMakerInitializingThread.join();
                mMakerInitializingThread = null;
            }
        } catch (InterruptedException e) {
            CLog.e(TAG, "joinInitializeMakerThread fail - " + e);
        }
    }

    protected abstract void initializeMaker(CamCapability camCapability);

    /**
     * Only the compressed and uncompressed formats count; a configured raw format alone does not
     * make the first stream supported.
     */
    protected boolean isFirstPicCbImageSupported() {
        return mFirstCompPicCbImageFormat != ImageFormat.UNKNOWN || mFirstUnCompPicCbImageFormat != ImageFormat.UNKNOWN;
    }

    protected boolean isIntentionalRequestError() {
        return false;
    }

    protected boolean isSecondPicCbImageSupported() {
        return mSecondCompPicCbImageFormat != ImageFormat.UNKNOWN || mSecondUnCompPicCbImageFormat != ImageFormat.UNKNOWN;
    }

    protected boolean isThirdPicCbImageSupported() {
        return mThirdCompPicCbImageFormat != ImageFormat.UNKNOWN || mThirdUnCompPicCbImageFormat != ImageFormat.UNKNOWN;
    }

    /**
     * True when any of the three bokeh-related capability flags is set.
     */
    protected boolean checkIfBokehAvailable(CamCapability camCapability) {
        return (camCapability.getSamsungFeatureBokehAvailable() ||
                camCapability.getSamsungFeatureBokehSpecialEffectAvailable() ||
                camCapability.getSamsungFeatureVideoBokehAvailable());
    }

    /**
     * Both entries take their size from mFirstCompPicCbImgSizeConfig and pass a null size when it
     * is unset. The third collector argument is always null here.
     */
    protected SessionConfig.PicCbConfigCollector createFirstPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mFirstCompPicCbImageFormat,
                        (mFirstCompPicCbImgSizeConfig != null) ? mFirstCompPicCbImgSizeConfig.getSize() : null,
                        mFirstCompPicCbOption),
                new SessionConfig.ImageCbConfig(mFirstUnCompPicCbImageFormat,
                        (mFirstCompPicCbImgSizeConfig != null) ? mFirstCompPicCbImgSizeConfig.getSize() : null,
                        mFirstUnCompPicCbOption),
                null);
    }

    /**
     * Built like the first stream config, from the second stream's formats, options and compressed
     * size config.
     */
    protected SessionConfig.PicCbConfigCollector createSecondPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mSecondCompPicCbImageFormat,
                        (mSecondCompPicCbImgSizeConfig != null) ? mSecondCompPicCbImgSizeConfig.getSize() : null,
                        mSecondCompPicCbOption),
                new SessionConfig.ImageCbConfig(mSecondUnCompPicCbImageFormat,
                        (mSecondCompPicCbImgSizeConfig != null) ? mSecondCompPicCbImgSizeConfig.getSize() : null,
                        mSecondUnCompPicCbOption),
                null);
    }

    /**
     * Built like the first stream config, from the third stream's formats, options and compressed
     * size config.
     */
    protected SessionConfig.PicCbConfigCollector createThirdPicCbConfig() {
        return new SessionConfig.PicCbConfigCollector(
                new SessionConfig.ImageCbConfig(mThirdCompPicCbImageFormat,
                        (mThirdCompPicCbImgSizeConfig != null) ? mThirdCompPicCbImgSizeConfig.getSize() : null,
                        mThirdCompPicCbOption),
                new SessionConfig.ImageCbConfig(mThirdUnCompPicCbImageFormat,
                        (mThirdCompPicCbImgSizeConfig != null) ? mThirdCompPicCbImgSizeConfig.getSize() : null,
                        mThirdUnCompPicCbOption),
                null);
    }

    /**
     * Copies the first size config only when a first stream format is configured; otherwise the
     * field keeps its earlier value.
     */
    protected void prepareFirstPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
        if (isFirstPicCbImageSupported()) {
            mFirstCompPicCbImgSizeConfig = deviceConfiguration.getFirstPicCbImgSizeConfig();
        }
    }

    /**
     * Each preview callback size falls back to the main preview surface size when the
     * configuration gives none, so the surface size should be set before this runs or the fallback
     * is null.
     */
    protected void preparePreviewCbConfig(DeviceConfiguration deviceConfiguration) {
        PreviewCbImgSizeConfig mainPreviewCbImgSizeConfig = deviceConfiguration.getMainPreviewCbImgSizeConfig();
        if (mainPreviewCbImgSizeConfig != null) {
            mMainPreviewCbSize = mainPreviewCbImgSizeConfig.getSize();
        } else {
            mMainPreviewCbSize = getMainPreviewSurfaceSize();
        }
        PreviewCbImgSizeConfig subPreviewCbImgSizeConfig = deviceConfiguration.getSubPreviewCbImgSizeConfig();
        if (subPreviewCbImgSizeConfig != null) {
            mSubPreviewCbSize = subPreviewCbImgSizeConfig.getSize();
        } else {
            mSubPreviewCbSize = getMainPreviewSurfaceSize();
        }
    }

    protected void prepareSecondPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
        if (isSecondPicCbImageSupported()) {
            mSecondCompPicCbImgSizeConfig = deviceConfiguration.getSecondPicCbImgSizeConfig();

            // Reset before OR-ing so repeated configuration does not keep bits from an earlier
            // physical id. Example: id "3" gives (3 << 16) | 2 = 0x30002.
            mSecondCompPicCbOption = 2;
            // the physical camera id goes into the upper 16 bits of the option
            Optional.ofNullable(mSecondCompPicCbImgSizeConfig)
                    .filter(config -> config.getPhysicalId() != null)
                    .ifPresent(config -> mSecondCompPicCbOption =
                            Integer.parseInt(config.getPhysicalId()) << 16 | mSecondCompPicCbOption);
        }
        // Sits outside the if, so the uncompressed option always mirrors the compressed option,
        // including when the second stream is unsupported and the option keeps its earlier value.
        mSecondUnCompPicCbOption = mSecondCompPicCbOption;
    }

    protected void prepareThirdPicCbConfig(DeviceConfiguration deviceConfiguration) {
        if (isThirdPicCbImageSupported()) {
            mThirdCompPicCbImgSizeConfig = deviceConfiguration.getThirdPicCbImgSizeConfig();

            // Same reset-then-OR as the second stream. Example: id "1" gives (1 << 16) | 2 =
            // 0x10002.
            mThirdCompPicCbOption = 2;
            // the physical camera id goes into the upper 16 bits of the option
            Optional.ofNullable(mThirdCompPicCbImgSizeConfig)
                    .filter(config -> config.getPhysicalId() != null)
                    .ifPresent(config -> mThirdCompPicCbOption =
                            Integer.parseInt(config.getPhysicalId()) << 16 | mThirdCompPicCbOption);
        }
        // Copied unconditionally, as for the second stream.
        mThirdUnCompPicCbOption = mThirdCompPicCbOption;
    }

    @Override
    public PicCbImgSizeConfig getFirstPicCbImgSizeConfig() {
        return mFirstCompPicCbImgSizeConfig;
    }

    @Override
    public PicCbImgSizeConfig getSecondPicCbImgSizeConfig() {
        return mSecondCompPicCbImgSizeConfig;
    }

    protected abstract void onCamDeviceClosed();

    protected abstract void onCamDeviceConnectFailed();

    protected abstract void onCamDeviceConnected();

    protected abstract void onCamDeviceDisconnected();

    protected abstract void onFirstPrevRepeatingReqApplied(int repeatingRequestId);

    /**
     * Fires at most once per connection: the consumer runs and is then nulled under the lock, so
     * later repeating requests do nothing until the next CONNECTED arms it again. The consumer
     * only starts a thread, so the lock is released quickly.
     */
    protected final void onPrevRepeatingRequestApplied(int repeatingRequestId) {
        synchronized (mFirstPrevRepeatingReqConsumerLock) {
            // to process 1st preview repeating request
            if (mFirstPrevRepeatingReqConsumer != null) {
                CLog.i(getMakerTag(), "onPrevRepeatingRequestApplied - 1stPrevRepeatingRequest : " + repeatingRequestId);
                mFirstPrevRepeatingReqConsumer.accept(repeatingRequestId);
                mFirstPrevRepeatingReqConsumer = null;
            }
        }
    }

    /**
     * Empty hook that subclasses override to read preview results.
     */
    protected void onPreviewResult(CaptureResult captureResult, CamCapability camCapability) {
    }

    /**
     * Empty hook that subclasses override to read record results.
     */
    protected void onRecordResult(CaptureResult captureResult, CamCapability camCapability) {
    }

    /**
     * A null callback returns before any check and leaves the reference untouched. Both counts
     * must be positive. An existing forwarder is reused only if it is unreleased and compatible
     * with the requested counts and mode. An incompatible one is released and a released one
     * dropped, and in both cases a new forwarder is created and stored in the reference. The
     * callback is re-pointed only when its forwarder differs.
     */
    protected final void prepareBufferCallbackForwarder(BufferCallbackForwarder<?> callback,
            MutableReference<BufferForwarder> bufferForwarder,
            int maxBufferCount, int maxConcurrentExecutionCount, int forwardMode) {
        CLog.v(TAG, "prepareBufferCallbackForwarder - %s, %s, bufferSize %d, maxConcurrentThread %d, forwardMode %d",
                callback, bufferForwarder, maxBufferCount, maxConcurrentExecutionCount, forwardMode);
        if (callback == null) {
            return;
        }

        ConditionChecker.checkPositive(maxBufferCount, "bufferSize");
        ConditionChecker.checkPositive(maxConcurrentExecutionCount, "maxConcurrentThread");

        BufferForwarder forwarder = bufferForwarder.get();

        if (forwarder != null) {
            if (!forwarder.isReleased()) {
                if (!forwarder.isCompatibleWith(maxBufferCount, maxConcurrentExecutionCount, forwardMode)) {
                    forwarder.release();
                    forwarder = null;
                }
            } else {
                forwarder = null;
            }
        }

        if (forwarder == null) {
            forwarder = new BufferForwarder(maxBufferCount, maxConcurrentExecutionCount, forwardMode);
            bufferForwarder.set(forwarder);
        }

        if (!forwarder.equals(callback.getBufferForwarder())) {
            callback.setBufferForwarder(forwarder);
        }
    }

    protected abstract void releaseMaker(CamCapability camCapability);

    /**
     * Releases and detaches the callback's own forwarder first, then releases the referenced
     * forwarder and clears the reference, so both holders end with no forwarder.
     */
    protected final void releaseBufferCallbackForwarder(BufferCallbackForwarder<?> callback,
            MutableReference<BufferForwarder> bufferForwarderReference
    ) {
        CLog.v(TAG, "releaseBufferCallbackForwarder - %s, %s", callback, bufferForwarderReference);
        if (callback != null) {
            // Clear callback reference
            BufferForwarder bufferForwarder = callback.getBufferForwarder();
            if (bufferForwarder != null) {
                bufferForwarder.release();
                callback.setBufferForwarder(null);
            }
        }

        BufferForwarder forwarder = bufferForwarderReference.get();
        if (forwarder != null) {
            forwarder.release();
            bufferForwarderReference.clear();
        }
    }

    /**
     * Checks for CONNECTED and wraps a device failure in InvalidOperationException.
     */
    @Override
    public synchronized void setAfTrigger(int afTrigger) throws CamAccessException {
        CLog.v(TAG, "setAfTrigger(%d)", afTrigger);
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        try {
            mCamDevice.setAfTrigger(afTrigger);
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("setAfTrigger fail", e);
        }
    }

    /**
     * Replaces any earlier burst forwarder. A null handler falls back to the callback manager's
     * event handler. The log prints only the identity hash of the callback.
     */
    @Override
    public synchronized void setBurstPictureCallback(BurstPictureCallback callback, Handler handler) {
        CLog.v(TAG, "setBurstPictureCallback(%s)", Integer.toHexString(System.identityHashCode(callback)));
        mBurstPictureCallback = BurstPictureBufferCallbackForwarder.newInstance(
                BurstPictureCallbackForwarder.newInstance(callback,
                        Optional.ofNullable(handler).orElse(getEventHandler())));
    }

    /**
     * checkTransitState validates the move from the current state first. The consumer is updated
     * before the switch, even for an unknown state that then throws. On CONNECTED the external
     * callback and the subclass hook run before the process locks are enabled. On DISCONNECTED and
     * DEVICE_CLOSED the locks are disabled before the subclass hook. The field is assigned last,
     * so hooks still see the old state. Every hook runs while the instance monitor is held.
     */
    protected synchronized void setCamDeviceSessionState(MakerUtils.CamDeviceSessionState sessionState) {
        CLog.i(TAG, "setCamDeviceSessionState E : " + sessionState);
        mCamDeviceSessionState.checkTransitState(sessionState);
        setFirstPrevRepeatingReqConsumer(sessionState);

        switch (sessionState) {
            case CONNECTED:
                Optional.ofNullable(mMakerStateCallback).ifPresent(
                        camDeviceStateCallback -> camDeviceStateCallback.onCamDeviceConnected(this, mCamDevice));
                CLog.i(TAG, "[CAMFWKPI] onCamDeviceConnected");
                onCamDeviceConnected();
                enableProcesses(true);
                break;
            case CONNECTING:
            case RECONNECTING:
            case DISCONNECTING:
                break;
            case CONNECT_FAILED:
                Optional.ofNullable(mMakerStateCallback).ifPresent(
                        camDeviceStateCallback -> camDeviceStateCallback.onCamDeviceConnectFailed(this, mCamDevice));
                onCamDeviceConnectFailed();
                break;
            case DISCONNECTED:
                Optional.ofNullable(mMakerStateCallback).ifPresent(
                        camDeviceStateCallback -> camDeviceStateCallback.onCamDeviceDisconnected(this, mCamDevice));
                enableProcesses(false);
                onCamDeviceDisconnected();
                // A DISCONNECTED arriving during RECONNECTING runs the callbacks and hooks, but
                // the stored state stays RECONNECTING.
                if (MakerUtils.CamDeviceSessionState.RECONNECTING == mCamDeviceSessionState) {
                    return;
                }
                break;
            case DEVICE_CLOSED:
                // DEVICE_CLOSED reports onCamDeviceDisconnected to the state callback and runs
                // onCamDeviceClosed internally.
                Optional.ofNullable(mMakerStateCallback).ifPresent(
                        camDeviceStateCallback -> camDeviceStateCallback.onCamDeviceDisconnected(this, mCamDevice));
                enableProcesses(false);
                onCamDeviceClosed();
                break;
            default:
                throw new IllegalArgumentException(String.format(Locale.UK, "CamDeviceSessionState can't be changed state to %s", sessionState));
        }
        CLog.i(TAG, "CamDeviceSessionState is changed - %s -> %s", mCamDeviceSessionState, sessionState);
        mCamDeviceSessionState = sessionState;
        CLog.i(TAG, "setCamDeviceSessionState X");
    }

    /**
     * After registering, the new callback is sent the current stacked sequence count from the
     * PictureProcessorManager singleton at once, without waiting for the next change.
     */
    @Override
    public void setPostProcessorStatusCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setPostProcessorStatusCallback(callback, handler);

        CallbackHelper.PostProcessorStatusCallbackHelper.onPostProcessorSequenceCountChanged(
                getMakerTag(),
                mMakerCallbackManager.getPostProcessorStatusCallback(),
                PictureProcessorManager.getInstance().getNumberOfPostProcessorSequenceStacked(),
                mCamDevice);
    }

    /**
     * Each set*Callback method from here on only stores the callback and handler in
     * mMakerCallbackManager; unlike setPostProcessorStatusCallback, none sends a value on
     * registration.
     */
    @Override
    public void setCameraRunningDebugInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setCameraRunningDebugInfoCallback(callback, handler);
    }

    @Override
    public void setLensInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setLensInfoCallback(callback, handler);
    }

    @Override
    public void setDynamicShotCaptureDurationCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setDynamicShotCaptureDurationCallback(callback, handler);
    }

    @Override
    public void setLensSuggestionCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setLensSuggestionCallback(callback, handler);
    }

    @Override
    public void setCompositionGuideInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setCompositionGuideInfoCallback(callback, handler);
    }

    @Override
    public void setHumanTrackingEventCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setHumanTrackingEventCallback(callback, handler);
    }

    @Override
    public void setSlowMotionEventDetectionEventCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setSlowMotionEventDetectionEventCallback(callback, handler);
    }

    @Override
    public void setLensDirtyDetectCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setLensDirtyDetectCallback(callback, handler);
    }

    @Override
    public void setPanoramaEventCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setPanoramaEventCallback(callback, handler);
    }

    @Override
    public void setHyperlapseInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setHyperlapseInfoCallback(callback, handler);
    }

    @Override
    public void setActionShotResultCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setActionShotResultCallback(callback, handler);
    }

    @Override
    public void setPreviewStateCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setPreviewStateCallback(callback, handler);
    }

    @Override
    public void setSensorSensitivityCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setSensorSensitivityCallback(callback, handler);
    }

    @Override
    public void setDepthInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setDepthInfoCallback(callback, handler);
    }

    @Override
    public void setBokehInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setBokehInfoCallback(callback, handler);
    }

    @Override
    public void setEventFinderResultCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setEventFinderResultCallback(callback, handler);
    }

    @Override
    public void setAeInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setAeInfoCallback(callback, handler);
    }

    @Override
    public void setAfInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setAfInfoCallback(callback, handler);
    }

    @Override
    public void setEvCompensationValueCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setEvCompensationValueCallback(callback, handler);
    }

    @Override
    public void setFacialAttributeEventCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setFacialAttributeEventCallback(callback, handler);
    }

    @Override
    public void setFRTrackingEventCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setFRTrackingEventCallback(callback, handler);
    }

    @Override
    public void setSmartScanEventCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setSmartScanEventCallback(callback, handler);
    }

    @Override
    public void setTouchAeStateCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setTouchAeStateCallback(callback, handler);
    }

    @Override
    public void setSTPictureCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setSTPictureCallback(callback, handler);
    }

    @Override
    public void setPreviewSnapShotCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setPreviewSnapShotCallback(callback, handler);
    }

    @Override
    public void setFaceLandmarkEventCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setFaceLandmarkEventCallback(callback, handler);
    }

    @Override
    public void setFaceDetectionInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setFaceDetectionInfoCallback(callback, handler);
    }

    @Override
    public void setSuperSlowMotionInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setSuperSlowMotionInfoCallback(callback, handler);
    }

    @Override
    public void setFoodEventCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setFoodEventCallback(callback, handler);
    }

    @Override
    public void setZoomLockStateCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setZoomLockStateCallback(callback, handler);
    }

    @Override
    public void setExposureTimeCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setExposureTimeCallback(callback, handler);
    }

    @Override
    public void setBrightnessValueCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setBrightnessValueCallback(callback, handler);
    }

    @Override
    public void setColorTemperatureCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setColorTemperatureCallback(callback, handler);
    }

    @Override
    public void setLiveHdrStateCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setLiveHdrStateCallback(callback, handler);
    }

    @Override
    public void setLightConditionCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setLightConditionCallback(callback, handler);
    }

    @Override
    public void setAutoFramingInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setAutoFramingInfoCallback(callback, handler);
    }

    @Override
    public void setDynamicShotInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setDynamicShotInfoCallback(callback, handler);
    }

    @Override
    public void setMultiViewInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setMultiViewInfoCallback(callback, handler);
    }

    @Override
    public void setAdaptiveLensModeInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setAdaptiveLensModeInfoCallback(callback, handler);
    }

    @Override
    public void setPalmDetectionEventCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setPalmDetectionEventCallback(callback, handler);
    }

    @Override
    public void setQRCodeDetectionEventCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setQRCodeDetectionEventCallback(callback, handler);
    }

    @Override
    public void setAgifEventCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setAgifEventCallback(callback, handler);
    }

    @Override
    public void setSwFaceDetectionEventCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setSwFaceDetectionEventCallback(callback, handler);
    }

    @Override
    public void setStillCaptureProgressCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setStillCaptureProgressCallback(callback, handler);
    }

    @Override
    public void setCompositionGuideEventCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setCompositionGuideEventCallback(callback, handler);
    }

    @Override
    public void setSingleBokehEventCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setSingleBokehEventCallback(callback, handler);
    }

    @Override
    public void setObjectDetectionInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setObjectDetectionInfoCallback(callback, handler);
    }

    @Override
    public void setHandGestureDetectionInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setHandGestureDetectionInfoCallback(callback, handler);
    }

    @Override
    public void setSceneDetectionInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setSceneDetectionInfoCallback(callback, handler);
    }

    @Override
    public void setFaceAlignmentEventCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setFaceAlignmentEventCallback(callback, handler);
    }

    @Override
    public void setBurstShotFpsCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setBurstShotFpsCallback(callback, handler);
    }

    @Override
    public void setNaturalBlurInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setNaturalBlurInfoCallback(callback, handler);
    }

    @Override
    public void setSceneDetectionEventCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setSceneDetectionEventCallback(callback, handler);
    }

    /**
     * Default state -1 for makers without post processing.
     */
    @Override
    public int getCurrentPostProcessState() {
        return -1;
    }

    @Override
    public void setDofMultiInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setDofMultiInfoCallback(callback, handler);
    }

    @Override
    public void setObjectTrackingInfoCallback(MakerCallback callback, Handler handler) {
        mMakerCallbackManager.setObjectTrackingInfoCallback(callback, handler);
    }

    /**
     * Does nothing when the value is unchanged, including null to null. A change to null is stored
     * without logging. A non-null change is logged and, with logging on, sent as message type 3.
     */
    protected void setDynamicFovStreamType(TotalCaptureResult totalCaptureResult) {
        Integer dynamicFovStreamType = SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SENSOR_STREAM_TYPE);
        if (Objects.equals(dynamicFovStreamType, mDFovStreamType)) {
            return;
        }

        mDFovStreamType = dynamicFovStreamType;
        if (dynamicFovStreamType != null) {
            CLog.i(TAG, "set dynamicFovStreamType: %s ", SensorStreamType.valueOf(dynamicFovStreamType));
            if (mEnableCameraLogging) {
                PostProcessThread.sendLoggingMessage(3,
                        0,
                        0,
                        SensorStreamType.valueOf(dynamicFovStreamType).toString());
            }
        }
    }

    protected void setFirstRecorderSurface(Surface surface) {
        synchronized (mSurfaceLock) {
            mFirstRecorderSurface = surface;
        }
    }

    protected void setMainPreviewSurface(Surface surface) {
        synchronized (mSurfaceLock) {
            mMainPreviewSurface = surface;
        }
    }

    protected void setMainPreviewSurfaceSize(Size size) {
        synchronized (mSurfaceLock) {
            mMainPreviewSurfaceSize = size;
        }
    }

    /**
     * Maps flip mode to the mirror value: horizontal gives 3, vertical gives 2, and null or any
     * other mode gives 0 (null also logs a warning).
     */
    protected void setMirrorMode(DeviceConfiguration.Parameters.SensorFlipMode sensorFlipMode) {
        if (sensorFlipMode == null) {
            CLog.w(TAG, "setMirrorMode : sensorFlipMode is null.");
            mMirrorMode = 0;
            return;
        }
        switch (sensorFlipMode) {
            case FLIP_MODE_HORIZONTAL:
                mMirrorMode = 3;
                break;
            case FLIP_MODE_VERTICAL:
                mMirrorMode = 2;
                break;
            default:
                mMirrorMode = 0;
        }
    }

    /**
     * Stored under the surface lock like the other surfaces.
     */
    protected void setPreviewExtraSurface(Surface osdSurface) {
        synchronized (mSurfaceLock) {
            mPreviewExtraSurface = osdSurface;
        }
    }

    /**
     * Default rejects every command; makers that support private commands override this.
     */
    protected int setPrivateCommandInternal(MakerPrivateCommand privateCommand) {
        throw new UnsupportedOperationException("MakerBase variants cannot support setPrivateCommandInternal");
    }

    /**
     * Logs before the null checks, then requires a CONNECTED session. Only then is the value
     * translated, so the flip-mode orientation rule applies before the internal setter runs.
     */
    @Override
    public synchronized <T> void setPrivateSetting(MakerPrivateKey<T> privateKey, T value) {
        CLog.v(getMakerTag(), "setPrivateSetting - %s : %s", privateKey, StringUtils.deepToString(value));
        ConditionChecker.checkNotNull(privateKey, "privateKey");
        ConditionChecker.checkNotNull(value, "value");

        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        T translatedValue = translatePrivateSetting(privateKey, value);
        setPrivateSettingInternal(privateKey, translatedValue);
    }

    /**
     * With a setter, IllegalStateException and ClassCastException are logged and swallowed.
     * Without a setter, the key is rejected only if it is absent from the union of all maps. A key
     * present only in the repeating map is therefore accepted and applied. The repeating executor
     * runs even after a swallowed setter failure, and its CamAccessException becomes
     * InvalidOperationException.
     */
    protected <T> void setPrivateSettingInternal(MakerPrivateKey<T> privateKey, T value) {
        if (getMakerPrivateKeySetterExecutionMap().containsKey(privateKey)) {
            try {
                Objects.requireNonNull(getMakerPrivateKeySetterExecutionMap().get(privateKey)).accept(value);
            } catch (IllegalStateException | ClassCastException ise) {
                CLog.w(getMakerTag(), "setPrivateSettingInternal fail - " + ise);
            }
        } else if (!getAvailableMakerPrivateKeys().contains(privateKey)) {
            throw new UnsupportedOperationException(String.format(Locale.UK, "privateKey: %s is not supported in %s", privateKey, getMakerTag().toString()));
        }

        if (getApplyRepeatingKeyExecutionMap().containsKey(privateKey)) {
            try {
                Objects.requireNonNull(getApplyRepeatingKeyExecutionMap().get(privateKey)).apply(value);
            } catch (CamAccessException e) {
                throw new InvalidOperationException("setPrivateSettingInternal fail - ", e);
            }
        }
    }

    /**
     * Keys in the secure key set are not logged, so their values never reach the log. Ignored keys
     * return before the CONNECTED check. All other keys are written into the builders for the
     * current device id.
     */
    @Override
    public synchronized <T> void setPublicSetting(CaptureRequest.Key<T> key, T value) {
        ConditionChecker.checkNotNull(key, "CaptureRequest key");
        if (!MakerPublicKey.SECURE_MAKER_PUBLIC_REQUEST_KEY.contains(key)) {
            CLog.v(TAG, "setPublicSetting - %s : %s", key, StringUtils.deepToString(value));
        }
        if (mIgnoredPublicSettingList.contains(key)) {
            CLog.v(TAG, "setPublicSetting %s is ignored", key);
        } else {
            getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
            SemCaptureRequest.set(mPreviewRequestBuilderMap, mCamDevice.getId(), key, value);
            SemCaptureRequest.set(mPictureRequestBuilderMap, mCamDevice.getId(), key, value);
            // Record builders get the value only for video makers. Other makers write to the
            // preview and picture builders only.
            if (MakerInterface.MAKER_TYPE_VIDEO == getMakerType()) {
                SemCaptureRequest.set(mRecordRequestBuilderMap, mCamDevice.getId(), key, value);
            }
        }
    }

    /**
     * Stores any change, null included; with logging on, the new id is sent as message type 2.
     */
    protected void setRunningPhysicalId(TotalCaptureResult result) {
        String runningPhysicalId = SemCaptureResult.get(result, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
        if (!Objects.equals(runningPhysicalId, mRunningPhysicalId)) {
            mRunningPhysicalId = runningPhysicalId;
            CLog.i(TAG, "set runningPhysicalId: %s ", runningPhysicalId);
            if (mEnableCameraLogging) {
                PostProcessThread.sendLoggingMessage(2,
                        0,
                        0,
                        mRunningPhysicalId);
            }
        }
    }

    protected void setSecondRecorderSurface(Surface surface) {
        synchronized (mSurfaceLock) {
            mSecondRecorderSurface = surface;
        }
    }

    /**
     * Does nothing in the "arcore" mode or when no session key names exist. Otherwise only
     * settings whose key names appear in the list are written, to the preview and picture builders
     * and, for video makers, to the record builders. mCamDevice must be set before this runs.
     */
    protected <T> void setSessionKeys(List<String> availableSessionKeyNames, Map<CaptureRequest.Key<?>, Object> allPublicSettings) {
        if (Objects.equals(getOperationMode(), "arcore")) {
            CLog.i(TAG, "setSessionKeys - unsupported operation mode");
            return;
        }

        if (availableSessionKeyNames.size() == 0) {
            CLog.i(TAG, "setSessionKeys - availableSessionKeyNames is empty");
            return;
        }

        // Raw key types let each value be written without a matching generic type; the value type
        // comes from the map as stored.
        for (Map.Entry<CaptureRequest.Key<?>, Object> entry : allPublicSettings.entrySet()) {
            CaptureRequest.Key key = entry.getKey();
            Object value = entry.getValue();
            if (availableSessionKeyNames.contains(key.getName())) {
                CLog.i(TAG, "setSessionKeys - %s : %s", key, value);
                SemCaptureRequest.set(mPreviewRequestBuilderMap, mCamDevice.getId(), key, value);
                SemCaptureRequest.set(mPictureRequestBuilderMap, mCamDevice.getId(), key, value);
                if (MakerInterface.MAKER_TYPE_VIDEO == getMakerType()) {
                    SemCaptureRequest.set(mRecordRequestBuilderMap, mCamDevice.getId(), key, value);
                }
            } else {
                CLog.i(TAG, "setSessionKeys - %s : %s is not available", key, value);
            }
        }
    }

    /**
     * The latch is counted down as the first step of run, before initializeMaker, so
     * joinInitializeMakerThread's await waits only for the thread to start and its join waits for
     * the work itself. The thread runs at maximum priority.
     */
    protected void startInitializeMakerThread(CamCapability camCapability) {
        mMakerInitializingLatch = new CountDownLatch(1);
        mMakerInitializingThread = new Thread(TAG + " Initializing Thread") {
            @Override
            public void run() {
                TraceWrapper.traceBegin(TAG + "-initMaker");
                CLog.i(TAG, "run InitializeMakerThread");
                mMakerInitializingLatch.countDown();
                initializeMaker(camCapability);
                TraceWrapper.traceEnd();
            }
        };
        mMakerInitializingThread.setPriority(Thread.MAX_PRIORITY);
        mMakerInitializingThread.start();
    }

    /**
     * Requires CONNECTED, a main preview surface and its size; a failed null check is turned into
     * InvalidOperationException. The device must be repeating preview or record. Without a
     * registered snapshot callback nothing is copied. Otherwise a direct buffer sized for NV21 at
     * the surface size is filled from the surface, and any RuntimeException from the copy or the
     * callback is reported through onError.
     */
    @Override
    public synchronized void takePreviewSnapShot() {
        CLog.i(TAG, "takePreviewSnapShot E");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        try {
            ConditionChecker.checkNotNull(mMainPreviewSurface, "previewSurface");
            ConditionChecker.checkNotNull(getMainPreviewSurfaceSize(), "previewSurfaceSize");
        } catch (IllegalArgumentException iae) {
            throw new InvalidOperationException(iae);
        }

        if ((CamDeviceRepeatingState.REPEATING_PREVIEW != mCamDevice.getRepeatingState().getId())
                && (CamDeviceRepeatingState.REPEATING_RECORD != mCamDevice.getRepeatingState().getId())) {
            throw new InvalidOperationException("RepeatingState is not REPEATING_PREVIEW or not REPEATING_RECORD");
        }

        PreviewSnapShotCallback callback = mMakerCallbackManager.getPreviewSnapShotCallback();
        if (callback != null) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(ImageUtils.getNV21BufferSize(getMainPreviewSurfaceSize()));
            try {
                NativeUtils.putByteBufferFromSurface(mMainPreviewSurface, buffer);
                callback.onPreviewSnapShotTaken(buffer, getMainPreviewSurfaceSize(), mCamDevice);
            } catch (RuntimeException eie) {
                callback.onError(mCamDevice);
            }
        }
        CLog.i(TAG, "takePreviewSnapShot X");
    }

    @SuppressWarnings("resource")
    @SuppressLint("SwitchIntDef")
    protected boolean usePartialCaptureResult() {
        // Shooting mode ids 3, 13, 16, 20, 28 and 35 always give false. For any other mode the
        // result follows the device capability's partial result flag, and a null device or
        // capability gives false.
        int makerShootingModeId = getMakerShootingMode();
        boolean usePartialResult = false;
        if (makerShootingModeId != 3
                && makerShootingModeId != 13
                && makerShootingModeId != 16
                && makerShootingModeId != 20
                && makerShootingModeId != 28
                && makerShootingModeId != 35) {
            CamCapability camCapability = null;
            CamDevice camDevice = mCamDevice;
            if (camDevice != null) {
                camCapability = camDevice.getCamCapability();
            }
            usePartialResult = (camCapability != null && camCapability.getRequestPartialResultAvailable());
        }
        return usePartialResult;
    }

    /**
     * @param picFormat       picture format to check
     * @param dynamicShotInfo current dynamic shot info
     * @param dFovStreamType  D-FoV stream type
     * @param sensorIndex     sensor index
     * @return PicType
     */
    protected final PictureDataInfo.PicType getPicType(PictureDataInfo.PicFormat picFormat, DynamicShotInfo dynamicShotInfo, Integer dFovStreamType, int sensorIndex) {
        // RAW pictures prefer the raw size configs and fall back to the compressed ones; other
        // formats use the compressed ones. The dynamic FOV test wins first, then a match on the
        // third stream, then one on the second, and FIRST otherwise. Example: a RAW picture with
        // no second stream configured and a third config matching the capture id and pixel mode
        // returns THIRD.
        PicCbImgSizeConfig secondPictureImgSize;
        PicCbImgSizeConfig thirdPictureImgSize;
        if (Objects.equals(PictureDataInfo.PicFormat.RAW, picFormat)) {
            secondPictureImgSize = Optional.<PicCbImgSizeConfig>ofNullable(mSecondRawPicCbImgSizeConfig)
                    .orElse(mSecondCompPicCbImgSizeConfig);
            thirdPictureImgSize = Optional.<PicCbImgSizeConfig>ofNullable(mThirdRawPicCbImgSizeConfig)
                    .orElse(mThirdCompPicCbImgSizeConfig);
        } else {
            secondPictureImgSize = mSecondCompPicCbImgSizeConfig;
            thirdPictureImgSize = mThirdCompPicCbImgSizeConfig;
        }
        if (isDynamicFovSecondPicTypeSelected(secondPictureImgSize, picFormat, dFovStreamType)) {
            CLog.d(TAG, "getPicType(%s) - dFovStreamType %d, picType %s", picFormat, dFovStreamType, PictureDataInfo.PicType.SECOND);
            return PictureDataInfo.PicType.SECOND;
        } else if (isSupportThirdPic(picFormat) && isPicCbImgSizeSelected(thirdPictureImgSize, dynamicShotInfo, sensorIndex)) {
            CLog.d(TAG, "getPicType(%s) - picType %s, %s", picFormat, PictureDataInfo.PicType.THIRD, thirdPictureImgSize);
            return PictureDataInfo.PicType.THIRD;
        } else if (isSupportSecondPic(picFormat) && isPicCbImgSizeSelected(secondPictureImgSize, dynamicShotInfo, sensorIndex)) {
            CLog.d(TAG, "getPicType(%s) - picType %s, %s", picFormat, PictureDataInfo.PicType.SECOND, secondPictureImgSize);
            return PictureDataInfo.PicType.SECOND;
        }
        CLog.d(TAG, "getPicType(%s) - picType %s", picFormat, PictureDataInfo.PicType.FIRST);
        return PictureDataInfo.PicType.FIRST;
    }


    /**
     * A repeating-apply action that may throw CamAccessException. setPrivateSettingInternal wraps
     * that exception in InvalidOperationException and ignores the returned value.
     */
    @FunctionalInterface
    protected interface ApplyRepeatingKeyExecutor<T, R> {
        R apply(T t) throws CamAccessException;
    }

}
