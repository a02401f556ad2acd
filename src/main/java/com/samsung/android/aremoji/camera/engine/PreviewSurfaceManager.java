/*
 * Owns the activity's camera_preview SurfaceView and turns its surface lifecycle into engine
 * requests. Creation marks the surface ready and wakes the WAIT_PREVIEW_SURFACE request.
 * Destruction clears the flag and, depending on the engine state, interrupts a pending connect or
 * queues a preview stop. setPreviewSize fixes the surface buffer size and records it for
 * getPreviewSize.
 */
package com.samsung.android.aremoji.camera.engine;

import android.content.res.Configuration;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.engine.request.RequestId;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.sec.android.app.TraceWrapper;
import com.samsung.android.compat.SemCompat;

class PreviewSurfaceManager {
    private final CameraContext cameraContext;
    private final CommonEngine engine;
    /**
     * Stays 0x0 until setPreviewSize is first called.
     */
    private Size previewSize = new Size(0, 0);
    /**
     * Set and cleared only by the surface callbacks below; read through isSurfaceReady.
     */
    private boolean surfaceReady = false;
    private final SurfaceHolder.Callback2 surfaceCallback = new SurfaceHolder.Callback2() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // The CreateSurface trace is ended only for a portrait-shaped surface: 1080x2340 ends
            // it, 2340x1080 does not.
            if (height > width) {
                TraceWrapper.asyncTraceEnd("CreateSurface", 0);
                Log.i("ARCameraPerformance", "Surface - CreateSurface : End[" + System.currentTimeMillis() + "]");
            }
            Log.d("ARPreviewSurfaceManagerImpl", "surfaceChanged : width=" + width + " height=" + height);
            surfaceView.setVisibility(View.VISIBLE);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Log.d("ARPreviewSurfaceManagerImpl", "surfaceCreated");
            PreviewSurfaceManager.this.surfaceReady = true;
            PreviewSurfaceManager.this.engine.getRequestQueue().notifyRequest(RequestId.WAIT_PREVIEW_SURFACE);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Log.d("ARPreviewSurfaceManagerImpl", "surfaceDestroyed");
            PreviewSurfaceManager.this.surfaceReady = false;
            // Any other state leaves the request queue untouched.
            switch (PreviewSurfaceManager.this.engine.getCurrentState()) {
                case CONNECTING:
                    PreviewSurfaceManager.this.engine.getRequestQueue().interruptRequest(RequestId.CONNECT_MAKER);
                    return;
                case PREVIEWING:
                    PreviewSurfaceManager.this.engine.getRequestQueue().addRequest(RequestId.STOP_PREVIEW);
                    return;
                default:
                    return;
            }
        }

        @Override
        public void surfaceRedrawNeeded(SurfaceHolder holder) {
            Log.d("ARPreviewSurfaceManagerImpl", "surfaceRedrawNeeded");
        }
    };
    private SurfaceView surfaceView;

    PreviewSurfaceManager(final CommonEngine engine) {
        this.engine = engine;
        this.cameraContext = engine.getCameraContext();
        this.surfaceView = (SurfaceView) this.cameraContext.getActivity().findViewById(R.id.camera_preview);
        SurfaceHolder holder = this.surfaceView.getHolder();
        // The callback is registered only when the view returns a holder; without it no ready or
        // destroy events arrive here.
        if (holder != null) {
            holder.addCallback(this.surfaceCallback);
        }
    }

    /**
     * The holder's fixed size sets the surface buffer size apart from the view's layout size. In
     * landscape the render node position is also reset.
     */
    void setPreviewSize(int width, int height) {
        this.previewSize = new Size(width, height);
        getSurfaceHolder().setFixedSize(width, height);
        if (isLandscape()) {
            resetRenderNodePosition();
        }
    }

    private boolean isLandscape() {
        return this.cameraContext.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private void resetRenderNodePosition() {
        SemCompat.semResetRenderNodePosition(this.surfaceView);
    }

    Size getPreviewSize() {
        return this.previewSize;
    }

    SurfaceHolder getSurfaceHolder() {
        return this.surfaceView.getHolder();
    }

    SurfaceView getSurfaceView() {
        return this.surfaceView;
    }

    boolean isSurfaceReady() {
        return this.surfaceReady;
    }
}
