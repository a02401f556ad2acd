/*
 * A queued camera request that asks the engine for a picture of the current preview, tracing and
 * logging its start time, and allowed to run only while the engine is previewing.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import android.util.Log;

import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.sec.android.app.TraceWrapper;

class TakePreviewPictureRequest extends Request {

    TakePreviewPictureRequest(MakerHolder maker, Engine engine, RequestId id) {
        super(maker, engine, id);
        // Content orientation is updated at construction, before execute runs, not at capture
        // time.
        engine.updateOrientationForContent();
    }

    @Override
    void execute() {
        TraceWrapper.asyncTraceBegin("TakePreviewPictureRequest", 0);
        Log.i("ARCameraPerformance", "Capture - TakePreviewPictureRequest : Start[" +
                System.currentTimeMillis() +"]");

        engine.takePreviewPicture();
    }

    @Override
    boolean canRunIn(Engine.State state) {
        // In any other engine state this request cannot run.
        return state == Engine.State.PREVIEWING;
    }

    @Override
    boolean isExclusive() {
        // Exclusive, so the queue waits after execute until it is notified or times out.
        return true;
    }
}
