/*
 * Tracks the item view holders attached to a capture list and coordinates their selection,
 * touchability, focus and share/delete visibility with the list's scroll state and with callbacks
 * from the adapter. Holders enter through addViewHolder; video items also go into a list of video
 * holders and, while their centre lies inside the RecyclerView, into a visible queue ordered by
 * compareTo. Scroll events lock every holder while the list moves and refresh visibility and
 * auto-focus when it settles. The focus callbacks keep at most one holder focused, and can hand
 * focus on to the next visible video. setRecyclerView has to be called before video holders are
 * added or sizes change, because the visibility and size checks read the RecyclerView's bounds.
 */
package com.samsung.android.aremoji.camera.ui.view.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.util.Log;
import android.view.WindowInsets;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.camera.util.CaptureViewUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

public class AttachedViewHolderController extends RecyclerView.OnScrollListener implements
        CaptureViewListAdapter.InteractionListener, CaptureViewListAdapter.StateChangeListener {
    private static final String TAG = "AttachedViewHolderController";
    /**
     * Cubic ease-out curve with control points (0.22, 0.25) and (0, 1), used by smoothScrollBy.
     */
    private static final Interpolator autoScrollInterpolator = new PathInterpolator(0.22f, 0.25f, 0, 1.f);
    private final List<CaptureViewItemViewHolder> viewHolders = new ArrayList<>();
    private final List<CaptureViewItemViewHolder> selectedHolders = new ArrayList<>();
    private final List<CaptureViewItemViewHolder> videoHolders = new ArrayList<>();
    /**
     * Visible video holders kept in ascending compareTo order; the head is the one
     * focusFirstIfNoneFocused picks.
     */
    private final LinkedList<CaptureViewItemViewHolder> visibleVideoHolders = new LinkedList<>();
    /**
     * Media ids of videos that have been visible at some point; ids are only ever added, so a
     * video that scrolls back into view is not focused again unless auto-focus is on.
     */
    private final Set<Long> visibleMediaIds = new HashSet<>();
    private final Context context;
    private RecyclerView recyclerView;
    private boolean started = false;
    private boolean pinchZooming = false;
    private boolean dragging = false;
    /**
     * Set only when a drag-started scroll comes to rest and cleared by every onScrolled call, so
     * it stays on only until the list next moves.
     */
    private boolean autoFocusEnabled = false;

    public AttachedViewHolderController(Context context) {
        this.context = context;
    }

    /**
     * Streams the live holder list, so the caller should not add or remove holders while consuming
     * it.
     */
    public Stream<CaptureViewItemViewHolder> createViewHolderStream() {
        return viewHolders.stream();
    }

    public void deselectItems() {
        viewHolders.stream()
                .map(CaptureViewItemViewHolder::getStateHelper)
                .filter(StateHelper::isSelected)
                .forEach(AttachedViewHolderController::clearSelection);
    }

    public boolean isItemTouchableState() {
        // Items accept touches only once started, with a RecyclerView set and not scrolling.
        return started && recyclerView != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
    }

    public boolean isStarted() {
        return started;
    }

    @Override
    public void onPinchZoomEnded(CaptureViewItemViewHolder holder) {
        pinchZooming = false;

    }

    @Override
    public void onPinchZoomStarted(CaptureViewItemViewHolder holder) {
        // The flag is raised before the loop, so any focus loss that reaches onFocusChanged while
        // it runs does not trigger focusNextAfter.
        pinchZooming = true;
        // Every holder is unfocused, including the pinched one, while only the other holders are
        // deselected.
        viewHolders.forEach(otherHolder -> unfocusAndDeselectOthers(holder, otherHolder));
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
        super.onScrollStateChanged(recyclerView, scrollState);
        Log.i(TAG, "onScrollStateChanged, scrollState : " + scrollState);
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            // Auto-focus runs again only when the scroll began with a user drag; the flag survives
            // the settling phase and is cleared just below.
            if (started && dragging) {
                updateAllVisibility();
                autoFocusEnabled = true;
                focusFirstIfNoneFocused();
            }
            viewHolders.forEach(this::updateTouchable);
            dragging = false;
        } else {
            if (scrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                dragging = true;
            }
            // While the list is moving, every holder is deselected and made untouchable, and any
            // holder that is not selectable is also unfocused.
            viewHolders.forEach(this::lockHolder);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Turning auto-focus off first means updateAllVisibility only focuses videos whose media
        // id has not been visible before.
        autoFocusEnabled = false;
        updateAllVisibility();
    }

    @Override
    public boolean onSelectableItemClicked(CaptureViewItemViewHolder clickedHolder) {
        // When there is a selected holder, unselect the holder and drop.
        if (!clickedHolder.getStateHelper().isSelected()) {
            // Only the first selected holder found is cleared, and true reports that the click was
            // used to drop that selection rather than act on the clicked item.
            for (CaptureViewItemViewHolder holder : viewHolders) {
                if (holder.getStateHelper().isSelected()) {
                    holder.getStateHelper().setSelected(false);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onSelectableItemLongClicked(CaptureViewItemViewHolder longClickedHolder) {
        // The holder becomes selected only if it is touchable, otherwise it is set to unselected;
        // every other selected holder is then cleared.
        longClickedHolder.getStateHelper().setSelected(longClickedHolder.getStateHelper().isItemTouchable());
        viewHolders.forEach(holder -> deselectOthers(longClickedHolder, holder));
    }

    @Override
    public void onSelected(CaptureViewItemViewHolder holder) {
        if (!selectedHolders.contains(holder)) {
            selectedHolders.add(holder);
        }
        // Other focused video holders are unfocused so that playback focus does not stay on an
        // item other than the newly selected one.
        videoHolders.stream()
                .filter(video -> isNotSameHolder(holder, video))
                .map(CaptureViewItemViewHolder::getStateHelper)
                .filter(StateHelper::isFocused)
                .forEach(AttachedViewHolderController::unfocusHelper);
    }

    @Override
    public void onDeselected(CaptureViewItemViewHolder holder) {
        selectedHolders.remove(holder);
        // Once the last selection is gone, visibility is rebuilt, and this can focus newly visible
        // videos.
        if (started && selectedHolders.isEmpty()) {
            updateAllVisibility();
        }
    }

    @Override
    public void onFocusChanged(CaptureViewItemViewHolder holder,
                               boolean isFocused) {
        if (isFocused) {
            // Gaining focus unfocuses every other focused holder, which keeps at most one holder
            // focused.
            viewHolders.stream()
                    .filter(viewHolder -> isNotSameHolderForFocus(holder, viewHolder))
                    .filter(AttachedViewHolderController::isHolderFocused)
                    .forEach(AttachedViewHolderController::unfocusHolder);
        } else if (started && selectedHolders.isEmpty() && !pinchZooming && autoFocusEnabled) {
            focusNextAfter(holder);
        }
    }

    @Override
    public void onSizeChanged(CaptureViewItemViewHolder updatedHolder, Rect rect) {
        final int deltaY;
        // deltaY is negative when the item pokes above the list and positive when it passes the
        // list bottom less the navigation-bar inset. For example, a list bottom of 2000 with an
        // inset of 120 gives a limit of 1880, so an item bottom of 1950 gives deltaY 70.
        if (rect.top < recyclerView.getTop()) {
            deltaY = rect.top - recyclerView.getTop();
        } else {
            WindowInsets rootWindowInsets = recyclerView.getRootWindowInsets();
            Insets insets = rootWindowInsets.getInsets(WindowInsets.Type.navigationBars());
            int recyclerViewBottom = recyclerView.getBottom() - insets.bottom;
            if (rect.bottom > recyclerViewBottom) {
                deltaY = rect.bottom - recyclerViewBottom;
            } else {
                deltaY = 0;
            }
        }

        // The first other holder that is still selected, if there is one, is used to correct the
        // offset below.
        CaptureViewItemViewHolder selected = viewHolders.stream()
                .filter(viewHolder -> isNotSameHolderForSize(updatedHolder, viewHolder))
                .filter(AttachedViewHolderController::isHolderSelected)
                .findFirst()
                .orElse(null);

        int delta = deltaY;
        if (deltaY != 0 && selected != null) {
            Rect hitRect = new Rect();
            selected.itemView.getHitRect(hitRect);
            // Example: hit height 600 and scale factor 1.2 give 600 - 500 = 100, so a delta of 70
            // becomes -30.
            if (rect.top > hitRect.top) {
                // Compensate for the scale-up of the other selected item above.
                delta = (int) (delta - (hitRect.height()
                        - hitRect.height() / CaptureViewUtil.getFactorSelectedScaleUp(context)));
            }
        }

        final int finalDelta = delta;
        // The scroll runs 10 ms later on the RecyclerView's message queue instead of inside this
        // callback.
        recyclerView.postDelayed(() -> scrollByOffset(finalDelta), 10);
    }

    public void start() {
        Log.i(TAG, "start, isStarted : " + started);
        // Calling start repeatedly has no extra effect; started is set before enableHolder so that
        // isItemTouchableState already sees it.
        if (!started) {
            started = true;
            viewHolders.forEach(this::enableHolder);
        }
    }

    public void stop() {
        Log.i(TAG, "stop, isStarted : " + started);
        if (started) {
            // stop clears started first, so resetHolder makes every holder untouchable and hides
            // share/delete.
            started = false;
            viewHolders.forEach(this::resetHolder);
        }
    }

    private static boolean isNotSameHolderForFocus(CaptureViewItemViewHolder holder, CaptureViewItemViewHolder viewHolder) {
        return viewHolder != holder;
    }

    private static boolean isHolderFocused(CaptureViewItemViewHolder holder) {
        return holder.getStateHelper().isFocused();
    }

    private static void unfocusHolder(CaptureViewItemViewHolder holder) {
        holder.getStateHelper().setFocused(false);
    }

    private static void unfocusAndDeselectOthers(CaptureViewItemViewHolder holder,
                                                 CaptureViewItemViewHolder viewHolder) {
        // Unfocus is applied to every holder, and deselection only to the others.
        viewHolder.getStateHelper().setFocused(false);
        if (viewHolder != holder
                && viewHolder.getStateHelper().isSelected()) {
            viewHolder.getStateHelper().setSelected(false);
        }
    }

    private void updateTouchable(CaptureViewItemViewHolder holder) {
        holder.getStateHelper().setItemTouchable(isItemTouchableState());
    }

    private void enableHolder(CaptureViewItemViewHolder holder) {
        holder.getStateHelper().setItemTouchable(isItemTouchableState());
        holder.setShareDeleteVisible(started);
    }

    private static void unfocusHelper(StateHelper stateHelper) {
        stateHelper.setFocused(false);
    }

    private static boolean isNotSameHolder(CaptureViewItemViewHolder holder, CaptureViewItemViewHolder video) {
        return video != holder;
    }

    private static boolean isNotSameHolderForSize(CaptureViewItemViewHolder updatedHolder, CaptureViewItemViewHolder viewHolder) {
        return viewHolder != updatedHolder;
    }

    private static boolean isHolderSelected(CaptureViewItemViewHolder holder) {
        return holder.getStateHelper().isSelected();
    }

    private void scrollByOffset(int offset) {
        smoothScrollBy(offset);
    }

    private void updateAllVisibility() {
        videoHolders.forEach(this::updateVisibility);
    }

    private static void resetState(StateHelper stateHelper) {
        stateHelper.setSelected(false);
        stateHelper.setFocused(false);
    }

    private void lockHolder(CaptureViewItemViewHolder holder) {
        if (holder.getStateHelper().isSelected()) {
            holder.getStateHelper().setSelected(false);
        }
        if (!holder.getStateHelper().isSelectable()) {
            holder.getStateHelper().setFocused(false);
        }
        holder.getStateHelper().setItemTouchable(false);
        holder.setShareDeleteVisible(started);
    }

    private void resetHolder(CaptureViewItemViewHolder holder) {
        if (holder.getStateHelper().isSelected()) {
            holder.getStateHelper().setSelected(false);
        }
        holder.getStateHelper().setFocused(false);
        // After stop this always yields false, because started is already cleared.
        holder.getStateHelper().setItemTouchable(isItemTouchableState());
        holder.setShareDeleteVisible(started);
    }

    private void updateVisibility(CaptureViewItemViewHolder holder) {
        if (isHolderVisible(holder)) {
            addToVisibleQueue(holder);
        } else {
            removeFromVisibleQueue(holder);
        }
    }

    private void removeFromVisibleQueue(CaptureViewItemViewHolder holder) {
        if (visibleVideoHolders.contains(holder)) {
            visibleVideoHolders.remove(holder);
            // A holder leaving the visible queue also loses focus.
            holder.getStateHelper().setFocused(false);
        }
    }

    private void removeVideoHolder(CaptureViewItemViewHolder holder) {
        if (videoHolders.contains(holder)) {
            videoHolders.remove(holder);
            removeFromVisibleQueue(holder);
        }
    }

    private static void deselectOthers(CaptureViewItemViewHolder holder,
                                       CaptureViewItemViewHolder viewHolder) {
        if (viewHolder != holder
                && viewHolder.getStateHelper().isSelected()) {
            viewHolder.getStateHelper().setSelected(false);
        }
    }

    private void focusFirstIfNoneFocused() {
        // Focuses the head of the queue, the lowest holder by compareTo, when no visible video is
        // focused.
        if (autoFocusEnabled && !visibleVideoHolders.isEmpty() &&
                visibleVideoHolders.stream()
                        .map(CaptureViewItemViewHolder::getStateHelper).noneMatch(StateHelper::isFocused)) {
            focusHolder(visibleVideoHolders.getFirst());
        }
    }

    private void focusNextAfter(CaptureViewItemViewHolder holder) {
        if (!visibleVideoHolders.isEmpty() &&
                visibleVideoHolders.stream()
                        .map(CaptureViewItemViewHolder::getStateHelper).noneMatch(StateHelper::isFocused)) {
            // With a queue of [A, B, C], B losing focus focuses C, and C losing focus focuses
            // nothing; a holder that is not in the queue also focuses nothing.
            int index = visibleVideoHolders.indexOf(holder);
            if (index >= 0 && index < visibleVideoHolders.size() - 1) {
                focusHolder(visibleVideoHolders.get(index + 1));
            }
        }
    }

    private void focusHolder(CaptureViewItemViewHolder holder) {
        // All video holders are first deselected and unfocused, including the target, so at most
        // the target ends up focused.
        videoHolders.stream()
                .map(CaptureViewItemViewHolder::getStateHelper)
                .forEach(AttachedViewHolderController::resetState);
        if (holder.getCurrentItem().isVideo() &&
                (!visibleMediaIds.contains(holder.getCurrentItem().getMediaId()) || autoFocusEnabled)) {
            holder.getStateHelper().setFocused(true);
        }
    }

    private void smoothScrollBy(int distance) {
        if (distance != 0) {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(400);
            animator.setInterpolator(autoScrollInterpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                private int lastOffset = 0;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Offsets are cumulative and truncated, and each frame scrolls only the
                    // difference from the previous frame. For a distance of 70, a fraction of 0.5
                    // gives offset 35, and the last frame reaches exactly 70.
                    final int offset = (int) (distance * animation.getAnimatedFraction());
                    // If the RecyclerView has been cleared, frames scroll nothing, but lastOffset
                    // still advances.
                    Optional.ofNullable(recyclerView)
                            .ifPresent(view -> scrollByDelta(offset, view));
                    lastOffset = offset;
                }

                private void scrollByDelta(int offset, RecyclerView view) {
                    view.scrollBy(view.getScrollX(), offset - lastOffset);
                }
            });
            animator.start();
        }
    }

    private void addToVisibleQueue(CaptureViewItemViewHolder holder) {
        if (isHolderVisible(holder)) {
            if (!visibleVideoHolders.contains(holder)) {
                if (visibleVideoHolders.isEmpty()) {
                    visibleVideoHolders.add(holder);
                } else if (visibleVideoHolders.getLast().compareTo(holder) >= 0) {
                    for (int i = 0; i < visibleVideoHolders.size(); i++) {
                        if (holder.compareTo(visibleVideoHolders.get(i)) < 0) {
                            visibleVideoHolders.add(i, holder);
                            break;
                        }
                    }
                } else {
                    visibleVideoHolders.addLast(holder);
                }
                if (started) {
                    // focusHolder runs before the media id is recorded, so a video seen for the
                    // first time gets focus even with auto-focus off.
                    focusHolder(holder);
                }
                visibleMediaIds.add(holder.getCurrentItem().getMediaId());
            }
        }
    }

    private void registerVideoHolder(CaptureViewItemViewHolder holder) {
        // Only video items are tracked here, and each holder is registered once.
        if (holder.getCurrentItem().isVideo() && !videoHolders.contains(holder)) {
            videoHolders.add(holder);
            addToVisibleQueue(holder);
            if (isHolderVisible(holder)) {
                visibleMediaIds.add(holder.getCurrentItem().getMediaId());
            }
        }
    }

    private boolean isHolderVisible(CaptureViewItemViewHolder holder) {
        final int startThreshold;
        final int endThreshold;
        final int centerPosition;

        // A holder counts as visible when its centre along the scroll axis lies within the list's
        // bounds, with both edges inclusive. For example, with top 0 and bottom 1000, an item with
        // bottom 1200 and height 400 has centre 1000 and is visible.
        if (isVerticalScrollable()) {
            startThreshold = recyclerView.getTop();
            endThreshold = recyclerView.getBottom();
            centerPosition = holder.itemView.getBottom() - holder.itemView.getHeight() / 2;
            // In the vertical case, zero-sized views are also rejected, so views that have not
            // been laid out do not count as visible.
            return holder.itemView.getWidth() != 0 && holder.itemView.getHeight() != 0 && !(startThreshold > centerPosition || centerPosition > endThreshold);
        } else {
            startThreshold = recyclerView.getLeft();
            endThreshold = recyclerView.getRight();
            centerPosition = holder.itemView.getRight() - holder.itemView.getWidth() / 2;
            return !(startThreshold > centerPosition || centerPosition > endThreshold);
        }
    }

    public void addViewHolder(CaptureViewItemViewHolder holder) {
        // Duplicate adds are ignored, so a holder is registered once even if it is attached
        // repeatedly.
        if (!viewHolders.contains(holder)) {
            viewHolders.add(holder);
            registerVideoHolder(holder);
        }
    }

    public void removeViewHolder(CaptureViewItemViewHolder holder) {
        viewHolders.remove(holder);
        removeVideoHolder(holder);
    }

    private boolean isVerticalScrollable() {
        // Without a RecyclerView or layout manager this reports false, so isHolderVisible uses the
        // horizontal bounds.
        return Optional.ofNullable(recyclerView)
                .map(RecyclerView::getLayoutManager)
                .map(RecyclerView.LayoutManager::canScrollVertically)
                .orElse(false);
    }

    private static void clearSelection(StateHelper stateHelper) {
        stateHelper.setSelected(false);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
