/*
 * Defines the camera engine contract that requests drive: lifecycle calls, a State value read with
 * getCurrentState and set with changeState, negative error codes, and callbacks for requests,
 * preview start and AR emoji processor results. In the shown requests,
 * ChangePreviewSurfaceSizeRequest turns a layout rectangle into a surface size with
 * calculateFixedSurfaceSize, then either posts the resize through postToUiThread or calls
 * notifyChangePreviewSurfaceSize. CloseCameraRequest uses getApplicationContext to reach
 * CameraHolder, and it destroys the processor only when isArEmojiProcessorActivated returns true.
 */
package com.samsung.android.aremoji.home.profile.camera.interfaces;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.samsung.android.camera.core2.CamDevice;

public interface Engine {
    int RENDER_TYPE_NONE = 0;
    int RENDER_TYPE_EMOJI = 1;

    /**
     * Distinct single-bit values (bits 0, 6 and 8), so several modes can be ORed into one mask.
     */
    int HT_MODE_FACE = 0x1;
    int HT_MODE_MOUTH = 0x40;
    int HT_MODE_VEE = 0x100;

    int ERROR_CAMERA_OPEN = -1;
    int ERROR_CAMERA_BUSY_OPEN = -2;
    int ERROR_CAMERA_BUSY = -3;
    int ERROR_CAMERA_DISABLED = -4;
    int ERROR_CAMERA_DEVICE = -5;
    int ERROR_CAMERA_SERVICE = -6;
    int ERROR_MAKER_CONNECT_FAIL = -20;
    int ERROR_CREATE_SURFACE_FAIL = -21;

    /**
     * In the shown requests, a surface resize may run only in CONNECTING, and cancelling it moves
     * to SHUTDOWN. Closing is allowed from OPENED, CONNECTING, CONNECTED, PREVIEWING or SHUTDOWN;
     * it expects CLOSING, or SHUTDOWN if already there, and ends in IDLE.
     */
    enum State {
        IDLE,
        OPENING,
        OPENED,
        CONNECTING,
        CONNECTED,
        PREVIEW_STARTING,
        PREVIEWING,
        PREVIEW_STOPPING,
        SHUTDOWN,
        AR_CORE,
        CLOSING;
    }

    interface ConnectionInfo {
        enum SensorStreamType { FULL, CROP }

        void setSensorStreamType(SensorStreamType type);
        void setRenderType(int type);
    }

    interface RequestEventListener {
        void onStartPreviewRequested(int sequenceId);
        void onApplySettingsRequested(int requestId);
    }

    interface PreviewEventListener {
        void onStartPreviewCompleted();
    }

    /**
     * Each key carries its value type, so set, get and equals are checked at compile time against
     * that key's type.
     */
    interface MakerSettings {
        <T> void set(CaptureRequest.Key<T> key, T value);
        <T> T get(CaptureRequest.Key<T> key);
        <T> boolean equals(CaptureRequest.Key<T> key, T value);
    }

    interface AREmojiProcessorListener {
        void onAREmojiProcessorSnapshotTaken(Bitmap bitmap);
        void onAREmojiProcessorPictureTaken(Bitmap bitmap);
    }

    int getCameraId();
    boolean isRunning();

    void startEngine();
    void stopEngine();
    void shutdownEngine();
    void prepareToStopEngine();
    void updateOrientationForContent();
    int getOrientationForContent();

    Context getApplicationContext();
    Context getContext();
    CamDevice.StateCallback getCameraStateCallback();
    RequestEventListener getRequestEventListener();

    void postToUiThread(Runnable task);

    State getCurrentState();
    boolean isCurrentState(State state);
    void changeState(State state);
    void finishOnError(final int errorCode);

    Capability getCapability();
    boolean isPreviewSurfaceCreated();
    Surface getCurrentPreviewSurface();
    void setFixedSurfaceSize(int width, int height);
    Size getFixedSurfaceSize();
    SurfaceHolder getSurfaceHolder();
    Size calculateFixedSurfaceSize(Rect previewLayoutRect);
    void notifyChangePreviewSurfaceSize();

    void connectMaker();
    void reconnectMaker();
    boolean isArEmojiProcessorActivated();
    void createArEmojiProcessor(Handler arEmojiProcessorHandler);
    void startArEmojiProcessor();
    void destroyArEmojiProcessor();
    void handleCameraError(int errorCode);
    void handleCamAccessException(int errorCode);
}
