/*
 * Recomputes the preview layout rect and fixed surface size for the requested layout mode, then
 * asks the preview manager whether the surface must change. If no change is needed, the engine is
 * notified at once on the request thread. Otherwise the resize is posted to the UI thread and
 * execute returns without waiting for it. The request runs only in CONNECTING with capture IDLE,
 * may be skipped, and a failure moves the engine to SHUTDOWN.
 */
package com.samsung.android.aremoji.camera.engine.request;

import android.graphics.Rect;
import android.util.Log;
import android.util.Size;

import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.sec.android.app.TraceWrapper;

/**
 * Request for changing surface size of preview
 *
 * It changes AR Emoji preview surface size according to requested Layout mode.
 *
 * State transition  [CONNECTING] -> (CONNECTING)
 * Capture state     [IDLE] -> (IDLE)
 * If failed,        -> SHUTDOWN
 */
class ChangePreviewSurfaceSizeRequest extends Request {
    /**
     * Used twice: once on the request thread to decide, and again on the UI thread to apply.
     */
    private int layoutMode;
    private CameraContext cameraContext;

    /* package */ ChangePreviewSurfaceSizeRequest(MakerHolder holder, InternalEngine engine, RequestId requestId, int layoutMode) {
        super(holder, engine, requestId);
        this.layoutMode = layoutMode;
        this.cameraContext = engine.getCameraContext();
    }

    /* package */ @Override
    boolean isStateAllowed(Engine.State state) {
        return state == Engine.State.CONNECTING;
    }

    /* package */ @Override
    boolean isCaptureStateAllowed(Engine.CaptureState state) {
        return state == Engine.CaptureState.IDLE;
    }

    /* package */ @Override
    boolean isSkippable() {
        return true;
    }

    /* package */ @Override
    void onFailure() {
        setState(Engine.State.SHUTDOWN);
    }

    @Override
    /* package */ void execute() {
        TraceWrapper.traceBegin("ChangePreviewSurfaceSizeRequest");
        Log.i("ARCameraPerformance", "Surface - ChangePreviewSurfaceSize : Start[" + System.currentTimeMillis() + "]");

        Rect previewLayoutRect = cameraContext.getPreviewManager().calculatePreviewLayoutRect(layoutMode);
        Size previewSurfaceSize = engine.calculateFixedSurfaceSize(previewLayoutRect);

        // The preview manager compares the computed rect and size against the current preview to
        // decide whether to resize.
        if (!cameraContext.getPreviewManager().isChangePreviewSurfaceSizeRequired(previewLayoutRect, previewSurfaceSize)) {
            Log.v("EmojiRequest", "Changing surface size is not required. Return.");
            // The engine is notified even when nothing changes, as on the UI path when the camera
            // has stopped.
            engine.notifyChangePreviewSurfaceSize();
            Log.i("ARCameraPerformance", "Surface - ChangePreviewSurfaceSize : End[" + System.currentTimeMillis() + "]");
            TraceWrapper.traceEnd();
            return;
        }
        // The rect and size are not passed along. applyPreviewSurfaceSize recomputes them, so the
        // UI thread uses values current when it runs.
        engine.postToUiThread(this::applyPreviewSurfaceSize);
        // This end mark is logged once the resize is posted, not after it completes.
        Log.i("ARCameraPerformance", "Surface - ChangePreviewSurfaceSize : End[" + System.currentTimeMillis() + "]");
        TraceWrapper.traceEnd();
    }

    private void applyPreviewSurfaceSize() {
        TraceWrapper.traceBegin("ChangePreviewSurfaceSize");
        // The camera may stop between posting and running. In that case the engine is notified and
        // the surface is left unchanged.
        if (!cameraContext.isRunning()) {
            Log.d("EmojiRequest", "ChangePreviewSurfaceSize : ignore to set preview surface. Camera is not running");
            engine.notifyChangePreviewSurfaceSize();
        } else {
            Rect previewLayoutRect = cameraContext.getPreviewManager().calculatePreviewLayoutRect(layoutMode);
            Size previewSurfaceSize = engine.calculateFixedSurfaceSize(previewLayoutRect);
            // On this path the request itself sends no notification; only changePreviewSurfaceSize
            // is called.
            cameraContext.getPreviewManager().changePreviewSurfaceSize(previewLayoutRect, previewSurfaceSize);
        }
        TraceWrapper.traceEnd();
    }

}
