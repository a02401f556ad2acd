/*
 * Closes the given camera through the CameraHolder singleton, destroys the AR Emoji processor if
 * it is active, then resets the capture state and the engine state to IDLE. It is accepted from
 * any capture state and from OPENED, CONNECTING, CONNECTED, PREVIEWING or SHUTDOWN.
 */
package com.samsung.android.aremoji.camera.engine.request;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;

/**
 * Request for closing camera device
 *
 * It closes opened camera.
 *
 * State transition  [OPENED, CONNECTING, CONNECTED, PREVIEWING, SHUTDOWN] -> CLOSING -> IDLE
 * Capture state     [any] -> IDLE
 */
/* package */ class CloseCameraRequest extends Request {
    private int cameraId;

    /* package */ CloseCameraRequest(MakerHolder holder, InternalEngine engine, RequestId reqId, int cameraId) {
        super(holder, engine, reqId);
        this.cameraId = cameraId;
    }

    @Override
    /* package */ void execute() {
        CameraHolder.instance(engine.getCameraContext().getContext()).closeCamera(cameraId);

        // The processor is destroyed only when the engine reports it active, so a close without
        // one skips this step.
        if (engine.isArEmojiProcessorActivated()) {
            engine.destroyArEmojiProcessor();
        }

        // The capture state is reset before the engine state, so IDLE is reached with no capture
        // still marked in progress.
        setCaptureState(Engine.CaptureState.IDLE);
        setState(Engine.State.IDLE);
    }

    @Override
    /* package */ Engine.State getTargetState() {
        // Starting from SHUTDOWN keeps SHUTDOWN as the target; any other allowed state targets
        // CLOSING.
        return engine.getCurrentState() == Engine.State.SHUTDOWN ? Engine.State.SHUTDOWN : Engine.State.CLOSING;
    }

    @Override
    /* package */ boolean isCaptureStateAllowed(Engine.CaptureState state) {
        return true;
    }

    /* package */ @Override
    boolean isStateAllowed(Engine.State state) {
        return state == Engine.State.OPENED || state == Engine.State.CONNECTING
                || state == Engine.State.CONNECTED || state == Engine.State.PREVIEWING
                || state == Engine.State.SHUTDOWN;
    }

    /* package */ @Override
    boolean isSkippable() {
        return true;
    }
}
