/*
 * Defines the notifier's View and Presenter. The view reacts to preview layout changes, toggles
 * the touch effect and the play-drawing, plane-recognition, human and avatar-position guides, and
 * places a location arrow. It labels faces per order index. The presenter supplies the camera
 * preview rect.
 */
package com.samsung.android.aremoji.camera.contract;

import android.graphics.Point;
import android.graphics.Rect;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;

public interface NotifierContract {
    public interface View extends BaseView<Presenter> {
        public void onPreviewLayoutChanged(Rect rect);
        void showTouchEffectView();
        void hideTouchEffectView();
        void setPlayDrawingGuideVisibility(boolean visibility);
        void setPlaneRecognitionGuideVisibility(boolean visibility);
        void setLocationArrowVisibility(boolean visibility);
        void setHumanGuideVisibility(boolean visibility);
        void setHumanGuideText(int resId);
        /**
         * order picks the face label; setFaceIdTextVisibility takes a View visibility, and
         * setFaceIdText the registration and tracking ids and a center point.
         */
        void setFaceIdTextVisibility(int order, int visibility);
        void setFaceIdText(int order, int regId, int trackId, Point center);
        /**
         * The arrow position is an int, separate from its visibility.
         */
        void setLocationArrowPosition(int position);
        void showAvatarPositionGuideText();
        void hideAvatarPositionGuideText();
    }

    public interface Presenter extends BasePresenter {
        Rect getCameraPreviewRect();
    }
}
