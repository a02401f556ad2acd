/*
 * Turns touches on a view into camera moves around a rendered avatar: one-finger drags pan the
 * camera in X and Y, and pinches move it along Z while recomputing its vertical origin. setup
 * reads the camera's starting position and the avatar's body type once. After that, the drag path
 * (handleTouch) and the pinch path (ScaleListener) share zoomFactor, the origin and the stored pan
 * offsets. onTouch passes every event to the scale detector before handleTouch, and isScaling
 * stops drags while a second finger is down.
 */
package com.samsung.android.aremoji.home.profile.renderer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBAvatar;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBCamera;

public class ProfileTouchController implements View.OnTouchListener {
    private final Context context;

    private final SBAvatar avatar;
    private final SBCamera camera;
    private ScaleGestureDetector scaleDetector;

    /**
     * Subtracted from the distance slope once zoom passes its starting level; stays 0 for body
     * types initPanLimit does not list.
     */
    private float panLimit;

    /**
     * Pinch scale, clamped to the ProfileSBParams bounds; zoomFactor is always zoom - 1, and
     * baseZoomFactor is the zoomFactor the camera started at.
     */
    private float zoom = 2.0F;
    private float zoomFactor = 1.0F;
    private float baseZoomFactor = 1.0F;

    /**
     * Ends of the vertical distance range per body type, divided by BASE_AVATAR_HEIGHT before they
     * become a camera Y.
     */
    private float minDistance = 0.0F;
    private float maxDistance = 0.0F;
    /**
     * Camera Z for the body type plus 1.5; initZoom and onScale both take the 1.5 back off, so a
     * zoomFactor maps to the same Z both ways.
     */
    private float baseCameraZ;

    private int activePointerId = -1;
    private float lastTouchX = 0.0F;
    private float lastTouchY = 0.0F;
    /**
     * Pan built up by drags inside the allowed band; onScale adds it back when it rebuilds the
     * camera position.
     */
    private float offsetX = 0.0F;
    private float offsetY = 0.0F;
    /**
     * Camera X and Y at construction; drags may stray at most 0.3 from them, and onScale replaces
     * originY on each accepted step.
     */
    private float originX;
    private float originY;

    private boolean isScaling = false;

    ProfileTouchController(Context context, SBAvatar avatar, SBCamera camera) {
        this.context = context;
        this.avatar = avatar;
        this.camera = camera;
        setup();
    }

    private void setup() {
        this.scaleDetector = new ScaleGestureDetector(this.context, new ScaleListener());
        // Order matters: baseCameraZ must exist before initZoom reads it, and initOrigin must read
        // the camera before any touch moves it.
        baseCameraZ = ProfileSBParams.getCameraPositionZByBodyType(avatar.getBodyType()) + 1.5F;
        initOrigin();
        initZoom();
        initDistanceRange();
        initPanLimit();
    }

    private void initZoom() {
        // Inverse of newPosZ in onScale: a camera Z of baseCameraZ - 1.5 gives zoom 1 and
        // zoomFactor 0.
        zoom = (baseCameraZ - camera.getTransform().getPosition()[2] - 1.5f) / baseCameraZ + 1.0f;
        baseZoomFactor = zoomFactor = zoom - 1.0f;
    }

    private void initOrigin() {
        originX = camera.getTransform().getPosition()[0];
        originY = camera.getTransform().getPosition()[1];
    }

    private void initPanLimit() {
        // With panLimit left at 0, the slope above the base zoom equals the slope below it.
        switch (avatar.getBodyType()) {
            case KID_MALE:
            case KID_FEMALE:
                panLimit = 150F;
                break;
            case MALE:
            case FEMALE:
                panLimit = 200F;
                break;
            default:
                break;
        }
    }

    private void initDistanceRange() {
        // MALE and any unlisted body type share the male range; kids get the smaller 260 maximum.
        switch (avatar.getBodyType()) {
            case KID_MALE:
            case KID_FEMALE:
                minDistance = ProfileSBParams.CAMERA_ZOOM_OUT_POSITION_Y_KIDS;
                maxDistance = 260F;
                break;
            case FEMALE:
                minDistance = ProfileSBParams.CAMERA_ZOOM_OUT_POSITION_Y_FEMALE;
                maxDistance = 360F;
                break;
            case MALE:
            default:
                minDistance = ProfileSBParams.CAMERA_ZOOM_OUT_POSITION_Y_MALE;
                maxDistance = 360F;
                break;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float prevZoom = zoom;
            // The detector's factor is relative to the previous event, so zoom compounds; e.g. 2
            // then x1.1 gives 2.2 before clamping.
            zoom *= detector.getScaleFactor();
            zoom = Math.max(ProfileSBParams.MIN_CAMERA_ZOOM_SCALE_FACTOR, Math.min(zoom, ProfileSBParams.MAX_CAMERA_ZOOM_SCALE_FACTOR));
            float prevZoomFactor = zoomFactor;
            float prevOriginY = originY;

            zoomFactor = (zoom - 1.0F) / 1.0F;

            // vertical origin derived from the zoom level
            float distance;

            // Both branches meet at baseZoomFactor with (min + (max-min)*base)/H; past it the
            // slope drops from (max-min) to (max-min-panLimit), e.g. 360-min-200 for an adult
            // male.
            if (zoomFactor > baseZoomFactor) {
                distance = (baseZoomFactor * (maxDistance - minDistance) + minDistance
                        + (maxDistance - minDistance - panLimit) * (zoomFactor - baseZoomFactor)) / ProfileSBParams.BASE_AVATAR_HEIGHT;
            } else {
                distance = (minDistance + (maxDistance - minDistance) * zoomFactor) / ProfileSBParams.BASE_AVATAR_HEIGHT;
            }

            originY = distance;

            // Position is rebuilt from the stored offsets, not the current camera; zoomFactor 0
            // puts Z back at baseCameraZ - 1.5.
            float newPosX = -1 * offsetX;
            float newPosY = originY + offsetY;
            float newPosZ = baseCameraZ * (1 - zoomFactor) - 1.5F;

            // Outside the band the step is dropped: zoom, zoomFactor and originY revert and the camera
            // does not move.
            if (newPosX > (originX + 0.3F) || newPosX < (originX - 0.3F) || newPosY > (originY + 0.3F) || newPosY < (originY - 0.3F)) {
                zoom = prevZoom;
                zoomFactor = prevZoomFactor;
                originY = prevOriginY;
            } else {
                camera.getTransform().setPosition(newPosX, newPosY, newPosZ);
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning true makes the detector go on to deliver onScale calls for this gesture.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }

    private void handleTouch(MotionEvent event) {
        float newY;
        float newX;
        float newPosX;
        float newPosY;
        float tempX;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                final int pointerIndex = event.getActionIndex();
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);
                // Remember where we started (for dragging)
                lastTouchX = x;
                lastTouchY = y;
                // Save the ID of this pointer (for dragging)
                activePointerId = event.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // While a second finger is down, only the scale listener moves the camera.
                if (isScaling) {
                    break;
                }

                // Find the index of the active pointer and fetch its position
                final int pointerIndex =
                        event.findPointerIndex(activePointerId);
                final float x = event.getX(pointerIndex);
                final float y = event.getY(pointerIndex);

                // for position move ;
                final float sense = 1000F + 2000F * zoomFactor;
                newX = camera.getTransform().getPosition()[0] - ((x - lastTouchX) / sense);
                newY = camera.getTransform().getPosition()[1] + ((y - lastTouchY) / sense);

                // A step that would leave the ±0.3 band around originX is undone, so X stays put;
                // only steps inside the band add to offsetX.
                if (newX > originX + 0.3F || newX < originX - 0.3F) {
                    newX = newX + (x - lastTouchX) / sense;
                } else {
                    offsetX = offsetX + (x - lastTouchX) / sense;
                }
                // Same rule for Y, but with the opposite sign: a downward drag raises camera Y by
                // dy/sense.
                if (newY > originY + 0.3F || newY < originY - 0.3F) {
                    newY = newY - (y - lastTouchY) / sense;
                } else {
                    offsetY = offsetY + (y - lastTouchY) / sense;
                }

                newPosX = newX;
                newPosY = newY;
                tempX = camera.getTransform().getPosition()[2];
                camera.getTransform().setPosition(newPosX, newPosY, tempX);

                lastTouchX = x;
                lastTouchY = y;
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = -1;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                isScaling = true;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                isScaling = false;
                final int pointerIndex = event.getActionIndex();
                final int pointerId = event.getPointerId(pointerIndex);

                // Switches to the other of the first two pointers and resets the last touch to it,
                // so the next move doesn't jump by the gap between fingers.
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                lastTouchX = event.getX(newPointerIndex);
                lastTouchY = event.getY(newPointerIndex);

                // Hands over panning only if the lifted finger was the one driving it.
                if (pointerId == activePointerId) {
                    activePointerId = event.getPointerId(newPointerIndex);
                }

                break;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Logs one analytics event for every MotionEvent, moves included.
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_PROFILE_PREVIEW_ZOOM, 1L);
        // The detector sees each event before handleTouch; returning true consumes it so the rest
        // of the gesture keeps arriving here.
        this.scaleDetector.onTouchEvent(event);
        handleTouch(event);
        return true;
    }
}
