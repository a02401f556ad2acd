/*
 * Drives the preview overlay animations: a shutter flash, ratio-change and camera-switch
 * animations built from a preview snapshot, and overlay resizing when the layout or flex state
 * changes. onShutter and onPreviewSnapShotTaken post their work to the main handler. A snapshot is
 * copied, rotated and mirrored to match the screen, and handed to the view with the current and
 * next preview layout rects, after which the engine is told the snapshot is handled. When preview
 * start completes with an animation type set, the overlay is removed 100 ms later and the type is
 * reset to NONE.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import com.samsung.android.aremoji.camera.contract.PreviewAnimationContract;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.PreviewLayoutManager;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.camera.feature.Feature;

public class PreviewAnimationPresenter extends AbstractPresenter<PreviewAnimationContract.View> implements
        PreviewAnimationContract.Presenter, Engine.PreviewEventListener, Engine.ShutterEventListener,
        Engine.PreviewSnapShotEventListener, PreviewLayoutManager.PreviewLayoutChangedListener,
        CameraFlexStateManager.FlexStateChangedListener, PreviewLayoutManager.PreviewTransitionStateListener {

    private static final String TAG = "PreviewAnimationPresenter";

    public PreviewAnimationPresenter(CameraContext cameraContext, Engine cameraEngine,
                                     PreviewAnimationContract.View view) {
        super(cameraContext, cameraEngine, view);
    }

    @Override
    public void updatePreviewTransition(PreviewLayoutManager.TransitionState state, Rect previewLayoutRect, Rect nextPreviewLayoutRect) {
        // Delegates a transition requested by the view to the preview manager, which owns the
        // layout transition state.
        mCameraContext.getPreviewManager().updatePreviewTransition(state, previewLayoutRect, nextPreviewLayoutRect);
    }

    @Override
    public void onFlexStateChanged(int flexState, Rect windowLayoutRect) {
        Log.v(TAG, "onFlexStateChanged, flexState = " + flexState);
        mView.handleFlexModeChanged(flexState, windowLayoutRect);
    }

    @Override
    public void onPreviewLayoutChanged() {
        Log.v(TAG, "onPreviewLayoutChanged, mCurrentAnimationType = " + mCameraSettings.getPreviewAnimationType());
        Rect previewRect = mCameraContext.getPreviewManager().getPreviewLayoutRect();
        mView.updateOverlayView(previewRect);
    }

    private void handleSnapShot(Bitmap bitmap) {
        startPreviewAnimation(mCameraSettings.getPreviewAnimationType(), bitmap);
        // The engine is notified only after the animation has been started with the bitmap.
        mEngine.notifyTakeSnapShotCompleted();
    }

    @Override
    public void onPreviewSnapShotTaken(Bitmap bitmap) {
        Log.v(TAG, "onPreviewSnapShotTaken" + bitmap);

        // A separate immutable ARGB_8888 copy is taken before posting, so the queued task does not
        // hold the engine's bitmap instance. The name notwithstanding, no scaling happens.
        Bitmap scaledBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        mCameraContext.getMainHandler().post(() -> handleSnapShot(scaledBitmap));
    }

    @Override
    public void onPreviewTransitionState(PreviewLayoutManager.TransitionState state, Rect previewLayoutRect, Rect nextPreviewLayoutRect) {
        // Only the TRANSIT state resizes the overlay, and it uses the current rect; every other
        // state is ignored.
        if (state.equals(PreviewLayoutManager.TransitionState.TRANSIT)) {
            mView.updateOverlayView(previewLayoutRect);
        }
    }

    @Override
    public void onShutter() {
        Log.v(TAG, "onShutter");
        mCameraContext.getMainHandler().post(PreviewAnimationPresenter.this::runShutterAnimation);
    }

    private void runShutterAnimation() {
        mView.startShutterAnimation();
    }

    @Override
    public void onStartPreviewCompleted() {
        Log.v(TAG, "onStartPreviewCompleted, animationType = " + mCameraSettings.getPreviewAnimationType());
        // Removal is scheduled only when an animation type is set; because removal resets the type
        // to NONE, a later restart with no new animation schedules nothing.
        if (mCameraSettings.getPreviewAnimationType() != CameraSettings.PreviewAnimationType.NONE) {
            mCameraContext.getMainHandler().postDelayed(PreviewAnimationPresenter.this::removePreviewChangeAnimation, 100);
        }
    }

    private Bitmap createRotatedBitmap(Bitmap bitmap, int width, int height, boolean isFrontCamera, int previewOrientation, int deviceOrientation, boolean isDisplayRotated) {
        Matrix matrix = new Matrix();

        // deviceOrientation is treated as a count of quarter turns. For the front camera with
        // sensor 270 and count 1, the result is (270+90)%360 = 0. For the back camera with sensor
        // 90 and count 1, it is (90-90+360)%360 = 0.
        int rotate = deviceOrientation * 90;
        int resultRotation;
        if (isFrontCamera) {
            resultRotation = (previewOrientation + rotate) % 360;

            if (isDisplayRotated) {
                // The front image is mirrored horizontally on a rotated tablet display and
                // vertically otherwise; the flip is applied before the rotation because postScale
                // comes first.
                matrix.postScale(-1, 1);
            } else {
                matrix.postScale(1, -1);
            }

        } else {
            resultRotation = (previewOrientation - rotate + 360) % 360;
        }
        matrix.postRotate(resultRotation);

        // Crops from the origin to width by height with filtering; those sizes must fit inside the
        // bitmap, or Bitmap.createBitmap throws IllegalArgumentException.
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private void startPreviewAnimation(CameraSettings.PreviewAnimationType type, Bitmap bitmap) {
        int previewWidth = mEngine.getFixedSurfaceSize().getWidth();
        int previewHeight = mEngine.getFixedSurfaceSize().getHeight();
        boolean isFrontCamera = (mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT);
        int sensorOrientation = mEngine.getCapability().getSensorOrientation();
        int displayRotation = ScreenUtil.getDisplayRotation(mCameraContext.getActivity());
        // Non-tablet devices in landscape use rotation 0 instead of the display rotation.
        int orientation = (ScreenUtil.isTabletUXSupported(mCameraContext.getContext()) || !ScreenUtil.isDeviceLandscape(mCameraContext.getContext())) ? displayRotation :
                0;
        // Mirror-axis choice for createRotatedBitmap: true only for a tablet UX in landscape.
        boolean isDisplayRotated = (ScreenUtil.isDeviceLandscape(mCameraContext.getContext()) && ScreenUtil.isTabletUXSupported(mCameraContext.getContext()));

        Bitmap rotatedBitmap = createRotatedBitmap(bitmap, previewWidth, previewHeight, isFrontCamera, sensorOrientation, orientation, isDisplayRotated);
        // The animation runs from the current layout rect (overlay) to the next layout rect
        // (preview).
        Rect previewRect = mCameraContext.getPreviewManager().getNextPreviewLayoutRect();
        Rect overlayRect = mCameraContext.getPreviewManager().getPreviewLayoutRect();
        // Types other than these two cases, such as NONE, start no animation, although the rotated
        // bitmap is still built.
        switch (type) {
            case PREVIEW_RATIO_CHANGE:
                mView.startPreviewChangeAnimation(overlayRect, previewRect, rotatedBitmap);
                break;
            case SWITCH_CAMERA:
                mView.startPreviewRotateAnimation(overlayRect, previewRect, rotatedBitmap);
                break;
        }
    }

    private void removePreviewChangeAnimation() {
        mView.requestRemovePreviewChangeAnimation();
        // Resetting the type makes the next onStartPreviewCompleted skip removal unless a new
        // animation was requested.
        mCameraSettings.setPreviewAnimationType(CameraSettings.PreviewAnimationType.NONE);
    }

    @Override
    public void start() {
        mEngine.registerPreviewEventListener(this);
        mEngine.registerShutterEventListener(this);
        mEngine.setPreviewSnapShotEventListener(this);
        mCameraContext.getFlexStateManager().registerFlexStateChangedListener(this);
        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            mCameraContext.getPreviewManager().registerPreviewLayoutChangedListener(this);
            mCameraContext.getPreviewManager().registerPreviewTransitionStateListener(this);
        }
    }

    @Override
    public void stop() {
        mEngine.unregisterPreviewEventListener(this);
        mEngine.unregisterShutterEventListener(this);
        mEngine.setPreviewSnapShotEventListener(null);
        mCameraContext.getFlexStateManager().unregisterFlexStateChangedListener(this);
        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            mCameraContext.getPreviewManager().unregisterPreviewLayoutChangedListener(this);
            mCameraContext.getPreviewManager().unregisterPreviewTransitionStateListener(this);
        }
    }
}
