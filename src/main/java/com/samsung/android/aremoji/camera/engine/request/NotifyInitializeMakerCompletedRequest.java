/*
 * Delivers the onInitializeMakerCompleted event to the generic event listener on the UI thread,
 * and accepts any engine state or capture state.
 */
package com.samsung.android.aremoji.camera.engine.request;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;

class NotifyInitializeMakerCompletedRequest extends Request {

    NotifyInitializeMakerCompletedRequest(final MakerHolder holder, final InternalEngine engine,
                                                 final RequestId requestId) {
        super(holder, engine, requestId);
    }

    @Override
    void execute() {
        // The listener is not called here; the callback runs later on the UI thread.
        engine.postToUiThread(this::notifyInitializeMakerCompleted);
    }

    private void notifyInitializeMakerCompleted() {
        // If the engine or its listener is null, the event is dropped with no error.
        if (engine != null && engine.getGenericEventListener() != null) {
            engine.getGenericEventListener().onInitializeMakerCompleted();
        }
    }

    @Override
    boolean isCaptureStateAllowed(final Engine.CaptureState captureState) {
        return true;
    }

    @Override
    boolean isStateAllowed(final Engine.State state) {
        return true;
    }
}
