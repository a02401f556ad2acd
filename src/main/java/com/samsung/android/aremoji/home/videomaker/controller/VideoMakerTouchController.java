/*
 * Turns touches on a view into camera pans and pinch zooms over a scene with two avatars. Each
 * touch goes to a scale detector and then a gesture detector, whose inner listeners move the
 * camera transform. The same movement is added to a shared offset array, and that array is pushed
 * to both camera works. The scale factor and the pan limits are kept in step. Each zoom recomputes
 * the limits, and callers reset both from the camera's Z with refreshCameraPosition or
 * resetScaleFactor.
 */
package com.samsung.android.aremoji.home.videomaker.controller;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.home.renderer.RendererParams;
import com.samsung.android.aremoji.home.videomaker.interfaces.VideoMakerEmojiGestureEventListener;
import com.samsung.android.aremoji.home.videomaker.interfaces.VideoMakerEmojiTouchDownEventListener;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.sdk.sketchbook.rendering.component.SBCameraWork;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatar;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBCamera;

public class VideoMakerTouchController implements View.OnTouchListener {
    private final static String TAG = "VideoMakerTouchController";
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private final SBAvatar avatar;
    private final SBAvatar secondaryAvatar;
    private final SBCamera camera;
    private final SBCameraWork cameraWork;
    private final SBCameraWork secondaryCameraWork;
    private final VideoMakerEmojiGestureEventListener gestureListener;
    private final VideoMakerEmojiTouchDownEventListener touchDownListener;
    private final Context context;

    private final float cameraPositionY;

    private float scaleFactor = 1.0f;
    private final RectF panLimits = new RectF();
    /**
     * Running X, Y and Z offset pushed to both camera works, so they follow the camera's moves
     * since the last pivot reset.
     */
    private float[] offsetPosition = new float[]{0.0f, 0.0f, 0.0f};

    public VideoMakerTouchController(final Context context, final SBAvatar avatar, final SBAvatar secondaryAvatar, final SBCamera camera, final SBCameraWork cameraWork, final SBCameraWork secondaryCameraWork
            , final VideoMakerEmojiGestureEventListener gestureListener, final VideoMakerEmojiTouchDownEventListener touchDownListener) {
        gestureDetector = new GestureDetector(context, new AvatarOnGestureListener());
        scaleDetector = new ScaleGestureDetector(context, new AvatarOnScaleGestureListener());
        this.gestureListener = gestureListener;
        this.touchDownListener = touchDownListener;

        this.avatar = avatar;
        this.secondaryAvatar = secondaryAvatar;
        this.camera = camera;
        this.cameraWork = cameraWork;
        this.secondaryCameraWork = secondaryCameraWork;
        this.context = context;

        this.cameraPositionY = RendererParams.getCameraPositionYByBodyType(avatar.getBodyType());

        resetScaleFactor(camera.getTransform().getPosition()[2]);
    }

    /**
     * Sets the allowed X range from the device layout, interpolating from panLimitEnd at
     * zoomFactor 0 to panLimitStart at 1. On a phone without tablet UX, 0.75 + 1 * (0.3 - 0.75) =
     * 0.3 at full zoom. left is the positive upper X bound and right the negative lower one. Y
     * stays between -0.5 and 2 times the body-type camera height.
     */
    private void updatePanLimits(float zoomFactor) {
        final float panLimitStart;
        final float panLimitEnd;
        if (Feature.DEVICE_TABLET) {
            if (ScreenUtil.isDeviceLandscape(context)) {
                panLimitStart = 0.7f;
                panLimitEnd = 1.5f;
            } else {
                panLimitStart = 0.5f;
                panLimitEnd = 0.75f;
            }
        } else {
            if (ScreenUtil.isTabletUXSupported(context)) {
                panLimitStart = 0.5f;
                panLimitEnd = 1.5f;
            } else {
                panLimitStart = 0.3f;
                panLimitEnd = 0.75f;
            }
        }
        final float panLimit = panLimitEnd + zoomFactor * (panLimitStart - panLimitEnd);

        panLimits.left = panLimit;
        panLimits.right = -1.0f * panLimit;
        panLimits.top = -0.5f * this.cameraPositionY;
        panLimits.bottom = 2 * this.cameraPositionY;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean scaleDetectorEvent = scaleDetector.onTouchEvent(event);
        boolean gestureDetectorEvent = gestureDetector.onTouchEvent(event);
        return scaleDetectorEvent | gestureDetectorEvent;
    }

    /**
     * Clears the offsets, rederives the scale and limits from the camera's Z, then clamps X into
     * [right, left], which the new limits may have narrowed.
     */
    public void refreshCameraPosition() {
        refreshPivotPosition();
        resetScaleFactor(camera.getTransform().getPosition()[2]);
        if (camera.getTransform().getPosition()[0] > panLimits.left) {
            camera.getTransform().setPositionX(panLimits.left);
        } else if (camera.getTransform().getPosition()[0] < panLimits.right) {
            camera.getTransform().setPositionX(panLimits.right);
        }
    }

    /**
     * A fresh zeroed array replaces the old one, so later pans and zooms accumulate from zero for
     * both camera works.
     */
    public void refreshPivotPosition() {
        offsetPosition = new float[]{0.0f, 0.0f, 0.0f};
        cameraWork.setOffsetPosition(offsetPosition);
        secondaryCameraWork.setOffsetPosition(offsetPosition);
    }

    /**
     * Maps Z linearly to scale: Z 5 gives 1.0, and Z 0 gives 2.0. The inverse, Z = 5 - 5 * (scale
     * - 1), is the zoom position used in onScale.
     */
    public void resetScaleFactor(float cameraPositionZ) {
        scaleFactor = -0.2f * cameraPositionZ + 2.0f;
        updatePanLimits(zoomOffset(scaleFactor));
    }

    /**
     * Callers pass the scale factor here, and both branches return it minus one, so a scale of 1.2
     * gives 0.2.
     */
    private float zoomOffset(float cameraPositionZ) {
        if (cameraPositionZ >= 1.0f)
            return (cameraPositionZ - 1.0f) / 1.0f;
        else
            return cameraPositionZ - 1.0f;
    }

    private class AvatarOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            if (touchDownListener != null)
                touchDownListener.onTouchDown();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only one-finger drags pan. With more pointers this returns false and leaves the
            // gesture to the scale detector.
            if (e2.getPointerCount() == 1) {
                if (avatar != null && secondaryAvatar != null) {
                    float[] position = camera.getTransform().getPosition();
                    int width = (int) (camera.getViewPortSize()[0] / 0.75f); // Default panning speed
                    int height = (int) (camera.getViewPortSize()[1] / 0.75f); // Default panning speed
                    // World-space height visible at depth Z + 1 for the camera's field of view, so
                    // a drag across the enlarged viewport moves the view by about that span.
                    float dist = 2.0f * (position[2] + 1) * (float) Math.tan(0.5f * camera.getFOV());
                    int panModifier = ScreenUtil.isDeviceLandscape(context) && Feature.DEVICE_TABLET ? 2 : 1;
                    float moveX = (distanceX / (width)) * dist * panModifier * Math.max(scaleFactor, 1.0f);
                    // Negated because screen Y grows downward while camera Y grows upward.
                    float moveY = -1.0f * (distanceY / (height)) * dist * panModifier * Math.max(scaleFactor, 1.0f);
                    float newPositionX = position[0] + moveX;
                    float newPositionY = position[1] + moveY;
                    // Each axis is checked on its own. A step that would cross a bound is dropped
                    // rather than clamped, so the other axis can still move.
                    if (newPositionX < panLimits.left && newPositionX > panLimits.right) {
                        offsetPosition[0] += moveX;
                        cameraWork.setOffsetPositionX(offsetPosition[0]);
                        secondaryCameraWork.setOffsetPositionX(offsetPosition[0]);
                        camera.getTransform().setPositionX(newPositionX);
                    }
                    if (newPositionY < panLimits.bottom && newPositionY > panLimits.top) {
                        offsetPosition[1] += moveY;
                        cameraWork.setOffsetPositionY(offsetPosition[1]);
                        secondaryCameraWork.setOffsetPositionY(offsetPosition[1]);
                        camera.getTransform().setPositionY(newPositionY);
                    }
                }
            } else
                return false;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only a fling reports a move. A drag that stops without flinging does not notify the
            // listener.
            if (gestureListener != null)
                gestureListener.onEmojiMoved();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    }

    private class AvatarOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (avatar != null && secondaryAvatar != null) {
                float originalZoomOffset = zoomOffset(scaleFactor);
                // Same formula as the Z mapping in resetScaleFactor. A scale of 1.0 gives zoom
                // position 5.
                float originalZoomPosition = 5.0f - 5.0f * originalZoomOffset;
                float origScaleFactor = scaleFactor;
                scaleFactor *= detector.getScaleFactor();
                // Keeps the scale in [0.1, 2.0], so the zoom offset stays in [-0.9, 1.0].
                scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 2.0f));

                float newZoomOffset = zoomOffset(scaleFactor);

                float newZoomPosition = 5.0f - 5.0f * newZoomOffset;
                updatePanLimits(newZoomOffset);
                // The limits shrink as the zoom grows. If the current X falls outside the new
                // range, the zoom is refused.
                if ((camera.getTransform().getPosition()[0] < panLimits.left) && (camera.getTransform().getPosition()[0] > panLimits.right)) {
                    float currentCameraPositionZ = camera.getTransform().getPosition()[2];
                    // Example: the scale goes from 1.0 to 1.2, so the position goes from 5 to 4.
                    // The difference is -1, and the camera moves 1 closer.
                    float difference = (originalZoomPosition - newZoomPosition) * -1.0f;
                    offsetPosition[2] += difference;
                    cameraWork.setOffsetPositionZ(offsetPosition[2]);
                    secondaryCameraWork.setOffsetPositionZ(offsetPosition[2]);
                    camera.getTransform().setPositionZ(currentCameraPositionZ + difference);
                    Log.d(TAG, "Current scale factor :" + scaleFactor);
                } else {
                    // Restores the scale and limits. Returning false makes the detector keep
                    // accumulating the pinch until a step is accepted.
                    scaleFactor = origScaleFactor;
                    updatePanLimits(originalZoomOffset);
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // Zoom is reported once, when the pinch ends, not on each scale step.
            if (gestureListener != null)
                gestureListener.onEmojiZoomed();
        }
    }
}
