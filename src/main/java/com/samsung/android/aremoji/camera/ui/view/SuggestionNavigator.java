/*
 * A horizontal carousel that snaps the item nearest its center, scales and fades each child by its
 * distance from the center, and reports the snapped position once scrolling stops. initialize
 * wires a LinearSnapHelper, the scaling layout manager, a spacing decoration, side padding, the
 * scroll listener and a slower smooth scroller. During scrolling, the listener tracks
 * centerPosition to fire a haptic each time a new item crosses the center. On idle, it tracks
 * snappedPosition so SnapListener hears each change once. setSnapListener must be called before
 * any scroll settles, since onContentsSnapped is invoked directly.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.LinearSnapHelper;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.util.HapticUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;

public class SuggestionNavigator extends RecyclerView {

    private static final String TAG = "SuggestionNavigator";

    /**
     * calculateSpeedPerPixel returns this divided by densityDpi as milliseconds per pixel, e.g. at
     * 400 dpi 0.25 ms per pixel, so a 1000 px scroll takes about 250 ms.
     */
    private static final float SMOOTH_SCROLLER_SPEED = 100F;
    /**
     * Only horizontal fling velocity is reduced, e.g. 2000 px/s becomes 1400 px/s before the snap
     * helper picks a target.
     */
    private static final float FLING_SCALE_DOWN_FACTOR = 0.7f;
    private static final int NO_POSITION = -1;

    private SnapHelper snapHelper;

    private LinearLayoutManager layoutManager;

    private SnapListener snapListener;

    /**
     * Last position passed to SnapListener; setSnap skips requests equal to it.
     */
    private int snappedPosition = NO_POSITION;
    /**
     * Position last seen under the center during scrolling; a change triggers one haptic.
     */
    private int centerPosition = NO_POSITION;
    /**
     * Records only dragging and the settling that follows a drag, so the analytics event is sent
     * when a drag begins from any other recorded state.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;

    private RecyclerView.SmoothScroller smoothScroller;

    public interface SnapListener {
        void onContentsSnapped(int position);
    }

    public SuggestionNavigator(Context context) {
        super(context);
        initialize(context);
    }

    public SuggestionNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(this);

        layoutManager = new SuggestionLayoutManager(context);
        setLayoutManager(layoutManager);
        addItemDecoration(new SuggestionItemDecoration());

        float ruleCount;
        int visibleCount;

        if (ScreenUtil.isDeviceLandscape(getContext())) {
            ruleCount = (float) ((getContext().getResources().
                    getInteger(R.integer.suggestion_visible_item_count_landscape) - 1) * 2);
            visibleCount = getContext().getResources().
                    getInteger(R.integer.suggestion_visible_item_count_landscape);
        } else {
            ruleCount = (float) ((getContext().getResources().
                    getInteger(R.integer.suggestion_visible_item_count_portrait) - 1) * 2);
            visibleCount = getContext().getResources().
                    getInteger(R.integer.suggestion_visible_item_count_portrait);
        }

        // For visible count v, ruleCount is (v-1)*2, so with v=5 width is 8/6 and a 1080 px screen
        // gets (int)(1080/1.333)/2 = 405 px padding per side, letting the first and last items
        // reach the center. With v=2 the divisor is 0, width is infinite and padding becomes 0.
        float width = ruleCount / ((visibleCount - 1) * 2 - 2);
        int padding = (int) (ScreenUtil.getScreenWidthPixels(getContext()) /
                width) / 2;
        setPadding(padding, 0, padding, 0);
        addOnScrollListener(scrollListener);
        setHasFixedSize(true);

        // Reused by every setSnap call. A snap preference of -1 aligns the target's start with the
        // start edge inside the padding.
        smoothScroller = new LinearSmoothScroller(context) {
            @Override
            protected int getVerticalSnapPreference() {
                return -1;
            }

           /**
             * Calculate the speed in the number of density-independent pixels per millisecond required to
             * scroll a distance corresponding to one pixel to view targetView.
             *
             * @param displayMetrics The display metrics provided by {@link Context#getResources}.
             *
             * @return The time in ms to cover one pixel.
             */
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return SMOOTH_SCROLLER_SPEED/displayMetrics.densityDpi;
            }

            @Override
            protected int getHorizontalSnapPreference() {
                return -1;
            }
        };
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Log.d(TAG, "onScrollStateChanged : " + newState);

            // Duplicate idle callbacks do not re-notify. NO_POSITION is reported when no child is
            // found.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                View snapView = snapHelper.findSnapView(getLayoutManager());
                int position = snapView != null ? layoutManager.getPosition(snapView) : NO_POSITION;
                if (snappedPosition != position) {
                    snappedPosition = position;
                    snapListener.onContentsSnapped(position);
                }
            }

            if (newState == RecyclerView.SCROLL_STATE_DRAGGING &&
                    scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_SUGGESTION_MAKE_SCROLL_EMOJI);
                scrollState = newState;
            } else if (newState == RecyclerView.SCROLL_STATE_SETTLING &&
                    scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                scrollState = newState;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The value 49 is passed through to HapticUtil unchanged.
            View snapView = snapHelper.findSnapView(getLayoutManager());
            int position = snapView != null ? layoutManager.getPosition(snapView) : NO_POSITION;

            if (position != centerPosition) {
                centerPosition = position;
                if (snapView != null) {
                    HapticUtil.performHaptic(getContext(), snapView, 49);
                }
            }

            // A zero-delta callback, such as the one RecyclerView sends after a layout pass, is
            // treated as idle so the snap check runs even without a real state change. The axis
            // tested follows getReverseLayout, not the orientation.
            if ((layoutManager.getReverseLayout()) ? dy == 0 : dx == 0) {
                onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
            }
        }
    };

    private static class SuggestionLayoutManager extends LinearLayoutManager {

        private final float secondaryScaleRatio;

        public SuggestionLayoutManager(Context context) {
            super(context, HORIZONTAL, false);
            float secondaryItemWidth = context.getResources().
                    getDimension(R.dimen.suggestion_secondary_image_width);
            float primaryItemWidth = context.getResources().
                    getDimension(R.dimen.suggestion_primary_image_width);
            // Smallest scale and the fade range, e.g. a 60 dp secondary and a 100 dp primary width
            // give 0.6.
            this.secondaryScaleRatio = secondaryItemWidth / primaryItemWidth;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);
            // A zero-distance scroll reapplies scale and alpha to the freshly laid-out children
            // without moving them.
            scrollHorizontallyBy(0, recycler, state);
        }

        @Override
        public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler,
                                        RecyclerView.State state) {
            if (getOrientation() != HORIZONTAL) {
                return 0;
            }

            int scrolled = super.scrollHorizontallyBy(dx, recycler, state);

            // Example with width 1000 and ratio 0.6: midPoint 500, maxDistance 750. A child
            // centered at 200 is 300 away, so scale is 1 - 0.6*300/750 = 0.76, image alpha
            // (0.76-0.6)/0.4 = 0.4 and blur alpha (1-0.4)/2 = 0.3. Scale reaches the 0.6 floor at
            // distance 500.
            float midPoint = getWidth() / 2.f;
            float maxDistance = 1.5f * midPoint;

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != null) {
                    float childMidPoint =
                            (getDecoratedRight(child) + getDecoratedLeft(child)) / 2.f;
                    float distance = Math.min(maxDistance, Math.abs(midPoint - childMidPoint));
                    float scale = 1 - secondaryScaleRatio * distance / maxDistance;

                    scale = scale < secondaryScaleRatio ? secondaryScaleRatio : scale;
                    // Before measuring, width 0 makes maxDistance 0 and distance/maxDistance 0/0,
                    // so such children keep their previous scale.
                    if (Float.isNaN(scale) || Float.isInfinite(scale)) {
                        continue;
                    }
                    child.setScaleX(scale);
                    child.setScaleY(scale);

                    // Every item layout must contain both suggestion_image and
                    // suggestion_blur_image, since their views are used without a null check.
                    View imageSuggestion = child.findViewById(R.id.suggestion_image);
                    imageSuggestion.setAlpha(
                            (scale - secondaryScaleRatio) / (1 - secondaryScaleRatio));

                    View Blur = child.findViewById(R.id.suggestion_blur_image);
                    Blur.setAlpha((1 - (scale - secondaryScaleRatio)/(1 - secondaryScaleRatio))/2);
                }
            }
            return scrolled;
        }
    }

    /**
     * Jumps without animation. The snap notification then arrives through the zero-delta
     * onScrolled path.
     */
    public void changeToScrolledPosition(int position) {
        Log.d(TAG, "changeToScrolledPosition : " + position);

        layoutManager.scrollToPosition(position);
    }

    /**
     * isUserClick only appears in the log. Each call retargets the shared smooth scroller,
     * replacing any scroll in progress.
     */
    public void setSnap(int position, boolean isUserClick) {
        if (position == NO_POSITION || position == snappedPosition) {
            return;
        }

        Log.d(TAG, "setSnap : " + position + ", isUserClick = " + isUserClick);

        smoothScroller.setTargetPosition(position);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    private class SuggestionItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                 RecyclerView.State state) {
            float visibleCount;

            if (ScreenUtil.isDeviceLandscape(getContext())) {
                visibleCount = getContext().getResources().
                        getInteger(R.integer.suggestion_visible_item_count_landscape) - 1;
            } else {
                visibleCount = getContext().getResources().
                        getInteger(R.integer.suggestion_visible_item_count_portrait) - 1;
            }

            float fullItemSize = getContext().getResources().getDimensionPixelSize(
                    R.dimen.suggestion_primary_image_width);
            float Width = ScreenUtil.getScreenWidthPixels(getContext());
            // Sets each item's decorated width to screenWidth/(v-1). With width 1080, v=5 and a
            // 300 px item, (int)(300-270)/-2 = -15, so neighbours overlap by 15 px per side. A
            // narrower item gives positive gaps. The cast truncates before the division by -2.
            int halfGap = (int)(fullItemSize - Width/visibleCount)/-2;
            outRect.set(halfGap, 0, halfGap, 0);
        }
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        velocityX *= FLING_SCALE_DOWN_FACTOR;
        return super.fling(velocityX, velocityY);
    }

    public void setSnapListener(SnapListener listener) {
        snapListener = listener;
    }
}
