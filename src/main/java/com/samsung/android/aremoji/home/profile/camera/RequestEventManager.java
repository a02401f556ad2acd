/*
 * Detects when a start-preview request has taken effect on the camera device and signals the
 * engine's request queue. onStartPreviewRequested records the request's sequence id.
 * onPreviewRequestApplied fires once an applied id reaches that value: it ends the trace, logs the
 * time, notifies START_PREVIEW and resets the id, so each start is reported once. The other
 * callbacks only log.
 */
package com.samsung.android.aremoji.home.profile.camera;

import android.util.Log;

import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.aremoji.home.profile.camera.request.RequestId;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PreviewStateCallback;
import com.sec.android.app.TraceWrapper;

public class RequestEventManager implements Engine.RequestEventListener,
        PreviewStateCallback {

    private final CameraEngine engine;

    /**
     * -1 means no start-preview request is pending.
     */
    private int startPreviewSequenceId = -1;

    RequestEventManager(CameraEngine engine) {
        this.engine = engine;
    }

    private static void doNothing() {

    }

    @Override
    public void onPreviewRequestApplied(int previewRequestId, CamDevice camDevice) {
        Log.d("RequestEventManager",
                "onPreviewRequestApplied : sequenceId = " + previewRequestId
                        + ", mStartPreviewSequenceId = "
                        + startPreviewSequenceId);
        // Example: with a stored id of 5, an applied id of 4 is ignored, while 5 or 7 triggers the
        // notification and resets the stored id to -1.
        if (startPreviewSequenceId != -1 && startPreviewSequenceId <= previewRequestId) {
            TraceWrapper.asyncTraceEnd("StartPreviewRequest", 0);
            Log.i(Constants.PERFORMANCE_TAG,
                    "Device - " + "StartPreviewRequest" + " : "
                            + "End[" + System.currentTimeMillis() + "]");
            engine.getRequestQueue().notifyRequest(RequestId.START_PREVIEW);
            startPreviewSequenceId = -1;
        }
    }

    @Override
    public void onPreviewRequestError(int previewRequestId, CamDevice camDevice) {
        Log.d("RequestEventManager", "onPreviewRequestError : " + previewRequestId);
    }

    @Override
    public void onPreviewRequestRemoved(int previewRequestId, CamDevice camDevice) {
        Log.d("RequestEventManager", "onPreviewRequestRemoved : " + previewRequestId);
    }

    @Override
    public void onStartPreviewRequested(int sequenceId) {
        Log.d("RequestEventManager", "onStartPreviewRequested : " + sequenceId);
        // A newer start request replaces any still-pending id.
        startPreviewSequenceId = sequenceId;
        engine.postToUiThread(RequestEventManager::doNothing);
    }

    @Override
    public void onApplySettingsRequested(int requestId) {
        Log.d("RequestEventManager", "onApplySettingsRequested : " + requestId);
    }
}
