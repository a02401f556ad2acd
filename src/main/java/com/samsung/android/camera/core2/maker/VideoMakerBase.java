/*
 * Implements the video-recording half of a camera maker on top of a camera device wrapper. It
 * validates a device configuration, builds the preview, picture and record request builders, and
 * opens a capture session; from then on its session, preview, record and picture callbacks drive
 * the maker state and fan frame results out to client callbacks. Preview and record repeating
 * requests are restarted through a repeating-mode manager whenever an enabled key changes. A lock,
 * condition and flag coordinate optional pre-allocation of the first recorder surface: the first
 * preview request starts it, and starting record repeating waits for it. Callers must connect and
 * reach CONNECTED before most public calls; close, disconnect and configure failure release maker
 * state and drop the device.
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
import com.samsung.android.camera.core2.callback.RecordStateCallback;
import com.samsung.android.camera.core2.callback.RecordingMotionSpeedModeInfoCallback;
import com.samsung.android.camera.core2.callback.forwarder.MakerStateCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PictureCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PreviewBufferCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.PreviewCallbackForwarder;
import com.samsung.android.camera.core2.callback.forwarder.RecordStateCallbackForwarder;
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
import com.sec.android.app.TraceWrapper;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

abstract class VideoMakerBase extends MakerBase {
    protected PictureCallback mPictureCallback;
    /**
     * Tracks which repeating keys (surfaces, callbacks, extra-surface rate) are on and turns them
     * into per-stream request counts; it is reset in releaseMaker, so each connection starts with
     * an empty key set.
     */
    protected final MakerRepeatingModeManager mRepeatingModeManager = new VideoMakerRepeatingModeManager(getMakerTag());
    /**
     * Written by both the preview and the record total-result callbacks, so it holds the most
     * recent full result from whichever repeating request is running; dump and getter read it
     * through getNow.
     */
    protected final BlockingReference<CaptureResult> mLatestRepeatingCaptureResult = new BlockingReference<>();
    /**
     * Holders for the buffer forwarders of the main preview and burst picture callbacks; they are
     * filled by prepareBufferCallbackForwarder and emptied on device close or disconnect.
     */
    protected final MutableReference<BufferForwarder> mMainPreviewBufferForwarderRef = new MutableReference<>(null);
    protected final MutableReference<BufferForwarder> mBurstPictureBufferForwarderRef = new MutableReference<>(null);
    private RecordStateCallback mRecordStateCallback;
    /**
     * Guards mNeedPrepareSurface, the condition and every write of mCamDevice to null, so the
     * pre-allocation code never sees the device vanish halfway through a check.
     */
    private final ReentrantLock mPrepareSurfaceLock = new ReentrantLock();
    private final Condition mPrepareSurfaceCondition = mPrepareSurfaceLock.newCondition();
    /**
     * True while a recorder surface pre-allocation is still owed; it is set from the capability on
     * connect and cleared by every path that signals the condition, so a signal never goes
     * unnoticed by a later wait.
     */
    private boolean mNeedPrepareSurface = false;
    /**
     * Serializes all session state callbacks against each other, independent of the maker monitor
     * used by the synchronized public methods.
     */
    private final Object mSessionStateCbLock = new Object();

    private final CLog.Tag VIDEO_BASE_TAG = getMakerTag();

    /**
     * Routes picture events from the device to the client picture callback through CallbackHelper;
     * the sequence-completed event is ignored here.
     */
    protected CamDevice.PictureCallback mCamDevicePictureCallback = new CamDevice.PictureCallback() {
        @Override
        public void onShutter(Long timestamp) {
            CallbackHelper.PictureCallbackHelper.onShutter(VIDEO_BASE_TAG, mPictureCallback, timestamp, mCamDevice);
        }

        @Override
        public void onError(CaptureFailure captureFailure) {
            CallbackHelper.PictureCallbackHelper.onError(VIDEO_BASE_TAG, mPictureCallback, captureFailure.getReason(), mCamDevice);
        }

        @Override
        public void onPictureTaken(ImageBuffer imageBuffer, ExtraBundle extra, CamCapability camCapability,
                                   boolean hasThumbnailImage) {
            CallbackHelper.PictureCallbackHelper.onPictureTaken(VIDEO_BASE_TAG, mPictureCallback, imageBuffer, extra, mCamDevice);
        }

        @Override
        public void onPictureSequenceCompleted(int sequenceId, long frameNumber) {
        }
    };

    /**
     * Receives session lifecycle events from the device and moves the maker session state; every
     * handler runs under mSessionStateCbLock and, where present, joins the initialize thread
     * before changing state so initialization and release never overlap.
     */
    private final CamDevice.SessionStateCallback mCamDeviceSessionStateCallback = new CamDevice.SessionStateCallback() {
        @Override
        public void onConfigured() {
            // Any IllegalStateException raised inside the try is logged and swallowed, so the
            // remaining setup steps are skipped but the logging flag below is still refreshed.
            synchronized (mSessionStateCbLock) {
                CLog.i(VIDEO_BASE_TAG, "[CAMFWKPI] onConfigured E - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
                try {
                    // Checked before any callback is installed, so a session that may not become
                    // CONNECTED leaves the device callbacks unchanged.
                    getCamDeviceSessionState().checkTransitState(MakerUtils.CamDeviceSessionState.CONNECTED);
                    mCamDevice.setMainPreviewCallback(mCamDeviceMainPreviewCallback);
                    mCamDevice.setSubPreviewCallback(mCamDeviceSubPreviewCallback);
                    mCamDevice.setPictureCallback(mCamDevicePictureCallback);
                    mCamDevice.setBurstPictureCallback(mCamDeviceBurstPictureCallback);
                    // When a first compressed picture size is configured, the JPEG thumbnail is
                    // set to the available thumbnail size nearest in aspect ratio; with no match a
                    // 0x0 size is written into the picture builders.
                    if (mFirstCompPicCbImgSizeConfig != null) {
                        Size reqSize = mFirstCompPicCbImgSizeConfig.getSize();
                        List<Size> availSize = mCamDevice.getCamCapability().getJpegAvailableThumbnailSizes();
                        Size thumbnailSize = ImageUtils.getNearestSizeInRatio(reqSize, availSize);
                        CLog.i(TAG, "Jpeg thumbnail size: " + thumbnailSize);
                        SemCaptureRequest.set(mPictureRequestBuilderMap, mCamDevice.getId(),
                                CaptureRequest.JPEG_THUMBNAIL_SIZE, thumbnailSize == null ? new Size(0, 0) : thumbnailSize);
                    }
                    // The initialize thread started in connectCamDevice must finish before the
                    // state turns CONNECTED, because public calls gated on CONNECTED use what it
                    // prepares.
                    joinInitializeMakerThread();
                    setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.CONNECTED);

                    if (mCamDevice.getCamCapability().getSamsungFeatureDynamicShotInfoAvailable()) {
                        // At most one pause task is queued on the pool: if none exists or the last
                        // has finished, the pause runs asynchronously; otherwise it is called
                        // directly on this callback thread.
                        if (mPausePppTaskFuture == null || mPausePppTaskFuture.isDone()) {
                            mPausePppTaskFuture = mPausePppThreadPool.submit(() -> {
                                PictureProcessorManager.getInstance().pausePPP();
                            });
                        } else {
                            PictureProcessorManager.getInstance().pausePPP();
                        }
                    }
                } catch (IllegalStateException e) {
                    CLog.e(VIDEO_BASE_TAG, "onConfigured - " + e);
                }
                // Sits outside the try so the flag is recomputed even when configuration failed.
                mEnableCameraLogging = DebugUtils.isDebugModeEnabled() && DebugUtils.isPostProcessorLoggingEnabled();

                CLog.i(VIDEO_BASE_TAG, "[CAMFWKPI] onConfigured X - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
            }
        }

        @Override
        public void onConfigureFailed() {
            synchronized (mSessionStateCbLock) {
                CLog.i(VIDEO_BASE_TAG, "onConfigureFailed E - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
                try {
                    // On configure failure the state becomes CONNECT_FAILED, maker resources are
                    // released with the current device's capability, and only then is the device
                    // reference dropped under the prepare lock.
                    joinInitializeMakerThread();
                    setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.CONNECT_FAILED);
                    TraceWrapper.traceBegin(VIDEO_BASE_TAG + "-releaseMaker");
                    releaseMaker(mCamDevice.getCamCapability());
                    TraceWrapper.traceEnd();

                    mPrepareSurfaceLock.lock();
                    try {
                        mCamDevice = null;
                    } finally {
                        mPrepareSurfaceLock.unlock();
                    }
                } catch (IllegalStateException e) {
                    CLog.e(VIDEO_BASE_TAG, "onConfigureFailed - " + e);
                }
                CLog.i(VIDEO_BASE_TAG, "onConfigureFailed X - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
            }
        }

        @Override
        public void onReady() {
            synchronized (mSessionStateCbLock) {
                CLog.i(VIDEO_BASE_TAG, "onReady E - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
                try {
                    joinInitializeMakerThread();
                    // The client is told the device is ready only when a maker state callback was
                    // registered; no state change happens here.
                    Optional.ofNullable(mMakerStateCallback).ifPresent(callback ->
                            callback.onCamDeviceReady(VideoMakerBase.this, mCamDevice)
                    );
                } catch (IllegalStateException e) {
                    CLog.e(VIDEO_BASE_TAG, "onReady - " + e);
                }

                CLog.i(VIDEO_BASE_TAG, "onReady X - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
            }
        }

        @Override
        public void onSurfacePrepared(Surface surface) {
            synchronized (mSessionStateCbLock) {
                // Wakes a thread blocked in waitRecordSurfacePreAlloc; the flag check makes
                // surface-prepared events for other surfaces, or a second event, a no-op.
                mPrepareSurfaceLock.lock();
                try {
                    if (mNeedPrepareSurface) {
                        CLog.i(VIDEO_BASE_TAG, "onSurfacePrepared(" + surface + ") - prepareSurface signalAll");
                        mPrepareSurfaceCondition.signalAll();
                        mNeedPrepareSurface = false;
                    }
                } finally {
                    mPrepareSurfaceLock.unlock();
                }
            }
        }

        @Override
        public void onDeviceClosed() {
            synchronized (mSessionStateCbLock) {
                CLog.i(VIDEO_BASE_TAG, "onDeviceClosed E - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
                try {
                    // Close releases the maker and both buffer forwarders before clearing
                    // mCamDevice, because releaseMaker still reads the capability from the device.
                    joinInitializeMakerThread();
                    setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.DEVICE_CLOSED);
                    TraceWrapper.traceBegin(VIDEO_BASE_TAG + "-releaseMaker");
                    releaseMaker(mCamDevice.getCamCapability());
                    TraceWrapper.traceEnd();

                    releaseBufferCallbackForwarder(mMainPreviewCallback, mMainPreviewBufferForwarderRef);
                    releaseBufferCallbackForwarder(mBurstPictureCallback, mBurstPictureBufferForwarderRef);
                    mPrepareSurfaceLock.lock();
                    try {
                        mCamDevice = null;
                    } finally {
                        mPrepareSurfaceLock.unlock();
                    }
                } catch (IllegalStateException e) {
                    CLog.e(VIDEO_BASE_TAG, "onDeviceClosed - " + e);
                }
                CLog.i(VIDEO_BASE_TAG, "onDeviceClosed X - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
            }
        }

        @Override
        public void onDisconnected() {
            synchronized (mSessionStateCbLock) {
                CLog.i(VIDEO_BASE_TAG, "onDisconnected E - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
                try {
                    joinInitializeMakerThread();
                    // Release runs only if the state reads back as DISCONNECTED after the set, so
                    // a transition that setCamDeviceSessionState does not apply leaves the device
                    // and forwarders in place.
                    setCamDeviceSessionState(MakerUtils.CamDeviceSessionState.DISCONNECTED);
                    if (getCamDeviceSessionState() == MakerUtils.CamDeviceSessionState.DISCONNECTED) {
                        TraceWrapper.traceBegin(VIDEO_BASE_TAG + "-releaseMaker");
                        releaseMaker(mCamDevice.getCamCapability());
                        TraceWrapper.traceEnd();

                        releaseBufferCallbackForwarder(mMainPreviewCallback, mMainPreviewBufferForwarderRef);
                        releaseBufferCallbackForwarder(mBurstPictureCallback, mBurstPictureBufferForwarderRef);
                        mPrepareSurfaceLock.lock();
                        try {
                            mCamDevice = null;
                        } finally {
                            mPrepareSurfaceLock.unlock();
                        }
                    }
                } catch (IllegalStateException e) {
                    CLog.e(VIDEO_BASE_TAG, "onDisconnected - " + e);
                }
                CLog.i(VIDEO_BASE_TAG, "onDisconnected X - sessionStateCallback(%s)",
                        Integer.toHexString(System.identityHashCode(this)));
            }
        }
    };

    /**
     * Handles preview repeating results: partial results carry AE, AF, touch AE and DOF info only
     * when partial results are in use, and total results carry everything else, so each of those
     * four is sent once per frame.
     */
    private final CamDevice.PreviewStateCallback mCamDevicePreviewStateCallback = new CamDevice.PreviewStateCallback() {
        @Override
        public void onPreviewPartialCaptureResult(CaptureResult result, CamCapability camCapability) {
            if (usePartialCaptureResult()) {
                Long captureTimeStamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
                mMakerCallbackManager.sendAeInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
                mMakerCallbackManager.sendAfInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
                mMakerCallbackManager.sendTouchAeStateCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
                if (camCapability.getSamsungControlPafAvailable()) {
                    mMakerCallbackManager.sendDofMultiInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
                }
            }
        }

        @Override
        public void onPreviewCaptureResult(TotalCaptureResult result, CamCapability camCapability) {
            // Stored first so getLatestRepeatingCaptureResult already reflects this frame while
            // the callbacks below run.
            mLatestRepeatingCaptureResult.set(result);
            VideoMakerBase.this.onPreviewResult(result, camCapability);

            // The running physical camera id is tracked only when a second or third picture config
            // or dynamic shot info is supported.
            if (camCapability.getSamsungFeatureSecondPictureConfigAvailable() ||
                camCapability.getSamsungFeatureThirdPictureConfigAvailable() ||
                camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
                setRunningPhysicalId(result);
            }

            if (camCapability.getSamsungFeatureDynamicFovAvailable()) {
                setDynamicFovStreamType(result);
            }

            // Every callback below gets the same sensor timestamp, so clients can match the pieces
            // of one frame.
            Long captureTimeStamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
            // The complement of the check in onPreviewPartialCaptureResult: these four are sent
            // from whichever result type is enabled, never from both.
            if (!usePartialCaptureResult()) {
                mMakerCallbackManager.sendAeInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
                mMakerCallbackManager.sendAfInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
                mMakerCallbackManager.sendTouchAeStateCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
                if (camCapability.getSamsungControlPafAvailable()) {
                    mMakerCallbackManager.sendDofMultiInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
                }
            }
            mMakerCallbackManager.sendAdaptiveLensInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            if (camCapability.getSamsungFeatureAutoFramingAvailable())
                mMakerCallbackManager.sendAutoFramingInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendDepthInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendObjectTrackingInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendExposureTimeCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendSensorSensitivityCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendLensInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendLensDirtyDetectCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendMultiViewInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendBrightnessValueCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendEvCompensationValueCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendFaceDetectionInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendRecordingMotionSpeedModeInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            if (camCapability.getSamsungControlLiveHdrAvailable()) {
                mMakerCallbackManager.sendLiveHdrStateCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
            if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
                mMakerCallbackManager.sendDynamicShotInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result, getDsCondition(result), getDsExtraInfo(result));
            }
            // Sent from preview results only; the record result handler does not send this capture
            // duration.
            mMakerCallbackManager.sendDynamicShotCaptureDurationCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendLightConditionCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendHyperlapseInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            if (checkIfBokehAvailable(camCapability)) {
                mMakerCallbackManager.sendBokehInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
            mMakerCallbackManager.sendColorTemperatureCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendCompositionGuideInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendSceneDetectionInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            if (camCapability.getSamsungFeatureZoomLockAvailable()) {
                mMakerCallbackManager.sendZoomLockStateCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
            if (camCapability.getSamsungFeatureHandGestureAvailable()) {
                mMakerCallbackManager.sendHandGestureDetectionInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
            mMakerCallbackManager.sendCameraRunningDebugInfo(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            if (camCapability.getSamsungFeatureNaturalBlurAvailable()) {
                mMakerCallbackManager.sendNaturalBlurInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
            if (camCapability.getSamsungFeatureActionShotResultAvailable()) {
                mMakerCallbackManager.sendActionShotResultCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
            if (camCapability.getSamsungFeatureEventFinderAvailable()) {
                mMakerCallbackManager.sendEventFinderResultCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
        }

        @Override
        public void onPreviewRequestApplied(int sequenceId) {
            CLog.v(VIDEO_BASE_TAG, "onPreviewRequestApplied - sequenceId " + sequenceId);
            // The client is told only while a device is attached; the maker hook below runs
            // regardless, and it is what triggers recorder surface pre-allocation on the first
            // applied preview request.
            if (mCamDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getPreviewStateCallback()).ifPresent(
                        callback -> callback.onPreviewRequestApplied(sequenceId, mCamDevice)
                );
            }
            onPrevRepeatingRequestApplied(sequenceId);
        }

        @Override
        public void onPreviewRequestError(CaptureFailure captureFailure) {
            // Errors flagged as intentional skip the warning but are still forwarded to the
            // client.
            if (!isIntentionalRequestError()) {
                CLog.w(VIDEO_BASE_TAG, "onPreviewRequestError - sequenceId " + captureFailure.getSequenceId());
            }
            if (mCamDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getPreviewStateCallback()).ifPresent(
                        callback -> callback.onPreviewRequestError(captureFailure.getSequenceId(), mCamDevice)
                );
            }
        }

        @Override
        public void onPreviewRequestRemoved(int sequenceId) {
            CLog.v(VIDEO_BASE_TAG, "onPreviewRequestRemoved - sequenceId " + sequenceId);
            if (mCamDevice != null) {
                Optional.ofNullable(mMakerCallbackManager.getPreviewStateCallback()).ifPresent(
                        callback -> callback.onPreviewRequestRemoved(sequenceId, mCamDevice)
                );
            }
        }
    };

    /**
     * Mirrors the preview handler for record repeating results, with two differences in the
     * total-result set: it adds super slow motion info when that feature is supported and omits
     * the dynamic shot capture duration.
     */
    private final CamDevice.RecordStateCallback mCamDeviceRecordStateCallback = new CamDevice.RecordStateCallback() {
        @Override
        public void onRecordPartialCaptureResult(CaptureResult result, CamCapability camCapability) {
            if (usePartialCaptureResult()) {
                Long captureTimeStamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
                mMakerCallbackManager.sendAeInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
                mMakerCallbackManager.sendAfInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
                mMakerCallbackManager.sendTouchAeStateCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
                if (camCapability.getSamsungControlPafAvailable()) {
                    mMakerCallbackManager.sendDofMultiInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
                }
            }
        }

        @Override
        public void onRecordCaptureResult(TotalCaptureResult result, CamCapability camCapability) {
            mLatestRepeatingCaptureResult.set(result);
            VideoMakerBase.this.onRecordResult(result, camCapability);
            if (camCapability.getSamsungFeatureSecondPictureConfigAvailable() ||
                camCapability.getSamsungFeatureThirdPictureConfigAvailable() ||
                camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
                setRunningPhysicalId(result);
            }

            if (camCapability.getSamsungFeatureDynamicFovAvailable()) {
                setDynamicFovStreamType(result);
            }

            Long captureTimeStamp = result.get(CaptureResult.SENSOR_TIMESTAMP);
            if (!usePartialCaptureResult()) {
                mMakerCallbackManager.sendAeInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
                mMakerCallbackManager.sendAfInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
                mMakerCallbackManager.sendTouchAeStateCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
                if (camCapability.getSamsungControlPafAvailable()) {
                    mMakerCallbackManager.sendDofMultiInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
                }
            }
            mMakerCallbackManager.sendAdaptiveLensInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            if (camCapability.getSamsungFeatureAutoFramingAvailable())
                mMakerCallbackManager.sendAutoFramingInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendDepthInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendObjectTrackingInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendExposureTimeCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendSensorSensitivityCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendLensInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendLensDirtyDetectCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendMultiViewInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendBrightnessValueCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendEvCompensationValueCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendFaceDetectionInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendRecordingMotionSpeedModeInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            if (camCapability.getSamsungControlLiveHdrAvailable()) {
                mMakerCallbackManager.sendLiveHdrStateCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
            if (camCapability.getSamsungFeatureDynamicShotInfoAvailable()) {
                mMakerCallbackManager.sendDynamicShotInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result, getDsCondition(result), getDsExtraInfo(result));
            }
            mMakerCallbackManager.sendLightConditionCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            // Sent when either the super slow motion or the FRC slow motion feature is available.
            if (camCapability.getSamsungFeatureSuperSlowMotionAvailable() || camCapability.getSamsungFeatureFrcSsmAvailable()) {
                mMakerCallbackManager.sendSuperSlowMotionInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
            mMakerCallbackManager.sendHyperlapseInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            if (checkIfBokehAvailable(camCapability)) {
                mMakerCallbackManager.sendBokehInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
            mMakerCallbackManager.sendColorTemperatureCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendCompositionGuideInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            mMakerCallbackManager.sendSceneDetectionInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            if (camCapability.getSamsungFeatureZoomLockAvailable()) {
                mMakerCallbackManager.sendZoomLockStateCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
            if (camCapability.getSamsungFeatureHandGestureAvailable()) {
                mMakerCallbackManager.sendHandGestureDetectionInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
            mMakerCallbackManager.sendCameraRunningDebugInfo(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            if (camCapability.getSamsungFeatureNaturalBlurAvailable()) {
                mMakerCallbackManager.sendNaturalBlurInfoCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
            if (camCapability.getSamsungFeatureActionShotResultAvailable()) {
                mMakerCallbackManager.sendActionShotResultCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
            if (camCapability.getSamsungFeatureEventFinderAvailable()) {
                mMakerCallbackManager.sendEventFinderResultCallback(VideoMakerBase.this.mCamDevice, captureTimeStamp, result);
            }
        }

        @Override
        public void onRecordRequestApplied(int sequenceId) {
            CLog.v(VIDEO_BASE_TAG, "onRecordRequestApplied - sequenceId " + sequenceId);

            // The subclass hook runs before the client callback, so subclass state is updated by
            // the time the client hears about the sequence.
            VideoMakerBase.this.onRecordRequestApplied(sequenceId);
            if (mCamDevice != null) {
                Optional.ofNullable(mRecordStateCallback).ifPresent(
                        callback -> callback.onRecordRequestApplied(sequenceId, mCamDevice)
                );
            }
        }

        @Override
        public void onRecordRequestError(CaptureFailure captureFailure) {
            if (!isIntentionalRequestError()) {
                CLog.w(VIDEO_BASE_TAG, "onRecordRequestError - sequenceId " + captureFailure.getSequenceId());
            }
            if (mCamDevice != null) {
                Optional.ofNullable(mRecordStateCallback).ifPresent(
                        callback -> callback.onRecordRequestError(captureFailure.getSequenceId(), mCamDevice)
                );
            }
        }

        @Override
        public void onRecordRequestRemoved(int sequenceId) {
            CLog.v(VIDEO_BASE_TAG, "onRecordRequestRemoved - sequenceId " + sequenceId);
            // As with applied requests, the subclass hook runs first and the client is only told
            // while a device is attached.
            VideoMakerBase.this.onRecordRequestRemoved(sequenceId);
            if (mCamDevice != null) {
                Optional.ofNullable(mRecordStateCallback).ifPresent(
                        callback -> callback.onRecordRequestRemoved(sequenceId, mCamDevice)
                );
            }
        }
    };

    protected VideoMakerBase(Handler eventHandler, Context context) {
        super(eventHandler, context);
        // The null check follows the super call because Java requires the super call first; a null
        // context still fails construction.
        ConditionChecker.checkNotNull(context, "context");
    }

    /**
     * Called once the first preview request is applied; it either starts preparing the first
     * recorder surface or, when pre-allocation is skipped or fails, signals waiters and clears the
     * flag so startRecordRepeating does not block.
     */
    private void setRecordSurfacePreAlloc() {
        mPrepareSurfaceLock.lock();
        try {
            if (getFirstRecorderSurface() != null && mNeedPrepareSurface) {
                Size surfaceSize = NativeUtils.getSurfaceSize(getFirstRecorderSurface());
                // Pre-allocation is only done for widths of 3840 and more or for shooting mode 20
                if (surfaceSize.getWidth() < 3840 && 20 != getMakerShootingMode() || mCamDevice == null) {
                    CLog.i(VIDEO_BASE_TAG, "setRecordSurfacePreAlloc - prepareSurface skip");
                    mPrepareSurfaceCondition.signalAll();
                    mNeedPrepareSurface = false;
                    return;
                }
                CLog.i(VIDEO_BASE_TAG, "setRecordSurfacePreAlloc - prepareSurface " + surfaceSize);
                // After this call the flag stays set; it is cleared later by onSurfacePrepared or
                // by waitRecordSurfacePreAlloc.
                mCamDevice.prepareSurface(getFirstRecorderSurface());
                return;
            }
            CLog.i(VIDEO_BASE_TAG,
                    "setRecordSurfacePreAlloc - return " + getFirstRecorderSurface() + ", mNeedPrepareSurface"
                    + mNeedPrepareSurface);
        } catch (CamAccessException | CamDeviceException | NativeUtils.BufferQueueAbandonedException e) {
            CLog.e(VIDEO_BASE_TAG, "setRecordSurfacePreAlloc - prepareSurface failed : " + e);
            mPrepareSurfaceCondition.signalAll();
            mNeedPrepareSurface = false;
        } finally {
            mPrepareSurfaceLock.unlock();
            CLog.i(VIDEO_BASE_TAG, "setRecordSurfacePreAlloc - X");
        }
    }

    @Override
    public synchronized void addMainPreviewSurface(Surface mainPreviewSurface) throws CamAccessException {
        CLog.v(VIDEO_BASE_TAG, "addMainPreviewSurface - %s", mainPreviewSurface);
        ConditionChecker.checkNotNull(mainPreviewSurface, "mainPreviewSurface");
        // A preview surface can only be added once the session is CONNECTED, and it must match the
        // size fixed at connect time, e.g. a 1280x720 surface after connecting with 1920x1080
        // throws IllegalArgumentException.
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
            // A device-level illegal-argument failure is turned into IllegalArgumentException;
            // every other device failure becomes InvalidOperationException.
            if (e.getType() == CamDeviceException.Type.ILLEGAL_ARGUMENT) {
                throw new IllegalArgumentException("mainPreviewSurface is invalid - " + e);
            } else {
                throw new InvalidOperationException("addMainPreviewSurface fail", e);
            }
        }

        // The surface is stored and its repeating key enabled only after the device accepted it;
        // running repeating requests are not restarted here.
        setMainPreviewSurface(mainPreviewSurface);
        mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PREVIEW_SURFACE, true);
    }

    /**
     * With enable true, re-issues whichever repeating request the device is running and returns
     * that call's result; with enable false, or when neither preview nor record is repeating,
     * returns -1 without touching the device.
     */
    protected final <T> int applyPrivateKey(MakerPrivateKey<T> key, boolean enable) throws CamAccessException {
        CLog.i(VIDEO_BASE_TAG, "applyPrivateSetting - privateKey: %s", key.getName());
        if (enable) {
            int repeatingStateId = mCamDevice.getRepeatingState().getId();
            if (repeatingStateId == CamDeviceRepeatingState.REPEATING_PREVIEW) {
                return startPreviewRepeating();
            }
            if (repeatingStateId == CamDeviceRepeatingState.REPEATING_RECORD) {
                return startRecordRepeating();
            }
        }
        return -1;
    }

    protected final int applyRepeatingKey(MakerRepeatingModeManager.RepeatingKey key, FrameRate frameRate, boolean enable)
            throws CamAccessException {
        CLog.v(TAG, "applyRepeatingKey - %s, frameRate %s, enable %b", key, frameRate, enable);
        // The current maximum frame rate is backed up before the key changes; the running
        // repeating request is restarted only when enableRepeatingKey returns true, otherwise -1
        // is returned.
        mRepeatingModeManager.backUpCurMaxRepeatingFrameRate(key);
        if (mRepeatingModeManager.enableRepeatingKey(key, frameRate, enable)) {
            int repeatingStateId = mCamDevice.getRepeatingState().getId();
            if (repeatingStateId == CamDeviceRepeatingState.REPEATING_PREVIEW) {
                return startPreviewRepeating();
            }
            if (repeatingStateId == CamDeviceRepeatingState.REPEATING_RECORD) {
                return startRecordRepeating();
            }
        }
        return -1;
    }

    /**
     * Throws IllegalArgumentException for the first configured surface or size the device cannot
     * stream; entries left null in the configuration are skipped.
     */
    protected final void checkAvailableDeviceConfiguration(CamDevice camDevice, DeviceConfiguration deviceConfiguration) {
        CLog.v(VIDEO_BASE_TAG, "checkAvailableDeviceConfiguration");

        CamCapability camCapability = camDevice.getCamCapability();

        // The stream type filters size lookups only when sensor crop is supported without dynamic
        // FOV; otherwise null is passed and the size lists are looked up without it.
        Integer streamType = (!camCapability.getSamsungFeatureDynamicFovAvailable() && camCapability.getSamsungFeatureSensorCropAvailable())
                ? Integer.valueOf(deviceConfiguration.getParameters().getStreamType().getValue()) : null;

        Optional.ofNullable(deviceConfiguration.getMainPreviewSurface()).ifPresent(surface -> {
            Size mainPreviewSurfaceSize;
            try {
                mainPreviewSurfaceSize = NativeUtils.getSurfaceSize(surface);
            } catch (NativeUtils.BufferQueueAbandonedException e) {
                throw new IllegalArgumentException("getSurfaceSize for previewSurface fail - " + e);
            }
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
        Optional.ofNullable(deviceConfiguration.getFirstRecorderSurface()).ifPresent(surface -> {
            Size firstRecorderSurfaceSize;
            try {
                firstRecorderSurfaceSize = NativeUtils.getSurfaceSize(surface);
            } catch (NativeUtils.BufferQueueAbandonedException e) {
                throw new IllegalArgumentException("getSurfaceSize for firstRecorderSurface fail - " + e);
            }
            // Recorder surfaces are checked against the sizes of the available video stream
            // configurations rather than the preview size list.
            if (!camCapability.getSamsungScalerAvailableVideoConfigurations().stream().map(CamCapabilityContainer.VideoStreamConfig::getSize).anyMatch(size -> Objects.equals(size, firstRecorderSurfaceSize))) {
                throw new IllegalArgumentException(String.format(Locale.UK,
                        "firstRecorderSurfaceSize(%s) is not available", firstRecorderSurfaceSize));
            }
        });
        Optional.ofNullable(deviceConfiguration.getSecondRecorderSurface()).ifPresent(surface -> {
            Size secondRecorderSurfaceSize;
            try {
                secondRecorderSurfaceSize = NativeUtils.getSurfaceSize(surface);
            } catch (NativeUtils.BufferQueueAbandonedException e) {
                throw new IllegalArgumentException("getSurfaceSize for secondRecorderSurface fail - " + e);
            }
            if (!camCapability.getSamsungScalerAvailableVideoConfigurations().stream().map(CamCapabilityContainer.VideoStreamConfig::getSize).anyMatch(size -> Objects.equals(size, secondRecorderSurfaceSize))) {
                throw new IllegalArgumentException(String.format(Locale.UK,
                        "secondRecorderSurfaceSize(%s) is not available", secondRecorderSurfaceSize));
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
        // A picture size is checked only when that slot has a compressed or uncompressed format
        // other than UNKNOWN; a config without a size is skipped.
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

    @Override
    public synchronized void connectCamDevice(CamDevice camDevice, DeviceConfiguration deviceConfiguration,
                                              MakerStateCallback makerStateCallback, Handler makerStateCbHandler)
            throws CamAccessException {
        CLog.i(VIDEO_BASE_TAG, "[CAMFWKPI] connectCamDevice E - %s, %s, %s", camDevice, deviceConfiguration,
                Integer.toHexString(System.identityHashCode(makerStateCallback)));
        // All validation runs before the state transition check, so an invalid configuration
        // throws without changing the session state.
        checkValidConnection(camDevice, deviceConfiguration);
        ConditionChecker.checkNotNull(makerStateCallback, "callback");
        checkAvailableDeviceConfiguration(camDevice, deviceConfiguration);

        // Connecting with the device already attached is a reconnect and moves to RECONNECTING
        // instead of CONNECTING.
        boolean ReConnectCamDevice = camDevice.equals(mCamDevice);
        getCamDeviceSessionState().checkTransitState(
                ReConnectCamDevice ? MakerUtils.CamDeviceSessionState.RECONNECTING : MakerUtils.CamDeviceSessionState.CONNECTING);

        // Maker state events go to the given handler, falling back to the event handler when it is
        // null.
        mMakerStateCallback = MakerStateCallbackForwarder.newInstance(makerStateCallback,
                Optional.ofNullable(makerStateCbHandler).orElse(getEventHandler()));

        CamCapability camCapability = camDevice.getCamCapability();
        // Assigned before the prepare steps because prepareRecorderSurfaceConfig reads the
        // capability through mCamDevice.
        mCamDevice = camDevice;
        prepareSurfaceConfig(deviceConfiguration);
        prepareRecorderSurfaceConfig(deviceConfiguration);
        preparePreviewCbConfig(deviceConfiguration);
        prepareFirstPicCbConfig(camCapability, deviceConfiguration);
        prepareSecondPicCbConfig(camCapability, deviceConfiguration);
        prepareThirdPicCbConfig(deviceConfiguration);
        mDeviceUsageType = deviceConfiguration.getDeviceUsageType();
        mPictureEncodeFormat = deviceConfiguration.getPictureEncodeFormat();
        setMirrorMode(deviceConfiguration.getParameters().getSensorFlipMode());

        // On reconnect, processes are disabled and the previous maker state released before a new
        // initialize thread starts, so the two never run together.
        if (ReConnectCamDevice) {
            enableProcesses(false);
            TraceWrapper.traceBegin(VIDEO_BASE_TAG + "-releaseMaker");
            releaseMaker(camCapability);
            TraceWrapper.traceEnd();
        }
        startInitializeMakerThread(camCapability);
        try {
            createMakerRequestBuilder();
            setSessionKeys(camCapability.getAvailableSamsungSessionKeyNames(), deviceConfiguration.getParameters().getSessionKeys());
            CLog.i(TAG, "[CAMFWKPI] createCaptureSession E");
            // The session config carries the surfaces, the three request builder maps, the camera
            // parameters and the session state callback that later reports onConfigured or
            // onConfigureFailed.
            camDevice.createCaptureSession(new SessionConfig.Builder(
                    createSurfaceConfig(deviceConfiguration),
                    createBuilderConfig(),
                    buildCameraParameter(deviceConfiguration.getParameters()),
                    mCamDeviceSessionStateCallback)
                    .setPreviewCbConfigs(createPreviewCbConfig(camCapability))
                    .setFirstPicCbConfigs(createFirstPicCbConfig())
                    .setSecondPicCbConfigs(createSecondPicCbConfig())
                    .setThirdPicCbConfigs(createThirdPicCbConfig())
                    .build());
            CLog.i(TAG, "[CAMFWKPI] createCaptureSession X");
        } catch (CamDeviceException e) {
            // On failure the initialize thread is joined before releasing, so release never races
            // initialization; device exceptions are wrapped, while access and argument exceptions
            // are rethrown as they are.
            joinInitializeMakerThread();
            releaseMaker(camCapability);
            throw new InvalidOperationException("createCaptureSession fail", e);
        } catch (CamAccessException | IllegalArgumentException e) {
            CLog.e(TAG, "createCaptureSession fail - " + e);
            joinInitializeMakerThread();
            releaseMaker(camCapability);
            throw e;
        }
        // Repeating keys and the CONNECTING or RECONNECTING state are set only after the session
        // request succeeded; CONNECTED is reached later in onConfigured.
        setRepeatingKey(camCapability);
        setCamDeviceSessionState(
                ReConnectCamDevice ? MakerUtils.CamDeviceSessionState.RECONNECTING : MakerUtils.CamDeviceSessionState.CONNECTING);
        CLog.i(TAG, "[CAMFWKPI] connectCamDevice X");
    }

    @Override
    protected synchronized void createMakerRequestBuilder() throws CamAccessException {
        if (mCamDevice != null) {
            createRequestBuilder(mCamDevice, mPreviewRequestBuilderMap,
                    CameraDevice.TEMPLATE_PREVIEW, null);
            createRequestBuilder(mCamDevice, mPictureRequestBuilderMap,
                    CameraDevice.TEMPLATE_RECORD, null);
            createRequestBuilder(mCamDevice, mRecordRequestBuilderMap,
                    CameraDevice.TEMPLATE_RECORD, null);
        } else {
            CLog.e(VIDEO_BASE_TAG, "createMakerRequestBuilder fail - mCamDevice is null");
        }
    }

    protected SessionConfig.PreviewCbConfigCollector createPreviewCbConfig(CamCapability camCapability) {
        // A main preview callback stream is configured only when the video preview callback
        // feature is supported; the sub preview slot is always empty.
        return new SessionConfig.PreviewCbConfigCollector(
                camCapability.getSamsungFeatureVideoPreviewCb() ?
                        new SessionConfig.ImageCbConfig(mMainPreviewCbImageFormat, mMainPreviewCbSize,
                                mMainPreviewCbOption) : null,
                null
        );
    }

    protected SessionConfig.SurfaceConfigCollector createSurfaceConfig(DeviceConfiguration deviceConfiguration) {
        // Surfaces and options come from fields filled by prepareSurfaceConfig and
        // prepareRecorderSurfaceConfig, so those must run before this is called.
        return new SessionConfig.SurfaceConfigCollector(
                new SessionConfig.PreviewSurfaceConfig(getMainPreviewSurface(),
                        mMainPreviewSurfaceOption,
                        getMainPreviewSurfaceSize(),
                        deviceConfiguration.getMainPreviewSurfaceSource(),
                        mMirrorMode),
                new SessionConfig.SurfaceConfig(getFirstRecorderSurface(), mFirstRecordSurfaceOption),
                new SessionConfig.SurfaceConfig(getSecondRecorderSurface(), mSecondRecordSurfaceOption),
                new SessionConfig.PreviewExtraSurfaceConfig(getPreviewExtraSurface(), mPreviewExtraSurfaceOption, mPreviewUpdateByHal
                )
        );
    }

    @Override
    public synchronized void disconnectCamDevice() {
        CLog.i(VIDEO_BASE_TAG, "disconnectCamDevice");
        // The state moves to DISCONNECTING only after closeCaptureSession succeeds; a device
        // failure becomes InvalidOperationException and leaves the state unchanged.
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
        DebugUtils.dumpCaptureResult(mLatestRepeatingCaptureResult.getNow());
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T getPublicSetting(CaptureRequest.Key<T> key) {
        // Reads from the record builder whose key's first element equals the current device id;
        // with no such builder the result is null.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        CaptureRequest.Builder requestBuilder = null;
        for (Map.Entry<Pair<String, Set<String>>, CaptureRequest.Builder> entry : mRecordRequestBuilderMap.entrySet()) {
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

    @Override
    protected void onCamDeviceConnected() {
        CLog.v(VIDEO_BASE_TAG, "onCamDeviceConnected");
        mPrepareSurfaceLock.lock();
        try {
            // Pre-allocation is owed only when the capability asks for it; set under the prepare
            // lock so it cannot interleave with a signal or wait.
            mNeedPrepareSurface = mCamDevice.getCamCapability().getSamsungFeatureNeedRecordPreAlloc();
        } finally {
            mPrepareSurfaceLock.unlock();
        }
    }

    @Override
    protected void onCamDeviceDisconnected() {
        CLog.v(VIDEO_BASE_TAG, "onCamDeviceDisconnected");
    }

    @Override
    protected void onCamDeviceClosed() {
        CLog.v(VIDEO_BASE_TAG, "onCamDeviceClosed");
    }

    @Override
    protected void onCamDeviceConnectFailed() {
        CLog.v(VIDEO_BASE_TAG, "onCamDeviceConnectFailed");
    }

    @Override
    protected void onFirstPrevRepeatingReqApplied(int sequenceId) {
        CLog.i(VIDEO_BASE_TAG, "onFirstPrevRepeatingReqApplied : " + sequenceId);

        setRecordSurfacePreAlloc();
    }

    /**
     * Hooks with empty bodies here: the first two are called from the record state callback, the
     * others from startRecordRepeating and from starting preview or stopping while record is
     * repeating.
     */
    protected void onRecordRequestApplied(int sequenceId) {
    }

    protected void onRecordRequestRemoved(int sequenceId) {
    }

    protected void prepareStartRecordRepeating() {
    }

    protected void prepareStopRecordRepeating() {
    }

    /**
     * Sizes the forwarder from the padded NV21 buffer size of the main preview callback size; an
     * IllegalArgumentException from it becomes InvalidOperationException.
     */
    protected synchronized void preparePreviewBufferCallbackForwarder() {
        try {
            prepareBufferCallbackForwarder(mMainPreviewCallback, mMainPreviewBufferForwarderRef,
                    ImageUtils.getPaddedNV21BufferSize(mMainPreviewCbSize), 2, BufferForwarder.FORWARD_MODE_SKIP);
        } catch (IllegalArgumentException e) {
            throw new InvalidOperationException("prepareBufferCallbackForwarder fail", e);
        }
    }

    protected void prepareRecorderSurfaceConfig(DeviceConfiguration deviceConfiguration) {
        setFirstRecorderSurface(deviceConfiguration.getFirstRecorderSurface());
        // The 0x40 bit is only ever ORed in, so once set it stays set on later connects of this
        // maker.
        if (mCamDevice.getCamCapability().getSamsungFeatureVideoPreviewCb()) {
            mFirstRecordSurfaceOption = mFirstRecordSurfaceOption | 0x40;
        }
        setSecondRecorderSurface(deviceConfiguration.getSecondRecorderSurface());
        if (mCamDevice.getCamCapability().getSamsungFeatureVideoPreviewCb()) {
            mSecondRecordSurfaceOption = mSecondRecordSurfaceOption | 0x40;
        }
    }

    protected void prepareSurfaceConfig(DeviceConfiguration deviceConfiguration) {
        Size mainPreviewSurfaceSize;
        // An explicit size in the configuration wins over measuring the surface; with neither a
        // size nor a surface, connecting fails.
        if (deviceConfiguration.getMainPreviewSurfaceSize() != null) {
            mainPreviewSurfaceSize = deviceConfiguration.getMainPreviewSurfaceSize();
        } else if (deviceConfiguration.getMainPreviewSurface() != null) {
            try {
                mainPreviewSurfaceSize = NativeUtils.getSurfaceSize(deviceConfiguration.getMainPreviewSurface());
            } catch (NativeUtils.BufferQueueAbandonedException e) {
                throw new InvalidOperationException("getSurfaceSize for mainPreviewSurface fail ", e);
            }
        } else {
            throw new InvalidOperationException("videoPreviewSurfaceSize is null.");
        }
        setMainPreviewSurface(deviceConfiguration.getMainPreviewSurface());
        // Usage type 1 sets the 0x400 bit and any other value clears it, so the bit always
        // reflects the latest configuration.
        if (1 == deviceConfiguration.getMainPreviewSurfaceUsageType()) {
            mMainPreviewSurfaceOption = mMainPreviewSurfaceOption | 0x400;
        } else {
            mMainPreviewSurfaceOption = mMainPreviewSurfaceOption & ~0x400;
        }
        setMainPreviewSurfaceSize(mainPreviewSurfaceSize);
        setPreviewExtraSurface(deviceConfiguration.getPreviewExtraSurface());
    }

    @Override
    protected void releaseMaker(CamCapability camCapability) {
        CLog.i(VIDEO_BASE_TAG, "releaseMaker");
        mRepeatingModeManager.reset();
    }

    @Override
    public synchronized int restartPreviewRepeating() throws CamAccessException {
        CLog.v(VIDEO_BASE_TAG, "restartPreviewRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        try {
            return mCamDevice.restartPreviewRepeating();
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("restartPreviewRepeating fail", e);
        }
    }

    /**
     * Throws UnsupportedOperationException when no extra surface exists; otherwise enables the
     * extra-surface key at the given rate and returns the restart result or -1.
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

    @Override
    public synchronized int setMainPreviewCallback(PreviewCallback previewCallback, Handler cbHandler)
            throws CamAccessException {
        CLog.i(VIDEO_BASE_TAG, "setMainPreviewCallback(%s)", Integer.toHexString(System.identityHashCode(previewCallback)));
        // The client callback is wrapped first with its handler, falling back to the event
        // handler, then with a buffer forwarder.
        mMainPreviewCallback = PreviewBufferCallbackForwarder.newInstance(
                PreviewCallbackForwarder.newInstance(previewCallback, Optional.ofNullable(cbHandler).orElse(getEventHandler())));
        // When CONNECTED, the buffer forwarder is prepared and the key applied, which may restart
        // repeating; before that only the key is recorded and -1 is returned, and
        // startPreviewRepeating prepares the forwarder later.
        if (getCamDeviceSessionState().compareState(MakerUtils.CamDeviceSessionState.CONNECTED)) {
            try {
                prepareBufferCallbackForwarder(mMainPreviewCallback, mMainPreviewBufferForwarderRef,
                        ImageUtils.getPaddedNV21BufferSize(mMainPreviewCbSize), 2, BufferForwarder.FORWARD_MODE_SKIP);
            } catch (IllegalArgumentException e) {
                CLog.e(VIDEO_BASE_TAG, "setMainPreviewCallback - IllegalArgumentException: " + e.getMessage());
                throw new InvalidOperationException("prepareBufferCallbackForwarder fail", e);
            }
            return applyRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, previewCallback != null);
        } else {
            mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, previewCallback != null);
            return -1;
        }
    }

    @Override
    public void setPictureCallback(PictureCallback pictureCallback, Handler cbHandler) {
        CLog.v(VIDEO_BASE_TAG, "setPictureCallback " + pictureCallback);
        mPictureCallback = PictureCallbackForwarder.newInstance(pictureCallback, Optional.ofNullable(cbHandler).orElse(getEventHandler()));
    }

    @Override
    public synchronized int setPrivateCommand(MakerPrivateCommand privateCommand) {
        CLog.v(VIDEO_BASE_TAG, "setPrivateCommand - %s", privateCommand);
        ConditionChecker.checkNotNull(privateCommand, "privateCommand");
        // Private commands are accepted only in CONNECTED; the result of setPrivateCommandInternal
        // is returned unchanged.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        return setPrivateCommandInternal(privateCommand);
    }

    @Override
    public void setRecordingMotionSpeedModeInfoCallback(RecordingMotionSpeedModeInfoCallback recordingMotionSpeedModeInfoCallback, Handler cbHandler) {
        mMakerCallbackManager.setRecordingMotionSpeedModeInfoCallback(recordingMotionSpeedModeInfoCallback, cbHandler);
    }

    @Override
    public void setRecordStateCallback(RecordStateCallback callback, Handler cbHandler) {
        CLog.v(VIDEO_BASE_TAG, "setRecordStateCallback(%s)", Integer.toHexString(System.identityHashCode(callback)));
        mRecordStateCallback = RecordStateCallbackForwarder.newInstance(callback, Optional.ofNullable(cbHandler).orElse(getEventHandler()));
    }

    /**
     * Derives the initial keys from what was configured: each surface or callback present turns
     * its key on, and the extra-surface key is touched only when preview update by HAL is on.
     */
    protected void setRepeatingKey(CamCapability camCapability) {
        mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_MAIN_PREVIEW_CALLBACK, mMainPreviewCallback != null);
        mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PREVIEW_SURFACE, getMainPreviewSurface() != null);
        mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_FIRST_RECORD_SURFACE, getFirstRecorderSurface() != null);
        mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_SECOND_RECORD_SURFACE, getSecondRecorderSurface() != null);
        //support extra preview update
        if (mPreviewUpdateByHal) {
            mRepeatingModeManager.enableRepeatingKey(MakerRepeatingModeManager.REPEATING_KEY_PREVIEW_EXTRA_SURFACE, (getPreviewExtraSurface() != null));
        }
    }

    @Override
    public synchronized <T> void setTrigger(CaptureRequest.Key<T> triggerKey, T triggerValue) throws CamAccessException {
        ConditionChecker.checkNotNull(triggerKey, "CaptureRequest key");
        CLog.v(VIDEO_BASE_TAG, "setTrigger - %s : %s", triggerKey, StringUtils.deepToString(triggerValue));
        // Triggers require CONNECTED; device failures become InvalidOperationException.
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        try {
            mCamDevice.setTrigger(triggerKey, triggerValue);
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("setTrigger fail", e);
        }
    }

    @Override
    public synchronized int startPreviewRepeating() throws CamAccessException {
        CLog.v(VIDEO_BASE_TAG, "[CAMFWKPI] startPreviewRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        preparePreviewBufferCallbackForwarder();
        // The frame rate cap comes from the upper bound of the AE target FPS range in the record
        // builder, defaulting to 30; for a 15 to 60 range, counts are computed for 60.
        Range<Integer> fpsRange = Optional.ofNullable(getPublicSetting(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE))
                .orElse(new Range<>(30, 30));
        mRepeatingModeManager.calculateRepeatingCount(fpsRange.getUpper());

        // Switching from record to preview runs the stop-record hook first.
        if (mCamDevice.getRepeatingState().getId() == CamDeviceRepeatingState.REPEATING_RECORD) {
            prepareStopRecordRepeating();
        }

        try {
            // Each stream's request count comes from the repeating manager; record surfaces are
            // left out, so only preview streams repeat.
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
                            .build(),
                    mCamDevicePreviewStateCallback);
        } catch (CamDeviceException e) {
            CLog.e(VIDEO_BASE_TAG, "startPreviewRepeating fail: " + e.getMessage());
            throw new InvalidOperationException("startPreviewRepeating fail", e);
        }
    }

    @Override
    public synchronized int startRecordRepeating() throws CamAccessException {
        CLog.v(VIDEO_BASE_TAG, "startRecordRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        // Blocks for up to five seconds while a recorder surface pre-allocation is still owed and
        // preview is repeating, before record requests are issued.
        waitRecordSurfacePreAlloc();
        preparePreviewBufferCallbackForwarder();
        Range<Integer> fpsRange = Optional.ofNullable(getPublicSetting(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE))
                .orElse(new Range<>(30, 30));
        mRepeatingModeManager.calculateRepeatingCount(fpsRange.getUpper());

        prepareStartRecordRepeating();
        try {
            // Record repeating adds both recorder surface counts to the preview counts used by
            // startPreviewRepeating.
            return mCamDevice.startRecordRepeating(
                    CamDeviceRepeatingRequestCnt.create()
                            .setFirstRecordRequestCnt(mRepeatingModeManager.getRepeatingCount(
                                    MakerRepeatingModeManager.RepeatingMode.FIRST_RECORD_SURFACE))
                            .setSecondRecordRequestCnt(mRepeatingModeManager.getRepeatingCount(
                                    MakerRepeatingModeManager.RepeatingMode.SECOND_RECORD_SURFACE))
                            .setMainPreviewCbRequestCnt(mRepeatingModeManager.getRepeatingCount(
                                    MakerRepeatingModeManager.RepeatingMode.MAIN_PREVIEW_CALLBACK))
                            .setSubPreviewCbRequestCnt(mRepeatingModeManager.getRepeatingCount(
                                    MakerRepeatingModeManager.RepeatingMode.SUB_PREVIEW_CALLBACK))
                            .setMainPreviewRequestCnt(mRepeatingModeManager.getRepeatingCount(
                                    MakerRepeatingModeManager.RepeatingMode.PREVIEW_SURFACE))
                            .setPreviewExtraRequestCnt(mRepeatingModeManager.getRepeatingCount(
                                    MakerRepeatingModeManager.RepeatingMode.PREVIEW_EXTRA_SURFACE))
                            .build(),
                    mCamDeviceRecordStateCallback);
        } catch (CamDeviceException e) {
            CLog.e(VIDEO_BASE_TAG, "startRecordRepeating fail: " + e.getMessage());
            throw new InvalidOperationException("startRecordRepeating fail", e);
        }
    }

    @Override
    public synchronized void stopRepeating() throws CamAccessException {
        CLog.i(VIDEO_BASE_TAG, "stopRepeating");
        getCamDeviceSessionState().checkState(MakerUtils.CamDeviceSessionState.CONNECTED);
        // The stop-record hook runs only when record was the repeating request being stopped.
        if (mCamDevice.getRepeatingState().getId() == CamDeviceRepeatingState.REPEATING_RECORD) {
            prepareStopRecordRepeating();
        }
        try {
            mCamDevice.stopRepeating();
        } catch (CamDeviceException e) {
            throw new InvalidOperationException("stopRepeating fail", e);
        }
    }

    /**
     * The await releases mPrepareSurfaceLock, and onSurfacePrepared takes mSessionStateCbLock
     * rather than this monitor, so the signal can arrive while this synchronized method waits.
     */
    protected synchronized void waitRecordSurfacePreAlloc() {
        CLog.i(VIDEO_BASE_TAG, "waitRecordSurfacePreAlloc - E");
        mPrepareSurfaceLock.lock();
        try {
            // If the signal already came, the flag is false and there is no wait; waiting only
            // makes sense while preview is repeating, since that is what starts pre-allocation.
            if (!mNeedPrepareSurface || CamDeviceRepeatingState.REPEATING_PREVIEW != mCamDevice.getRepeatingState().getId()) {
                CLog.i(VIDEO_BASE_TAG, "waitRecordSurfacePreAlloc - prepareSurface wait skip");
                return;
            }
            CLog.i(VIDEO_BASE_TAG, "waitRecordSurfacePreAlloc - prepareSurface wait E");
            // A timeout or interrupt is only logged; the finally block clears the flag in every
            // case so later record starts do not wait again.
            boolean onTime = mPrepareSurfaceCondition.await(5L, TimeUnit.SECONDS);
            if (!onTime) {
                CLog.e(TAG, "waitRecordSurfacePreAlloc - can't wait for preparing of surface is done for 5 sec");
            }
            CLog.i(VIDEO_BASE_TAG, "waitRecordSurfacePreAlloc - prepareSurface wait X");
        } catch (InterruptedException e) {
            CLog.e(TAG, "waitRecordSurfacePreAlloc - getting interrupt during wait for preparing of surface is done");
        } finally {
            mNeedPrepareSurface = false;
            mPrepareSurfaceLock.unlock();
            CLog.i(VIDEO_BASE_TAG, "waitRecordSurfacePreAlloc - X");
        }
    }

    /**
     * Same as the frame-rate overload but toggles the key without a rate; returns -1 when nothing
     * was restarted.
     */
    protected final int applyRepeatingKey(MakerRepeatingModeManager.RepeatingKey key, boolean enable)
            throws CamAccessException {
        CLog.v(VIDEO_BASE_TAG, "applyRepeatingKey - %s, enable %b", key, enable);
        mRepeatingModeManager.backUpCurMaxRepeatingFrameRate(key);
        if (mRepeatingModeManager.enableRepeatingKey(key, enable)) {
            int repeatingStateId = mCamDevice.getRepeatingState().getId();
            if (repeatingStateId == CamDeviceRepeatingState.REPEATING_PREVIEW) {
                return startPreviewRepeating();
            }
            if (repeatingStateId == CamDeviceRepeatingState.REPEATING_RECORD) {
                return startRecordRepeating();
            }
        }
        return -1;
    }

    /**
     * Adds no checks beyond the base class validation.
     */
    @Override
    protected void checkValidConnectionInternal(CamDevice camDevice, DeviceConfiguration deviceConfiguration) {
    }

    protected SessionConfig.BuilderConfig createBuilderConfig() {
        return new SessionConfig.BuilderConfig(mPreviewRequestBuilderMap, mPictureRequestBuilderMap,
                mRecordRequestBuilderMap);
    }

    protected CamDevice.PreviewStateCallback getCamDevicePreviewStateCallback() {
        return mCamDevicePreviewStateCallback;
    }

    protected CamDevice.RecordStateCallback getCamDeviceRecordStateCallback() {
        return mCamDeviceRecordStateCallback;
    }

    CamDevice.SessionStateCallback getCamDeviceSessionStateCallback() {
        return mCamDeviceSessionStateCallback;
    }

    @Override
    public CaptureResult getLatestRepeatingCaptureResult() {
        return mLatestRepeatingCaptureResult.getNow();
    }

    @Override
    public int getMakerType() {
        return MakerInterface.MAKER_TYPE_VIDEO;
    }

    /**
     * Runs on the initialize thread started in connectCamDevice; here it only logs.
     */
    @Override
    protected void initializeMaker(CamCapability camCapability) {
        CLog.i(VIDEO_BASE_TAG, "initializeMaker");
    }

    /**
     * Adds two keys that both map to the main preview callback mode, so either one being on makes
     * that stream repeat.
     */
    protected static class VideoMakerRepeatingModeManager extends MakerRepeatingModeManager {
        protected static final RepeatingKey REPEATING_KEY_EVENT_DRIVEN =
                new RepeatingKey("EVENT_DRIVEN", RepeatingMode.MAIN_PREVIEW_CALLBACK);
        protected static final RepeatingKey REPEATING_KEY_PALM_DETECTION =
                new RepeatingKey("PALM_DETECTION", RepeatingMode.MAIN_PREVIEW_CALLBACK);

        public VideoMakerRepeatingModeManager(CLog.Tag tag) {
            super(tag);
        }
    }
}
