/*
 * Moves the engine into CONNECTING without any maker call; it is accepted from OPENED, CONNECTED
 * or PREVIEWING with capture IDLE.
 */
package com.samsung.android.aremoji.camera.engine.request;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;

class StartConnectingMakerRequest extends Request {
    StartConnectingMakerRequest(MakerHolder holder, InternalEngine engine, RequestId id) {
        super(holder, engine, id);
    }

    @Override
    boolean isCaptureStateAllowed(Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.IDLE;
    }

    @Override
    boolean isStateAllowed(Engine.State state) {
        return state == Engine.State.OPENED || state == Engine.State.CONNECTED || state == Engine.State.PREVIEWING;
    }

    @Override
    void execute() {
        // Only a state change; WaitPreviewSurfaceRequest accepts only the CONNECTING state set
        // here.
        setState(Engine.State.CONNECTING);
    }
}
