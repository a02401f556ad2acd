/*
 * Defines a View whose gesture detector can be switched on or off. Its Presenter takes raw touch
 * events, scroll directions and confirmed single taps, each returning a boolean.
 */
package com.samsung.android.aremoji.camera.contract;

import android.view.MotionEvent;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;

public interface GestureEventPanelContract {
    public interface View extends BaseView<Presenter> {
        void setGestureDetectorEnabled(boolean enabled);
    }

    public interface Presenter extends BasePresenter {
        boolean handleTouchEvent(MotionEvent event);
        boolean handleScrollDirection(int direction);
        boolean handleSingleTapConfirmed();
    }
}
