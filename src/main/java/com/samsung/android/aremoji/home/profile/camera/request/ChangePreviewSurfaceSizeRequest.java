/*
 * Request that may run only while the engine is CONNECTING and runs exclusively. It works out the
 * layout rectangle and the fixed surface size. If no change is needed it calls
 * notifyChangePreviewSurfaceSize at once; otherwise it posts the resize to the UI thread, where
 * both values are worked out again and applied if the engine is still running, or the engine is
 * notified instead. Cancelling moves the state to SHUTDOWN.
 */
package com.samsung.android.aremoji.home.profile.camera.request;

import android.graphics.Rect;
import android.util.Log;
import android.util.Size;

import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.aremoji.home.profile.camera.interfaces.PreviewLayoutManager;
import com.sec.android.app.TraceWrapper;

class ChangePreviewSurfaceSizeRequest extends Request {
    private static final String TAG = "ChangePreviewSurfaceSizeRequest";
    private final PreviewLayoutManager previewLayoutManager;

    ChangePreviewSurfaceSizeRequest(MakerHolder makerHolder, Engine engine,
                                    RequestId requestId,
                                    PreviewLayoutManager previewLayoutManager) {
        super(makerHolder, engine, requestId);
        this.previewLayoutManager = previewLayoutManager;
    }


    @Override
    void execute() {
        TraceWrapper.traceBegin("ChangePreviewSurfaceSizeRequest");
        Log.i(Constants.PERFORMANCE_TAG, "Surface - ChangePreviewSurfaceSize : Start[" +
                System.currentTimeMillis() + "]");
        // This first calculation only decides whether a resize is needed; the posted task repeats
        // it.
        Rect previewLayoutRect = previewLayoutManager.calculatePreviewLayoutRect();
        Size fixedSurfaceSize = engine.calculateFixedSurfaceSize(previewLayoutRect);
        if (!previewLayoutManager.isChangePreviewSurfaceSizeRequired(
                previewLayoutRect, fixedSurfaceSize)) {
            Log.v(TAG, "Changing surface size is not required. Return.");
            // The engine is notified on this path too, so each execute ends either in a notify or
            // in a posted resize.
            engine.notifyChangePreviewSurfaceSize();
            Log.i(Constants.PERFORMANCE_TAG, "Surface - " +
                            "ChangePreviewSurfaceSize : End[" + System.currentTimeMillis() + "]");
            // Closes the trace opened at the top before the early return, keeping begin and end
            // paired.
            TraceWrapper.traceEnd();
            return;
        }
        // The resize runs later on the UI thread, so execute returns before the surface changes,
        // and its trace covers only the decision.
        engine.postToUiThread(() -> changePreviewSurfaceSizeNow());
        Log.i(Constants.PERFORMANCE_TAG, "Surface - ChangePreviewSurfaceSize : End[" +
                System.currentTimeMillis() + "]");
        TraceWrapper.traceEnd();
    }

    @Override
    boolean isExclusive() {
        return true;
    }

    @Override
    boolean canRunIn(Engine.State state) {
        return state == Engine.State.CONNECTING;
    }

    @Override
    void onCancel() {
        setState(Engine.State.SHUTDOWN);
    }

    private void changePreviewSurfaceSizeNow() {
        TraceWrapper.traceBegin("ChangePreviewSurfaceSize");
        if (engine.isRunning()) {
            // Recalculated because the layout may have changed between posting and running.
            Rect previewLayoutRect = previewLayoutManager.calculatePreviewLayoutRect();
            Size fixedSurfaceSize = engine.calculateFixedSurfaceSize(previewLayoutRect);
            previewLayoutManager.changePreviewSurfaceSize(
                    previewLayoutRect, fixedSurfaceSize);
        } else {
            // The engine is no longer running, so nothing is resized; it is still notified.
            Log.d(TAG, "ChangePreviewSurfaceSize : ignore to set preview surface." +
                    " Camera is not running");
            engine.notifyChangePreviewSurfaceSize();
        }
        TraceWrapper.traceEnd();
    }
}
