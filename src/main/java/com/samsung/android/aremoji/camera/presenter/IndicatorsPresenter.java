/*
 * Relays fold (flex) state changes to the indicators view between start and stop, and filters
 * voice indicator visibility requests through the current camera settings before passing them on.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.graphics.Rect;

import com.samsung.android.aremoji.camera.contract.IndicatorsContract;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;

public class IndicatorsPresenter extends AbstractPresenter<IndicatorsContract.View>
        implements IndicatorsContract.Presenter, CameraFlexStateManager.FlexStateChangedListener {

    public IndicatorsPresenter(CameraContext cameraContext, Engine engine,
                               IndicatorsContract.View view) {
        super(cameraContext, engine, view);
    }

    @Override
    public void start() {
        mCameraContext.getFlexStateManager().registerFlexStateChangedListener(this);
    }

    @Override
    public void stop() {
        mCameraContext.getFlexStateManager().unregisterFlexStateChangedListener(this);
    }

    @Override
    public void onFlexStateChanged(int state, Rect hingeBound) {
        mView.handleFlexModeChanged(state, hingeBound);
    }

    @Override
    public void setVoiceIndicatorVisibility(boolean visible) {
        // A request is ignored unless the back camera is active and the timer is off. For example,
        // with the front camera or any timer set, the view is untouched and the indicator keeps
        // its previous visibility.
        if (mCameraSettings.getCameraFacing() != CameraSettings.CAMERA_FACING_BACK || mCameraSettings.getTimer() != CameraSettings.TIMER_OFF) {
            return;
        }

        mView.setVoiceIndicatorVisibility(visible);
    }
}
