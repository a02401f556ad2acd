/*
 * Defines the bottom panel's View and Presenter. The view shows the gallery thumbnail or an
 * empty-gallery image, the switch-camera button and a snap-scrolled mode selector. The presenter
 * handles gallery and switch-camera clicks, thumbnail updates and mode snaps, either stepping to
 * the next or previous mode or reporting a snapped position.
 */
package com.samsung.android.aremoji.camera.contract;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;

public interface EmojiBottomPanelContract {
    public interface View extends BaseView<Presenter> {
        ImageView getImageThumbnailView();
        void onPreviewLayoutChanged(Rect rect);
        void showEmptyGalleryImage();
        void updateGalleryButton(Drawable drawable);
        void startSwitchCameraAnimation();
        void enableSwitchCameraButton();
        void disableSwitchCameraButton();
        void updateSwitchCameraContentDescription(int lensFacing);
        boolean isModeSelectorVisible();
        void setSnap(int position);
        void setScrollEnabled(boolean enabled);
        /**
         * The flag controls whether the play item is left out of the rebuilt mode list.
         */
        void refreshModeList(boolean hidePlayItem);
    }

    public interface Presenter extends BasePresenter {
        void handleNextModeSnap();
        void handlePreviousModeSnap();
        void handleSwitchCameraClicked();
        void updateThumbnail();
        void handleGalleryClicked();
        void handleModeSnapped(int modePosition);
    }
}
