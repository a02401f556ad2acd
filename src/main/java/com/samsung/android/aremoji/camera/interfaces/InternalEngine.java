/*
 * Extends the public engine contract with hooks for use inside the camera module. These include
 * the camera context, posting to the UI thread, the MediaRecorder, surfaces, the ArCore session
 * and the listener objects the engine holds. Engine only lets callers test State and CaptureState;
 * this interface also reads and sets them directly through getCurrentState, changeState,
 * getCurrentCaptureState and changeCaptureState. It also creates, starts and destroys the AR emoji
 * processor and sets the AE/AF trigger state.
 */
package com.samsung.android.aremoji.camera.interfaces;

import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.ar.core.Session;
import com.samsung.android.camera.core2.CamDevice;

import java.util.List;

public interface InternalEngine extends Engine {
    /**
     * Holds the AE/AF trigger request state, which is set through changeAfTriggerState.
     */
    enum AeAfTriggerState {
        IDLE,
        REQUESTED,
        WAIT_REQUESTED,
        CANCEL_REQUESTED,
    }

    interface MakerPublicSettingsUpdater {
        boolean update(MakerSettings setting);
    }

    interface RecordingEventListener {
        void onRecordingStarted();
        void onRecordingStopped();
        void onRecordingResumed();
        void onRecordingPaused();
        void onRecordingCancelled();
        void onRecordingFailed(int error);
        void onRecordingStopAndRestarting();
        void onRecordingRestarted();
        /**
         * This is the only recording callback that returns a value, a boolean.
         */
        boolean onPrepareMediaRecorder();
    }

    /**
     * Each request callback receives an int request id.
     */
    interface RequestEventListener {
        void onStartVideoRecordingRequested(int requestId);
        void onStartPreviewRequested(int requestId);
        void onResumeVideoRecordingRequested(int requestId);
        void onApplySettingsRequested(int requestId);
    }

    CameraContext getCameraContext();

    void postToUiThread(Runnable runnable);

    boolean isAutoFocusTriggerRequired();

    CamDevice.StateCallback getCameraDeviceStateCallback();

    List<ThumbnailEventListener> getThumbnailEventListeners();

    void destroyArEmojiProcessor();

    void takeEffectPreviewPicture();
    void takeEffectPreviewSnapshot();

    boolean isArEmojiProcessorRequired();
    void createArEmojiProcessor(int processorMode, int renderType, int arEmojiMode,
                                Handler handler);
    void startArEmojiProcessor();

    State getCurrentState();

    @Override
    boolean isArEmojiProcessorActivated();

    void changeCaptureState(CaptureState state);

    CaptureState getCurrentCaptureState();

    MediaRecorder getMediaRecorder();
    int getOrientationForContent();
    void updateOrientationForContent();

    SurfaceHolder getSurfaceHolder();

    void changeState(State state);

    void handleCameraError(int error);

    boolean isRecordingRestarting();

    void handleCamAccessException(int errorReason);

    void waitAeAfTriggerStateChanged();

    void changeAfTriggerState(AeAfTriggerState state);

    CamDevice.StateCallback getArCoreCameraDeviceStateCallback();

    void requestShutterTimerCapture(CameraContext.CaptureMethod captureMethod);
    void requestShutterTimerRecording(CameraContext.CaptureMethod captureMethod);

    RequestEventListener getRequestEventListener();

    RecordingEventListener getRecordingEventListener();

    Surface getCurrentPreviewSurface();

    GenericEventListener getGenericEventListener();

    Engine.CameraErrorEventListener getCameraErrorEventListener();

    Session getArCoreSession();

    Size calculateFixedSurfaceSize(Rect layoutRect);
}
