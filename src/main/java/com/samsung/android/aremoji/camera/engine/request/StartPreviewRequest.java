/*
 * Starts the maker's repeating preview from CONNECTED with idle capture, reporting
 * PREVIEW_STARTING as its target state. On success the preview callback id returned by the maker
 * goes to the request event listener and the state becomes PREVIEWING. A camera access, illegal
 * state or invalid operation failure forces SHUTDOWN and cancels. The cleanup and failure hooks
 * also set SHUTDOWN, so a cleaned-up or failed request ends in SHUTDOWN rather than the target
 * state.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.sec.android.app.TraceWrapper;

class StartPreviewRequest extends Request {
    StartPreviewRequest(MakerHolder holder, InternalEngine engine, RequestId id) {
        super(holder, engine, id);
    }

    @Override
    Engine.State getTargetState() {
        return Engine.State.PREVIEW_STARTING;
    }

    @Override
    boolean isSkippable() {
        return true;
    }

    @Override
    boolean isCaptureStateAllowed(Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.IDLE;
    }

    @Override
    boolean isStateAllowed(Engine.State state) {
        return state == Engine.State.CONNECTED;
    }

    @Override
    void execute() {
        MakerInterface maker = holder.getMaker();
        int previewCallbackId;
        try {
            // The trace section and timestamped log mark the start of preview for performance
            // measurement.
            TraceWrapper.asyncTraceBegin("StartPreviewRequest", 0);
            Log.i("ARCameraPerformance", "Device - StartPreviewRequest : Start[" + System.currentTimeMillis() + "]");
            previewCallbackId = maker.startPreviewRepeating();
        } catch (CamAccessException e) {
            Log.e("EmojiRequest", "CamAccessException : " + e.getMessage());
            engine.handleCamAccessException(e.getReason());
            setState(Engine.State.SHUTDOWN);
            cancel();
            return;
        } catch (IllegalStateException | InvalidOperationException e) {
            Log.e("EmojiRequest", "Exception : " + e.getMessage());
            setState(Engine.State.SHUTDOWN);
            cancel();
            return;
        }

        // The listener gets the callback id before the state becomes PREVIEWING.
        engine.getRequestEventListener().onStartPreviewRequested(previewCallbackId);
        setState(Engine.State.PREVIEWING);
    }

    @Override
    void onCleanup() {
        setState(Engine.State.SHUTDOWN);
    }

    @Override
    void onFailure() {
        setState(Engine.State.SHUTDOWN);
    }
}
