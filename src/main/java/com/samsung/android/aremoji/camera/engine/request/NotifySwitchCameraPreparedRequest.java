/*
 * Reports on the UI thread that a switch to the given camera id is prepared, first to the generic
 * event listener if one is set and then to the engine. It is allowed only when both the engine
 * state and the capture state are IDLE.
 */
package com.samsung.android.aremoji.camera.engine.request;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;

class NotifySwitchCameraPreparedRequest extends Request {

    /**
     * Camera id passed unchanged to onSwitchCameraPrepared.
     */
    private int cameraId;

    NotifySwitchCameraPreparedRequest(final MakerHolder holder, final InternalEngine engine,
                                          final RequestId requestId, final int cameraId) {
        super(holder, engine, requestId);
        this.cameraId = cameraId;
    }

    @Override
    void execute() {
        engine.postToUiThread(this::notifyCameraSwitchPrepared);
    }

    private void notifyCameraSwitchPrepared() {
        if (engine.getGenericEventListener() != null) {
            engine.getGenericEventListener().onSwitchCameraPrepared(cameraId);
        }
        // Runs even when no listener is set, so the engine is notified in every case.
        engine.notifySwitchCameraPrepared();
    }

    @Override
    boolean isSkippable() {
        return true;
    }

    @Override
    boolean isCaptureStateAllowed(final Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.IDLE;
    }

    @Override
    boolean isStateAllowed(final Engine.State state) {
        return state == Engine.State.IDLE;
    }

    @Override
    void onFailure() {
        setState(Engine.State.SHUTDOWN);
    }
}
