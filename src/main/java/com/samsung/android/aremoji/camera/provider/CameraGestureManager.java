/*
 * Turns raw touch events into four-way swipe directions and confirmed taps, and passes them to
 * every registered GestureEventListener. A platform GestureDetector feeds this listener, but it is
 * built by a task posted to the main looper, so onTouchEvent returns false until that task has
 * run. At each new touch, onDown decides whether swipes are allowed, refusing touches that start
 * in a band at the top or bottom edge. Once any listener consumes a fling, scroll or tap, swipes
 * stay off until the next onDown turns them back on.
 */
package com.samsung.android.aremoji.camera.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.ScreenUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public class CameraGestureManager extends GestureDetector.SimpleOnGestureListener {

    private final static String TAG = "CameraGestureManager";

    /**
     * Listeners receive these codes as plain ints; the values do not follow spatial order (LEFT 1,
     * UP 2, RIGHT 3).
     */
    public static final int SWIPE_DIRECTION_DOWN = 0;
    public static final int SWIPE_DIRECTION_LEFT = 1;
    public static final int SWIPE_DIRECTION_RIGHT = 3;
    public static final int SWIPE_DIRECTION_UP = 2;
    public static final int SWIPE_DIRECTION_UNKNOWN = -1;

    /**
     * Static, so it is shared by every instance; in this class only the static getter and setter
     * read or write it.
     */
    private static int lastDirection = SWIPE_DIRECTION_UNKNOWN;

    private Context context;
    private GestureDetector gestureDetector;

    /**
     * Set again by every onDown, and cleared when a listener consumes an event or when
     * disableSwipeEvent is called.
     */
    private boolean swipeEnabled = true;
    /**
     * Pixel offset from the dimension resource that the dominant axis of a scroll must exceed
     * before a direction is reported.
     */
    private float scrollThreshold;
    /**
     * Copy-on-write, so a listener can register or unregister during dispatch; the running loop
     * keeps its snapshot and does not throw.
     */
    private final CopyOnWriteArrayList<CameraGestureManager.GestureEventListener> gestureEventListeners = new CopyOnWriteArrayList<>();
    /**
     * Height of the bands at the top and bottom of the screen in which a touch that starts there
     * disables swipes.
     */
    private float ignoreAreaHeight;

    public interface GestureEventListener {
        boolean onFlingDirection(int direction, int distance);
        boolean onScrollDirection(int direction);
        boolean onSingleTapConfirmed(MotionEvent event);
    }

    public CameraGestureManager(Context context) {
        this.context = context;

        // The detector is created asynchronously on the main thread, while the resource dimensions
        // below are read at once on the calling thread.
        new Handler(Looper.getMainLooper()).post(() -> initGestureDetector(context));
        this.scrollThreshold = this.context.getResources().getDimension(R.dimen.scroll_threshold_distance);
        this.ignoreAreaHeight = this.context.getResources().getDimension(R.dimen.swipe_ignore_area);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Example: screen height 2000 and ignore band 100 mean a down at y=50 or y=1950 disables
        // swipes for that gesture, while y=1000 enables them.
        if (e.getY() < ignoreAreaHeight || e.getY() > ScreenUtil.getScreenHeightPixels(context) - ignoreAreaHeight) {
            swipeEnabled = false;
        } else {
            swipeEnabled = true;
        }
        return super.onDown(e);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!swipeEnabled) {
            return false;
        }

        int dir = SWIPE_DIRECTION_UNKNOWN;
        boolean result = false;
        // A missing start event, multi-touch, or a change of pointer between the start and end
        // events rejects the fling.
        if (e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1 || e1.getPointerId(0) != e2.getPointerId(0)) {
            return false;
        }

        // These are fixed pixel and velocity limits, unlike the resource-based scroll threshold.
        // Horizontal tests come first, so a diagonal fling is reported as left or right; for
        // example, a fling from (500,800) to (300,600) with velocityX -1500 gives LEFT, although
        // it also moved up by 200.
        int swipeMinDistance = 120;
        int swipeThresholdVelocity = 200;
        if ((e1.getX() - e2.getX() > swipeMinDistance) && (Math.abs(velocityX) > swipeThresholdVelocity)) {
            dir = SWIPE_DIRECTION_LEFT;
        } else if (((e2.getX() - e1.getX()) > swipeMinDistance) && (Math.abs(velocityX) > swipeThresholdVelocity)) {
            dir = SWIPE_DIRECTION_RIGHT;
        } else if ((e1.getY() - e2.getY()) > swipeMinDistance && (Math.abs(velocityY) > swipeThresholdVelocity)) {
            dir = SWIPE_DIRECTION_UP;
        } else if ((e2.getY() - e1.getY()) > swipeMinDistance && (Math.abs(velocityY) > swipeThresholdVelocity)) {
            dir = SWIPE_DIRECTION_DOWN;
        }

        if (dir != SWIPE_DIRECTION_UNKNOWN) {
            for (GestureEventListener gestureEventListener : gestureEventListeners) {
                // Every listener is called even after one returns true, and the distance argument
                // is always 0.
                result |= gestureEventListener.onFlingDirection(dir, 0);
            }
            if (result) {
                // A consumed fling blocks further swipe handling until the next onDown.
                swipeEnabled = false;
            }
            return result;
        }
        return false;
    }

    public static int getLastDirection() {
        return lastDirection;
    }

    public static void setLastDirection(int direction) {
        lastDirection = direction;
    }

    public void disableSwipeEvent() {
        this.swipeEnabled = false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!swipeEnabled) {
            return false;
        }

        int dir = SWIPE_DIRECTION_UNKNOWN;
        boolean result = false;
        if (e1 == null || e2 == null) {
            return false;
        }

        // Equal down times show that both events belong to the same touch sequence.
        if (e1.getDownTime() != e2.getDownTime()) {
            Log.v(TAG, "onScroll : Ignored event because this scroll not occur in the same view");
            return false;
        }

        if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1 || e1.getPointerId(0) != e2.getPointerId(0)) {
            return false;
        }

        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();

        // The larger axis decides the direction, and equal offsets report nothing. Example with
        // threshold 50: dx=-80 and dy=30 give LEFT, while dx=40 and dy=10 stay UNKNOWN. Because
        // onScroll fires for each move, listeners keep being called until one consumes it.
        if (Math.abs(dx) > Math.abs(dy)) {
            if (dx > scrollThreshold) {
                dir = SWIPE_DIRECTION_RIGHT;
            } else if (dx < -scrollThreshold) {
                dir = SWIPE_DIRECTION_LEFT;
            }
        } else if (Math.abs(dx) < Math.abs(dy)) {
            if (dy > scrollThreshold) {
                dir = SWIPE_DIRECTION_DOWN;
            } else if (dy < -scrollThreshold) {
                dir = SWIPE_DIRECTION_UP;
            } else {
                return false;
            }
        } else {
            return false;
        }

        if (dir != SWIPE_DIRECTION_UNKNOWN) {
            for (GestureEventListener gestureEventListener : gestureEventListeners) {
                result |= gestureEventListener.onScrollDirection(dir);
            }

            if (result) {
                swipeEnabled = false;
            }

            return result;
        }
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Taps are not gated by swipeEnabled, but a consumed tap still turns swipes off.
        boolean result = false;
        for (GestureEventListener gestureEventListener : gestureEventListeners) {
            result |= gestureEventListener.onSingleTapConfirmed(e);
        }
        if (result) {
            swipeEnabled = false;
        }
        return result;
    }

    /**
     * 터치 발생시 핸들링
     */
    public boolean onTouchEvent(MotionEvent e) {
        if (gestureDetector != null) {
            return gestureDetector.onTouchEvent(e);
        }
        return false;
    }

    private void initGestureDetector(Context context) {
        // This instance is passed as the listener, so the detector's callbacks arrive at the
        // overrides above.
        gestureDetector = new GestureDetector(context, this);
    }

    public void registerGestureEventListener(GestureEventListener gestureEventListener) {
        this.gestureEventListeners.add(gestureEventListener);
    }

    public void unregisterGestureEventListener(GestureEventListener gestureEventListener
    ) {
        this.gestureEventListeners.remove(gestureEventListener);
    }
}
