/*
 * Defines a View that builds its content on a Presentation and releases it, and a Presenter
 * notified when rear selfie is turned off.
 */
package com.samsung.android.aremoji.camera.contract;

import android.app.Presentation;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;

public interface RearSelfieGuideContract {
    public interface View extends BaseView<Presenter> {
        void initPresentationView(Presentation presentation);
        void releasePresentation();
    }

    public interface Presenter extends BasePresenter {
        void onRearSelfieOff();
    }
}
