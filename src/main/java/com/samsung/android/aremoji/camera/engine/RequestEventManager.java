/*
 * Bridges camera-device preview callbacks to engine listeners. onStartPreviewRequested remembers
 * the start request's sequence id, and onPreviewRequestApplied watches for that id or a later one.
 * When it arrives, the START_PREVIEW request is released and, on the UI thread, the ARCore session
 * is resumed if that processor mode is active and the generic, thumbnail and registered preview
 * listeners are notified. The other callbacks only log.
 */
package com.samsung.android.aremoji.camera.engine;

import android.util.Log;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.samsung.android.aremoji.camera.engine.request.RequestId;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.callback.PreviewStateCallback;
import com.sec.android.app.TraceWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RequestEventManager implements InternalEngine.RequestEventListener, PreviewStateCallback {
    private final CommonEngine engine;
    /**
     * Copy-on-write list: dispatch iterates a snapshot, so a listener added or removed during
     * notifyPreviewStarted does not disturb the loop.
     */
    private final List<Engine.PreviewEventListener> previewListeners = new CopyOnWriteArrayList<>();
    /**
     * -1 means no start-preview request is awaiting confirmation.
     */
    private int startPreviewSequenceId = -1;

    RequestEventManager(final CommonEngine engine) {
        this.engine = engine;
    }

    /**
     * Runs on the UI thread. A CameraNotAvailableException from resume is logged, and the
     * listeners are still notified.
     */
    private void notifyPreviewStarted() {
        if (this.engine.isProcessorModeArCore()) {
            try {
                if (this.engine.getArCoreSession() != null) {
                    Log.d("RequestEventManager", "ARCore session resume");

                    this.engine.getArCoreSession().resume();

                }
            } catch (CameraNotAvailableException e) {
                Log.e("RequestEventManager", "ARCore session resume exception : " + e);
            }
        }

        if (this.engine.getGenericEventListener() != null) {
            this.engine.getGenericEventListener().onStartPreviewCompleted();
        }

        for (Engine.ThumbnailEventListener cb : this.engine.getThumbnailEventListeners()) {
            cb.onThumbnailTaken();
        }

        for (Engine.PreviewEventListener cb : this.previewListeners) {
            cb.onStartPreviewCompleted();
        }
    }

    private void notifyStartPreviewRequested() {
        if (this.engine.getGenericEventListener() != null) {
            this.engine.getGenericEventListener().onStartPreviewRequested();
        }
    }

    void addPreviewListener(final Engine.PreviewEventListener listener) {
        // A listener already present is not added again, so it gets each event once.
        if (!this.previewListeners.contains(listener)) {
            this.previewListeners.add(listener);
        }
    }

    @Override
    public void onPreviewRequestApplied(int previewRequestId, CamDevice camDevice) {
        Log.d("RequestEventManager", "onPreviewRequestApplied : sequenceId = " + previewRequestId + ", mStartPreviewSequenceId = " + this.startPreviewSequenceId);
        int startSequenceId = this.startPreviewSequenceId;
        // Fires once per start request. With a start id of 7, applied id 5 is ignored and 8
        // triggers it; the reset to -1 then makes a later 9 ignored. Using <= rather than == lets
        // a later applied request confirm the start even if the exact id is never reported.
        if (startSequenceId != -1 && startSequenceId <= previewRequestId) {
            TraceWrapper.asyncTraceEnd("StartPreviewRequest", 0);
            Log.i("ARCameraPerformance", "Device - StartPreviewRequest : End[" + System.currentTimeMillis() + "]");
            this.engine.getRequestQueue().notifyRequest(RequestId.START_PREVIEW);
            this.engine.postToUiThread(() -> RequestEventManager.this.notifyPreviewStarted());
            this.startPreviewSequenceId = -1;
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
    public void onApplySettingsRequested(int requestId) {
        Log.d("RequestEventManager", "onApplySettingsRequested : " + requestId);
    }

    @Override
    public void onResumeVideoRecordingRequested(int requestId) {
        Log.d("RequestEventManager", "onResumeVideoRecordingRequested : " + requestId);
    }

    @Override
    public void onStartPreviewRequested(int requestId) {
        Log.d("RequestEventManager", "onStartPreviewRequested : " + requestId);
        // A new request overwrites any id still waiting, so only the latest start is confirmed.
        this.startPreviewSequenceId = requestId;
        this.engine.postToUiThread(() -> RequestEventManager.this.notifyStartPreviewRequested());
    }

    void removePreviewListener(final Engine.PreviewEventListener listener) {
        this.previewListeners.remove(listener);
    }

    @Override
    public void onStartVideoRecordingRequested(int requestId) {
        Log.d("RequestEventManager", "onStartVideoRecordingRequested : " + requestId);
    }
}
