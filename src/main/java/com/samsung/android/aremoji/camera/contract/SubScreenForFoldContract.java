/*
 * Defines the presenter and view pair for a sub-screen shown through an Android Presentation. The
 * presenter takes one rear-selfie signal. The view handles the timer, the recording indicator and
 * time, shutter and progress animations, preview bitmaps and the swipe button, and it sets up and
 * releases the presentation.
 */
package com.samsung.android.aremoji.camera.contract;

import android.app.Presentation;
import android.graphics.Bitmap;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;

public interface SubScreenForFoldContract {

    interface Presenter extends BasePresenter {
        void onRearSelfieOn();
    }

    interface View extends BaseView<Presenter> {
        void setTimerVisibility(int visibility);

        void initPresentationView(Presentation presentation);

        void showRecordingIndicator();

        void hideRecordingIndicator();

        void changeTimerImage(int second);

        void startShutterAnimation();

        void startProgressWheelAnimation(int duration);

        void updateRecordingTime(int time);

        void updatePreview(Bitmap bitmap);

        void releasePresentation();

        void setSwipeButtonVisibility(int visibility);

        void setTimeBgColor(boolean isBrightColor);

        void setTimeBgVisibility(boolean isVisible);
    }
}
