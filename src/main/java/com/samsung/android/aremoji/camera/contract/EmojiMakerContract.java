/*
 * Defines the View and Presenter for face-guided emoji creation. The view shows a face circle and
 * a detected-face guide and controls the switch-camera button. The presenter handles capture and
 * switch clicks, takes saved picture bytes or captured file details, and supplies the preview rect
 * with or without flex.
 */
package com.samsung.android.aremoji.camera.contract;

import android.graphics.Rect;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;

public interface EmojiMakerContract {
    public interface View extends BaseView<Presenter> {
        void setDetectedFaceGuide(boolean isDetectedFace);
        void refreshFaceCirclePosition();
        void enableSwitchCameraButton();
        void disableSwitchCameraButton();
        /**
         * Both getters take the same table-form-factor flag.
         */
        float getFaceCircleRadius(boolean isTableFormFactor);
        float getFaceCircleCenterY(boolean isTableFormFactor);
        boolean isVisible();
        void startSwitchCameraAnimation();

        void updateLayoutDirection();
    }

    public interface Presenter extends BasePresenter {
        void handleCaptureClicked();
        void handleSwitchCameraClicked();
        void onPictureSaved(byte[] bytes);
        /**
         * Its result is the kind of table-form-factor flag the view's face circle getters take.
         */
        boolean isTableModeEnabled();
        void onImageCaptured(String title, String filePath, boolean isMotion);
        Rect getCameraPreviewRect(boolean withFlex);
    }
}
