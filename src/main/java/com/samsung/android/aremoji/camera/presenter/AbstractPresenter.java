/*
 * Base for presenters that share a camera context, engine, settings and Android context, and
 * forward orientation changes and rotation to their view. The constructor pulls settings and
 * context from the camera context and then registers itself with the view, so the view already
 * holds its presenter before any subclass constructor body runs.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.content.Context;

import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.BaseView;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;

public abstract class AbstractPresenter<V extends BaseView> implements BasePresenter {

    protected CameraContext mCameraContext = null;
    protected V mView;
    protected Context mContext;
    protected Engine mEngine;
    protected CameraSettings mCameraSettings;

    public AbstractPresenter(CameraContext cameraContext, Engine engine, V view) {
        this.mCameraContext = cameraContext;
        this.mEngine = engine;
        this.mView = view;

        this.mCameraSettings = cameraContext.getCameraSettings();
        this.mContext = cameraContext.getContext();

        this.mView.setPresenter(this);
    }

    @Override
    public void handleOrientationChanged(int orientation) {
        mView.handleOrientationChanged(orientation);
    }

    @Override
    public void rotateView(float orientation) {
        mView.rotateView(orientation);
    }

}
