/*
 * Declares the public contract of a camera engine. It covers connecting and starting the engine,
 * switching cameras, driving preview surfaces, taking pictures and recordings, and running a
 * shutter timer, along with the listener interfaces through which the engine reports back. Callers
 * test progress against two enums, State for the camera and preview lifecycle and CaptureState for
 * capture in progress, through isCurrentState and isCurrentCaptureState. Saved pictures and videos
 * come back as ContentData through GenericEventListener, and most other events go to listeners
 * added with paired register and unregister methods. Integer constants name render types,
 * processor modes, tracking mode bits and negative error codes.
 */
package com.samsung.android.aremoji.camera.interfaces;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.util.Size;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.samsung.android.camera.aremoji.HumanInfo;

public interface Engine {

    /**
     * Carries lifecycle milestones and save results. Both onPictureSaved and onVideoSaved hand
     * over a ContentData, while onPictureSavingFailed carries no detail at all.
     */
    interface GenericEventListener {
        void onInitializeMakerCompleted();
        void onStartPreviewRequested();
        void onStartPreviewCompleted();
        void onSwitchCameraPrepared(int cameraId);
        void onVideoRecordingPrepared();
        void onVideoRecordingFinished();
        void onPictureSaved(ContentData contentData);
        void onVideoSaved(ContentData contentData);
        void onPictureSavingFailed();
    }

    /**
     * setRenderType and setArEmojiProcessorMode take plain ints, so nothing in the type system
     * ties them to the RENDER_TYPE_* and PROCESSOR_MODE_* constants below, and any other int
     * compiles.
     */
    interface ConnectionInfo {
        void setRenderType(int renderType);
        void setArEmojiProcessorMode(int processorMode);
        void setSensorStreamType(SensorStreamType sensorStreamType);

        enum SensorStreamType {
            FULL,
            CROP,
        }
    }

    /**
     * Offers a separate content URI for reading and for writing, a file path and a raw byte array.
     * The nested Type enum separates IMAGE from VIDEO, but no getter here returns a Type.
     */
    interface ContentData {
        enum Type {
            IMAGE,
            VIDEO,
        }

        int getWidth();
        int getHeight();
        int getOrientation();

        Uri getContentUriForReading();
        Uri getContentUriForWriting();
        String getFilePath();
        byte[] getCaptureData();
    }

    interface MediaRecorderProfileBuilder {
        void videoFrameRate(int frameRate);
    }

    /**
     * Typed access keyed by camera2 CaptureRequest.Key, so the generic T binds each value to its
     * key's type at compile time. This equals is an overload taking a key and a value, separate
     * from Object.equals.
     */
    interface MakerSettings {
        <T> T get(CaptureRequest.Key<T> key);

        <T> void set(CaptureRequest.Key<T> key, T value);

        <T> boolean equals(CaptureRequest.Key<T> key, T value);
    }

    /**
     * errorCode is a plain int, and the signature does not limit it to the ERROR_* values declared
     * below.
     */
    interface CameraErrorEventListener {
        void finishOnError(int errorCode);
    }

    interface PreviewEventListener {
        void onStartPreviewCompleted();
    }

    interface PreviewSnapShotEventListener {
        void onPreviewSnapShotTaken(Bitmap snapShot);
    }

    interface ShutterEventListener {
        void onShutter();
    }

    /**
     * Two overloads: one delivers a bitmap together with its orientation, and the other signals
     * the event with no image data.
     */
    interface ThumbnailEventListener {
        void onThumbnailTaken(Bitmap snapShot, int orientation);
        void onThumbnailTaken();
    }

    interface PlaneDetectListener {
        void onPlaneDetected(int planeInfo);
    }

    interface RequestQueueEmptyListener {
        void onEmpty();
    }

    interface AvatarStateListener {
        void onAvatarOutOfTheScreen();
        void onAvatarIntoTheScreen();
        void onAvatarReplacingDone();
        void onAvatarUnreachable();
        void onAvatarDirection(int rotation);
    }

    interface MultiAvatarStateListener {
        void onMultiAvatarModeChanged(boolean multiAvatarMode);
    }

    interface ShutterTimerManager {
        int CAPTURE_TIMER = 0;
        int RECORDING_TIMER = 1;
        /**
         * Durations are in milliseconds, the unit startShutterTimer takes. For example, TIMER_10S
         * is 10000 ms, which is 10 s. TIMER_ONESHOT at 1500 ms is the only duration that is not a
         * whole number of seconds.
         */
        int TIMER_2S = 2000;
        int TIMER_5S = 5000;
        int TIMER_10S = 10000;
        int TIMER_ONESHOT = 1500;
        void setShutterMode(int shutterMode);
        void setCaptureMethod(CameraContext.CaptureMethod method);

        /**
         * Start Shutter Timer
         * @param timeoutDuration timer duration in milliseconds
         */
        void startShutterTimer(int timeoutDuration);

        boolean isTimerRunning();
        void cancelShutterTimer();

        CameraContext.CaptureMethod getCaptureMethod();

        /**
         * The per-second callback reports the time left in seconds, while the one-shot callback
         * reports a total in milliseconds, so the two use different units.
         */
        interface TimerEventListener {
            void onSecondTimerEvent(int timerLeftInSec);
            void onOneShotTimerEvent(int timerTotalInMs);
            void onTimerCanceled();
        }
        void registerTimerEventListener(TimerEventListener listener);
        void unregisterTimerEventListener(TimerEventListener listener);

        interface ShutterTimerCaptureTriggerListener {
            void onShutterTimerCaptureTriggered();
        }
        /**
         * The trigger listener is set through a single setter with no matching remove method,
         * unlike the timer and state listeners, which have register and unregister pairs.
         */
        void setShutterTimerCaptureTriggerListener(ShutterTimerCaptureTriggerListener listener);

        interface ShutterTimerStateListener {
            /**
             * Values 0 to 2 describe the capture timer and 3 to 5 the recording timer, each in the
             * order started, finished, canceled. The callback also passes the time left in
             * milliseconds.
             */
            int CAPTURE_TIMER_STARTED = 0;
            int CAPTURE_TIMER_FINISHED = 1;
            int CAPTURE_TIMER_CANCELED = 2;
            int RECORDING_TIMER_STARTED = 3;
            int RECORDING_TIMER_FINISHED = 4;
            int RECORDING_TIMER_CANCELED = 5;
            void onShutterTimerStateChanged(int newState, int timeLeftInMilliSeconds);
        }
        void registerShutterTimerStateListener(ShutterTimerStateListener listener);
        void unregisterShutterTimerStateListener(ShutterTimerStateListener listener);
    }

    /**
     * Lifecycle stages are tested with isCurrentState. The enum only lists them and enforces no
     * transitions, so any comparison by ordinal depends on this declaration order.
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
        CLOSING,
    }

    /**
     * Tracked apart from State and queried through isCurrentCaptureState, so the camera stage and
     * the capture stage can be checked independently.
     */
    enum CaptureState {
        IDLE,
        PREPARING,
        STARTING,
        CAPTURING,
        RECORDING,
        STOPPING,
    }

    /**
     * Both RENDER_TYPE_* and PROCESSOR_MODE_* use 0 for none. The processor modes are sequential
     * values, not bits.
     */
    int RENDER_TYPE_NONE = 0;
    int RENDER_TYPE_EMOJI = 1;

    int PROCESSOR_MODE_NONE = 0;
    int PROCESSOR_MODE_NORMAL = 1;
    int PROCESSOR_MODE_ARCORE = 2;

    /**
     * Each HT_MODE_* value is a single distinct bit, so several can be OR'ed into one int without
     * overlap. For example, FACE | HAND gives 0x5, and FACE | BODY | HAND gives 0x7.
     */
    int HT_MODE_FACE = 0x1;
    int HT_MODE_BODY = 0x2;
    int HT_MODE_HAND = 0x4;
    int HT_MODE_MOUTH = 0x40;
    int HT_MODE_TRS = 0x20;
    int HT_MODE_VEE = 0x100;

    /**
     * Error codes are all negative and grouped: -1 to -6 for opening and using the camera, -10 for
     * taking a picture, -11 to -15 for recording, and -20 and -21 for connecting and creating
     * surfaces.
     */
    int ERROR_CAMERA_OPEN = -1;
    int ERROR_CAMERA_BUSY_OPEN = -2;
    int ERROR_CAMERA_BUSY = -3;
    int ERROR_CAMERA_DISABLED = -4;
    int ERROR_CAMERA_DEVICE = -5;
    int ERROR_CAMERA_SERVICE = -6;

    int ERROR_TAKE_PICTURE = -10;

    int ERROR_RECORDING_FAIL = -11;
    int ERROR_RECORDING_START_FAIL = -12;
    int ERROR_RECORDING_STOP_FAIL = -13;
    int ERROR_MEDIA_RECORDER_BUFFER_OVERFLOW = -14;
    int ERROR_PREPARE_MEDIA_RECORDER_PROFILE_FAIL = -15;

    int ERROR_MAKER_CONNECT_FAIL = -20;
    int ERROR_CREATE_SURFACE_FAIL = -21;

    // Init
    void connectMaker(boolean isFacingSwitch, boolean forceSwitchCamera);
    void reconnectMaker();

    // Control
    void startEngine(int facing);
    void stopEngine();
    void shutdownEngine();
    void release();

    // Surface Control
    boolean isPreviewSurfaceCreated();
    void changeToCameraPreview();
    void changeToRecordingPreview();
    void setBackgroundColor(int argb);
    void setPreviewSnapShotEventListener(PreviewSnapShotEventListener listener);

    // State Control
    boolean isCurrentState(State state);
    boolean isArEmojiProcessorActivated();

    // ArCore
    void setArCoreMode(boolean arCoreMode, boolean isFacingSwitch);
    boolean isProcessorModeArCore();
    void setArCorePreviewCbSize(Size previewCbSize);
    Size getArCorePreviewCbSize();

    // Capture Control
    boolean isCurrentCaptureState(CaptureState state);
    boolean isCaptureRequested();
    boolean isPictureSaving();
    /**
     * shutterMode is passed on to ShutterTimerManager.setShutterMode.
     */
    boolean startShutterTimer(CameraContext.CaptureMethod captureMethod, int shutterMode);
    void cancelShutterTimerCapture();
    /**
     * The shutter release returns a boolean, while the recording release returns nothing, so only
     * the shutter path gives the caller a result.
     */
    boolean handleShutterReleased(CameraContext.CaptureMethod captureMethod);
    void handleRecordingReleased(CameraContext.CaptureMethod captureMethod);
    boolean isRequestQueueEmpty();

    void takePreviewSnapshot();
    int getCameraFacing(int cameraId);

    // Settings
    void setSkinToneLevel(int skinToneLevel);
    void switchCamera(int cameraId, boolean isFacingSwitch);

    // Info
    SurfaceView getSurfaceView();
    Size getFixedSurfaceSize();
    /**
     * The size is set as two separate ints but read back through getFixedSurfaceSize as a single
     * Size.
     */
    void setFixedSurfaceSize(int width, int height);

    CallbackManager getCallbackManager();
    RecordingManager getRecordingManager();
    ShutterTimerManager getShutterTimerManager();

    void notifyTakeSnapShotCompleted();
    void notifySwitchCameraPrepared();
    void notifyStartVideoRecordingPrepared();

    ContentData getLastContentData();
    Matrix getNormalizedMatrix(Rect previewRect);

    // Event Handler
    void registerPreviewEventListener(PreviewEventListener listener);
    void unregisterPreviewEventListener(PreviewEventListener listener);
    void registerShutterEventListener(ShutterEventListener listener);
    void unregisterShutterEventListener(ShutterEventListener listener);
    void registerThumbnailEventListener(ThumbnailEventListener listener);
    void unregisterThumbnailEventListener(ThumbnailEventListener listener);

    void registerMultiAvatarStateListener(MultiAvatarStateListener listener);
    void unregisterMultiAvatarStateListener(MultiAvatarStateListener listener);
    void registerPlaneDetectListener(PlaneDetectListener listener);
    void unregisterPlaneDetectListener(PlaneDetectListener listener);
    void registerRequestQueueEmptyListener(RequestQueueEmptyListener listener);
    void unregisterRequestQueueEmptyListener(RequestQueueEmptyListener listener);

    // Call from Surface
    void notifyChangePreviewSurfaceSize();

    void setHumanTrackingParameter(int[] ctrlCode, byte[] arg, HumanInfo.FaceInfo faceInfo);
    void setHumanTrackingMode(int mode);
    void setAvatarStateListener(AvatarStateListener listener);
    boolean onActivityTouchEvent(MotionEvent ev);
    void enableCameraAudioRestriction(boolean enable);

    // Debugging
    void dumpLastCaptureResult();
    void dumpCapability();

    void enableFRTracking(boolean enable);
    void enableHumanTracking(boolean enable);

    int getFrontCameraId();
    int getBackCameraId();

    void prepareToStopEngine();

    Capability getCapability();
}
