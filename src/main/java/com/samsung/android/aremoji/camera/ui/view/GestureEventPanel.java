/*
 * Feeds every touch to a CameraGestureManager and to a presenter, consumes all touches, and
 * forwards single taps and two scroll directions to the presenter once setGestureDetectorEnabled
 * has registered this panel as the gesture listener. setPresenter must come before any touch,
 * since presenter is used without a null check.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.samsung.android.aremoji.camera.contract.GestureEventPanelContract;
import com.samsung.android.aremoji.camera.provider.CameraGestureManager;

/**
 * A panel that handles gesture inputs via {@link CameraGestureManager}
 */

public class GestureEventPanel extends RelativeLayout implements GestureEventPanelContract.View, CameraGestureManager.GestureEventListener {
    private GestureEventPanelContract.Presenter presenter;
    private CameraGestureManager gestureManager;

    public GestureEventPanel(Context context) {
        super(context);
        initialize(context);
    }

    public GestureEventPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        gestureManager = new CameraGestureManager(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureManager != null) {
            gestureManager.onTouchEvent(event);
        }

        if (presenter.handleTouchEvent(event)) {
            if (gestureManager != null) {
                gestureManager.disableSwipeEvent();
            }
        }

        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return presenter.handleSingleTapConfirmed();
    }

    @Override
    public boolean onFlingDirection(int direction, int cameraOrientation) {
        return false;
    }

    @Override
    public boolean onScrollDirection(int direction) {
        // Only directions 2 and 0 are forwarded; any other direction returns false.
        if (direction == 2 || direction == 0) {
            return presenter.handleScrollDirection(direction);
        } else {
            return false;
        }
    }

    @Override
    public void handleOrientationChanged(int orientation) {

    }

    @Override
    public void handleFlexModeChanged(int flexMode, Rect bounds) {

    }

    @Override
    public void setGestureDetectorEnabled(boolean isEnabled) {
        if (gestureManager != null) {
            if (isEnabled) {
                gestureManager.registerGestureEventListener(this);
            } else {
                gestureManager.unregisterGestureEventListener(this);
            }
        }
    }

    @Override
    public void showView() {

    }

    @Override
    public void hideView() {

    }

    @Override
    public void rotateView(float rotateDegree) {

    }

    @Override
    public void setPresenter(GestureEventPanelContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
