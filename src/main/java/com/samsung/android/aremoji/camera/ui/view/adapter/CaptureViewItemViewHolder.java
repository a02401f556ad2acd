/*
 * Base list-item holder for a captured photo or video. It fits the media into a fixed display box,
 * sizes the item's container to match, places the share and delete buttons, and turns taps, long
 * presses and touch events into listener callbacks. The adapter must call setDisplaySize before
 * bind, because bind computes the fitted size from that box and the item's own dimensions;
 * isNarrowLayout and notifyHitRectChanged then read that fitted size. Selection and touch flags
 * live in a StateHelper built for this holder, and selection animations report back through the
 * state change listener. Subclasses supply the image view and the clear, initialize and bound
 * hooks.
 */
package com.samsung.android.aremoji.camera.ui.view.adapter;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Size;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.item.CaptureViewItem;
import com.samsung.android.aremoji.camera.util.CaptureViewUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;

import java.util.Optional;

/**
 * Content View Holder class of Content View
 */
abstract class CaptureViewItemViewHolder extends RecyclerView.ViewHolder
        implements Comparable<CaptureViewItemViewHolder> {
    /**
     * Receives open, share and delete requests; it is only called when an item is bound.
     */
    private final CaptureViewListAdapter.ItemClickListener itemClickListener;
    /**
     * Holds the selectable, selected, focused and touchable flags that decide click handling,
     * layout sizes and button visibility; reset restores them.
     */
    private final StateHelper stateHelper;
    /**
     * Gets pinch start and end, the enlarged hit rect of a selected item, and clicks and long
     * presses made in selectable mode.
     */
    private final CaptureViewListAdapter.InteractionListener interactionListener;
    private final CaptureViewListAdapter.StateChangeListener stateChangeListener;
    private final View shareDeleteLayout;

    /**
     * Item shown by this holder. It is null before the first bind and after reset, which is why
     * the click paths wrap it in Optional.
     */
    private CaptureViewItem currentItem;

    /**
     * Media size scaled to fit containerSize, set by updateItemLayout; null until the first bind.
     */
    private Size fittedSize;
    /**
     * Display box set by the adapter through setDisplaySize; it must be non-null before bind,
     * since the ratio math reads it.
     */
    private Size containerSize;

    protected CaptureViewItemViewHolder(View inflatedView,
                                        CaptureViewListAdapter.ItemClickListener itemClickListener,
                                        CaptureViewListAdapter.InteractionListener interactionListener,
                                        CaptureViewListAdapter.StateChangeListener stateChangeListener) {
        super(inflatedView);

        this.itemClickListener = itemClickListener;
        this.interactionListener = interactionListener;
        this.stateChangeListener = stateChangeListener;
        // Built after the listener fields are assigned, so the helper receives the real
        // interaction listener.
        this.stateHelper = new StateHelper(this, this.interactionListener);

        // initialization
        this.shareDeleteLayout = inflatedView.findViewById(R.id.share_delete_button_layout);
        // Taps and long presses on the container and taps on the two buttons all route through the
        // action codes in handleButtonAction.
        inflatedView.findViewById(R.id.container_layout).setOnClickListener(this::onContainerClicked);
        inflatedView.findViewById(R.id.container_layout).setOnLongClickListener(this::onContainerLongClicked);
        inflatedView.findViewById(R.id.share).setOnClickListener(this::onShareClicked);
        inflatedView.findViewById(R.id.delete).setOnClickListener(this::onDeleteClicked);
    }

    private void onContainerClicked(View v) {
        handleButtonAction(0);
    }

    private boolean onContainerLongClicked(View v) {
        return handleLongClick();
    }

    private void onShareClicked(View v) {
        handleButtonAction(1);
    }

    private void onDeleteClicked(View v) {
        handleButtonAction(2);
    }

    /**
     * Action codes are 0 for a container tap, 1 for share and 2 for delete; any other value does
     * nothing. Share and delete log their analytics event even when no item is bound.
     */
    private void handleButtonAction(int action) {
        switch (action) {
            case 0:
                // In selectable mode the interaction listener gets the first chance, and only a
                // false return opens the image. Short-circuiting means the listener is never asked
                // when the list is not selectable. When the click is consumed, the open event is
                // not logged either.
                if (!(stateHelper.isSelectable() && interactionListener.onSelectableItemClicked(this))) {
                    Optional.ofNullable(currentItem).ifPresent(this::notifyImageClicked);

                    SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_CAPTURE_VIEW_OPEN_GALLERY);
                }
                break;
            case 1:
                Optional.ofNullable(currentItem).ifPresent(itemClickListener::onShareClicked);
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_CAPTURE_VIEW_SHARE);

                break;
            case 2:
                Optional.ofNullable(currentItem).ifPresent(itemClickListener::onDeleteClicked);
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_CAPTURE_VIEW_DELETE);

                break;
        }
    }

    /**
     * Returns true, consuming the long press, only when the item is both selectable and touchable;
     * otherwise it returns false and the event stays unhandled.
     */
    private boolean handleLongClick() {
        boolean result = false;
        if (stateHelper.isSelectable() && stateHelper.isItemTouchable()) {
            interactionListener.onSelectableItemLongClicked(this);
            result = true;

            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_CAPTURE_VIEW_VIEW_ITEMS);
        }
        return result;
    }

    private void notifyImageClicked(CaptureViewItem item) {
        itemClickListener.onImageClicked(getImageView(), item);
    }

    /**
     * Compares aspect ratios to fit the media into containerSize. Example: a 300x400 box (ratio
     * 0.75) with 1920x1080 media (about 1.78) takes the letterbox branch, giving 300x168;
     * 1080x1920 media (0.5625) takes the pillarbox branch, giving 225x400.
     */
    private void updateItemLayout() {
        View container = itemView.findViewById(R.id.container_layout);

        // Stops any running container animation before the new size is applied.
        container.animate().cancel();

        // get ratio of display dimension
        float dimensionRatio = (float) containerSize.getWidth() / containerSize.getHeight();
        // get ratio of media dimension
        float mediaRatio = (float) currentItem.getWidth() / currentItem.getHeight();

        ViewGroup.LayoutParams imageParams = itemView.findViewById(R.id.imageView).getLayoutParams();
        ViewGroup.LayoutParams containerParams = container.getLayoutParams();

        if (mediaRatio > dimensionRatio) { // Letterbox
            imageParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            imageParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // newWidth = containerSize.width
            // newHeight = (int)(newWidth / mediaRatio)
            fittedSize = new Size(containerSize.getWidth(), (int) (containerSize.getWidth() / mediaRatio));
        } else {                           // Pillarbox
            imageParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            // newHeight = containerSize.height
            // newWidth = (int)(newHeight * mediaRatio)
            fittedSize = new Size((int) (containerSize.getHeight() * mediaRatio), containerSize.getHeight());
        }

        // A selected item's container is enlarged by the scale-up factor, and the listener is told
        // the enlarged touch area.
        if (stateHelper.isSelected()) {
            containerParams.width = (int) (fittedSize.getWidth() * CaptureViewUtil.getFactorSelectedScaleUp(itemView.getContext()));
            containerParams.height = (int) (fittedSize.getHeight() * CaptureViewUtil.getFactorSelectedScaleUp(itemView.getContext()));
            Optional.ofNullable(interactionListener).ifPresent(listener -> notifyHitRectChanged(containerParams, listener));
        } else {
            containerParams.width = fittedSize.getWidth();
            containerParams.height = fittedSize.getHeight();
        }

        // Both params objects are set back on their views so the next layout pass uses the new
        // sizes.
        itemView.findViewById(R.id.imageView).setLayoutParams(imageParams);
        itemView.findViewById(R.id.container_layout).setLayoutParams(containerParams);
    }

    /**
     * Picks one of two dimension sets by selectable mode. It then anchors the button row either to
     * the parent's start and end (narrow) or to the end of the container with an end margin.
     */
    private void updateShareDeleteLayoutParams() {
        View shareButton = itemView.findViewById(R.id.share);
        View deleteButton = itemView.findViewById(R.id.delete);

        ConstraintLayout.LayoutParams bottomParams = (ConstraintLayout.LayoutParams) shareDeleteLayout.getLayoutParams();
        ViewGroup.MarginLayoutParams shareParams = (ViewGroup.MarginLayoutParams) shareButton.getLayoutParams();
        ViewGroup.MarginLayoutParams deleteParams = (ViewGroup.MarginLayoutParams) deleteButton.getLayoutParams();

        int shareDeleteLayoutMarginBottom = 0;
        int shareDeleteLayoutMarginEnd = 0;
        int shareDeleteButtonBetweenMargin = 0;
        int shareDeleteButtonSize = 0;

        Resources resources = itemView.getResources();

        if (stateHelper.isSelectable()) {
            shareDeleteLayoutMarginBottom
                    = resources.getDimensionPixelSize(R.dimen.capture_view_list_item_share_delete_layout_margin_bottom);
            shareDeleteLayoutMarginEnd
                    = resources.getDimensionPixelSize(R.dimen.capture_view_list_item_share_delete_layout_margin_end);
            shareDeleteButtonBetweenMargin
                    = resources.getDimensionPixelSize(R.dimen.capture_view_list_item_share_delete_button_between_margin);
            shareDeleteButtonSize
                    = resources.getDimensionPixelSize(R.dimen.capture_view_list_item_share_delete_button_size);
        } else {
            shareDeleteLayoutMarginBottom
                    = resources.getDimensionPixelSize(R.dimen.capture_view_swipeable_list_item_share_delete_layout_margin_bottom);
            shareDeleteLayoutMarginEnd
                    = resources.getDimensionPixelSize(R.dimen.capture_view_swipeable_list_item_share_delete_layout_margin_end);
            shareDeleteButtonBetweenMargin
                    = resources.getDimensionPixelSize(R.dimen.capture_view_swipeable_list_item_share_delete_button_between_margin);
            shareDeleteButtonSize
                    = resources.getDimensionPixelSize(R.dimen.capture_view_swipeable_list_item_share_delete_button_size);
        }

        // margin bottom
        bottomParams.bottomMargin = shareDeleteLayoutMarginBottom;

        // button width/height
        shareParams.width = shareDeleteButtonSize;
        shareParams.height = shareDeleteButtonSize;

        deleteParams.width = shareDeleteButtonSize;
        deleteParams.height = shareDeleteButtonSize;

        // share button end margin
        shareParams.setMarginEnd(shareDeleteButtonBetweenMargin);

        // All four horizontal constraints are written in both branches, so no constraint from an
        // earlier bind of this recycled holder survives.
        if (isNarrowLayout()) {
            bottomParams.setMarginEnd(0);

            bottomParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            bottomParams.startToEnd = ConstraintLayout.LayoutParams.UNSET;
            bottomParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
            bottomParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        } else {
            bottomParams.setMarginEnd(shareDeleteLayoutMarginEnd);

            bottomParams.startToStart = ConstraintLayout.LayoutParams.UNSET;
            bottomParams.startToEnd = ConstraintLayout.LayoutParams.UNSET;
            bottomParams.endToStart = ConstraintLayout.LayoutParams.UNSET;
            bottomParams.endToEnd = R.id.container_layout;
        }

        shareDeleteLayout.setLayoutParams(bottomParams);
        shareButton.setLayoutParams(shareParams);
        deleteButton.setLayoutParams(deleteParams);
    }

    /**
     * Reset this view holder
     */
    final void reset() {
        // Called by the adapter when the holder is recycled. It clears the item and returns every
        // flag to its default before the subclass clears its views; touchable is the only flag
        // reset to true.
        currentItem = null;
        stateHelper.setSelectable(false);
        stateHelper.setSelected(false);
        stateHelper.setFocused(false);
        stateHelper.setItemTouchable(true);
        onClear();
    }

    /**
     * Tells whether the button row is too wide to sit at the item's end. In selectable mode, with
     * a 10px end margin, 8px between margin and 40px buttons, the limit is 8 + (10 + 40) * 2 =
     * 108, so a 100px-wide item is narrow. Otherwise CaptureViewUtil.isGreaterThan checks the
     * fitted size against 16:9. It reads fittedSize, so it must run after updateItemLayout.
     */
    boolean isNarrowLayout() {
        boolean result = true;
        if (stateHelper.isSelectable()) {
            int marginEnd = itemView.getResources().getDimensionPixelSize
                    (R.dimen.capture_view_list_item_share_delete_layout_margin_end);
            int betweenMargin = itemView.getResources().getDimensionPixelSize
                    (R.dimen.capture_view_list_item_share_delete_button_between_margin);
            int buttonSize = itemView.getResources().getDimensionPixelSize
                    (R.dimen.capture_view_list_item_share_delete_button_size);

            result = fittedSize.getWidth() <= betweenMargin + (marginEnd + buttonSize) * 2;
        } else {
            result = CaptureViewUtil.isGreaterThan(fittedSize, 16f / 9);
        }
        return result;
    }

    /**
     * Order matters: the item is stored first, the layout is fitted to it, the button params
     * depend on the fitted size, and the subclass hook sees the final layout. initialize runs only
     * when the adapter asks for a full update.
     */
    final void bind(CaptureViewItem item, boolean updateItem) {
        // initialization
        currentItem = item;

        updateItemLayout();
        updateShareDeleteLayoutParams();

        onItemBound();

        if (updateItem) {
            initialize();
        }
    }

    final void initialize() {
        onInitialize();
    }

    /**
     * Hook run when the button row is shown or starts to fade out; empty by default.
     */
    void onLayoutUpdated() {
    }

    /**
     * Set delete, share button visibility
     *
     * @param isVisible true to set visible
     */
    final void setShareDeleteVisible(boolean isVisible) {
        // In selectable mode an unselected item hides the buttons whatever isVisible says.
        // Otherwise alpha is reset to 1 so an unfinished fade cannot leave them faint.
        if (stateHelper.isSelectable() && !stateHelper.isSelected()) {
            shareDeleteLayout.setVisibility(View.GONE);
        } else {
            shareDeleteLayout.setAlpha(1f);
            shareDeleteLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    final void notifyDeselected() {
        stateChangeListener.onDeselected(this);
    }

    /**
     * Fades the buttons in from 0. The start action makes them visible as the fade begins, and the
     * state change listener is told of the selection right away, not after the fade.
     */
    void onSelectEnd() {
        // animation - Set alpha 0f
        shareDeleteLayout.setAlpha(0f);

        shareDeleteLayout.animate()
                .alpha(1f)
                .setDuration(itemView.getResources().getInteger(R.integer.animation_duration_share_delete_layout_alpha))
                .withStartAction(this::showShareDeleteLayout)
                .start();

        stateChangeListener.onSelected(this);
    }

    /**
     * Fades the buttons out only in selectable mode, and the end action hides them and restores
     * alpha. onLayoutUpdated runs immediately, not when the fade ends.
     */
    void onDeselectStart() {
        // animation - Get alpha 0f
        if (stateHelper.isSelectable()) {
            shareDeleteLayout.animate()
                    .alpha(0f)
                    .setDuration(itemView.getResources().getInteger(R.integer.animation_duration_share_delete_layout_alpha))
                    .withEndAction(this::resetShareDeleteLayout)
                    .start();
        }

        onLayoutUpdated();
    }

    /**
     * Forwards the event to the image view when the layout contains one.
     */
    final void dispatchTouch(MotionEvent ev) {
        Optional.ofNullable(itemView.findViewById(R.id.imageView))
                .map(View.class::cast)
                .ifPresent(view -> dispatchPinchEvent(ev, view));
    }

    final CaptureViewItem getCurrentItem() {
        return currentItem;
    }

    final Size getFittedSize() {
        return fittedSize;
    }

    final StateHelper getStateHelper() {
        return stateHelper;
    }

    protected abstract void onClear();

    final void onDetach() {
    }

    void onFocusChanged(boolean focus) {
        stateChangeListener.onFocusChanged(this, focus);
    }

    final void setDisplaySize(Size displaySize) {
        this.containerSize = displaySize;
    }

    protected abstract void onInitialize();

    protected abstract ImageView getImageView();

    void onItemBound() {
    }

    /**
     * Sorts newest first: a later date time compares as smaller. For times 100 and 200 the 100
     * holder returns 1, so the 200 holder sorts ahead. Comparing rather than subtracting keeps
     * large gaps from overflowing the int result. Both holders must have a bound item.
     */
    @Override
    public int compareTo(CaptureViewItemViewHolder o) {
        long currentTime = getCurrentItem().getDateTime();
        long compareTime = o.getCurrentItem().getDateTime();

        if (currentTime == compareTime) {
            return 0;
        } else if (currentTime < compareTime) {
            return 1;
        }
        return -1;
    }

    /**
     * End action of the fade-out. It checks selectable again when the fade finishes and always
     * restores alpha for the next show.
     */
    private void resetShareDeleteLayout() {
        if (stateHelper.isSelectable()) {
            shareDeleteLayout.setVisibility(View.GONE);
        }
        shareDeleteLayout.setAlpha(1f);
    }

    private void showShareDeleteLayout() {
        shareDeleteLayout.setVisibility(View.VISIBLE);

        onLayoutUpdated();
    }

    private void dispatchPinchEvent(MotionEvent ev, View view) {
        view.dispatchTouchEvent(ev);

        // The image view always gets the event. Pinch callbacks fire only while at most two
        // pointers are down, so a third finger never starts or ends a pinch; a cancel always
        // ends it.
        if (ev.getPointerCount() <= 2 || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            switch (ev.getActionMasked()) {
                // A second finger going down starts a pinch, and the analytics event differs by
                // whether the item is selected.
                case MotionEvent.ACTION_POINTER_DOWN:
                    interactionListener.onPinchZoomStarted(this);
                    if (stateHelper.isSelected()) {
                        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_CAPTURE_VIEW_SELECT_ZOOM_IN);
                    } else {
                        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_CAPTURE_VIEW_ZOOM_IN);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_POINTER_UP:
                    interactionListener.onPinchZoomEnded(this);
                    break;
            }
        }
    }

    /**
     * Widens the holder's hit rect by how much the selected container grew: half the extra width
     * on each side and all the extra height at the bottom. Example: fitted 200x300 with params
     * 220x330 moves left out by 10, right out by 10 and bottom down by 30.
     */
    private void notifyHitRectChanged(ViewGroup.LayoutParams params,
                                      CaptureViewListAdapter.InteractionListener interactionListener) {
        Rect rect = new Rect();
        itemView.getHitRect(rect);
        rect.left -= ((params.width - fittedSize.getWidth()) / 2);
        rect.right += ((params.width - fittedSize.getWidth()) / 2);
        rect.bottom += (params.height - fittedSize.getHeight());
        interactionListener.onSizeChanged(this, rect);
    }
}
