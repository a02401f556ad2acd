/*
 * Feeds a RecyclerView with picker media items, each shown through a PickerItemViewHolder built
 * from one data-bound layout. updateItems replaces the whole list and redraws every row. Binding
 * is handed to the holder, and recycling tells the holder to cancel its thumbnail load and forget
 * its item. The click listener must be set before holders are created, since each holder keeps the
 * listener it was given at creation.
 */
package com.samsung.android.aremoji.home.picker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.databinding.PickerContentsItemBinding;
import com.samsung.android.aremoji.home.picker.interfaces.PickerContentsItemClickListener;
import com.samsung.android.aremoji.home.picker.item.PickerContentsItem;

import java.util.ArrayList;
import java.util.List;

public class PickerContentsAdapter extends RecyclerView.Adapter<PickerItemViewHolder> {

    /**
     * The adapter's own list: updateItems copies the entries in, so later changes to the caller's
     * list do not show until the next update.
     */
    private final List<PickerContentsItem> items = new ArrayList<>();
    private final Context context;

    private PickerContentsItemClickListener clickListener;

    public PickerContentsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // 1 for video items, 0 for everything else
        return items.get(position).getFileType().isVideo() ? 1 : 0;
    }

    public void updateItems(List<PickerContentsItem> newItems) {
        items.clear();
        items.addAll(newItems);

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PickerItemViewHolder holder, int position) {
        // A holder with no item is either new or was cleared by recycle, so only then does the
        // holder start a fresh thumbnail load.
        bindItem(holder, position, holder.getItem() == null);
    }

    @Override
    public PickerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PickerContentsItemBinding binding =
                DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.picker_contents_item, parent, false);
        return new PickerItemViewHolder(binding, clickListener);
    }

    @Override
    public void onViewRecycled(PickerItemViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    private void bindItem(PickerItemViewHolder holder, int position, boolean newHolder) {
        holder.bind(items.get(position), newHolder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Taken from the item's hashCode, which uses only the media id, so items with the same
        // media id get the same id.
        return items.get(position).hashCode();
    }

    public void setPickerContentsItemClickListener(PickerContentsItemClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
