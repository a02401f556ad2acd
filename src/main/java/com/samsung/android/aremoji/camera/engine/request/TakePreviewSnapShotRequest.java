/*
 * Takes an effect preview snapshot while PREVIEWING with capture IDLE or RECORDING. The snapshot
 * is taken only when the engine says the AR emoji processor is required; otherwise execute does
 * nothing. The request reports itself skippable and not recoverable, and an
 * InvalidOperationException forces SHUTDOWN and cancels.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.camera.core2.exception.InvalidOperationException;

class TakePreviewSnapShotRequest extends Request {
    TakePreviewSnapShotRequest(MakerHolder holder, InternalEngine engine, RequestId id) {
        super(holder, engine, id);
    }

    @Override
    boolean isSkippable() {
        return true;
    }

    @Override
    boolean isRecoverable() {
        return false;
    }

    @Override
    boolean isCaptureStateAllowed(Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.IDLE || captureState == Engine.CaptureState.RECORDING;
    }

    @Override
    boolean isStateAllowed(Engine.State state) {
        return state == Engine.State.PREVIEWING;
    }

    @Override
    void execute() {
        try {
            // When no processor is required, execute finishes with no snapshot, no state change
            // and no cancel.
            if (engine.isArEmojiProcessorRequired()) {
                engine.takeEffectPreviewSnapshot();
            }
        } catch (InvalidOperationException e) {
            Log.e("EmojiRequest", "InvalidOperationException : " + e.getMessage());
            setState(Engine.State.SHUTDOWN);
            cancel();
            return;
        }
    }
}
