/*
 * Turns touch input on the avatar view into avatar and camera changes by passing every event to a
 * scale detector and a gesture detector. Horizontal drags turn the avatar about its Y axis, taps
 * pick a node in the view, and flings and finished pinches report a direction code to the
 * listener. Pinches move the camera between a zoom-out and a zoom-in pose, picked once in the
 * constructor from the avatar's body type. The zoom factor lives in the outer class and is never
 * reset, so each pinch goes on from where the last one stopped.
 */
package com.samsung.android.aremoji.home.renderer;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.samsung.android.aremoji.home.interfaces.EmojiGestureEventListener;
import com.samsung.android.sdk.sketchbook.rendering.SBView;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatar;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBCamera;

public class MyEmojiTouchController implements View.OnTouchListener {
    private final SBAvatar avatar;
    private final SBView sketchView;
    private final SBCamera camera;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    // Camera Y Position Parameters
    private float cameraZoomOutY = 0;
    /**
     * Both Y values use the same unscaled units as RendererParams and are divided by
     * BASE_AVATAR_HEIGHT only in onScale; they stay 0 until initCameraYPosition runs.
     */
    private float cameraZoomInY = 0;

    /**
     * Camera Z at scale factor 1; onScale moves Z linearly toward 0 as the scale factor nears its
     * maximum.
     */
    private float defaultCameraPositionZ;
    /**
     * Zoom factor accumulated over all pinches and kept within [MIN_CAMERA_ZOOM_SCALE_FACTOR,
     * MAX_CAMERA_ZOOM_SCALE_FACTOR]; 1 means fully zoomed out.
     */
    private float scaleFactor = 1;

    /**
     * May be null, so both callbacks that use it check it first.
     */
    private EmojiGestureEventListener emojiGestureEventListener;

    MyEmojiTouchController(Context context, SBAvatar avatar,
                           SBView sketchView, SBCamera camera, EmojiGestureEventListener emojiGestureEventListener) {
        gestureDetector = new GestureDetector(context, new AvatarOnGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(context, new AvatarOnScaleGestureListener());
        this.avatar = avatar;
        this.sketchView = sketchView;
        this.camera = camera;
        this.emojiGestureEventListener = emojiGestureEventListener;

        // Reads avatar.getBodyType(), so it must run after this.avatar is assigned.
        initCameraYPosition();
        defaultCameraPositionZ = RendererParams.getCameraPositionZByBodyType(avatar.getBodyType());
    }

    /**
     * FEMALE and the two kid types each get their own Y pair; every other body type, MALE
     * included, falls through to the male values.
     */
    private void initCameraYPosition() {
        switch (avatar.getBodyType()) {
            case FEMALE:
                cameraZoomOutY = RendererParams.CAMERA_ZOOM_OUT_POSITION_Y_FEMALE;
                cameraZoomInY = RendererParams.CAMERA_ZOOM_IN_POSITION_Y_FEMALE;
                break;
            case KID_MALE:
            case KID_FEMALE:
                cameraZoomOutY = RendererParams.CAMERA_ZOOM_OUT_POSITION_Y_KIDS;
                cameraZoomInY = RendererParams.CAMERA_ZOOM_IN_POSITION_Y_KIDS;
                break;
            default:
                cameraZoomOutY = RendererParams.CAMERA_ZOOM_OUT_POSITION_Y_MALE;
                cameraZoomInY = RendererParams.CAMERA_ZOOM_IN_POSITION_Y_MALE;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each detector gets every event in its own statement, so neither is skipped; the event
        // counts as handled if either one used it.
        boolean scaleUsed = scaleGestureDetector.onTouchEvent(event);
        boolean gestureDetectorUsed =  gestureDetector.onTouchEvent(event);
        return scaleUsed | gestureDetectorUsed;
    }

    private class AvatarOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Angle in degrees, added up over all scrolls; Java's % keeps the dividend's sign, so it
         * stays in (-360, 360), e.g. -355 minus 10 gives -365, which becomes -5.
         */
        float angleY = 0.0f;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here makes onTouch return true for ACTION_DOWN, so the view keeps
            // getting the rest of the gesture's events.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (avatar != null) {
                // Example: a distanceX of -90 px in one event adds 9 degrees.
                angleY = (angleY - distanceX / 10.0f) % 360;
                // The angle is kept in degrees and converted to radians only when it is set on the
                // transform.
                avatar.getTransform().setRotationY((float) Math.toRadians(angleY));
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Hit-tests the scene at the tap's view coordinates; the result isn't used here.
            sketchView.pickNode(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Only horizontal velocity picks the code, so a purely vertical fling (velocityX 0)
            // reports 1.
            if (emojiGestureEventListener != null) {
                // 2 for a fling to the right, 1 otherwise
                emojiGestureEventListener.onEmojiRotated(velocityX > 0 ? 2 : 1);
            }
            return true;
        }
    }

    private class AvatarOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Span when the pinch starts, compared with the span at onScaleEnd to decide the zoom
         * direction.
         */
        float startSpanValue;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Scales multiply, then the result is clamped, e.g. 1.8 times a frame factor of 1.25
            // is 2.25, clamped to 2.0.
            scaleFactor *= detector.getScaleFactor();
            scaleFactor = Math.max(RendererParams.MIN_CAMERA_ZOOM_SCALE_FACTOR,
                    Math.min(scaleFactor, RendererParams.MAX_CAMERA_ZOOM_SCALE_FACTOR));

            float ratioInterval = RendererParams.MAX_CAMERA_ZOOM_SCALE_FACTOR -
                    RendererParams.MIN_CAMERA_ZOOM_SCALE_FACTOR;
            // Maps the clamped factor onto [0, 1]; with bounds 1 and 2, a factor of 1.5 gives 0.5.
            float ratio = (scaleFactor - RendererParams.MIN_CAMERA_ZOOM_SCALE_FACTOR) / (ratioInterval);

            float cameraPositionYInterval = (cameraZoomInY - cameraZoomOutY);
            // Interpolates in raw units, then scales to scene units, e.g. female at ratio 0.5
            // gives 130 + 90 * 0.5 = 175, and 175 / 160 = 1.09375.
            float cameraPositionY = (cameraZoomOutY + cameraPositionYInterval * ratio)
                    / RendererParams.BASE_AVATAR_HEIGHT;
            // Z equals default * (1 - ratio): with default 5.0, ratio 0.5 gives 2.5 and full zoom
            // gives 0.
            float cameraPositionZ = defaultCameraPositionZ - (defaultCameraPositionZ * ratio);
            camera.getTransform().setPosition(0, cameraPositionY, cameraPositionZ);

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Plays a clip by name, so "EyeMoving" must stay in the clip lists RendererParams
            // supplies.
            avatar.playAnimation("EyeMoving");
            startSpanValue = detector.getCurrentSpan();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            // A wider span at the end than at the start reports zoom in.
            if (emojiGestureEventListener != null) {
                // 1 when the pinch widened (zoom in), 2 otherwise
                emojiGestureEventListener.onEmojiZoomChanged(
                        detector.getCurrentSpan() > startSpanValue ? 1 : 2);
            }
        }
    }
}
