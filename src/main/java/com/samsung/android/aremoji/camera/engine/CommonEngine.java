/*
 * Runs one camera session for the AR emoji camera. User actions such as shutter presses, recording
 * toggles, camera switches and orientation changes become ordered RequestId entries on a
 * RequestQueue. Device and maker callbacks then release the waiting entries by notifying them.
 * Shared state lives in a few fields: the engine State and CaptureState, the last device
 * orientation, the ARCore session, and the picture and thumbnail processors. Request handlers and
 * callbacks read this state back through the getters here. startEngine must run first, because it
 * starts the callback handler and the queue and opens a camera; prepareToStopEngine and stopEngine
 * tear the session down, and postToUiThread parks UI work posted from other threads while the
 * activity is not running.
 */
package com.samsung.android.aremoji.camera.engine;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.ar.core.Session;
import com.samsung.android.aremoji.camera.engine.request.CameraHolder;
import com.samsung.android.aremoji.camera.engine.request.MakerHolder;
import com.samsung.android.aremoji.camera.engine.request.MakerPrivateSetting;
import com.samsung.android.aremoji.camera.engine.request.RequestId;
import com.samsung.android.aremoji.camera.engine.request.RequestQueue;
import com.samsung.android.aremoji.camera.interfaces.CallbackManager;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Capability;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.aremoji.camera.interfaces.RecordingManager;
import com.samsung.android.aremoji.camera.provider.CameraOrientationEventManager;
import com.samsung.android.aremoji.camera.util.CameraUtil;
import com.samsung.android.aremoji.camera.util.ImageUtils;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.camera.aremoji.HumanInfo;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.core2.MakerPublicKey;
import com.samsung.android.camera.feature.Feature;
import com.sec.android.app.TraceWrapper;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Besides the engine interface, this class plays three callback roles: it is told when the request
 * queue drains, when the device orientation changes, and when the maker connects, fails to connect
 * or disconnects.
 */
public class CommonEngine implements
        InternalEngine,
        RequestQueue.EmptyListener,
        CameraOrientationEventManager.CameraOrientationEventListener,
        MakerHolder.MakerEventListener {
    private static final String TAG = "ARCommonEngine";
    /**
     * Notified on the UI thread whenever the queue drains. The copy-on-write list lets
     * notifyRequestQueueEmpty iterate while listeners register or unregister from other threads.
     */
    private final List<Engine.RequestQueueEmptyListener> requestQueueEmptyListeners = new CopyOnWriteArrayList<>();
    /**
     * Guards pendingMainThreadRunnables. postToUiThread fills that list from worker threads and
     * prepareToStopEngine drains and clears it.
     */
    private final Object runnableLock = new Object();
    private final List<Engine.ThumbnailEventListener> thumbnailEventListeners = new CopyOnWriteArrayList<>();
    /**
     * Written only through changeState; guards such as handleShutterReleased and
     * dumpLastCaptureResult read it.
     */
    private Engine.State state = Engine.State.IDLE;
    /**
     * Written only through changeCaptureState; checked by the shutter, recording and ESD paths.
     */
    private Engine.CaptureState captureState = Engine.CaptureState.IDLE;
    /**
     * Holds -1 until the first orientation event arrives. updateOrientationForContent does nothing
     * while it is -1, and requestOrientation passes a -1 through unchanged.
     */
    private int deviceOrientation = -1;
    /**
     * Stays -1 until updateOrientationForContent runs with a known device orientation.
     */
    private int orientationForContent = -1;
    private CameraContext cameraContext;
    private CameraSettings cameraSettings;
    private PictureProcessor pictureProcessor;
    private ThumbnailProcessor thumbnailProcessor;
    private MakerHolder makerHolder;
    private RequestQueue requestQueue;
    /**
     * Exists only between startEngine and prepareToStopEngine. While it exists, postToUiThread
     * parks runnables that other threads post while the activity is not running.
     */
    private List<Runnable> pendingMainThreadRunnables;
    private CameraDeviceStateCallbackManager cameraDeviceStateCallback;
    private ArCoreCameraDeviceStateCallbackManager arCoreCameraDeviceStateCallback;
    /**
     * Taken from the device when the ARCore camera opens, and paused, closed and cleared when it
     * closes. startArEmojiProcessor needs it outside the normal processor mode.
     */
    private Session arCoreSession;
    private EffectController effectController;
    private AeAfManagerImpl aeAfManager;
    private RecordingManagerImpl recordingManager;
    private CallbackManagerImpl callbackManager;
    private RequestEventManager requestEventManager;
    private ShutterTimerManagerImpl shutterTimerManager;
    private PreviewSurfaceManager previewSurfaceManager;
    private LastContentData lastContentData;
    private Engine.GenericEventListener genericEventListener;
    private Engine.CameraErrorEventListener cameraErrorEventListener;
    /**
     * Starts at 0x0 and keeps that value until setArCorePreviewCbSize stores a real size.
     */
    private Size arCorePreviewCbSize = new Size(0, 0);

    /**
     * Builds the sub-managers in dependency order. cameraSettings is given this engine first.
     * MakerHolder must exist before RequestQueue, which takes it. AeAfManagerImpl must exist
     * before CallbackManagerImpl, which takes it.
     */
    public CommonEngine(CameraContext context, Engine.GenericEventListener genericEventListener, Engine.CameraErrorEventListener cameraErrorEventListener) {
        TraceWrapper.traceBegin("Create CommonEngine");
        this.cameraContext = context;
        this.cameraSettings = context.getCameraSettings();
        cameraSettings.setEngine(this);

        makerHolder = new MakerHolder(this);
        requestQueue = new RequestQueue(this, makerHolder);
        requestQueue.setEmptyListener(this);
        cameraDeviceStateCallback = new CameraDeviceStateCallbackManager();
        arCoreCameraDeviceStateCallback = new ArCoreCameraDeviceStateCallbackManager();
        effectController = new EffectController(this);
        aeAfManager = new AeAfManagerImpl(this);
        recordingManager = new RecordingManagerImpl(this);
        callbackManager = new CallbackManagerImpl(this, aeAfManager);
        requestEventManager = new RequestEventManager(this);
        shutterTimerManager = new ShutterTimerManagerImpl(this);
        previewSurfaceManager = new PreviewSurfaceManager(this);
        this.genericEventListener = genericEventListener;
        this.cameraErrorEventListener = cameraErrorEventListener;
        TraceWrapper.traceEnd();
    }

    /**
     * Used as an APPLY_SETTINGS updater. It returns true only when it changed the AE target FPS
     * range to the effect preview range. It returns false when the capability has no such range or
     * the settings already hold it.
     */
    private boolean applyEffectPreviewFpsRange(Engine.MakerSettings makerSettings) {
        Range<Integer> fpsRangeForEffect = getCapability().getAvailableEffectPreviewFpsRange();
        if (fpsRangeForEffect != null && !makerSettings.equals(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE, fpsRangeForEffect)) {
            makerSettings.set(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE, fpsRangeForEffect);
            return true;
        }
        return false;
    }

    /**
     * Writes the effect recording range the same way. It returns true in every case, even when no
     * range is available or the value was already set.
     */
    private boolean applyEffectRecordingFpsRange(Engine.MakerSettings makerSettings) {
        Range<Integer> fpsRangeForEffect = getCapability().getAvailableEffectRecordingFpsRange();
        if (fpsRangeForEffect != null && !makerSettings.equals(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE, fpsRangeForEffect)) {
            makerSettings.set(MakerPublicKey.REQUEST_CONTROL_AE_TARGET_FPS_RANGE, fpsRangeForEffect);
        }
        return true;
    }

    /**
     * With rear selfie on, landscape values turn by 180 degrees: 90 becomes 270 and 270 becomes
     * 90, while 0, 180 and -1 pass unchanged. The result is queued as SET_ORIENTATION rather than
     * applied at once.
     */
    private void requestOrientation(int orientation) {
        if (cameraSettings.getRearSelfie() == CameraSettings.REAR_SELFIE_ON) {
            if (orientation == 90 || orientation == 270) {
                orientation = (orientation + 180) % 360;
            }
        }

        requestQueue.addRequest(RequestId.SET_ORIENTATION, orientation);
    }

    /**
     * The processor object survives restarts, but a fresh executor is created on every call, so
     * each start gets a new pool.
     */
    private void initPictureProcessor() {
        if (pictureProcessor == null) {
            pictureProcessor = new PictureProcessor(this);
        }
        pictureProcessor.createExecutor();
    }

    /**
     * Same pattern for thumbnails. releaseThumbnailProcessor nulls the instance, so the next start
     * builds a new one before creating its executor.
     */
    private void initThumbnailProcessor() {
        if (thumbnailProcessor == null) {
            thumbnailProcessor = new ThumbnailProcessor();
        }
        thumbnailProcessor.createExecutor();
    }

    /**
     * Once the field is null, isPictureSaving reports false and initPictureProcessor creates a new
     * instance on the next start.
     */
    private void releasePictureProcessor() {
        if (pictureProcessor != null) {
            pictureProcessor.release();
            pictureProcessor = null;
        }
    }

    private void releaseThumbnailProcessor() {
        if (thumbnailProcessor != null) {
            thumbnailProcessor.releaseExecutor();
            thumbnailProcessor = null;
        }
    }

    /**
     * Only queues TAKE_PREVIEW_PICTURE. While that entry is pending, isCaptureRequested is true,
     * and further shutter presses are rejected.
     */
    private void takePicture() {
        Log.v(TAG, "takePicture");
        requestQueue.addRequest(RequestId.TAKE_PREVIEW_PICTURE);
    }

    /**
     * Returns the id for the facing that will be active next. With back facing it returns the
     * front id when isFacingSwitch is true and the back id when false; front facing gives the
     * reverse.
     */
    private int selectCameraIdForFacing(boolean isFacingSwitch) {
        if (cameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_BACK) { // back
            return isFacingSwitch ? getFrontCameraId() : getBackCameraId();
        } else {
            return isFacingSwitch ? getBackCameraId() : getFrontCameraId();
        }
    }

    /**
     * The device id string is parsed to int to clear the holder's slot. Notifying CLOSE_CAMERA
     * then releases a queue entry that waits for the close to finish.
     */
    private void handleCameraDeviceClosed(CamDevice camera) {
        Log.d(TAG, "handleCameraDeviceClosed : id=" + camera.getId());
        getCameraHolder().setCameraDevice(Integer.parseInt(camera.getId()), null);
        requestQueue.notifyRequest(RequestId.CLOSE_CAMERA);
    }

    /**
     * A disconnect is reported as the busy error. handleCameraError queues it only while the
     * camera context is running.
     */
    private void handleCameraDeviceDisconnected(CamDevice camera) {
        Log.d(TAG, "handleCameraDeviceDisconnected : id=" + camera.getId());
        handleCameraError(ERROR_CAMERA_BUSY);
    }

    /**
     * Maps platform device error codes to this engine's error ids. Code 2000 goes to
     * handleEsdError, and any unlisted code is ignored.
     */
    private void handleCameraDeviceError(CamDevice camera, int error) {
        Log.e(TAG, "handleCameraDeviceError : id=" + camera.getId() + ", errorCode=" + error);
        switch (error) {
            case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
            case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                handleCameraError(ERROR_CAMERA_BUSY);
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                handleCameraError(ERROR_CAMERA_DISABLED);
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                handleCameraError(ERROR_CAMERA_DEVICE);
                break;
            case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                handleCameraError(ERROR_CAMERA_SERVICE);
                break;
            case 2000:
                handleEsdError();
                break;
            default:
                // Nothing to do.
                break;
        }
    }

    /**
     * During recording the recording manager restarts the recording itself. Otherwise the same
     * camera id is closed and reopened and the maker is reconnected. All of these are queued
     * requests that run in the order added.
     */
    private void handleEsdError() {
        Log.w(TAG, "handleEsdError");
        if (isCurrentCaptureState(Engine.CaptureState.RECORDING)) {
            recordingManager.restartVideoRecordingOnEsdError();
        } else {
            requestQueue.addRequest(RequestId.STOP_PREVIEW);
            requestQueue.addRequest(RequestId.CLOSE_CAMERA, cameraSettings.getCameraId());
            requestQueue.addRequest(RequestId.OPEN_CAMERA, cameraSettings.getCameraId());
            reconnectMaker();
        }
    }

    /**
     * Chooses a preview size from the capability list that suits the aspect ratio of the given
     * rect. The list comes from the camera id currently stored in cameraSettings.
     */
    @Override
    public Size calculateFixedSurfaceSize(Rect size) {
        List<Size> supportedPreviewSizes = getCapability().getAvailablePreviewSizes();
        double aspectRatio = Util.getAspectRatio(size.width(), size.height());
        return Util.getOptimalPreviewSize(cameraContext.getContext(), supportedPreviewSizes, aspectRatio);
    }

    /**
     * Releases audio focus and queues the cancel of picture preparation. It also resets any AE/AF
     * trigger that triggerAeAfForCapture started.
     */
    @Override
    public void cancelShutterTimerCapture() {
        cameraContext.getSoundManager().abandonAudioFocus();
        requestQueue.addRequest(RequestId.CANCEL_PREPARE_TAKE_PICTURE);
        cancelPendingAeAf();
    }

    /**
     * Accepts any transition and rejects only null; the log records the old and new values.
     */
    @Override
    public void changeCaptureState(Engine.CaptureState newCaptureState) {
        if (newCaptureState == null) {
            throw new IllegalArgumentException("newCaptureState is null");
        }

        Log.d(TAG, "changeCaptureState : " + captureState.name() + " -> " + newCaptureState.name());
        captureState = newCaptureState;
    }

    /**
     * Like changeCaptureState, any transition is accepted and only null throws.
     */
    @Override
    public void changeState(Engine.State newState) {
        if (newState == null) {
            throw new IllegalArgumentException("newState is null");
        }

        Log.d(TAG, "changeState : " + state.name() + " -> " + newState.name());
        state = newState;
    }

    /**
     * Acts only while the effect processor is active. It queues an APPLY_SETTINGS update that
     * restores the effect preview FPS range; the lambda runs later, when the queue reaches that
     * entry.
     */
    @Override
    public void changeToCameraPreview() {
        Log.v(TAG, "changeToCameraPreview");
        if (isArEmojiProcessorActivated()) {
            applyMakerPublicSettings(makerSettings -> applyEffectPreviewFpsRange(makerSettings));
        }
    }

    /**
     * Counterpart of changeToCameraPreview for recording. Callers run it before
     * startVideoRecording, so the recording range is queued first.
     */
    @Override
    public void changeToRecordingPreview() {
        Log.v(TAG, "changeToRecordingPreview");
        if (isArEmojiProcessorActivated()) {
            applyMakerPublicSettings(makerSettings -> applyEffectRecordingFpsRange(makerSettings));
        }
    }

    /**
     * Queues a full maker connection, after a camera switch if one is needed. switchCamera only
     * queues requests, so cameraSettings still reports the old facing at this point. currentFacing
     * is flipped locally so the preview ratio matches the facing being switched to. Without a
     * facing switch, the camera is reopened only when the selected id differs from the current one
     * or forceSwitchCamera is set.
     */
    @Override
    public void connectMaker(boolean isFacingSwitch, boolean forceSwitchCamera) {
        Log.d(TAG, "connectMaker : isFacingSwitch=" + isFacingSwitch);
        int currentFacing = cameraSettings.getCameraFacing();
        int currentCameraId = cameraSettings.getCameraId();
        int targetCameraId = selectCameraIdForFacing(isFacingSwitch);
        if (isFacingSwitch) {
            switchCamera(targetCameraId, true);
            currentFacing = (currentFacing == CameraSettings.CAMERA_FACING_BACK) ? CameraSettings.CAMERA_FACING_FRONT : CameraSettings.CAMERA_FACING_BACK;
        } else if (currentCameraId != targetCameraId || forceSwitchCamera) {
            switchCamera(targetCameraId, false);
        }

        // The order matters. Preview stops, the maker is initialised, and the queue waits for the
        // preview surface before resizing it. The maker is then prepared and connected before
        // preview restarts, and NOTIFY_INITIALIZE_MAKER_COMPLETED runs last.
        requestQueue.addRequest(RequestId.STOP_PREVIEW);
        requestQueue.addRequest(RequestId.START_CONNECTING_MAKER);
        requestQueue.addRequest(RequestId.INITIALIZE_MAKER);
        requestQueue.addRequest(RequestId.WAIT_PREVIEW_SURFACE);

        int targetPreviewRatio = (currentFacing == CameraSettings.CAMERA_FACING_BACK) ? cameraSettings.getBackPreviewRatio() : cameraSettings.getFrontPreviewRatio();
        requestQueue.addRequest(RequestId.CHANGE_PREVIEW_SURFACE_SIZE, targetPreviewRatio);
        requestQueue.addRequest(RequestId.PREPARE_MAKER, cameraSettings.getArEmojiMode());
        requestQueue.addRequest(RequestId.CONNECT_MAKER);
        requestQueue.addRequest(RequestId.PREPARE_START_PREVIEW);
        requestQueue.addRequest(RequestId.START_PREVIEW);
        requestQueue.addRequest(RequestId.NOTIFY_INITIALIZE_MAKER_COMPLETED);
    }

    /**
     * Dumps only while previewing; in any other state the call does nothing.
     */
    @Override
    public void dumpLastCaptureResult() {
        if (getCurrentState() == Engine.State.PREVIEWING) {
            makerHolder.dumpLastCaptureResult();
        }
    }

    /**
     * Sent as a queued private maker setting, so it takes effect in queue order after earlier
     * requests.
     */
    @Override
    public void enableFRTracking(boolean enable) {
        Log.d(TAG, "enableFRTracking = " + enable);
        setMakerPrivateSetting(MakerPrivateKey.ENABLE_FR_TRACKING, enable);
    }

    /**
     * Turning tracking on also re-sends the current device orientation, so the tracker has it at
     * once. Turning it off queues only the setting.
     */
    @Override
    public void enableHumanTracking(boolean enable) {
        Log.d(TAG, "enableHumanTracking = " + enable);
        setMakerPrivateSetting(MakerPrivateKey.ENABLE_HUMAN_TRACKING, enable);
        if (enable) {
            requestOrientation(deviceOrientation);
        }
    }

    /**
     * In play mode the back id is the ARCore camera id. Every caller follows the mode, including
     * getCameraFacing, setArCoreMode and startEngine.
     */
    @Override
    public int getBackCameraId() {
        if (cameraSettings.getArEmojiMode() == CameraSettings.MODE_PLAY) {
            return getCameraHolder().getARCoreCameraId();
        }
        return getCameraHolder().getBackCameraId();
    }

    /**
     * On devices that support a sub-display front camera, that camera's id is returned while the
     * app is on the sub display.
     */
    @Override
    public int getFrontCameraId() {
        if (Feature.SUPPORT_SUB_DISPLAY_FRONT_CAMERA) {
            if (FoldUtil.isSubDisplay(cameraContext.getContext())) {
                return getCameraHolder().getSubDisplayFrontCameraId();
            }
        }

        return getCameraHolder().getFrontCameraId();
    }

    /**
     * Maps a point in the touch rect to metering coordinates in [-1000, 1000] on both axes. The
     * post* calls apply in the order written: scale about the centre of the preview-shaped crop,
     * shift the crop's top-left to the origin, stretch the crop to 2000 by 2000, then shift by
     * -1000. Example: active array and touch rect both 4000x3000 with a square layout. The scale
     * is 1 and the crop spans x from 500 to 3500. x=500 becomes 0, then 0, then -1000; x=3500
     * becomes 3000, then 2000, then 1000. touchRect needs nonzero width and height.
     */
    @Override
    public Matrix getNormalizedMatrix(Rect touchRect) {
        Matrix ret = new Matrix();
        // The active array comes from the capability of the camera id currently in cameraSettings.
        Rect activeRect = getCapability().getSensorInfoActiveArraySize();

        // calculate scale ratio
        float scaleValue = Math.min((float) activeRect.width() / (float) touchRect.width(), (float) activeRect.height() / (float) touchRect.height());

        // crop to preview aspect ratio
        Rect previewCropRect = cropToPreviewAspect(activeRect);

        // map output rect to center
        ret.postTranslate(-previewCropRect.centerX(), -previewCropRect.centerY());

        // scale
        ret.postScale(scaleValue, scaleValue);

        // map output rect back to origin
        ret.postTranslate(previewCropRect.centerX(), previewCropRect.centerY());

        // crop with offset
        ret.postTranslate(-previewCropRect.left, -previewCropRect.top);

        // transfer the rect to [0,2000], [0,2000] rect.
        ret.postScale(2000f / previewCropRect.width(), 2000f / previewCropRect.height());

        // shift to [-1000,1000], [-1000,1000] rect.
        ret.postTranslate(-1000f, -1000f);
        return ret;
    }

    /**
     * Maps CameraAccessException reasons to engine errors. Disconnects and generic errors count as
     * open failures, in-use reasons count as busy-on-open, and any other reason is ignored.
     */
    @Override
    public void handleCamAccessException(int reason) {
        switch (reason) {
            case CameraAccessException.CAMERA_DISABLED:
                handleCameraError(ERROR_CAMERA_DISABLED);
                break;
            case CameraAccessException.CAMERA_DISCONNECTED:
            case CameraAccessException.CAMERA_ERROR:
                handleCameraError(ERROR_CAMERA_OPEN);
                break;
            case CameraAccessException.CAMERA_IN_USE:
            case CameraAccessException.MAX_CAMERAS_IN_USE:
                handleCameraError(ERROR_CAMERA_BUSY_OPEN);
                break;
            default:
                break;
        }
    }

    /**
     * Errors are dropped while the camera context is not running. Otherwise they are handled in
     * queue order as HANDLE_CAMERA_ERROR, after requests already queued.
     */
    @Override
    public void handleCameraError(int errorId) {
        if (!cameraContext.isRunning()) {
            Log.w(TAG, "handleCameraError : Camera is not running, return.");
            return;
        }
        requestQueue.addRequest(RequestId.HANDLE_CAMERA_ERROR, errorId);
    }

    /**
     * One control toggles recording. When not recording, a shutter timer in mode 1 may start
     * first, and the method returns if one runs; otherwise it switches to the recording FPS range
     * and starts recording. When recording and stopping is allowed, it stops and restores the
     * preview range. Otherwise it cancels, unless the state is already IDLE, RECORD_STOPPING or
     * RECORD_CANCELLING.
     */
    @Override
    public void handleRecordingReleased(CameraContext.CaptureMethod captureMethod) {
        Log.d(TAG, "handleRecordingReleased");
        if (!recordingManager.isRecordingControlAvailable()) {
            Log.w(TAG, "handleRecordingReleased : Return, wrong recording state : " + recordingManager.getRecordingState());
            return;
        }

        if (!isCurrentCaptureState(Engine.CaptureState.RECORDING)) {
            if (startShutterTimer(captureMethod, 1)) {
                Log.w(TAG, "handleRecordingReleased : Return, timer is started.");
                return;
            }
            changeToRecordingPreview();
            recordingManager.startVideoRecording();
        } else if (recordingManager.isStopRecordingAvailable()) {
            recordingManager.stopVideoRecording();
            changeToCameraPreview();
        } else {
            if (recordingManager.getRecordingState() == RecordingManager.RecordingState.IDLE ||
                    recordingManager.getRecordingState() == RecordingManager.RecordingState.RECORD_STOPPING ||
                    recordingManager.getRecordingState() == RecordingManager.RecordingState.RECORD_CANCELLING) {
                Log.d(TAG, "cancelRecording : recording is already stopping");
            } else {
                recordingManager.cancelVideoRecording();
            }
        }
    }

    /**
     * Returns true only when a picture request was queued by this call. A press is rejected unless
     * all hold: the engine is previewing, capture is IDLE or PREPARING, no picture is already
     * queued, no maker connection is starting, and on MMC storage the saving queue is below its
     * limit.
     */
    @Override
    public boolean handleShutterReleased(CameraContext.CaptureMethod captureMethod) {
        Log.d(TAG, "handleShutterReleased");

        if (!isCurrentState(Engine.State.PREVIEWING)) {
            Log.w(TAG, "Return, wrong state for take picture: " + getCurrentState());
            return false;
        }

        if (!isCurrentCaptureState(Engine.CaptureState.IDLE) && !isCurrentCaptureState(Engine.CaptureState.PREPARING)) {
            Log.w(TAG, "handleShutterReleased : Return, wrong capture state for take picture: " + getCurrentCaptureState());
            return false;
        }

        if (isCaptureRequested()) {
            Log.w(TAG, "handleShutterReleased : Return, capture is already requested.");
            return false;
        }

        if (requestQueue.isRequested(RequestId.START_CONNECTING_MAKER)) {
            Log.w(TAG, "handleShutterReleased : Return, start connecting maker is requested.");
            return false;
        }

        if (cameraSettings.getStorage() == CameraSettings.STORAGE_MMC &&
                pictureProcessor.getQueueSize() >= Feature.MAX_SAVING_TASK_QUEUE_SIZE_FOR_MMC) {
            Log.w(TAG, "handleShutterReleased : Return, saving task queue size limit exceeded");
            return false;
        }

        // The timestamp is only logged, as the start point of capture timing.
        long shutterStartTime = System.currentTimeMillis();
        Log.i("ARCameraPerformance", "Capture - AddTakePictureRequest : Point[" + shutterStartTime + "]");

        // In the rotation-enabled processor mode, preparation is queued as PREPARE_TAKE_PICTURE;
        // otherwise the AE/AF trigger starts directly. Either way, preparation begins before a
        // timer can delay the shot.
        if (effectController.isRotationEnabled()) {
            requestQueue.addRequest(RequestId.PREPARE_TAKE_PICTURE, false);
        } else {
            triggerAeAfForCapture();
        }

        // Timers apply only when create mode is off. A started timer makes this return false, with
        // preparation already begun. requestShutterTimerCapture then skips a second AE/AF trigger
        // while capture state is PREPARING.
        if (cameraSettings.getCreateMode() == CameraSettings.CREATE_MODE_OFF && startShutterTimer(captureMethod, 0)) {
            Log.w(TAG, "handleShutterReleased : Return, shutter timer is started.");
            return false;
        }

        takePicture();
        return true;
    }

    /**
     * Releases the queue only when a CHANGE_PREVIEW_SURFACE_SIZE request is waiting, so calls at
     * any other time have no effect.
     */
    @Override
    public void notifyChangePreviewSurfaceSize() {
        Log.i(TAG, "notifyChangePreviewSurfaceSize");
        if (requestQueue.isWaiting(RequestId.CHANGE_PREVIEW_SURFACE_SIZE)) {
            TraceWrapper.asyncTraceEnd("ChangePreviewSurfaceSizeRequest", 0);
            Log.i("ARCameraPerformance", "Surface - ChangePreviewSurfaceSize : End[" + System.currentTimeMillis() + "]");
            requestQueue.notifyRequest(RequestId.CHANGE_PREVIEW_SURFACE_SIZE);
        }
    }

    /**
     * Same rule for TAKE_PREVIEW_SNAPSHOT: only a waiting snapshot request is released.
     */
    @Override
    public void notifyTakeSnapShotCompleted() {
        Log.i(TAG, "notifyTakeSnapShotCompleted");
        if (requestQueue.isWaiting(RequestId.TAKE_PREVIEW_SNAPSHOT)) {
            Log.i("ARCameraPerformance", "TakePreviewSnapShotRequest : End[" + System.currentTimeMillis() + "]");
            requestQueue.notifyRequest(RequestId.TAKE_PREVIEW_SNAPSHOT);
        }
    }

    /**
     * Null is rejected here, when the update is queued. The updater itself runs later, when
     * APPLY_SETTINGS is processed.
     */
    void applyMakerPublicSettings(InternalEngine.MakerPublicSettingsUpdater makerSettings) {
        if (makerSettings == null) {
            throw new IllegalArgumentException("makerSettings are null!");
        }
        requestQueue.addRequest(RequestId.APPLY_SETTINGS, makerSettings);
    }

    /**
     * Trims the sensor rect evenly on both sides so it matches the preview layout's aspect ratio.
     * A positive cmp trims left and right: a 4000x3000 rect with reqAspectRatio 1.0 gives
     * horizontalOffset (4000 - 3000 * 1.0) / 2 = 500, leaving 3000x3000. A negative cmp trims top
     * and bottom, and zero leaves the rect as is. The input is copied first, so sensorRect is not
     * modified.
     */
    Rect cropToPreviewAspect(Rect sensorRect) {
        Rect cropRect = new Rect(sensorRect);

        float previewAspectRatio = (float) cropRect.width() / (float) cropRect.height();
        float reqAspectRatio = (float) Util.getAspectRatio(cameraContext.getPreviewManager().getPreviewLayoutRect().width(),
                cameraContext.getPreviewManager().getPreviewLayoutRect().height());

        int verticalOffset = 0;
        int horizontalOffset = 0;

        int cmp = CameraUtil.compareAspectRatio(previewAspectRatio, reqAspectRatio);
        if (cmp > 0) {
            horizontalOffset = (int) ((cropRect.width() - (cropRect.height() * reqAspectRatio)) / 2f);
        } else if (cmp < 0) {
            verticalOffset = (int) ((cropRect.height() - (cropRect.width() / reqAspectRatio)) / 2f);
        }

        cropRect.inset(horizontalOffset, verticalOffset);
        return cropRect;
    }

    /**
     * Touches go to the effect only while its processor is active, together with the display
     * rotation. Otherwise the method returns false and the event is not consumed here.
     */
    @Override
    public boolean onActivityTouchEvent(MotionEvent event) {
        if (effectController.isProcessorActive()) {
            return effectController.handleMotionEvent(event, cameraContext.getDisplayRotation());
        } else {
            return false;
        }
    }

    /**
     * Only a change in the rounded value has any effect. The new orientation is queued for the
     * maker only while previewing, and is passed to the effect processor only when that processor
     * is active.
     */
    @Override
    public void onCameraOrientationChanged(int orientation) {
        int newOrientation = Util.roundOrientation(orientation);
        if (deviceOrientation != newOrientation) {
            Log.d(TAG, "onCameraOrientationChanged : newOrientation=" + newOrientation);
            deviceOrientation = newOrientation;

            if (isCurrentState(Engine.State.PREVIEWING)) {
                requestOrientation(deviceOrientation);
            }

            if (effectController.isProcessorActive()) {
                effectController.onDisplayRotationChanged(deviceOrientation);
            }
        }
    }

    /**
     * CONNECT_MAKER is notified before the shutdown check, so the waiting queue entry is released
     * in every case. Callbacks are registered and the orientation re-sent only when not shut down.
     */
    @Override
    public void onConnected() {
        TraceWrapper.asyncTraceEnd("ConnectMakerRequest", 0);
        Log.i("ARCameraPerformance", "Maker - ConnectMakerRequest : End[" + System.currentTimeMillis() + "]");
        requestQueue.notifyRequest(RequestId.CONNECT_MAKER);
        if (getCurrentState() == Engine.State.SHUTDOWN) {
            Log.w(TAG, "onConnected : SHUTDOWN state. return.");
            return;
        }

        callbackManager.registerCallbacks();
        requestOrientation(deviceOrientation);
    }

    /**
     * A failed maker connection goes through the normal error path, so it is dropped if the camera
     * context is not running.
     */
    @Override
    public void onConnectFailed() {
        handleCameraError(ERROR_MAKER_CONNECT_FAIL);
    }

    /**
     * Clears the callback manager's flags so the next connection starts fresh.
     */
    @Override
    public void onDisconnected() {
        callbackManager.resetFlags();
    }

    /**
     * Listener notification is moved to the UI thread through postToUiThread, so it follows the
     * same buffering rules.
     */
    @Override
    public void onEmpty() {
        postToUiThread(this::notifyRequestQueueEmpty);
    }

    /**
     * While running, runnables go straight to the activity. Otherwise, under runnableLock, there
     * are three cases. A call on the main thread runs it, since runOnUiThread executes at once on
     * the UI thread. A call from another thread parks it in pendingMainThreadRunnables if that
     * list exists. With no list, the runnable is dropped with a warning.
     */
    @Override
    public void postToUiThread(Runnable runnable) {
        if (cameraContext.isRunning()) {
            cameraContext.getActivity().runOnUiThread(runnable);
        } else {
            synchronized (runnableLock) {
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    cameraContext.getActivity().runOnUiThread(runnable);
                } else if (pendingMainThreadRunnables != null) {
                    pendingMainThreadRunnables.add(runnable);
                } else {
                    Log.w(TAG, "postToUiThread : Can't handle runnable.");
                }
            }
        }
    }

    /**
     * Cancels a running timer, stops the effect processor, prepares the queue to stop and releases
     * the picture processor. It then flushes parked runnables to the UI thread. Nulling the list
     * afterwards means later posts from other threads while not running are dropped.
     */
    @Override
    public void prepareToStopEngine() {
        shutterTimerManager.cancelIfRunning();
        effectController.stopProcessor();
        requestQueue.prepareToStop();
        releasePictureProcessor();

        synchronized (runnableLock) {
            if (pendingMainThreadRunnables != null) {
                Log.d(TAG, "stopEngine : Runnable list size that are waiting to be executed = " + pendingMainThreadRunnables.size());
                for (Runnable runnable : pendingMainThreadRunnables) {
                    cameraContext.getActivity().runOnUiThread(runnable);
                }
                pendingMainThreadRunnables.clear();
                pendingMainThreadRunnables = null;
            }
        }
    }

    /**
     * Queues a maker reconnect on the camera that is already open; no camera is closed or opened
     * here. In play mode it adds INITIALIZE_ARCORE_MAKER, forces the full preview ratio and stores
     * it as the back ratio override. In other modes it uses cameraSettings.getPreviewRatio() and
     * queues no maker initialisation step.
     */
    @Override
    public void reconnectMaker() {
        Log.d(TAG, "reconnectMaker");
        boolean isArCoreMode = (cameraSettings.getArEmojiMode() == CameraSettings.MODE_PLAY);
        requestQueue.addRequest(RequestId.STOP_PREVIEW);
        requestQueue.addRequest(RequestId.START_CONNECTING_MAKER);

        if (isArCoreMode) {
            requestQueue.addRequest(RequestId.INITIALIZE_ARCORE_MAKER);
        }

        requestQueue.addRequest(RequestId.WAIT_PREVIEW_SURFACE);

        int targetPreviewRatio = isArCoreMode ? CameraSettings.PREVIEW_RATIO_FULL : cameraSettings.getPreviewRatio();
        if (isArCoreMode) {
            cameraSettings.overrideBackPreviewRatio(CameraSettings.PREVIEW_RATIO_FULL);
        }
        requestQueue.addRequest(RequestId.CHANGE_PREVIEW_SURFACE_SIZE, targetPreviewRatio);

        requestQueue.addRequest(RequestId.PREPARE_MAKER, cameraSettings.getArEmojiMode());
        requestQueue.addRequest(RequestId.CONNECT_MAKER);
        requestQueue.addRequest(RequestId.PREPARE_START_PREVIEW);
        requestQueue.addRequest(RequestId.START_PREVIEW);
        requestQueue.addRequest(RequestId.NOTIFY_INITIALIZE_MAKER_COMPLETED);
    }

    /**
     * Duplicate registrations are ignored, so each listener is called at most once per drain.
     */
    @Override
    public void registerRequestQueueEmptyListener(Engine.RequestQueueEmptyListener listener) {
        if (!requestQueueEmptyListeners.contains(listener)) {
            requestQueueEmptyListeners.add(listener);
        }
    }

    /**
     * Duplicates are ignored here as well; ThumbnailProcessor iterates this list on its executor
     * thread.
     */
    @Override
    public void registerThumbnailEventListener(Engine.ThumbnailEventListener listener) {
        if (!thumbnailEventListeners.contains(listener)) {
            thumbnailEventListeners.add(listener);
        }
    }

    /**
     * Clears the last content data if any and calls onPrepare on the effect controller. Both steps
     * are skipped when the field is null.
     */
    @Override
    public void release() {
        if (lastContentData != null) {
            lastContentData.clear();
        }

        if (effectController != null) {
            effectController.onPrepare();
        }
    }

    /**
     * Skips the AE/AF trigger when capture is already PREPARING, as it is after
     * handleShutterReleased began preparation, then queues the picture.
     */
    @Override
    public void requestShutterTimerCapture(CameraContext.CaptureMethod captureMethod) {
        Log.d(TAG, "requestShutterTimerCapture");
        if (!isCurrentCaptureState(Engine.CaptureState.PREPARING)) {
            triggerAeAfForCapture();
        }

        takePicture();
    }

    /**
     * Same steps as the non-timer recording start in handleRecordingReleased: the recording FPS
     * range is queued, then recording starts.
     */
    @Override
    public void requestShutterTimerRecording(CameraContext.CaptureMethod captureMethod) {
        Log.d(TAG, "requestShutterTimerRecording");
        changeToRecordingPreview();
        recordingManager.startVideoRecording();
    }

    /**
     * Rebuilds the session when entering or leaving ARCore mode. It closes the current camera and
     * opens either the back id as an ARCore camera or the facing-selected id, then initialises the
     * matching maker. ARCore mode forces the full preview ratio and overrides the back ratio.
     * Leaving clears that override and uses the ratio of the resulting facing. Unlike
     * connectMaker, the sequence ends at START_PREVIEW without NOTIFY_INITIALIZE_MAKER_COMPLETED.
     */
    @Override
    public void setArCoreMode(boolean arCoreMode, boolean isFacingSwitch) {
        Log.d(TAG, "setArCoreMode : " + arCoreMode + " isFacingSwitch : " + isFacingSwitch);
        int currentFacing = cameraSettings.getCameraFacing();
        int currentCameraId = cameraSettings.getCameraId();
        int targetCameraId = selectCameraIdForFacing(isFacingSwitch);

        if (isFacingSwitch) {
            currentFacing = (currentFacing == CameraSettings.CAMERA_FACING_BACK) ? CameraSettings.CAMERA_FACING_FRONT : CameraSettings.CAMERA_FACING_BACK;
        }

        requestQueue.addRequest(RequestId.STOP_PREVIEW);
        requestQueue.addRequest(RequestId.CLOSE_CAMERA, currentCameraId);
        if (arCoreMode) {
            requestQueue.addRequest(RequestId.NOTIFY_SWITCH_CAMERA_PREPARED, getBackCameraId());
            requestQueue.addRequest(RequestId.OPEN_AR_CORE_CAMERA, getBackCameraId());
        } else {
            requestQueue.addRequest(RequestId.NOTIFY_SWITCH_CAMERA_PREPARED, targetCameraId);
            requestQueue.addRequest(RequestId.OPEN_CAMERA, targetCameraId);
        }
        requestQueue.addRequest(RequestId.START_CONNECTING_MAKER);
        if (arCoreMode) {
            requestQueue.addRequest(RequestId.INITIALIZE_ARCORE_MAKER);
        } else {
            requestQueue.addRequest(RequestId.INITIALIZE_MAKER);
        }

        requestQueue.addRequest(RequestId.WAIT_PREVIEW_SURFACE);
        if (arCoreMode) {
            cameraSettings.overrideBackPreviewRatio(CameraSettings.PREVIEW_RATIO_FULL);
            requestQueue.addRequest(RequestId.CHANGE_PREVIEW_SURFACE_SIZE, CameraSettings.PREVIEW_RATIO_FULL);
        } else {
            cameraSettings.resetOverriddenBackPreviewRatio();
            int targetPreviewRatio = (currentFacing == CameraSettings.CAMERA_FACING_BACK) ? cameraSettings.getBackPreviewRatio() : cameraSettings.getFrontPreviewRatio();
            requestQueue.addRequest(RequestId.CHANGE_PREVIEW_SURFACE_SIZE, targetPreviewRatio);
        }

        requestQueue.addRequest(RequestId.PREPARE_MAKER, cameraSettings.getArEmojiMode());
        requestQueue.addRequest(RequestId.CONNECT_MAKER);
        requestQueue.addRequest(RequestId.PREPARE_START_PREVIEW);
        requestQueue.addRequest(RequestId.START_PREVIEW);
    }

    @Override
    public void setHumanTrackingMode(int mode) {
        Log.d(TAG, "setHumanTrackingMode = " + mode);
        setMakerPrivateSetting(MakerPrivateKey.HUMAN_TRACKING_MODE, mode);
    }

    /**
     * Only hides the preview surface view; startEngine makes it visible again.
     */
    @Override
    public void shutdownEngine() {
        Log.v(TAG, "shutdownEngine");
        previewSurfaceManager.getSurfaceView().setVisibility(View.INVISIBLE);
    }

    /**
     * In normal mode the effect renders onto the preview surface. In the other mode it also needs
     * the ARCore session; without one, nothing starts.
     */
    @Override
    public void startArEmojiProcessor() {
        if (effectController.getProcessorMode() == PROCESSOR_MODE_NORMAL) {
            effectController.startProcessorOnSurface(getSurfaceHolder().getSurface());
        } else if (arCoreSession != null) {
            effectController.startProcessor(getSurfaceHolder().getSurface(), arCoreSession);
        }
    }

    /**
     * The callback handler and the queue start before any request is added, and the
     * parked-runnable list is created. The camera id is written to cameraSettings before the open
     * is queued, so getCapability and the open request use the same id. Play mode always opens the
     * ARCore back camera and ignores facing.
     */
    @Override
    public void startEngine(int facing) {
        Log.v(TAG, "startEngine, facing = " + facing);
        makerHolder.startCallbackHandler();
        requestQueue.start();
        pendingMainThreadRunnables = new ArrayList<>();

        boolean isArCoreMode = (cameraSettings.getArEmojiMode() == CameraSettings.MODE_PLAY);
        if (previewSurfaceManager.getSurfaceView() != null) {
            TraceWrapper.asyncTraceBegin("CreateSurface", 0);
            Log.i("ARCameraPerformance", "Surface - CreateSurface : Start[" + System.currentTimeMillis() + "]");
            previewSurfaceManager.getSurfaceView().setVisibility(View.VISIBLE);
        }
        if (isArCoreMode) {
            cameraSettings.setCameraId(getBackCameraId());
            requestQueue.addRequest(RequestId.OPEN_AR_CORE_CAMERA, getBackCameraId());
        } else {
            cameraSettings.setCameraId((facing == CameraSettings.CAMERA_FACING_BACK) ? getBackCameraId() : getFrontCameraId());
            requestQueue.addRequest(RequestId.OPEN_CAMERA, cameraSettings.getCameraId());
        }

        effectController.startListening();
        recordingManager.start();

        // Orientation events start only now. The first one sets deviceOrientation and, once
        // previewing, queues SET_ORIENTATION.
        CameraOrientationEventManager.getInstance(cameraContext.getContext()).registerListener(this);
        lastContentData = new LastContentData();
        initThumbnailProcessor();
        initPictureProcessor();
    }

    /**
     * Returns true when a timer is already running or was just queued, telling the caller not to
     * capture now. With the timer off, a 1500 delay is used only for VOICE_COMMAND on the front
     * camera or for BIXBY_COMMAND. Other settings queue a delay matching their name, e.g. TIMER_5S
     * queues 5000. Any other setting returns false.
     */
    @Override
    public boolean startShutterTimer(CameraContext.CaptureMethod captureMethod, int shutterMode) {
        if (shutterTimerManager.isTimerRunning()) {
            Log.d(TAG, "startShutterTimer : ignore. already shutter timer is running.");
            return true;
        }

        switch (cameraSettings.getTimer()) {
            case CameraSettings.TIMER_OFF:
                if ((cameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT && captureMethod == CameraContext.CaptureMethod.VOICE_COMMAND)
                        || captureMethod == CameraContext.CaptureMethod.BIXBY_COMMAND) {
                    shutterTimerManager.setShutterMode(shutterMode);
                    shutterTimerManager.setCaptureMethod(captureMethod);
                    requestQueue.addRequest(RequestId.START_SHUTTER_TIMER, 1500);
                    return true;
                }
                break;
            case CameraSettings.TIMER_2S:
                shutterTimerManager.setCaptureMethod(captureMethod);
                shutterTimerManager.setShutterMode(shutterMode);
                requestQueue.addRequest(RequestId.START_SHUTTER_TIMER, 2000);
                return true;
            case CameraSettings.TIMER_5S:
                shutterTimerManager.setCaptureMethod(captureMethod);
                shutterTimerManager.setShutterMode(shutterMode);
                requestQueue.addRequest(RequestId.START_SHUTTER_TIMER, 5000);
                return true;
            case CameraSettings.TIMER_10S:
                shutterTimerManager.setCaptureMethod(captureMethod);
                shutterTimerManager.setShutterMode(shutterMode);
                requestQueue.addRequest(RequestId.START_SHUTTER_TIMER, 10000);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Unregisters the orientation listener first, so no new SET_ORIENTATION is queued. It then
     * queues recorder release, preview stop and camera close before stopping the queue. The
     * picture processor is released in prepareToStopEngine; the thumbnail processor is released
     * here.
     */
    @Override
    public void stopEngine() {
        long stopEngineStartTime = System.currentTimeMillis();
        Log.i("ARCameraPerformance", "Exit - StopEngine : Start[" + stopEngineStartTime + "]");
        CameraOrientationEventManager.getInstance(cameraContext.getContext()).unregisterListener(this);
        aeAfManager.resetAeAfState();
        requestQueue.addRequest(RequestId.RELEASE_MEDIA_RECORDER);
        requestQueue.addRequest(RequestId.STOP_PREVIEW);
        requestQueue.addRequest(RequestId.CLOSE_CAMERA, cameraSettings.getCameraId());
        requestQueue.stop();
        recordingManager.stop();
        makerHolder.stopCallbackHandler();
        releaseThumbnailProcessor();
        Log.i("ARCameraPerformance", "Exit - StopEngine : End[" + System.currentTimeMillis() + "]");
    }

    /**
     * Only queues requests. Preview stops and the current id from cameraSettings closes.
     * NOTIFY_SWITCH_CAMERA_PREPARED then waits for notifySwitchCameraPrepared, and finally the new
     * id opens.
     */
    @Override
    public void switchCamera(int cameraId, boolean isFacingSwitch) {
        Log.d(TAG, "switchCamera : cameraId=" + cameraId + " isFacingSwitch=" + isFacingSwitch);
        requestQueue.addRequest(RequestId.STOP_PREVIEW);
        requestQueue.addRequest(RequestId.CLOSE_CAMERA, cameraSettings.getCameraId());
        requestQueue.addRequest(RequestId.NOTIFY_SWITCH_CAMERA_PREPARED, cameraId);
        requestQueue.addRequest(RequestId.OPEN_CAMERA, cameraId);
    }

    /**
     * Adds the sensor and device orientations, with a 180 degree offset for the front camera. A
     * back camera with sensor 90 held at 270 gives 0. A front camera with sensor 270 held at 90
     * gives (270 + 90 + 180) % 360 = 180.
     */
    @Override
    public void updateOrientationForContent() {
        if (deviceOrientation == -1) {
            return;
        }
        int sensorOrientation = getCapability().getSensorOrientation();
        if (cameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_BACK) {
            orientationForContent = (sensorOrientation + deviceOrientation) % 360;
        } else {
            // front camera is offset by 180 degrees
            orientationForContent = (sensorOrientation + deviceOrientation + 180) % 360;
        }
    }

    /**
     * Runs on the UI thread, reached through onEmpty and postToUiThread.
     */
    private void notifyRequestQueueEmpty() {
        requestQueueEmptyListeners.forEach(Engine.RequestQueueEmptyListener::onEmpty);
    }

    private CameraHolder getCameraHolder() {
        return CameraHolder.instance(cameraContext.getContext());
    }

    /**
     * Resets the AE/AF trigger that triggerAeAfForCapture starts.
     */
    void cancelPendingAeAf() {
        aeAfManager.resetAeAfTrigger();
    }

    <T> void setMakerPrivateSetting(MakerPrivateKey<T> key, T value) {
        // The type parameter ties each key to its value type, e.g. a boolean for
        // ENABLE_FR_TRACKING and an int for HUMAN_TRACKING_MODE.
        requestQueue.addRequest(RequestId.SET_PRIVATE_SETTING, new MakerPrivateSetting(key, value));
    }

    void triggerAeAfForCapture() {
        aeAfManager.startAeAfTrigger();
    }

    @Override
    public void changeAfTriggerState(InternalEngine.AeAfTriggerState afTriggerState) {
        aeAfManager.changeAfTriggerState(afTriggerState);
    }

    @Override
    public void createArEmojiProcessor(int processorMode, int renderType, int arEmojiMode, Handler renderingHandler) {
        effectController.createProcessor(processorMode, renderType, arEmojiMode, renderingHandler);
    }

    @Override
    public void destroyArEmojiProcessor() {
        effectController.destroyProcessor();
    }

    @Override
    public void dumpCapability() {
        getCapability().dumpCapability();
    }

    /**
     * Applied directly on the camera holder for the current camera id, not through the queue, so
     * it does not wait behind queued requests.
     */
    @Override
    public void enableCameraAudioRestriction(boolean enable) {
        CameraHolder.instance(cameraContext.getContext()).setCameraAudioRestriction(cameraSettings.getCameraId(),
                enable ? CameraDevice.AUDIO_RESTRICTION_VIBRATION_SOUND : CameraDevice.AUDIO_RESTRICTION_NONE);
    }

    @Override
    public CamDevice.StateCallback getArCoreCameraDeviceStateCallback() {
        return arCoreCameraDeviceStateCallback;
    }

    @Override
    public Size getArCorePreviewCbSize() {
        return arCorePreviewCbSize;
    }

    @Override
    public Session getArCoreSession() {
        return arCoreSession;
    }

    @Override
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override
    public CameraContext getCameraContext() {
        return cameraContext;
    }

    @Override
    public CamDevice.StateCallback getCameraDeviceStateCallback() {
        return cameraDeviceStateCallback;
    }

    @Override
    public Engine.CameraErrorEventListener getCameraErrorEventListener() {
        return cameraErrorEventListener;
    }

    /**
     * Any id other than the current back id counts as front, including the sub-display front id.
     */
    @Override
    public int getCameraFacing(int cameraId) {
        return (cameraId == getBackCameraId()) ? CameraSettings.CAMERA_FACING_BACK : CameraSettings.CAMERA_FACING_FRONT;
    }

    /**
     * Capabilities follow the camera id stored in cameraSettings, so results change as soon as a
     * new id is set there.
     */
    @Override
    public Capability getCapability() {
        return CameraHolder.instance(cameraContext.getContext()).getCapability(cameraSettings.getCameraId());
    }

    @Override
    public Engine.CaptureState getCurrentCaptureState() {
        return captureState;
    }

    /**
     * With the effect active, preview frames go to a Surface built on the effect's SurfaceTexture;
     * otherwise they go to the SurfaceView's own surface. In the first case, a new Surface object
     * is created on each call.
     */
    @Override
    public Surface getCurrentPreviewSurface() {
        return isArEmojiProcessorActivated() ? new Surface(effectController.getSurfaceTexture()) : getSurfaceHolder().getSurface();
    }

    @Override
    public Engine.State getCurrentState() {
        return state;
    }

    @Override
    public Size getFixedSurfaceSize() {
        return previewSurfaceManager.getPreviewSize();
    }

    @Override
    public Engine.GenericEventListener getGenericEventListener() {
        return genericEventListener;
    }

    @Override
    public Engine.ContentData getLastContentData() {
        return lastContentData;
    }

    @Override
    public MediaRecorder getMediaRecorder() {
        return recordingManager.getMediaRecorder();
    }

    @Override
    public int getOrientationForContent() {
        return orientationForContent;
    }

    /**
     * The recording manager also serves as the recording event listener, so events and control go
     * to the same object.
     */
    @Override
    public InternalEngine.RecordingEventListener getRecordingEventListener() {
        return recordingManager;
    }

    @Override
    public RecordingManager getRecordingManager() {
        return recordingManager;
    }

    @Override
    public InternalEngine.RequestEventListener getRequestEventListener() {
        return requestEventManager;
    }

    @Override
    public Engine.ShutterTimerManager getShutterTimerManager() {
        return shutterTimerManager;
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return previewSurfaceManager.getSurfaceHolder();
    }

    @Override
    public SurfaceView getSurfaceView() {
        return previewSurfaceManager.getSurfaceView();
    }

    @Override
    public List<Engine.ThumbnailEventListener> getThumbnailEventListeners() {
        // The live copy-on-write list is returned, so callers see later registrations.
        return thumbnailEventListeners;
    }

    @Override
    public boolean isArEmojiProcessorActivated() {
        return effectController.isProcessorActive();
    }

    @Override
    public boolean isArEmojiProcessorRequired() {
        return effectController.isProcessorCreated();
    }

    @Override
    public boolean isAutoFocusTriggerRequired() {
        return aeAfManager.canTriggerAf();
    }

    /**
     * True while a TAKE_PREVIEW_PICTURE request is still in the queue.
     */
    @Override
    public boolean isCaptureRequested() {
        return requestQueue.isRequested(RequestId.TAKE_PREVIEW_PICTURE);
    }

    @Override
    public boolean isCurrentCaptureState(Engine.CaptureState checkCaptureState) {
        return captureState.equals(checkCaptureState);
    }

    @Override
    public boolean isCurrentState(Engine.State checkState) {
        return state.equals(checkState);
    }

    /**
     * Counts both running and queued saving tasks. It is false once the processor has been
     * released.
     */
    @Override
    public boolean isPictureSaving() {
        return pictureProcessor != null && (pictureProcessor.getActiveThreadCount() > 0 || pictureProcessor.getQueueSize() > 0);
    }

    @Override
    public boolean isPreviewSurfaceCreated() {
        return previewSurfaceManager.isSurfaceReady();
    }

    @Override
    public boolean isProcessorModeArCore() {
        return effectController.isRotationEnabled();
    }

    @Override
    public boolean isRecordingRestarting() {
        return recordingManager.isRestarting();
    }

    @Override
    public boolean isRequestQueueEmpty() {
        return requestQueue.isEmpty();
    }

    /**
     * Releases the queue entry that waits for the recording to be ready to start.
     */
    @Override
    public void notifyStartVideoRecordingPrepared() {
        requestQueue.notifyRequest(RequestId.NOTIFY_START_VIDEO_RECORDING_PREPARED);
    }

    /**
     * Releases the NOTIFY_SWITCH_CAMERA_PREPARED entry that switchCamera and setArCoreMode queue
     * before opening the new camera.
     */
    @Override
    public void notifySwitchCameraPrepared() {
        requestQueue.notifyRequest(RequestId.NOTIFY_SWITCH_CAMERA_PREPARED);
    }

    EffectController getEffectController() {
        return effectController;
    }

    MakerHolder getMakerHolder() {
        return makerHolder;
    }

    @Override
    public void registerMultiAvatarStateListener(Engine.MultiAvatarStateListener listener) {
        effectController.addMultiAvatarStateListener(listener);
    }

    @Override
    public void registerPlaneDetectListener(Engine.PlaneDetectListener listener) {
        effectController.addPlaneDetectListener(listener);
    }

    @Override
    public void registerPreviewEventListener(Engine.PreviewEventListener listener) {
        requestEventManager.addPreviewListener(listener);
    }

    @Override
    public void registerShutterEventListener(Engine.ShutterEventListener listener) {
        effectController.addShutterEventListener(listener);
    }

    PictureProcessor getPictureProcessor() {
        return pictureProcessor;
    }

    @Override
    public void setArCorePreviewCbSize(Size size) {
        // Replaces the initial 0x0 value that getArCorePreviewCbSize returns.
        arCorePreviewCbSize = size;
    }

    @Override
    public void setAvatarStateListener(Engine.AvatarStateListener avatarStateListener) {
        effectController.setAvatarStateListener(avatarStateListener);
    }

    @Override
    public void setBackgroundColor(int color) {
        effectController.setBackgroundColor(color);
    }

    @Override
    public void setFixedSurfaceSize(int width, int height) {
        previewSurfaceManager.setPreviewSize(width, height);
    }

    @Override
    public void setHumanTrackingParameter(int[] faceRect, byte[] faceBlink, HumanInfo.FaceInfo humanRect) {
        effectController.updateHumanInfo(faceRect, faceBlink, humanRect);
    }

    @Override
    public void setPreviewSnapShotEventListener(Engine.PreviewSnapShotEventListener listener) {
        effectController.setPreviewSnapShotListener(listener);
    }

    @Override
    public void setSkinToneLevel(int badgeLevel) {
        // The level is sent as the beauty face retouch level private setting, in queue order.
        setMakerPrivateSetting(MakerPrivateKey.BEAUTY_FACE_RETOUCH_LEVEL, badgeLevel);
    }

    RequestEventManager getRequestEventManager() {
        return requestEventManager;
    }

    @Override
    public void takeEffectPreviewPicture() {
        effectController.takePreviewPicture();
    }

    @Override
    public void takeEffectPreviewSnapshot() {
        effectController.takePreviewSnapshot();
    }

    /**
     * Completion arrives through notifyTakeSnapShotCompleted, which releases this entry.
     */
    @Override
    public void takePreviewSnapshot() {
        requestQueue.addRequest(RequestId.TAKE_PREVIEW_SNAPSHOT);
    }

    RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    public void unregisterMultiAvatarStateListener(Engine.MultiAvatarStateListener listener) {
        effectController.removeMultiAvatarStateListener(listener);
    }

    @Override
    public void unregisterPlaneDetectListener(Engine.PlaneDetectListener listener) {
        effectController.removePlaneDetectListener(listener);
    }

    @Override
    public void unregisterPreviewEventListener(Engine.PreviewEventListener listener) {
        requestEventManager.removePreviewListener(listener);
    }

    @Override
    public void unregisterRequestQueueEmptyListener(Engine.RequestQueueEmptyListener listener) {
        requestQueueEmptyListeners.remove(listener);
    }

    @Override
    public void unregisterShutterEventListener(Engine.ShutterEventListener listener) {
        effectController.removeShutterEventListener(listener);
    }

    @Override
    public void unregisterThumbnailEventListener(Engine.ThumbnailEventListener listener) {
        thumbnailEventListeners.remove(listener);
    }

    ThumbnailProcessor getThumbnailProcessor() {
        return thumbnailProcessor;
    }

    @Override
    public void waitAeAfTriggerStateChanged() {
        aeAfManager.waitAeAfTriggerStateChanged();
    }

    /**
     * Callbacks for the ARCore camera device. Errors and disconnects use the engine's shared
     * handlers. Closing pauses and closes the shared session, then clears the field before the
     * close is reported, so arCoreSession is null once CLOSE_CAMERA is released.
     */
    private class ArCoreCameraDeviceStateCallbackManager implements CamDevice.StateCallback {
        @Override
        public void onCameraDeviceClosed(CamDevice camera) {
            Log.i(TAG, "onCameraDeviceClosed for ARCore");
            if (arCoreSession != null) {
                arCoreSession.pause();
                arCoreSession.close();
                arCoreSession = null;
            }
            handleCameraDeviceClosed(camera);
        }

        @Override
        public void onCameraDeviceDisconnected(CamDevice camera) {
            CommonEngine.this.handleCameraDeviceDisconnected(camera);
        }

        @Override
        public void onCameraDeviceError(CamDevice camera, int error) {
            CommonEngine.this.handleCameraDeviceError(camera, error);
        }

        @Override
        public void onCameraDeviceOpened(CamDevice camera) {
            TraceWrapper.asyncTraceEnd("OpenArCoreCameraRequest", 0);
            Log.i("ARCameraPerformance", "Device - OpenArCoreCameraRequest(ID:" + camera.getId() + ") : End[" + System.currentTimeMillis() + "]");
            Log.i(TAG, "onCameraDeviceOpened : id=" + camera.getId());
            getCameraHolder().setCameraDevice(Integer.parseInt(camera.getId()), camera);
            // The open request is released first; the session field is set from the device right
            // after.
            requestQueue.notifyRequest(RequestId.OPEN_AR_CORE_CAMERA);

            // keep the shared ARCore session of the opened device
            arCoreSession = camera.getArCoreSharedSession();
        }
    }

    /**
     * Callbacks for the regular camera device. The error mapping is the same as
     * handleCameraDeviceError, written inline, with code 2000 also going to handleEsdError.
     */
    private class CameraDeviceStateCallbackManager implements CamDevice.StateCallback {
        @Override
        public void onCameraDeviceClosed(CamDevice camera) {
            Log.d(TAG, "onCameraDeviceClosed : id=" + camera.getId());
            getCameraHolder().setCameraDevice(Integer.parseInt(camera.getId()), null);
            requestQueue.notifyRequest(RequestId.CLOSE_CAMERA);
        }

        @Override
        public void onCameraDeviceDisconnected(CamDevice camera) {
            Log.w(TAG, "onCameraDeviceDisconnected : id=" + camera.getId());
            handleCameraError(ERROR_CAMERA_BUSY);
        }

        @Override
        public void onCameraDeviceError(CamDevice camera, int error) {
            Log.d(TAG, "onCameraDeviceError : id=" + camera.getId() + ", errorCode=" + error);
            switch (error) {
                case CameraDevice.StateCallback.ERROR_CAMERA_IN_USE:
                case CameraDevice.StateCallback.ERROR_MAX_CAMERAS_IN_USE:
                    handleCameraError(ERROR_CAMERA_BUSY);
                    break;
                case CameraDevice.StateCallback.ERROR_CAMERA_DISABLED:
                    handleCameraError(ERROR_CAMERA_DISABLED);
                    break;
                case CameraDevice.StateCallback.ERROR_CAMERA_DEVICE:
                    handleCameraError(ERROR_CAMERA_DEVICE);
                    break;
                case CameraDevice.StateCallback.ERROR_CAMERA_SERVICE:
                    handleCameraError(ERROR_CAMERA_SERVICE);
                    break;
                case 2000:
                    handleEsdError();
                    break;
                default:
                    // Nothing to do.
                    break;
            }
        }

        @Override
        public void onCameraDeviceOpened(CamDevice camera) {
            TraceWrapper.asyncTraceEnd("OpenCameraRequest", 0);
            Log.i("ARCameraPerformance", "Device - OpenCameraRequest(ID:" + camera.getId() + ") : End[" + System.currentTimeMillis() + "]");
            Log.d(TAG, "onCameraDeviceOpened : id=" + camera.getId());
            getCameraHolder().setCameraDevice(Integer.parseInt(camera.getId()), camera);
            requestQueue.notifyRequest(RequestId.OPEN_CAMERA);
        }
    }

    /**
     * Delivers thumbnails to the registered listeners off the caller's thread. With a core size of
     * 1 and an unbounded queue, a ThreadPoolExecutor never grows past one thread, so thumbnails
     * arrive in submission order.
     */
    class ThumbnailProcessor {
        private ThreadPoolExecutor thumbnailExecutor;

        private ThumbnailProcessor() {}

        /**
         * Decodes the JPEG bytes into a Bitmap. The second argument is width times height, e.g.
         * 320x240 gives 76800.
         */
        private void dispatchEncodedThumbnail(byte[] outputArray, Size outputSize, int orientation) {
            Bitmap bitmap = ImageUtils.makeBitmap(outputArray, outputSize.getWidth() * outputSize.getHeight());
            for (Engine.ThumbnailEventListener listener : thumbnailEventListeners) {
                listener.onThumbnailTaken(bitmap, orientation);
            }
        }


        /**
         * Delivers an already decoded bitmap unchanged to every listener, in registration order.
         */
        private void dispatchThumbnail(Bitmap bitmap, int orientation) {
            for (Engine.ThumbnailEventListener listener : thumbnailEventListeners) {
                listener.onThumbnailTaken(bitmap, orientation);
            }
        }

        /**
         * shutdownNow interrupts running work and returns the tasks that never started. Those
         * thumbnails are never delivered; only their count is logged.
         */
        private void releaseExecutor() {
            List<Runnable> pendingTasks = thumbnailExecutor.shutdownNow();
            if (!pendingTasks.isEmpty()) {
                Log.w(TAG, "ThumbnailProcessor.release : " + pendingTasks.size() + " tasks will be discarded.");
            }
            thumbnailExecutor = null;
        }

        /**
         * Returns without queuing when there is no executor, that is, before
         * initThumbnailProcessor or after release.
         */
        void processBitmap(Bitmap bitmap, int orientation) {
            if (thumbnailExecutor == null) {
                Log.e(TAG, "ThumbnailProcessor.process : cannot execute.");
                return;
            }
            thumbnailExecutor.submit(() -> dispatchThumbnail(bitmap, orientation));
        }

        void processBuffer(ByteBuffer inputBuffer, Size outputSize, int outputFormat, int orientation) {
            if (thumbnailExecutor == null) {
                Log.e(TAG, "ThumbnailProcessor.process : cannot execute.");
                return;
            }

            // Copies the whole buffer capacity from position 0 on the caller's thread, so the task
            // holds its own bytes. Only JPEG is dispatched; any other format is logged and
            // dropped.
            byte[] outputArray = new byte[inputBuffer.capacity()];
            inputBuffer.rewind();
            inputBuffer.get(outputArray);

            if (outputFormat == ImageFormat.JPEG) {
                thumbnailExecutor.submit(() -> dispatchEncodedThumbnail(outputArray, outputSize, orientation));
            } else {
                Log.w(TAG, "ThumbnailProcessor - unsupported thumbnail format(" + outputFormat + ").");
            }
        }

        private void createExecutor() {
            // The 30 second keep-alive applies only to threads beyond the core size.
            thumbnailExecutor = new ThreadPoolExecutor(1, 2, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        }
    }
}
