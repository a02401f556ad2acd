/*
 * Pauses the active MediaRecorder and, outside ARCore processor mode, restarts the maker's preview
 * repeating request, then reports onRecordingPaused. Camera access errors and invalid-operation
 * errors record SHUTDOWN and cancel. A recorder IllegalStateException reports a recording failure
 * and cancels without changing the state. The request is accepted only while previewing and
 * recording.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.media.MediaRecorder;
import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;

class PauseVideoRecordingRequest extends Request {

    PauseVideoRecordingRequest(final MakerHolder holder, final InternalEngine engine, final RequestId requestId) {
        super(holder, engine, requestId);
    }

    @Override
    void execute() {
        MakerInterface mi = this.holder.getMaker();
        MediaRecorder mediaRecorder = engine.getMediaRecorder();

        // MediaRecorder.pause throws IllegalStateException when called before the recorder has
        // started, and that case lands in the third catch.
        try {
            // Pause video recording
            mediaRecorder.pause();

            // Resume preview repeating
            if (!engine.isProcessorModeArCore()) {
                mi.startPreviewRepeating();
            }
        } catch (CamAccessException e) {
            Log.e("EmojiRequest", "CamAccessException : " + e.getMessage());
            engine.handleCamAccessException(e.getReason());
            setState(Engine.State.SHUTDOWN);
            cancel();

            return;
        } catch (InvalidOperationException e) {
            Log.e("EmojiRequest", "InvalidOperationException : " + e.getMessage());
            setState(Engine.State.SHUTDOWN);
            cancel();

            return;
        } catch (IllegalStateException e) {
            Log.e("EmojiRequest", "Could not pause media recorder. " + e.getMessage());
            engine.getRecordingEventListener().onRecordingFailed(Engine.ERROR_RECORDING_FAIL);
            cancel();
            return;
        } finally {
            // Runs on every path, including the early returns in the catch blocks, so the camera
            // audio restriction is switched off whatever happens.
            engine.enableCameraAudioRestriction(false);
        }

        // Reached only when the try block completed without an exception.
        engine.getRecordingEventListener().onRecordingPaused();
    }

    @Override
    boolean isCaptureStateAllowed(final Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.RECORDING;
    }

    @Override
    boolean isStateAllowed(final Engine.State state) {
        return state == Engine.State.PREVIEWING;
    }
}
