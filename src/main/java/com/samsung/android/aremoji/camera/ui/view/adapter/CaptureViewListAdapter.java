/*
 * Feeds a RecyclerView with captured media items, choosing a video or image holder for each item.
 * Each holder is bound with a display size, selection mode and touchable state. Attached holders
 * are registered with a shared controller, which also listens to scrolling, acts as the holders'
 * interaction and state listener, and supplies the touchable and started flags read at bind.
 * Adding an item deselects everything and jumps to the top, then a posted runnable inserts the
 * item at position 0 and smooth-scrolls there. Recycled holders get their view transforms and
 * state reset before they are bound to another item.
 */
package com.samsung.android.aremoji.camera.ui.view.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.item.CaptureViewItem;
import com.samsung.android.aremoji.camera.util.CaptureViewUtil;
import com.samsung.android.aremoji.common.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class CaptureViewListAdapter extends RecyclerView.Adapter<CaptureViewItemViewHolder> {
    private static final String TAG = "CaptureViewListAdapter";

    private final Context context;
    /**
     * Backing list; new items go in at index 0, and positions in notify calls refer to this list.
     */
    private final List<CaptureViewItem> items = new ArrayList<>();
    private final AttachedViewHolderController viewHolderController;
    private final ItemClickListener itemClickListener;
    /**
     * One scroller is reused for every add, and its target is set again each time.
     */
    private final RecyclerView.SmoothScroller smoothScroller;
    private RecyclerView recyclerView;
    /**
     * Chooses the dimension set and selectable behaviour at bind time; defaults to true.
     */
    private boolean selectable = true;

    public CaptureViewListAdapter(Context context,
                                  AttachedViewHolderController viewHolderController,
                                  ItemClickListener itemClickListener) {
        this.context = context;
        this.viewHolderController = viewHolderController;
        this.itemClickListener = itemClickListener;
        smoothScroller = new LinearSmoothScroller(context);

        // Ids come from getItemId, which uses each item's hashCode.
        setHasStableIds(true);
    }

    /**
     * insert item to item list
     *
     * @param item item to insert
     */
    public void addItem(CaptureViewItem item) {
        Log.d(TAG, "addItem");

        // Deselection happens even when the adapter has no RecyclerView; in that case the item is
        // not added at all.
        viewHolderController.deselectItems();

        Optional.ofNullable(recyclerView)
                .map(RecyclerView::getLayoutManager)
                .ifPresent(layoutManager -> scrollAndInsertItem(item, layoutManager));
    }

    private void scrollAndInsertItem(CaptureViewItem item, RecyclerView.LayoutManager layoutManager) {
        Runnable insert = () -> insertItemAndScroll(layoutManager, item);
        // Jumps to the top at once; the insert is posted, so it runs later from the view's message
        // queue, after this call returns.
        layoutManager.scrollToPosition(0);
        recyclerView.post(insert);
    }

    /**
     * Starts the smooth scroll to position 0, then inserts the item there and notifies the
     * insertion.
     */
    private void insertItemAndScroll(RecyclerView.LayoutManager layoutManager, CaptureViewItem item) {
        smoothScroller.setTargetPosition(0);
        layoutManager.startSmoothScroll(smoothScroller);
        items.add(0, item);
        notifyItemInserted(0);
    }

    /**
     * Clear existing view cache.
     */
    public void clearViewCache() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Exposes the controller's attached holders as plain ViewHolders; asViewHolder only widens the
     * element type.
     */
    public Stream<RecyclerView.ViewHolder> createViewHolderStream() {
        return viewHolderController.createViewHolderStream()
                .map(CaptureViewListAdapter::asViewHolder);
    }

    private static RecyclerView.ViewHolder asViewHolder(CaptureViewItemViewHolder vh) {
        return vh;
    }

    public void deselectItems() {
        viewHolderController.deselectItems();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id depends on CaptureViewItem.hashCode staying constant while the item is listed.
        return items.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 means video and 0 means any other type; onCreateViewHolder relies on these values.
        return items.get(position).getFileType() == CaptureViewItem.FileType.VIDEO ? 1 : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView contentView) {
        super.onAttachedToRecyclerView(contentView);

        // Keeps the view so addItem can reach its layout manager; the controller gets the same
        // view and hears its scrolls until detach.
        this.recyclerView = contentView;
        viewHolderController.setRecyclerView(recyclerView);
        this.recyclerView.addOnScrollListener(viewHolderController);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView contentView) {
        super.onDetachedFromRecyclerView(contentView);

        // Detaches in reverse order: the scroll listener is removed before the controller's and
        // adapter's references are cleared.
        contentView.removeOnScrollListener(viewHolderController);
        viewHolderController.setRecyclerView(null);
        this.recyclerView = null;
    }

    /**
     * remove item from item list
     *
     * @param item     item to remove
     * @param position item position
     */
    public void removeItem(CaptureViewItem item, int position) {
        Log.d(TAG, "removeItem, position : " + position);

        // Removes by equality, not by position, so the caller's position must match where the item
        // sat for the notified change to agree with the list.
        items.remove(item);
        notifyItemRemoved(position);
    }

    /**
     * set item list
     *
     * @param allItems item list to set
     */
    public void updateItems(List<CaptureViewItem> allItems) {
        Log.d(TAG, "updateItems");

        // Copies the elements into the adapter's own list, so later changes to allItems do not
        // alter it.
        this.items.clear();
        this.items.addAll(allItems);

        notifyDataSetChanged();
    }

    @Override
    public CaptureViewItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same controller is passed as both the interaction listener and the state change
        // listener.
        if (viewType == 1) {
            return new VideoItemViewHolder(LayoutInflater.from(context).inflate(R.layout.capture_view_video_item, parent, false)
                    , itemClickListener, viewHolderController, viewHolderController);
        }

        return new ImageItemViewHolder(LayoutInflater.from(context).inflate(R.layout.capture_view_image_item, parent, false)
                , itemClickListener, viewHolderController, viewHolderController);
    }

    @Override
    public void onViewAttachedToWindow(CaptureViewItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The controller tracks only holders whose views are currently attached.
        viewHolderController.addViewHolder(holder);
    }

    @Override
    public void onViewDetachedFromWindow(CaptureViewItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        viewHolderController.removeViewHolder(holder);
    }

    @Override
    public void onViewRecycled(CaptureViewItemViewHolder holder) {
        super.onViewRecycled(holder);
        // Undoes any visibility, alpha or scale left by animations, then resets the holder. The
        // next bind then finds no current item and does a full initialize.
        holder.itemView.setVisibility(View.VISIBLE);
        holder.itemView.setAlpha(1f);
        holder.itemView.setScaleX(1f);
        holder.itemView.setScaleY(1f);
        holder.reset();
    }

    @Override
    public void onBindViewHolder(CaptureViewItemViewHolder holder, int position, List<Object> payloads) {
        // Empty payloads take the full path through the two-argument method; any payload forces an
        // item update.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
            return;
        }

        updateViewHolder(holder, position, true);
    }

    @Override
    public void onBindViewHolder(CaptureViewItemViewHolder holder, int position) {
        // A new or recycled holder has no current item and needs initializing; rebinding a holder
        // that still has one skips initialize.
        boolean needToUpdateItem = holder.getCurrentItem() == null;

        updateViewHolder(holder, position, needToUpdateItem);
    }

    /**
     * Sets the display size before bind because bind fits the media into it. It then syncs the
     * selectable, selected and touchable state and the button visibility.
     */
    private void updateViewHolder(CaptureViewItemViewHolder holder, int position, boolean needToUpdateItem) {
        Log.v(TAG, "updateViewHolder, position : " + position + ", needToUpdateItem : " + needToUpdateItem);

        if (selectable) {
            holder.setDisplaySize(new Size(context.getResources().getDimensionPixelSize(R.dimen.capture_view_list_item_width),
                    context.getResources().getDimensionPixelSize(R.dimen.capture_view_list_item_height)));
        } else {
            holder.setDisplaySize(new Size(context.getResources().getDimensionPixelSize(R.dimen.capture_view_swipeable_list_item_width),
                    context.getResources().getDimensionPixelSize(R.dimen.capture_view_swipeable_list_item_height)));
        }

        holder.getStateHelper().setSelectable(selectable);

        // Leaving selectable mode clears selection, so updateItemLayout does not enlarge the
        // container.
        if (!holder.getStateHelper().isSelectable()) {
            if (holder.getStateHelper().isSelected()) {
                holder.getStateHelper().setSelected(false);
            }
        }

        holder.getStateHelper().setItemTouchable(viewHolderController.isItemTouchableState());

        holder.bind(items.get(position), needToUpdateItem);
        // Button visibility comes after bind, because it reads the state set above and the
        // controller's started flag.
        holder.setShareDeleteVisible(viewHolderController.isStarted());

        // Only when a screen reader or TalkBack is active does the item get a delegate offering
        // select, deselect and touch-and-hold actions, plus a spoken description of the item.
        if (Util.isScreenReaderActive(context) || Util.isTalkBackServiceActive(context)) {
            holder.itemView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                            CaptureViewListAdapter.this.context.getResources().getString(R.string.tts_select)));
                    // The delegate reads selectable and selected when the node info is built, not
                    // at bind time.
                    if (selectable) {
                        if (holder.getStateHelper().isSelected()) {
                            info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK,
                                    context.getResources().getString(R.string.tts_deselect)));
                        }
                        info.addAction(new AccessibilityNodeInfo.AccessibilityAction(AccessibilityNodeInfo.ACTION_LONG_CLICK,
                                context.getResources().getString(R.string.tts_touch_and_hold)));
                    }
                }
            });

            holder.itemView.setContentDescription(CaptureViewUtil.getCaptureViewItemTTS(holder.getCurrentItem()));
        }
    }

    /**
     * Takes effect on each holder's next bind.
     */
    public void setSelectableList(boolean selectable) {
        this.selectable = selectable;
    }

    /**
     * Implemented by the controller the adapter hands to each holder. A true return from
     * onSelectableItemClicked stops the image from opening.
     */
    public interface InteractionListener {
        void onPinchZoomStarted(CaptureViewItemViewHolder holder);

        void onPinchZoomEnded(CaptureViewItemViewHolder holder);

        void onSizeChanged(CaptureViewItemViewHolder holder, Rect rect);

        boolean onSelectableItemClicked(CaptureViewItemViewHolder holder);

        void onSelectableItemLongClicked(CaptureViewItemViewHolder holder);
    }

    /**
     * Told when a holder finishes its select animation, is deselected, or changes focus.
     */
    public interface StateChangeListener {
        void onSelected(CaptureViewItemViewHolder holder);

        void onDeselected(CaptureViewItemViewHolder holder);

        void onFocusChanged(CaptureViewItemViewHolder holder, boolean focus);
    }

    /**
     * Provides callback for click interaction
     */
    public interface ItemClickListener {
        /**
         * Called when image is clicked
         */
        void onImageClicked(ImageView imageView, CaptureViewItem item);

        /**
         * Called when share button is clicked
         */
        void onShareClicked(CaptureViewItem item);

        /**
         * Called when delete button is clicked
         */
        void onDeleteClicked(CaptureViewItem item);
    }

    public interface OutsideTapListener {
        /**
         * Called when the user taps outside of the view.
         */
        void onOutsideTapUp();
    }
}
