/*
 * Hosts two RecyclerViews from one inflated binding: a vertical list and a horizontal pager. A
 * single adapter is attached to whichever list matches swipeableListView, and the other list is
 * emptied and hidden. initializeList registers the decoration, touch manager, listeners and snap
 * helper on both lists, and clear removes the same instances. setAdapter must run before clear,
 * setSwipeableListView or any method that calls the adapter, because those use the adapter field
 * directly. The vertical list remembers its scroll offset so it can restore it after a bounds
 * change. PageTransformScrollListener fades and scales the pages of the horizontal list.
 */
package com.samsung.android.aremoji.camera.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.item.CaptureViewItem;
import com.samsung.android.aremoji.camera.ui.view.adapter.CaptureViewListAdapter;
import com.samsung.android.aremoji.camera.ui.view.adapter.ItemTouchManager;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.databinding.CaptureViewListLayoutBinding;
import com.samsung.android.compat.SemCompat;

import java.util.List;
import java.util.Optional;

public class CaptureViewListView extends FrameLayout implements CaptureViewListAdapter.OutsideTapListener {
    /**
     * Attached to the horizontal list in initializeList, so a fling settles on one page, and
     * detached again in clear.
     */
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    /**
     * Kept as a field so clear can remove the same instance that initializeList added.
     */
    private final View.OnLayoutChangeListener layoutChangeListener
            = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
            updatePaddingAndScroll(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
    private final CaptureViewItemDecoration itemDecoration;
    private final ItemTouchManager itemTouchManager;
    private final PageTransformScrollListener pageTransformScrollListener;

    private CaptureViewListLayoutBinding binding;
    private CaptureViewListAdapter adapter;

    private boolean swipeableListView = false;
    /**
     * Updated on every vertical scroll, including the scrollBy in updatePaddingAndScroll, and used
     * there to undo jumps caused by a bounds change.
     */
    private int scrollOffset = 0;
    /**
     * Set when a drag starts and cleared after the next onScrolled, so each drag logs only one
     * browse event.
     */
    private boolean userScrolling = false;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                userScrolling = true;
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            scrollOffset = recyclerView.computeVerticalScrollOffset();
            if (userScrolling) {
                // A negative dy, meaning a scroll toward the top, logs "1". Any other dy, zero
                // included, logs "0".
                if (dy < 0) {
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_CAPTURE_VIEW_BROWSE_ITEMS, "1");
                } else {
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_CAPTURE_VIEW_BROWSE_ITEMS, "0");
                }
                userScrolling = false;
            }
        }
    };

    /**
     * Serves the horizontal list as both scroll and layout listener. Each scroll, and each idle
     * relayout with unchanged bounds, reapplies the page transform to the adapter's holders. A
     * bounds change hides the list and restores the last centered page 50 ms later.
     */
    private static class PageTransformScrollListener extends RecyclerView.OnScrollListener implements View.OnLayoutChangeListener {
        private final RecyclerView recyclerView;
        /**
         * True from the moment the list is hidden until restoreScrollPosition runs. While it is
         * true, onScrolled applies no transforms.
         */
        private boolean layoutPending = false;
        /**
         * Holds the adapter position of the last page whose center fell exactly on the list
         * center. It is NO_POSITION until such a page is seen.
         */
        private int centerPosition = RecyclerView.NO_POSITION;
        private boolean userDragging = false;

        PageTransformScrollListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        private void restoreScrollPosition() {
            recyclerView.scrollToPosition(centerPosition);
            recyclerView.setVisibility(VISIBLE);
            layoutPending = false;
        }

        private void transformHolder(float centerX, float width, RecyclerView.ViewHolder holder) {
            // Distance of the item center from the list center, in page widths
            float offset = ((holder.itemView.getLeft() + holder.itemView.getWidth() / 2.0f) - centerX) / width;
            applyPageTransform(holder, offset);
            // Exact float equality means the position changes only when a page sits precisely
            // centered, as after snapping. Mid-scroll it keeps its previous value.
            if (offset == 0.0f) {
                centerPosition = recyclerView.getChildAdapterPosition(holder.itemView);
            }
        }

        private void transformHolders(CaptureViewListAdapter adapter) {
            // The divisor is the width inside the start and end padding, so moving an item by that
            // width changes its offset by 1.
            final float width = recyclerView.getWidth() - (recyclerView.getPaddingStart() + recyclerView.getPaddingEnd());
            final float centerX = recyclerView.getLeft() + recyclerView.getWidth() / 2.0f;
            adapter.createViewHolderStream()
                    .forEach(v -> transformHolder(centerX, width, v));
        }

        // Fades pages to the left, and fades and shrinks the page coming from the right
        private void applyPageTransform(RecyclerView.ViewHolder holder, float offset) {
            // A page left of center stays in place at full size while its alpha falls with
            // distance: offset -0.5 gives alpha 0.5, and -1 or less gives alpha 0 or below.
            if (offset < 0) {
                holder.itemView.setTranslationX(0);
                holder.itemView.setAlpha(1 + offset);
                holder.itemView.setScaleX(1.0f);
                holder.itemView.setScaleY(1.0f);
                if (holder.itemView.getVisibility() != VISIBLE) {
                    holder.itemView.setVisibility(VISIBLE);
                }
            } else if (offset >= 1) {
                // A page one full width or more to the right is hidden with GONE at alpha 0 and
                // scale 0.85.
                holder.itemView.setTranslationX(0.0f);
                holder.itemView.setAlpha(0.0f);
                holder.itemView.setScaleX(0.85f);
                holder.itemView.setScaleY(0.85f);
                if (holder.itemView.getVisibility() == VISIBLE) {
                    holder.itemView.setVisibility(GONE);
                }
            } else {
                // An incoming page is shifted back against its own movement, so it stays stacked
                // under the center while it grows and fades in. With offset 0.5 and width 1000:
                // translationX is -500, alpha is 0.5 and scale is about 0.925. Scale goes linearly
                // from 0.85 at offset 1 to 1 at offset 0.
                holder.itemView.setTranslationX(-holder.itemView.getWidth() * offset);
                float scale = 1.0f - offset;
                scale = 0.14999998f * scale + 0.85f;
                holder.itemView.setAlpha(1 - offset);
                holder.itemView.setScaleX(scale);
                holder.itemView.setScaleY(scale);
                if (holder.itemView.getVisibility() != VISIBLE) {
                    holder.itemView.setVisibility(VISIBLE);
                }
            }
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Changed bounds leave pages at stale positions. If a centered page is known and the
            // list is visible, the list is hidden and that page is restored later. Unchanged
            // bounds with an idle scroll only reapply the transforms, so rebound holders look
            // right.
            if (left != oldLeft || right != oldRight || top != oldTop || bottom != oldBottom) {
                if (centerPosition != RecyclerView.NO_POSITION && recyclerView.getVisibility() == VISIBLE) {
                    layoutPending = true;
                    recyclerView.setVisibility(INVISIBLE);
                    // The restore is posted 50 ms later. Until it runs, layoutPending keeps
                    // onScrolled from transforming pages at the interim positions.
                    recyclerView.postDelayed(this::restoreScrollPosition, 50);
                }
            } else if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                transformAdapterItems();
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull final RecyclerView view, final int newState) {
            super.onScrollStateChanged(view, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                userDragging = true;
            }
        }

        @Override
        public void onScrolled(@NonNull final RecyclerView view, final int dx, final int dy) {
            super.onScrolled(view, dx, dy);
            if (layoutPending) {
                return;
            }

            transformAdapterItems();
            if (userDragging) {
                // dx < 0, a swipe toward earlier pages, logs "1". Any other dx logs "0". As on the
                // vertical list, only the first scroll after a drag is logged.
                if (dx < 0) {
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_CAPTURE_VIEW_BROWSE_ITEMS_SWIPE, "1");
                } else {
                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_CAPTURE_VIEW_BROWSE_ITEMS_SWIPE, "0");
                }
                userDragging = false;
            }
        }

        private void transformAdapterItems() {
            // Nothing happens when the list has no adapter, as after a switch to vertical mode, or
            // when the adapter is not a CaptureViewListAdapter.
            Optional.ofNullable(recyclerView.getAdapter())
                    .filter(CaptureViewListAdapter.class::isInstance)
                    .map(CaptureViewListAdapter.class::cast)
                    .ifPresent(adapter -> transformHolders(adapter));
        }
    }

    public CaptureViewListView(Context context) {
        super(context);
        // initViews must run first, because the page listener below takes
        // binding.horizontalListView.
        initViews(context);

        itemDecoration = new CaptureViewItemDecoration(this);
        itemTouchManager = new ItemTouchManager(context, this);
        pageTransformScrollListener = new PageTransformScrollListener(binding.horizontalListView);
    }

    public CaptureViewListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);

        itemDecoration = new CaptureViewItemDecoration(this);
        itemTouchManager = new ItemTouchManager(context, this);
        pageTransformScrollListener = new PageTransformScrollListener(binding.horizontalListView);
    }

    private void updatePaddingAndScroll(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Runs on every layout change of the vertical list. Top padding is a fraction of this
        // view's height, taken from the landscape or portrait resource. Bottom padding equals the
        // navigation bar inset, so the last item can scroll clear of the bar.
        binding.verticalListView.setPaddingRelative(
                0,
                (int) (getHeight() * (ScreenUtil.isDeviceLandscape(getContext())
                        ? getResources().getFraction(R.fraction.top_guide_line_capture_view_land, 1, 1)
                        : getResources().getFraction(R.fraction.top_guide_line_capture_view, 1, 1))),
                getResources().getDimensionPixelSize(R.dimen.capture_view_list_padding_end),
                getRootWindowInsets().getInsets(WindowInsets.Type.navigationBars()).bottom);

        // Keep the previous scroll position when the bounds change
        if (top != oldTop || bottom != oldBottom || left != oldLeft || right != oldRight) {
            // For example, a saved offset of 300 and a current offset of 200 lead to scrollBy(0,
            // 100).
            if (scrollOffset != binding.verticalListView.computeVerticalScrollOffset()) {
                binding.verticalListView.scrollBy(0, (scrollOffset - binding.verticalListView.computeVerticalScrollOffset()));
            }
        }
    }

    private void initViews(Context context) {
        // The inflated layout is attached to this frame as its child.
        binding = CaptureViewListLayoutBinding.inflate(LayoutInflater.from(context), this, true);

        binding.verticalListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        // updateItems removes this animator for a moment and resetItemAnimator installs a new one.
        binding.verticalListView.setItemAnimator(new VerticalListItemAnimator());
        SemCompat.seslSetGoToTopBottomPadding(binding.verticalListView, getResources().getDimensionPixelSize(R.dimen.capture_view_list_go_to_top_bottom_margin));
        SemCompat.seslSetGoToTopEnabled(binding.verticalListView, true, false);

        binding.horizontalListView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // These are raw pixel values, not scaled by screen density.
        binding.horizontalListView.setPaddingRelative(10, 0, 10, 0);
    }

    /**
     * Undoes initializeList with the same listener and decoration instances.
     */
    public void clear() {
        binding.verticalListView.removeItemDecoration(itemDecoration);
        binding.verticalListView.removeOnItemTouchListener(itemTouchManager);
        binding.verticalListView.removeOnLayoutChangeListener(layoutChangeListener);
        binding.verticalListView.removeOnScrollListener(scrollListener);

        binding.horizontalListView.removeItemDecoration(itemDecoration);
        binding.horizontalListView.removeOnItemTouchListener(itemTouchManager);
        binding.horizontalListView.removeOnLayoutChangeListener(pageTransformScrollListener);
        binding.horizontalListView.removeOnScrollListener(pageTransformScrollListener);

        snapHelper.attachToRecyclerView(null);
        adapter.clearViewCache();
    }

    /**
     * Each call adds the listeners again, so pair every call with clear to avoid duplicate
     * registrations.
     */
    public void initializeList() {
        binding.verticalListView.addItemDecoration(itemDecoration);
        binding.verticalListView.addOnItemTouchListener(itemTouchManager);
        binding.verticalListView.addOnLayoutChangeListener(layoutChangeListener);
        binding.verticalListView.addOnScrollListener(scrollListener);

        // One decoration instance serves both lists. It reads the mode from this view.
        binding.horizontalListView.addItemDecoration(itemDecoration);
        binding.horizontalListView.addOnItemTouchListener(itemTouchManager);
        binding.horizontalListView.addOnScrollListener(pageTransformScrollListener);
        binding.horizontalListView.addOnLayoutChangeListener(pageTransformScrollListener);

        snapHelper.attachToRecyclerView(binding.horizontalListView);
    }

    public void setAdapter(CaptureViewListAdapter adapter) {
        this.adapter = adapter;
        // Only one list holds the adapter at a time. The other gets null, which drops its item
        // views.
        if (isSwipeableListView()) {
            binding.verticalListView.setVisibility(INVISIBLE);
            binding.verticalListView.setAdapter(null);
            binding.horizontalListView.setVisibility(VISIBLE);
            binding.horizontalListView.setAdapter(adapter);
        } else {
            binding.horizontalListView.setVisibility(INVISIBLE);
            binding.horizontalListView.setAdapter(null);
            binding.verticalListView.setVisibility(VISIBLE);
            binding.verticalListView.setAdapter(adapter);
        }
    }

    public void setSwipeableListView(boolean isSwipeableListView) {
        // Does nothing when the mode is unchanged. Items can be selected only in the vertical
        // mode.
        if (swipeableListView != isSwipeableListView) {
            swipeableListView = isSwipeableListView;
            adapter.setSelectableList(!isSwipeableListView);

            if (isSwipeableListView) {
                binding.verticalListView.setVisibility(INVISIBLE);
                binding.verticalListView.setAdapter(null);
                binding.horizontalListView.setVisibility(VISIBLE);
                binding.horizontalListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                binding.horizontalListView.setVisibility(INVISIBLE);
                binding.horizontalListView.setAdapter(null);
                binding.verticalListView.setVisibility(VISIBLE);
                binding.verticalListView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // The vertical list always starts from the top when leaving the pager.
                binding.verticalListView.scrollToPosition(0);
            }
        }
    }

    public void updateItems(List<CaptureViewItem> list) {
        // Update without item animations, then restore the animator
        if (!isSwipeableListView()) {
            // The bulk update is applied without item animations in the vertical list.
            binding.verticalListView.setItemAnimator(null);
        }
        adapter.updateItems(list);
        if (!isSwipeableListView()) {
            // The animator comes back on a later main-thread message, not during this call.
            binding.verticalListView.post(this::resetItemAnimator);
        }
    }

    private void resetItemAnimator() {
        binding.verticalListView.setItemAnimator(new VerticalListItemAnimator());
    }

    public void addItem(CaptureViewItem item) {
        adapter.addItem(item);
    }

    public void clearView() {
        adapter.clearViewCache();
    }

    public void deselectItems() {
        adapter.deselectItems();
    }

    public int getItemCount() {
        return adapter.getItemCount();
    }

    public RecyclerView getVerticalRecyclerView() {
        return binding.verticalListView;
    }

    public boolean isSwipeableListView() {
        return swipeableListView;
    }

    @Override
    public void onOutsideTapUp() {
        // A tap outside the items clears every selection.
        adapter.deselectItems();
    }

    public void removeItem(CaptureViewItem item, int index) {
        adapter.removeItem(item, index);
    }

    public void showView() {
        setVisibility(VISIBLE);
    }
}
