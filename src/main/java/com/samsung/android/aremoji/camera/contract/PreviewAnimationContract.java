/*
 * Defines the preview animation View and Presenter. The view animates preview changes between two
 * rects and rotations toward a destination rect, each with a preview bitmap. It also updates an
 * overlay and plays a shutter animation. The presenter receives preview transitions as a
 * PreviewLayoutManager.TransitionState with source and target rects.
 */
package com.samsung.android.aremoji.camera.contract;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;
import com.samsung.android.aremoji.camera.interfaces.PreviewLayoutManager;

public interface PreviewAnimationContract {
    public interface View extends BaseView<Presenter> {
        void startPreviewChangeAnimation(Rect from, Rect dst,  Bitmap preview);
        void startPreviewRotateAnimation(Rect dst, Rect bottomPanelArea, Bitmap preview);
        /**
         * Asks for the change animation to be removed, rather than starting a reverse one.
         */
        void requestRemovePreviewChangeAnimation();
        void updateOverlayView(Rect dst);
        void startShutterAnimation();
    }

    public interface Presenter extends BasePresenter {
        void updatePreviewTransition(PreviewLayoutManager.TransitionState state, Rect srcRect, Rect rect);
    }
}
