/*
 * Camera request that waits for the engine's preview surface. It can run only while the engine is
 * CONNECTING, and each execute call reads whether the surface exists. If the engine is no longer
 * running, execute moves it to SHUTDOWN and marks the request done. Abort also moves to SHUTDOWN
 * and then reports ERROR_CREATE_SURFACE_FAIL on the UI thread. Cancel only sets SHUTDOWN. The
 * timeout it gives is 10,000 ms.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import android.util.Log;

import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;

/**
 * This class is the request to wait the surface for preview
 */

class WaitPreviewSurfaceRequest extends Request {

    private boolean previewSurfaceCreated = false;

    WaitPreviewSurfaceRequest(MakerHolder holder, Engine engine, RequestId requestId) {
        super(holder, engine, requestId);
    }

    @Override
    void onAbort() {
        setState(Engine.State.SHUTDOWN);
        engine.postToUiThread(this::reportCameraError);
    }

    @Override
    int getTimeoutMillis() {
        return 10 * 1000; // 10 seconds timeout.
    }

    @Override
    boolean isExclusive() {
        // Reports exclusive only until an execute call has seen a created surface;
        // previewSurfaceCreated starts false, so the first run is always exclusive.
        return !previewSurfaceCreated;
    }

    @Override
    boolean canRunIn(Engine.State state) {
        return state == Engine.State.CONNECTING;
    }

    @Override
    void onCancel() {
        setState(Engine.State.SHUTDOWN);
    }

    @Override
    void execute() {
        if (!engine.isRunning()) {
            Log.e("ProfileRequest", "WaitPreviewSurfaceRequest : Camera is not running, return.");
            setState(Engine.State.SHUTDOWN);
            markDone();
            return;
        }
        previewSurfaceCreated = engine.isPreviewSurfaceCreated();
        Log.v("ProfileRequest", "WaitPreviewSurfaceRequest : isSurfaceCreated = " + previewSurfaceCreated);
    }

    private void reportCameraError() {
        engine.handleCameraError(Engine.ERROR_CREATE_SURFACE_FAIL);
    }
}
