/*
 * Calls the engine's AeAf trigger state wait while PREVIEWING with capture IDLE or PREPARING. The
 * camera context is checked afterwards, and if it is not running, capture goes to IDLE and the
 * state goes to SHUTDOWN.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;

class WaitAeAfTriggerStateChangedRequest extends Request {
    WaitAeAfTriggerStateChangedRequest(MakerHolder holder, InternalEngine engine, RequestId id) {
        super(holder, engine, id);
    }

    @Override
    boolean isCaptureStateAllowed(Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.IDLE || captureState == Engine.CaptureState.PREPARING;
    }

    @Override
    boolean isStateAllowed(Engine.State state) {
        return state == Engine.State.PREVIEWING;
    }

    @Override
    void execute() {
        engine.waitAeAfTriggerStateChanged();
        // The check comes after the wait, so a camera that stopped during the wait still resets
        // capture and forces SHUTDOWN; this path does not call cancel.
        if (!engine.getCameraContext().isRunning()) {
            Log.e("EmojiRequest", "WaitAeAfTriggerStateChangedRequest - camera is not running");
            setCaptureState(Engine.CaptureState.IDLE);
            setState(Engine.State.SHUTDOWN);
        }
    }
}
