/*
 * Opens the camera through CameraHolder with the engine's camera device callback on the holder's
 * handler, and records OPENED on success. A CamAccessException is passed to the engine, records
 * SHUTDOWN and cancels the request. It shares the states of the ARCore open request: target
 * OPENING, accepted from IDLE or AR_CORE while capture is IDLE, and SHUTDOWN on failure or
 * cleanup.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.ActivityContext;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.sec.android.app.TraceWrapper;

class OpenCameraRequest extends Request {

    private int cameraId;

    OpenCameraRequest(final MakerHolder holder, final InternalEngine engine, final RequestId requestId,
                      final int cameraId) {
        super(holder, engine, requestId);

        this.cameraId = cameraId;
    }

    @Override
    void execute() {
        TraceWrapper.asyncTraceBegin("OpenCameraRequest", 0);
        Log.i("ARCameraPerformance", "Device - OpenCameraRequest(ID:" + cameraId + ") : Start[" +
                System.currentTimeMillis() + "]");

        ActivityContext context = engine.getCameraContext();
        CameraHolder cameraHolder = CameraHolder.instance(context.getContext());
        try {
            // OPENED is recorded as soon as openCamera returns without throwing.
            cameraHolder.openCamera(cameraId, engine.getCameraDeviceStateCallback(), holder.getHandler());
        } catch (CamAccessException e) {
            Log.e("EmojiRequest", "CamAccessException : " + e.getMessage());
            engine.handleCamAccessException(e.getReason());
            setState(Engine.State.SHUTDOWN);
            cancel();

            // Returning here keeps SHUTDOWN rather than falling through to OPENED.
            return;
        }
        setState(Engine.State.OPENED);
    }

    @Override
    Engine.State getTargetState() {
        return Engine.State.OPENING;
    }

    @Override
    boolean isSkippable() {
        return true;
    }

    /**
     * Not recoverable but skippable, the reverse of both base defaults.
     */
    @Override
    boolean isRecoverable() {
        return false;
    }

    @Override
    boolean isCaptureStateAllowed(final Engine.CaptureState captureState) {
        return captureState == Engine.CaptureState.IDLE;
    }

    @Override
    boolean isStateAllowed(final Engine.State state) {
        return state == Engine.State.IDLE || state == Engine.State.AR_CORE;
    }

    @Override
    void onFailure() {
        setState(Engine.State.SHUTDOWN);
    }

    @Override
    void onCleanup() {
        setState(Engine.State.SHUTDOWN);
    }
}
