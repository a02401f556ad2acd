/*
 * Sizes and places the camera preview view inside its ConstraintLayout and tells registered
 * listeners when the layout changes. The engine calls changePreviewSurfaceSize from its queued
 * resize step, and every path through it calls engine.notifyChangePreviewSurfaceSize so the
 * waiting request is released. Listener notifications are posted to the main thread and coalesced
 * into at most one pending run.
 */
package com.samsung.android.aremoji.home.profile.camera;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.home.profile.camera.interfaces.Engine;
import com.samsung.android.aremoji.home.profile.camera.interfaces.PreviewLayoutManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PreviewLayoutManagerImpl implements PreviewLayoutManager {

    private static final String TAG = "PreviewLayoutManagerImpl";

    private final Context context;
    private final Engine engine;
    private final View previewView;
    private final Handler mainHandler;

    /**
     * Copy-on-write, so a listener can unregister itself during notifyPreviewLayoutChanged without
     * breaking the iteration.
     */
    private final List<PreviewLayoutManager.PreviewLayoutChangedListener> previewLayoutListeners = new CopyOnWriteArrayList<>();

    private final Runnable layoutUpdateRunnable = () -> notifyPreviewLayoutChanged();

    public PreviewLayoutManagerImpl(Context context, Engine engine, View previewView) {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.context = context;
        this.engine = engine;
        this.previewView = previewView;
    }

    private void notifyPreviewLayoutChanged() {
        Log.v(TAG, "notifyPreviewLayoutChangedEvent : start");
        previewLayoutListeners.forEach(PreviewLayoutChangedListener::onPreviewLayoutChanged);
        Log.v(TAG, "notifyPreviewLayoutChangedEvent : end");
    }

    private void applyPreviewLayout(Rect previewLayoutRect) {
        Log.d(TAG, "setPreviewLayout : " + previewLayoutRect.toString());
        // The cast requires the preview view's parent to be a ConstraintLayout. Only width,
        // height, top margin and start margin are set.
        final ConstraintLayout.LayoutParams previewViewLayoutParams =
                (ConstraintLayout.LayoutParams) previewView.getLayoutParams();
        previewViewLayoutParams.width = previewLayoutRect.width();
        previewViewLayoutParams.height = previewLayoutRect.height();
        previewViewLayoutParams.topMargin = previewLayoutRect.top;
        previewViewLayoutParams.setMarginStart(previewLayoutRect.left);
        previewView.setLayoutParams(previewViewLayoutParams);
    }

    @Override
    public Rect calculatePreviewLayoutRect() {
        // Always a square at the origin. For example, a 300px dimension gives Rect(0, 0, 300,
        // 300).
        final int previewSize = (int) context.getResources().getDimension(R.dimen.profile_preview_layout_size);
        final int x = 0;
        final int y = 0;
        Log.i(TAG, "calculatePreviewLayoutRect"
                + " - x : " + x + ", y : " + y + ", w : " + previewSize + ", h : " + previewSize);
        return new Rect(x, y, x + previewSize, y + previewSize);
    }

    @Override
    public void changePreviewSurfaceSize(final Rect previewLayoutRect, final Size previewCameraSize) {
        // Even when nothing changes, the engine is still notified so its pending resize request
        // completes.
        if (!isChangePreviewSurfaceSizeRequired(previewLayoutRect, previewCameraSize)) {
            Log.w(TAG, "changePreviewSurfaceSize - ignore this case because preview rect and size are the same with previous one.");
            engine.notifyChangePreviewSurfaceSize();
            return;
        }
        Log.v(TAG, "changePreviewSurfaceSize - fixed preview size : " + previewCameraSize.toString());
        engine.setFixedSurfaceSize(previewCameraSize.getWidth(), previewCameraSize.getHeight());
        previewView.setVisibility(View.INVISIBLE);
        // The rebuilt rect has the same bounds as previewLayoutRect. The view is hidden and
        // re-shown around the layout change.
        applyPreviewLayout(new Rect(previewLayoutRect.left,
                previewLayoutRect.top, previewLayoutRect.left + previewLayoutRect.width(),
                previewLayoutRect.top + previewLayoutRect.height()));
        previewView.setVisibility(View.VISIBLE);
        // Removing before posting collapses repeated calls into one listener notification on the
        // main thread.
        mainHandler.removeCallbacks(layoutUpdateRunnable);
        mainHandler.post(layoutUpdateRunnable);
        engine.notifyChangePreviewSurfaceSize();
    }

    @Override
    public boolean isChangePreviewSurfaceSizeRequired(Rect previewLayoutRect, Size previewCameraSize) {
        // A change is needed unless both the view bounds and the engine's stored fixed size
        // already match. The bounds are read from the view's last layout, not from params just
        // set.
        final boolean isNeeded = !(getPreviewLayoutRect().equals(previewLayoutRect)
                && engine.getFixedSurfaceSize().equals(previewCameraSize));
        Log.w(TAG, "isChangePreviewSurfaceSizeRequired : " + isNeeded);
        return isNeeded;
    }

    @Override
    public void registerPreviewLayoutChangedListener(PreviewLayoutChangedListener listener) {
        this.previewLayoutListeners.add(listener);
        listener.onPreviewLayoutChanged(); // notify the new listener right away
    }

    @Override
    public void updatePreviewLayout() {
        // Uses the fixed square layout rather than a caller-given rect, and does not touch the
        // surface's fixed size.
        applyPreviewLayout(calculatePreviewLayoutRect());
        mainHandler.removeCallbacks(layoutUpdateRunnable);
        mainHandler.post(layoutUpdateRunnable);
    }

    @Override
    public Rect getPreviewLayoutRect() {
        // Returns a new Rect each call, so callers may change it without affecting the view.
        return new Rect(
                previewView.getLeft(),
                previewView.getTop(),
                previewView.getRight(),
                previewView.getBottom()
        );
    }

    @Override
    public void unregisterPreviewLayoutChangedListener(PreviewLayoutChangedListener listener) {
        this.previewLayoutListeners.remove(listener);
    }
}
