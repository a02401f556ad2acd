/*
 * Opens the camera with the stored id through the shared CameraHolder, with the engine's camera
 * state callback on the MakerHolder's callback handler. The request runs alone, cannot be
 * cancelled, starts only in IDLE or AR_CORE, and declares OPENING as its expected state. A
 * CamAccessException passes its reason to the engine and ends the request in SHUTDOWN; otherwise
 * the request records OPENED.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import android.util.Log;

import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.sec.android.app.TraceWrapper;

class OpenCameraRequest extends Request {
    private final int cameraId;

    OpenCameraRequest(MakerHolder holder, Engine engine, RequestId id, int cameraId) {
        super(holder, engine, id);
        this.cameraId = cameraId;
    }

    @Override
    void execute() {
        TraceWrapper.asyncTraceBegin("OpenCameraRequest", 0);
        Log.i(Constants.PERFORMANCE_TAG, "Device - OpenCameraRequest(ID:"+cameraId+") : Start["+System.currentTimeMillis()+"]");
        CameraHolder cameraHolder = CameraHolder.instance(engine.getApplicationContext());
        try {
            // The callback handler is read at this point, so startCallbackHandler must have run
            // beforehand for a non-null handler to be passed.
            cameraHolder.openCamera(cameraId, engine.getCameraStateCallback(),
                    this.holder.getCallbackHandler());
        } catch (CamAccessException e) {
            Log.e("ProfileRequest", "CamAccessException : " + e.getMessage());
            engine.handleCamAccessException(e.getReason());
            setState(Engine.State.SHUTDOWN);
            markDone();
            return;
        }
        // Reached only if openCamera returned without throwing.
        setState(Engine.State.OPENED);
    }

    @Override
    Engine.State getExpectedState() {
        return Engine.State.OPENING;
    }

    @Override
    boolean isExclusive() {
        return true;
    }

    @Override
    boolean isCancelable() {
        return false;
    }

    @Override
    boolean canRunIn(Engine.State state) {
        return (state == Engine.State.IDLE || state == Engine.State.AR_CORE);
    }

    @Override
    void onCancel() {
        setState(Engine.State.SHUTDOWN);
    }

    @Override
    void onAbort() {
        setState(Engine.State.SHUTDOWN);
    }
}
