/*
 * Turns gestures from the gesture panel view into camera actions. A confirmed single tap posts a
 * preview-touch event, a scroll switches camera, and raw touch events are forwarded to the engine.
 * start and stop only turn the view's gesture detector on and off. Tap and scroll share the
 * isGestureAvailable gate. Touch events are gated separately and require the engine to be in
 * PREVIEWING.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.util.Log;
import android.view.MotionEvent;

import com.samsung.android.aremoji.camera.contract.GestureEventPanelContract;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.provider.CameraGestureManager;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;

public class GestureEventPanelPresenter extends AbstractPresenter<GestureEventPanelContract.View>
        implements GestureEventPanelContract.Presenter {
    private static final String TAG = "GestureEventPanelPresenter";

    @Override
    public boolean handleSingleTapConfirmed() {
        Log.v(TAG, "handleSingleTapConfirmed");

        if (!isGestureAvailable()) {
            Log.w(TAG, "handleSingleTapConfirmed : Return, don't use gesture event now.");
            return false;
        }

        PresenterEvents.postEvent(PresenterEvents.Event.EVENT_PREVIEW_TOUCH);
        // Returns false even after posting the event, so the tap is never reported as consumed.
        return false;
    }

    @Override
    public boolean handleScrollDirection(int lastDirection) {
        Log.v(TAG, "handleScrollDirection");

        if (!isGestureAvailable()) {
            Log.w(TAG, "handleScrollDirection : Return, don't use gesture event now.");
            return false;
        }

        // The direction is stored in CameraGestureManager before the switch command runs.
        CameraGestureManager.setLastDirection(lastDirection);
        if (mCameraSettings.getCreateMode() == CameraSettings.CREATE_MODE_ON) {
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKER_SWITCH_CAMERA, "2");
        } else {
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_SWITCH_CAMERA_SWIPE);
        }
        // The result of the switch command is returned to the view unchanged.
        return mCameraContext.getCommandReceiver().onSwitchCameraSelect();
    }

    @Override
    public boolean handleTouchEvent(MotionEvent event) {
        // Don't use onTouchEvent while state is not preview.
        if (!mEngine.isCurrentState(Engine.State.PREVIEWING)) {
            Log.w(TAG, "Current state is not PREVIEWING, ignore onTouchEvent");
            // Blocked touches return true, so the event counts as consumed and goes no further.
            return true;
        }

        // If shutter is pressed, don't use onTouchEvent.
        if (mCameraContext.isShutterPressed()) {
           return true;
        }

        // While capturing and request captured, don't use onTouchEvent.
        if (mCameraContext.isCapturing() || mEngine.isCaptureRequested()) {
            return true;
        }

        // Only ACTION_DOWN posts the interaction event, so it fires once per gesture and not on
        // every move.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            PresenterEvents.postEvent(PresenterEvents.Event.EVENT_TOUCH_INTERACTION);
        }

        // Otherwise, the result is whatever the engine reports for the touch.
        if (mEngine.onActivityTouchEvent(event)) {
            return true;
        }
        return false;
    }

    public GestureEventPanelPresenter(CameraContext cameraContext, Engine engine,
                                      GestureEventPanelContract.View view) {
        super(cameraContext, engine, view);
    }

    @Override
    public void start() {
        mView.setGestureDetectorEnabled(true);
    }

    @Override
    public void stop() {
        mView.setGestureDetectorEnabled(false);
    }

    private boolean isGestureAvailable() {
        // Don't use gesture event when below condition is matched.
        // While recording is started, recording available check.
        if (mCameraContext.isRecording() || !mEngine.getRecordingManager().isRecordingControlAvailable()) {
            return false;
        }

        // While capturing, stop gesture event.
        if (mCameraContext.isCapturing()) {
            return false;
        }

        // Shutter is pressed, stop gesture event.
        if (mCameraContext.isShutterPressed()) {
            return false;
        }

        // While timer is running, stop gesture event.
        if (mEngine.getShutterTimerManager().isTimerRunning()) {
            return false;
        }

        return true;
    }

}
