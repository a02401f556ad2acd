/*
 * A center-focused RecyclerView that lays out filter items in one line, vertical and reversed on
 * tablet UX and horizontal elsewhere, snaps the item nearest the center and reports it. A
 * LinearSnapHelper finds the centered view, and the scroll listener keeps currentPosition in step
 * while moving and records lastSnapPosition before calling SnapListener and updating the
 * accessibility description. ScrollStateListener is told when a drag starts and when a drag turns
 * into settling. Padding is computed so the first and last items can reach the center. Both
 * listeners must be set before the list scrolls, because they are called without null checks.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.plugin.FilterNavigatorContent;
import com.samsung.android.aremoji.camera.util.HapticUtil;
import com.samsung.android.aremoji.camera.widget.CenterFocusRecyclerView;
import com.samsung.android.aremoji.camera.widget.SeekBarAccessibilityDelegate;
import com.samsung.android.aremoji.common.ScreenUtil;

import java.util.Optional;

/**
 * View accommodating the selectable filter list.
 * This is a center-focused RecyclerView.
 */

public class FilterNavigator extends CenterFocusRecyclerView {
    private static final String TAG = "FilterNavigator";

    private SnapHelper snapHelper;
    private LinearLayoutManager linearLayoutManager;
    private View focusedItemView;
    private SnapListener snapListener;
    private ScrollStateListener scrollStateListener;

    /**
     * Starts true so the first focus change sets it false without haptic feedback; each later
     * focus change while the view is shown produces a haptic.
     */
    private boolean snapAllowed = true;

    @Override
    protected boolean isPaddingOffsetRequired() {
        return true;
    }

    @Override
    protected int getBottomPaddingOffset() {
        return getPaddingBottom();
    }

    @Override
    protected int getTopPaddingOffset() {
        return -getPaddingTop();
    }

    public interface SnapListener {
        /**
         * Receives the adapter position of the item that became centered, or -1 when no snap view
         * was found.
         */
        void onContentsSnapped(int position);
    }

    public interface ScrollStateListener {
        void onScrollStart();

        void onScrollEnd();
    }

    public void setSnapListener(SnapListener onSnapListener) {
        snapListener = onSnapListener;
    }

    public void setScrollStateListener(ScrollStateListener scrollListener) {
        scrollStateListener = scrollListener;
    }

    public FilterNavigator(Context context) {
        super(context);
        initialize(context, ScreenUtil.isTabletUXSupported(context));
    }

    public FilterNavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, ScreenUtil.isTabletUXSupported(context));
    }

    /**
     * The snap helper is attached before the layout manager is set and the scroll listener added,
     * so every scroll callback can ask it for the centered view.
     */
    private void initialize(Context context, boolean isTabletSupported) {
        this.context = context;
        snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(this);
        // reverseLayout equals the tablet flag, so on tablet UX item 0 sits at the bottom of the
        // vertical list.
        linearLayoutManager = new LinearLayoutManager(context, isTabletSupported ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL,
                isTabletSupported);
        setLayoutManager(linearLayoutManager);
        addItemDecoration(new ContentsItemDecoration());
        addOnScrollListener(scrollListener);
        // SNAP_TO_START aligns the target's decorated start edge with the padded start edge; with
        // the padding from updatePadding that puts the item's center in the middle of the list.
        smoothScroller = new LinearSmoothScroller(context) {
            protected int getHorizontalSnapPreference() {
                return SNAP_TO_START;
            }

            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Gives milliseconds per pixel: at 480 dpi 100 / 480 is about 0.21 ms, so
                // scrolling 480 px takes roughly 100 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        updatePadding(isTabletSupported, false);
        setupAccessibilityDelegate();
    }

    private Context context;

    private RecyclerView.SmoothScroller smoothScroller;
    /**
     * -1 means nothing has been reported yet; compared against new positions to avoid reporting
     * the same snap twice.
     */
    private int lastSnapPosition = -1;
    private int currentPosition = -1;

    private static final float MILLISECONDS_PER_INCH = 100f;

/**
 * Ignores -1 and the position already snapped to; isByClick is only logged. lastSnapPosition is
 * updated later by the idle handling, not here.
 */
public void setSnap(int position, boolean isByClick) {
        if (position == -1 || position == lastSnapPosition) {
            return;
        }

        Log.d(TAG, "setSnap : " + position + ", isUserClick = " + isByClick);
        smoothScroller.setTargetPosition(position);
        linearLayoutManager.startSmoothScroll(smoothScroller);
    }

    /**
     * Jumps without animation; the pending flag makes the next onLayout run the focus logic so
     * currentPosition and the snap report follow the jump.
     */
    public void changeToScrolledPosition(int position) {
        Log.d(TAG, "changeToScrolledPosition : " + position);
        // Just moves position
        linearLayoutManager.scrollToPosition(position);
        scrollToPositionPending = true;
    }

    private boolean scrollToPositionPending = false;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // super.onLayout runs first so findSnapView sees the children placed at the new position.
        super.onLayout(changed, l, t, r, b);
        if (scrollToPositionPending) {
            scrollListener.onScrolled(this, 0, 0);
            scrollToPositionPending = false;
        }
    }

    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            View contentsView = snapHelper.findSnapView(getLayoutManager());
            int position = -1;
            if (contentsView != null) {
                position = linearLayoutManager.getPosition(contentsView);
            }
            if (position != currentPosition) {
                Log.d(TAG, "FocusChanged, position : " + position);
                currentPosition = position;
                if (contentsView != null) {
                    focusedItemView = contentsView.findViewById(R.id.filter_item_layout);
                    if (focusedItemView == null) {
                        return;
                    }
                    if (!snapAllowed && isShown()) {
                        HapticUtil.performHaptic(context, focusedItemView, 49);
                    }
                    snapAllowed = false;
                    // Calling the idle handling here reports a new snap as soon as an item becomes
                    // centered, even mid-scroll; the lastSnapPosition check keeps the later real
                    // idle event from reporting it again.
                    onScrollStateChanged(recyclerView, RecyclerView.SCROLL_STATE_IDLE);
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            Log.d(TAG, "onScrollStateChanged : " + newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                View contentsView = snapHelper.findSnapView(getLayoutManager());
                int position = -1;
                if (contentsView != null) {
                    position = linearLayoutManager.getPosition(contentsView);
                }

                if (lastSnapPosition != position) {
                    lastSnapPosition = position;
                    snapListener.onContentsSnapped(position);

                    // The description is looked up with currentPosition, which onScrolled or
                    // snapToPosition set before this runs.
                    setListContentDescription(
                            getContext().getResources().getString(FilterNavigatorContent.ITEMS.get(currentPosition).getFilterNavigatorName()));
                }
            }

            // scrollState only ever records DRAGGING or SETTLING; onScrollStart fires on entering
            // a drag and onScrollEnd only when a drag turns into a settle, such as a fling on
            // release.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING && scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
                scrollStateListener.onScrollStart();
                scrollState = newState;
            } else if (newState == RecyclerView.SCROLL_STATE_SETTLING && scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                scrollStateListener.onScrollEnd();
                scrollState = newState;
            }
        }
    };

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Halves only the horizontal velocity, so 4000 px/s becomes 2000 px/s; vertical flings in
        // the tablet layout keep full speed.
        return super.fling((int) (velocityX * 0.5f), velocityY);
    }

    public int getSnapPosition() {
        return lastSnapPosition;
    }

    /**
     * Accessibility scroll actions move one item at a time; the initial description comes from
     * item 0, so ITEMS must not be empty.
     */
    private void setupAccessibilityDelegate() {
        setAccessibilityScrollActionListener(new SeekBarAccessibilityDelegate.AccessibilityScrollActionListener() {
            @Override
            public void onScrollBackward() {
                handleAccessibilityScroll(3);
            }

            @Override
            public void onScrollForward() {
                handleAccessibilityScroll(4);
            }
        });

        setListContentDescription(getContext().getResources().getString(FilterNavigatorContent.ITEMS.get(0).getFilterNavigatorName()));
    }

    // 3 moves to the previous item, 4 to the next one
    private void handleAccessibilityScroll(int action) {
        // Backward stops at position 0 here, forward is bounded by the item count in
        // scrollToPositionIfInRange, and without an adapter neither moves.
        if (action == 3) {
            int position = currentPosition - 1;
            if (position >= 0) {
                Optional.<RecyclerView.Adapter>ofNullable(getAdapter())
                        .ifPresent(adapter -> snapToPositionForAdapter(position, adapter));
            }
        } else if (action == 4) {
            int position = currentPosition + 1;
            Optional.<RecyclerView.Adapter>ofNullable(getAdapter())
                    .ifPresent(adapter -> scrollToPositionIfInRange(position, adapter));
        }
    }

    private void snapToPositionForAdapter(int position, RecyclerView.Adapter adapter) {
        snapToPosition(position);
    }

    private void scrollToPositionIfInRange(int position, RecyclerView.Adapter adapter) {
        // With 10 items and currentPosition 9, position 10 is not below 10, so nothing happens.
        if (position < adapter.getItemCount()) {
            snapToPosition(position);
        }
    }

    /**
     * currentPosition is set at once and the target reported immediately when it differs from
     * lastSnapPosition, before the smooth scroll finishes.
     */
    private void snapToPosition(int position) {
        smoothScrollToPosition(position);
        currentPosition = position;
        if (lastSnapPosition != currentPosition) {
            snapListener.onContentsSnapped(currentPosition);
        }
    }

    /**
     * Padding equals half the visible length minus half an item minus one side margin, so a
     * centered item lines up with the padded start. Tablet: half of a 400 px panel is 200, minus
     * 40 and 10 gives 150. Flex landscape phone: (1000 - 100) / 2 - 40 - 10 gives 400.
     */
    private void updatePadding(boolean isTablet, boolean isFlexModeChanged) {
        int padding = 0;
        if (isTablet) {
            int flexModeHeight = getResources().getDimensionPixelSize(R.dimen.filter_panel_height_tablet) / 2;
            padding = flexModeHeight - getResources().getDimensionPixelSize(R.dimen.filter_item_size) /
                    2 - getResources().getDimensionPixelSize(R.dimen.filter_item_side_margin_tablet);
            setPadding(0, padding, 0, padding);
        } else {
            int screenWidth = 0;
            int rightMargin = 0;
            if (isFlexModeChanged) {
                // In flex mode the list spans half the screen width, and landscape also subtracts
                // the right margin of the base UI.
                screenWidth = ScreenUtil.getScreenWidthPixels(getContext()) / 2;
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    rightMargin = getResources().getDimensionPixelSize(R.dimen.flex_mode_landscape_base_ui_right_margin);
                }
            } else {
                screenWidth = getResources().getDimensionPixelSize(R.dimen.emoji_panel_area_width);
            }
            padding = (screenWidth - rightMargin) / 2
                    - getResources().getDimensionPixelSize(R.dimen.filter_item_size) / 2
                    - getResources().getDimensionPixelSize(R.dimen.filter_item_side_margin);
            setPadding(padding, 0, padding, 0);
        }
    }

    private void setListContentDescription(String focusedViewDescription) {
        if (focusedViewDescription == null) {
            return;
        }

        StringBuilder filterNavContDesc = new StringBuilder();
        filterNavContDesc.append(focusedViewDescription);
        filterNavContDesc.append(" ");
        filterNavContDesc.append(getContext().getResources().getString(R.string.filter));
        setContentDescription(filterNavContDesc);
        announceForAccessibility(filterNavContDesc);
    }

    /**
     * Vertical always means reversed, matching the tablet setup in initialize, and isVertical is
     * also passed as the tablet flag for padding; the decorations are invalidated so item offsets
     * switch to the new axis.
     */
    public void updateLinearLayoutManager(boolean isVertical, boolean isFlexModeChanged) {
        linearLayoutManager.setOrientation(isVertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setReverseLayout(isVertical);
        setLayoutManager(linearLayoutManager);
        updatePadding(isVertical, isFlexModeChanged);
        invalidateItemDecorations();
    }

    private class ContentsItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Puts one side margin on both sides along the layout axis, the same margin updatePadding
         * subtracts so snapped items stay centered.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                int itemMargin =
                        getResources().getDimensionPixelSize(R.dimen.filter_item_side_margin_tablet);
                outRect.set(0, itemMargin, 0, itemMargin);
            } else {
                int itemMargin =
                        getResources().getDimensionPixelSize(R.dimen.filter_item_side_margin);
                outRect.set(itemMargin, 0, itemMargin, 0);
            }
        }
    }
}
