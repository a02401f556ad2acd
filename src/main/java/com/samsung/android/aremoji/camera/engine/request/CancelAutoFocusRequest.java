/*
 * Sends an autofocus-trigger cancel to the maker and marks the engine's AE/AF trigger state as
 * cancel requested, doing neither in ARCore mode. A failure shuts the engine state down and
 * cancels the request. It is allowed while previewing, with capture state idle, capturing or
 * recording.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.hardware.camera2.CaptureRequest;
import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;

class CancelAutoFocusRequest extends Request {
    @Override
    void execute() {
        MakerInterface mi = holder.getMaker();
        try {
            if (!engine.isProcessorModeArCore()) {
                mi.setAfTrigger(CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                // Recorded only after setAfTrigger returns, so a failed call leaves the trigger
                // state unchanged.
                engine.changeAfTriggerState(InternalEngine.AeAfTriggerState.CANCEL_REQUESTED);
            }
        } catch (CamAccessException ex) {
            Log.e("EmojiRequest", "CamAccessException : " + ex.getMessage());
            // Only the access failure is reported to the engine with its reason; both failures
            // shut down and cancel.
            engine.handleCamAccessException(ex.getReason());
            setState(Engine.State.SHUTDOWN);
            cancel();
        } catch (InvalidOperationException ex) {
            Log.e("EmojiRequest", "InvalidOperationException : " + ex.getMessage());
            setState(Engine.State.SHUTDOWN);
            cancel();
        }
    }

    CancelAutoFocusRequest(
            MakerHolder mh,
            InternalEngine engine,
            RequestId id) {
        super(mh, engine, id);
    }

    @Override
    boolean isCaptureStateAllowed(Engine.CaptureState cStateSnapshot) {
        return (cStateSnapshot == Engine.CaptureState.IDLE ||
                cStateSnapshot == Engine.CaptureState.CAPTURING ||
                cStateSnapshot == Engine.CaptureState.RECORDING);
    }

    @Override
    boolean isStateAllowed(Engine.State state) {
        return (state == Engine.State.PREVIEWING);
    }
}
