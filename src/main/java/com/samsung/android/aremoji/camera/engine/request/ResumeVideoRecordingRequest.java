/*
 * Resumes a paused video recording. Outside ARCore mode it first restarts the maker's repeating
 * preview, then resumes the MediaRecorder, and on success notifies the engine's listeners. Every
 * failure cancels the request. Camera access and invalid-operation errors also set SHUTDOWN as the
 * request state, while a recorder failure only reports a recording error.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.media.MediaRecorder;
import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;

class ResumeVideoRecordingRequest extends Request {

    ResumeVideoRecordingRequest(MakerHolder makerHolder, InternalEngine engine, RequestId requestId) {
        super(makerHolder, engine, requestId);
    }

    @Override
    void execute() {
        MakerInterface maker = holder.getMaker();
        @SuppressWarnings("ConstantConditions")
        MediaRecorder mediaRecorder = engine.getMediaRecorder();
        // Stays 0 in ARCore mode, where no preview is restarted, and is still passed to
        // onResumeVideoRecordingRequested.
        int requestId = 0;
        try {
            if (!engine.isProcessorModeArCore()) {
                // The preview restarts before the recorder resumes, so if this throws, the
                // recorder stays paused.
                requestId = maker.startPreviewRepeating();
            }
            mediaRecorder.resume();
        } catch (CamAccessException cae) {
            Log.e("EmojiRequest", "CamAccessException : " + cae.getMessage());
            engine.handleCamAccessException(cae.getReason());
            setState(Engine.State.SHUTDOWN);
            cancel();
            return;
        } catch (IllegalStateException ise) {
            Log.e("EmojiRequest", "Could not resume media recorder : " + ise.getMessage());
            engine.getRecordingEventListener().onRecordingFailed(Engine.ERROR_RECORDING_FAIL);
            cancel();
            return;
        } catch (InvalidOperationException ioe) {
            Log.e("EmojiRequest", "InvalidOperationException : " + ioe.getMessage());
            setState(Engine.State.SHUTDOWN);
            cancel();
            return;
        }
        // Reached only on success, since each catch returns.
        engine.enableCameraAudioRestriction(true);
        engine.getRequestEventListener().onResumeVideoRecordingRequested(requestId);
        engine.getRecordingEventListener().onRecordingResumed();
    }

    @Override
    boolean isCaptureStateAllowed(Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.RECORDING;
    }

    @Override
    boolean isStateAllowed(Engine.State state) {
        return state == Engine.State.PREVIEWING;
    }
}
