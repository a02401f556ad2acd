/*
 * Defines the option panel's View and Presenter. The view shows or hides the editor, background
 * and motion-sound buttons and a background selector, and reacts to AR emoji mode changes. The
 * presenter handles those clicks and toggles, and a gallery image chosen as background, and
 * reports the current background type and selected id.
 */
package com.samsung.android.aremoji.camera.contract;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;

public interface EmojiOptionPanelContract {
    public interface View extends BaseView<Presenter> {
        void hideEditorButton();
        void showEditorButton();
        void showBackgroundButton();
        void hideBackgroundButton();
        void setAdapter();
        void hideBackgroundSelector();
        void showBackgroundSelector();
        /**
         * Background ids flow both ways: the view marks a selection by id, and the presenter
         * reports the selected id.
         */
        void backgroundImageSelected(int backgroundId);
        boolean isBackgroundSelectorShown();
        void hideMotionSoundButton();
        void showMotionSoundButton();
        void arEmojiModeChanged(int arEmojiMode);

        void updateLayoutDirection();
    }

    public interface Presenter extends BasePresenter {
        void handleEditorButtonClicked();
        void handleBackgroundOptionButtonClicked();
        void handleBackgroundSelectorClicked(int id);
        void handleMotionSoundToggled(boolean isEnabled);
        void handleGalleryImageSelectedForBackground();

        int getBackgroundType();
        int getSelectedBackgroundId();
    }
}
