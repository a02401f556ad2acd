/*
 * Maps each RequestId to a new instance of the matching Request subclass, giving each one the same
 * engine, maker holder and id, plus, for some ids, the extra argument cast to the type that
 * subclass needs. RequestQueue calls it for every request it schedules, both on its worker path
 * and on the UI-thread path used after shutdown, so a new id needs a case here before it can be
 * queued. The class has only static methods and a private constructor.
 */
package com.samsung.android.aremoji.camera.engine.request;

import com.samsung.android.aremoji.camera.interfaces.InternalEngine;

class RequestBuilder {

    /**
     * Create request
     *
     * @param requestId request id
     * @return the request for the id, or null if the id is not handled
     */
    static Request createRequest(InternalEngine engine, MakerHolder makerHolder, RequestId requestId,
            Object object) {
        // Any id with no case below leaves this null and it is returned as is; RequestQueue passes
        // the result straight to ThreadPoolExecutor.execute, which throws NullPointerException for
        // a null task, so only ids listed here may be queued.
        Request request = null;
        // The switch is on an enum, so a null requestId throws NullPointerException before any
        // case is tried.
        switch (requestId) {
            case OPEN_CAMERA:
                // (int) object casts to Integer and unboxes. For every int-taking id, a null
                // object therefore throws NullPointerException and any other boxed type throws
                // ClassCastException. For example, OPEN_CAMERA with Integer 1 passes 1, but
                // OPEN_CAMERA through the three-argument overload fails.
                request = new OpenCameraRequest(makerHolder, engine, requestId, (int) object);
                break;
            case OPEN_AR_CORE_CAMERA:
                request = new OpenArCoreCameraRequest(makerHolder, engine, requestId, (int) object);
                break;
            case START_CONNECTING_MAKER:
                // Ids built without an extra argument ignore object, so any value passed for them
                // is dropped.
                request = new StartConnectingMakerRequest(makerHolder, engine, requestId);
                break;
            case CONNECT_MAKER:
                request = new ConnectMakerRequest(makerHolder, engine, requestId);
                break;
            case CLOSE_CAMERA:
                request = new CloseCameraRequest(makerHolder, engine, requestId, (int) object);
                break;
            case HANDLE_CAMERA_ERROR:
                request = new HandleCameraErrorRequest(makerHolder, engine, requestId, (int) object);
                break;
            case INITIALIZE_ARCORE_MAKER:
                request = new InitializeArCoreMakerRequest(makerHolder, engine, requestId);
                break;
            case INITIALIZE_MAKER:
                request = new InitializeMakerRequest(makerHolder, engine, requestId);
                break;
            case WAIT_PREVIEW_SURFACE:
                request = new WaitPreviewSurfaceRequest(makerHolder, engine, requestId);
                break;
            case CHANGE_PREVIEW_SURFACE_SIZE:
                request = new ChangePreviewSurfaceSizeRequest(makerHolder, engine, requestId,
                        (int) object);
                break;
            case NOTIFY_INITIALIZE_MAKER_COMPLETED:
                request = new NotifyInitializeMakerCompletedRequest(makerHolder, engine, requestId);
                break;
            case PREPARE_MAKER:
                request = new PrepareMakerRequest(makerHolder, engine, requestId, (int) object);
                break;
            case PREPARE_MEDIA_RECORDER:
                request = new PrepareMediaRecorderRequest(makerHolder, engine, requestId);
                break;
            case NOTIFY_START_VIDEO_RECORDING_PREPARED:
                request = new NotifyStartVideoRecordingPreparedRequest(makerHolder, engine,
                        requestId);
                break;
            case START_PREVIEW:
                request = new StartPreviewRequest(makerHolder, engine, requestId);
                break;
            case STOP_PREVIEW:
                request = new StopPreviewRequest(makerHolder, engine, requestId);
                break;
            case SET_ORIENTATION:
                request = new SetOrientationRequest(makerHolder, engine, requestId, (int) object);
                break;
            case APPLY_SETTINGS:
                // APPLY_SETTINGS and SET_PRIVATE_SETTING take an object reference instead of an
                // int. A null object passes this cast and reaches the constructor as null, while a
                // wrong type throws ClassCastException.
                request = new ApplySettingsRequest(makerHolder, engine, requestId,
                        (InternalEngine.MakerPublicSettingsUpdater) object);
                break;
            case PREPARE_START_PREVIEW:
                request = new PrepareStartPreviewRequest(makerHolder, engine, requestId);
                break;
            case TAKE_PREVIEW_PICTURE:
                request = new TakePreviewPictureRequest(makerHolder, engine, requestId);
                break;
            case TAKE_PREVIEW_SNAPSHOT:
                request = new TakePreviewSnapShotRequest(makerHolder, engine, requestId);
                break;
            case START_VIDEO_RECORDING:
                request = new StartVideoRecordingRequest(makerHolder, engine, requestId);
                break;
            case PAUSE_VIDEO_RECORDING:
                request = new PauseVideoRecordingRequest(makerHolder, engine, requestId);
                break;
            case RESUME_VIDEO_RECORDING:
                request = new ResumeVideoRecordingRequest(makerHolder, engine, requestId);
                break;
            case STOP_VIDEO_RECORDING:
                request = new StopVideoRecordingRequest(makerHolder, engine, requestId);
                break;
            case CANCEL_VIDEO_RECORDING:
                request = new CancelVideoRecordingRequest(makerHolder, engine, requestId);
                break;
            case RELEASE_MEDIA_RECORDER:
                request = new ReleaseMediaRecorderRequest(makerHolder, engine, requestId);
                break;
            case PREPARE_TAKE_PICTURE:
                request = new PrepareTakePictureRequest(makerHolder, engine, requestId);
                break;
            case CANCEL_AUTO_FOCUS:
                request = new CancelAutoFocusRequest(makerHolder, engine, requestId);
                break;
            case WAIT_AE_AF_TRIGGER_STATE_CHANGED:
                request = new WaitAeAfTriggerStateChangedRequest(makerHolder, engine, requestId);
                break;
            case CANCEL_PREPARE_TAKE_PICTURE:
                request = new CancelPrepareTakePictureRequest(makerHolder, engine, requestId);
                break;
            case SET_PRIVATE_SETTING:
                request = new SetPrivateSettingRequest(makerHolder, engine, requestId,
                        (MakerPrivateSetting) object);
                break;
            case START_SHUTTER_TIMER:
                request = new StartShutterTimerRequest(makerHolder, engine, requestId,
                        (int) object);
                break;
            case NOTIFY_SWITCH_CAMERA_PREPARED:
                request = new NotifySwitchCameraPreparedRequest(makerHolder, engine, requestId,
                        (int) object);
                break;
        }
        return request;
    }

    /**
     * Private so the class is never instantiated and serves only as a holder of the static factory
     * methods.
     */
    private RequestBuilder() {}

    /**
     * Convenience overload that passes a null object. It is valid only for ids whose constructors
     * take no extra argument, since every int cast above fails on null.
     */
    static Request createRequest(InternalEngine engine, MakerHolder makerHolder,
            RequestId requestId) {
        return createRequest(engine, makerHolder, requestId, null);
    }
}
