/*
 * Cancels the pending autofocus and AE precapture triggers, except in ARCore mode, and returns the
 * capture state to idle. It is accepted only while previewing with capture state preparing. A
 * failure also shuts the engine state down and cancels the request.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.hardware.camera2.CaptureRequest;
import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.camera.core2.MakerInterface;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;

class CancelPrepareTakePictureRequest extends Request {
    @Override
    void execute() {
        MakerInterface mi = holder.getMaker();
        try {
            if (!engine.isProcessorModeArCore()) {
                // One maker call cancels both the AF trigger and the AE precapture trigger.
                mi.setAfAndAePreCaptureTrigger(CaptureRequest.CONTROL_AF_TRIGGER_CANCEL,
                        CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_CANCEL);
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
        } finally {
            // Runs on success, on failure and in ARCore mode alike, so the capture state leaves
            // PREPARING even after a shutdown.
            setCaptureState(Engine.CaptureState.IDLE);
        }
    }

    CancelPrepareTakePictureRequest(
            MakerHolder mh,
            InternalEngine engine,
            RequestId id) {
        super(mh, engine, id);
    }

    @Override
    boolean isCaptureStateAllowed(Engine.CaptureState cStateSnapshot) {
        return (cStateSnapshot == Engine.CaptureState.PREPARING);
    }

    @Override
    boolean isStateAllowed(Engine.State state) {
        return (state == Engine.State.PREVIEWING);
    }
}
