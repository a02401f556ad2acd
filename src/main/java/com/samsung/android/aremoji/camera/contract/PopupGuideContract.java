/*
 * Defines a View that shows one PopupGuideType, hides the popup, reports whether it is shown and
 * updates its layout direction. Its Presenter adds nothing beyond BasePresenter.
 */
package com.samsung.android.aremoji.camera.contract;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;

public interface PopupGuideContract {
    /**
     * The four guide kinds showPopupGuide accepts; hidePopupGuide takes no type.
     */
    public static enum PopupGuideType {
        CREATE_AR_EMOJI_SHUTTER_POPUP,
        TAKE_PICTURE_SHUTTER_TEXT_POPUP,
        MINI_MOTION_MODE_POPUP,
        PLAY_DRAWING_POPUP
    }

    public interface View extends BaseView<Presenter> {
        public void showPopupGuide(PopupGuideType type);
        public void hidePopupGuide();
        public boolean isPopupGuideShown();
        public void updateLayoutDirection();
    }

    public interface Presenter extends BasePresenter {
    }
}
