/*
 * Releases the recording manager's MediaRecorder, in CONNECTING or PREVIEWING state with capture
 * IDLE.
 */
package com.samsung.android.aremoji.camera.engine.request;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;

class ReleaseMediaRecorderRequest extends Request {

    ReleaseMediaRecorderRequest(final MakerHolder holder, final InternalEngine engine,
                                                 final RequestId requestId) {
        super(holder, engine, requestId);
    }

    @Override
    void execute() {
        // No state is recorded, so getState() keeps its initial null after this request.
        engine.getRecordingManager().releaseMediaRecorder();
    }

    @Override
    boolean isCaptureStateAllowed(final Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.IDLE;
    }

    @Override
    boolean isStateAllowed(final Engine.State state) {
        // Same states as PrepareMediaRecorderRequest, so release is accepted wherever preparation
        // is.
        return state == Engine.State.CONNECTING || state == Engine.State.PREVIEWING;
    }
}
