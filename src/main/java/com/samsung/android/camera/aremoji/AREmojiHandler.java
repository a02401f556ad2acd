/*
 * Turns touch events from a camera preview into effect commands on an AREmojiProcessor, using
 * scale, rotation, drag and single-tap detectors plus a doodle-stroke path. setMotionEvent is the
 * entry point and does nothing until initializeMotionEngine has built the detectors; mDoodleMode
 * picks which detectors and paths each event reaches. Every path converts screen coordinates with
 * getTouchPoint, using margins and screen size from setTouchMargin and the preview size from the
 * latest setMotionEvent. The detectors share state through the outer fields: drag sets
 * mAvatarState to 3, which stops scale and rotation, and an active stroke (mIsDrawing) keeps the
 * event away from the other detectors in the non-zero modes.
 */
package com.samsung.android.camera.aremoji;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

class AREmojiHandler {
    private float mMarginX = 0;
    private float mMarginY = 0;
    /**
     * Width and height stay -1 until setTouchMargin; getTouchPoint scales by them only when both
     * are positive.
     */
    private float mScreenWidth = -1;
    private float mScreenHeight = -1;
    private float mPreviewWidth = -1;
    private float mPreviewHeight = -1;
    private boolean motionEngineInitialized = false;
    private long mStartTime = 0;
    private int mCount = 0;
    private boolean mIgnoreTap = false;
    private boolean isObjectSelected = false;
    private int mLastObjID = -1;
    /**
     * Set to 2 while rotating, 3 while dragging and 4 after a drag ends; the value 3 keeps scale
     * and rotation events away from their detectors.
     */
    private int mAvatarState = -1;
    /**
     * Offset from the touch to the avatar root anchor, computed once per drag while
     * mComputeOffsetToOrigin is true, so the avatar keeps the point where it was grabbed.
     */
    private float mOffsetToOriginX = -1;
    private float mOffsetToOriginY = -1;
    private boolean mComputeOffsetToOrigin = true;
    /**
     * Doodle strokes and tap-strokes are produced only while this is true.
     */
    public boolean mPlaneActivated = false;

    public boolean mIsDrawing = false;
    /**
     * 1 sends single-finger events to the doodle path, 0 uses only the object gestures, and any
     * other value tries doodling first and falls back to the object gestures.
     */
    public int mDoodleMode = 0;

    /**
     * A value of (-1, -1) means no ACTION_DOWN has been recorded, so a move cannot start a stroke.
     */
    private PointF mDrawStartPoint = new PointF(-1, -1);
    /**
     * Last non-negative raw touch; a negative coordinate reuses it, so every detector gets a
     * usable point.
     */
    private PointF mLastTouchedPoint = new PointF(-1,-1);

    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;
    private RotationGestureDetector mRotationDetector;
    private DragGestureDetector mDragGestureDetector;

    private AREmojiProcessor mAREmojiProcessor = null;

    public AREmojiHandler(AREmojiProcessor processor) {
        mAREmojiProcessor = processor;
    }

    /**
     * The flag plus synchronized make sure the detectors are built only once; a null context
     * leaves the engine uninitialized, so setMotionEvent keeps returning false.
     */
    public synchronized void initializeMotionEngine(Context context) {
        if (context != null && !motionEngineInitialized) {
            Handler handler = new Handler(context.getMainLooper());
            mScaleDetector = new ScaleGestureDetector(context, new ScaleListener(), handler);
            // Quick scale is off, so a double-tap followed by a drag is not read as a pinch.
            mScaleDetector.setQuickScaleEnabled(false);
            GestureDetector.SimpleOnGestureListener gl = new GestureListener();
            Handler handler_gesture = new Handler(context.getMainLooper());
            mGestureDetector = new GestureDetector(context, gl, handler_gesture);
            mRotationDetector = new RotationGestureDetector();
            mDragGestureDetector = new DragGestureDetector();
            motionEngineInitialized = true;
        }
    }

    /**
     * Returns whether the event was consumed. The tap detector sees every event first, in every
     * mode, so taps are recognised whichever path runs afterwards.
     */
    public boolean setMotionEvent(MotionEvent event, int previewWidth, int previewHeight) {
        if (!motionEngineInitialized) {
            return false;
        }
        mGestureDetector.onTouchEvent(event);
        boolean result = false;
        int ptrofs;
        if (mDoodleMode == 1) {
            // A stroke already in progress keeps getting events even with more fingers; a new
            // stroke needs exactly one pointer and no object drag underway.
            if ( (mPlaneActivated && (mIsDrawing || (event.getPointerCount() == 1 && !mDragGestureDetector.mObjectDraggable)))) {
                result = handleDoodleEvents(event, previewWidth, previewHeight);
            }
            if (!mIsDrawing && mAvatarState != 3) {
                mScaleDetector.onTouchEvent(event);
                mRotationDetector.onTouchEvent(event);
            }
        } else if (mDoodleMode == 0) {
            ptrofs = 0;
            PointF curTouchedPoint = getTouchPoint(event.getX(ptrofs), event.getY(ptrofs), previewWidth, previewHeight);
            // The value returned for code 1005 at the first pointer is treated as an object index;
            // a negative value means no object is under the finger.
            int objIdx = (int) mAREmojiProcessor.nGetEffectParameterType1(1005, curTouchedPoint.x, curTouchedPoint.y);
            result = false;
            if (mAvatarState != 3) {
                mScaleDetector.onTouchEvent(event);
                mRotationDetector.onTouchEvent(event);
            }

            mDragGestureDetector.onTouchEvent(event);

            int ptr = event.getActionMasked();
            // The event is consumed when a second finger lands or when the touch is on an object.
            if (ptr == MotionEvent.ACTION_POINTER_DOWN || objIdx >= 0) {
                result = true;
            }
        } else {
            ptrofs = 0;
            PointF curTouchedPoint = getTouchPoint(event.getX(ptrofs), event.getY(ptrofs), previewWidth, previewHeight);
            int objIdx = (int) mAREmojiProcessor.nGetEffectParameterType1(1005, curTouchedPoint.x, curTouchedPoint.y);
            result = false;
            // The doodle result is discarded here; the return value is taken from mIsDrawing
            // below, after this call may have changed it.
            if (mPlaneActivated && (mIsDrawing || (event.getPointerCount() == 1 && !mDragGestureDetector.mObjectDraggable))) {
                handleDoodleEvents(event, previewWidth, previewHeight);
            }

            if (!mIsDrawing) {
                if(mAvatarState != 3) {
                    mScaleDetector.onTouchEvent(event);
                    mRotationDetector.onTouchEvent(event);
                }

                mDragGestureDetector.onTouchEvent(event);

                int ptr = event.getActionMasked();
                result = false;

                if (ptr == MotionEvent.ACTION_POINTER_DOWN || objIdx >= 0) {
                    result = true;
                }
            } else {
                // While a stroke is active, the event is consumed and no other detector sees it.
                result = mIsDrawing;
            }
        }

        return result;
    }

    /**
     * Stroke state machine. DOWN records the start point. MOVE starts a stroke once the finger is
     * 100 units from the start, then adds a point on each move. Any other action, or the point
     * count going above 80, ends the stroke. The return value is whether a stroke is still active.
     */
    private boolean handleDoodleEvents(MotionEvent event, int previewWidth, int previewHeight) {
        final String TAG = "AREmojiHandler";
        PointF curTouchedPoint;
        curTouchedPoint = getTouchPoint(event.getX(), event.getY(), previewWidth, previewHeight);
        float event_ev_arg_1 = curTouchedPoint.x;
        float event_ev_arg_2 = curTouchedPoint.y;
        int ptr = event.getActionMasked();
        switch (ptr) {
            case MotionEvent.ACTION_DOWN:
                Log.d(TAG, "setMotionEvent ACTION_DOWN");
                mDrawStartPoint = curTouchedPoint;
                break;
            default:
                // every action other than down and move ends the stroke
                Log.d(TAG, "setMotionEvent ACTION_UP");
                if (mIsDrawing) {
                    mAREmojiProcessor.nSetEffectParameterType3(1001, 1003, event_ev_arg_1, event_ev_arg_2);
                    mAREmojiProcessor.nSetEffectParameterType3(1012, 0, 0, 0);
                    mDrawStartPoint = new PointF(-1,-1);
                    mIsDrawing = false;

                    mAREmojiProcessor.getProcessorListener().onInfo(3);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "setMotionEvent ACTION_MOVE");
                if (mIsDrawing) {

                    // The point count for code 1017 caps the stroke; above 80 it is ended early
                    // with onInfo(2) instead of the usual onInfo(3).
                    int maxPtSize = (int) mAREmojiProcessor.nGetEffectParameterType2(1017, null);
                    if (maxPtSize > 80) {
                        mAREmojiProcessor.getProcessorListener().onInfo(2);
                        mAREmojiProcessor.nSetEffectParameterType3(1001, 1003, event_ev_arg_1, event_ev_arg_2);
                        mAREmojiProcessor.nSetEffectParameterType3(1012, 0, 0, 0);

                        // The start point is reset, so a later move in the same touch cannot start
                        // a new stroke without a new ACTION_DOWN.
                        mDrawStartPoint = new PointF(-1,-1);
                        mIsDrawing = false;
                    }
                    else {
                        mAREmojiProcessor.nSetEffectParameterType3(1001, 1002, event_ev_arg_1, event_ev_arg_2);
                    }
                } else {
                    // For example, a start of (100,100) and a touch at (160,180) give dx 60, dy 80
                    // and len 100, which meets the threshold and starts a stroke.
                    float dx = Math.abs(curTouchedPoint.x - mDrawStartPoint.x);
                    float dy = Math.abs(curTouchedPoint.y - mDrawStartPoint.y);
                    float len = (float)Math.sqrt(dx * dx + dy * dy);

                    // A negative start point means no ACTION_DOWN was recorded or the last stroke
                    // already ended here, so no stroke starts.
                    if (mDrawStartPoint.x >= 0 && mDrawStartPoint.y >= 0 && len >= 100) {
                        mAREmojiProcessor.nSetEffectParameterType3(1012, 0, 1, 0);
                        mAREmojiProcessor.nSetEffectParameterType3(1001, 1001, event_ev_arg_1, event_ev_arg_2);
                        mIsDrawing = true;
                    }
                }
                break;
        }
        return mIsDrawing;
    }

    /**
     * A negative margin turns off all mapping in getTouchPoint; a screen size of zero or less
     * keeps only the margin subtraction.
     */
    public void setTouchMargin(float xMargin, float yMargin, float realScreenWidth, float realScreenHeight) {
        mMarginX = xMargin;
        mMarginY = yMargin;
        mScreenWidth = realScreenWidth;
        mScreenHeight = realScreenHeight;
        Log.e("AREmojiHandler", "setTouchMargin mMarginX : " + mMarginX
                + ", mMarginY : " + mMarginY
                + ", Screen size : " + mScreenWidth + "x" + mScreenHeight);
    }

    /**
     * Stores the preview size so the two-argument overload used by the detector classes scales
     * with the latest frame size.
     */
    private PointF getTouchPoint(float x, float y, int previewWidth, int previewHeight) {
        if (previewWidth != mPreviewWidth || previewHeight != mPreviewHeight) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
        }
        return getTouchPoint(x, y);
    }

    private PointF getTouchPoint(float x, float y) {
        if (x >= 0 && y >= 0) {
            mLastTouchedPoint = new PointF(x, y);
        }

        PointF touchPoint = new PointF(mLastTouchedPoint.x, mLastTouchedPoint.y);
        if (mMarginX >= 0 && mMarginY >= 0) {
            if (mScreenWidth > 0 && mScreenHeight > 0) {
                // The axes are crossed: x is scaled by preview height and y by preview width. For
                // example, margins (0,100), screen 1080x1920 and preview 1440x1080 map a touch at
                // (540,1060) to (540, 960/1920*1440 = 720).
                touchPoint.x = (((mLastTouchedPoint.x - mMarginX) / mScreenWidth) * mPreviewHeight);
                touchPoint.y = (((mLastTouchedPoint.y - mMarginY) / mScreenHeight) * mPreviewWidth);
            } else {
                // With no screen size, only the margin offset is removed.
                touchPoint.x = mLastTouchedPoint.x - mMarginX;
                touchPoint.y = mLastTouchedPoint.y - mMarginY;
            }
        }

        return touchPoint;
    }

    public void setPlaneActivated(boolean activated) {
        mPlaneActivated = activated;
    }

    public void approachAnimation() {
        mAREmojiProcessor.nSetEffectParameterType3(1001, 8, 3, 0);
    }

    /**
     * Pinch handling. Scale changes are sent only after the span has moved more than 100 units
     * from the span at gesture start. At that moment the factor is reset to the processor's value
     * for code 1002, if that value is positive.
     */
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        private final String TAG = "AREmojiHandler";
        private float mScaleFactorDelta = 0;
        private float mScaleFactor = 1.0f;
        private float mPrevScaleFactor = 1.0f;
        private float mStartSpan = 0;
        private boolean mScaleAvailable = false;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            final float def_threshold = 100.0f;
            // For example, a start span of 300 and a current span of 420 differ by 120, which is
            // over 100, so scaling becomes active for the rest of this gesture.
            if (!mScaleAvailable && (Math.abs(detector.getCurrentSpan() - mStartSpan) > def_threshold)) {
                mAREmojiProcessor.nSetEffectParameterType3(1001, 6, 0, 0);
                float defaultScale = mAREmojiProcessor.nGetEffectParameterType1(1002, 0, 0);
                if (defaultScale > 0.0f) {
                    mScaleFactor = defaultScale;
                    mPrevScaleFactor = defaultScale;
                }
                mScaleAvailable = true;
            }

            float prevScale = mScaleFactor;
            mScaleFactor *= detector.getScaleFactor();
            // The delta is additive. A factor of 1.2 times a detector factor of 1.05 gives 1.26,
            // so 0.06 is sent.
            mScaleFactorDelta = mScaleFactor - prevScale;

            if (mScaleAvailable) {
                mAREmojiProcessor.nSetEffectParameterType3(1002, 0, mScaleFactorDelta, 0);
            }

            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.e(TAG, "Selected! Object is selected!");
            isObjectSelected = true;
            mStartSpan = detector.getPreviousSpan();
            Log.e(TAG, "native send event - MOTION_SELECT");
            mAREmojiProcessor.nSetEffectParameterType3(1001, 4, 0, 0);
            // Snapshot that onScaleEnd compares against to report direction. Once the threshold is
            // crossed, onScale replaces it with the default scale, so direction is then measured
            // from that value.
            mPrevScaleFactor = mScaleFactor;
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            mScaleAvailable = false;
            mStartSpan = 0;
            mAREmojiProcessor.nSetEffectParameterType3(1001, 7, 0, 0);

            // onInfo(5) is sent when the object shrank, onInfo(4) when it grew, and nothing when
            // the factor is unchanged.
            if (mPrevScaleFactor != mScaleFactor) {
                if (mPrevScaleFactor > mScaleFactor) {
                    mAREmojiProcessor.getProcessorListener().onInfo(5);
                }
                else {
                    mAREmojiProcessor.getProcessorListener().onInfo(4);
                }
            }

            super.onScaleEnd(detector);
        }
    }

    /**
     * Two-finger rotation tracked by pointer id. The angle is measured between the line joining
     * the two fingers when the second one landed and the current line. Rotation is sent once it
     * exceeds 10 degrees and stays enabled until the next ACTION_DOWN.
     */
    private class RotationGestureDetector {
        private boolean mRotatable = false;
        private float mAngle;
        private float mAngleDelta;
        private int mPrevAvatarState = -1;
        private PointF sPoint, fPoint;
        private float mAngle1 = 0.0f;
        private int ptrID1 = -1, ptrID2 = -1;

        void onTouchEvent(MotionEvent event) {
            PointF point1, point2;

            int ptr = event.getActionMasked();
            switch (ptr) {
                case MotionEvent.ACTION_DOWN: {
                    ptrID1 = event.getPointerId(event.getActionIndex());
                    mRotatable = false;
                    ptrID2 = -1;
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN: {
                    if (ptrID1 != -1) {
                        ptrID2 = event.getPointerId(event.getActionIndex());
                        int ptrfind = event.findPointerIndex(ptrID1);
                        sPoint = getTouchPoint(event.getX(ptrfind), event.getY(ptrfind));
                        ptrfind = event.findPointerIndex(ptrID2);
                        fPoint = getTouchPoint(event.getX(ptrfind), event.getY(ptrfind));
                    }

                    if (mAREmojiProcessor != null) {
                        // Saves the avatar state so that lifting a finger restores it after
                        // rotation has set it to 2.
                        mPrevAvatarState = mAvatarState;
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    PointF fpointAtRotateStart, spointAtRotateStart;
                    if (ptrID1 != -1 && ptrID2 != -1) {
                        fpointAtRotateStart = fPoint;
                        spointAtRotateStart = sPoint;
                        int ptrfind1 = event.findPointerIndex(ptrID1);
                        if (ptrfind1 >= 0)
                        {
                            point2 = getTouchPoint(event.getX(ptrfind1), event.getY(ptrfind1));
                            ptrfind1 = event.findPointerIndex(ptrID2);
                            if (ptrfind1 >= 0) {
                                point1 = getTouchPoint(event.getX(ptrfind1), event.getY(ptrfind1));

                                float rtx = angleBetweenLines(fpointAtRotateStart, spointAtRotateStart, point1, point2);
                                // mAngle1 holds the previous total angle, so the delta is the
                                // change since the last move. It is reset to 0 when a finger
                                // lifts, so the next two-finger gesture starts from zero.
                                mAngleDelta = (rtx - mAngle1);
                                mAngle1 = rtx;
                                mAngle = mAngle1;

                                if (mRotatable || (Math.abs(mAngle) > 10.0f)) {
                                    mRotatable = true;

                                    // Sends a tenth of the per-move delta together with the total
                                    // angle since the second finger landed.
                                    mAREmojiProcessor.nSetEffectParameterType3(1003, 0, mAngleDelta * 0.1f, mAngle);
                                    mAvatarState = 2;
                                }
                            }
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    ptrID1 = -1;
                    ptrID2 = -1;
                    break;
                }
                case MotionEvent.ACTION_POINTER_UP: {
                    // When the first finger lifts, the second takes its place. Any finger lift
                    // clears the second id, so moves stop rotating until another
                    // ACTION_POINTER_DOWN.
                    if(event.getPointerId(event.getActionIndex())== ptrID1){
                        ptrID1 = ptrID2;
                    }
                    ptrID2 = -1;
                    mAvatarState = mPrevAvatarState;
                    mAngle1 = 0.0f;
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    ptrID1 = -1;
                    ptrID2 = -1;
                    break;
                }
            }
        }

        /**
         * Returns the difference between the two line directions in degrees, wrapped into [-180,
         * 180]. For example, directions of 170 and -170 degrees give 340, which becomes -20.
         */
        private float angleBetweenLines(PointF fPoint, PointF sPoint, PointF nFPoint, PointF nSPoint) {
            float angle1 = (float) Math.atan2((fPoint.y - sPoint.y), (fPoint.x - sPoint.x));
            float angle2 = (float) Math.atan2((nFPoint.y - nSPoint.y), (nFPoint.x - nSPoint.x));

            float angle = ((float) Math.toDegrees(angle1 - angle2)) % 360;
            if (angle < -180.f) angle += 360.0f;
            if (angle > 180.f) angle -= 360.0f;
            return angle;
        }
    }

    /**
     * Drags an object. ACTION_DOWN on an object arms the drag. A move of at least 10 units starts
     * it with command 1. Each later move sends the touch minus the grab offset. Any action other
     * than DOWN or MOVE, including a second finger landing, ends the drag with command 3.
     */
    private class DragGestureDetector {

        private boolean mObjectDraggable = false;
        private boolean mPointDraggable = false;
        private float mStartX = -1;
        private float mStartY = -1;

        void onTouchEvent(MotionEvent event) {
            PointF curTouched = getTouchPoint(event.getX(), event.getY());
            PointF pt = new PointF();
            int objIdx = -1;
            int ptr = event.getActionMasked();
            switch (ptr) {
                case MotionEvent.ACTION_DOWN:
                    mObjectDraggable = false;
                    objIdx = (int) mAREmojiProcessor.nGetEffectParameterType1(1005, curTouched.x, curTouched.y);
                    if (objIdx >= 0) {
                        mAREmojiProcessor.setForceUpdateAnchor(true);
                        mPointDraggable = true;
                        mStartX = curTouched.x;
                        mStartY = curTouched.y;
                    }
                    break;
                default:
                    // every action other than down and move ends the drag
                    if (mObjectDraggable) {
                        // Clears the offset-computed flag so the next drag measures a new grab
                        // offset.
                        mComputeOffsetToOrigin = true;
                        pt.x = curTouched.x - mOffsetToOriginX;
                        pt.y = curTouched.y - mOffsetToOriginY;
                        mObjectDraggable = false;
                        if(mAREmojiProcessor != null) {
                            mAREmojiProcessor.setModifiedTouchPoint(pt);
                            mAREmojiProcessor.setForceUpdateAnchor(false);
                            // State 4 lifts the state-3 block on scale and rotation.
                            mAvatarState = 4;
                        }
                        mAREmojiProcessor.nSetEffectParameterType3(1001, 3, curTouched.x, curTouched.y);
                    }
                    mPointDraggable = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The non-short-circuit & evaluates both flags, with the same result as &&.
                    if (!mObjectDraggable & mPointDraggable) {
                        float dx = Math.abs(curTouched.x - mStartX);
                        float dy = Math.abs(curTouched.y - mStartY);
                        float len = (float) Math.sqrt(dx * dx + dy * dy);
                        if (len >= 10.0f) {
                            mAREmojiProcessor.nSetEffectParameterType3(1001, 1, curTouched.x, curTouched.y);
                            mObjectDraggable = true;
                        }
                    }

                    if (mObjectDraggable) {
                        AREmojiRender.mLastTouchedTimeNanos = AREmojiRender.mPrevFrameTimeNanos;
                        AREmojiRender.mFirstPlaneRender = false;
                        if (mComputeOffsetToOrigin) {
                            mComputeOffsetToOrigin = false;
                            PointF origin = mAREmojiProcessor.getAnchorRoot(null);
                            mOffsetToOriginX = curTouched.x - origin.x;
                            mOffsetToOriginY = curTouched.y - origin.y;
                            // For example, a touch at (500,800) with the anchor at (450,900) gives
                            // an offset of (50,-100), so a later touch at (600,700) sends
                            // (550,800).
                            float[] cordinates = new float[2];
                            mAREmojiProcessor.nGetEffectParameterType2(1013, cordinates);
                            PointF avatarRootAnchor = mAREmojiProcessor.convertToScreenSpace(cordinates[0], cordinates[1]);
                            mOffsetToOriginX = curTouched.x - avatarRootAnchor.x;
                            mOffsetToOriginY = curTouched.y - avatarRootAnchor.y;
                        }

                        pt.x = curTouched.x - mOffsetToOriginX;
                        pt.y = curTouched.y - mOffsetToOriginY;

                        if(mAREmojiProcessor != null) {
                            mAREmojiProcessor.setModifiedTouchPoint(pt);
                            mAREmojiProcessor.setForceUpdateAnchor(false);
                            mAvatarState = 3;
                        }

                        mAREmojiProcessor.nSetEffectParameterType3(1001, 2, curTouched.x, curTouched.y);
                    }
                    break;
            }
        }
    }

    private class TwoFingerDragGestureDetector {}

    /**
     * Single taps either draw a one-point stroke or select an object. It always returns false, so
     * the tap is never reported as consumed to the gesture detector.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            PointF touched = getTouchPoint(event.getX(), event.getY());

            if (mAREmojiProcessor.checkAvatarUnreachable()) {
                return false;
            }

            int objIdx = (int) mAREmojiProcessor.nGetEffectParameterType1(1005, touched.x, touched.y);
            // In mode 1, or on an empty spot in mode 2, the tap sends a whole stroke at once:
            // enable, a start at (-1,-1), an end at the tap point, disable, then the same
            // onInfo(3) that ends a dragged stroke.
            if (mDoodleMode == 1 || (objIdx < 0 && mDoodleMode == 2)) {
                if(mPlaneActivated) {
                    mAREmojiProcessor.nSetEffectParameterType3(1012, 0, 1, 0);
                    mAREmojiProcessor.nSetEffectParameterType3(1001, 1001, -1, -1); //first click mouseDown
                    mAREmojiProcessor.nSetEffectParameterType3(1001, 1003, touched.x, touched.y);
                    mAREmojiProcessor.nSetEffectParameterType3(1012, 0, 0, 0);
                    mAREmojiProcessor.getProcessorListener().onInfo(3);
                }
            }
            else if (objIdx >= 0) {
                // A tap on an object cancels any pending stroke start before recording which
                // object was hit.
                int mDrawStartPoint_tmp = -1;
                mDrawStartPoint = new PointF(mDrawStartPoint_tmp, mDrawStartPoint_tmp);
                mIsDrawing = false;

                mLastObjID = objIdx;

                long currTime = System.currentTimeMillis();
                // Taps less than 500 ms apart add to the count. For example, taps at 0, 300 and
                // 900 ms give counts 1, 2 and 1, since 900 - 300 is 600.
                if (mStartTime == 0 ||
                        ((currTime -mStartTime) > 500)) {
                    mCount = 1;
                } else {
                    mCount++;
                }
                mStartTime = currTime;
                // Sends the hit object's index as the third argument, with the tap's y coordinate.
                mAREmojiProcessor.nSetEffectParameterType3(1001, 8, mLastObjID, touched.y);
            }
            return false;
        }
    }
}
