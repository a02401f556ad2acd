/*
 * Checks for the preview surface while the engine is CONNECTING with idle capture. Each execute
 * stores whether the engine's preview surface exists. isSkippable depends on that stored flag and
 * on previewImagePreparing. The request has a 10000 ms timeout. Cleanup forces SHUTDOWN, and
 * failure also posts ERROR_CREATE_SURFACE_FAIL to the UI thread.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;

class WaitPreviewSurfaceRequest extends Request {
    private boolean surfaceCreated = false;
    private boolean previewImagePreparing = false;

    WaitPreviewSurfaceRequest(MakerHolder holder, InternalEngine engine, RequestId id) {
        super(holder, engine, id);
    }

    @Override
    boolean isSkippable() {
        // Example: surfaceCreated false gives true; surfaceCreated true with previewImagePreparing
        // false gives false.
        return !surfaceCreated || previewImagePreparing;
    }

    @Override
    boolean isCaptureStateAllowed(Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.IDLE;
    }

    @Override
    boolean isStateAllowed(Engine.State state) {
        return state == Engine.State.CONNECTING;
    }

    @Override
    void execute() {
        // If the camera is not running, the request forces SHUTDOWN and cancels before sampling,
        // so surfaceCreated keeps its previous value.
        if (!engine.getCameraContext().isRunning()) {
            Log.e("EmojiRequest", "WaitPreviewSurfaceRequest : Camera is not running, return.");
            setState(Engine.State.SHUTDOWN);
            cancel();
            return;
        }
        surfaceCreated = engine.isPreviewSurfaceCreated();
        Log.v("EmojiRequest", "WaitPreviewSurfaceRequest : mIsSurfaceCreated = "
                + surfaceCreated + ", mIsPreviewImagePreparing = "
                + previewImagePreparing);
    }

    @Override
    int getTimeoutMs() {
        // Ten-second limit for this request.
        return 10000;
    }

    @Override
    void onCleanup() {
        setState(Engine.State.SHUTDOWN);
    }

    @Override
    void onFailure() {
        setState(Engine.State.SHUTDOWN);
        // The error is raised on the UI thread after the state has already moved to SHUTDOWN.
        engine.postToUiThread(this::reportCameraError);
    }

    private void reportCameraError() {
        engine.handleCameraError(Engine.ERROR_CREATE_SURFACE_FAIL);
    }
}
