/*
 * Shows a guide on the fold device's sub display while rear selfie is on, and lets the user turn
 * rear selfie off. start() does nothing unless the feature flag is set and the setting is
 * REAR_SELFIE_ON; then it wraps the sub display in a Presentation handed to the view. stop() asks
 * the view to release the presentation whether or not one was created.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.app.Presentation;
import android.util.Log;
import android.view.Display;
import android.view.View;

import com.samsung.android.aremoji.camera.contract.RearSelfieGuideContract;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.view.SemWindowManager;

public class RearSelfieGuidePresenter extends AbstractPresenter<RearSelfieGuideContract.View> implements RearSelfieGuideContract.Presenter {
    private static final String TAG = "RearSelfieGuidePresenter";

    public RearSelfieGuidePresenter(final CameraContext cameraContext, final Engine engine, final RearSelfieGuideContract.View view) {
        super(cameraContext, engine, view);
    }

    @Override
    public void start() {
        if (!Feature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FOLD_DEVICE
                || mCameraSettings.getRearSelfie() != CameraSettings.REAR_SELFIE_ON) {
            return;
        }

        showRearSelfieGuide();
    }

    @Override
    public void stop() {
        mView.releasePresentation();
    }

    @Override
    public void onRearSelfieOff() {
        Log.i(TAG, "onRearSelfieOff");
        // Order: store OFF, hide the engine surface view, then pass 0 to
        // setForcedDefaultDisplayDevice.
        mCameraSettings.setRearSelfie(CameraSettings.REAR_SELFIE_OFF);
        mEngine.getSurfaceView().setVisibility(View.INVISIBLE);
        SemWindowManager.getInstance().setForcedDefaultDisplayDevice(0);
    }

    private void showRearSelfieGuide() {
        Log.v(TAG, "showRearSelfieGuide");
        Display presentationDisplay = FoldUtil.getSubDisplay(mContext);
        // No sub display means no guide, and the view gets no presentation.
        if (presentationDisplay == null) {
            Log.e(TAG, "There is no sub screen");
            return;
        }

        mView.initPresentationView(new Presentation(mContext, presentationDisplay));
        mView.showView();
    }
}
