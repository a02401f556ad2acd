/*
 * Maps each RequestId to a new request and casts the optional argument to what that request's
 * constructor takes. That is an Integer for open, close, error and orientation, a
 * PreviewLayoutManager for the surface size change, a ProcessorTakeController for the picture and
 * snapshot requests, and a MakerPrivateSetting for a private setting. Ids with no case give null.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.aremoji.home.profile.camera.interfaces.PreviewLayoutManager;
import com.samsung.android.aremoji.home.profile.camera.interfaces.ProcessorTakeController;

class RequestBuilder {
    private RequestBuilder() {}

    static Request create(Engine engine, MakerHolder holder, RequestId id) {
        // Passes a null argument, which suits only ids whose requests take none; OPEN_CAMERA and
        // HANDLE_CAMERA_ERROR would throw NullPointerException when null is unboxed into their int
        // parameter.
        return create(engine, holder, id, null);
    }

    static Request create(Engine engine, MakerHolder holder, RequestId id, Object obj) {
        Request request = null;
        // An argument of the wrong type fails at the cast with ClassCastException, before any
        // request is built.
        switch (id) {
            case OPEN_CAMERA:
                // The Integer here is the camera id, unboxed into OpenCameraRequest's int field.
                request = new OpenCameraRequest(holder, engine, id, (Integer) obj);
                break;
            case HANDLE_CAMERA_ERROR:
                request = new HandleCameraErrorRequest(holder, engine, id, (Integer) obj);
                break;
            case CLOSE_CAMERA:
                request = new CloseCameraRequest(holder, engine, id, (Integer) obj);
                break;
            case INITIALIZE_MAKER:
                request = new InitializeMakerRequest(holder, engine, id);
                break;
            case WAIT_PREVIEW_SURFACE:
                request = new WaitPreviewSurfaceRequest(holder, engine, id);
                break;
            case CHANGE_PREVIEW_SURFACE_SIZE:
                request = new ChangePreviewSurfaceSizeRequest(holder, engine, id,
                        (PreviewLayoutManager) obj);
                break;
            case PREPARE_MAKER:
                request = new PrepareMakerRequest(holder, engine, id);
                break;
            case START_CONNECTING_MAKER:
                request = new StartConnectingMakerRequest(holder, engine, id);
                break;
            case CONNECT_MAKER:
                request = new ConnectMakerRequest(holder, engine, id);
                break;
            case TAKE_PICTURE:
                request = new TakePictureRequest(holder, engine, id, (ProcessorTakeController) obj);
                break;
            case TAKE_PREVIEW_SNAPSHOT:
                request = new TakePreviewSnapShotRequest(holder, engine, id,
                        (ProcessorTakeController) obj);
                break;
            case PREPARE_START_PREVIEW:
                request = new PrepareStartPreviewRequest(holder, engine, id);
                break;
            case START_PREVIEW:
                request = new StartPreviewRequest(holder, engine, id);
                break;
            case STOP_PREVIEW:
                request = new StopPreviewRequest(holder, engine, id);
                break;
            case SET_PRIVATE_SETTING:
                request = new SetPrivateSettingRequest(holder, engine, id,
                        (MakerPrivateSetting) obj);
                break;
            case SET_ORIENTATION:
                request = new SetOrientationRequest(holder, engine, id,
                        (Integer) obj);
                break;
            // Any other id leaves the request null, so callers get null instead of an exception.
            default:
                break;
        }
        return request;
    }
}
