/*
 * Creates a new MediaRecorder, asks the recording listener through onPrepareMediaRecorder, and
 * then prepares the recorder. A listener refusal or a prepare error reports a recording failure,
 * records SHUTDOWN and cancels. It runs in CONNECTING or PREVIEWING with capture IDLE.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.media.MediaRecorder;
import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;

import java.io.IOException;

class PrepareMediaRecorderRequest extends Request {

    @Override
    void execute() {
        engine.getRecordingManager().createMediaRecorder();
        // Read after createMediaRecorder, so the reference is taken once creation has run.
        MediaRecorder mediaRecorder = engine.getMediaRecorder();

        // A false return from the listener stops before prepare() is called.
        if (!engine.getRecordingEventListener().onPrepareMediaRecorder()) {
            engine.getRecordingEventListener().onRecordingFailed(Engine.ERROR_RECORDING_FAIL);
            setState(Engine.State.SHUTDOWN);
            cancel();
            return;
        }

        try {
            // MediaRecorder.prepare throws IllegalStateException when called in the wrong recorder
            // state and IOException when preparation fails; both are handled the same way.
            mediaRecorder.prepare();
        } catch (IllegalStateException | IOException e) {
            Log.e("EmojiRequest", "Could not prepare media recorder : " + e.getMessage());
            engine.getRecordingEventListener().onRecordingFailed(Engine.ERROR_RECORDING_FAIL);
            setState(Engine.State.SHUTDOWN);
            cancel();
        }
    }

    PrepareMediaRecorderRequest(final MakerHolder holder, final InternalEngine engine,
                                                final RequestId requestId) {
        super(holder, engine, requestId);
    }

    @Override
    boolean isCaptureStateAllowed(final Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.IDLE;
    }

    @Override
    boolean isStateAllowed(final Engine.State state) {
        return state == Engine.State.CONNECTING || state == Engine.State.PREVIEWING;
    }
}
