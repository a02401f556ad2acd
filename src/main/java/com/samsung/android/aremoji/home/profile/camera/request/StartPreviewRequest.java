/*
 * Starts the repeating preview from the CONNECTED state and holds the queue until the preview is
 * confirmed. The engine is set to PREVIEW_STARTING in beforeExecute, and PREVIEWING is recorded
 * once startPreviewRepeating returns; a failure, abort or cancel records SHUTDOWN instead.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import android.util.Log;

import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.sec.android.app.TraceWrapper;

class StartPreviewRequest extends Request {

    StartPreviewRequest(MakerHolder holder, Engine engine, RequestId requestId) {
        super(holder, engine, requestId);
    }

    @Override
    Engine.State getExpectedState() {
        return Engine.State.PREVIEW_STARTING;
    }

    /**
     * Exclusive, so after execute the queue waits for notifyRequest(START_PREVIEW), an interrupt
     * or the timeout.
     */
    @Override
    boolean isExclusive() {
        return true;
    }

    @Override
    boolean canRunIn(Engine.State state) {
        return state == Engine.State.CONNECTED;
    }

    @Override
    void execute() {
        MakerInterface maker = holder.getMaker();
        int repeatingRequest;

        try {
            TraceWrapper.asyncTraceBegin("StartPreviewRequest", 0);
            Log.i(Constants.PERFORMANCE_TAG, "Device - StartPreviewRequest : Start[" + System.currentTimeMillis() + "]");
            // The returned int is passed unchanged to onStartPreviewRequested.
            repeatingRequest = maker.startPreviewRepeating();
        } catch (CamAccessException e) {
            Log.e("ProfileRequest", "CamAccessException : " + e.getMessage());
            engine.handleCamAccessException(e.getReason());
            setState(Engine.State.SHUTDOWN);
            // Marking the request done keeps afterExecute from waiting for a signal, since it
            // waits only while the request is not done.
            markDone();
            return;
        } catch (IllegalStateException | InvalidOperationException e) {
            Log.e("ProfileRequest", "Exception : " + e.getMessage());
            setState(Engine.State.SHUTDOWN);
            markDone();
            return;
        }

        engine.getRequestEventListener().onStartPreviewRequested(repeatingRequest);
        setState(Engine.State.PREVIEWING);
    }

    @Override
    void onAbort() {
        setState(Engine.State.SHUTDOWN);
    }

    @Override
    void onCancel() {
        setState(Engine.State.SHUTDOWN);
    }
}
