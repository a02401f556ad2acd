/*
 * Starts twist gestures when a finger lands while at least one other finger is already down. On a
 * DOWN or POINTER_DOWN event with two or more pointers, it adds one TwistGesture to the inherited
 * gestures list for each other pointer that the shared GesturePointersUtility has not retained,
 * passing that pointer's id with the event.
 */
package com.samsung.android.camera.aremoji.gesture;

import android.view.MotionEvent;

import com.samsung.android.camera.aremoji.TransformController;

public class TwistGestureRecognizer extends BaseGestureRecognizer<TwistGesture> {
    public TwistGestureRecognizer(GesturePointersUtility gesturePointersUtility) {
        super(gesturePointersUtility);
    }

    @Override
    protected void tryCreateGestures(TransformController transformController, MotionEvent motionEvent) {
        // A twist needs two fingers, so single-pointer events never create a gesture.
        if (motionEvent.getPointerCount() < 2) {
            return;
        }

        int actionPointerId = motionEvent.getPointerId(motionEvent.getActionIndex());
        int action = motionEvent.getActionMasked();

        boolean newFingerOnTheScreen = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN;

        // Only a finger that has just landed and is not claimed by another gesture starts new
        // ones; MOVE and UP events end here.
        if (!newFingerOnTheScreen || gesturePointersUtility.isPointerIdRetained(actionPointerId)) {
            return;
        }

        // make a new gesture for every other pointer that is not already retained
        for (int pointerIndex = 0; pointerIndex < motionEvent.getPointerCount(); pointerIndex++) {
            int pointerId = motionEvent.getPointerId(pointerIndex);
            if (pointerId == actionPointerId || gesturePointersUtility.isPointerIdRetained(pointerId)) {
                continue;
            }

            gestures.add(new TwistGesture(gesturePointersUtility, motionEvent, pointerId));
        }
    }
}
