/*
 * Drives the front camera for the profile screen: each public step becomes a RequestId queued on a
 * RequestQueue, and camera, maker and surface callbacks tell that queue when the steps they wait
 * on are done. startEngine opens the camera, and connectMaker or reconnectMaker then queues the
 * chain that waits for the preview surface, sizes it, connects the maker and starts preview. The
 * `state`, `cameraOrientation` and surface-created flag are shared between these callbacks and the
 * queued work. Orientation changes from the orientation manager are stored on every call but only
 * queued while previewing or once the maker connects.
 */
package com.samsung.android.aremoji.home.profile.camera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.os.Handler;
import android.util.Log;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.samsung.android.compat.SemCompat;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.home.profile.camera.interfaces.Capability;
import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.aremoji.home.profile.camera.interfaces.HumanTrackingListener;
import com.samsung.android.aremoji.home.profile.camera.interfaces.PreviewLayoutManager;
import com.samsung.android.aremoji.home.profile.camera.provider.ProfileOrientationEventManager;
import com.samsung.android.aremoji.home.profile.camera.request.CameraHolder;
import com.samsung.android.aremoji.home.profile.camera.request.MakerHolder;
import com.samsung.android.aremoji.home.profile.camera.request.MakerPrivateSetting;
import com.samsung.android.aremoji.home.profile.camera.request.RequestId;
import com.samsung.android.aremoji.home.profile.camera.request.RequestQueue;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.MakerPrivateKey;
import com.samsung.android.camera.feature.Feature;
import com.sec.android.app.TraceWrapper;

import java.util.List;

public class CameraEngine implements Engine, ProfileOrientationEventManager.CameraOrientationListener,
                                     MakerHolder.MakerEventListener, RequestQueue.EmptyListener,
                                     SurfaceHolder.Callback2 {

    private static final String TAG = "CameraEngine";

    private final Context context;
    private final Context applicationContext;
    private final SurfaceView surfaceView;
    /**
     * Moved only through changeState; surfaceDestroyed, onConnected and onCameraOrientationChanged
     * branch on it.
     */
    private State state = State.IDLE;
    /**
     * -1 means no reading yet; updateOrientationForContent skips the calculation while it stays
     * -1.
     */
    private int cameraOrientation = -1;
    private int orientationForContent = -1;
    private PreviewLayoutManager previewLayoutManager;
    private MakerHolder makerHolder;
    private CallbackManagerImpl callbackManager;
    private CameraStateCallback cameraStateCallback;
    private ProcessorController processorController;
    private RequestEventManager requestEventManager;
    private RequestQueue requestQueue;
    private HumanTrackingListener humanTrackingListener;
    private boolean previewSurfaceCreated = false;
    private boolean running;
    /**
     * Starts at 0x0, so the first size comparison in the layout manager cannot match a real camera
     * size.
     */
    private Size fixedSurfaceSize = new Size(0, 0);

    public CameraEngine(Context context, Context applicationContext, SurfaceView surfaceView,
                        HumanTrackingListener humanTrackingListener) {
        this.context = context;
        this.applicationContext = applicationContext;
        this.surfaceView = surfaceView;
        this.humanTrackingListener = humanTrackingListener;
        initialize();
    }

    /**
     * Queued after whatever the caller has already queued, so in connectMaker these settings and
     * the orientation follow START_PREVIEW. The mode value is passed through as it stands.
     */
    private void enableHumanTracking() {
        Log.d(TAG, "enableHumanTracking");
        setPrivateSetting(MakerPrivateKey.ENABLE_HUMAN_TRACKING, true);
        setPrivateSetting(MakerPrivateKey.HUMAN_TRACKING_MODE, 321);
        applyOrientation(cameraOrientation);
    }

    /**
     * Queues stop preview, close and reopen of the same camera id, then the full reconnect chain,
     * all in one order on the queue.
     */
    private void handleEsdError() {
        Log.w(TAG, "handleEsdError");
        requestQueue.addRequest(RequestId.STOP_PREVIEW);
        requestQueue.addRequest(RequestId.CLOSE_CAMERA, getCameraId());
        requestQueue.addRequest(RequestId.OPEN_CAMERA, getCameraId());
        reconnectMaker();
    }

    /**
     * Order matters: the queue needs makerHolder, and the layout manager and surface callback are
     * set up before the helpers that take `this`.
     */
    private void initialize() {
        makerHolder = new MakerHolder(this);
        requestQueue = new RequestQueue(context, this, makerHolder);
        requestQueue.setEmptyListener(this);
        previewLayoutManager = new PreviewLayoutManagerImpl(context, this, surfaceView);

        final SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (null != surfaceHolder) {
            surfaceHolder.addCallback(this);
        }

        processorController = new ProcessorController(this);
        cameraStateCallback = new CameraStateCallback();
        callbackManager = new CallbackManagerImpl(this);
        callbackManager.setListener(humanTrackingListener);
        requestEventManager = new RequestEventManager(this);
    }

    @Override
    public Size calculateFixedSurfaceSize(Rect previewRect) {
        List<Size> availableSizes = getCapability().getAvailablePreviewSizes();
        final double ratio = Util.getAspectRatio(previewRect.width(), previewRect.height());
        return Util.getOptimalPreviewSize(context, availableSizes, ratio);
    }

    @Override
    public void changeState(State newState) {
        if (newState == null) {
            throw new IllegalArgumentException("changeState, newState is null");
        }
        Log.d(TAG, "changeState : " + state.name() + " -> " + newState.name());
        state = newState;
    }

    @Override
    public void connectMaker() {
        Log.d(TAG, "connectMaker");
        requestQueue.addRequest(RequestId.STOP_PREVIEW);
        requestQueue.addRequest(RequestId.START_CONNECTING_MAKER);
        requestQueue.addRequest(RequestId.INITIALIZE_MAKER);
        requestQueue.addRequest(RequestId.WAIT_PREVIEW_SURFACE);
        requestQueue.addRequest(RequestId.CHANGE_PREVIEW_SURFACE_SIZE, previewLayoutManager);
        requestQueue.addRequest(RequestId.PREPARE_MAKER);
        requestQueue.addRequest(RequestId.CONNECT_MAKER);
        requestQueue.addRequest(RequestId.PREPARE_START_PREVIEW);
        requestQueue.addRequest(RequestId.START_PREVIEW);
        enableHumanTracking();
    }

    @Override
    public int getCameraId() {
        if (Feature.SUPPORT_SUB_DISPLAY_FRONT_CAMERA && FoldUtil.isSubDisplay(context)) {
            return CameraHolder.instance(applicationContext).getSubDisplayFrontCameraId();
        }
        return CameraHolder.instance(applicationContext).getFrontCameraId();
    }

    @Override
    public void handleCamAccessException(int errorCode) {
        Log.e(TAG, "handleCamAccessException : " + errorCode);
        switch (errorCode) {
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

    @Override
    public void notifyChangePreviewSurfaceSize() {
        Log.i(TAG, "notifyChangePreviewSurfaceSize");
        if (requestQueue.isWaiting(RequestId.CHANGE_PREVIEW_SURFACE_SIZE)) {
            TraceWrapper.asyncTraceEnd("ChangePreviewSurfaceSizeRequest", 0);
            Log.i(Constants.PERFORMANCE_TAG, "Surface - ChangePreviewSurfaceSize : End[" + System.currentTimeMillis() + "]");
            requestQueue.notifyRequest(RequestId.CHANGE_PREVIEW_SURFACE_SIZE);
        }
    }

    /**
     * Returns false without consuming the event while the processor is inactive. The cast needs
     * `context` to be an Activity.
     */
    public boolean onActivityTouchEvent(MotionEvent event) {
        if (processorController.isActivated()) {
            return processorController.sendTouchEvent(event, ScreenUtil.getDisplayRotation((Activity) context));
        }
        return false;
    }

    @Override
    public void onCameraOrientationChanged(final int orientation) {
        final int newOrientation = Util.roundOrientation(orientation);

        if (cameraOrientation != newOrientation) {
            Log.d(TAG, "onCameraOrientationChanged : newOrientation=" + newOrientation);
            cameraOrientation = newOrientation;

            if (isCurrentState(State.PREVIEWING)) {
                applyOrientation(cameraOrientation);
            }
        }
    }

    @Override
    public void onConnected() {
        TraceWrapper.asyncTraceEnd("ConnectMakerRequest", 0);
        Log.i(Constants.PERFORMANCE_TAG, "Maker - ConnectMakerRequest : End[" + System.currentTimeMillis() + "]");
        requestQueue.notifyRequest(RequestId.CONNECT_MAKER);
        if (getCurrentState() == State.SHUTDOWN) {
            Log.w(TAG, "onConnected : SHUTDOWN state. return.");
            return;
        }
        callbackManager.registerCallbacks();
        applyOrientation(cameraOrientation);
    }

    @Override
    public void onConnectFailed() {
        handleCameraError(ERROR_MAKER_CONNECT_FAIL);
    }

    @Override
    public void onDisconnected() {}

    @Override
    public void onEmpty() {}

    @Override
    public void prepareToStopEngine() {
        processorController.awaitPictureCallback();
        requestQueue.prepareToStop();
    }

    @Override
    public void reconnectMaker() {
        Log.d(TAG, "reconnectMaker");
        requestQueue.addRequest(RequestId.STOP_PREVIEW);
        requestQueue.addRequest(RequestId.START_CONNECTING_MAKER);
        requestQueue.addRequest(RequestId.WAIT_PREVIEW_SURFACE);
        requestQueue.addRequest(RequestId.CHANGE_PREVIEW_SURFACE_SIZE, previewLayoutManager);
        requestQueue.addRequest(RequestId.PREPARE_MAKER);
        requestQueue.addRequest(RequestId.CONNECT_MAKER);
        requestQueue.addRequest(RequestId.PREPARE_START_PREVIEW);
        requestQueue.addRequest(RequestId.START_PREVIEW);
        enableHumanTracking();
    }

    @Override
    public void setFixedSurfaceSize(int w, int h) {
        this.fixedSurfaceSize = new Size(w, h);
        getSurfaceHolder().setFixedSize(w, h);

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SemCompat.semResetRenderNodePosition(surfaceView);
        }
    }

    @Override
    public void shutdownEngine() {
        // Only hides the surface view. The camera and queue are released by stopEngine.
        Log.v(TAG, "shutdownEngine");
        surfaceView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void startEngine() {
        Log.v(TAG, "startEngine");
        running = true;
        makerHolder.startCallbackHandler();
        requestQueue.start();

        if (surfaceView != null) {
            TraceWrapper.asyncTraceBegin("CreateSurface", 0);
            Log.i(Constants.PERFORMANCE_TAG, "Surface - CreateSurface : Start["
                    + System.currentTimeMillis() + "]");
            surfaceView.setVisibility(View.VISIBLE);
        }
        requestQueue.addRequest(RequestId.OPEN_CAMERA, getCameraId());
        ProfileOrientationEventManager.getInstance(context).registerListener(this);
    }

    @Override
    public void stopEngine() {
        Log.i(Constants.PERFORMANCE_TAG, "Exit - StopEngine : Start["
                + System.currentTimeMillis() + "]");
        running = false;
        ProfileOrientationEventManager.getInstance(context).unregisterListener(this);
        requestQueue.addRequest(RequestId.STOP_PREVIEW);
        requestQueue.addRequest(RequestId.CLOSE_CAMERA, getCameraId());
        requestQueue.stop();
        makerHolder.stopCallbackHandler();
        Log.i(Constants.PERFORMANCE_TAG, "Exit - StopEngine : End[" + System.currentTimeMillis() + "]");
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // The surface-creation trace ends only for a taller-than-wide size. A landscape-shaped
        // change just logs and re-shows the view.
        if (height > width) {
            TraceWrapper.asyncTraceEnd("CreateSurface", 0);
            Log.i(Constants.PERFORMANCE_TAG, "Surface - CreateSurface : End["
                    + System.currentTimeMillis() + "]");
        }
        Log.d(TAG, "surfaceChanged" + " : width=" + width + " height=" + height);
        surfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceCreated");
        // The flag is set before notifying, so work released from WAIT_PREVIEW_SURFACE already
        // sees isPreviewSurfaceCreated() as true.
        previewSurfaceCreated = true;
        requestQueue.notifyRequest(RequestId.WAIT_PREVIEW_SURFACE);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceDestroyed");
        previewSurfaceCreated = false;

        // While connecting, the pending maker connection is interrupted. While previewing, preview
        // is stopped through the queue. Other states need nothing.
        switch (getCurrentState()) {
            case CONNECTING:
                requestQueue.interruptRequest(RequestId.CONNECT_MAKER);
                break;
            case PREVIEWING:
                requestQueue.addRequest(RequestId.STOP_PREVIEW);
                break;
            default:
                break;
        }
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
        Log.d(TAG, "surfaceRedrawNeeded");
    }

    public void takePicture() {
        Log.v(TAG, "takePicture");
        // Queued behind any earlier requests, so a picture taken during startup runs only after
        // preview setup.
        requestQueue.addRequest(RequestId.TAKE_PICTURE, processorController);
    }

    public void takePreviewSnapshot() {
        Log.v(TAG, "takePreviewSnapshot");
        requestQueue.addRequest(RequestId.TAKE_PREVIEW_SNAPSHOT, processorController);
    }

    @Override
    public void updateOrientationForContent() {
        if (cameraOrientation != -1) {
            orientationForContent = (cameraOrientation + getCapability().getSensorOrientation() + 180) % 360;
        }
    }

    private void applyOrientation(int orientation) {
        requestQueue.addRequest(RequestId.SET_ORIENTATION, orientation);
    }

    private <T> void setPrivateSetting(MakerPrivateKey<T> key, T value) {
        requestQueue.addRequest(RequestId.SET_PRIVATE_SETTING, new MakerPrivateSetting(key, value));
    }

    @Override
    public void createArEmojiProcessor(Handler listenerHandler) {
        processorController.createProcessor(listenerHandler);
    }

    @Override
    public void destroyArEmojiProcessor() {
        processorController.destroyProcessor();
    }

    MakerHolder getMakerHolder() {
        return makerHolder;
    }

    RequestEventManager getRequestEventManager() {
        return requestEventManager;
    }

    @Override
    public void finishOnError(int errorCode) {
        Log.e(TAG, "finishOnError : " + errorCode);
    }

    RequestQueue getRequestQueue() {
        return requestQueue;
    }

    @Override
    public Context getApplicationContext() {
        return applicationContext;
    }

    @Override
    public CamDevice.StateCallback getCameraStateCallback() {
        return cameraStateCallback;
    }

    @Override
    public Capability getCapability() {
        return CameraHolder.instance(applicationContext).getCapability(getCameraId());
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public Surface getCurrentPreviewSurface() {
        // While the processor is active, each call wraps its SurfaceTexture in a new Surface.
        // Otherwise it returns the SurfaceView's own surface.
        return isArEmojiProcessorActivated() ? new Surface(processorController.getSurfaceTexture()) : getSurfaceHolder().getSurface();
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    @Override
    public Size getFixedSurfaceSize() {
        return fixedSurfaceSize;
    }

    @Override
    public int getOrientationForContent() {
        return orientationForContent;
    }

    protected PreviewLayoutManager getPreviewManager() {
        return previewLayoutManager;
    }

    @Override
    public RequestEventListener getRequestEventListener() {
        return requestEventManager;
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return surfaceView.getHolder();
    }

    @Override
    public void handleCameraError(int errorCode) {
        requestQueue.addRequest(RequestId.HANDLE_CAMERA_ERROR, errorCode);
    }

    @Override
    public boolean isArEmojiProcessorActivated() {
        return processorController.isActivated();
    }

    @Override
    public boolean isCurrentState(State state) {
        return this.state.equals(state);
    }

    @Override
    public boolean isPreviewSurfaceCreated() {
        return previewSurfaceCreated;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void postToUiThread(Runnable runnable) {
        ((Activity) context).runOnUiThread(runnable);
    }

    public void setAREmojiProcessorListener(Engine.AREmojiProcessorListener listener) {
        this.processorController.setProcessorListener(listener);
    }

    public void setHumanTrackingParameter(byte[] param) {
        processorController.setHumanInfo(param);
    }

    public void setSticker(String packName) {
        processorController.setSticker(packName);
    }

    public void setSurfaceViewBackgroundColor(int color) {
        processorController.setBackgroundColor(color);
    }

    @Override
    public void startArEmojiProcessor() {
        processorController.startProcessor(getSurfaceHolder().getSurface());
    }

    /**
     * Keeps CameraHolder's device slot for each id in step with the device's lifecycle, and
     * notifies the queue when open or close completes.
     */
    private class CameraStateCallback implements CamDevice.StateCallback {

        @Override
        public void onCameraDeviceClosed(CamDevice device) {
            Log.d(TAG, "onCameraDeviceClosed : id=" + device.getId());
            // The string id is parsed as an int to index CameraHolder. Clearing the slot before
            // notifying means work waiting on CLOSE_CAMERA sees no device.
            CameraHolder.instance(applicationContext)
                    .setCameraDevice(Integer.parseInt(device.getId()), null);
            requestQueue.notifyRequest(RequestId.CLOSE_CAMERA);
        }

        @Override
        public void onCameraDeviceDisconnected(CamDevice device) {
            Log.w(TAG, "onCameraDeviceDisconnected : id=" + device.getId());
            // A disconnect is reported as busy, the same code as in-use errors.
            handleCameraError(ERROR_CAMERA_BUSY);
        }

        @Override
        public void onCameraDeviceError(CamDevice device, int errorCode) {
            Log.d(TAG, "onCameraDeviceError : id=" + device.getId() + ", errorCode=" + errorCode);
            // Each device error becomes an engine error code, except the ESD case, which runs the
            // close, reopen and reconnect sequence instead. Unknown codes are ignored.
            switch (errorCode) {
                case CamDevice.StateCallback.ERROR_CODE_CAMERA_IN_USE:
                case CamDevice.StateCallback.ERROR_CODE_MAX_CAMERAS_IN_USE:
                    handleCameraError(ERROR_CAMERA_BUSY);
                    break;
                case CamDevice.StateCallback.ERROR_CODE_CAMERA_DISABLED:
                    handleCameraError(ERROR_CAMERA_DISABLED);
                    break;
                case CamDevice.StateCallback.ERROR_CODE_CAMERA_DEVICE:
                    handleCameraError(ERROR_CAMERA_DEVICE);
                    break;
                case CamDevice.StateCallback.ERROR_CODE_CAMERA_SERVICE:
                    handleCameraError(ERROR_CAMERA_SERVICE);
                    break;
                case CamDevice.StateCallback.ERROR_CODE_VENDOR_ESD_DETECTED:
                    handleEsdError();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onCameraDeviceOpened(CamDevice device) {
            TraceWrapper.asyncTraceEnd("OpenCameraRequest", 0);
            Log.i(Constants.PERFORMANCE_TAG, "Device - OpenCameraRequest(ID:" + device.getId() + ") : End[" + System.currentTimeMillis() + "]");
            Log.d(TAG, "onCameraDeviceOpened : id=" + device.getId());
            // The device is stored before the queue is notified, so the request that follows
            // OPEN_CAMERA can find it in CameraHolder.
            CameraHolder.instance(applicationContext)
                    .setCameraDevice(Integer.parseInt(device.getId()), device);
            requestQueue.notifyRequest(RequestId.OPEN_CAMERA);
        }
    }
}
