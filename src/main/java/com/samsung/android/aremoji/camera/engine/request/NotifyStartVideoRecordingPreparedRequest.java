/*
 * Tells the generic event listener and then the engine, on the UI thread, that video recording is
 * prepared; it runs only while previewing with no capture in progress, and failure records
 * SHUTDOWN.
 */
package com.samsung.android.aremoji.camera.engine.request;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;

class NotifyStartVideoRecordingPreparedRequest extends Request {

    NotifyStartVideoRecordingPreparedRequest(final MakerHolder holder, final InternalEngine engine,
                                          final RequestId requestId) {
        super(holder, engine, requestId);
    }

    @Override
    void execute() {
        engine.postToUiThread(this::notifyVideoRecordingPrepared);
    }

    private void notifyVideoRecordingPrepared() {
        // The listener is notified before the engine's own notifyStartVideoRecordingPrepared call.
        engine.getGenericEventListener().onVideoRecordingPrepared();
        engine.notifyStartVideoRecordingPrepared();
    }

    /**
     * Overrides the base default of false.
     */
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
        return state == Engine.State.PREVIEWING;
    }

    @Override
    void onFailure() {
        setState(Engine.State.SHUTDOWN);
    }
}
