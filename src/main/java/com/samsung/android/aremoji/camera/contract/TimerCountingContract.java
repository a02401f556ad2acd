/*
 * Defines the presenter and view pair for the timer countdown. The presenter adds nothing to
 * BasePresenter. The view redraws for orientation, shows the image for each count and runs timed
 * animations.
 */
package com.samsung.android.aremoji.camera.contract;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;

public interface TimerCountingContract {
    interface Presenter extends BasePresenter {}

    interface View extends BaseView<Presenter> {
        void refreshTimerLayout(boolean isLandscape);

        void startProgressWheelAnimation(int duration);

        void changeTimerImage(int timerCount);

        void startOneShotTimerAnimation(int duration);
    }
}
