/*
 * Defines the presenter and view pair for toast guides over the camera preview. The presenter
 * reports the camera preview rectangle, and the view is told of preview layout changes, shows a
 * guide by type and hides guides in groups.
 */
package com.samsung.android.aremoji.camera.contract;

import android.graphics.Rect;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;

public interface ToastGuideContract {
    /**
     * The kinds of guide that showCameraToastGuide can be asked to show. Hiding does not take a
     * type; it is split into auto-close, manual-close and all.
     */
    enum ToastGuideType {
        COVER_SCREEN_TOAST_GUIDE_ON,
        COVER_SCREEN_TOAST_GUIDE_OFF,
        MULTI_AVATAR_TIPS_TOAST_GUIDE
    }

    interface Presenter extends BasePresenter {
        Rect getCameraPreviewRect();
    }

    interface View extends BaseView<Presenter> {
        void setToastBgColor();

        void onPreviewLayoutChanged(Rect displayOrientedRect);

        boolean isTipsToastGuideShown();

        void showCameraToastGuide(ToastGuideType type);

        void hideAutoCloseToastGuide();

        void hideManualCloseToastGuide();

        void hideAllCameraToastGuide();

        void updateLayoutDirection();
    }
}
