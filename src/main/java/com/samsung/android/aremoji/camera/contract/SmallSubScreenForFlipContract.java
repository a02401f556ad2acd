/*
 * Defines a View for a small sub screen shown on a Presentation. It mirrors the preview bitmap,
 * recording time in milliseconds, timer visibility and a wheel timer animation, a shutter
 * animation and the recording indicator. The view reports whether the timer animation runs. Its
 * Presenter adds nothing beyond BasePresenter.
 */
package com.samsung.android.aremoji.camera.contract;

import android.app.Presentation;
import android.graphics.Bitmap;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;

public interface SmallSubScreenForFlipContract {
    public interface View extends BaseView<Presenter> {
        void updatePreview(Bitmap preview);
        public void updateRecordingTime(int recordingTimeMillis);
        void setTimerVisibility(int visibility);
        void startShutterAnimation();

        void startWheelTimerAnimation(int totalTime);

        void setRecordingTickRecIcon(boolean show);

        void showRecordingIndicator();
        void hideRecordingIndicator();

        boolean isTimerAnimationRunning();

        /**
         * The view must be initialized with a Presentation before use and released with
         * releasePresentation.
         */
        public void initPresentationView(Presentation presentation);
        public void releasePresentation();
    }

    public interface Presenter extends BasePresenter {
    }
}
