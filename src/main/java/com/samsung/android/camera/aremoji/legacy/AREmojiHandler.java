/*
 * Turns raw touch events into commands for an effect processor, mostly through its native
 * parameter calls. Taps report a hit object or finish a one-point path, a one-finger drag moves a
 * hit object, pinch and twist scale and rotate, and in some modes a one-finger stroke draws a
 * movement path. onTouchEvent routes each event by the public mode field (0, 1 or any other value)
 * to inner detectors that share this handler's fields. An interactionMode of 3 (dragging) keeps
 * scale and rotation out, and isMoving (a stroke in progress) keeps them out in the modes that
 * draw paths. initDetectors must run first, and every coordinate passes through toEffectPoint,
 * which uses the margins from setTouchMargin and the content size given to onTouchEvent.
 */
package com.samsung.android.camera.aremoji.legacy;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.samsung.android.camera.aremoji.AREmojiConstants;

class AREmojiHandler {

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private RotationGestureDetector rotationDetector;
    private DragGestureDetector dragDetector;

    /**
     * Top-left offset of the touch area, from setTouchMargin; a negative value makes toEffectPoint
     * return raw coordinates.
     */
    private float marginX = 0;
    private float marginY = 0;

    /**
     * Touch-area size from setTouchMargin and content size from onTouchEvent, -1 until set;
     * toEffectPoint rescales only when both screen sizes are positive.
     */
    private float screenWidth = -1;
    private float screenHeight = -1;
    private float contentWidth = -1;
    private float contentHeight = -1;

    private boolean isInitialized = false;

    /**
     * Time of the previous object tap in ms and the run of taps spaced at most 500 ms apart.
     */
    private long lastTapTime = 0;
    private int tapCount = 0;

    private boolean isGestureActive = false;
    private boolean isObjectSelected = false;
    private int selectedId = -1;

    /**
     * Last interaction reported: 2 after a rotation step, 3 during a drag, 4 after a drag ends;
     * while it is 3, onTouchEvent skips the scale and rotation detectors.
     */
    private int interactionMode = -1;
    /**
     * Offset from the finger to the dragged object, captured on the first drag step while
     * needsDragOffset is true and re-armed when the drag ends.
     */
    private float dragOffsetX = -1;
    private float dragOffsetY = -1;
    private boolean needsDragOffset = true;

    public boolean moveEnabled = false;
    public boolean isMoving = false;
    /**
     * 0, 1 or any other value chooses the routing in onTouchEvent and the tap handling in
     * onSingleTapUp.
     */
    public int mode = 0;
    /**
     * Start of a path stroke; (-1, -1) means no recorded start, which stops handleMoveEvent from
     * opening a path.
     */
    private PointF downPoint = new PointF(-1, -1);

    private AREmojiProcessor effectProcessor;

    public AREmojiHandler(AREmojiProcessor effectProcessor) {
        this.effectProcessor = effectProcessor;
    }

    /**
     * Last touch with both coordinates non-negative; toEffectPoint falls back to it when given a
     * negative coordinate.
     */
    private PointF lastTouchPoint = new PointF(-1, -1);
    /**
     * Maps a touch into content space with crossed axes: with margins (100, 50), screen 1000x2000
     * and content 1920x1080, a touch at (600, 1050) has offsets (500, 1000), giving x = 0.5 * 1080
     * = 540 and y = 0.5 * 1920 = 960.
     */
    private PointF toEffectPoint(float x, float y) {
        if (x >= 0 && y >= 0) {
            lastTouchPoint = new PointF(x, y);
        }
        PointF effectPoint = new PointF(lastTouchPoint.x, lastTouchPoint.y);
        // A negative margin skips all mapping and returns the stored raw point.
        if (marginX < 0 || marginY < 0) {
            return effectPoint;
        }
        if (screenWidth > 0 && screenHeight > 0) {
            // Adjusted to reflect screen rotation
            float offsetX = lastTouchPoint.x - marginX;
            float offsetY = lastTouchPoint.y - marginY;
            effectPoint.x = (offsetX / screenWidth) * contentHeight;
            effectPoint.y = (offsetY / screenHeight) * contentWidth;
        } else {
            effectPoint.x = lastTouchPoint.x - marginX;
            effectPoint.y = lastTouchPoint.y - marginY;
        }
        return effectPoint;
    }

    /**
     * Takes the width and height passed to onTouchEvent as the content size before mapping, so
     * later toEffectPoint calls from the detectors use it too.
     */
    private PointF transformWithScreenSize(float x, float y, int width, int height) {
        if (width != contentWidth || height != contentHeight) {
            contentWidth = width;
            contentHeight = height;
        }
        return toEffectPoint(x, y);
    }

    /**
     * Moves a hit object with the primary finger. A DOWN on an object arms it, a move of at least
     * 10 units from the down point starts the drag, each later MOVE sends a new target, and any
     * other action ends the drag.
     */
    private class DragGestureDetector {
        // state related variables
        private boolean isDragging = false;
        private boolean isPressed = false;
        private float downX = -1;
        private float downY = -1;

        void handleTouch(MotionEvent event) {
            PointF transformedPoint = toEffectPoint(event.getX(), event.getY());
            PointF targetPoint = new PointF();

            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    isDragging = false;
                    // Only a DOWN that hits an object (id >= 0) sets isPressed; otherwise later
                    // moves are ignored.
                    if ((int)effectProcessor.nGetEffectParameterType1(AREmojiProcessor.TYPE_PARAM_HIT_OBJECT, transformedPoint.x, transformedPoint.y) >= 0) {
                        effectProcessor.refreshTouch(true);
                        isPressed = true;
                        downX = transformedPoint.x;
                        downY = transformedPoint.y;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (!isDragging & isPressed) {
                        float movementX = Math.abs(transformedPoint.x - downX);
                        float movementY = Math.abs(transformedPoint.y - downY);
                        // Example: down at (100, 100) and a move to (106, 108) give a distance of
                        // 10, which starts the drag and sends motion event 1.
                        float movementDistance = (float)Math.sqrt(movementX * movementX + movementY * movementY);
                        if (movementDistance >= 10) {
                            effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_MOTION_EVENT, 1, transformedPoint.x, transformedPoint.y);
                            isDragging = true;
                        }
                    }
                    if (isDragging) {
                        AREmojiRender.lastPlaneTime = AREmojiRender.lastFrameTime;
                        AREmojiRender.allPlanesMode = false;
                        // On the first drag step, the offset from the finger to the object's root,
                        // mapped to screen space, is stored so that the object keeps its grip
                        // point and does not jump its root under the finger.
                        if (needsDragOffset) {
                            needsDragOffset = false;
                            PointF position = effectProcessor.transformPoint(null);
                            dragOffsetX = transformedPoint.x - position.x;
                            dragOffsetY = transformedPoint.y - position.y;

                            float[] objectCenter = new float[2];
                            effectProcessor.nGetEffectParameterType2(AREmojiProcessor.TYPE_PARAM_AVATAR_ROOT, objectCenter);

                            PointF objectCenterScreen = effectProcessor.mapScreenPoint(objectCenter[0], objectCenter[1]);

                            dragOffsetX = transformedPoint.x - objectCenterScreen.x;
                            dragOffsetY = transformedPoint.y - objectCenterScreen.y;
                        }
                        // Example: finger at (500, 400) with an offset of (20, -30) puts the
                        // target at (480, 430).
                        targetPoint.x = transformedPoint.x - dragOffsetX;
                        targetPoint.y = transformedPoint.y - dragOffsetY;
                        if (effectProcessor != null) {
                            effectProcessor.setTouchPoint(targetPoint);
                            effectProcessor.refreshTouch(false);
                            interactionMode = 3;
                        }
                        // Motion event 2 reports each drag step; the default branch sends 3 at the
                        // end.
                        effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_MOTION_EVENT, 2, transformedPoint.x, transformedPoint.y);
                    }
                    break;
                }
                // UP, CANCEL and also POINTER_DOWN land here, so a second finger ends a drag; the
                // final target is sent, the mode becomes 4, and offset capture is re-armed.
                default: {
                    if (isDragging) {
                        needsDragOffset = true;

                        targetPoint.x = transformedPoint.x - dragOffsetX;
                        targetPoint.y = transformedPoint.y - dragOffsetY;
                        isDragging = false;
                        if (effectProcessor != null) {
                            effectProcessor.setTouchPoint(targetPoint);
                            effectProcessor.refreshTouch(false);
                            interactionMode = 4;
                        }
                        effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_MOTION_EVENT, 3, transformedPoint.x, transformedPoint.y);
                    }
                    // A new DOWN on an object is needed before another drag can start.
                    isPressed = false;
                }
            }
        }
    }

    private class TwoFingerDragGestureDetector {

    }

    /**
     * Turns the twist of two tracked pointers, measured against their positions when the second
     * finger landed, into rotate commands.
     */
    private class RotationGestureDetector {
        // state related variables
        private boolean isRotating = false;
        /**
         * interactionMode saved when a second finger lands and restored when one lifts, so the
         * rotation's mode 2 does not outlast it.
         */
        private int savedMode = -1;
        private float rotationDelta;
        private float lastAngle = 0.0F;
        private PointF firstPoint, secondPoint;
        private int firstPointerId = -1;
        private int secondPointerId = -1;

        /**
         * Signed angle in degrees between the line first1-second1 and the line first2-second2,
         * folded into [-180, 180]; for example, 350 becomes -10 and -200 becomes 160.
         */
        private float computeAngle(PointF first1, PointF second1, PointF first2, PointF second2) {
            float angle1 = (float)Math.atan2((first1.y - second1.y), (first1.x - second1.x));
            float angle2 = (float)Math.atan2((first2.y - second2.y), (first2.x - second2.x));
            float angle = ((float)Math.toDegrees(angle1 - angle2)) % 360;
            if (angle < -180.f) {
                angle += 360.0F;
            }
            if (angle > 180.f) {
                angle -= 360.0F;
            }
            return angle;
        }

        void handleTouch(MotionEvent event) {
            switch(event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:{
                    firstPointerId = event.getPointerId(event.getActionIndex());
                    secondPointerId = -1;
                    isRotating = false;
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    // Start points are captured only when a first finger is known. Both here and
                    // in the ACTION_MOVE call, the line runs from the first finger to the second,
                    // so the angle is the twist since this landing.
                    if (firstPointerId != -1) {
                        secondPointerId = event.getPointerId(event.getActionIndex());
                        int firstIndex = event.findPointerIndex(firstPointerId);
                        secondPoint = toEffectPoint(event.getX(firstIndex), event.getY(firstIndex));
                        int secondIndex = event.findPointerIndex(secondPointerId);
                        firstPoint = toEffectPoint(event.getX(secondIndex), event.getY(secondIndex));
                    }
                    if (effectProcessor != null) {
                        savedMode = interactionMode;
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // If the first finger lifts, the second takes its id; rotation then stops
                    // until another finger lands, and lastAngle restarts at zero.
                    if (event.getPointerId(event.getActionIndex()) == firstPointerId) {
                        firstPointerId = secondPointerId;
                    }
                    secondPointerId = -1;
                    interactionMode = savedMode;
                    lastAngle = 0.0F;
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    firstPointerId = -1;
                    secondPointerId = -1;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Both ids must be set and both pointers still present in this event
                    // (findPointerIndex >= 0).
                    if (firstPointerId != -1 && secondPointerId != -1) {
                        int firstIndex = event.findPointerIndex(firstPointerId);
                        if (firstIndex >= 0) {
                            PointF movingFirst = toEffectPoint(event.getX(firstIndex), event.getY(firstIndex));
                            int secondIndex = event.findPointerIndex(secondPointerId);
                            if (secondIndex >= 0) {
                                PointF movingSecond = toEffectPoint(event.getX(secondIndex), event.getY(secondIndex));

                                float angle = computeAngle(firstPoint, secondPoint, movingSecond, movingFirst);
                                // rotationDelta is the change since the previous MOVE; lastAngle
                                // is the total since the second finger landed.
                                rotationDelta = (angle - lastAngle);
                                lastAngle = angle;
                                // Nothing is sent until the total passes 10 degrees either way;
                                // after that every step is sent until the next DOWN.
                                if (!isRotating) {
                                    if (Math.abs(angle) > 10) {
                                        isRotating = true;
                                    } else {
                                        break;
                                    }
                                }
                                // Sends a tenth of the step and the total: going from 12 to 15
                                // degrees sends 0.3 and 15.
                                effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_ROTATE_FACTOR, 0, rotationDelta * 0.1F, lastAngle);
                                interactionMode = 2;
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Forwards pinch scaling once the span has moved more than 100 pixels from its start, then
     * reports on release whether the pinch grew or shrank the object.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        // state related variables
        private float scaleDelta = 0.0f;
        private float currentScale = 1.0f;
        private float lastScale = 1.0f;
        private float startSpan = 0.0f;
        private boolean isScaling = false;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.e("AREmojiHandler", "Selected! Object is selected!");
            isObjectSelected = true;
            startSpan = detector.getPreviousSpan();
            Log.e("AREmojiHandler", "native send event - MOTION_SELECT");
            effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_MOTION_EVENT, 4, 0.0F, 0.0F);
            // Baseline for the direction check in onScaleEnd.
            lastScale = currentScale;
            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // On passing the threshold it sends motion event 6, and a positive scale read from the
            // engine replaces both local values, so deltas start from the engine's value.
            if (isScaling == false && Math.abs(detector.getCurrentSpan() - startSpan) > 100) {
                effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_MOTION_EVENT, 6, 0.0F, 0.0F);

                float scale = effectProcessor.nGetEffectParameterType1(AREmojiProcessor.TYPE_PARAM_SCALE_FACTOR, 0.0F, 0.0F);
                if (scale > 0.0F) {
                    currentScale = scale;
                    lastScale = scale;
                }
                isScaling = true;
            }
            // Example: currentScale 2.0 and factor 1.05 give 2.1 and a delta of 0.1; the scale
            // accumulates before the threshold, but only deltas after it are sent.
            float tmp = currentScale * detector.getScaleFactor();

            scaleDelta = tmp - currentScale;
            currentScale = tmp;

            if (isScaling) {
                effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_SCALE_FACTOR, 0, scaleDelta, 0.0F);
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            isScaling = false;
            startSpan = 0.0f;

            effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_MOTION_EVENT, 7, 0.0F, 0.0F);

            // A smaller end scale reports SCALE_DOWN, a larger one SCALE_UP, and an equal one
            // reports nothing.
            if (lastScale != currentScale) {
                if (lastScale > currentScale) {
                    // scale down event
                    effectProcessor.getListener().onInfo(AREmojiConstants.MessageType.SCALE_DOWN, 0, null);
                } else {
                    // scale up event
                    effectProcessor.getListener().onInfo(AREmojiConstants.MessageType.SCALE_UP, 0, null);
                }
            }

            super.onScaleEnd(detector);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener{

        @Override
        public boolean onSingleTapUp(MotionEvent e){
            PointF transformedPoint = toEffectPoint(e.getX(), e.getY());
            // Taps are ignored while the avatar is unreachable.
            if (effectProcessor.checkAvatarUnreachable()) {
                return false;
            }

            // Object id under the tap, or negative when the tap hits nothing.
            int objectId = (int)effectProcessor.nGetEffectParameterType1(AREmojiProcessor.TYPE_PARAM_HIT_OBJECT, transformedPoint.x, transformedPoint.y);

            // Mode 1, or mode 2 on empty space, turns a tap into a one-point path when moving is
            // enabled: the path opens with (-1, -1), closes at the tap, and reports
            // PATH_DRAWING_DONE.
            if (mode == 1 || (objectId < 0 && mode == 2)) {
                if (moveEnabled) {
                    effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_DOODLE_STATE, 0, 1F, 0.0F);
                    effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_MOTION_EVENT, 1001, -1.0F, -1.0F);
                    effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_MOTION_EVENT, 1003, transformedPoint.x, transformedPoint.y);
                    effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_DOODLE_STATE, 0, 0.0F, 0.0F); //move end
                    effectProcessor.getListener().onInfo(AREmojiConstants.MessageType.PATH_DRAWING_DONE, 0, null);
                }
            }
            else {
                // In mode 0, mode 2 on an object, and every other mode, only a hit acts: it
                // cancels any pending stroke start and sends motion event 8 with the object id and
                // the tap's y.
                if (objectId >= 0) {
                    downPoint = new PointF(-1, -1);
                    isMoving = false;

                    /* check double tap */
                    selectedId = objectId;
                    long tapTime = System.currentTimeMillis();
                    // A tap within 500 ms of the previous one raises tapCount; a slower tap, or
                    // the first, resets it to 1.
                    if ((lastTapTime != 0) && (tapTime - lastTapTime <= 500)) {
                        tapCount++;
                    }
                    else {
                        tapCount = 1;
                    }
                    lastTapTime = tapTime;
                    effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_MOTION_EVENT, 8, selectedId, transformedPoint.y);
                }
            }

            return false;
        }
    }

    /**
     * Synchronized and guarded by isInitialized, so the detectors are built once; a null context
     * leaves the handler uninitialized and onTouchEvent returning false.
     */
    public synchronized void initDetectors(Context context) {
        if (null == context || isInitialized) {
            return;
        }

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener(), new Handler(context.getMainLooper()));
        // Keeps double-tap-and-swipe from starting a pinch scale.
        scaleDetector.setQuickScaleEnabled(false);
        gestureDetector = new GestureDetector(context, new GestureListener(), new Handler(context.getMainLooper()));
        rotationDetector = new RotationGestureDetector();
        dragDetector = new DragGestureDetector();

        isInitialized = true;
    }

    // NOTE Return value means that motion event is consumed.
    public boolean onTouchEvent(MotionEvent motionEvent, int width, int height) {
        if (!isInitialized) {
            return false;
        }

        // The tap detector sees every event in every mode.
        gestureDetector.onTouchEvent(motionEvent);

        if (mode == 1) {
            boolean consumed = false;
            // && binds tighter than ||, so an active stroke always continues; a new stroke needs a
            // single finger and no drag in progress.
            if (moveEnabled && (isMoving || motionEvent.getPointerCount() == 1 && !dragDetector.isDragging)) {
                consumed = handleMoveEvent(motionEvent, width, height);
            }
            // Pinch and twist run only when no stroke is active and no drag holds mode 3; only an
            // active stroke makes the event count as consumed.
            if (!isMoving && interactionMode != 3) {
                scaleDetector.onTouchEvent(motionEvent);
                rotationDetector.handleTouch(motionEvent);
            }

            return consumed;
        } else if (mode == 0) {
            // Mode 0 has no path drawing. The event is hit-tested on each call and counts as
            // consumed when it hits an object or a second finger lands.
            PointF transformedPoint = transformWithScreenSize(motionEvent.getX(), motionEvent.getY(), width, height);
            int objectId = (int)effectProcessor.nGetEffectParameterType1(AREmojiProcessor.TYPE_PARAM_HIT_OBJECT, transformedPoint.x, transformedPoint.y);

            if (interactionMode != 3) {
                scaleDetector.onTouchEvent(motionEvent);
                rotationDetector.handleTouch(motionEvent);
            }
            dragDetector.handleTouch(motionEvent);
            return (motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) | objectId >= 0;
        } else {
            // In other modes, strokes are handled first, as in mode 1. Without an active stroke
            // the other detectors run as in mode 0; during a stroke they see nothing and the event
            // is consumed.
            PointF transformedPoint = transformWithScreenSize(motionEvent.getX(), motionEvent.getY(), width, height);
            int objectId = (int)effectProcessor.nGetEffectParameterType1(AREmojiProcessor.TYPE_PARAM_HIT_OBJECT, transformedPoint.x, transformedPoint.y);
            if (moveEnabled && (isMoving || motionEvent.getPointerCount() == 1 && !dragDetector.isDragging)) {
                handleMoveEvent(motionEvent, width, height);
            }

            if (!isMoving) {
                if (interactionMode != 3) {
                    scaleDetector.onTouchEvent(motionEvent);
                    rotationDetector.handleTouch(motionEvent);
                }
                dragDetector.handleTouch(motionEvent);
                return (motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) | objectId >= 0;
            }
            return isMoving;
        }
    }

    /**
     * Draws a movement path with one finger: DOWN records the start, a move of 100 or more units
     * opens the path, and later moves add points until the path passes 80 tiles. Any other action
     * closes the path. Returns whether a stroke is active after this event.
     */
    private boolean handleMoveEvent(MotionEvent motionEvent, int width, int height) {
        PointF transformedPoint = transformWithScreenSize(motionEvent.getX(), motionEvent.getY(), width, height);
        float eventX = transformedPoint.x;
        float eventY = transformedPoint.y;
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("AREmojiHandler", "setMotionEvent ACTION_DOWN");
                downPoint = new PointF(eventX, eventY);
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d("AREmojiHandler", "setMotionEvent ACTION_MOVE");
                if (isMoving) {
                    int pathTileCount = effectProcessor.nGetEffectParameterType2(AREmojiProcessor.TYPE_PARAM_PATH_TILE_COUNT, null);
                    // Past 80 tiles the stroke ends early with TOO_COMPLEX_PATH instead of
                    // PATH_DRAWING_DONE, and the cleared downPoint blocks a new path until the
                    // next DOWN.
                    if(pathTileCount > 80) {
                        effectProcessor.getListener().onInfo(AREmojiConstants.MessageType.TOO_COMPLEX_PATH, 0, null);
                        effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_MOTION_EVENT,1003, eventX, eventY);
                        effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_DOODLE_STATE, 0, 0.0F, 0.0F); //move end
                        downPoint = new PointF(-1, -1);
                        isMoving = false;
                    } else {
                        effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_MOTION_EVENT, 1002, eventX, eventY);
                    }
                } else {
                    float distX = Math.abs(eventX - downPoint.x);
                    float distY = Math.abs(eventY - downPoint.y);
                    float distance = (float)Math.sqrt(distX * distX + distY * distY);
                    // Example: down at (200, 300) and a move to (260, 380) give a distance of 100,
                    // which opens the path; a negative downPoint means no DOWN was recorded.
                    if (downPoint.x >= 0 && downPoint.y >= 0 && distance >= 100) {
                        effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_DOODLE_STATE, 0, 1F, 0.0F); //move start
                        effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_MOTION_EVENT, 1001, eventX, eventY);
                        isMoving = true;
                    }
                }
                break;
            // UP, CANCEL and pointer changes all close an active stroke.
            default:
                Log.d("AREmojiHandler", "setMotionEvent ACTION_UP");
                if (isMoving) {
                    effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_MOTION_EVENT, 1003, eventX, eventY);
                    effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_DOODLE_STATE, 0, 0.0F, 0.0F); //move end
                    downPoint = new PointF(-1, -1);
                    isMoving = false;
                    effectProcessor.getListener().onInfo(AREmojiConstants.MessageType.PATH_DRAWING_DONE, 0, null);
                }
                break;
        }
        return isMoving;
    }

    /**
     * Stores the touch area's top-left offset, which toEffectPoint subtracts, and its size, which
     * toEffectPoint rescales by.
     */
    public void setTouchMargin(Rect margin) {
        marginX = margin.left;
        marginY = margin.top;

        screenWidth = margin.width();
        screenHeight = margin.height();
        Log.e("AREmojiHandler", "setTouchMargin mMarginX : " + marginX + ", mMarginY : " + marginY + ", Screen size : " + screenWidth + "x" + screenHeight);
    }

    /**
     * Sends motion event 8 with 3 as the first value; onSingleTapUp sends the same code with the
     * object id in that slot.
     */
    public void applyDefaultScale() {
        effectProcessor.nSetEffectParameterType3(AREmojiProcessor.TYPE_PARAM_MOTION_EVENT, 8 , 3F, 0.0F);
    }

    public void setMoveEnabled(boolean enabled) {
        moveEnabled = enabled;
    }
}
