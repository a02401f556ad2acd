/*
 * Sets the engine state to SHUTDOWN for a camera error and, if the engine is still running,
 * reports the stored error code on the UI thread; it is allowed in any engine state.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;

class HandleCameraErrorRequest extends Request {
    private final int errorCode;

    HandleCameraErrorRequest(MakerHolder holder, Engine engine, RequestId id, int errorCode) {
        super(holder, engine, id);
        this.errorCode = errorCode;
    }

    @Override
    boolean canRunIn(Engine.State state) {
        return true;
    }

    @Override
    void execute() {
        setState(Engine.State.SHUTDOWN);
        if (engine.isRunning()) {
            engine.postToUiThread(this::finishWithError);
        }
    }

    private void finishWithError() {
        engine.finishOnError(errorCode);
    }
}
