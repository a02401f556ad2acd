/*
 * Defines a View and Presenter that both expose only setVoiceIndicatorVisibility for the voice
 * recognition indicator.
 */
package com.samsung.android.aremoji.camera.contract;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;

public interface IndicatorsContract {

    public interface View extends BaseView<Presenter> {
        /**
         * Set visibility of voice recognition indicator.
         */
        void setVoiceIndicatorVisibility(boolean visible);
    }

    public interface Presenter extends BasePresenter {
        void setVoiceIndicatorVisibility(boolean visible);
    }
}
