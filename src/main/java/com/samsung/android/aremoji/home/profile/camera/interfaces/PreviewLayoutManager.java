/*
 * Computes the preview layout rectangle, decides whether the preview surface must be resized, and
 * applies the resize. ChangePreviewSurfaceSizeRequest calls calculatePreviewLayoutRect, passes the
 * engine's fixed surface size to isChangePreviewSurfaceSizeRequired, and only then calls
 * changePreviewSurfaceSize. Registered listeners hear about layout changes, and transition
 * listeners get START, TRANSIT and END steps with both the previous and the current rectangle.
 */
package com.samsung.android.aremoji.home.profile.camera.interfaces;

import android.graphics.Rect;
import android.util.Size;

public interface PreviewLayoutManager {

    enum TransitionState { START, TRANSIT, END }

    interface PreviewTransitionStateListener {
        void onPreviewTransitionState(TransitionState state,
                                      Rect previousLayoutRect,
                                      Rect currentLayoutRect);
    }

    interface PreviewLayoutChangedListener {
        void onPreviewLayoutChanged();
    }

    void updatePreviewLayout();
    void registerPreviewLayoutChangedListener(PreviewLayoutChangedListener listener);
    void unregisterPreviewLayoutChangedListener(PreviewLayoutChangedListener listener);

    Rect getPreviewLayoutRect();
    Rect calculatePreviewLayoutRect();
    boolean isChangePreviewSurfaceSizeRequired(Rect previewLayoutRect,
                                               Size fixedSurfaceSize);
    void changePreviewSurfaceSize(Rect previewLayoutRect,
                                  Size fixedSurfaceSize);
}
