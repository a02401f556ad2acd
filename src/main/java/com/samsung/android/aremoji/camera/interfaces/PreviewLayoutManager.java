/*
 * Declares how the preview's on-screen layout is computed and changed. It covers calculating a
 * layout Rect for a device orientation, keeping a current and a next layout rect, supplying a
 * display Matrix, and resizing the preview surface against a fixed surface size.
 * isChangePreviewSurfaceSizeRequired takes the same Rect and Size arguments as
 * changePreviewSurfaceSize. Layout changes and START, TRANSIT and END transition steps go to
 * registered listeners.
 */
package com.samsung.android.aremoji.camera.interfaces;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Size;

public interface PreviewLayoutManager {
    enum TransitionState {
        START,
        TRANSIT,
        END,
    }

    interface PreviewLayoutChangedListener {
        void onPreviewLayoutChanged();
    }

    interface PreviewTransitionStateListener {
        void onPreviewTransitionState(TransitionState state, Rect fromRect, Rect toRect);
    }

    int getCameraDisplayOrientation();
    void updatePreviewLayout(int deviceOrientation);
    /**
     * Overloaded on an int orientation versus a boolean full crop, so the argument's static type
     * chooses which overload runs.
     */
    void updatePreviewLayout(boolean isFullCrop);
    void updatePreviewTransition(TransitionState state,
                                 Rect fromRect, Rect toRect);
    void registerPreviewTransitionStateListener(PreviewTransitionStateListener listener);
    void unregisterPreviewTransitionStateListener(PreviewTransitionStateListener listener);

    Rect calculatePreviewLayoutRect(int deviceOrientation);
    Rect getPreviewLayoutRect();
    void setNextPreviewLayoutRect(Rect nextPreviewRect);
    Rect getNextPreviewLayoutRect();
    Matrix getPreviewDisplayMatrix();
    boolean isChangePreviewSurfaceSizeRequired(Rect rect, Size fixedSurfaceSize);
    void changePreviewSurfaceSize(Rect previewRect, Size fixedSurfaceSize);
    void registerPreviewLayoutChangedListener(PreviewLayoutManager.PreviewLayoutChangedListener listener);
    void unregisterPreviewLayoutChangedListener(PreviewLayoutManager.PreviewLayoutChangedListener listener);
}
