/*
 * Wraps one camera2 CameraDevice behind the CamDevice API. It builds capture sessions from a
 * SessionConfig, owns the ImageReaders and surfaces those sessions write to, and starts, restarts
 * and stops repeating and single requests. Session creation first tears down the old session's
 * callbacks in prepareCreateCaptureSession. It then fills the output configuration list from the
 * preview surface, preview readers, picture, depth and thumbnail readers and record surfaces, and
 * hands that list to the framework; the result arrives later in CaptureSessionStateCallback.
 * Request calls are delegated to whichever CamDeviceRepeatingState object is current, and
 * setRepeatingState switches among the stopped, preview, picture, record and burst-picture-record
 * states. Session, surface and repeating-state fields are changed under mInterfaceLock, and
 * session events reach the client as tasks posted to a handler from CamDeviceHandlerManager.
 */
package com.samsung.android.camera.core2.device;

import static com.samsung.android.camera.core2.container.SessionConfig.checkValidImageCbConfig;
import static com.samsung.android.camera.core2.container.SessionConfig.checkValidSurfaceConfig;
import static com.samsung.android.camera.core2.device.CamDeviceChecker.checkNotNull;
import static com.samsung.android.camera.core2.device.CamDeviceUtils.checkBlockingImageReader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import com.google.ar.core.Session;
import com.google.ar.core.SharedCamera;
import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRepeatingRequestCnt;
import com.samsung.android.camera.core2.CamDeviceRepeatingState;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import com.samsung.android.camera.core2.CamDeviceRequestOptions.PictureRequestType;
import com.samsung.android.camera.core2.PublicMetadata;
import com.samsung.android.camera.core2.callback.forwarder.CamDeviceStateCallbackForwarder;
import com.samsung.android.camera.core2.container.PictureDataInfo;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.container.SessionConfig.DepthCbConfigCollector;
import com.samsung.android.camera.core2.container.SessionConfig.ImageCbConfig;
import com.samsung.android.camera.core2.container.SessionConfig.PicCbConfigCollector;
import com.samsung.android.camera.core2.container.SessionConfig.PreviewCbConfigCollector;
import com.samsung.android.camera.core2.container.SessionConfig.PreviewExtraSurfaceConfig;
import com.samsung.android.camera.core2.container.SessionConfig.PreviewSurfaceConfig;
import com.samsung.android.camera.core2.container.SessionConfig.SurfaceConfig;
import com.samsung.android.camera.core2.container.SessionConfig.SurfaceConfigCollector;
import com.samsung.android.camera.core2.device.CamDeviceCaptureRequestGroup.CaptureRequestTarget;
import com.samsung.android.camera.core2.device.CamDevicePrevTypeImgAvailableCallback.PrevType;
import com.samsung.android.camera.core2.device.CamDeviceUtils.PictureData;
import com.samsung.android.camera.core2.device.CamDeviceUtils.PictureData.ImageStream;
import com.samsung.android.camera.core2.device.CamDeviceUtils.PictureRequestInfo;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.local.parameter.SemCameraParameter;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.util.BlockingImageReader;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.MemoryUtils;
import com.samsung.android.camera.core2.util.StringUtils;
import com.samsung.android.compat.SemCompat;
import com.sec.android.app.TraceWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

class CamDeviceImpl extends CamDevice {
    /**
     * Per-instance log tag that carries the camera id, so log lines from several open devices can
     * be told apart.
     */
    private final CLog.Tag TAG;

    private final Context mContext;
    private final CamCapability mCamCapability;
    /**
     * Logical camera id taken from the capability. It is the id used to read and write entries in
     * the request builder maps, and the fallback physical id when ArCore app surfaces are
     * registered.
     */
    private final String mId;
    /**
     * Id of the camera used before this one, or null. When set, onOpened sends the pair (mLastId,
     * mId) to the device as a device-switching parameter.
     */
    private final String mLastId;
    /**
     * Client callback wrapped by CamDeviceStateCallbackForwarder together with the handler chosen
     * in the constructor; the device-level events in CameraDeviceStateCallbacks are reported
     * through it.
     */
    private final StateCallback mStateCallback;
    private final Session mSharedSession;
    /**
     * True only when both an ArCore Session and a SharedCamera were passed in. In that mode ArCore
     * surfaces are added to every session, and high-speed sessions, recording, triggers and burst
     * calls are refused.
     */
    private final boolean mIsSupportArCore;
    private final SharedCamera mSharedCamera;
    /**
     * Owns the background, image-reader, picture, shutter and session-callback handlers. Its
     * background thread starts in the constructor and is stopped, together with the image reader
     * thread, in close().
     */
    private final CamDeviceHandlerManager mCamDeviceHandlerManager;
    /**
     * Handed to the framework through getCameraDeviceStateCallback; its onOpened is what sets
     * mCameraDevice.
     */
    private final CameraDevice.StateCallback mCameraDeviceStateCallback = new CameraDeviceStateCallbacks();

    /**
     * Null until CameraDeviceStateCallbacks.onOpened stores it under mInterfaceLock, so calls that
     * use it before that point fail or hit the null checks in setCameraAudioRestriction and
     * setParameters.
     */
    private CameraDevice mCameraDevice;
    /**
     * Current session. It is set in onConfigured, cleared by onConfigureFailed, and cleared by
     * onClosed only when the closed session is this one.
     */
    private CameraCaptureSession mCaptureSession;
    private Surface mMainPreviewSurface;
    /**
     * Non-null only when the last session was built from a preview size without a Surface.
     * addMainPreviewSurface adds the real Surface to it and finalizes it.
     */
    private OutputConfiguration mDeferredPreviewOutputConfiguration;

    /**
     * Extra preview output. Depending on its config it either shares the main preview's output
     * configuration or gets its own output; it is reset to null at the start of each session's
     * surface setup.
     */
    private Surface mPreviewExtraSurface;

    /**
     * Record outputs. They are null whenever the session config had no valid record surface, which
     * makes the record paths fail with NO_RECORD_SURFACE if a count asks for them.
     */
    private Surface mFirstRecordSurface;
    private Surface mSecondRecordSurface;

    /**
     * Preview and preview-depth readers are closed and rebuilt for every session. The
     * picture-depth and thumbnail readers are BlockingImageReaders that are reused across sessions
     * when size and format still match.
     */
    private ImageReader mMainPreviewImageReader;
    private ImageReader mSubPreviewImageReader;
    private ImageReader mPreviewDepthImageReader;
    private BlockingImageReader mPictureDepthImageReader;
    private BlockingImageReader mThumbnailImageReader;

    /**
     * Maps a session to the client callback it must report to. It is a plain HashMap because every
     * read and write of it happens inside a synchronized (mInterfaceLock) block.
     */
    private final Map<CameraCaptureSession, SessionStateCallback> mSessionStateCbMappingTable = new HashMap<>();
    /**
     * Preview callbacks keyed by the reader they listen to. When a reader is closed its entry is
     * removed, so each newly created reader starts with no callback until a setter registers one
     * again.
     */
    private final Map<ImageReader, PreviewCallback> mPreviewCbMappingTable = new ConcurrentHashMap<>();
    private final Map<ImageReader, PreviewDepthCallback> mPreviewDepthCbMappingTable = new ConcurrentHashMap<>();
    /**
     * Picture-side callbacks keyed by the session they were set on. onClosed removes a session's
     * entries from all five tables, so callbacks never carry over to a later session.
     */
    private final Map<CameraCaptureSession, PictureCallback> mPictureCbMappingTable = new ConcurrentHashMap<>();
    private final Map<CameraCaptureSession, MultiPictureCallback> mMultiPictureCbMappingTable = new ConcurrentHashMap<>();
    private final Map<CameraCaptureSession, ThumbnailCallback> mThumbnailCbMappingTable = new ConcurrentHashMap<>();
    private final Map<CameraCaptureSession, BurstPictureCallback> mBurstPictureCbMappingTable = new ConcurrentHashMap<>();
    private final Map<CameraCaptureSession, PictureDepthCallback> mPictureDepthCbMappingTable = new ConcurrentHashMap<>();
    /**
     * Per-CaptureRequest picture info; this class only hands the map out through its getter.
     */
    private final Map<CaptureRequest, PictureRequestInfo> mPictureRequestInfoMappingTable = new ConcurrentHashMap<>();
    /**
     * A skip-list map keeps picture data ordered by timestamp, so holders of the getter can make
     * ordered and range lookups, not only exact ones.
     */
    private final ConcurrentNavigableMap<Long, PictureData> mTimestampToPictureDataMappingTable = new ConcurrentSkipListMap<>();

    /**
     * One instance per repeating state, each bound to this device. mRepeatingState always points
     * at one of these five, and the public request calls delegate to it.
     */
    private final CamDeviceRepeatingState mRepeatingStopped = new CamDeviceRepeatingStateStopped(this);
    private final CamDeviceRepeatingState mRepeatingPreview = new CamDeviceRepeatingStatePreview(this);
    private final CamDeviceRepeatingState mRepeatingPicture = new CamDeviceRepeatingStatePicture(this);
    private final CamDeviceRepeatingState mRepeatingRecord = new CamDeviceRepeatingStateRecord(this);
    private final CamDeviceRepeatingState mRepeatingBurstPicRecord = new CamDeviceRepeatingStateBurstPicRecord(this);
    /**
     * Guards the session, device, surfaces, readers, builder maps and repeating state across the
     * client's calling threads and the framework's callback threads.
     */
    private final Object mInterfaceLock = new Object();

    /**
     * Builders keyed by (camera id, physical id set). They are replaced from the SessionConfig's
     * builder config on every session creation, and the request groups read them with index 0 for
     * preview and 1 for record.
     */
    private Map<Pair<String, Set<String>>, CaptureRequest.Builder> mPreviewRequestBuilderMap;
    private Map<Pair<String, Set<String>>, CaptureRequest.Builder> mPictureRequestBuilderMap;
    private Map<Pair<String, Set<String>>, CaptureRequest.Builder> mRecordRequestBuilderMap;

    /**
     * Holds at most one capture callback per concrete class, because registering a new one of the
     * same class replaces the old. The map is cleared on session change and close, after
     * forwarding has been disabled on each entry.
     */
    private final Map<Class<?>, CamDeviceCaptureCallback<?>> mCamDeviceCaptureCallbackMap = new ConcurrentHashMap<>();
    /**
     * Picture readers by request type. A type is absent when the current session config had no
     * valid picture config for it.
     */
    private final Map<PictureRequestType, BlockingImageReader> mPicImageReaderMap = new ConcurrentHashMap<>();

    private SessionMode mSessionMode = SessionMode.DEFAULT;
    /**
     * Picture request types whose reader already has an image listener installed.
     * registerPicImageReaderCallback adds to it, and clearPicImageReader removes a type so a
     * recreated reader gets a listener again.
     */
    private final EnumSet<PictureRequestType> mCurrentPictureRequestTypeSet = EnumSet.noneOf(PictureRequestType.class);
    private CamDeviceRepeatingState mRepeatingState = mRepeatingStopped;
    /**
     * Starts with count 0, so awaiting it returns at once until setCamDeviceReadyLatchEnable arms
     * a latch with count 1; onReady counts it down.
     */
    private CountDownLatch mCamDeviceReadyLatch = new CountDownLatch(0);
    /**
     * Volatile because setCaptureState writes it without taking mInterfaceLock, while
     * getCaptureState may be read from other threads.
     */
    private volatile CaptureState mCaptureState = CaptureState.IDLE;

    /**
     * Counts from the last normal-mode preview or record start. restartPreviewRepeatingInternal
     * and restartRecordRepeatingInternal reuse them, and the capture-request-list builders treat
     * any value above zero as 1.
     */
    private int mMainPreviewCbRequestCnt;
    private int mSubPreviewCbRequestCnt;
    private int mMainPreviewRequestCnt;
    private int mPreviewDepthRequestCnt;
    private int mArCoreRequestCnt;
    private int mPreviewExtraRequestCnt;

    private int mFirstRecordRequestCnt;
    private int mSecondRecordRequestCnt;

    /**
     * Counts from the last high-speed start. They are reused as they are, without clamping, by the
     * high-speed restarts and by the request-list builders when isHighSpeedRequests is true.
     */
    private int mMainCHSPreviewCbRequestCnt;
    private int mSubCHSPreviewCbRequestCnt;
    private int mMainCHSPreviewRequestCnt;
    private int mCHSPreviewExtraRequestCnt;
    private int mCHSRecordRequestCnt;

    private long mLatestPreviewTimestamp;
    /**
     * Increases by one for each request group built. The value is passed to
     * CamDeviceCaptureRequestGroup, so every group gets its own number.
     */
    private long mRequestBuildNumber;
    /**
     * The callbacks from the most recent starts, kept so the restart methods can start again
     * without the client passing them in.
     */
    private PreviewStateCallback mLatestPreviewStateCallback;
    private RecordStateCallback mLatestRecordStateCallback;
    /**
     * Set when a session is requested and cleared when it is configured or fails. While it is set,
     * close() can still report onDeviceClosed to a client whose session has not yet been mapped.
     */
    private SessionStateCallback mLatestSessionStateCallback;
    private CamDeviceRequestOptions mLatestBurstRequestOptions;
    /**
     * Set once by close(). It makes later close() calls return at once, and makes onConfigured
     * drop a session that finishes configuring after the device was closed.
     */
    private boolean mIsClosed;

    /**
     * Builds a device from a CamDeviceConfig with no ArCore session or shared camera, so the
     * instance is never in ArCore mode.
     */
    CamDeviceImpl(CamDeviceConfig config) throws CamDeviceException {
        this(config.getContext()
                , null
                , null
                , config.getStateCallback()
                , config.getCamCapability()
                , config.getHandler()
                , config.getLastCameraId());
    }

    /**
     * Convenience form with no previous camera id, so onOpened sends no device-switching
     * parameter.
     */
    CamDeviceImpl(Context context, Session sharedSession, SharedCamera sharedCamera, StateCallback stateCallback,
            CamCapability camCapability, Handler stateHandler) throws CamDeviceException {
        this(context, sharedSession, sharedCamera, stateCallback, camCapability, stateHandler, null);
    }

    /**
     * Checks the required arguments, picks the handler for state callbacks, and starts the
     * background handler thread so handlers exist before any session is created. Checker failures
     * are rethrown as CamDeviceException with type ILLEGAL_ARGUMENT.
     */
    CamDeviceImpl(Context context, Session sharedSession, SharedCamera sharedCamera, StateCallback stateCallback,
            CamCapability camCapability, Handler stateHandler, String lastId) throws CamDeviceException {
        TAG = new CLog.Tag("CamDeviceImpl-" + camCapability.getCameraId());
        try {
            ConditionChecker.checkNotNull(context, "context");
            ConditionChecker.checkNotNull(stateCallback, "callback");
            ConditionChecker.checkNotNull(camCapability, "camCapability");
        } catch (IllegalArgumentException e) {
            throw new CamDeviceException(CamDeviceException.Type.ILLEGAL_ARGUMENT, e);
        }

        mContext = context;
        mCamCapability = camCapability;
        mId = mCamCapability.getCameraId();
        mLastId = lastId;

        Handler internalStateHandler = stateHandler;

        // With no handler given, the current thread's looper is used, and the main looper if the
        // current thread has none. For example, a call from a plain worker thread delivers state
        // callbacks on the main thread.
        if (stateHandler == null) {
            Looper looper = Looper.myLooper();
            if (looper == null) {
                looper = Looper.getMainLooper();
                if (looper == null) {
                    throw new CamDeviceException(CamDeviceException.Type.ILLEGAL_ARGUMENT,
                            "No handler given, and current thread has no looper!");
                }
            }
            internalStateHandler = new Handler(looper);
        }

        mStateCallback = CamDeviceStateCallbackForwarder.newInstance(stateCallback, internalStateHandler);
        mSharedSession = sharedSession;
        mSharedCamera = sharedCamera;
        // Both ArCore objects are required; passing only one of them yields an ordinary device.
        mIsSupportArCore = (mSharedSession != null) && (mSharedCamera != null);
        mCamDeviceHandlerManager = new CamDeviceHandlerManager(this);
        mCamDeviceHandlerManager.startBackgroundHandlerThread();
        CLog.i(TAG, "CamDeviceImpl is created : Id %s, LastId %s, IsSupportArCore %b", mId, mLastId, mIsSupportArCore);
    }

    /**
     * Locks the map itself, the same monitor registerCamDeviceCaptureCallback uses, so a
     * registration cannot slip in between disabling the old callbacks and clearing the map. Each
     * entry has forwarding disabled before it is dropped.
     */
    private void clearCamDeviceCaptureCallbacks() {
        synchronized (mCamDeviceCaptureCallbackMap) {
            for (Map.Entry<Class<?>, CamDeviceCaptureCallback<?>> entry : mCamDeviceCaptureCallbackMap.entrySet()) {
                entry.getValue().disableForwardCallback();
            }
            mCamDeviceCaptureCallbackMap.clear();
        }
    }

    private void clearDepthImageReaders() {
        clearPreviewDepthImageReader();
        clearPictureDepthImageReader();
    }

    /**
     * The callback mapping is removed before the reader closes. Closing happens while holding the
     * reader's own monitor, so any code that synchronizes on the same reader object is not running
     * on it at that moment.
     */
    private void clearMainPreviewImageReader() {
        if (mMainPreviewImageReader != null) {
            mPreviewCbMappingTable.remove(mMainPreviewImageReader);
            synchronized (mMainPreviewImageReader) {
                CLog.i(TAG, "clearMainPreviewImageReader");
                mMainPreviewImageReader.close();
                mMainPreviewImageReader = null;
            }
        }
    }

    /**
     * Closes the picture-depth reader under its own monitor. This runs only when a session has no
     * valid picture-depth config, in high-speed mode, or on close(); otherwise the reader is
     * reused.
     */
    private void clearPictureDepthImageReader() {
        if (mPictureDepthImageReader != null) {
            synchronized (mPictureDepthImageReader) {
                CLog.i(TAG, "clearPictureDepthImageReader");
                mPictureDepthImageReader.close();
                mPictureDepthImageReader = null;
            }
        }
    }

    /**
     * Like the main preview reader, the callback mapping is dropped before the close, so a depth
     * callback never points at a closed reader.
     */
    private void clearPreviewDepthImageReader() {
        if (mPreviewDepthImageReader != null) {
            mPreviewDepthCbMappingTable.remove(mPreviewDepthImageReader);
            synchronized (mPreviewDepthImageReader) {
                CLog.i(TAG, "clearPreviewDepthImageReader");
                mPreviewDepthImageReader.close();
                mPreviewDepthImageReader = null;
            }
        }
    }

    /**
     * Closes both preview callback readers; used from close().
     */
    private void clearPreviewImageReaders() {
        clearMainPreviewImageReader();
        clearSubPreviewImageReader();
    }

    /**
     * Same steps as the main preview reader, for the sub preview reader; both readers share
     * mPreviewCbMappingTable.
     */
    private void clearSubPreviewImageReader() {
        if (mSubPreviewImageReader != null) {
            mPreviewCbMappingTable.remove(mSubPreviewImageReader);
            synchronized (mSubPreviewImageReader) {
                CLog.i(TAG, "clearSubPreviewImageReader");
                mSubPreviewImageReader.close();
                mSubPreviewImageReader = null;
            }
        }
    }

    /**
     * Closes the thumbnail reader under its own monitor and nulls the field, so the next session
     * with a thumbnail config builds a new one.
     */
    private void clearThumbnailImageReader() {
        if (mThumbnailImageReader != null) {
            synchronized (mThumbnailImageReader) {
                CLog.i(TAG, "clearThumbnailImageReader");
                mThumbnailImageReader.close();
                mThumbnailImageReader = null;
            }
        }
    }

    /**
     * Replaces any current session. It tears down the old session's bookkeeping, builds readers
     * and output configurations for the new config, applies the camera parameters and asks the
     * framework for the session. Success or failure arrives later in CaptureSessionStateCallback.
     * Everything from teardown to the request runs under mInterfaceLock.
     */
    private void createCaptureSessionInternal(@NonNull SessionConfig sessionConfig, @NonNull SessionMode sessionMode)
            throws CamAccessException, CamDeviceException {
        TraceWrapper.traceBegin("Prepare-CreateCaptureSession");
        sessionConfig.dump();
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "createCaptureSessionInternal E");
            // The calling thread runs at maximum priority while the session is prepared, and is
            // set back to normal priority once the request has been handed to the framework, or
            // when preparing it fails.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            try {

                // Must come first: it stops repeating requests and empties the output
                // configuration list, so the steps below start from an empty list.
                prepareCreateCaptureSession();

                // Preview and record outputs are added before the callback readers; the order of
                // additions is the order of the list passed to SessionConfiguration.
                prepareSurfaceConfigs(sessionConfig.surfaceConfigCollector, sessionMode);
                preparePreviewImageReaders(sessionConfig.previewCbConfigCollector);

                // Besides choosing the session type, this prepares the picture, depth and
                // thumbnail readers in DEFAULT mode, or closes them in HIGH_SPEED mode, so it also
                // adds outputs to the list.
                int sessionType = getSessionType(sessionConfig, sessionMode);

                // The builder maps are taken before the session exists, so requests built after
                // onConfigured use the builders that match this session's outputs.
                mPreviewRequestBuilderMap = sessionConfig.builderConfig.getPreviewRequestBuilderMap();
                mPictureRequestBuilderMap = sessionConfig.builderConfig.getPictureRequestBuilderMap();
                mRecordRequestBuilderMap = sessionConfig.builderConfig.getRecordRequestBuilderMap();

                // Wraps the client callback so framework session events update this object's
                // fields before being posted to the client.
                CameraCaptureSession.StateCallback captureSessionStateCallback
                        = new CaptureSessionStateCallback(sessionConfig.callback);

                // In ArCore mode every ArCore surface gets its own output, created with stream
                // option 1, and the session callback is wrapped by the shared camera so ArCore
                // also sees the session events.
                if (mIsSupportArCore) {
                    for (Surface surface : mSharedCamera.getArCoreSurfaces()) {
                        mOutputConfigurationList.add(new Pair<>(createOutputConfiguration(surface, 1), null));
                    }

                    captureSessionStateCallback = mSharedCamera.createARSessionStateCallback(captureSessionStateCallback,
                            mCamDeviceHandlerManager.getBackgroundHandler());
                }

                // Parameters are applied to the device before the session is requested; an empty
                // parameter string or a failed apply aborts creation with a CamDeviceException.
                setCameraParameter(sessionConfig.cameraParameter);

                // Ends the synchronous trace begun on entry; the asynchronous
                // "CreateCaptureSession" trace started next is ended in onConfigured or
                // onConfigureFailed.
                TraceWrapper.traceEnd();
                try {
                    TraceWrapper.asyncTraceBegin("CreateCaptureSession", 0);
                    // Each pair holds an output configuration and its physical id; only the
                    // configuration is passed to the framework.
                    List<OutputConfiguration> outputConfigurations = mOutputConfigurationList
                            .stream()
                            .map(outputConfigurationPair -> outputConfigurationPair.first)
                            .collect(Collectors.toList());
                    // Session callbacks run on the background handler. If that handler is null,
                    // for example after close() stopped its thread, the runnable is dropped
                    // instead of failing.
                    Executor executor = runnable -> Optional.ofNullable(
                            mCamDeviceHandlerManager.getBackgroundHandler()).ifPresent(handler -> handler.post(runnable));
                    SessionConfiguration configuration = new SessionConfiguration(sessionType,
                            outputConfigurations,
                            executor,
                            captureSessionStateCallback);

                    // When a preview builder exists for (mId, no physical set), its built request
                    // becomes the session parameters; otherwise no session parameters are set.
                    Optional.ofNullable(SemCaptureRequest.findBuilder(mPreviewRequestBuilderMap, new Pair<>(mId, null)))
                            .ifPresent(requestBuilder -> configuration.setSessionParameters(requestBuilder.build()));

                    // The session mode is recorded only after the request has been handed over
                    // without throwing, so a failed request keeps the previous mode.
                    mCameraDevice.createCaptureSession(configuration);
                    setSessionMode(sessionMode);
                } catch (CameraAccessException e) {
                    throw new CamAccessException(e);
                } catch (SecurityException e) {
                    throw new CamAccessException(e);
                } catch (Exception e) {
                    throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
                }
                // Remembered so close() can still send onDeviceClosed if the device closes before
                // onConfigured maps this session.
                mLatestSessionStateCallback = sessionConfig.callback;
            } finally {
                // Runs whether or not the session request succeeds, so the thread's normal
                // priority is always restored.
                Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
            }
            CLog.i(TAG, "createCaptureSessionInternal X");
        }
    }

    /**
     * Creates a reader that holds at most 3 images at once and delivers frames on the main-preview
     * image reader handler. In ArCore mode its surface is also registered as the app surface,
     * under the config's physical id or mId when none is given.
     */
    private void createMainPreviewImageReader(@NonNull ImageCbConfig mainPreviewConfig) {
        CLog.i(TAG, "createMainPreviewImageReader");
        mMainPreviewImageReader = ImageReader.newInstance(Objects.requireNonNull(mainPreviewConfig.getImageSize())
                .getWidth(), mainPreviewConfig.getImageSize().getHeight(), mainPreviewConfig.getImageFormat(), 3);
        CamDevicePrevTypeImgAvailableCallback imgAvailableCallback = new CamDevicePrevTypeImgAvailableCallback(this,
                PrevType.MAIN_PREVIEW);
        mMainPreviewImageReader.setOnImageAvailableListener(imgAvailableCallback,
                mCamDeviceHandlerManager.getImageReaderHandler(ImageReaderHandlerType.MAIN_PREVIEW));

        if (mIsSupportArCore) {
            mSharedCamera.setAppSurfaces(Optional.ofNullable(mainPreviewConfig.getPhysicalId()).orElse(mId),
                    Collections.singletonList(mMainPreviewImageReader.getSurface()));
        }
    }

    /**
     * Builds an output with no surface group and no rotation; the stream option is passed through
     * SemCompat.
     */
    private OutputConfiguration createOutputConfiguration(Surface surface, int streamOption) {
        return SemCompat.semCreateOutputConfiguration(OutputConfiguration.SURFACE_GROUP_ID_NONE,
                surface, OutputConfiguration.ROTATION_0, streamOption);
    }

    /**
     * Reuses the existing reader for this type when checkBlockingImageReader accepts its size and
     * format, and then only updates the physical id and stream option. Otherwise it closes the old
     * reader and builds a new one with maxImages buffers. No listener is installed here;
     * registerPicImageReaderCallback does that when the type is first requested. For example, a
     * reader kept at the same size and format across two sessions is reused, while a size change
     * closes it and creates a new one.
     */
    private void createPicImageReader(PictureRequestType pictureRequestType, ImageCbConfig picCbConfig, int maxImages) {
        BlockingImageReader blockingImageReader = mPicImageReaderMap.get(pictureRequestType);
        if (checkBlockingImageReader(blockingImageReader, picCbConfig.getImageSize(), picCbConfig.getImageFormat())) {
            CLog.i(TAG, "createPicImageReader - reuse(%s)", pictureRequestType);
            blockingImageReader.setPhysicalId(picCbConfig.getPhysicalId());
            blockingImageReader.setStreamOption(picCbConfig.getStreamOption());
        } else {
            clearPicImageReader(pictureRequestType);

            CLog.i(TAG, "createPicImageReader - create(%s, cnt:%d)", pictureRequestType, maxImages);
            ImageReader imageReader = ImageReader.newInstance(Objects.requireNonNull(picCbConfig.getImageSize())
                    .getWidth(), picCbConfig.getImageSize().getHeight(), picCbConfig.getImageFormat(), maxImages);
            blockingImageReader = new BlockingImageReader(imageReader, picCbConfig.getPhysicalId(),
                    pictureRequestType.getPicType(), picCbConfig.getStreamOption());
            mPicImageReaderMap.put(pictureRequestType, blockingImageReader);
        }
    }

    /**
     * Reused when size and format still match, in which case only the physical id is updated. A
     * new reader holds at most 5 images and gets its DEPTH listener at once, unlike picture
     * readers.
     */
    private void createPictureDepthImageReader(@NonNull ImageCbConfig pictureDepthCbConfig) {
        if (checkBlockingImageReader(mPictureDepthImageReader, pictureDepthCbConfig.getImageSize(),
                pictureDepthCbConfig.getImageFormat())) {
            CLog.i(TAG, "createPictureDepthImageReader - reuse");
            mPictureDepthImageReader.setPhysicalId(pictureDepthCbConfig.getPhysicalId());
        } else {
            clearPictureDepthImageReader();

            CLog.i(TAG, "createPictureDepthImageReader - create");
            ImageReader imageReader = ImageReader.newInstance(
                    Objects.requireNonNull(pictureDepthCbConfig.getImageSize()).getWidth(),
                    pictureDepthCbConfig.getImageSize().getHeight(),
                    pictureDepthCbConfig.getImageFormat(), 5);
            mPictureDepthImageReader = new BlockingImageReader(imageReader, pictureDepthCbConfig.getPhysicalId(),
                    PictureDataInfo.PicType.UNDEFINED, pictureDepthCbConfig.getStreamOption());

            CamDevicePicTypeImgAvailableCallback callback = new CamDevicePicTypeImgAvailableCallback(this,
                    mPictureDepthImageReader, ImageStream.Type.DEPTH);
            mPictureDepthImageReader.setOnImageAvailableListener(callback,
                    mCamDeviceHandlerManager.getImageReaderHandler(ImageReaderHandlerType.PICTURE_DEPTH));
        }
    }

    /**
     * Always builds a new 3-image reader; prepareDepthImageReaders has already closed the previous
     * one.
     */
    private void createPreviewDepthImageReader(@NonNull ImageCbConfig previewDepthCbConfig) {
        CLog.i(TAG, "createPreviewDepthImageReader");
        mPreviewDepthImageReader = ImageReader.newInstance(
                Objects.requireNonNull(previewDepthCbConfig.getImageSize()).getWidth(),
                previewDepthCbConfig.getImageSize().getHeight(),
                previewDepthCbConfig.getImageFormat(), 3);
        CamDevicePrevTypeImgAvailableCallback callback = new CamDevicePrevTypeImgAvailableCallback(this,
                PrevType.DEPTH);
        mPreviewDepthImageReader.setOnImageAvailableListener(callback,
                mCamDeviceHandlerManager.getImageReaderHandler(ImageReaderHandlerType.PREVIEW_DEPTH));
    }

    /**
     * Returns a configuration built from the real preview Surface when one exists. Otherwise it
     * builds a deferred configuration from the preview size and surface source class, defaulting
     * to SurfaceHolder, and remembers it for addMainPreviewSurface. If there is neither a surface
     * nor a size it returns null, and the session gets no main preview output.
     */
    @SuppressLint("WrongConstant")
    private OutputConfiguration createPreviewSurfaceOutputConfig(PreviewSurfaceConfig previewSurfaceConfig) {
        OutputConfiguration outputConfiguration = null;
        // In normal surface mode, mMainPreviewSurface always exist when you start preview.
        // But in deferred surface mode, if you don't delegate preview Surface, mMainPreviewSurface is null.
        if (mMainPreviewSurface != null) {
            outputConfiguration =
                    createOutputConfiguration(mMainPreviewSurface, previewSurfaceConfig.getStreamOption());
            outputConfiguration.setMirrorMode(previewSurfaceConfig.getMirrorMode());
            outputConfiguration.setPhysicalCameraId(previewSurfaceConfig.getPhysicalId());
        } else if (previewSurfaceConfig.getSurfaceSize() != null) {
            Class surfaceSource = previewSurfaceConfig.getSurfaceSource();
            outputConfiguration = createOutputConfiguration(previewSurfaceConfig.getSurfaceSize(),
                    Optional.ofNullable(surfaceSource).orElse(SurfaceHolder.class),
                    previewSurfaceConfig.getStreamOption());
            outputConfiguration.setMirrorMode(previewSurfaceConfig.getMirrorMode());
            outputConfiguration.setPhysicalCameraId(previewSurfaceConfig.getPhysicalId());
            mDeferredPreviewOutputConfiguration = outputConfiguration;
        }
        return outputConfiguration;
    }

    /**
     * Same as the main preview reader but on the sub-preview handler, and without ArCore
     * registration.
     */
    private void createSubPreviewImageReader(@NonNull ImageCbConfig mainPreviewConfig) {
        CLog.i(TAG, "createSubPreviewImageReader");
        mSubPreviewImageReader = ImageReader.newInstance(Objects.requireNonNull(mainPreviewConfig.getImageSize())
                .getWidth(), mainPreviewConfig.getImageSize().getHeight(), mainPreviewConfig.getImageFormat(), 3);
        CamDevicePrevTypeImgAvailableCallback callback = new CamDevicePrevTypeImgAvailableCallback(this,
                PrevType.SUB_PREVIEW);
        mSubPreviewImageReader.setOnImageAvailableListener(callback,
                mCamDeviceHandlerManager.getImageReaderHandler(ImageReaderHandlerType.SUB_PREVIEW));
    }

    /**
     * Reuses a matching thumbnail reader, updating only its physical id; otherwise it closes the
     * old one and builds a 5-image reader with a THUMBNAIL listener.
     */
    private void createThumbnailImageReader(@NonNull ImageCbConfig thumbnailCbConfig) {
        if (checkBlockingImageReader(mThumbnailImageReader,
                thumbnailCbConfig.getImageSize(),
                thumbnailCbConfig.getImageFormat())) {
            CLog.i(TAG, "createThumbnailImageReader - reuse");
            mThumbnailImageReader.setPhysicalId(thumbnailCbConfig.getPhysicalId());
        } else {
            clearThumbnailImageReader();

            CLog.i(TAG, "createThumbnailImageReader - create");
            ImageReader imageReader = ImageReader.newInstance(Objects.requireNonNull(thumbnailCbConfig.getImageSize())
                            .getWidth(),
                    thumbnailCbConfig.getImageSize().getHeight(), thumbnailCbConfig.getImageFormat(), 5);
            mThumbnailImageReader = new BlockingImageReader(imageReader, thumbnailCbConfig.getPhysicalId(),
                    PictureDataInfo.PicType.UNDEFINED, thumbnailCbConfig.getStreamOption());
            CamDevicePicTypeImgAvailableCallback callback = new CamDevicePicTypeImgAvailableCallback(this,
                    mThumbnailImageReader, ImageStream.Type.THUMBNAIL);
            mThumbnailImageReader.setOnImageAvailableListener(callback,
                    mCamDeviceHandlerManager.getImageReaderHandler(ImageReaderHandlerType.THUMBNAIL));
        }
    }

    /**
     * Maps the session mode to the framework session type and, as a side effect, sets up or tears
     * down the picture-side readers. High-speed sessions get none of the picture, depth or
     * thumbnail readers, so those are closed rather than kept.
     */
    private int getSessionType(SessionConfig sessionConfig, SessionMode sessionMode) {
        int sessionType = SessionConfiguration.SESSION_REGULAR;

        switch (sessionMode) {
            case DEFAULT:
                sessionType = SessionConfiguration.SESSION_REGULAR;
                preparePicImageReaders(sessionConfig);
                prepareDepthImageReaders(sessionConfig.depthCbConfigCollector);
                prepareThumbnailImageReader(sessionConfig);
                break;
            case HIGH_SPEED:
                sessionType = SessionConfiguration.SESSION_HIGH_SPEED;
                clearPicImageReaders();
                clearDepthImageReaders();
                clearThumbnailImageReader();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + sessionMode);
        }
        return sessionType;
    }

    /**
     * Stops repeating first; a failure there is only logged so creation can go on. For an existing
     * session, capture callbacks are disabled and its client callback is removed from the table
     * before onDisconnected is posted. Because the entry is gone, the old session's later onClosed
     * finds nothing and does not send a second onDisconnected. The old session is not closed here,
     * since creating a new camera2 session closes the previous one.
     */
    private void prepareCreateCaptureSession() {
        if (getRepeatingState().getId() != CamDeviceRepeatingState.REPEATING_STOPPED) {
            try {
                stopRepeating();
            } catch (Exception e) {
                CLog.e(TAG, "prepareCreateCaptureSession - stopRepeating is failed : " + e);
            }
        }

        if (mCaptureSession != null) {
            clearCamDeviceCaptureCallbacks();
            SessionStateCallback sessionStateCb = mSessionStateCbMappingTable.remove(mCaptureSession);
            CameraCaptureSession captureSession = mCaptureSession;

            Optional.ofNullable(sessionStateCb)
                    .ifPresent(sessionStateCallback -> {
                        Handler postHandler = mCamDeviceHandlerManager.getSendSessionCallbackHandler();
                        if (postHandler != null) {
                            if (!postHandler.post(() -> {
                                CLog.i(TAG, "post SessionCallback(onDisconnected) - session(%s)",
                                        Integer.toHexString(System.identityHashCode(captureSession)));
                                sessionStateCallback.onDisconnected();
                            })) {
                                CLog.e(TAG, "post SessionCallback(onDisconnected) fail - post fail");
                            }
                        } else {
                            CLog.e(TAG, "post SessionCallback(onDisconnected) fail - postHandler is null");
                        }
                    });
        }
        // The output list is rebuilt from nothing for each session, so outputs from the previous
        // session are never reused by accident.
        mOutputConfigurationList.clear();
    }

    /**
     * The preview depth reader is always closed and rebuilt when configured. The picture depth
     * reader is reused when possible and closed only when the new config has no valid
     * picture-depth entry.
     */
    private void prepareDepthImageReaders(DepthCbConfigCollector depthCbConfigCollector) {
        ImageCbConfig previewDepthCbConfig = depthCbConfigCollector.getPreviewDepthCbConfig();
        ImageCbConfig pictureDepthCbConfig = depthCbConfigCollector.getPictureDepthCbConfig();

        clearPreviewDepthImageReader();
        if (checkValidImageCbConfig(previewDepthCbConfig)) {
            createPreviewDepthImageReader(previewDepthCbConfig);

            OutputConfiguration outputConfiguration = createOutputConfiguration(mPreviewDepthImageReader.getSurface(),
                    previewDepthCbConfig.getStreamOption());
            mOutputConfigurationList.add(
                    new Pair<>(setPhysicalCameraId(outputConfiguration, previewDepthCbConfig.getPhysicalId()),
                            previewDepthCbConfig.getPhysicalId()));
        }
        if (checkValidImageCbConfig(pictureDepthCbConfig)) {
            createPictureDepthImageReader(pictureDepthCbConfig);

            OutputConfiguration outputConfiguration
                    = createOutputConfiguration(mPictureDepthImageReader.getSurface(),
                    pictureDepthCbConfig.getStreamOption());
            mOutputConfigurationList.add(
                    new Pair<>(setPhysicalCameraId(outputConfiguration, pictureDepthCbConfig.getPhysicalId()),
                            pictureDepthCbConfig.getPhysicalId()));
        } else {
            clearPictureDepthImageReader();
        }
    }

    /**
     * Chooses the image config by the type's picture format. If that config is invalid, the type's
     * reader is closed and removed, so the map holds only types this session can serve.
     */
    private void preparePicImageReader(PictureRequestType pictureRequestType,
            PicCbConfigCollector picCbConfigCollector, int maxImages) {
        ImageCbConfig imageCbConfig = picCbConfigCollector.getPicCbConfig(pictureRequestType.getPicFormat());
        if (!checkValidImageCbConfig(imageCbConfig)) {
            clearPicImageReader(pictureRequestType);
            return;
        }

        createPicImageReader(pictureRequestType, imageCbConfig, maxImages);

        OutputConfiguration outputConfiguration
                = createOutputConfiguration(mPicImageReaderMap.get(pictureRequestType).getSurface(),
                imageCbConfig.getStreamOption());
        mOutputConfigurationList.add(new Pair<>(setPhysicalCameraId(outputConfiguration, imageCbConfig.getPhysicalId()),
                imageCbConfig.getPhysicalId()));
    }

    /**
     * The buffer limits for uncompressed and raw readers are taken from MemoryUtils on every
     * session. Compressed readers use 5 buffers. Each of the three collectors feeds a compressed,
     * an uncompressed and a raw type, nine types in all.
     */
    private void preparePicImageReaders(SessionConfig sessionConfig) {
        Optional.ofNullable(mCamCapability).ifPresent(camCapability -> {
            mYuvPictureImageReaderMaxImageCnt = MemoryUtils.getMaxBufferNumOfYuvImageReader();
            mRawPictureImageReaderMaxImageCnt = MemoryUtils.getMaxBufferCountOfRawImageReader(camCapability);
        });

        PicCbConfigCollector firstPicCbConfigCollector = sessionConfig.firstPicCbConfigCollector;
        preparePicImageReader(PictureRequestType.FIRST_COMP, firstPicCbConfigCollector, 5);
        preparePicImageReader(PictureRequestType.FIRST_UN_COMP, firstPicCbConfigCollector,
                mYuvPictureImageReaderMaxImageCnt);
        preparePicImageReader(PictureRequestType.FIRST_RAW, firstPicCbConfigCollector,
                mRawPictureImageReaderMaxImageCnt);

        PicCbConfigCollector secondPicCbConfigCollector = sessionConfig.secondPicCbConfigCollector;
        preparePicImageReader(PictureRequestType.SECOND_COMP, secondPicCbConfigCollector, 5);
        preparePicImageReader(PictureRequestType.SECOND_UN_COMP, secondPicCbConfigCollector,
                mYuvPictureImageReaderMaxImageCnt);
        preparePicImageReader(PictureRequestType.SECOND_RAW, secondPicCbConfigCollector,
                mRawPictureImageReaderMaxImageCnt);

        PicCbConfigCollector thirdPicCbConfigCollector = sessionConfig.thirdPicCbConfigCollector;
        preparePicImageReader(PictureRequestType.THIRD_COMP, thirdPicCbConfigCollector, 5);
        preparePicImageReader(PictureRequestType.THIRD_UN_COMP, thirdPicCbConfigCollector,
                mYuvPictureImageReaderMaxImageCnt);
        preparePicImageReader(PictureRequestType.THIRD_RAW, thirdPicCbConfigCollector,
                mRawPictureImageReaderMaxImageCnt);
    }

    /**
     * With sharing on, the extra surface is added to the main preview's configuration; otherwise
     * it gets its own output. High-speed sessions take it only through sharing, so a non-shared
     * extra surface is logged and left out of the session even though the field keeps the Surface.
     */
    private void preparePreviewExtraSurfaceConfig(OutputConfiguration previewOutputConfiguration,
            PreviewExtraSurfaceConfig previewExtraSurfaceConfig, SessionMode sessionMode) {
        if (checkValidSurfaceConfig(previewExtraSurfaceConfig)) {
            mPreviewExtraSurface = previewExtraSurfaceConfig.getSurface();

            if (previewExtraSurfaceConfig.getUseSharing()) {
                previewOutputConfiguration.enableSurfaceSharing();
                previewOutputConfiguration.addSurface(mPreviewExtraSurface);
            } else {
                if (sessionMode == SessionMode.HIGH_SPEED) {
                    CLog.e(TAG, "highSpeedCaptureSession only support SurfaceSharing");
                } else {
                    OutputConfiguration extraConfiguration
                            = createOutputConfiguration(mPreviewExtraSurface,
                            previewExtraSurfaceConfig.getStreamOption());
                    mOutputConfigurationList.add(
                            new Pair<>(setPhysicalCameraId(extraConfiguration, previewExtraSurfaceConfig.getPhysicalId()),
                                    previewExtraSurfaceConfig.getPhysicalId()));
                }
            }
        }
    }

    /**
     * Both preview callback readers are closed before being rebuilt, which also drops their
     * registered callbacks; clients must set preview callbacks again after each new session.
     */
    private void preparePreviewImageReaders(PreviewCbConfigCollector previewCbConfigCollector) {
        ImageCbConfig mainPreviewCbConfig = previewCbConfigCollector.getMainPreviewCbConfig();
        ImageCbConfig subPreviewCbConfig = previewCbConfigCollector.getSubPreviewCbConfig();

        clearMainPreviewImageReader();
        clearSubPreviewImageReader();

        if (checkValidImageCbConfig(mainPreviewCbConfig)) {
            createMainPreviewImageReader(mainPreviewCbConfig);

            OutputConfiguration outputConfiguration = createOutputConfiguration(mMainPreviewImageReader.getSurface(),
                    mainPreviewCbConfig.getStreamOption());
            mOutputConfigurationList.add(new Pair<>(setPhysicalCameraId(outputConfiguration,
                    mainPreviewCbConfig.getPhysicalId()),
                    mainPreviewCbConfig.getPhysicalId()));
        }
        if (checkValidImageCbConfig(subPreviewCbConfig)) {
            createSubPreviewImageReader(subPreviewCbConfig);

            OutputConfiguration outputConfiguration = createOutputConfiguration(mSubPreviewImageReader.getSurface(),
                    subPreviewCbConfig.getStreamOption());
            mOutputConfigurationList.add(new Pair<>(setPhysicalCameraId(outputConfiguration,
                    subPreviewCbConfig.getPhysicalId()),
                    subPreviewCbConfig.getPhysicalId()));
        }
    }

    /**
     * A record surface field is nulled when its config is invalid, so a stale Surface from the
     * previous session cannot be targeted by record requests.
     */
    private void prepareRecordSurfaceConfigs(SurfaceConfig firstRecordSurfaceConfig,
            SurfaceConfig secondRecordSurfaceConfig) {
        if (checkValidSurfaceConfig(firstRecordSurfaceConfig)) {
            mFirstRecordSurface = firstRecordSurfaceConfig.getSurface();

            OutputConfiguration outputConfiguration = createOutputConfiguration(mFirstRecordSurface,
                    firstRecordSurfaceConfig.getStreamOption());
            mOutputConfigurationList.add(new Pair<>(setPhysicalCameraId(outputConfiguration,
                    firstRecordSurfaceConfig.getPhysicalId()),
                    firstRecordSurfaceConfig.getPhysicalId()));
        } else {
            mFirstRecordSurface = null;
        }
        if (checkValidSurfaceConfig(secondRecordSurfaceConfig)) {
            mSecondRecordSurface = secondRecordSurfaceConfig.getSurface();

            OutputConfiguration outputConfiguration = createOutputConfiguration(mSecondRecordSurface,
                    secondRecordSurfaceConfig.getStreamOption());
            mOutputConfigurationList.add(new Pair<>(setPhysicalCameraId(outputConfiguration,
                    secondRecordSurfaceConfig.getPhysicalId()),
                    secondRecordSurfaceConfig.getPhysicalId()));
        } else {
            mSecondRecordSurface = null;
        }
    }

    /**
     * Resets the extra surface and the deferred configuration before building the preview output,
     * so neither carries over from the last session. The extra surface is handled only when a
     * preview output exists, because sharing attaches it to that output. The preview output is
     * added to the list after the extra surface's own output.
     */
    private void prepareSurfaceConfigs(SurfaceConfigCollector surfaceConfigCollector, SessionMode sessionMode) {
        PreviewSurfaceConfig mainPreviewSurfaceConfig = surfaceConfigCollector.getMainPreviewSurfaceConfig();
        PreviewExtraSurfaceConfig previewExtraSurfaceConfig = surfaceConfigCollector.getPreviewExtraSurfaceConfig();
        SurfaceConfig firstRecordSurfaceConfig = surfaceConfigCollector.getFirstRecordSurfaceConfig();
        SurfaceConfig secondRecordSurfaceConfig = surfaceConfigCollector.getSecondRecordSurfaceConfig();

        mMainPreviewSurface = mainPreviewSurfaceConfig.getSurface();
        mPreviewExtraSurface = null;
        mDeferredPreviewOutputConfiguration = null;

        OutputConfiguration previewOutputConfiguration = createPreviewSurfaceOutputConfig(mainPreviewSurfaceConfig);
        if (previewOutputConfiguration != null) {
            preparePreviewExtraSurfaceConfig(previewOutputConfiguration, previewExtraSurfaceConfig, sessionMode);
            mOutputConfigurationList.add(new Pair<>(previewOutputConfiguration,
                    mainPreviewSurfaceConfig.getPhysicalId()));
        }

        prepareRecordSurfaceConfigs(firstRecordSurfaceConfig, secondRecordSurfaceConfig);
    }

    /**
     * Closes the thumbnail reader when the config is invalid; otherwise it makes sure a reader
     * exists and adds its output with the config's stream option and physical id.
     */
    private void prepareThumbnailImageReader(SessionConfig sessionConfig) {
        ImageCbConfig thumbnailCbConfig = sessionConfig.thumbnailCbConfig;
        if (!checkValidImageCbConfig(thumbnailCbConfig)) {
            clearThumbnailImageReader();
            return;
        }

        createThumbnailImageReader(thumbnailCbConfig);

        OutputConfiguration outputConfiguration
                = createOutputConfiguration(mThumbnailImageReader.getSurface(), thumbnailCbConfig.getStreamOption());
        mOutputConfigurationList.add(
                new Pair<>(setPhysicalCameraId(outputConfiguration, thumbnailCbConfig.getPhysicalId()),
                        thumbnailCbConfig.getPhysicalId()));
    }

    /**
     * The parameter's string form must not be empty. It is applied to mCameraDevice, so it needs a
     * device from onOpened. Re-entering mInterfaceLock from createCaptureSessionInternal is fine
     * because Java monitors are reentrant.
     */
    private void setCameraParameter(SemCameraParameter cameraParameter) throws CamDeviceException {
        try {
            ConditionChecker.checkNotEmpty(cameraParameter.toString(), "raw params");
        } catch (IllegalArgumentException e) {
            throw new CamDeviceException(CamDeviceException.Type.ILLEGAL_ARGUMENT, e);
        }
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "setCameraParameter - rawParam " + cameraParameter);
            try {
                SemCameraParameter.applyToCameraDevice(mCameraDevice, cameraParameter);
            } catch (Exception e) {
                throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
            }
        }
    }

    private void setSessionMode(SessionMode sessionMode) {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "setSessionMode - sessionMode " + sessionMode);
            mSessionMode = sessionMode;
        }
    }

    /**
     * Shared by the normal and high-speed preview starts. It checks that every output with a
     * positive count exists, builds one target per output from the preview builders at index 0,
     * groups them into a repeating burst and submits it. The new callback replaces any earlier
     * preview callback, and the state becomes preview. For example, counts main callback 1 and
     * main preview 1 give two targets on the two surfaces.
     */
    private int startPreviewRepeatingInternal(@NonNull CamDeviceRepeatingRequestCnt repeatingRequestCnt,
            @NonNull PreviewStateCallback previewStateCallback, boolean isHighSpeedRequests)
            throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "startPreviewRepeatingInternal E - CamDeviceRepeatingRequestCnt %s"
                    + ", PreviewStateCallback %s, isHighSpeedRequests %b", repeatingRequestCnt,
                    Integer.toHexString(System.identityHashCode(previewStateCallback)), isHighSpeedRequests);
            // The three-argument checkNotNull calls check an object only when their condition
            // holds, so a reader or surface is required only if its count is above zero.
            checkNotNull(mCaptureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);
            checkNotNull(mPreviewRequestBuilderMap, CamDeviceException.Type.NO_REQUEST_BUILDER);
            checkNotNull(repeatingRequestCnt.getMainPreviewCbRequestCnt() > 0, mMainPreviewImageReader,
                    CamDeviceException.Type.NO_PREVIEW_IMAGE_READER);
            checkNotNull(repeatingRequestCnt.getSubPreviewCbRequestCnt() > 0, mSubPreviewImageReader,
                    CamDeviceException.Type.NO_PREVIEW_IMAGE_READER);
            checkNotNull(repeatingRequestCnt.getPreviewDepthRequestCnt() > 0, mPreviewDepthImageReader,
                    CamDeviceException.Type.NO_PREVIEW_DEPTH_READER);
            checkNotNull(repeatingRequestCnt.getPreviewExtraRequestCnt() > 0, mPreviewExtraSurface,
                    CamDeviceException.Type.NO_PREVIEW_EXTRA_SURFACE);

            int mainPreviewCbRequestCnt = repeatingRequestCnt.getMainPreviewCbRequestCnt();
            int subPreviewCbRequestCnt = repeatingRequestCnt.getSubPreviewCbRequestCnt();
            int mainPreviewRequestCnt = repeatingRequestCnt.getMainPreviewRequestCnt();
            int previewDepthRequestCnt = repeatingRequestCnt.getPreviewDepthRequestCnt();
            int arCoreRequestCnt = repeatingRequestCnt.getArCoreRequestCnt();
            int previewExtraRequestCnt = repeatingRequestCnt.getPreviewExtraRequestCnt();

            List<CaptureRequestTarget> targetList = new ArrayList<>();
            if (mainPreviewCbRequestCnt > 0) {
                CaptureRequestTarget captureRequestTarget = new CaptureRequestTarget(this, mPreviewRequestBuilderMap,
                        0, mMainPreviewImageReader.getSurface(), mainPreviewCbRequestCnt);
                targetList.add(captureRequestTarget);
            }
            if (subPreviewCbRequestCnt > 0) {
                CaptureRequestTarget captureRequestTarget = new CaptureRequestTarget(this, mPreviewRequestBuilderMap,
                        0, mSubPreviewImageReader.getSurface(), subPreviewCbRequestCnt);
                targetList.add(captureRequestTarget);
            }
            // A missing main preview Surface is normal in deferred mode before
            // addMainPreviewSurface, so it is logged instead of treated as an error.
            if (mainPreviewRequestCnt > 0) {
                if (mMainPreviewSurface != null) {
                    CaptureRequestTarget captureRequestTarget
                            = new CaptureRequestTarget(this, mPreviewRequestBuilderMap,
                            0, mMainPreviewSurface, mainPreviewRequestCnt);
                    targetList.add(captureRequestTarget);
                } else {
                    CLog.w(TAG, "startPreviewRepeatingInternal - mMainPreviewSurface is null,"
                            + " may be in deferred preview surface case");
                }
            }
            // High-speed requests never include depth or ArCore outputs, whatever their counts
            // are.
            if (!isHighSpeedRequests) {
                if (previewDepthRequestCnt > 0) {
                    CaptureRequestTarget captureRequestTarget = new CaptureRequestTarget(this, mPreviewRequestBuilderMap,
                            0, mPreviewDepthImageReader.getSurface(), previewDepthRequestCnt);
                    targetList.add(captureRequestTarget);
                }
                // A positive ArCore count adds one target per ArCore surface with that count; on a
                // device without ArCore the count must be zero or the start fails.
                if (arCoreRequestCnt > 0) {
                    if (mIsSupportArCore) {
                        for (Surface surface : mSharedCamera.getArCoreSurfaces()) {
                            CaptureRequestTarget captureRequestTarget =
                                    new CaptureRequestTarget(this, mPreviewRequestBuilderMap,
                                            0, surface, arCoreRequestCnt);
                            targetList.add(captureRequestTarget);
                        }
                    } else {
                        throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION,
                                "arCoreRequestCnt must be zero in normal camDevice");
                    }
                }
            }
            if (previewExtraRequestCnt > 0) {
                CaptureRequestTarget captureRequestTarget = new CaptureRequestTarget(this, mPreviewRequestBuilderMap,
                        0, mPreviewExtraSurface, previewExtraRequestCnt);
                targetList.add(captureRequestTarget);
            }

            // An IllegalArgumentException from building the group, for example from the targets or
            // counts, becomes an INVALID_OPERATION CamDeviceException.
            CamDeviceCaptureRequestGroup group;
            try {
                group = CamDeviceCaptureRequestGroup.Policy.DISPERSION
                        .createCaptureRequestGroup(targetList, getAndIncreaseRequestBuildNumber(),
                                isHighSpeedRequests);
            } catch (IllegalArgumentException e) {
                throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
            }

            CamDevicePrevCaptureCallback prevCaptureCallback = new CamDevicePrevCaptureCallback(this,
                    previewStateCallback);

            // In ArCore mode the shared camera also gets the preview capture callback, but only
            // when ArCore outputs are part of this burst.
            if (!isHighSpeedRequests && mIsSupportArCore && (repeatingRequestCnt.getArCoreRequestCnt() > 0)) {
                mSharedCamera.setCaptureCallback(prevCaptureCallback, mCamDeviceHandlerManager.getBackgroundHandler());
            }

            int sequenceId;
            try {
                sequenceId = mCaptureSession.setRepeatingBurst(group.getCaptureRequestList(),
                        prevCaptureCallback, mCamDeviceHandlerManager.getBackgroundHandler());
            } catch (CameraAccessException e) {
                throw new CamAccessException(e);
            } catch (SecurityException e) {
                throw new CamAccessException(e);
            } catch (IllegalStateException | IllegalArgumentException e) {
                throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
            }
            // Callback registration, the latest callback and the state change happen only after
            // setRepeatingBurst succeeds, so a failed start leaves the previous state in place.
            registerCamDeviceCaptureCallback(prevCaptureCallback);
            mLatestPreviewStateCallback = previewStateCallback;
            setRepeatingState(mRepeatingPreview);
            CLog.i(TAG, "startPreviewRepeatingInternal X - sequenceId " + sequenceId);
            return sequenceId;
        }
    }

    /**
     * Shared by the normal and high-speed record starts. Record surfaces always use the record
     * builders at index 1. Preview-side outputs use the record builders at index 1 in high-speed
     * mode and the preview builders at index 0 otherwise. Depth and ArCore outputs are never part
     * of a record burst.
     */
    private int startRecordRepeatingInternal(@NonNull CamDeviceRepeatingRequestCnt repeatingRequestCnt,
            @NonNull RecordStateCallback recordStateCallback, boolean isHighSpeedRequests)
            throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "startRecordRepeatingInternal E - CamDeviceRepeatingRequestCnt %s, RecordStateCallback %s"
                    + ", isHighSpeedRequests %b", repeatingRequestCnt,
                    Integer.toHexString(System.identityHashCode(recordStateCallback)), isHighSpeedRequests);
            checkNotNull(mCaptureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);
            // Preview builders are required only in DEFAULT mode, because high-speed record bursts
            // build every target from the record builders.
            checkNotNull(SessionMode.DEFAULT == getSessionMode(), mPreviewRequestBuilderMap,
                    CamDeviceException.Type.NO_REQUEST_BUILDER);
            checkNotNull(mRecordRequestBuilderMap, CamDeviceException.Type.NO_REQUEST_BUILDER);
            if (mIsSupportArCore) {
                throw new CamDeviceException(CamDeviceException.Type.UNSUPPORTED_OPERATION,
                        "startRecordRepeatingInternal isn't supported in ArCoreCamDevice");
            }
            checkNotNull(repeatingRequestCnt.getFirstRecordRequestCnt() > 0, mFirstRecordSurface,
                    CamDeviceException.Type.NO_RECORD_SURFACE);
            checkNotNull(repeatingRequestCnt.getSecondRecordRequestCnt() > 0, mSecondRecordSurface,
                    CamDeviceException.Type.NO_RECORD_SURFACE);
            checkNotNull(repeatingRequestCnt.getMainPreviewCbRequestCnt() > 0, mMainPreviewImageReader,
                    CamDeviceException.Type.NO_PREVIEW_IMAGE_READER);
            checkNotNull(repeatingRequestCnt.getSubPreviewCbRequestCnt() > 0, mSubPreviewImageReader,
                    CamDeviceException.Type.NO_PREVIEW_IMAGE_READER);
            checkNotNull(repeatingRequestCnt.getPreviewExtraRequestCnt() > 0, mPreviewExtraSurface,
                    CamDeviceException.Type.NO_PREVIEW_EXTRA_SURFACE);

            int firstRecordRequestCnt = repeatingRequestCnt.getFirstRecordRequestCnt();
            int secondRecordRequestCnt = repeatingRequestCnt.getSecondRecordRequestCnt();
            int mainPreviewRequestCnt = repeatingRequestCnt.getMainPreviewRequestCnt();
            int mainPreviewCbRequestCnt = repeatingRequestCnt.getMainPreviewCbRequestCnt();
            int subPreviewCbRequestCnt = repeatingRequestCnt.getSubPreviewCbRequestCnt();
            int previewExtraRequestCnt = repeatingRequestCnt.getPreviewExtraRequestCnt();

            List<CaptureRequestTarget> targetList = new ArrayList<>();
            if (firstRecordRequestCnt > 0) {
                CaptureRequestTarget captureRequestTarget = new CaptureRequestTarget(this, mRecordRequestBuilderMap,
                        1, mFirstRecordSurface, firstRecordRequestCnt);
                targetList.add(captureRequestTarget);
            }
            if (secondRecordRequestCnt > 0) {
                CaptureRequestTarget captureRequestTarget = new CaptureRequestTarget(this, mRecordRequestBuilderMap,
                        1, mSecondRecordSurface, secondRecordRequestCnt);
                targetList.add(captureRequestTarget);
            }
            if (mainPreviewRequestCnt > 0) {
                if (mMainPreviewSurface != null) {
                    CaptureRequestTarget captureRequestTarget
                            = new CaptureRequestTarget(this, isHighSpeedRequests
                            ? mRecordRequestBuilderMap : mPreviewRequestBuilderMap,
                            isHighSpeedRequests ? 1 : 0, mMainPreviewSurface,
                            mainPreviewRequestCnt);
                    targetList.add(captureRequestTarget);
                } else {
                    CLog.w(TAG, "startRecordRepeatingInternal - mMainPreviewSurface is null,"
                            + " may be in deferred preview surface case");
                }
            }
            if (mainPreviewCbRequestCnt > 0) {
                CaptureRequestTarget captureRequestTarget = new CaptureRequestTarget(this, isHighSpeedRequests
                        ? mRecordRequestBuilderMap : mPreviewRequestBuilderMap,
                        isHighSpeedRequests ? 1 : 0,
                        mMainPreviewImageReader.getSurface(), mainPreviewCbRequestCnt);
                targetList.add(captureRequestTarget);
            }
            if (subPreviewCbRequestCnt > 0) {
                CaptureRequestTarget captureRequestTarget = new CaptureRequestTarget(this, isHighSpeedRequests
                        ? mRecordRequestBuilderMap : mPreviewRequestBuilderMap,
                        isHighSpeedRequests ? 1 : 0,
                        mSubPreviewImageReader.getSurface(), subPreviewCbRequestCnt);
                targetList.add(captureRequestTarget);
            }
            if (previewExtraRequestCnt > 0) {
                CaptureRequestTarget captureRequestTarget = new CaptureRequestTarget(this, isHighSpeedRequests
                        ? mRecordRequestBuilderMap : mPreviewRequestBuilderMap,
                        isHighSpeedRequests ? 1 : 0,
                        mPreviewExtraSurface, previewExtraRequestCnt);
                targetList.add(captureRequestTarget);
            }

            CamDeviceCaptureRequestGroup group;
            try {
                group = CamDeviceCaptureRequestGroup.Policy.DISPERSION
                        .createCaptureRequestGroup(targetList, getAndIncreaseRequestBuildNumber(),
                                isHighSpeedRequests);
            } catch (IllegalArgumentException e) {
                CLog.e(TAG, "startRecordRepeatingInternal - CamDeviceCaptureRequestGroup.createCaptureRequestGroup "
                        + "is failed : " + e);
                throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
            }

            // On success the record callback replaces any earlier one of its class and the state
            // becomes record; the sequence id from setRepeatingBurst is returned.
            CamDeviceRecCaptureCallback recCaptureCallback = new CamDeviceRecCaptureCallback(this,
                    recordStateCallback);
            int sequenceId;
            try {
                sequenceId = mCaptureSession.setRepeatingBurst(group.getCaptureRequestList(),
                        recCaptureCallback, mCamDeviceHandlerManager.getBackgroundHandler());
            } catch (CameraAccessException e) {
                throw new CamAccessException(e);
            } catch (SecurityException e) {
                throw new CamAccessException(e);
            } catch (IllegalStateException | IllegalArgumentException e) {
                throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
            }
            registerCamDeviceCaptureCallback(recCaptureCallback);
            mLatestRecordStateCallback = recordStateCallback;
            setRepeatingState(mRepeatingRecord);
            CLog.i(TAG, "startRecordRepeatingInternal X - sequenceId " + sequenceId);
            return sequenceId;
        }
    }

    /**
     * Builds, without submitting, the request list for the saved preview counts. High-speed mode
     * uses the saved high-speed counts as they are; normal mode clamps each saved count to 1 or 0,
     * so a saved main callback count of 3 yields one target. The extra preview surface is not
     * included.
     */
    List<CaptureRequest> createPreviewCaptureRequestList(Map<CaptureRequest.Key, Object> requestKeyMap,
            boolean isHighSpeedRequests) throws CamDeviceException {
        synchronized (mInterfaceLock) {
            int mainPreviewCbRequestCnt = isHighSpeedRequests
                    ? mMainCHSPreviewCbRequestCnt : (mMainPreviewCbRequestCnt > 0 ? 1 : 0);
            int subPreviewCbRequestCnt = isHighSpeedRequests
                    ? mSubCHSPreviewCbRequestCnt : (mSubPreviewCbRequestCnt > 0 ? 1 : 0);
            int mainPreviewRequestCnt = isHighSpeedRequests
                    ? mMainCHSPreviewRequestCnt : (mMainPreviewRequestCnt > 0 ? 1 : 0);

            checkNotNull(mPreviewRequestBuilderMap, CamDeviceException.Type.NO_REQUEST_BUILDER);
            if (mainPreviewCbRequestCnt > 0) {
                checkNotNull(mMainPreviewImageReader, CamDeviceException.Type.NO_PREVIEW_IMAGE_READER);
            }
            if (subPreviewCbRequestCnt > 0) {
                checkNotNull(mSubPreviewImageReader, CamDeviceException.Type.NO_PREVIEW_IMAGE_READER);
            }

            List<CaptureRequestTarget> targetList = new ArrayList<>();
            if (mainPreviewCbRequestCnt > 0) {
                targetList.add(new CaptureRequestTarget(this, mPreviewRequestBuilderMap,
                        0, mMainPreviewImageReader.getSurface(), mainPreviewCbRequestCnt));
            }
            if (subPreviewCbRequestCnt > 0) {
                targetList.add(new CaptureRequestTarget(this, mPreviewRequestBuilderMap,
                        0, mSubPreviewImageReader.getSurface(), subPreviewCbRequestCnt));
            }
            if (mainPreviewRequestCnt > 0) {
                if (mMainPreviewSurface != null) {
                    targetList.add(new CaptureRequestTarget(this, mPreviewRequestBuilderMap,
                            0, mMainPreviewSurface, mainPreviewRequestCnt));
                } else {
                    CLog.w(TAG, "createPreviewCaptureRequestList - mMainPreviewSurface is null,"
                            + " may be in deferred preview surface case");
                }
            }

            // Apply the given values only while the requests are built, then restore the previous ones
            Map<CaptureRequest.Key, Object> previousValueMap = new HashMap<>();
            // Only the entry for (mId, no physical set) is read and overwritten, and its old value
            // is kept for the restore below.
            for (Map.Entry<CaptureRequest.Key, Object> entry : requestKeyMap.entrySet()) {
                previousValueMap.put(entry.getKey(),
                        SemCaptureRequest.get(mPreviewRequestBuilderMap, mId, entry.getKey()));
                SemCaptureRequest.set(mPreviewRequestBuilderMap, mId, entry.getKey(), entry.getValue());
            }

            CamDeviceCaptureRequestGroup group;
            try {
                group = CamDeviceCaptureRequestGroup.Policy.DISPERSION
                        .createCaptureRequestGroup(targetList, getAndIncreaseRequestBuildNumber(),
                                isHighSpeedRequests);
            } catch (IllegalArgumentException e) {
                throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
            }

            // The restore runs after the group is built, so the returned requests carry the
            // caller's values while the builders go back to the values they had before.
            for (Map.Entry<CaptureRequest.Key, Object> entry : previousValueMap.entrySet()) {
                SemCaptureRequest.set(mPreviewRequestBuilderMap, mId, entry.getKey(), entry.getValue());
            }
            CLog.i(TAG, "createPreviewCaptureRequestList - captureRequest list size %d",
                    group.getCaptureRequestList().size());
            return group.getCaptureRequestList();
        }
    }

    /**
     * Builds, without submitting, a record request list from the saved counts. The second record
     * surface is included only in normal mode. Unlike startRecordRepeatingInternal, every target
     * here, the preview ones included, is built from the record builders at index 1.
     */
    List<CaptureRequest> createRecordCaptureRequestList(Map<CaptureRequest.Key, Object> requestKeyMap,
            boolean isHighSpeedRequests) throws CamDeviceException {
        synchronized (mInterfaceLock) {
            int firstRecordRequestCnt = isHighSpeedRequests
                    ? mCHSRecordRequestCnt : (mFirstRecordRequestCnt > 0 ? 1 : 0);
            int secondRecordRequestCnt = (!isHighSpeedRequests && mSecondRecordRequestCnt > 0) ? 1 : 0;
            int mainPreviewCbRequestCnt = isHighSpeedRequests
                    ? mMainCHSPreviewCbRequestCnt : (mMainPreviewCbRequestCnt > 0 ? 1 : 0);
            int subPreviewCbRequestCnt = isHighSpeedRequests
                    ? mSubCHSPreviewCbRequestCnt : (mSubPreviewCbRequestCnt > 0 ? 1 : 0);
            int mainPreviewRequestCnt = isHighSpeedRequests
                    ? mMainCHSPreviewRequestCnt : (mMainPreviewRequestCnt > 0 ? 1 : 0);

            checkNotNull(mRecordRequestBuilderMap, CamDeviceException.Type.NO_REQUEST_BUILDER);
            checkNotNull(firstRecordRequestCnt > 0, mFirstRecordSurface,
                    CamDeviceException.Type.NO_RECORD_SURFACE);
            checkNotNull(secondRecordRequestCnt > 0, mSecondRecordSurface,
                    CamDeviceException.Type.NO_RECORD_SURFACE);
            checkNotNull(mainPreviewCbRequestCnt > 0, mMainPreviewImageReader,
                    CamDeviceException.Type.NO_PREVIEW_IMAGE_READER);
            checkNotNull(subPreviewCbRequestCnt > 0, mSubPreviewImageReader,
                    CamDeviceException.Type.NO_PREVIEW_IMAGE_READER);

            List<CaptureRequestTarget> targetList = new ArrayList<>();
            if (firstRecordRequestCnt > 0) {
                targetList.add(new CaptureRequestTarget(this, mRecordRequestBuilderMap,
                        1, mFirstRecordSurface, firstRecordRequestCnt));
            }
            if (secondRecordRequestCnt > 0) {
                targetList.add(new CaptureRequestTarget(this, mRecordRequestBuilderMap,
                        1, mSecondRecordSurface, secondRecordRequestCnt));
            }
            if (mainPreviewCbRequestCnt > 0) {
                targetList.add(new CaptureRequestTarget(this, mRecordRequestBuilderMap,
                        1, mMainPreviewImageReader.getSurface(), mainPreviewCbRequestCnt));
            }
            if (subPreviewCbRequestCnt > 0) {
                targetList.add(new CaptureRequestTarget(this, mRecordRequestBuilderMap,
                        1, mSubPreviewImageReader.getSurface(), subPreviewCbRequestCnt));
            }
            if (mainPreviewRequestCnt > 0) {
                if (mMainPreviewSurface != null) {
                    targetList.add(new CaptureRequestTarget(this, mRecordRequestBuilderMap,
                            1, mMainPreviewSurface, mainPreviewRequestCnt));
                } else {
                    CLog.w(TAG, "createRecordCaptureRequestList - mMainPreviewSurface is null,"
                            + " may be in deferred preview surface case");
                }
            }

            // Apply the given values only while the requests are built, then restore the previous ones
            Map<CaptureRequest.Key, Object> previousValueMap = new HashMap<>();
            for (Map.Entry<CaptureRequest.Key, Object> entry : requestKeyMap.entrySet()) {
                previousValueMap.put(entry.getKey(),
                        SemCaptureRequest.get(mRecordRequestBuilderMap, mId, entry.getKey()));
                SemCaptureRequest.set(mRecordRequestBuilderMap, mId, entry.getKey(), entry.getValue());
            }

            CamDeviceCaptureRequestGroup group;
            try {
                group = CamDeviceCaptureRequestGroup.Policy.DISPERSION
                        .createCaptureRequestGroup(targetList, getAndIncreaseRequestBuildNumber(),
                                isHighSpeedRequests);
            } catch (IllegalArgumentException e) {
                throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
            }

            for (Map.Entry<CaptureRequest.Key, Object> entry : previousValueMap.entrySet()) {
                SemCaptureRequest.set(mRecordRequestBuilderMap, mId, entry.getKey(), entry.getValue());
            }
            CLog.i(TAG, "createRecordCaptureRequestList - captureRequest list size %d",
                    group.getCaptureRequestList().size());
            return group.getCaptureRequestList();
        }
    }

    /**
     * Post-increment: the first group gets 0, the next 1, and so on. It takes no lock itself; the
     * callers here call it while holding mInterfaceLock.
     */
    long getAndIncreaseRequestBuildNumber() {
        return mRequestBuildNumber++;
    }

    @Override
    public SharedCamera getArCoreShareCamera() {
        return mSharedCamera;
    }

    @Override
    public Session getArCoreSharedSession() {
        return mSharedSession;
    }

    Handler getBackgroundHandler() {
        return mCamDeviceHandlerManager.getBackgroundHandler();
    }

    Map<CameraCaptureSession, BurstPictureCallback> getBurstPictureCbMappingTable() {
        return mBurstPictureCbMappingTable;
    }

    @Override
    public CamCapability getCamCapability() {
        return mCamCapability;
    }

    @Override
    public CameraDevice.StateCallback getCameraDeviceStateCallback() {
        return mCameraDeviceStateCallback;
    }

    Handler getCaptureCallbackHandler() {
        return mCamDeviceHandlerManager.getCaptureCallbackHandler();
    }

    /**
     * Can be null between sessions or after onClosed or onConfigureFailed; callers must check.
     */
    CameraCaptureSession getCaptureSession() {
        return mCaptureSession;
    }

    /**
     * Reads the volatile field, so the latest value from setCaptureState is seen without locking.
     */
    @Override
    public CaptureState getCaptureState() {
        return mCaptureState;
    }

    @Override
    public DeviceStatus getCurrentDeviceStatus() {
        return mCurrentDeviceStatus;
    }

    Surface getFirstRecordSurface() {
        return mFirstRecordSurface;
    }

    @Override
    public String getId() {
        return mId;
    }

    CamDeviceRequestOptions getLatestBurstRequestOptions() {
        return mLatestBurstRequestOptions;
    }

    PreviewStateCallback getLatestPreviewStateCallback() {
        return mLatestPreviewStateCallback;
    }

    /**
     * Stored by setLatestPreviewTimestamp without locking; this class only stores and returns it.
     */
    long getLatestPreviewTimestamp() {
        return mLatestPreviewTimestamp;
    }

    RecordStateCallback getLatestRecordStateCallback() {
        return mLatestRecordStateCallback;
    }

    int getMainPreviewCbRequestCnt() {
        return mMainPreviewCbRequestCnt;
    }

    ImageReader getMainPreviewImageReader() {
        return mMainPreviewImageReader;
    }

    int getMainPreviewRequestCnt() {
        return mMainPreviewRequestCnt;
    }

    Surface getMainPreviewSurface() {
        return mMainPreviewSurface;
    }

    Map<CameraCaptureSession, MultiPictureCallback> getMultiPictureCbMappingTable() {
        return mMultiPictureCbMappingTable;
    }

    Map<PictureRequestType, BlockingImageReader> getPicImageReaderMap() {
        return mPicImageReaderMap;
    }

    Map<CameraCaptureSession, PictureCallback> getPictureCbMappingTable() {
        return mPictureCbMappingTable;
    }

    Map<CameraCaptureSession, PictureDepthCallback> getPictureDepthCbMappingTable() {
        return mPictureDepthCbMappingTable;
    }

    BlockingImageReader getPictureDepthImageReader() {
        return mPictureDepthImageReader;
    }

    Map<Pair<String, Set<String>>, CaptureRequest.Builder> getPictureRequestBuilderMap() {
        return mPictureRequestBuilderMap;
    }

    Map<CaptureRequest, PictureRequestInfo> getPictureRequestInfoMappingTable() {
        return mPictureRequestInfoMappingTable;
    }

    Map<ImageReader, PreviewCallback> getPreviewCbMappingTable() {
        return mPreviewCbMappingTable;
    }

    Map<ImageReader, PreviewDepthCallback> getPreviewDepthCbMappingTable() {
        return mPreviewDepthCbMappingTable;
    }

    Map<Pair<String, Set<String>>, CaptureRequest.Builder> getRecordRequestBuilderMap() {
        return mRecordRequestBuilderMap;
    }

    CamDeviceRepeatingState getRepeatingBurstPicRecord() {
        return mRepeatingBurstPicRecord;
    }

    /**
     * Read under mInterfaceLock so callers see the state last set by setRepeatingState.
     */
    @Override
    public CamDeviceRepeatingState getRepeatingState() {
        synchronized (mInterfaceLock) {
            return mRepeatingState;
        }
    }

    CamDeviceRepeatingState getRepeatingStatePicture() {
        return mRepeatingPicture;
    }

    CamDeviceRepeatingState getRepeatingStateStopped() {
        return mRepeatingStopped;
    }

    Surface getSecondRecordSurface() {
        return mSecondRecordSurface;
    }

    Handler getSendPictureHandler() {
        return mCamDeviceHandlerManager.getSendPictureHandler();
    }

    Handler getSendShutterHandler() {
        return mCamDeviceHandlerManager.getSendShutterHandler();
    }

    /**
     * Read without the lock; createCaptureSessionInternal writes it only after a session request
     * is accepted.
     */
    SessionMode getSessionMode() {
        return mSessionMode;
    }

    CLog.Tag getTAG() {
        return TAG;
    }

    Map<CameraCaptureSession, ThumbnailCallback> getThumbnailCbMappingTable() {
        return mThumbnailCbMappingTable;
    }

    BlockingImageReader getThumbnailImageReader() {
        return mThumbnailImageReader;
    }

    ConcurrentNavigableMap<Long, PictureData> getTimestampToPictureDataMappingTable() {
        return mTimestampToPictureDataMappingTable;
    }

    boolean isClosed() {
        return mIsClosed;
    }

    @Override
    public boolean isSupportArCore() {
        return mIsSupportArCore;
    }

    /**
     * Delivery goes through the handler manager, which owns the threads callbacks run on.
     */
    void sendPictureCallback(PictureData pictureData) {
        mCamDeviceHandlerManager.sendPictureCallback(pictureData);
    }

    void setLatestPreviewTimestamp(long latestPreviewTimestamp) {
        mLatestPreviewTimestamp = latestPreviewTimestamp;
    }

    /**
     * Completes a deferred-surface session. It needs a current session that was built from a
     * preview size without a Surface, adds the real Surface to the deferred configuration and
     * finalizes it with the framework. mMainPreviewSurface is set only after both steps succeed,
     * so later preview starts target the Surface only once the framework has accepted it.
     */
    @Override
    public void addMainPreviewSurface(@NonNull Surface mainPreviewSurface)
            throws CamAccessException, CamDeviceException {
        ConditionChecker.checkNotNull(mainPreviewSurface, "mainPreviewSurface");
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "addMainPreviewSurface - " + mainPreviewSurface);
            checkNotNull(mCaptureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);
            checkNotNull(mDeferredPreviewOutputConfiguration,
                    CamDeviceException.Type.NO_DEFERRED_PREVIEW_OUTPUT_CONFIGURATION);

            try {
                mDeferredPreviewOutputConfiguration.addSurface(mainPreviewSurface);
            } catch (Exception e) {
                throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
            }
            try {
                mCaptureSession.finalizeOutputConfigurations(Collections.singletonList(
                        mDeferredPreviewOutputConfiguration));
            } catch (CameraAccessException e) {
                throw new CamAccessException(e);
            } catch (SecurityException e) {
                throw new CamAccessException(e);
            } catch (Exception e) {
                throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
            }

            mMainPreviewSurface = mainPreviewSurface;
        }
    }

    /**
     * Delegates to the current repeating state and returns its sequence id; refused in ArCore
     * mode.
     */
    @Override
    public int applySettings() throws CamAccessException, CamDeviceException {
        if (mIsSupportArCore) {
            throw new CamDeviceException(CamDeviceException.Type.UNSUPPORTED_OPERATION,
                    "applySettings isn't supported in ArCoreCamDevice");
        }
        synchronized (mInterfaceLock) {
            int sequenceId = mRepeatingState.applySettings();
            CLog.i(TAG, "applySettings -  sequenceId " + sequenceId);
            return sequenceId;
        }
    }

    /**
     * Only OPENED passes. For example, after onDisconnected the status is DISCONNECTED, and this
     * throws a CamAccessException with CAMERA_DISABLED.
     */
    @Override
    public void checkValidDeviceStatus() throws CamAccessException {
        DeviceStatus deviceStatus = getCurrentDeviceStatus();
        if (deviceStatus != DeviceStatus.OPENED) {
            CLog.e(TAG, "checkValidDeviceStatus - deviceStatus(%s)", deviceStatus);
            throw new CamAccessException(CameraAccessException.CAMERA_DISABLED,
                    "camera device not opened. current state: " + deviceStatus);
        }
    }

    /**
     * Closes once; later calls return at once. The state is set to stopped without sending a stop
     * request, capture callbacks are disabled, and onDeviceClosed is posted to the current
     * session's client, or to the client of a session still being configured. Removing the session
     * entry here means its later onClosed posts no onDisconnected. The device is closed and the
     * surfaces dropped, the handler threads are stopped outside the lock, and only then are the
     * readers and callback tables cleared.
     */
    @Override
    public void close() {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "close E - cameraDevice(%s)", Integer.toHexString(System.identityHashCode(mCameraDevice)));
            if (mIsClosed) {
                CLog.i(TAG, "close - CamDevice is closed already");
                return;
            }
            mIsClosed = true;
            setRepeatingState(mRepeatingStopped);
            clearCamDeviceCaptureCallbacks();

            SessionStateCallback sessionStateCallback = null;
            if (mCaptureSession != null) {
                sessionStateCallback = mSessionStateCbMappingTable.remove(mCaptureSession);
            }
            // No mapped session means either no session or one still being configured; the pending
            // callback from createCaptureSessionInternal covers the second case.
            if (sessionStateCallback == null) {
                sessionStateCallback = mLatestSessionStateCallback;
            }
            if (sessionStateCallback != null) {
                Handler postHandler = mCamDeviceHandlerManager.getSendSessionCallbackHandler();
                if (postHandler != null) {
                    SessionStateCallback finalSessionStateCallback = sessionStateCallback;
                    if (!postHandler.post(() -> {
                        CLog.i(TAG, "post SessionCallback(onDeviceClosed)");
                        finalSessionStateCallback.onDeviceClosed();
                    })) {
                        CLog.e(TAG, "post SessionCallback(onDeviceClosed) fail - post fail");
                    }
                } else {
                    CLog.e(TAG, "post SessionCallback(onDeviceClosed) fail - postHandler is null");
                }
            }

            Optional.ofNullable(mCameraDevice).ifPresent(cameraDevice -> cameraDevice.close());
            mMainPreviewSurface = null;
            mDeferredPreviewOutputConfiguration = null;
            mFirstRecordSurface = null;
            mSecondRecordSurface = null;
            mPreviewExtraSurface = null;
        }

        // The image reader and background threads are stopped before the readers below are closed.
        mCamDeviceHandlerManager.stopImageReaderHandlerThread();
        mCamDeviceHandlerManager.stopBackgroundHandlerThread();

        synchronized (mInterfaceLock) {
            clearPreviewImageReaders();
            clearPicImageReaders();
            clearDepthImageReaders();
            clearThumbnailImageReader();
        }

        mPreviewCbMappingTable.clear();
        mPictureCbMappingTable.clear();
        mMultiPictureCbMappingTable.clear();
        mBurstPictureCbMappingTable.clear();
        mPreviewDepthCbMappingTable.clear();
        mPictureDepthCbMappingTable.clear();
        mThumbnailCbMappingTable.clear();
        mPicImageReaderMap.clear();
        CLog.i(TAG, "close X");
    }

    /**
     * Requires a session. It stops the repeating state locally, disables capture callbacks and
     * closes the session; the framework's onClosed later clears mCaptureSession and posts
     * onDisconnected to the client.
     */
    @Override
    public void closeCaptureSession() throws CamDeviceException {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "closeCaptureSession");
            checkNotNull(mCaptureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);
            setRepeatingState(mRepeatingStopped);
            clearCamDeviceCaptureCallbacks();
            mCaptureSession.close();
        }
    }

    /**
     * Only argument checks happen here; a null config or config callback becomes ILLEGAL_ARGUMENT,
     * and the work is done by createCaptureSessionInternal in DEFAULT mode.
     */
    @Override
    public void createCaptureSession(@NonNull SessionConfig sessionConfig)
            throws CamAccessException, CamDeviceException {
        try {
            ConditionChecker.checkNotNull(sessionConfig, "sessionConfig");
            ConditionChecker.checkNotNull(sessionConfig.callback, "sessionConfig.callback");
        } catch (IllegalArgumentException e) {
            throw new CamDeviceException(CamDeviceException.Type.ILLEGAL_ARGUMENT, e);
        }

        createCaptureSessionInternal(sessionConfig, SessionMode.DEFAULT);
    }

    /**
     * Same checks as createCaptureSession, plus a refusal in ArCore mode; the session is then
     * built in HIGH_SPEED mode.
     */
    @Override
    public void createHighSpeedCaptureSession(@NonNull SessionConfig sessionConfig)
            throws CamAccessException, CamDeviceException {
        try {
            ConditionChecker.checkNotNull(sessionConfig, "sessionConfig");
            ConditionChecker.checkNotNull(sessionConfig.callback, "sessionConfig.callback");
        } catch (IllegalArgumentException e) {
            throw new CamDeviceException(CamDeviceException.Type.ILLEGAL_ARGUMENT, e);
        }

        if (mIsSupportArCore) {
            throw new CamDeviceException(CamDeviceException.Type.UNSUPPORTED_OPERATION,
                    "highSpeedCaptureSession isn't supported in ArCoreCamDevice");
        }
        createCaptureSessionInternal(sessionConfig, SessionMode.HIGH_SPEED);
    }

    /**
     * A null id set gives a builder for the logical camera only; a non-null set gives one that
     * also holds per-physical-camera settings for those ids.
     */
    @Override
    public CaptureRequest.Builder createRequestBuilder(int template,
            Set<String> physicalIdSet) throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "createRequestBuilder Template %d IdSet %s", template,
                    StringUtils.deepToString(physicalIdSet));
            try {
                return physicalIdSet == null
                        ? mCameraDevice.createCaptureRequest(template)
                        : mCameraDevice.createCaptureRequest(template, physicalIdSet);
            } catch (CameraAccessException e) {
                throw new CamAccessException(e);
            } catch (SecurityException e) {
                throw new CamAccessException(e);
            } catch (IllegalArgumentException | IllegalStateException e) {
                throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
            }
        }
    }

    /**
     * Asks the session to preallocate buffers for the surface; completion arrives through
     * onSurfacePrepared, which posts to the client.
     */
    @Override
    public void prepareSurface(Surface surface) throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            TraceWrapper.traceBegin("prepareSurface");
            try {
                checkNotNull(mCaptureSession, CamDeviceException.Type.NO_CAPTURE_SESSION);
                CLog.i(TAG, "prepareSurface : " + surface);
                mCaptureSession.prepare(surface);
            } catch (CameraAccessException e) {
                throw new CamAccessException(e);
            } catch (Exception e) {
                throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
            }
            TraceWrapper.traceEnd();
        }
    }

    /**
     * Keyed by the callback's class, so a new preview or record callback replaces the previous one
     * of the same class instead of piling up.
     */
    void registerCamDeviceCaptureCallback(@NonNull CamDeviceCaptureCallback<?> camDeviceCaptureCallback) {
        synchronized (mCamDeviceCaptureCallbackMap) {
            mCamDeviceCaptureCallbackMap.put(camDeviceCaptureCallback.getClass(), camDeviceCaptureCallback);
        }
    }

    /**
     * Installs PICTURE image listeners for requested types that lack one. If every requested type
     * is already active it returns at once. A type whose reader does not exist is skipped and not
     * marked, so a later call retries it. For example, with {FIRST_COMP} active and {FIRST_COMP,
     * FIRST_RAW} requested while a raw reader exists, only FIRST_RAW gets a listener and both are
     * then active.
     */
    void registerPicImageReaderCallback(@NonNull EnumSet<PictureRequestType> requestedPictureRequestTypeSet) {
        if (mCurrentPictureRequestTypeSet.containsAll(requestedPictureRequestTypeSet)) {
            return;
        }
        CLog.i(TAG, "RequestedPictureRequestTypeSet info : %s", requestedPictureRequestTypeSet);
        CLog.i(TAG, "CurrentPictureRequestTypeSet info : %s", mCurrentPictureRequestTypeSet);
        for (PictureRequestType requestedPictureRequestType : requestedPictureRequestTypeSet) {
            if (mCurrentPictureRequestTypeSet.contains(requestedPictureRequestType)) {
                continue;
            }
            BlockingImageReader blockingImageReader = mPicImageReaderMap.get(requestedPictureRequestType);
            if (blockingImageReader != null) {
                CamDevicePicTypeImgAvailableCallback imgAvailableCallback = new CamDevicePicTypeImgAvailableCallback(
                        this, blockingImageReader, ImageStream.Type.PICTURE);
                blockingImageReader.setOnImageAvailableListener(imgAvailableCallback,
                        mCamDeviceHandlerManager
                                .getImageReaderHandler(requestedPictureRequestType.getImageReaderHandlerType()));
                mCurrentPictureRequestTypeSet.add(requestedPictureRequestType);
            }
        }
    }

    /**
     * Restarts high-speed recording with the saved high-speed counts and the last record callback;
     * there is no second record surface in this path.
     */
    int restartHighSpeedRecordRepeatingInternal() throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "restartHighSpeedRecordRepeatingInternal");
            checkNotNull(mLatestRecordStateCallback, CamDeviceException.Type.INVALID_OPERATION,
                    "can't find recordStateCallback on current session");
            return startHighSpeedRecordRepeating(CamDeviceRepeatingRequestCnt.create()
                    .setFirstRecordRequestCnt(mCHSRecordRequestCnt)
                    .setMainPreviewCbRequestCnt(mMainCHSPreviewCbRequestCnt)
                    .setSubPreviewCbRequestCnt(mSubCHSPreviewCbRequestCnt)
                    .setMainPreviewRequestCnt(mMainCHSPreviewRequestCnt)
                    .setPreviewExtraRequestCnt(mCHSPreviewExtraRequestCnt)
                    .build(), mLatestRecordStateCallback);
        }
    }

    /**
     * Refused in ArCore mode; otherwise the current repeating state decides what a restart means.
     */
    @Override
    public int restartPreviewRepeating() throws CamAccessException, CamDeviceException {
        if (mIsSupportArCore) {
            throw new CamDeviceException(CamDeviceException.Type.UNSUPPORTED_OPERATION,
                    "restartPreviewRepeating isn't supported in ArCoreCamDevice");
        }
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "restartPreviewRepeating");
            return mRepeatingState.restartPreviewRepeating();
        }
    }

    /**
     * Picks the high-speed or normal start from the session mode and feeds it the counts saved by
     * the last start of that kind; it needs a preview callback from an earlier start.
     */
    int restartPreviewRepeatingInternal() throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "restartPreviewRepeatingInternal");
            checkNotNull(mLatestPreviewStateCallback, CamDeviceException.Type.INVALID_OPERATION,
                    "can't find previewStateCallback on current session");
            if (SessionMode.HIGH_SPEED == getSessionMode()) {
                return startHighSpeedPreviewRepeating(CamDeviceRepeatingRequestCnt.create()
                        .setMainPreviewCbRequestCnt(mMainCHSPreviewCbRequestCnt)
                        .setSubPreviewCbRequestCnt(mSubCHSPreviewCbRequestCnt)
                        .setMainPreviewRequestCnt(mMainCHSPreviewRequestCnt)
                        .setPreviewExtraRequestCnt(mCHSPreviewExtraRequestCnt)
                        .build(), mLatestPreviewStateCallback);
            }
            return startPreviewRepeating(CamDeviceRepeatingRequestCnt.create()
                    .setMainPreviewCbRequestCnt(mMainPreviewCbRequestCnt)
                    .setSubPreviewCbRequestCnt(mSubPreviewCbRequestCnt)
                    .setMainPreviewRequestCnt(mMainPreviewRequestCnt)
                    .setPreviewDepthRequestCnt(mPreviewDepthRequestCnt)
                    .setArCoreRequestCnt(mArCoreRequestCnt)
                    .setPreviewExtraRequestCnt(mPreviewExtraRequestCnt)
                    .build(), mLatestPreviewStateCallback);
        }
    }

    /**
     * Restarts normal recording with the counts saved by startRecordRepeating and the last record
     * callback.
     */
    int restartRecordRepeatingInternal() throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "restartRecordRepeatingInternal");
            checkNotNull(mLatestRecordStateCallback, CamDeviceException.Type.INVALID_OPERATION,
                    "can't find recordStateCallback on current session");
            return startRecordRepeating(CamDeviceRepeatingRequestCnt.create()
                    .setFirstRecordRequestCnt(mFirstRecordRequestCnt)
                    .setSecondRecordRequestCnt(mSecondRecordRequestCnt)
                    .setMainPreviewCbRequestCnt(mMainPreviewCbRequestCnt)
                    .setSubPreviewCbRequestCnt(mSubPreviewCbRequestCnt)
                    .setMainPreviewRequestCnt(mMainPreviewRequestCnt)
                    .setPreviewExtraRequestCnt(mPreviewExtraRequestCnt)
                    .build(), mLatestRecordStateCallback);
        }
    }

    /**
     * The trigger is sent through the current repeating state; its sequence id is only logged, not
     * returned.
     */
    @Override
    public void setAePreCaptureTrigger(int aePreCaptureTrigger) throws CamAccessException, CamDeviceException {
        if (mIsSupportArCore) {
            throw new CamDeviceException(CamDeviceException.Type.UNSUPPORTED_OPERATION,
                    "setAePreCaptureTrigger isn't supported in ArCoreCamDevice");
        }
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "setAePreCaptureTrigger(%d) - sequenceId %d", aePreCaptureTrigger,
                    mRepeatingState.setAePreCaptureTrigger(aePreCaptureTrigger));
        }
    }

    @Override
    public void setAfAndAePreCaptureTrigger(int afTrigger, int aePreCaptureTrigger)
            throws CamAccessException, CamDeviceException {
        if (mIsSupportArCore) {
            throw new CamDeviceException(CamDeviceException.Type.UNSUPPORTED_OPERATION,
                    "setAfAndAePreCaptureTrigger isn't supported in ArCoreCamDevice");
        }
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "setAfAndAePreCaptureTrigger(%d)(%d) - sequenceId %d", afTrigger,
                    aePreCaptureTrigger, mRepeatingState.setAfAndAePreCaptureTrigger(afTrigger, aePreCaptureTrigger));
        }
    }

    @Override
    public void setAfTrigger(int afTrigger) throws CamAccessException, CamDeviceException {
        if (mIsSupportArCore) {
            throw new CamDeviceException(CamDeviceException.Type.UNSUPPORTED_OPERATION,
                    "setAfTrigger isn't supported in ArCoreCamDevice");
        }
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "setAfTrigger(%d) - sequenceId %d", afTrigger, mRepeatingState.setAfTrigger(afTrigger));
        }
    }

    /**
     * Binds the callback to the session current at this moment. With no session it is silently
     * dropped, and it is removed when that session's onClosed runs.
     */
    @Override
    public void setBurstPictureCallback(@NonNull BurstPictureCallback burstPictureCallback) {
        CameraCaptureSession captureSession;
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "setBurstPictureCallback(%s)",
                    Integer.toHexString(System.identityHashCode(burstPictureCallback)));
            captureSession = mCaptureSession;
        }
        if ((captureSession != null) && (burstPictureCallback != null)) {
            mBurstPictureCbMappingTable.put(captureSession, burstPictureCallback);
        }
    }

    /**
     * Returns the latch that is still armed if its count is 1; otherwise it arms a new latch with
     * count 1 that the next onReady releases. For example, the first call arms a latch, onReady
     * drops it to 0, and the next call arms a fresh one.
     */
    CountDownLatch setCamDeviceReadyLatchEnable() {
        if (mCamDeviceReadyLatch.getCount() == 1) return mCamDeviceReadyLatch;
        mCamDeviceReadyLatch = new CountDownLatch(1);
        return mCamDeviceReadyLatch;
    }

    /**
     * Needs an opened device; a missing device or a rejected mode becomes INVALID_OPERATION.
     */
    @Override
    public void setCameraAudioRestriction(int mode) throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "setCameraAudioRestriction - mode " + mode);
            try {
                ConditionChecker.checkNotNull(mCameraDevice, "cameraDevice");
                mCameraDevice.setCameraAudioRestriction(mode);
            } catch (IllegalArgumentException | IllegalStateException e) {
                throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
            } catch (CameraAccessException e) {
                throw new CamAccessException(e);
            }
        }
    }

    /**
     * Written without mInterfaceLock; the field is volatile so readers on other threads see it.
     */
    void setCaptureState(CaptureState captureState) {
        CLog.i(TAG, "setCaptureState - captureState " + captureState);
        mCaptureState = captureState;
    }

    /**
     * Keyed by the reader current at this moment. A new session replaces the reader and drops the
     * mapping, so the callback must be set again after each session; with no reader it is ignored.
     */
    @Override
    public void setMainPreviewCallback(@NonNull PreviewCallback previewCallback) {
        ImageReader previewImageReader;
        synchronized (mInterfaceLock) {
            previewImageReader = mMainPreviewImageReader;
        }
        if ((previewImageReader != null) && (previewCallback != null)) {
            CLog.i(TAG, "setMainPreviewCallback(%s)", Integer.toHexString(System.identityHashCode(previewCallback)));
            mPreviewCbMappingTable.put(previewImageReader, previewCallback);
        }
    }

    @Override
    public void setMultiPictureCallback(@NonNull MultiPictureCallback multiPictureCallback) {
        CameraCaptureSession captureSession;
        synchronized (mInterfaceLock) {
            captureSession = mCaptureSession;
        }
        if ((captureSession != null) && (multiPictureCallback != null)) {
            CLog.i(TAG, "setMultiPictureCallback(%s)",
                    Integer.toHexString(System.identityHashCode(multiPictureCallback)));
            mMultiPictureCbMappingTable.put(captureSession, multiPictureCallback);
        }
    }

    /**
     * A null string is ILLEGAL_ARGUMENT and a missing device is INVALID_OPERATION; otherwise the
     * current repeating state applies the parameters to the device.
     */
    @Override
    public void setParameters(@NonNull String parameters) throws CamAccessException, CamDeviceException {
        try {
            ConditionChecker.checkNotNull(parameters, "parameters");
        } catch (IllegalArgumentException e) {
            throw new CamDeviceException(CamDeviceException.Type.ILLEGAL_ARGUMENT, e);
        }
        synchronized (mInterfaceLock) {
            try {
                ConditionChecker.checkNotNull(mCameraDevice, "cameraDevice");
            } catch (IllegalArgumentException e) {
                throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, e);
            }
            mRepeatingState.setParameters(mCameraDevice, parameters);
        }
    }

    /**
     * Tied to the current session, like the other picture-side setters; ignored when there is no
     * session.
     */
    @Override
    public void setPictureCallback(@NonNull PictureCallback pictureCallback) {
        CameraCaptureSession captureSession;
        synchronized (mInterfaceLock) {
            captureSession = mCaptureSession;
        }
        if ((captureSession != null) && (pictureCallback != null)) {
            CLog.i(TAG, "setPictureCallback(%s)", Integer.toHexString(System.identityHashCode(pictureCallback)));
            mPictureCbMappingTable.put(captureSession, pictureCallback);
        }
    }

    @Override
    public void setPictureDepthCallback(@NonNull PictureDepthCallback pictureDepthCallback) {
        CameraCaptureSession captureSession;
        synchronized (mInterfaceLock) {
            captureSession = mCaptureSession;
        }
        if ((captureSession != null) && (pictureDepthCallback != null)) {
            CLog.i(TAG, "setPictureDepthCallback(%s)", Integer.toHexString(System.identityHashCode(pictureDepthCallback)));
            mPictureDepthCbMappingTable.put(captureSession, pictureDepthCallback);
        }
    }

    /**
     * Keyed by the current preview depth reader, which is rebuilt for each session that has a
     * depth config.
     */
    @Override
    public void setPreviewDepthCallback(@NonNull PreviewDepthCallback previewDepthCallback) {
        ImageReader previewDepthImageReader;
        synchronized (mInterfaceLock) {
            previewDepthImageReader = mPreviewDepthImageReader;
        }
        if ((previewDepthImageReader != null) && (previewDepthCallback != null)) {
            CLog.i(TAG, "setPreviewDepthCallback(%s)",
                    Integer.toHexString(System.identityHashCode(previewDepthCallback)));
            mPreviewDepthCbMappingTable.put(previewDepthImageReader, previewDepthCallback);
        }
    }

    /**
     * The single place where the repeating state changes; it locks so the change is ordered with
     * the delegating calls that read it.
     */
    void setRepeatingState(@NonNull CamDeviceRepeatingState repeatingState) {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "setRepeatingState - repeatingState " + repeatingState);
            mRepeatingState = repeatingState;
        }
    }

    /**
     * Shares mPreviewCbMappingTable with the main preview; the two entries differ by reader key.
     */
    @Override
    public void setSubPreviewCallback(@NonNull PreviewCallback previewCallback) {
        ImageReader previewImageReader;
        synchronized (mInterfaceLock) {
            previewImageReader = mSubPreviewImageReader;
        }
        if ((previewImageReader != null) && (previewCallback != null)) {
            CLog.i(TAG, "setSubPreviewCallback(%s)", Integer.toHexString(System.identityHashCode(previewCallback)));
            mPreviewCbMappingTable.put(previewImageReader, previewCallback);
        }
    }

    @Override
    public void setThumbnailCallback(@NonNull ThumbnailCallback thumbnailCallback) {
        CameraCaptureSession captureSession;
        synchronized (mInterfaceLock) {
            captureSession = mCaptureSession;
        }
        if ((captureSession != null) && (thumbnailCallback != null)) {
            CLog.i(TAG, "setThumbnailCallback(%s)", Integer.toHexString(System.identityHashCode(thumbnailCallback)));
            mThumbnailCbMappingTable.put(captureSession, thumbnailCallback);
        }
    }

    /**
     * Refused in ArCore mode; the state sends the key and value and its sequence id is only
     * logged.
     */
    @Override
    public <T> void setTrigger(@NonNull CaptureRequest.Key<T> key, @NonNull T triggerValue)
            throws CamAccessException, CamDeviceException {
        if (mIsSupportArCore) {
            throw new CamDeviceException(CamDeviceException.Type.UNSUPPORTED_OPERATION,
                    "setTrigger isn't supported in ArCoreCamDevice");
        }
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "setTrigger %s : %s - sequenceId : %d", key, StringUtils.deepToString(triggerValue),
                    mRepeatingState.setTrigger(key, triggerValue));
        }
    }

    /**
     * The record callback is stored before delegating so later record restarts can reuse it; the
     * state then builds and submits the burst from the options list.
     */
    @Override
    public int startBurstPicRecordRepeating(@NonNull List<CamDeviceRequestOptions> requestOptionsList,
            @NonNull RecordStateCallback recordStateCallback) throws CamAccessException, CamDeviceException {
        if (mIsSupportArCore) {
            throw new CamDeviceException(CamDeviceException.Type.UNSUPPORTED_OPERATION,
                    "startBurstPicRecordRepeating isn't supported in ArCoreCamDevice");
        }
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "startBurstPicRecordRepeating E - requestOptionsList size %d", requestOptionsList.size());
            for (int index = 0; index < requestOptionsList.size(); index++) {
                CLog.i(TAG, "    startBurstPicRecordRepeating - requestOptionsList(%d) - %s ",
                        index + 1, requestOptionsList.get(index));
            }
            mLatestRecordStateCallback = recordStateCallback;
            int sequenceId = mRepeatingState.startBurstPicRecordRepeating(requestOptionsList);
            CLog.i(TAG, "startBurstPicRecordRepeating X - sequenceId " + sequenceId);
            return sequenceId;
        }
    }

    /**
     * The options are saved for later retrieval through getLatestBurstRequestOptions before the
     * state starts the burst.
     */
    @Override
    public int startBurstPictureRepeating(@NonNull CamDeviceRequestOptions requestOptions)
            throws CamAccessException, CamDeviceException {
        if (mIsSupportArCore) {
            throw new CamDeviceException(CamDeviceException.Type.UNSUPPORTED_OPERATION,
                    "startBurstPictureRepeating isn't supported in ArCoreCamDevice");
        }
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "startBurstPictureRepeating E - requestOptions %s", requestOptions);
            mLatestBurstRequestOptions = requestOptions;
            int sequenceId = mRepeatingState.startBurstPictureRepeating(requestOptions);
            CLog.i(TAG, "startBurstPictureRepeating X - sequenceId " + sequenceId);
            return sequenceId;
        }
    }

    /**
     * Refused unless the session is high-speed and not ArCore. The high-speed counts are saved for
     * restarts and request-list building before the shared start runs with isHighSpeedRequests
     * true.
     */
    @Override
    public int startHighSpeedPreviewRepeating(@NonNull CamDeviceRepeatingRequestCnt repeatingRequestCnt
            , @NonNull PreviewStateCallback previewStateCallback) throws CamAccessException, CamDeviceException {
        if (SessionMode.HIGH_SPEED != getSessionMode()) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, "sessionMode is not highSpeed");
        }
        if (mIsSupportArCore) {
            throw new CamDeviceException(CamDeviceException.Type.UNSUPPORTED_OPERATION,
                    "startHighSpeedPreviewRepeating isn't supported in ArCoreCamDevice");
        }
        mMainCHSPreviewCbRequestCnt = repeatingRequestCnt.getMainPreviewCbRequestCnt();
        mSubCHSPreviewCbRequestCnt = repeatingRequestCnt.getSubPreviewCbRequestCnt();
        mMainCHSPreviewRequestCnt = repeatingRequestCnt.getMainPreviewRequestCnt();
        mCHSPreviewExtraRequestCnt = repeatingRequestCnt.getPreviewExtraRequestCnt();
        return startPreviewRepeatingInternal(repeatingRequestCnt, previewStateCallback, true);
    }

    /**
     * Saves the high-speed record counts, which restartHighSpeedRecordRepeatingInternal and the
     * request-list builders reuse, then runs the shared record start with isHighSpeedRequests
     * true.
     */
    @Override
    public int startHighSpeedRecordRepeating(
            @NonNull CamDeviceRepeatingRequestCnt repeatingRequestCnt, @NonNull RecordStateCallback recordStateCallback)
            throws CamAccessException, CamDeviceException {
        mCHSRecordRequestCnt = repeatingRequestCnt.getFirstRecordRequestCnt();
        mMainCHSPreviewRequestCnt = repeatingRequestCnt.getMainPreviewRequestCnt();
        mMainCHSPreviewCbRequestCnt = repeatingRequestCnt.getMainPreviewCbRequestCnt();
        mSubCHSPreviewCbRequestCnt = repeatingRequestCnt.getSubPreviewCbRequestCnt();
        mCHSPreviewExtraRequestCnt = repeatingRequestCnt.getPreviewExtraRequestCnt();

        return startRecordRepeatingInternal(repeatingRequestCnt, recordStateCallback, true);
    }

    /**
     * Refused in a high-speed session; the normal counts are saved for restarts before the shared
     * preview start runs.
     */
    @Override
    public int startPreviewRepeating(@NonNull CamDeviceRepeatingRequestCnt repeatingRequestCnt
            , @NonNull PreviewStateCallback previewStateCallback) throws CamAccessException, CamDeviceException {
        if (SessionMode.HIGH_SPEED == getSessionMode()) {
            throw new CamDeviceException(CamDeviceException.Type.INVALID_OPERATION, "sessionMode is highSpeed");
        }
        mMainPreviewCbRequestCnt = repeatingRequestCnt.getMainPreviewCbRequestCnt();
        mSubPreviewCbRequestCnt = repeatingRequestCnt.getSubPreviewCbRequestCnt();
        mMainPreviewRequestCnt = repeatingRequestCnt.getMainPreviewRequestCnt();
        mPreviewDepthRequestCnt = repeatingRequestCnt.getPreviewDepthRequestCnt();
        mArCoreRequestCnt = repeatingRequestCnt.getArCoreRequestCnt();
        mPreviewExtraRequestCnt = repeatingRequestCnt.getPreviewExtraRequestCnt();

        return startPreviewRepeatingInternal(repeatingRequestCnt, previewStateCallback, false);
    }

    /**
     * Saves the normal record counts, including the second record count that only normal mode
     * uses, then runs the shared record start.
     */
    @Override
    public int startRecordRepeating(
            @NonNull CamDeviceRepeatingRequestCnt repeatingRequestCnt, @NonNull RecordStateCallback recordStateCallback)
            throws CamAccessException, CamDeviceException {
        mFirstRecordRequestCnt = repeatingRequestCnt.getFirstRecordRequestCnt();
        mSecondRecordRequestCnt = repeatingRequestCnt.getSecondRecordRequestCnt();
        mMainPreviewRequestCnt = repeatingRequestCnt.getMainPreviewRequestCnt();
        mMainPreviewCbRequestCnt = repeatingRequestCnt.getMainPreviewCbRequestCnt();
        mSubPreviewCbRequestCnt = repeatingRequestCnt.getSubPreviewCbRequestCnt();
        mPreviewExtraRequestCnt = repeatingRequestCnt.getPreviewExtraRequestCnt();

        return startRecordRepeatingInternal(repeatingRequestCnt, recordStateCallback, false);
    }

    @Override
    public int stopBurstPicRecordRepeating() throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            int sequenceId = mRepeatingState.stopBurstPicRecordRepeating();
            CLog.i(TAG, "stopBurstPicRecordRepeating - sequenceId " + sequenceId);
            return sequenceId;
        }
    }

    @Override
    public int stopBurstPictureRepeating() throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            int sequenceId = mRepeatingState.stopBurstPictureRepeating();
            CLog.i(TAG, "stopBurstPictureRepeating - sequenceId " + sequenceId);
            return sequenceId;
        }
    }

    /**
     * What stopping means depends on the current state; prepareCreateCaptureSession calls this
     * too, whenever the state is not stopped.
     */
    @Override
    public void stopRepeating() throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "stopRepeating");
            mRepeatingState.stopRepeating();
        }
    }

    /**
     * The options are only logged here; the current state builds and submits the requests and
     * returns the sequence id.
     */
    @Override
    public int takeMultiPicture(@NonNull List<CamDeviceRequestOptions> requestOptionsList)
            throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "takeMultiPicture - requestOptionsList size %d", requestOptionsList.size());
            for (int index = 0; index < requestOptionsList.size(); index++) {
                CLog.i(TAG, "    takeMultiPicture - requestOptionsList(%d) - %s ",
                        index + 1, requestOptionsList.get(index));
            }
            int sequenceId = mRepeatingState.takeMultiPicture(requestOptionsList);
            CLog.i(TAG, "takeMultiPicture - sequenceId %d", sequenceId);
            return sequenceId;
        }
    }

    /**
     * The sequence id from the current state is only logged; this method returns nothing.
     */
    @Override
    public void takePicture(@NonNull CamDeviceRequestOptions requestOptions)
            throws CamAccessException, CamDeviceException {
        synchronized (mInterfaceLock) {
            CLog.i(TAG, "takePicture - requestOptions %s sequenceId %d", requestOptions,
                    mRepeatingState.takePicture(requestOptions));
        }
    }

    /**
     * A fixed locale keeps the text the same whatever the device's locale is.
     */
    @Override
    public String toString() {
        return String.format(Locale.UK, "CamDeviceImpl(%s) - id(%s) - CameraDevice(%s)",
                Integer.toHexString(this.hashCode()), getId(), Integer.toHexString(System.identityHashCode(mCameraDevice)));
    }

    /**
     * Deferred form: the output is described by size and surface source class, and the real
     * Surface is added later through addMainPreviewSurface.
     */
    private <T> OutputConfiguration createOutputConfiguration(Size surfaceSize, Class<T> klass, int streamOption) {
        return SemCompat.semCreateOutputConfiguration(surfaceSize, klass, streamOption);
    }

    /**
     * Closes the reader and also removes the type from the active set, so a recreated reader for
     * this type gets a fresh listener from registerPicImageReaderCallback.
     */
    private void clearPicImageReader(PictureRequestType pictureRequestType) {
        Optional.ofNullable(mPicImageReaderMap.get(pictureRequestType))
                .ifPresent(picImageReader -> {
                    CLog.i(TAG, "clearPicImageReader %s", pictureRequestType);
                    picImageReader.close();
                    mPicImageReaderMap.remove(pictureRequestType);
                    mCurrentPictureRequestTypeSet.remove(pictureRequestType);
                });
    }

    /**
     * Removing entries while walking the key set is allowed because ConcurrentHashMap iterators
     * are weakly consistent and do not throw ConcurrentModificationException.
     */
    private void clearPicImageReaders() {
        mPicImageReaderMap.keySet().forEach(this::clearPicImageReader);
    }

    /**
     * Returns the same configuration so the call can be written inline inside a Pair.
     */
    private OutputConfiguration setPhysicalCameraId(OutputConfiguration outputConfiguration, String physicalId) {
        outputConfiguration.setPhysicalCameraId(physicalId);
        return outputConfiguration;
    }

    /**
     * One instance per session request, holding that request's client callback. Framework events
     * update this device's fields under mInterfaceLock, then are posted to the client through the
     * session-callback handler; if the handler is null or the post fails, the event is only
     * logged.
     */
    private class CaptureSessionStateCallback extends CameraCaptureSession.StateCallback {

        private final SessionStateCallback mSessionStateCallback;

        CaptureSessionStateCallback(SessionStateCallback sessionStateCallback) {
            mSessionStateCallback = sessionStateCallback;
        }

        /**
         * Clears the pending callback and the current session, then reports the failure to the
         * client.
         */
        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            TraceWrapper.asyncTraceEnd("CreateCaptureSession", 0);
            CLog.e(TAG, "CameraCaptureSession StateCallback onConfigureFailed - session(%s)",
                    Integer.toHexString(System.identityHashCode(session)));
            synchronized (mInterfaceLock) {
                mLatestSessionStateCallback = null;
                mCaptureSession = null;
            }
            Handler postHandler = mCamDeviceHandlerManager.getSendSessionCallbackHandler();
            if (postHandler != null) {
                if (!postHandler.post(() -> {
                    CLog.i(TAG, "post SessionCallback(onConfigureFailed) - session(%s)",
                            Integer.toHexString(System.identityHashCode(session)));
                    mSessionStateCallback.onConfigureFailed();
                })) {
                    CLog.e(TAG, "post SessionCallback(onConfigureFailed) fail - post fail");
                }
            } else {
                CLog.e(TAG, "post SessionCallback(onConfigureFailed) fail - postHandler is null");
            }
        }

        /**
         * Clears the pending callback in every case. If the device was closed meanwhile, the
         * session is dropped and the client is not told, because close() already sent
         * onDeviceClosed. Otherwise the session becomes current and is mapped to this callback for
         * onClosed and the next session change.
         */
        @Override
        public void onConfigured(CameraCaptureSession session) {
            TraceWrapper.asyncTraceEnd("CreateCaptureSession", 0);
            synchronized (mInterfaceLock) {
                CLog.i(TAG, "CameraCaptureSession StateCallback onConfigured - session(%s)",
                        Integer.toHexString(System.identityHashCode(session)));
                mLatestSessionStateCallback = null;
                if (mIsClosed) {
                    CLog.e(TAG, "CameraCaptureSession StateCallback onConfigured - CamDevice is closed");
                    return;
                }
                mCaptureSession = session;
                mSessionStateCbMappingTable.put(mCaptureSession, mSessionStateCallback);
            }
            Handler postHandler = mCamDeviceHandlerManager.getSendSessionCallbackHandler();
            if (postHandler != null) {
                if (!postHandler.post(() -> {
                    CLog.i(TAG, "post SessionCallback(onConfigured) - session(%s)",
                            Integer.toHexString(System.identityHashCode(session)));
                    mSessionStateCallback.onConfigured();
                })) {
                    CLog.e(TAG, "post SessionCallback(onConfigured) fail - post fail");
                }
            } else {
                CLog.e(TAG, "post SessionCallback(onConfigured) fail - postHandler is null");
            }
        }

        @Override
        public void onActive(@NonNull CameraCaptureSession session) {
            CLog.i(TAG, "CameraCaptureSession StateCallback onActive - session(%s)",
                    Integer.toHexString(System.identityHashCode(session)));
        }

        /**
         * mCaptureSession is cleared only when it is this session, since a newer session may
         * already be current. The session's callback tables are emptied, and onDisconnected is
         * posted only if the mapping was still present, which is not the case after
         * prepareCreateCaptureSession or close() removed it.
         */
        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            CLog.i(TAG, "CameraCaptureSession StateCallback onClosed - session(%s)",
                    Integer.toHexString(System.identityHashCode(session)));
            SessionStateCallback sessionStateCallback = null;
            synchronized (mInterfaceLock) {
                if (session.equals(mCaptureSession)) {
                    mCaptureSession = null;
                }
                sessionStateCallback = mSessionStateCbMappingTable.remove(session);
            }
            mPictureCbMappingTable.remove(session);
            mMultiPictureCbMappingTable.remove(session);
            mThumbnailCbMappingTable.remove(session);
            mBurstPictureCbMappingTable.remove(session);
            mPictureDepthCbMappingTable.remove(session);

            if (sessionStateCallback != null) {
                SessionStateCallback finalSessionStateCallback = sessionStateCallback;
                Handler postHandler = mCamDeviceHandlerManager.getSendSessionCallbackHandler();
                if (postHandler != null) {
                    if (!postHandler.post(() -> {
                        CLog.i(TAG, "post SessionCallback(onClosed) - session(%s)",
                                Integer.toHexString(System.identityHashCode(session)));
                        finalSessionStateCallback.onDisconnected();
                    })) {
                        CLog.e(TAG, "post SessionCallback(onClosed) fail - post fail");
                    }
                } else {
                    CLog.e(TAG, "post SessionCallback(onClosed) fail - postHandler is null");
                }
            }
        }

        /**
         * Releases the ready latch before telling the client; counting down a latch already at 0
         * has no effect.
         */
        @Override
        public void onReady(@NonNull CameraCaptureSession session) {
            CLog.i(TAG, "CameraCaptureSession StateCallback onReady - session(%s)",
                    Integer.toHexString(System.identityHashCode(session)));
            mCamDeviceReadyLatch.countDown();
            Handler postHandler = mCamDeviceHandlerManager.getSendSessionCallbackHandler();
            if (postHandler != null) {
                if (!postHandler.post(() -> {
                    CLog.i(TAG, "post SessionCallback(onReady) - session(%s)",
                            Integer.toHexString(System.identityHashCode(session)));
                    mSessionStateCallback.onReady();
                })) {
                    CLog.e(TAG, "post SessionCallback(onReady) fail - post fail");
                }
            } else {
                CLog.e(TAG, "post SessionCallback(onReady) fail - postHandler is null");
            }
        }

        /**
         * Passes the prepared surface through to the client, completing prepareSurface.
         */
        @Override
        public void onSurfacePrepared(@NonNull CameraCaptureSession session, @NonNull Surface surface) {
            CLog.i(TAG, "CameraCaptureSession StateCallback onSurfacePrepared - session %s, surface %s"
                    , Integer.toHexString(System.identityHashCode(session)), surface);
            Handler postHandler = mCamDeviceHandlerManager.getSendSessionCallbackHandler();
            if (postHandler != null) {
                if (!postHandler.post(() -> {
                    CLog.i(TAG, "post SessionCallback(onSurfacePrepared) - session(%s)",
                            Integer.toHexString(System.identityHashCode(session)));
                    mSessionStateCallback.onSurfacePrepared(surface);
                })) {
                    CLog.e(TAG, "post SessionCallback(onSurfacePrepared) fail - post fail");
                }
            } else {
                CLog.e(TAG, "post SessionCallback(onSurfacePrepared) fail - postHandler is null");
            }
        }
    }

    /**
     * Device-level events: each one records the new DeviceStatus and reports to the client through
     * the forwarding state callback.
     */
    private class CameraDeviceStateCallbacks extends CameraDevice.StateCallback {

        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            // The status is set before the lock is taken, so checkValidDeviceStatus sees CLOSED
            // even while another thread holds mInterfaceLock.
            mCurrentDeviceStatus = DeviceStatus.CLOSED;
            synchronized (mInterfaceLock) {
                TraceWrapper.asyncTraceEnd("OpenCamera", 0);
                CLog.i(TAG, "CameraDeviceStateCallbacks onClosed - cameraDevice(%s)",
                        Integer.toHexString(System.identityHashCode(camera)));
                mStateCallback.onCameraDeviceClosed(CamDeviceImpl.this);
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            TraceWrapper.asyncTraceEnd("OpenCamera", 0);
            mCurrentDeviceStatus = DeviceStatus.DISCONNECTED;
            CLog.i(TAG, "CameraDeviceStateCallbacks onDisconnected - cameraDevice(%s)",
                    Integer.toHexString(System.identityHashCode(camera)));
            mStateCallback.onCameraDeviceDisconnected(CamDeviceImpl.this);
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            TraceWrapper.asyncTraceEnd("OpenCamera", 0);
            mCurrentDeviceStatus = DeviceStatus.ERROR;
            CLog.e(TAG, "CameraDeviceStateCallbacks onError - cameraDevice(%s), error %d",
                    Integer.toHexString(System.identityHashCode(camera)), error);
            mStateCallback.onCameraDeviceError(CamDeviceImpl.this, error);
        }

        /**
         * Builds the first-open parameters. The first-entrance flag is always set, the
         * INFO_SAMSUNG_CAMERA flag only for non-ArCore devices whose app package is in
         * PublicMetadata.SAMSUNG_PACKAGES, and the device-switching pair (last id, current id)
         * when a last id exists. They are applied unless the capability says to skip first
         * parameters, and an apply failure is only logged. mCameraDevice is stored before the
         * client hears of the opening, so calls made from that callback find the device.
         */
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            TraceWrapper.asyncTraceEnd("OpenCamera", 0);
            mCurrentDeviceStatus = DeviceStatus.OPENED;
            CLog.i(TAG, "[CAMFWKPI] CameraDeviceStateCallbacks onOpened E - cameraDevice(%s)",
                    Integer.toHexString(System.identityHashCode(camera)));
            long openStartTime = System.currentTimeMillis();

            SemCameraParameter.Builder rawParamBuilder = SemCameraParameter.createBuilder();
            rawParamBuilder.setParameter(SemCameraParameter.INFO_FIRST_ENTRANCE, true);
            if (!mIsSupportArCore && PublicMetadata.SAMSUNG_PACKAGES.contains(mContext.getPackageName())) {
                rawParamBuilder.setParameter(SemCameraParameter.INFO_SAMSUNG_CAMERA, true);
            }
            Optional.ofNullable(mLastId).ifPresent(lastId -> {
                Pair<String, String> deviceSwitchingParam = new Pair<>(lastId, mId);
                rawParamBuilder.setParameter(SemCameraParameter.CONTROL_DEVICE_SWITCHING, deviceSwitchingParam);
            });
            try {
                SemCameraParameter cameraParameter = rawParamBuilder.build();
                CLog.i(TAG, "onOpened - rawParam " + cameraParameter.toString());
                if (!mCamCapability.getSamsungFeatureNoFirstSetParam()) {
                    SemCameraParameter.applyToCameraDevice(camera, cameraParameter);
                }
            } catch (Exception e) {
                CLog.e(TAG, "SemCameraParameter applyToCameraDevice is failed " + e);
            }
            synchronized (mInterfaceLock) {
                mCameraDevice = camera;
            }
            mStateCallback.onCameraDeviceOpened(CamDeviceImpl.this);
            long openDoneTime = System.currentTimeMillis();
            CLog.i(TAG, "[CAMFWKPI] CameraDeviceStateCallbacks onOpened X - cameraDevice(%s) - %d ms",
                    Integer.toHexString(System.identityHashCode(camera)), (openDoneTime - openStartTime));
        }
    }
}
