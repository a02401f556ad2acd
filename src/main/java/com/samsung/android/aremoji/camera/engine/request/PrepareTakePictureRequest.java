/*
 * Prepares a still capture by starting an autofocus trigger when the engine requires one and
 * ARCore processor mode is off, then marks the engine's AE/AF trigger state as REQUESTED. It
 * declares PREPARING as its pre-capture state and runs only while previewing with capture IDLE.
 * Camera access errors and invalid-operation errors record SHUTDOWN and cancel the request.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.hardware.camera2.CaptureRequest;
import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;

class PrepareTakePictureRequest extends Request {

    PrepareTakePictureRequest(final MakerHolder holder, final InternalEngine engine,
                             final RequestId requestId) {
        super(holder, engine, requestId);
    }

    @Override
    Engine.CaptureState getPreCaptureState() {
        return Engine.CaptureState.PREPARING;
    }

    @Override
    void execute() {
        MakerInterface mi = this.holder.getMaker();
        Log.i("ARCameraPerformance", "Capture - PrepareTakePictureRequest : Point[" + System.currentTimeMillis() + "]");

        try {
            // Trigger AF only when it is required and not in ARCore mode
            if (!engine.isProcessorModeArCore() && engine.isAutoFocusTriggerRequired()) {
                // If setAfTrigger throws, the trigger state below is not changed to REQUESTED.
                mi.setAfTrigger(CaptureRequest.CONTROL_AF_TRIGGER_START);

                engine.changeAfTriggerState(InternalEngine.AeAfTriggerState.REQUESTED);
            }
        } catch (CamAccessException e) {
            // Neither catch returns, because nothing after the try statement would run anyway.
            Log.e("EmojiRequest", "CamAccessException : " + e.getMessage());
            engine.handleCamAccessException(e.getReason());
            setState(Engine.State.SHUTDOWN);
            cancel();
        } catch (InvalidOperationException e) {
            Log.e("EmojiRequest", "InvalidOperationException : " + e.getMessage());
            setState(Engine.State.SHUTDOWN);
            cancel();
        }
    }

    @Override
    boolean isCaptureStateAllowed(final Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.IDLE;
    }

    @Override
    boolean isStateAllowed(final Engine.State state) {
        return state == Engine.State.PREVIEWING;
    }
}
