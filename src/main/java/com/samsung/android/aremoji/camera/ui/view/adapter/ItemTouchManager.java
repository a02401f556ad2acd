/*
 * Watches touches on a RecyclerView and feeds every event to a gesture detector that calls back
 * into this class. On ACTION_DOWN it records the capture-view holder under the finger, or null if
 * there is none. Later multi-touch and move events go to that holder while it reports itself
 * touchable, and pointer-up and cancel always go to it. A single tap with no holder is reported as
 * an outside tap.
 */
package com.samsung.android.aremoji.camera.ui.view.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Optional;

public class ItemTouchManager extends GestureDetector.SimpleOnGestureListener implements RecyclerView.OnItemTouchListener {

    private final CaptureViewListAdapter.OutsideTapListener outsideTapListener;
    private final GestureDetectorCompat gestureDetector;
    private CaptureViewItemViewHolder touchedHolder = null;

    public ItemTouchManager(final Context context, final CaptureViewListAdapter.OutsideTapListener outsideTapListener) {

        gestureDetector = new GestureDetectorCompat(context, this);
        this.outsideTapListener = outsideTapListener;
    }

    /**
     * Left empty, so requests from children to stop interception are ignored.
     */
    @Override
    public void onRequestDisallowInterceptTouchEvent(final boolean disallowIntercept) {
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView recyclerView, final MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger always makes the RecyclerView intercept, so the rest of the
                // gesture reaches onTouchEvent rather than the child views.
                if (touchedHolder != null && touchedHolder.getStateHelper().isItemTouchable()) {
                    touchedHolder.dispatchTouch(event);
                }
                return true;
            }
            case MotionEvent.ACTION_DOWN: {
                // Finds the child view under the touch, then its holder, and keeps it only if it
                // is a CaptureViewItemViewHolder; an empty area or another holder type leaves
                // null.
                touchedHolder = Optional.ofNullable(recyclerView.findChildViewUnder(event.getX(), event.getY())).map(
                        recyclerView::findContainingViewHolder).filter(CaptureViewItemViewHolder.class::isInstance).map(
                                      CaptureViewItemViewHolder.class::cast)
                        .orElse(null);
                break;
            }
        }

        // Whether other events are intercepted depends on what the gesture detector returns for
        // them.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onSingleTapUp(final MotionEvent event) {

        // A null holder means the tap landed outside every capture-view item.
        if (touchedHolder == null) {
            outsideTapListener.onOutsideTapUp();
        }

        return super.onSingleTapUp(event);
    }

    @Override
    public void onTouchEvent(final RecyclerView recyclerView, final MotionEvent event) {

        // The detector sees each event before the null check, so taps on empty space are still
        // detected.
        gestureDetector.onTouchEvent(event);

        if (touchedHolder == null) {
            return;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_MOVE: {
                if (touchedHolder.getStateHelper().isItemTouchable()) {
                    touchedHolder.dispatchTouch(event);
                }
                break;
            }
            // Pointer-up and cancel skip the touchable check so the holder can always finish a
            // gesture it started.
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL: {
                touchedHolder.dispatchTouch(event);
                break;
            }
            default: {
                break;
            }
        }
    }
}
