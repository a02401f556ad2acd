/*
 * Cancels a video recording by putting the camera back on its repeating preview, which is skipped
 * in ARCore mode. It then resets the capture state, posts a recording-finished event to the UI
 * thread and reports the cancel to the recording event listener. Access, invalid-operation or
 * illegal-state failures shut the engine state down and cancel the request, but do not stop those
 * notifications.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;

class CancelVideoRecordingRequest extends Request {

    CancelVideoRecordingRequest(
            MakerHolder mh,
            InternalEngine engine,
            RequestId id) {
        super(mh, engine, id);
    }

    @Override
    Engine.CaptureState getPreCaptureState() {
        return Engine.CaptureState.STOPPING;
    }

    @Override
    void execute() {
        final MakerInterface mi = holder.getMaker();
        try {
            if (!engine.isProcessorModeArCore()) {
                // Returns the camera to the repeating preview request.
                mi.startPreviewRepeating();
            }
        } catch (CamAccessException ex) {
            Log.e("EmojiRequest", "CamAccessException : " + ex.getMessage());
            engine.handleCamAccessException(ex.getReason());
            setState(Engine.State.SHUTDOWN);
            cancel();
        } catch (InvalidOperationException ex) {
            Log.e("EmojiRequest", "InvalidOperationException : " + ex.getMessage());
            setState(Engine.State.SHUTDOWN);
            cancel();
        } catch (IllegalStateException ex) {
            // A third failure type is caught here, beyond the two the other requests handle, with
            // the same shutdown and cancel.
            Log.e("EmojiRequest", "IllegalStateException : " + ex.getMessage());
            setState(Engine.State.SHUTDOWN);
            cancel();
        } finally {
            // The finished event is posted to the UI thread and the capture state is reset on
            // every path, including after a failure.
            engine.postToUiThread(() -> notifyRecordingFinished());
            setCaptureState(Engine.CaptureState.IDLE);
        }
        // Called on every path, since no catch block returns, so the listener hears of the cancel
        // even when the preview restart failed.
        engine.getRecordingEventListener().onRecordingCancelled();
    }

    @Override
    boolean isCaptureStateAllowed(Engine.CaptureState cStateSnapshot) {
        return (cStateSnapshot == Engine.CaptureState.RECORDING ||
                cStateSnapshot == Engine.CaptureState.IDLE ||
                cStateSnapshot == Engine.CaptureState.STARTING);
    }

    @Override
    boolean isStateAllowed(Engine.State state) {
        // SHUTDOWN is accepted as well, so a recording can still be cancelled and reported after
        // the engine state has gone to shutdown.
        return (state == Engine.State.PREVIEWING || state == Engine.State.SHUTDOWN);
    }

    private void notifyRecordingFinished() {
        engine.getGenericEventListener().onVideoRecordingFinished();
    }
}
