/*
 * Defines a View for a sub screen shown on a Presentation. It mirrors the preview bitmap,
 * recording time in milliseconds, timer visibility and image, a progress wheel over a duration in
 * milliseconds, the shutter animation, the time background and the recording indicator. Its
 * Presenter adds nothing beyond BasePresenter.
 */
package com.samsung.android.aremoji.camera.contract;

import android.app.Presentation;
import android.graphics.Bitmap;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;

public interface SubScreenForFlipContract {
    public interface View extends BaseView<Presenter> {
        void updatePreview(Bitmap preview);
        public void updateRecordingTime(int recordingTimeMillis);
        void setTimerVisibility(int visibility);
        void startShutterAnimation();

        void startProgressWheelAnimation(int durationMilliSeconds);

        /**
         * Takes the timer value in seconds, while recording time and wheel duration above are in
         * milliseconds.
         */
        void changeTimerImage(int second);

        void setTimeBgColor(boolean isRed);

        void setTimeBgVisibility(boolean show);

        void showRecordingIndicator();
        void hideRecordingIndicator();

        public void initPresentationView(Presentation presentation);
        public void releasePresentation();
    }

    public interface Presenter extends BasePresenter {
    }
}
