/*
 * Defines the preview action bar's View and Presenter. The view shows the capture-and-view and
 * sub-screen buttons, swaps the sub-screen icon for main-screen mode and relays out for a flex
 * mode. The presenter handles both button clicks and reports create mode.
 */
package com.samsung.android.aremoji.camera.contract;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;

public interface PreviewActionBarContract {
    public interface View extends BaseView<Presenter> {
        void showCaptureAndViewButton(boolean captureAndViewEnabled);
        void showSubScreenButton(boolean subScreenEnabled);
        void changeSubScreenButtonIcon(boolean isMainScreenMode);
        void refreshFlexModeLayout(int flexMode);

        void updateLayoutDirection();
    }

    public interface Presenter extends BasePresenter {
        void handleCaptureAndViewButtonClicked();
        void handleSubScreenButtonClicked();
        boolean isCreateMode();
    }
}
