/*
 * Defines the recording indicator's View and Presenter. The view shows elapsed time in
 * milliseconds, switches the time background to red or not, shows or hides it, and relays out on
 * preview layout changes. The presenter supplies the camera preview rect.
 */
package com.samsung.android.aremoji.camera.contract;

import android.graphics.Rect;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;

public interface RecordingIndicatorContract {
    public interface View extends BaseView<Presenter> {
        void updateRecordingTime(int timeMillis);

        void setTimeBgColor(boolean isRed);

        void setTimeBgVisibility(boolean show);

        public void onPreviewLayoutChanged(Rect rect);

        public void changeLayout();
    }

    public interface Presenter extends BasePresenter {
        Rect getCameraPreviewRect();
    }
}
