/*
 * Turns touches on a view into camera moves for an avatar scene: one-finger drags pan the camera
 * inside a world-space boundary, pinches move it along Z, and fling and pinch-end are reported to
 * an optional listener. onTouch passes each event to the scale detector first, then to the gesture
 * detector. The boundary depends on the device type, the orientation and the body-type default Y,
 * and refreshCameraPosition rebuilds it and pulls the camera X back inside. scaleFactor and
 * defaultCameraPositionZ carry over between pinches until resetScaleFactor sets them again.
 */
package com.samsung.android.aremoji.home.renderer;

import android.content.Context;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.home.interfaces.VideoMakerEmojiGestureEventListener;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatar;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBCamera;

public class VideoMakerTouchController implements View.OnTouchListener {
    private final SBCamera camera;
    private final SBAvatar avatar;
    private final SBAvatar offScreenAvatar;
    private final VideoMakerEmojiGestureEventListener videoMakerEmojiGestureEventListener;
    private final ScaleGestureDetector scaleGestureDetector;
    private final GestureDetector gestureDetector;
    private final float defaultCameraPositionY;
    /**
     * Running product of pinch factors, held in [0.1, 2.0] by onScale; 1 maps to the default Z.
     */
    private float scaleFactor = 1f;
    private float defaultCameraPositionZ;
    /**
     * Holds world-space camera limits, not pixels; left holds the larger X and right the smaller
     * (e.g. 0.75 and -0.75), so an allowed X lies between right and left.
     */
    private final RectF boundaryRect = new RectF();

    VideoMakerTouchController(
            Context context,
            SBAvatar avatar,
            SBAvatar offScreenAvatar,
            SBCamera camera,
            VideoMakerEmojiGestureEventListener listener) {
        gestureDetector = new GestureDetector(context, new AvatarOnGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(context, new AvatarOnScaleGestureListener());
        videoMakerEmojiGestureEventListener = listener;
        this.avatar = avatar;
        this.offScreenAvatar = offScreenAvatar;
        this.camera = camera;
        this.defaultCameraPositionY =
                DefaultParams.getCameraPositionYByBodyType(avatar.getBodyType());
        this.defaultCameraPositionZ =
                DefaultParams.getCameraPositionZByBodyType(avatar.getBodyType());
        // Must run after defaultCameraPositionY is assigned, because the Y limits are derived from
        // it.
        initBoundaryRect(context);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean eventConsumed = scaleGestureDetector.onTouchEvent(event);
        // Uses |= rather than || so the gesture detector still receives the event when the scale
        // detector consumed it.
        eventConsumed |= gestureDetector.onTouchEvent(event);
        return eventConsumed;
    }

    public void refreshCameraPosition(Context context) {
        initBoundaryRect(context);
        float[] cameraPosition = camera.getTransform().getPosition();
        // Only X is clamped, to the nearer limit; Y and Z keep their values even if the new limits
        // exclude them.
        if (cameraPosition[0] > boundaryRect.left) {
            camera.getTransform().setPositionX(boundaryRect.left);
        } else if (cameraPosition[0] < boundaryRect.right) {
            camera.getTransform().setPositionX(boundaryRect.right);
        }
    }

    /**
     * The next pinch then measures its Z offsets from zPosition, starting from factor 1.
     */
    public void resetScaleFactor(float zPosition) {
        scaleFactor = 1f;
        defaultCameraPositionZ = zPosition;
    }

    private class AvatarOnGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(
                MotionEvent e1,
                MotionEvent e2,
                float velocityX,
                float velocityY) {
            if (videoMakerEmojiGestureEventListener != null) {
                videoMakerEmojiGestureEventListener.onEmojiMoved();
            }
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true here lets GestureDetector go on to deliver scroll and fling for this
            // gesture.
            return true;
        }

        @Override
        public boolean onScroll(
                MotionEvent e1,
                MotionEvent e2,
                float distanceX,
                float distanceY) {
            // Multi-finger moves are left to the scale detector.
            if (e2.getPointerCount() != 1) {
                return false;
            }
            if (avatar != null && offScreenAvatar != null) {
                float avatarWorldPosX;
                float avatarWorldPosY;
                float[] cameraPosition = camera.getTransform().getPosition();

                // The viewport size divided by 0.75 gives the screen size, e.g. 810 becomes 1080.
                int screenWidth = (int)(camera.getViewPortSize()[0] / 0.75F);
                int screenHeight = (int)(camera.getViewPortSize()[1] / 0.75F);
                // Visible world height at the camera's Z distance, 2·z·tan(fov/2); with z 4 and
                // FOV 0.5 rad that is about 2.04.
                float worldSpaceHeight =
                        camera.getTransform().getPosition()[2]
                                * (float) Math.tan(camera.getFOV() * 0.5f)
                                * 2;
                // The scroll distance as a fraction of the screen is scaled to world units: 108 px
                // on a 1080-px screen with height 2 moves X by +0.2; Y subtracts because screen Y
                // grows downward.
                avatarWorldPosX = cameraPosition[0] + (distanceX / screenWidth) * worldSpaceHeight;
                avatarWorldPosY = cameraPosition[1] - (distanceY / screenHeight) * worldSpaceHeight;

                // Each axis is tested on its own, and a step that would leave the limits is
                // dropped rather than clamped, so that axis stays at its last in-range value.
                if (avatarWorldPosX < boundaryRect.left && avatarWorldPosX > boundaryRect.right) {
                    camera.getTransform().setPositionX(avatarWorldPosX);
                }
                if (avatarWorldPosY < boundaryRect.bottom && avatarWorldPosY > boundaryRect.top) {
                    camera.getTransform().setPositionY(avatarWorldPosY);
                }
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    private class AvatarOnScaleGestureListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (avatar != null && offScreenAvatar != null) {
                // Maps the factor to a signed offset: above 1 it is (f-1)/2, so 2.0 gives 0.5;
                // below 1 it is f-1, so 0.5 gives -0.5.
                float previousScaledValue = scaleFactor >= 1f ?
                        ((((scaleFactor) - 1f) / 1f) / 2f) : scaleFactor - 1f;
                // Z the previous factor maps to; only the change between that and currentZ is
                // applied, so any existing Z offset is kept. With default Z 4 and factor going
                // from 1 to 2: distance 4, currentZ 2, camera Z drops by 2.
                float distance = defaultCameraPositionZ - defaultCameraPositionZ *
                        previousScaledValue;
                scaleFactor *= detector.getScaleFactor();
                scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 2.0f));
                float currentScaledValue = scaleFactor >= 1f ?
                        ((((scaleFactor) - 1f) / 1f) / 2f) : scaleFactor - 1f;
                float currentZ = defaultCameraPositionZ -
                        defaultCameraPositionZ * currentScaledValue;
                float[] cameraPosition =
                        camera.getTransform().getPosition();
                camera.getTransform().setPositionZ (cameraPosition[2] - (distance - currentZ));
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
            if (videoMakerEmojiGestureEventListener != null) {
                videoMakerEmojiGestureEventListener.onEmojiZoomed();
            }
        }
    }

    /**
     * Tablets in landscape, and non-tablets where tablet UX is supported, get X limits of ±1.5;
     * the rest get ±0.75. Y runs from -0.5 to 2 times the default Y, e.g. -0.5 to 2.0 for a
     * default of 1.0.
     */
    private void initBoundaryRect(Context context) {
        if (Feature.DEVICE_TABLET) {
            if (Util.isDeviceLandscape(context)) {
                boundaryRect.left = 1.5f;
                boundaryRect.right = -1.5f;
            } else {
                boundaryRect.left = 0.75f;
                boundaryRect.right = -0.75f;
            }
        } else {
            if (Util.isTabletUXSupported(context)) {
                boundaryRect.left = 1.5f;
                boundaryRect.right = -1.5f;
            } else {
                boundaryRect.left = 0.75f;
                boundaryRect.right = -0.75f;
            }
        }
        boundaryRect.top = defaultCameraPositionY * -0.5f;
        boundaryRect.bottom = defaultCameraPositionY * 2f;
    }
}
