/*
 * Stops MediaRecorder recording while capture is RECORDING or STARTING and the engine is
 * PREVIEWING or SHUTDOWN, marking capture STOPPING beforehand. When the recording manager is in
 * RECORD_STOPPING outside ARCore mode, the maker's repeating preview is restarted before the
 * recorder stops. Errors force SHUTDOWN and cancel; a runtime failure also reports
 * ERROR_RECORDING_FAIL. The finally block always releases system key events, posts the finished
 * event unless a restart is pending, sends stopped or stop-and-restarting when isDone is false,
 * and resets capture to IDLE.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.media.MediaRecorder;
import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.aremoji.camera.interfaces.RecordingManager;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;

class StopVideoRecordingRequest extends Request {
    StopVideoRecordingRequest(MakerHolder holder, InternalEngine engine, RequestId id) {
        super(holder, engine, id);
    }

    /**
     * Runs on the UI thread through postToUiThread and forwards to the generic event listener.
     */
    private void notifyVideoRecordingFinished() {
        engine.getGenericEventListener().onVideoRecordingFinished();
    }

    @Override
    Engine.CaptureState getPreCaptureState() {
        return Engine.CaptureState.STOPPING;
    }

    @Override
    boolean isCaptureStateAllowed(Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.RECORDING || captureState == Engine.CaptureState.STARTING;
    }

    @Override
    boolean isStateAllowed(Engine.State state) {
        return state == Engine.State.PREVIEWING || state == Engine.State.SHUTDOWN;
    }

    @Override
    void execute() {
        MakerInterface maker = holder.getMaker();
        MediaRecorder mediaRecorder = engine.getMediaRecorder();
        engine.getCameraContext().requestSystemKeyEvents(true);

        try {
            // Repeating preview is restarted only in the RECORD_STOPPING state and never in ARCore
            // mode, where StartVideoRecordingRequest did not restart it either.
            if (engine.getRecordingManager().getRecordingState() == RecordingManager.RecordingState.RECORD_STOPPING) {
                if (!engine.isProcessorModeArCore()) {
                    maker.startPreviewRepeating();
                }
            }
            mediaRecorder.stop();
        } catch (CamAccessException e) {
            Log.e("EmojiRequest", "CamAccessException : " + e.getMessage());
            engine.handleCamAccessException(e.getReason());
            setState(Engine.State.SHUTDOWN);
            cancel();
        } catch (InvalidOperationException e) {
            Log.e("EmojiRequest", "InvalidOperationException : " + e.getMessage());
            setState(Engine.State.SHUTDOWN);
            cancel();
        } catch (RuntimeException e) {
            Log.e("EmojiRequest", "Could not stop media recorder. " + e.getMessage());
            engine.getRecordingEventListener().onRecordingFailed(Engine.ERROR_RECORDING_FAIL);
            setState(Engine.State.SHUTDOWN);
            cancel();
        } finally {
            engine.getCameraContext().requestSystemKeyEvents(false);

            // The finished event is skipped during a restart, so a stop that is followed by a
            // restart does not report the recording as finished.
            if (!engine.isRecordingRestarting()) {
                engine.postToUiThread(this::notifyVideoRecordingFinished);
            }
            // Stop callbacks are sent only while isDone is false, and the restart flag chooses
            // between stop-and-restarting and stopped.
            if (!isDone()) {
                if (engine.isRecordingRestarting()) {
                    engine.getRecordingEventListener().onRecordingStopAndRestarting();
                } else {
                    engine.getRecordingEventListener().onRecordingStopped();
                }
            }

            // Capture returns to IDLE on every path, including errors.
            setCaptureState(Engine.CaptureState.IDLE);
        }
    }
}
