package com.samsung.android.aremoji.camera.engine.request;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;

/**
 * Request handling camera error
 *
 * It shuts the engine down and notifies the error listener on the UI thread.
 *
 * State transition   -> (SHUTDOWN)
 * Capture state     [any] -> (IDLE)
 */

/* package */ class HandleCameraErrorRequest extends Request {
    private int errorCode;

    /* package */ HandleCameraErrorRequest(MakerHolder holder, InternalEngine engine, RequestId reqId,
            int errorCode) {
        super(holder, engine, reqId);
        this.errorCode = errorCode;
    }

    @Override
    /* package */ void execute() {
        // The engine is shut down whether or not the context is running.
        setState(Engine.State.SHUTDOWN);
        setCaptureState(Engine.CaptureState.IDLE);
        // The error listener is notified only while the context runs, and only on the UI thread.
        if (engine.getCameraContext().isRunning()) {
            engine.postToUiThread(this::notifyCameraError);
        }
    }

    @Override
    /* package */ boolean isCaptureStateAllowed(Engine.CaptureState state) {
        return true;
    }

    /* package */ @Override
    boolean isStateAllowed(Engine.State state) {
        // Errors must be handled from any state, so nothing is rejected.
        return true;
    }

    private void notifyCameraError() {
        engine.getCameraErrorEventListener().finishOnError(errorCode);
    }
}
