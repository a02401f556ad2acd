/*
 * Connects a camera device for still capture and runs its preview. connectCamDevice validates the
 * configuration, records surfaces, stream sizes and formats, builds the request builders and asks
 * the device for a capture session. It hands over the session state callback, whose onConfigured
 * later registers the per-stream device callbacks and moves the shared session state to CONNECTED.
 * From then on startPreviewRepeating turns the enabled repeating keys into per-stream request
 * counts, and the preview state callback fans each preview result out to the client's info
 * callbacks. Configure failure, device close and disconnect release the maker and drop mCamDevice.
 * Public operations synchronize on the instance, while session callbacks use their own lock.
 */
package com.samsung.android.camera.core2.maker;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.util.Pair;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.CamDeviceRepeatingRequestCnt;
import com.samsung.android.camera.core2.CamDeviceRepeatingState;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.MakerPrivateCommand;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.MakerPublicKey;
import com.samsung.android.camera.core2.callback.MakerStateCallback;
import com.samsung.android.camera.core2.callback.PictureCallback;
import com.samsung.android.camera.core2.callback.PreviewCallback;
import com.samsung.android.camera.core2.callback.RawPictureCallback;
import com.samsung.android.camera.core2.callback.ThumbnailCallback;
import com.samsung.android.camera.core2.callback.forwarder.MakerStateCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PictureCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PreviewBufferCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PreviewCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.RawPictureCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.ThumbnailCallbackForwarder;
import com.samsung.android.camera.core2.callbackutil.BufferForwarder;
import com.samsung.android.camera.core2.callbackutil.CallbackHelper;
import com.samsung.android.camera.core2.container.DeviceConfiguration;
import com.samsung.android.camera.core2.container.FrameRate;
import com.samsung.android.camera.core2.container.PicCbImgSizeConfig;
import com.samsung.android.camera.core2.container.PreviewCbImgSizeConfig;
import com.samsung.android.camera.core2.container.SessionConfig;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.CamDeviceException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.processor.manager.PictureProcessorManager;
import com.samsung.android.camera.core2.util.BlockingReference;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.DebugUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.samsung.android.camera.core2.util.MutableReference;
import com.samsung.android.camera.core2.util.NativeUtils;
import com.samsung.android.camera.core2.util.StringUtils;
import com.samsung.android.camera.core2.util.StreamConfigUtils;
import com.samsung.android.camera.core2.container.WatermarkInfo;
import com.samsung.android.camera.core2.node.WatermarkNode;
import com.samsung.android.camera.core2.CamDeviceRequestOptions;
import android.media.Image;
import java.util.List;
import com.sec.android.app.TraceWrapper;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base for photo-mode makers. It owns the preview repeating request, the session and per-stream
 * camera callbacks (picture, burst, thumbnail, depth), and the frames a maker renders itself into
 * the preview surfaces when the HAL does not update them. Most public operations check for
 * CONNECTED, which is reached only through onConfigured.
 */
abstract class PhotoMakerBase extends MakerBase {
    /**
     * Client callbacks, each stored wrapped in its forwarder together with the handler it is
     * delivered on; when the caller passes no handler, the event handler is used. The device-side
     * callbacks below read these fields on each event, so a replaced callback takes effect on the
     * next delivery.
     */
    protected PictureCallback mPictureCallback;
    protected ThumbnailCallback mThumbnailCallback;
    protected RawPictureCallback mRawPictureCallback;
    /**
     * Tracks which repeating keys are enabled, and at which frame rates. startPreviewRepeating
     * reads its per-mode counts, releaseMaker resets it, and setRepeatingKey seeds it again on
     * each connect.
     */
    protected final MakerRepeatingModeManager mRepeatingModeManager = new PhotoMakerRepeatingModeManager(getMakerTag());
    /**
     * Holds the most recent full preview result. It is set first in onPreviewCaptureResult and
     * read through getNow by getLatestRepeatingCaptureResult and dumpLatestRepeatingCaptureResult.
     */
    protected final BlockingReference<TotalCaptureResult> mLatestRepeatingCaptureResult = new BlockingReference<>();
    /**
     * Buffer forwarders for the main preview, burst picture and sub preview streams. The main and
     * sub ones are prepared on every startPreviewRepeating and whenever a preview callback is set
     * while CONNECTED. All three are released when the device closes or disconnects.
     */
    protected final MutableReference<BufferForwarder> mMainPreviewBufferForwarderRef = new MutableReference<>(null);
    protected final MutableReference<BufferForwarder> mBurstPictureBufferForwarderRef = new MutableReference<>(null);
    protected final MutableReference<BufferForwarder> mSubPreviewBufferForwarderRef = new MutableReference<>(null);
    /**
     * Thumbnail and depth callback streams. A null size means the stream is not configured.
     */
    protected int mThumbnailCbImageFormat = ImageFormat.UNKNOWN;
    protected Size mThumbnailCbImageSize;
    /**
     * Set only by makers that override prepareDepthCbConfig. With the preview depth pair below, it
     * goes into createDepthCbConfig.
     */
    protected int mPictureDepthCbImageFormat = ImageFormat.UNKNOWN;
    protected Size mPictureDepthCbImageSize;
    /**
     * A non-null preview depth size also enables REPEATING_KEY_PREVIEW_DEPTH in setRepeatingKey,
     * so the depth stream is counted in the preview repeating request.
     */
    protected int mPreviewDepthCbImageFormat = ImageFormat.UNKNOWN;
    protected Size mPreviewDepthCbImageSize;
    /**
     * When non-null, the sub preview repeating key is enabled with this frame rate in both the
     * connected and not-connected paths. When null, the key is enabled without a frame rate.
     */
    protected FrameRate mSubPreviewCbFrameRate;
    /**
     * Private keys set by the client, handed to picture processing with each capture.
     */
    protected final Map<MakerPrivateKey<?>, Object> mMakerPrivateKeys = new ConcurrentHashMap<>();
    protected WatermarkNode mWatermarkNode;
    protected WatermarkInfo mWatermarkInfo;
    /**
     * True while an immediate picture process runs, so preview analysis can pause for it.
     */
    protected volatile boolean mIsIPPCapturing = false;
    /**
     * Set by enableProducePreviewFrame: the maker renders processed frames into the main preview
     * surface itself.
     */
    private volatile boolean mProducePreviewFrame = false;

    /**
     * Every session state callback holds this lock for its whole body, so configured, failed,
     * ready, closed and disconnected handling never interleave. It is separate from the instance
     * monitor taken by the synchronized public methods.
     */
    private final Object mSessionStateCbLock = new Object();

    /**
     * Computed once while the instance is built, from getMakerTag. Every log line and callback
     * helper in this class is tagged with it.
     */
    private final CLog.Tag PHOTO_BASE_TAG = getMakerTag();

    /**
     * Hands the thumbnail straight to sendJpegThumbnail, which delivers it to mThumbnailCallback;
     * the capability argument is not used.
     */
    protected CamDevice.ThumbnailCallback mCamDeviceThumbnailCallback = (thumbnailData, camCapability) ->
            sendJpegThumbnail(thumbnailData);

    /**
     * Null by default. onConfigured registers it with the device only when a subclass has assigned
     * one.
     */
    protected CamDevice.MultiPictureCallback mCamDeviceMultiPictureCallback;

    /**
     * Does nothing by default. Subclasses that use preview depth replace it before onConfigured
     * registers it with the device.
     */
    protected CamDevice.PreviewDepthCallback mCamDevicePreviewDepthCallback = (image, camCapability) -> {
    };

    /**
     * Routes shutter, capture failure and picture events to the client picture callback through
     * CallbackHelper, always tagged with the device current at the time of the event.
     */
    protected CamDevice.PictureCallback mCamDevicePictureCallback = new CamDevice.PictureCallback() {
        @Override
        public void onShutter(Long timestamp) {
            CallbackHelper.PictureCallbackHelper.onShutter(PHOTO_BASE_TAG, mPictureCallback, timestamp, mCamDevice);
        }

        @Override
        public void onError(CaptureFailure captureFailure) {
            // Only the failure reason reaches the client, not the whole CaptureFailure.
            CallbackHelper.PictureCallbackHelper.onError(PHOTO_BASE_TAG, mPictureCallback, captureFailure.getReason(), mCamDevice);
        }

        @Override
        public void onPictureTaken(ImageBuffer imageBuffer, ExtraBundle extra, CamCapability camCapability,
                                   boolean hasThumbnailImage) {
            // The capability and hasThumbnailImage arguments are not passed on; the client gets
            // the buffer, the extras and the device.
            CallbackHelper.PictureCallbackHelper.onPictureTaken(PHOTO_BASE_TAG, mPictureCallback, imageBuffer, extra, mCamDevice);
        }

        @Override
        public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
        }
    };


    /**
     * Each transition below first joins the initialization thread started in connectCamDevice, so
     * the maker finishes initializing before the state changes. An IllegalStateException inside a
     * transition is logged and not rethrown, because these run on the device's callback path.
     */
    protected CamDevice.SessionStateCallback mCamDeviceSessionStateCallback = new CamDevice.SessionStateCallback() {
        @Override
        public void onConfigured() {
            synchronized (mSessionStateCbLock) {
                CLog.i(PHOTO_BASE_TAG, "[CAMFWKPI] onConfigured E - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
                try {
                    // Checked before anything is registered. If this check throws
                    // IllegalStateException, the catch below skips every step up to it: no
                    // callbacks are registered and the state stays as it was.
                    getCamDeviceSessionState().checkTransitState(MakerUtils.CamDeviceSessionState.CONNECTED);
                    // The stream callbacks are registered before the state becomes CONNECTED, so
                    // they are in place by the time a client can start preview.
                    mCamDevice.setMainPreviewCallback(mCamDeviceMainPreviewCallback);
                    mCamDevice.setSubPreviewCallback(mCamDeviceSubPreviewCallback);
                    mCamDevice.setPictureCallback(mCamDevicePictureCallback);
                    mCamDevice.setBurstPictureCallback(mCamDeviceBurstPictureCallback);
                    mCamDevice.setThumbnailCallback(mCamDeviceThumbnailCallback);
                    mCamDevice.setPreviewDepthCallback(mCamDevicePreviewDepthCallback);
                    Optional.ofNullable(mCamDeviceMultiPictureCallback).ifPresent(mCamDevice::setMultiPictureCallback);
                    // With a first compressed picture stream, the JPEG thumbnail size is the
                    // available thumbnail size nearest to that picture size in aspect ratio. It is
                    // written into the picture builders for the current device id. When no size
                    // matches, 0x0 is written, which Camera2 treats as no thumbnail in the JPEG.
                    if (mFirstCompPicCbImgSizeConfig != null) {
                        Size reqSize = mFirstCompPicCbImgSizeConfig.getSize();
                        List<Size> availSize = mCamDevice.getCamCapability().getJpegAvailableThumbnailSizes();
                        Size thumbnailSize = ImageUtils.getNearestSizeInRatio(reqSize, availSize);
                        CLog.i(TAG, "Jpeg thumbnail size: " + thumbnailSize);
                        SemCaptureRequest.set(mPictureRequestBuilderMap, mCamDevice.getId(),
                                CaptureRequest.JPEG_THUMBNAIL_SIZE, thumbnailSize == null ? new Size(0, 0) : thumbnailSize);
                    }
                    // Joined before CONNECTED is set, so no public operation that checks CONNECTED
                    // can run against a half-initialized maker.
                    joinInitializeMakerThread();
                    setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.CONNECTED);

                    // When the device reports dynamic shot info, picture post-processing is
                    // paused. The pause normally runs on the pool, but while an earlier pause task
                    // is still pending it runs inline on this thread instead of queueing a second
                    // task.
                    if (mCamDevice.getCamCapability().getSamsungFeatureDynamicShotInfoAvailable()) {
                        if (mPausePppTaskFuture == null || mPausePppTaskFuture.isDone()) {
                            mPausePppTaskFuture = mPausePppThreadPool.submit(() -> {
                                PictureProcessorManager.getInstance().pausePPP();
                            });
                        } else {
                            PictureProcessorManager.getInstance().pausePPP();
                        }
                    }
                } catch (IllegalStateException e) {
                    CLog.e(PHOTO_BASE_TAG, "onConfigured - " + e);
                }
                // Outside the try, so the logging flag is refreshed on every onConfigured call,
                // even one whose transition was rejected.
                mEnableCameraLogging = DebugUtils.isDebugModeEnabled() && DebugUtils.isPostProcessorLoggingEnabled();

                CLog.i(PHOTO_BASE_TAG, "[CAMFWKPI] onConfigured X - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
            }
        }

        // A failed session moves to CONNECT_FAILED, releases the maker and drops the device. A new
        // connectCamDevice is needed before any CONNECTED operation works.
        @Override
        public void onConfigureFailed() {
            synchronized (mSessionStateCbLock) {
                CLog.i(PHOTO_BASE_TAG, "onConfigureFailed E - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
                try {
                    joinInitializeMakerThread();
                    setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.CONNECT_FAILED);
                    TraceWrapper.traceBegin(PHOTO_BASE_TAG + "-releaseMaker");
                    releaseMaker(mCamDevice.getCamCapability());
                    TraceWrapper.traceEnd();
                    mCamDevice = null;
                } catch (IllegalStateException e) {
                    CLog.e(PHOTO_BASE_TAG, "onConfigureFailed - " + e);
                }
                CLog.i(PHOTO_BASE_TAG, "onConfigureFailed X - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
            }
        }

        // Only tells the client that the device is ready; the session state does not change here.
        @Override
        public void onReady() {
            synchronized (mSessionStateCbLock) {
                CLog.i(PHOTO_BASE_TAG, "onReady E - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
                try {
                    joinInitializeMakerThread();
                    Optional.ofNullable(mMakerStateCallback).ifPresent(callback ->
                            callback.onCamDeviceReady(PhotoMakerBase.this, mCamDevice)
                    );
                } catch (IllegalStateException e) {
                    CLog.e(PHOTO_BASE_TAG, "onReady - " + e);
                }

                CLog.i(PHOTO_BASE_TAG, "onReady X - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
            }
        }

        @Override
        public void onSurfacePrepared(Surface surface) {
            CLog.v(PHOTO_BASE_TAG, "onSurfacePrepared(" + surface + ")");
        }

        // Closing and disconnecting both end in releaseMakerAndForwarders; only the state they set
        // differs.
        @Override
        public void onDeviceClosed() {
            synchronized (mSessionStateCbLock) {
                CLog.i(PHOTO_BASE_TAG, "onDeviceClosed E - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
                try {
                    joinInitializeMakerThread();
                    setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.DEVICE_CLOSED);
                    releaseMakerAndForwarders();
                } catch (IllegalStateException e) {
                    CLog.e(PHOTO_BASE_TAG, "onDeviceClosed - " + e);
                }
                CLog.i(PHOTO_BASE_TAG, "onDeviceClosed X - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
            }
        }

        @Override
        public void onDisconnected() {
            synchronized (mSessionStateCbLock) {
                CLog.i(PHOTO_BASE_TAG, "onDisconnected E - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
                try {
                    joinInitializeMakerThread();
                    setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.DISCONNECTED);
                    // The maker and forwarders are released only when the state reads DISCONNECTED
                    // right after it is set.
                    if (getCamDeviceSessionState() == MakerUtils.CamDeviceSessionState.DISCONNECTED) {
                        releaseMakerAndForwarders();
                    }
                } catch (IllegalStateException e) {
                    CLog.e(PHOTO_BASE_TAG, "onDisconnected - " + e);
                }
                CLog.i(PHOTO_BASE_TAG, "onDisconnected X - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
            }
        }

        // onDeviceClosed and onDisconnected release the same way.
        private void releaseMakerAndForwarders() {
            // releaseMaker reads the capability through mCamDevice, so it must run before
            // mCamDevice is cleared at the end.
            TraceWrapper.traceBegin(PHOTO_BASE_TAG + "-releaseMaker");
            releaseMaker(mCamDevice.getCamCapability());
            TraceWrapper.traceEnd();

            // Each of the three buffer streams has its forwarder released, so the forwarders from
            // this session are not carried into the next one.
            releaseBufferCallbackForwarder(mMainPreviewCallback, mMainPreviewBufferForwarderRef);
            releaseBufferCallbackForwarder(mSubPreviewCallback, mSubPreviewBufferForwarderRef);
            releaseBufferCallbackForwarder(mBurstPictureCallback, mBurstPictureBufferForwarderRef);
            mCamDevice = null;
        }
    };

    /**
     * Receives preview repeating results and request events from the device and turns them into
     * client callbacks.
     */
    private final CamDevice.PreviewStateCallback mCamDevicePreviewStateCallback = new CamDevice.PreviewStateCallback() {
        @Override
        public void onPreviewPartialCaptureResult(CaptureResult result, CamCapability camCapability) {
            // AE, AF, touch AE and DOF info are sent from exactly one of the two result paths.
            // With partial results on they go from here, and onPreviewCaptureResult skips them, so
            // each frame reports them once.
            if (usePartialCaptureResult()) {
                Long captureTimeStamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
                sendAeAfInfoCallbacks(captureTimeStamp, result, camCapability);
            }
        }

        @Override
        public void onPreviewCaptureResult(TotalCaptureResult result, CamCapability camCapability) {
            // Stored first, so getLatestRepeatingCaptureResult reflects this frame before any
            // client callback below runs.
            mLatestRepeatingCaptureResult.set(result);
            // Subclass hook for the full preview result, called after the result is stored and
            // before any client info callback.
            PhotoMakerBase.this.onPreviewResult(result, camCapability);

            // The running physical camera is tracked only when a second or third picture config,
            // or dynamic shot info, is available.
            if (camCapability.getSamsungFeatureSecondPictureConfigAvailable() ||
                camCapability.getSamsungFeatureThirdPictureConfigAvailable() ||
                camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
                setRunningPhysicalId(result);
            }

            if (camCapability.getSamsungFeatureDynamicFovAvailable()) {
                setDynamicFovStreamType(result);
            }

            // The timestamp is taken from the result once and passed to every callback below; it
            // can be null when the result has no sensor timestamp.
            Long captureTimeStamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
            if (!usePartialCaptureResult()) {
                sendAeAfInfoCallbacks(captureTimeStamp, result, camCapability);
            }
            // Info callbacks are sent in a fixed order. Some are sent for every frame, and the
            // rest only when the capability reports the matching feature.
            mMakerCallbackManager.sendAdaptiveLensInfoCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            if (camCapability.getSamsungFeatureAutoFramingAvailable())
                mMakerCallbackManager.sendAutoFramingInfoCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendDepthInfoCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendObjectTrackingInfoCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendExposureTimeCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendSensorSensitivityCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendLensInfoCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendLensDirtyDetectCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendMultiViewInfoCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendBrightnessValueCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendEvCompensationValueCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendFaceDetectionInfoCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            if (camCapability.getSamsungControlLiveHdrAvailable()) {
                mMakerCallbackManager.sendLiveHdrStateCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
            if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
                // Dynamic shot info also carries a condition and extra info, both derived from
                // this same result.
                mMakerCallbackManager.sendDynamicShotInfoCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result, getDsCondition(result), getDsExtraInfo(result));
            }
            mMakerCallbackManager.sendDynamicShotCaptureDurationCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendLightConditionCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendHyperlapseInfoCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            // Bokeh info is gated by checkIfBokehAvailable rather than by a single capability
            // flag.
            if (checkIfBokehAvailable(camCapability)) {
                mMakerCallbackManager.sendBokehInfoCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
            mMakerCallbackManager.sendColorTemperatureCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendCompositionGuideInfoCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendSceneDetectionInfoCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            if (camCapability.getSamsungFeatureZoomLockAvailable()) {
                mMakerCallbackManager.sendZoomLockStateCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
            if (camCapability.getSamsungFeatureHandGestureAvailable()) {
                mMakerCallbackManager.sendHandGestureDetectionInfoCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
            mMakerCallbackManager.sendCameraRunningDebugInfo(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            if (camCapability.getSamsungFeatureNaturalBlurAvailable()) {
                mMakerCallbackManager.sendNaturalBlurInfoCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
            if (camCapability.getSamsungFeatureActionShotResultAvailable()) {
                mMakerCallbackManager.sendActionShotResultCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
            if (camCapability.getSamsungFeatureEventFinderAvailable()) {
                mMakerCallbackManager.sendEventFinderResultCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
        }

        // AE, AF, touch AE and DOF info, from whichever result the partial result rule picks.
        private void sendAeAfInfoCallbacks(Long captureTimeStamp, CaptureResult result, CamCapability camCapability) {
            mMakerCallbackManager.sendAeInfoCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendAfInfoCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendTouchAeStateCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            if (camCapability.getSamsungControlPafAvailable()) {
                mMakerCallbackManager.sendDofMultiInfoCallback(PhotoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
        }

        // The client hears about the applied request only while a device is attached, but
        // onPrevRepeatingRequestApplied runs in every case.
        @Override
        public void onPreviewRequestApplied(int sequenceId) {
            CLog.v(PHOTO_BASE_TAG, "onPreviewRequestApplied - sequenceId " + sequenceId);
            if (mCamDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getPreviewStateCallback()).ifPresent(
                        callback -> callback.onPreviewRequestApplied(sequenceId, mCamDevice)
                );
            }
            onPrevRepeatingRequestApplied(sequenceId);
        }

        // The warning is logged only for errors that were not intentional; the client is told in
        // both cases.
        @Override
        public void onPreviewRequestError(CaptureFailure captureFailure) {
            if (!isIntentionalRequestError()) {
                CLog.w(PHOTO_BASE_TAG, "onPreviewRequestError - sequenceId " + captureFailure.getSequenceId());
            }
            if (mCamDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getPreviewStateCallback()).ifPresent(
                        callback -> callback.onPreviewRequestError(captureFailure.getSequenceId(), mCamDevice)
                );
            }
        }

        @Override
        public void onPreviewRequestRemoved(int sequenceId) {
            CLog.v(PHOTO_BASE_TAG, "onPreviewRequestRemoved - sequenceId " + sequenceId);
            if (mCamDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getPreviewStateCallback()).ifPresent(
                        callback -> callback.onPreviewRequestRemoved(sequenceId, mCamDevice)
                );
            }
        }
    };

    /**
     * A null context is rejected by the ConditionChecker right after the base constructor runs.
     */
    protected PhotoMakerBase(Handler eventHandler, Context context) {
        super(eventHandler, context);
        ConditionChecker.checkNotNull(context, "context");
    }


    /**
     * Adds the real preview surface to a session connected with only a preview size. The session
     * must be CONNECTED and the surface size must equal the size recorded at connect. For example,
     * a connect with 1920x1080 followed by a 1280x720 surface throws IllegalArgumentException. A
     * device ILLEGAL_ARGUMENT error becomes IllegalArgumentException; other device errors become
     * InvalidOperationException.
     */
    @Override
    public synchronized void addMainPreviewSurface(Surface mainPreviewSurface) throws CamAccessException {
        CLog.v(PHOTO_BASE_TAG, "addMainPreviewSurface - %s", mainPreviewSurface);
        ConditionChecker.checkNotNull(mainPreviewSurface, "mainPreviewSurface");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        Size mainPreviewSurfaceSize;
        try {
            mainPreviewSurfaceSize = NativeUtils.getSurfaceSize(mainPreviewSurface);
        } catch (NativeUtils.BufferQueueAbandonedException e) {
            throw new InvalidOperationException("getSurfaceSize for mainPreviewSurface fail", e);
        }
        if (!Objects.equals(getMainPreviewSurfaceSize(), mainPreviewSurfaceSize)) {
            throw new IllegalArgumentException(String.format(Locale.UK,
                    "mainPreviewSurfaceSize %s is not equal with previous size %s getting in connectCamDevice",
                    mainPreviewSurfaceSize, getMainPreviewSurfaceSize()));
        }
        try {
            mCamDevice.addMainPreviewSurface(mainPreviewSurface);
        } catch (CamDeviceException e) {
            if (e.getType() == CamDeviceException.Type.ILLEGAL_ARGUMENT) {
                throw new IllegalArgumentException("mainPreviewSurface is invalid - " + e);
            } else {
                throw new InvalidOperationException("addMainPreviewSurface fail", e);
            }
        }

        setMainPreviewSurface(mainPreviewSurface);
        // Only the key is enabled; the running request is not restarted here, so the surface joins
        // the repeating request at the next startPreviewRepeating.
        mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PREVIEW_SURFACE, true);
    }

    /**
     * Restarts whichever repeating request is running so the new setting takes effect. Returns -1
     * without restarting when enable is false or preview is not repeating. The key
     * is used only for logging.
     */
    protected final <T> int applyPrivateKey(MakerPrivateKey<T> key, boolean enable) throws CamAccessException {
        CLog.i(PHOTO_BASE_TAG, "applyPrivateSetting - privateKey: %s", key.getName());
        if (enable) {
            // Only preview repeating is restarted. In any other repeating state, for example
            // burst, this returns -1 and the setting waits for the next preview start.
            int repeatingStateId = mCamDevice.getRepeatingState().getId();
            if (repeatingStateId == CamDeviceRepeatingState.REPEATING_PREVIEW) {
                return startPreviewRepeating();
            }
        }
        return -1;
    }

    /**
     * backUpCurMaxRepeatingFrameRate runs before the key changes, so it sees the state from before
     * this call. Preview restarts only when enableRepeatingKey returns true and preview is
     * repeating. The result is then the id from startPreviewRepeating; otherwise it is -1.
     */
    protected final int applyRepeatingKey(MakerRepeatingModeManager.RepeatingKey key, FrameRate frameRate, boolean enable)
            throws CamAccessException {
        CLog.v(TAG, "applyRepeatingKey - %s, frameRate %s, enable %b", key, frameRate, enable);
        mRepeatingModeManager.backUpCurMaxRepeatingFrameRate(key);
        if (mRepeatingModeManager.enableRepeatingKey(key, frameRate, enable)) {
            int repeatingStateId = mCamDevice.getRepeatingState().getId();
            if (repeatingStateId == CamDeviceRepeatingState.REPEATING_PREVIEW) {
                return startPreviewRepeating();
            }
        }
        return -1;
    }

    /**
     * Rejects, with IllegalArgumentException, any surface or size in the configuration that the
     * capability does not list. A surface whose buffer queue was abandoned is rejected the same
     * way.
     */
    protected final void checkAvailableDeviceConfiguration(CamDevice camDevice, DeviceConfiguration deviceConfiguration) {
        CLog.v(PHOTO_BASE_TAG, "checkAvailableDeviceConfiguration");

        CamCapability camCapability = camDevice.getCamCapability();

        // The stream type filters the size lookups only when sensor crop is available and dynamic
        // FOV is not; otherwise null is passed and the lookups use no stream type.
        Integer streamType = (!camCapability.getSamsungFeatureDynamicFovAvailable() && camCapability.getSamsungFeatureSensorCropAvailable())
                ? Integer.valueOf(deviceConfiguration.getParameters().getStreamType().getValue()) : null;

        Optional.ofNullable(deviceConfiguration.getMainPreviewSurface()).ifPresent(surface -> {
            Size mainPreviewSurfaceSize;
            try {
                mainPreviewSurfaceSize = NativeUtils.getSurfaceSize(surface);
            } catch (NativeUtils.BufferQueueAbandonedException e) {
                throw new IllegalArgumentException("getSurfaceSize for previewSurface fail - " + e);
            }
            // Preview surfaces, preview sizes and both preview callback sizes are all checked
            // against the same preview size list.
            if (!camCapability.getSamsungScalerAvailablePreviewSizes(streamType).contains(mainPreviewSurfaceSize)) {
                throw new IllegalArgumentException(String.format(Locale.UK,
                        "previewSize(%s) is not available", mainPreviewSurfaceSize));
            }
        });
        Optional.ofNullable(deviceConfiguration.getMainPreviewSurfaceSize()).ifPresent(size -> {
            if (!camCapability.getSamsungScalerAvailablePreviewSizes(streamType).contains(size)) {
                throw new IllegalArgumentException(String.format(Locale.UK, "previewSize(%s) is not available", size));
            }
        });
        Optional.ofNullable(deviceConfiguration.getPreviewExtraSurface()).ifPresent(surface -> {
            Size previewExtraSurfaceSize;
            try {
                previewExtraSurfaceSize = NativeUtils.getSurfaceSize(surface);
            } catch (NativeUtils.BufferQueueAbandonedException e) {
                throw new IllegalArgumentException("getSurfaceSize for previewExtraSurface fail - " + e);
            }
            if (!camCapability.getSamsungScalerAvailablePreviewSizes(streamType).contains(previewExtraSurfaceSize)) {
                throw new IllegalArgumentException(String.format(Locale.UK,
                        "previewExtraSurfaceSize(%s) is not available", previewExtraSurfaceSize));
            }
        });
        Optional.ofNullable(deviceConfiguration.getMainPreviewCbImgSizeConfig()).ifPresent(config -> {
            if (!camCapability.getSamsungScalerAvailablePreviewSizes(streamType).contains(config.getSize())) {
                throw new IllegalArgumentException(String.format(Locale.UK, "mainPreviewCbImgSize(%s) is not available", config.getSize()));
            }
        });
        Optional.ofNullable(deviceConfiguration.getSubPreviewCbImgSizeConfig()).ifPresent(config -> {
            if (!camCapability.getSamsungScalerAvailablePreviewSizes(streamType).contains(config.getSize())) {
                throw new IllegalArgumentException(String.format(Locale.UK, "subPreviewCbImgSize(%s) is not available", config.getSize()));
            }
        });
        // A picture size is checked only when its slot has a non-null size and the maker set a
        // compressed or uncompressed format for it. For example, a first picture size with both
        // first formats UNKNOWN is not checked. The formats are the maker's own fields, read
        // before the prepare steps run.
        Optional.ofNullable(deviceConfiguration.getFirstPicCbImgSizeConfig()).filter(config -> config.getSize() != null).ifPresent(config -> {
            if ((mFirstCompPicCbImageFormat != ImageFormat.UNKNOWN || mFirstUnCompPicCbImageFormat != ImageFormat.UNKNOWN) &&
                    !camCapability.getSamsungScalerAvailableJpegPictureSizes(streamType).contains(config.getSize())) {
                throw new IllegalArgumentException(String.format(Locale.UK, "firstPicCbImgSize(%s) is not available", config.getSize()));
            }
        });
        Optional.ofNullable(deviceConfiguration.getSecondPicCbImgSizeConfig()).filter(config -> config.getSize() != null).ifPresent(config -> {
            if ((mSecondCompPicCbImageFormat != ImageFormat.UNKNOWN || mSecondUnCompPicCbImageFormat != ImageFormat.UNKNOWN) &&
                    !camCapability.getSamsungScalerAvailableJpegPictureSizes(streamType).contains(config.getSize())) {
                throw new IllegalArgumentException(String.format(Locale.UK, "secondPicCbImgSize(%s) is not available", config.getSize()));
            }
        });
        Optional.ofNullable(deviceConfiguration.getThirdPicCbImgSizeConfig()).filter(config -> config.getSize() != null).ifPresent(config -> {
            if ((mThirdCompPicCbImageFormat != ImageFormat.UNKNOWN || mThirdUnCompPicCbImageFormat != ImageFormat.UNKNOWN) &&
                    !camCapability.getSamsungScalerAvailableJpegPictureSizes(streamType).contains(config.getSize())) {
                throw new IllegalArgumentException(String.format(Locale.UK, "thirdPicCbImgSize(%s) is not available", config.getSize()));
            }
        });
    }

    /**
     * Order matters here. Validation runs before any state change. The transition is only checked
     * up front and is set after the session request is sent, and CONNECTED follows later from
     * onConfigured. mCamDevice must be assigned before the prepare steps. prepareSurfaceConfig must precede
     * preparePreviewCbConfig, whose sizes fall back to the main preview surface size.
     */
    @Override
    public synchronized void connectCamDevice(CamDevice camDevice, DeviceConfiguration deviceConfiguration,
                                              MakerStateCallback makerStateCallback, Handler makerStateCbHandler)
            throws CamAccessException {
        CLog.i(PHOTO_BASE_TAG, "[CAMFWKPI] connectCamDevice E - %s, %s, %s", camDevice, deviceConfiguration,
                Integer.toHexString(System.identityHashCode(makerStateCallback)));
        checkValidConnection(camDevice, deviceConfiguration);
        ConditionChecker.checkNotNull(makerStateCallback, "callback");
        checkAvailableDeviceConfiguration(camDevice, deviceConfiguration);

        // Reconnect means the same device object as the one currently held. It picks RECONNECTING
        // over CONNECTING, both for the check here and for the state set at the end.
        boolean ReConnectCamDevice = camDevice.equals(mCamDevice);
        getCamDeviceSessionState().checkTransitState(
                ReConnectCamDevice ? MakerUtils.CamDeviceSessionState.RECONNECTING : MakerUtils.CamDeviceSessionState.CONNECTING);

        // State callbacks are delivered on the given handler, or on the event handler when none is
        // given.
        mMakerStateCallback = MakerStateCallbackForwarder.newInstance(makerStateCallback,
                Optional.ofNullable(makerStateCbHandler).orElse(getEventHandler()));

        CamCapability camCapability = camDevice.getCamCapability();
        mCamDevice = camDevice;
        prepareSurfaceConfig(deviceConfiguration);
        preparePreviewCbConfig(deviceConfiguration);
        prepareFirstPicCbConfig(camCapability, deviceConfiguration);
        prepareRawPicCbConfig(camCapability, deviceConfiguration);
        prepareThumbnailCbConfig(camCapability, deviceConfiguration);
        prepareDepthCbConfig(camCapability);
        prepareSecondPicCbConfig(camCapability, deviceConfiguration);
        prepareThirdPicCbConfig(deviceConfiguration);
        // Usage type, encode format and mirror mode are recorded before the session is built,
        // because building it reads them.
        mDeviceUsageType = deviceConfiguration.getDeviceUsageType();
        mPictureEncodeFormat = deviceConfiguration.getPictureEncodeFormat();
        setMirrorMode(deviceConfiguration.getParameters().getSensorFlipMode());

        // On reconnect, processing stops and the previous setup is released before a new
        // initialization starts.
        if (ReConnectCamDevice) {
            enableProcesses(false);
            TraceWrapper.traceBegin(PHOTO_BASE_TAG + "-releaseMaker");
            releaseMaker(camCapability);
            TraceWrapper.traceEnd();
        }
        // Initialization runs in parallel with session creation. Each failure path below joins it
        // before releasing, so release never overlaps initialization.
        startInitializeMakerThread(camCapability);
        try {
            createMakerRequestBuilder();
            // Only the session keys whose names the capability lists as available are applied.
            setSessionKeys(camCapability.getAvailableSamsungSessionKeyNames(), deviceConfiguration.getParameters().getSessionKeys());
            CLog.i(TAG, "[CAMFWKPI] createCaptureSession E");
            // The session config is assembled from the fields prepared above. The session state
            // callback is passed with it, so onConfigured or onConfigureFailed arrives later on
            // the device's callback path.
            camDevice.createCaptureSession(new SessionConfig.Builder(
                    createSurfaceConfig(deviceConfiguration),
                    createBuilderConfig(),
                    buildCameraParameter(deviceConfiguration.getParameters()),
                    mCamDeviceSessionStateCallback)
                    .setPreviewCbConfigs(createPreviewCbConfig(camCapability))
                    .setFirstPicCbConfigs(createFirstPicCbConfig())
                    .setSecondPicCbConfigs(createSecondPicCbConfig())
                    .setThirdPicCbConfigs(createThirdPicCbConfig())
                    .setThumbnailCbConfig(createThumbnailCbConfig())
                    .setDepthCbConfigs(createDepthCbConfig())
                    .build());
            CLog.i(TAG, "[CAMFWKPI] createCaptureSession X");
        } catch (CamDeviceException e) {
            joinInitializeMakerThread();
            releaseMaker(camCapability);
            throw new InvalidOperationException("createCaptureSession fail", e);
        } catch (CamAccessException | IllegalArgumentException e) {
            CLog.e(TAG, "createCaptureSession fail - " + e);
            joinInitializeMakerThread();
            releaseMaker(camCapability);
            throw e;
        }
        // The repeating keys are seeded from the callbacks and surfaces present at this point, so
        // the first startPreviewRepeating after onConfigured counts them.
        setRepeatingKey(camCapability);
        setCamDeviceSessionState(
                ReConnectCamDevice ? MakerUtils.CamDeviceSessionState.RECONNECTING : MakerUtils.CamDeviceSessionState.CONNECTING);
        CLog.i(TAG, "[CAMFWKPI] connectCamDevice X");
    }

    /**
     * The picture builder is created from the still capture template. Without a device nothing is
     * built, and the maps keep their previous contents.
     */
    @Override
    protected synchronized void createMakerRequestBuilder() throws CamAccessException {
        if (mCamDevice != null) {
            createRequestBuilder(mCamDevice, mPreviewRequestBuilderMap,
                    CameraDevice.TEMPLATE_PREVIEW, null);
            createRequestBuilder(mCamDevice, mPictureRequestBuilderMap,
                    CameraDevice.TEMPLATE_STILL_CAPTURE, null);
        } else {
            CLog.e(PHOTO_BASE_TAG, "createMakerRequestBuilder fail - mCamDevice is null");
        }
    }

    /**
     * Both preview callback streams are offered; a stream whose format is unset (0) or that has no
     * size is left out of the session.
     */
    protected SessionConfig.PreviewCbConfigCollector createPreviewCbConfig(CamCapability camCapability) {
        return new SessionConfig.PreviewCbConfigCollector(
                new SessionConfig.ImageCbConfig(mMainPreviewCbImageFormat, mMainPreviewCbSize, mMainPreviewCbOption),
                new SessionConfig.ImageCbConfig(mSubPreviewCbImageFormat, mSubPreviewCbSize, mSubPreviewCbOption)
        );
    }

    /**
     * The main preview surface can be null when only a size was configured; addMainPreviewSurface
     * supplies it later. The two middle slots are always null here, and the extra surface carries
     * whether the HAL updates it.
     */
    protected SessionConfig.SurfaceConfigCollector createSurfaceConfig(DeviceConfiguration deviceConfiguration) {
        return new SessionConfig.SurfaceConfigCollector(
                new SessionConfig.PreviewSurfaceConfig(getMainPreviewSurface(),
                        mMainPreviewSurfaceOption,
                        getMainPreviewSurfaceSize(),
                        deviceConfiguration.getMainPreviewSurfaceSource(),
                        mMirrorMode),
                null,
                null,
                new SessionConfig.PreviewExtraSurfaceConfig(getPreviewExtraSurface(), mPreviewExtraSurfaceOption, mPreviewUpdateByHal
                )
        );
    }

    /**
     * The state becomes DISCONNECTING only after the close call returns; if closing fails, the
     * state is left untouched. Closed or disconnected arrives later through the session callback.
     */
    @Override
    public synchronized void disconnectCamDevice() {
        CLog.i(PHOTO_BASE_TAG, "disconnectCamDevice");
        getCamDeviceSessionState().checkTransitState(MakerUtils.CamDeviceSessionState.DISCONNECTING);
        try {
            mCamDevice.closeCaptureSession();
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("closeCaptureSession fail", e);
        }
        setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.DISCONNECTING);
    }

    @Override
    public void dumpLatestRepeatingCaptureResult() {
        // Dumps whatever result was stored last, without waiting for a new frame.
        DebugUtils.dumpCaptureResult(mLatestRepeatingCaptureResult.getNow());
    }

    /**
     * Reads from the preview builder whose key matches the current device id. Returns null when no
     * such builder exists.
     */
    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T getPublicSetting(CaptureRequest.Key<T> key) {
        // The builder map is keyed by a pair of device id and a set of ids; the first entry whose
        // first element matches the device id is used. For example, with device id "0", the
        // builder keyed ("0", {...}) is read.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        CaptureRequest.Builder requestBuilder = null;
        for (Map.Entry<Pair<String, Set<String>>, CaptureRequest.Builder> entry : mPreviewRequestBuilderMap.entrySet()) {
            if (Objects.equals(entry.getKey().first, mCamDevice.getId())) {
                requestBuilder = entry.getValue();
                break;
            }
        }

        if (requestBuilder != null) {
            return SemCaptureRequest.get(requestBuilder, key);
        }
        return null;
    }

    /**
     * These lifecycle hooks only log here; subclasses override them for their own work.
     */
    @Override
    protected void onCamDeviceConnected() {
        CLog.v(PHOTO_BASE_TAG, "onCamDeviceConnected");
    }

    @Override
    protected void onCamDeviceDisconnected() {
        CLog.v(PHOTO_BASE_TAG, "onCamDeviceDisconnected");
    }

    @Override
    protected void onCamDeviceClosed() {
        CLog.v(PHOTO_BASE_TAG, "onCamDeviceClosed");
    }

    @Override
    protected void onCamDeviceConnectFailed() {
        CLog.v(PHOTO_BASE_TAG, "onCamDeviceConnectFailed");
    }

    @Override
    protected void onFirstPrevRepeatingReqApplied(int sequenceId) {
        CLog.i(PHOTO_BASE_TAG, "onFirstPrevRepeatingReqApplied : " + sequenceId);
    }

    /**
     * Runs on every start of preview repeating. A size the forwarder rejects is reported
     * as InvalidOperationException.
     */
    protected synchronized void preparePreviewBufferCallbackForwarder() {
        // Each forwarder is sized by getPaddedNV21BufferSize of its callback size, so a change of
        // callback size at connect is picked up at the next preview start.
        try {
            prepareBufferCallbackForwarder(mMainPreviewCallback, mMainPreviewBufferForwarderRef,
                    ImageUtils.getPaddedNV21BufferSize(mMainPreviewCbSize), 2, BufferForwarder.FORWARD_MODE_SKIP);
            prepareBufferCallbackForwarder(mSubPreviewCallback, mSubPreviewBufferForwarderRef,
                    ImageUtils.getPaddedNV21BufferSize(mSubPreviewCbSize), 2, BufferForwarder.FORWARD_MODE_SKIP);
        } catch (IllegalArgumentException e) {
            throw new InvalidOperationException("prepareBufferCallbackForwarder fail", e);
        }
    }

    /**
     * An explicit preview size wins over the size read from the surface; with neither, connecting
     * fails with InvalidOperationException.
     */
    protected void prepareSurfaceConfig(DeviceConfiguration deviceConfiguration) {
        Size mainPreviewSurfaceSize;
        if (deviceConfiguration.getMainPreviewSurfaceSize() != null) {
            mainPreviewSurfaceSize = deviceConfiguration.getMainPreviewSurfaceSize();
        } else if (deviceConfiguration.getMainPreviewSurface() != null) {
            try {
                mainPreviewSurfaceSize = NativeUtils.getSurfaceSize(deviceConfiguration.getMainPreviewSurface());
            } catch (NativeUtils.BufferQueueAbandonedException e) {
                throw new InvalidOperationException("getSurfaceSize for mainPreviewSurface fail ", e);
            }
        } else {
            throw new InvalidOperationException("mainPreviewSurfaceSize is null.");
        }
        setMainPreviewSurface(deviceConfiguration.getMainPreviewSurface());
        // Usage type 1 sets the 0x400 bit of the surface option, and any other value clears it.
        // For example, 0x1 becomes 0x401 with usage 1, and 0x401 becomes 0x1 otherwise.
        if (1 == deviceConfiguration.getMainPreviewSurfaceUsageType()) {
            mMainPreviewSurfaceOption = mMainPreviewSurfaceOption | 0x400;
        } else {
            mMainPreviewSurfaceOption = mMainPreviewSurfaceOption & ~0x400;
        }
        setMainPreviewSurfaceSize(mainPreviewSurfaceSize);
        setPreviewExtraSurface(deviceConfiguration.getPreviewExtraSurface());
    }

    /**
     * Resetting the manager clears every repeating key, so a later connect seeds them again
     * through setRepeatingKey.
     */
    @Override
    protected void releaseMaker(CamCapability camCapability) {
        CLog.i(PHOTO_BASE_TAG, "releaseMaker");
        mRepeatingModeManager.reset();
    }

    /**
     * Unlike startPreviewRepeating, this neither prepares the forwarders nor recalculates the
     * request counts; the device restarts with what it had.
     */
    @Override
    public synchronized int restartPreviewRepeating() throws CamAccessException {
        CLog.v(PHOTO_BASE_TAG, "restartPreviewRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        try {
            return mCamDevice.restartPreviewRepeating();
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("restartPreviewRepeating fail", e);
        }
    }

    /**
     * Needs a preview extra surface; without one this throws UnsupportedOperationException. The
     * result is that of applyRepeatingKey: a restart id, or -1.
     */
    protected int setExtraSurfaceUpdateRate(FrameRate frameRate) {
        if (getPreviewExtraSurface() == null)
            throw new UnsupportedOperationException("mPreviewExtraSurface is null, so can't adjust EXTRA_SURFACE_UPDATING_RATE");

        try {
            return applyRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PREVIEW_EXTRA_SURFACE, frameRate, true);
        } catch (CamAccessException e) {
            throw new InvalidOperationException("setExtraSurfaceUpdateRate fail - ", e);
        }
    }

    /**
     * The new callback is always stored. While CONNECTED, the forwarder is prepared and the key
     * applied, which can restart preview. Otherwise only the key is recorded and -1 is returned,
     * so the change takes effect at the next start. The key follows whether a callback was passed.
     */
    @Override
    public synchronized int setMainPreviewCallback(PreviewCallback previewCallback, Handler cbHandler)
            throws CamAccessException {
        CLog.i(PHOTO_BASE_TAG, "setMainPreviewCallback(%s)", Integer.toHexString(System.identityHashCode(previewCallback)));
        mMainPreviewCallback = PreviewBufferCallbackForwarder.newInstance(
                PreviewCallbackForwarder.newInstance(previewCallback, Optional.ofNullable(cbHandler).orElse(getEventHandler())));
        if (getCamDeviceSessionState().compareState(MakerUtils.CamDeviceSessionState.CONNECTED)) {
            try {
                prepareBufferCallbackForwarder(mMainPreviewCallback, mMainPreviewBufferForwarderRef,
                        ImageUtils.getPaddedNV21BufferSize(mMainPreviewCbSize), 2, BufferForwarder.FORWARD_MODE_SKIP);
            } catch (IllegalArgumentException e) {
                CLog.e(PHOTO_BASE_TAG, "setMainPreviewCallback - IllegalArgumentException: " + e.getMessage());
                throw new InvalidOperationException("prepareBufferCallbackForwarder fail", e);
            }
            return applyRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, previewCallback != null);
        } else {
            mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, previewCallback != null);
            return -1;
        }
    }

    /**
     * Same as setMainPreviewCallback for the sub preview stream, which repeats at
     * mSubPreviewCbFrameRate when the maker set one.
     */
    @Override
    public synchronized int setSubPreviewCallback(PreviewCallback previewCallback, Handler cbHandler)
            throws CamAccessException {
        CLog.i(PHOTO_BASE_TAG, "setSubPreviewCallback(%s)", Integer.toHexString(System.identityHashCode(previewCallback)));
        mSubPreviewCallback = PreviewBufferCallbackForwarder.newInstance(
                PreviewCallbackForwarder.newInstance(previewCallback, Optional.ofNullable(cbHandler).orElse(getEventHandler())));
        if (getCamDeviceSessionState().compareState(MakerUtils.CamDeviceSessionState.CONNECTED)) {
            try {
                prepareBufferCallbackForwarder(mSubPreviewCallback, mSubPreviewBufferForwarderRef,
                        ImageUtils.getPaddedNV21BufferSize(mSubPreviewCbSize), 2, BufferForwarder.FORWARD_MODE_SKIP);
            } catch (IllegalArgumentException e) {
                CLog.e(PHOTO_BASE_TAG, "setSubPreviewCallback - IllegalArgumentException: " + e.getMessage());
                throw new InvalidOperationException("prepareBufferCallbackForwarder fail", e);
            }
            return (mSubPreviewCbFrameRate != null)
                    ? applyRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_SUB_PREVIEW_CALLBACK, mSubPreviewCbFrameRate, previewCallback != null)
                    : applyRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_SUB_PREVIEW_CALLBACK, previewCallback != null);
        } else {
            enableSubPreviewRepeatingKey(previewCallback != null);
            return -1;
        }
    }

    /**
     * Shared by setSubPreviewCallback and setRepeatingKey, so both enable the key the same way,
     * with or without mSubPreviewCbFrameRate.
     */
    private void enableSubPreviewRepeatingKey(boolean enable) {
        if (mSubPreviewCbFrameRate != null) {
            mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_SUB_PREVIEW_CALLBACK, mSubPreviewCbFrameRate, enable);
        } else {
            mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_SUB_PREVIEW_CALLBACK, enable);
        }
    }

    /**
     * Not synchronized and not state-checked, so it can be set before connect; the next picture
     * event reads the new value.
     */
    @Override
    public void setPictureCallback(PictureCallback pictureCallback, Handler cbHandler) {
        CLog.v(PHOTO_BASE_TAG, "setPictureCallback " + pictureCallback);
        mPictureCallback = PictureCallbackForwarder.newInstance(pictureCallback, Optional.ofNullable(cbHandler).orElse(getEventHandler()));
    }

    /**
     * A null command is rejected first; after that the session must be CONNECTED.
     */
    @Override
    public synchronized int setPrivateCommand(MakerPrivateCommand privateCommand) {
        CLog.v(PHOTO_BASE_TAG, "setPrivateCommand - %s", privateCommand);
        ConditionChecker.checkNotNull(privateCommand, "privateCommand");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        return setPrivateCommandInternal(privateCommand);
    }

    /**
     * Seeds every repeating key from what is configured at connect. The extra surface key is
     * enabled only when the HAL updates that surface; otherwise the maker fills it through
     * produceExtraPreviewFrame.
     */
    protected void setRepeatingKey(CamCapability camCapability) {
        mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, mMainPreviewCallback != null);
        enableSubPreviewRepeatingKey(mSubPreviewCallback != null);
        mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PREVIEW_DEPTH, mPreviewDepthCbImageSize != null);
        mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PREVIEW_SURFACE, getMainPreviewSurface() != null);
        //support extra preview update
        if (mPreviewUpdateByHal) {
            mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PREVIEW_EXTRA_SURFACE, (getPreviewExtraSurface() != null));
        }
    }

    /**
     * Hands the trigger to the device; device failures become InvalidOperationException.
     */
    @Override
    public synchronized <T> void setTrigger(CaptureRequest.Key<T> triggerKey, T triggerValue) throws CamAccessException {
        ConditionChecker.checkNotNull(triggerKey, "CaptureRequest key");
        CLog.v(PHOTO_BASE_TAG, "setTrigger - %s : %s", triggerKey, StringUtils.deepToString(triggerValue));
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        try {
            mCamDevice.setTrigger(triggerKey, triggerValue);
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("setTrigger fail", e);
        }
    }

    /**
     * Order matters here. The forwarders are prepared before the request starts, so the first
     * callback frames have buffers. The counts are calculated from the upper bound of the AE
     * target fps range before they are read. For example, a range of [15, 30] gives 30; with no
     * range in the preview builder, 30 is used.
     */
    @Override
    public synchronized int startPreviewRepeating() throws CamAccessException {
        CLog.v(PHOTO_BASE_TAG, "[CAMFWKPI] startPreviewRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        preparePreviewBufferCallbackForwarder();
        Range<Integer> fpsRange = Optional.ofNullable(getPublicSetting(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE))
                .orElse(new Range<>(30, 30));
        mRepeatingModeManager.calculateRepeatingCount(fpsRange.getUpper());

        try {
            return mCamDevice.startPreviewRepeating(
                    CamDeviceRepeatingRequestCnt.create()
                            .setMainPreviewCbRequestCnt(mRepeatingModeManager.getRepeatingCount(
                                    MakerRepeatingModeManager.RepeatingMode.MAIN_PREVIEW_CALLBACK))
                            .setSubPreviewCbRequestCnt(mRepeatingModeManager.getRepeatingCount(
                                    MakerRepeatingModeManager.RepeatingMode.SUB_PREVIEW_CALLBACK))
                            .setMainPreviewRequestCnt(mRepeatingModeManager.getRepeatingCount(
                                    MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE))
                            .setPreviewExtraRequestCnt(mRepeatingModeManager.getRepeatingCount(
                                    MakerRepeatingModeManager.RepeatingMode.PREVIEW_EXTRA_SURFACE))
                            .setPreviewDepthRequestCnt(mRepeatingModeManager.getRepeatingCount(
                                    MakerRepeatingModeManager.RepeatingMode.PREVIEW_DEPTH))
                            .setArCoreRequestCnt(mRepeatingModeManager.getRepeatingCount(
                                    MakerRepeatingModeManager.RepeatingMode.PREVIEW_AR_CORE))
                            .build(),
                    mCamDevicePreviewStateCallback);
        } catch (CamDeviceException e) {
            CLog.e(PHOTO_BASE_TAG, "startPreviewRepeating fail: " + e.getMessage());
            throw new InvalidOperationException("startPreviewRepeating fail", e);
        }
    }


    /**
     * Stops whatever repeating request runs; the keys are kept, so a later start uses them again.
     */
    @Override
    public synchronized void stopRepeating() throws CamAccessException {
        CLog.i(PHOTO_BASE_TAG, "stopRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        try {
            mCamDevice.stopRepeating();
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("stopRepeating fail", e);
        }
    }

    /**
     * Same as the frame-rate variant: the restart happens only when enableRepeatingKey returns
     * true and preview is repeating; otherwise -1 is returned.
     */
    protected final int applyRepeatingKey(MakerRepeatingModeManager.RepeatingKey key, boolean enable)
            throws CamAccessException {
        CLog.v(PHOTO_BASE_TAG, "applyRepeatingKey - %s, enable %b", key, enable);
        mRepeatingModeManager.backUpCurMaxRepeatingFrameRate(key);
        if (mRepeatingModeManager.enableRepeatingKey(key, enable)) {
            int repeatingStateId = mCamDevice.getRepeatingState().getId();
            if (repeatingStateId == CamDeviceRepeatingState.REPEATING_PREVIEW) {
                return startPreviewRepeating();
            }
        }
        return -1;
    }

    /**
     * Photo makers add no checks of their own to connection validation.
     */
    @Override
    protected void checkValidConnectionInternal(CamDevice camDevice, DeviceConfiguration deviceConfiguration) {
    }

    /**
     * The preview and picture builder maps are passed; the third slot is always null here.
     */
    protected SessionConfig.BuilderConfig createBuilderConfig() {
        return new SessionConfig.BuilderConfig(mPreviewRequestBuilderMap, mPictureRequestBuilderMap, null);
    }

    protected CamDevice.PreviewStateCallback getCamDevicePreviewStateCallback() {
        return mCamDevicePreviewStateCallback;
    }

    CamDevice.SessionStateCallback getCamDeviceSessionStateCallback() {
        return mCamDeviceSessionStateCallback;
    }

    /**
     * Returns the last full preview result stored by onPreviewCaptureResult, without waiting for a
     * new one.
     */
    @Override
    public CaptureResult getLatestRepeatingCaptureResult() {
        return mLatestRepeatingCaptureResult.getNow();
    }

    @Override
    public int getMakerType() {
        return MakerInterface.MAKER_TYPE_PHOTO;
    }

    @Override
    protected void initializeMaker(CamCapability camCapability) {
        CLog.i(PHOTO_BASE_TAG, "initializeMaker");
    }

    /**
     * The preview depth config comes first, then the picture depth config; both keep format
     * UNKNOWN and a null size unless a subclass set them.
     */
    protected SessionConfig.DepthCbConfigCollector createDepthCbConfig() {
        return new SessionConfig.DepthCbConfigCollector(
                new SessionConfig.ImageCbConfig(mPreviewDepthCbImageFormat, mPreviewDepthCbImageSize, mPreviewDepthCbOption),
                new SessionConfig.ImageCbConfig(mPictureDepthCbImageFormat, mPictureDepthCbImageSize, mPictureDepthCbOption));
    }

    protected SessionConfig.ImageCbConfig createThumbnailCbConfig() {
        return new SessionConfig.ImageCbConfig(mThumbnailCbImageFormat, mThumbnailCbImageSize, mThumbnailCbOption);
    }

    /**
     * Makers that take raw pictures override this and pass their raw stream configs to
     * setRawPicCbConfig. By default no raw stream is configured.
     */
    protected void prepareRawPicCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
    }

    /**
     * A thumbnail stream is configured only when the maker set a thumbnail format and the extra
     * shot does not ask to go without. Its size is the smallest available thumbnail size in the
     * aspect ratio of the first picture.
     */
    protected void prepareThumbnailCbConfig(CamCapability camCapability, DeviceConfiguration deviceConfiguration) {
        if (mThumbnailCbImageFormat == ImageFormat.UNKNOWN || mFirstCompPicCbImgSizeConfig == null
                || deviceConfiguration.getExtraShotInfoNeedNoThumbnailStream()) {
            mThumbnailCbImageSize = null;
        } else {
            mThumbnailCbImageSize = ImageUtils.getMinimumSizeInRatio(mFirstCompPicCbImgSizeConfig.getSize(),
                    camCapability.getSamsungScalerAvailableThumbnailSizes());
        }
    }

    /**
     * Makers with depth streams override this to pick their depth sizes. By default there is no
     * depth stream.
     */
    protected void prepareDepthCbConfig(CamCapability camCapability) {
    }

    /**
     * Picks the raw stream nearest to the first compressed picture size, with the physical camera
     * of that stream. With no match the raw format stays UNKNOWN and no size is set.
     */
    protected void setRawPicCbConfig(CamCapability camCapability,
                                     List<CamCapabilityContainer.SecStreamConfig> rawStreamConfigs) {
        // Both fields are cleared first, so a connect without a first compressed picture, or
        // without a matching raw stream, keeps no raw config from an earlier connect.
        mFirstRawPicCbImageFormat = ImageFormat.UNKNOWN;
        mFirstRawPicCbImgSizeConfig = null;
        if (mFirstCompPicCbImgSizeConfig == null) {
            return;
        }
        Optional.ofNullable(StreamConfigUtils.getNearestRawStreamConfig(rawStreamConfigs,
                mFirstCompPicCbImgSizeConfig.getSize())).ifPresent(info -> {
            mFirstRawPicCbImageFormat = info.getFormat();
            // The physical device id of the chosen raw stream is kept as a string, next to its
            // size.
            mFirstRawPicCbImgSizeConfig = new PicCbImgSizeConfig(info.getSize(), Integer.toString(info.getDeviceId()));
        });
    }

    /**
     * While enabled, the maker renders the frames it processed into the main preview surface
     * itself; while disabled, producePreviewFrame drops them.
     */
    protected void enableProducePreviewFrame(boolean enable) {
        CLog.v(PHOTO_BASE_TAG, "enableProducePreviewFrame - " + enable);
        mProducePreviewFrame = enable;
    }

    /**
     * Renders a processed frame into the main preview surface. Only done when the HAL does not
     * update that surface and producing is enabled. A surface that went away drops the frame.
     */
    protected void producePreviewFrame(Image image) {
        Surface surface = getMainPreviewSurface();
        if (mPreviewUpdateByHal || !mProducePreviewFrame || surface == null || image == null) {
            return;
        }
        try {
            // Only an abandoned buffer queue is caught; the frame is dropped with a warning and
            // preview goes on.
            NativeUtils.produceFrameWithYuv420(surface, image);
        } catch (NativeUtils.BufferQueueAbandonedException e) {
            CLog.w(PHOTO_BASE_TAG, "producePreviewFrame fail - " + e);
        }
    }

    /**
     * Renders the camera frame into the preview extra surface, when there is one and the HAL does
     * not update it.
     */
    protected void produceExtraPreviewFrame(Image image) {
        Surface surface = getPreviewExtraSurface();
        if (mPreviewUpdateByHal || surface == null || image == null) {
            return;
        }
        try {
            NativeUtils.produceFrameWithYuv420(surface, image);
        } catch (NativeUtils.BufferQueueAbandonedException e) {
            CLog.w(PHOTO_BASE_TAG, "produceExtraPreviewFrame fail - " + e);
        }
    }

    /**
     * Delivers the thumbnail through CallbackHelper, tagged with the current device.
     */
    protected void sendJpegThumbnail(ImageBuffer thumbnail) {
        CallbackHelper.ThumbnailCallbackHelper.onThumbnailTaken(PHOTO_BASE_TAG, mThumbnailCallback, thumbnail, mCamDevice);
    }

    /**
     * Lets a subclass deliver a picture with its own tag and callback instead of mPictureCallback.
     */
    protected void sendPictureData(CLog.Tag tag, PictureCallback pictureCallback, ImageBuffer picture, ExtraBundle extra) {
        CallbackHelper.PictureCallbackHelper.onPictureTaken(tag, pictureCallback, picture, extra, mCamDevice);
    }

    /**
     * A filter is in effect when the client set a filter id.
     */
    protected boolean isEffectFilterEnabled() {
        // Relies on setPrivateSettingInternal removing keys set to null, so a stored FILTER_ID is
        // never null.
        return mMakerPrivateKeys.get(MakerPrivateKey.FILTER_ID) != null;
    }

    /**
     * Keeps each private key the client sets, so picture processing can read it later.
     */
    @Override
    protected <T> void setPrivateSettingInternal(MakerPrivateKey<T> privateKey, T value) {
        // The base class handles the key first. A null value removes the entry because a
        // ConcurrentHashMap cannot hold null values.
        super.setPrivateSettingInternal(privateKey, value);
        if (value != null) {
            mMakerPrivateKeys.put(privateKey, value);
        } else {
            mMakerPrivateKeys.remove(privateKey);
        }
    }

    /**
     * Shared by burst capture in subclasses; the session must be CONNECTED, and device failures
     * become InvalidOperationException.
     */
    protected int startBurstPictureRepeatingInternal(CamDeviceRequestOptions requestOptions) throws CamAccessException {
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        try {
            return mCamDevice.startBurstPictureRepeating(requestOptions);
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("startBurstPictureRepeating fail", e);
        }
    }

    /**
     * Returns the device's result for the stop; device failures become InvalidOperationException.
     */
    protected int stopBurstPictureRepeatingInternal() throws CamAccessException {
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        try {
            return mCamDevice.stopBurstPictureRepeating();
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("stopBurstPictureRepeating fail", e);
        }
    }

    /**
     * Not synchronized and not state-checked; sendJpegThumbnail reads the new value on the next
     * thumbnail.
     */
    @Override
    public void setThumbnailCallback(ThumbnailCallback callback, Handler cbHandler) {
        CLog.v(PHOTO_BASE_TAG, "setThumbnailCallback " + callback);
        mThumbnailCallback = ThumbnailCallbackForwarder.newInstance(callback, Optional.ofNullable(cbHandler).orElse(getEventHandler()));
    }

    /**
     * Not synchronized and not state-checked; the forwarder takes the given handler, or the event
     * handler when none is given.
     */
    @Override
    public void setRawPictureCallback(RawPictureCallback callback, Handler cbHandler) {
        CLog.v(PHOTO_BASE_TAG, "setRawPictureCallback " + callback);
        mRawPictureCallback = RawPictureCallbackForwarder.newInstance(callback, Optional.ofNullable(cbHandler).orElse(getEventHandler()));
    }

    /**
     * Adds the preview analysis keys. Each of them needs the main preview callback.
     */
    protected static class PhotoMakerRepeatingModeManager extends MakerRepeatingModeManager {
        /**
         * Every key here is bound to the MAIN_PREVIEW_CALLBACK repeating mode, and each is enabled
         * on its own through applyRepeatingKey.
         */
        protected static final RepeatingKey REPEATING_KEY_PALM_DETECTION =
                new RepeatingKey("PALM_DETECTION", RepeatingMode.MAIN_PREVIEW_CALLBACK);
        protected static final RepeatingKey REPEATING_KEY_RELIGHT_BEAUTY =
                new RepeatingKey("RELIGHT_BEAUTY", RepeatingMode.MAIN_PREVIEW_CALLBACK);
        protected static final RepeatingKey REPEATING_KEY_SW_FACE_DETECTION =
                new RepeatingKey("SW_FACE_DETECTION", RepeatingMode.MAIN_PREVIEW_CALLBACK);
        protected static final RepeatingKey REPEATING_KEY_SCENE_DETECTION =
                new RepeatingKey("SCENE_DETECTION", RepeatingMode.MAIN_PREVIEW_CALLBACK);
        protected static final RepeatingKey REPEATING_KEY_LIVE_BEAUTY =
                new RepeatingKey("LIVE_BEAUTY", RepeatingMode.MAIN_PREVIEW_CALLBACK);
        protected static final RepeatingKey REPEATING_KEY_FACE_LANDMARK =
                new RepeatingKey("FACE_LANDMARK", RepeatingMode.MAIN_PREVIEW_CALLBACK);
        protected static final RepeatingKey REPEATING_KEY_QR_CODE_DETECTION =
                new RepeatingKey("QR_CODE_DETECTION", RepeatingMode.MAIN_PREVIEW_CALLBACK);
        protected static final RepeatingKey REPEATING_KEY_HUMAN_TRACKING =
                new RepeatingKey("HUMAN_TRACKING", RepeatingMode.MAIN_PREVIEW_CALLBACK);
        protected static final RepeatingKey REPEATING_KEY_FACE_ALIGNMENT =
                new RepeatingKey("FACE_ALIGNMENT", RepeatingMode.MAIN_PREVIEW_CALLBACK);
        protected static final RepeatingKey REPEATING_KEY_LABS_CAPTURE_MODE =
                new RepeatingKey("LABS_CAPTURE_MODE", RepeatingMode.MAIN_PREVIEW_CALLBACK);
        protected static final RepeatingKey REPEATING_KEY_FOOD_MAKER =
                new RepeatingKey("FOOD_MAKER", RepeatingMode.MAIN_PREVIEW_CALLBACK);
        protected static final RepeatingKey REPEATING_KEY_FACIAL_ATTRIBUTE =
                new RepeatingKey("FACIAL_ATTRIBUTE", RepeatingMode.MAIN_PREVIEW_CALLBACK);
        protected static final RepeatingKey REPEATING_KEY_STITCHING_MAKER =
                new RepeatingKey("STITCHING_MAKER", RepeatingMode.MAIN_PREVIEW_CALLBACK);
        protected static final RepeatingKey REPEATING_KEY_EVENT_DRIVEN =
                new RepeatingKey("EVENT_DRIVEN", RepeatingMode.MAIN_PREVIEW_CALLBACK);
        protected static final RepeatingKey REPEATING_KEY_COMPOSITION_GUIDE =
                new RepeatingKey("COMPOSITION_GUIDE", RepeatingMode.MAIN_PREVIEW_CALLBACK);
        protected static final RepeatingKey REPEATING_KEY_FACE_RECOGNITION =
                new RepeatingKey("FACE_RECOGNITION", RepeatingMode.MAIN_PREVIEW_CALLBACK);
        protected static final RepeatingKey REPEATING_KEY_FR_TRACKING =
                new RepeatingKey("FR_TRACKING", RepeatingMode.MAIN_PREVIEW_CALLBACK);

        /**
         * The tag given here is the maker tag passed in from the field initializer.
         */
        public PhotoMakerRepeatingModeManager(CLog.Tag tag) {
            super(tag);
        }
    }
}
