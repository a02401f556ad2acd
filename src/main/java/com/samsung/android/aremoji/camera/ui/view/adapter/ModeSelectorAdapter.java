/*
 * Backs a RecyclerView of camera mode entries: each row is inflated through data binding and shows
 * the name resource of the ModeContent.ModeItem at its position. A tap on a row goes from the
 * holder's click handler to the registered ModeSelectorItemClickListener with the row's current
 * adapter position, but only while the adapter's clickable flag is on and a listener is set.
 * updateModeItem asks ModeContent to rebuild its mode list and then rebinds every row.
 */
package com.samsung.android.aremoji.camera.ui.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.listener.ModeSelectorItemClickListener;
import com.samsung.android.aremoji.camera.plugin.ModeContent;
import com.samsung.android.aremoji.databinding.CameraModeSelectorItemBinding;

import java.util.ArrayList;

public class ModeSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied, so the row count and the bound names follow whatever the
     * caller's list holds at the next bind.
     */
    private final ArrayList<ModeContent.ModeItem> modeItems;
    private ModeSelectorItemClickListener itemClickListener;
    /**
     * Starts true, so taps are forwarded until setClickable(false) is called.
     */
    private boolean clickable = true;

    public ModeSelectorAdapter(ArrayList<ModeContent.ModeItem> items) {
        modeItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        return new ItemViewHolder(DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()), R.layout.camera_mode_selector_item,
                viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder)viewHolder;
            itemViewHolder.binding.aremojiModeName.setText(modeItems.get(position).getModeNameResId());
        }
    }

    public void updateModeItem(boolean hidePlayItem) {
        ModeContent.updateModeContentList(hidePlayItem);
        // notifyDataSetChanged rebinds every visible row, since no specific range of changes is
        // passed.
        notifyDataSetChanged();
    }

    private boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    @Override
    public int getItemCount() {
        return modeItems.size();
    }

    public void setOnClickListener(ModeSelectorItemClickListener listener) {
        itemClickListener = listener;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CameraModeSelectorItemBinding binding;

        ItemViewHolder(CameraModeSelectorItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // The root view is the click target, so a tap anywhere on the row reaches onClick.
            this.binding.getRoot().setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (isClickable() && itemClickListener != null) {
                itemClickListener.onModeItemClick(getBindingAdapterPosition());
            }
        }
    }
}
