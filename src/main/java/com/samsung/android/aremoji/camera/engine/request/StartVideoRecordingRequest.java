/*
 * Starts MediaRecorder recording while PREVIEWING with idle capture, marking capture STARTING
 * beforehand through getPreCaptureState and RECORDING on success. The constructor refreshes the
 * engine's content orientation, and execute passes it to the recorder as an orientation hint.
 * System key events are requested for the start and released in finally on every path. Camera
 * access and invalid operation errors force SHUTDOWN, while an IllegalStateException only reports
 * a start failure to the recording listener; each error path resets capture to IDLE and cancels.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.media.MediaRecorder;
import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;

class StartVideoRecordingRequest extends Request {
    StartVideoRecordingRequest(MakerHolder holder, InternalEngine engine, RequestId id) {
        super(holder, engine, id);
        // Orientation is taken when the request is built, before execute reads it for the hint.
        this.engine.updateOrientationForContent();
    }


    @Override
    Engine.CaptureState getPreCaptureState() {
        return Engine.CaptureState.STARTING;
    }

    @Override
    boolean isCaptureStateAllowed(Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.IDLE;
    }

    @Override
    boolean isStateAllowed(Engine.State state) {
        return state == Engine.State.PREVIEWING;
    }

    @Override
    void execute() {
        MakerInterface maker = holder.getMaker();
        MediaRecorder mediaRecorder = engine.getMediaRecorder();
        engine.getCameraContext().requestSystemKeyEvents(true);

        int previewCallbackId;
        try {
            // In ARCore processor mode the maker's repeating preview is not restarted, and
            // callback id 0 is reported instead.
            if (engine.isProcessorModeArCore()) {
                previewCallbackId = 0;
            } else {
                previewCallbackId = maker.startPreviewRepeating();
            }

            mediaRecorder.setOrientationHint(engine.getOrientationForContent());
            mediaRecorder.start();
        } catch (CamAccessException e) {
            Log.e("EmojiRequest", "CamAccessException : " + e.getMessage());
            engine.handleCamAccessException(e.getReason());
            setCaptureState(Engine.CaptureState.IDLE);
            setState(Engine.State.SHUTDOWN);
            cancel();
            return;
        } catch (IllegalStateException e) {
            Log.e("EmojiRequest", "Could not start media recorder. " + e.getMessage());
            setCaptureState(Engine.CaptureState.IDLE);
            engine.getRecordingEventListener().onRecordingFailed(Engine.ERROR_RECORDING_START_FAIL);
            cancel();
            return;
        } catch (InvalidOperationException e) {
            Log.e("EmojiRequest", "InvalidOperationException : " + e.getMessage());
            setCaptureState(Engine.CaptureState.IDLE);
            setState(Engine.State.SHUTDOWN);
            cancel();
            return;
        } finally {
            // This runs after each catch's return too, so the key events request is always
            // released.
            engine.getCameraContext().requestSystemKeyEvents(false);
        }

        engine.getRequestEventListener().onStartVideoRecordingRequested(previewCallbackId);

        // A restart and a fresh start get different listener callbacks; the capture state becomes
        // RECORDING only after the listener has been told.
        if (engine.isRecordingRestarting()) {
            engine.getRecordingEventListener().onRecordingRestarted();
        } else {
            engine.getRecordingEventListener().onRecordingStarted();
        }
        setCaptureState(Engine.CaptureState.RECORDING);
    }
}
