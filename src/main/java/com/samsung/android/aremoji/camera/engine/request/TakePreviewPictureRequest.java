/*
 * Takes a still from the effect preview, accepted only while PREVIEWING with capture PREPARING.
 * Capture is marked CAPTURING beforehand, the engine takes the effect preview picture, and capture
 * then returns to IDLE. The constructor refreshes the content orientation before the request runs,
 * and the request reports itself skippable.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.sec.android.app.TraceWrapper;

class TakePreviewPictureRequest extends Request {
    TakePreviewPictureRequest(MakerHolder holder, InternalEngine engine, RequestId id) {
        super(holder, engine, id);
        this.engine.updateOrientationForContent();
    }

    @Override
    Engine.CaptureState getPreCaptureState() {
        return Engine.CaptureState.CAPTURING;
    }

    @Override
    boolean isSkippable() {
        return true;
    }

    @Override
    boolean isCaptureStateAllowed(Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.PREPARING;
    }

    @Override
    boolean isStateAllowed(Engine.State state) {
        return state == Engine.State.PREVIEWING;
    }

    @Override
    void execute() {
        TraceWrapper.asyncTraceBegin("TakePreviewPictureRequest", 0);
        Log.i("ARCameraPerformance", "Capture - TakePreviewPictureRequest : Start[" + System.currentTimeMillis() + "]");
        engine.takeEffectPreviewPicture();
        // IDLE is set as soon as takeEffectPreviewPicture returns, since this request has no error
        // path of its own.
        setCaptureState(Engine.CaptureState.IDLE);
    }
}
