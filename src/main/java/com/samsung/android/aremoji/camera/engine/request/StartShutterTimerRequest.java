/*
 * Starts the engine's shutter timer with a delay fixed at construction, accepted only while
 * PREVIEWING with capture IDLE or PREPARING. If the camera context reports that it is not running,
 * the request forces SHUTDOWN and cancels without starting the timer.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;

class StartShutterTimerRequest extends Request {
    /**
     * Passed unchanged to startShutterTimer; the shutter timer manager decides how it is
     * interpreted.
     */
    private final int shutterDelay;

    StartShutterTimerRequest(MakerHolder holder, InternalEngine engine, RequestId id, int shutterDelay) {
        super(holder, engine, id);

        this.shutterDelay = shutterDelay;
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
        if (!engine.getCameraContext().isRunning()) {
            Log.e("EmojiRequest", "ConnectMakerRequest : isRunning = " + engine.getCameraContext().isRunning());
            setState(Engine.State.SHUTDOWN);
            cancel();
            return;
        }

        engine.getShutterTimerManager().startShutterTimer(shutterDelay);
    }
}
