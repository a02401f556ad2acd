/*
 * Backs a reorderable, checkable sticker list in a RecyclerView, where each row shows a
 * StickerDragItem's title, image and artist name, a checkbox and a drag handle. The adapter works
 * directly on the list given to its constructor, so swaps, check flags and removals change the
 * caller's list. A touch on a row's drag handle passes the holder to the drag listener, and the
 * StickerSettingItemAdapter callbacks swap entries on each move and save the package order through
 * PlugInStickerLoader on clear. Check changes are reported through the click listener's
 * onCheckChange, and deleteCheckedStickers asks the loader to delete each checked sticker before
 * dropping it from the list.
 */
package com.samsung.android.aremoji.camera.setting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.plugin.PlugInStickerLoader;
import com.samsung.android.aremoji.camera.util.ImageUtils;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.databinding.StickerDragItemBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

class StickerDragDropAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickerSettingItemCallback.StickerSettingItemAdapter {
    private Context context;
    private StickerItemClickListener clickListener;
    private StickerItemDragListener dragListener;
    /**
     * Held by reference and never replaced, so every position handed to the adapter is an index
     * into this list.
     */
    private List<StickerDragItem> items;

    class StickerItemViewHolder extends RecyclerView.ViewHolder {
        StickerDragItemBinding binding;

        StickerItemViewHolder(StickerDragItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            this.binding.dragHandler.setOnTouchListener((v, event) -> onDragHandlerTouch(v, event));
            this.binding.getRoot().setOnClickListener((v) -> onItemClick(v));
            this.binding.getRoot().setOnLongClickListener((v) -> onItemLongClicked(v));
        }

        private boolean onDragHandlerTouch(View v, MotionEvent event) {
            // Masking strips the pointer index, so only the first finger going down starts a drag;
            // returning false leaves the touch unconsumed.
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
                dragListener.onStartDrag(this);
            }
            return false;
        }

        private void onItemClick(View v) {
            // Only rows whose checkbox is shown toggle, which means non-preloaded items in a list
            // with at least one downloaded item.
            if (binding.stickerCheckBox.getVisibility() == View.VISIBLE) {
                setItemChecked(getBindingAdapterPosition(), !binding.stickerCheckBox.isChecked());
            }
        }

        private boolean onItemLongClicked(View v) {
            if (clickListener != null) {
                clickListener.onItemLongClick(getBindingAdapterPosition());
            }
            // Returning true consumes the long press, so a plain click is not also delivered.
            return true;
        }

    }

    StickerDragDropAdapter(Context context, List<StickerDragItem> items) {
        this.context = context;
        this.items = items;
    }

    private StickerDragItem findItemByPackageName(String packageName) {
        for (StickerDragItem item : this.items) {
            if (item.getPackageName().equals(packageName)) {
                return item;
            }
        }
        return null;
    }

    private void removeItemByPackageName(String packageName) {
        StickerDragItem stickerDragItem = findItemByPackageName(packageName);
        if (stickerDragItem != null) {
            this.items.remove(stickerDragItem);
            stickerDragItem.setChecked(false);
            // Positions after the removed item shift, so all rows are redrawn.
            notifyDataSetChanged();
        }
    }

    /**
     * Downloaded, downloadable and deletable all mean the same thing here: not preloaded.
     */
    private static boolean isDownloaded(StickerDragItem item) {
        return !item.isPreloaded();
    }

    private static boolean isDownloadable(StickerDragItem item) {
        return !item.isPreloaded();
    }

    private static boolean isDeletable(StickerDragItem item) {
        return !item.isPreloaded();
    }

    private static void applyChecked(boolean isChecked, final StickerDragItem item) {
        item.setChecked(isChecked);
    }

    private static boolean matchesPackageName(final String packageName, final StickerDragItem item) {
        return item.getPackageName().equals(packageName);
    }

    void setAllItemsChecked(boolean isChecked) {
        // Preloaded items are skipped, so checking all marks every downloaded item and leaves
        // preloaded ones unchecked.
        this.items.stream().filter((item) -> StickerDragDropAdapter.isDeletable(item))
                .forEach((item) -> applyChecked(isChecked, item));
        notifyDataSetChanged();
        if (this.clickListener != null) {
            this.clickListener.onCheckChange();
        }
    }

    /**
     * Checks the first item for each given package name and skips names with no match; nothing is
     * unchecked, and onCheckChange fires once even if no name matched.
     */
    void setItemsCheckedByPackageNames(List<String> packageNames) {
        for (String packageName : packageNames) {
            Optional<StickerDragItem> filteredItem = items.stream().filter((item) -> matchesPackageName(packageName, item)).findFirst();

            if (filteredItem.isPresent()) {
                int itemIndex = this.items.indexOf(filteredItem.get());
                if (itemIndex != -1) {
                    this.items.get(itemIndex).setChecked(true);
                    notifyItemChanged(itemIndex);
                }
            }
        }

        if (this.clickListener != null) {
            this.clickListener.onCheckChange();
        }
    }

    /**
     * Runs in two passes because removing items inside the enhanced for over the same list would
     * throw ConcurrentModificationException.
     */
    void deleteCheckedStickers() {
        Log.d("StickerDragDropAdapter", "deleteSticker");
        List<String> checkedPackageNames = new ArrayList<>();
        for (StickerDragItem stickerItem : this.items) {
            if (stickerItem.isChecked()) {
                checkedPackageNames.add(stickerItem.getPackageName());
                PlugInStickerLoader.deleteDownloadStickerWithServer(this.context.getApplicationContext(), stickerItem.getType(), stickerItem.getPackageName());
            }
        }

        for (String packageName : checkedPackageNames) {
            // Each removal refreshes the whole list, and no onCheckChange is sent from here.
            removeItemByPackageName(packageName);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerItemViewHolder viewHolder = (StickerItemViewHolder) holder;
        StickerDragItemBinding binding = viewHolder.binding;
        Bitmap stickerBitmap = null;
        StickerDragItem item = this.items.get(position);
        boolean isPreloaded = item.isPreloaded();

        // With no downloaded item the checkbox is GONE and frees its space; otherwise preloaded
        // rows get INVISIBLE, which keeps the space but hides the box.
        if (!this.hasDownloadedItems()) {
            binding.stickerCheckBox.setVisibility(View.GONE);
        } else {
            binding.stickerCheckBox.setVisibility(isPreloaded ? View.INVISIBLE : View.VISIBLE);
        }

        binding.stickerCheckBox.setChecked(item.isChecked());
        // Skips the check animation when a recycled row is rebound with a different state.
        binding.stickerCheckBox.jumpDrawablesToCurrentState();

        // A single item has nothing to swap with, so its handle is hidden.
        if (this.getItemCount() == 1)
            binding.dragHandler.setVisibility(View.INVISIBLE);

        binding.stickerTitle.setText(item.getTitle());

        // Preloaded character stickers load a resource id from the sticker package's Resources and
        // stay null if those cannot be fetched; downloaded characters and My Emoji decode stored
        // bytes, and other types leave the bitmap null so the image is cleared.
        switch (item.getType()) {
            case Constants.STICKER_TYPE_CHARACTER:
                if (isPreloaded) {
                    Resources res = ImageUtils.getResources(context, item.getPackageName());
                    if (res != null) stickerBitmap = ImageUtils.getBitmap(res, item.getStickerImageResId());
                    // disable artistName text
                    binding.stickerArtistName.setVisibility(View.GONE);
                } else {
                    stickerBitmap = BitmapFactory.decodeByteArray(item.getStickerImageRes(), 0, item.getStickerImageRes().length);
                    // enable artistName text
                    binding.stickerArtistName.setVisibility(View.VISIBLE);
                }
                break;
            case Constants.STICKER_TYPE_MY_EMOJI:
                stickerBitmap = StickerUtil.getCroppedThumbnailBitmap(BitmapFactory.decodeByteArray(item.getStickerImageRes(), 0, item.getStickerImageRes().length));
                // disable artistName text
                binding.stickerArtistName.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // The artist text is set for every type; the visibility chosen above decides whether it
        // shows.
        binding.stickerArtistName.setText(item.getArtistName());
        binding.stickerImage.setImageBitmap(stickerBitmap);
        binding.stickerImage.setClipToOutline(true);
    }

    @Override
    public void onItemClear() {
        List<String> packageNames = new ArrayList<>();
        for (StickerDragItem item : items) {
            packageNames.add(item.getPackageName());
        }
        PlugInStickerLoader.updateStickerOrder(context.getApplicationContext(), packageNames);
    }

    @Override
    public void onItemMove(int from, int to) {
        // Every single swap sends a reorder analytics event, while the order is saved only in
        // onItemClear.
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_AR_EMOJI_REORDER);
        Collections.swap(items, from, to);
        notifyItemMoved(from, to);
    }

    List<String> getCheckedPackageNames() {
        List<String> checkedPackageNames = new ArrayList<>();
        this.getCheckedItems().stream()
                .map(StickerDragItem::getPackageName)
                .forEach(checkedPackageNames::add);
        return checkedPackageNames;
    }

    List<StickerDragItem> getCheckedItems() {
        List<StickerDragItem> checkedItems = new ArrayList<>();
        this.items.stream()
                .filter(StickerDragItem::isChecked)
                .forEach(checkedItems::add);
        return checkedItems;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // StickerDragItem does not override hashCode, so the id follows object identity rather
        // than content.
        return (long) this.items.get(position).hashCode();
    }

    boolean isItemChecked(int position) {
        return this.items.get(position).isChecked();
    }

    void setItemChecked(int position, boolean isChecked) {
        int index = position;
        // -1 is RecyclerView.NO_POSITION, which getBindingAdapterPosition returns for a holder no
        // longer bound.
        if (index == -1) {
            return;
        }
        // Preloaded items can never be checked through this method.
        if (this.items.get(index).isPreloaded()) {
            return;
        }

        this.items.get(index).setChecked(isChecked);
        notifyItemChanged(index);
        if (this.clickListener != null) {
            this.clickListener.onCheckChange();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        StickerDragItemBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.sticker_drag_item, parent, false);
        return new StickerItemViewHolder(binding);
    }

    void updateItems(List<StickerDragItem> items) {
        // Refills the shared list in place; nothing notifies the view here, so the caller has to
        // refresh it.
        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    int getCheckedCount() {
        return (int) this.items.stream().filter(StickerDragItem::isChecked).count();
    }

    int getDownloadedCount() {
        return (int) this.items.stream().filter((item) -> StickerDragDropAdapter.isDownloaded(item)).count();
    }

    boolean hasDownloadedItems() {
        // True as soon as one item is not preloaded, and false for an empty list.
        return this.items.stream().anyMatch((item) -> StickerDragDropAdapter.isDownloadable(item));
    }


    interface StickerItemClickListener {
        void onCheckChange();

        void onItemLongClick(int position);
    }

    void setClickListener(StickerItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    void setDragListener(StickerItemDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public interface StickerItemDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }
}
