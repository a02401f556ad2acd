/*
 * Defines the main emoji panel's View and Presenter, covering photo and video capture, recording
 * pause, resume and stop, the timer, camera switching and a snap-scrolled contents navigator. The
 * view switches between single- and multi-avatar shutter buttons and shows recording and
 * restriction toasts. It also tracks character item downloads per index. The presenter handles
 * capture and recording requests, content snaps, gallery clicks, panel positioning and new emoji
 * installs.
 */
package com.samsung.android.aremoji.camera.contract;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;

public interface EmojiPanelContract {
    public interface View extends BaseView<Presenter> {
        ImageView getImageThumbnailView();
        void startSwitchCameraAnimation();
        void enableSwitchCameraButton();
        void disableSwitchCameraButton();
        void showEmptyGalleryImage();
        void cancelShutterAnimation();
        void showPauseButton();
        void showResumeButton();
        void updateGalleryButton(Drawable imageDrawable);
        void setContents(int index);
        boolean isContentNavigatorVisible();
        void showContentsNavigator();
        void hideContentsNavigator();
        void showSingleAvatarShutterButtonWithoutAnimation();
        void showSingleAvatarShutterButton();
        void showMultiAvatarShutterButton();
        void setMultiAvatarMode(boolean multiAvatarMode);
        void resetViewsForRecording(boolean recordingStarted);
        void showRecordingMaxDurationToast();
        void setSnap(int index);
        void showTimerProgressLayout(boolean isVideoMode);
        void hideTimerProgressLayout();
        void updateShutterFocusView(boolean isContentsSelected);
        void startDownloadCharacterItemAnimation(int index);
        void updateDownloadCharacterItemProgress();
        /**
         * Progress is set per item index, apart from the download animation and the general
         * progress refresh declared above.
         */
        void setDownloadCharacterItemProgress(int index, int progress);
        void updateContents(String currentMode);
        void showRecordRestrictionDuringCallToast();
        void updateSwitchCameraContentDescriptionForTablet(int lensFacing);

        void updateLayoutDirection();
    }

    public interface Presenter extends BasePresenter {
        void takePicture();
        /**
         * Returns a boolean, unlike takePicture and the pause, resume and stop handlers.
         */
        boolean startRecording();
        void handlePauseRecording();
        void handleStopRecording();
        void handleResumeRecording();
        void handleSwitchCameraClicked();
        boolean isTimerEnabled();
        void handleTimerStopButtonClicked();
        void handlePreviousContentSnap();
        void handleNextContentSnap();
        void handleGalleryClicked();

        void handleContentsSnapped(int index);
        /**
         * The panel position can be set directly or from an emoji id.
         */
        void setEmojiPanelPosition(int panelPosition);
        void setEmojiPanelPositionFromId(int emojiId);
        void handleDownloadCharacterItemSelected(int index);

        void setNewEmojiInstalled(String availableModelId);
        /**
         * Returns a boolean, unlike handleDownloadCharacterItemSelected.
         */
        boolean handleCreateMyEmojiItemSelected();
    }
}
