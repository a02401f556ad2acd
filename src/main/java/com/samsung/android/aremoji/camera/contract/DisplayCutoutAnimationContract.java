/*
 * Defines a View that runs switch-effect and timer animations and lays itself out around the
 * display cutout for landscape or portrait. Its Presenter adds nothing beyond BasePresenter.
 */
package com.samsung.android.aremoji.camera.contract;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;

public interface DisplayCutoutAnimationContract {
    public interface View extends BaseView<Presenter> {
        public void startSwitchEffectAnimation();
        /**
         * The duration is a plain int; the interface fixes no unit.
         */
        public void startTimerAnimation(int duration);
        public void stopTimerAnimation();
        public void refreshDisplayCutoutLayout(boolean isLandscape);
    }

    public interface Presenter extends BasePresenter {
    }
}
