/*
 * Holds one picker media cell. bind stores the item, may start a PickerDataLoader that fills the
 * thumbnail, and sets the media-type badges; recycle cancels that load and clears the cell. The
 * stored item also serves as a flag for the adapter, which starts a load only when it is null, and
 * as the target of clicks.
 */
package com.samsung.android.aremoji.home.picker.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.databinding.PickerContentsItemBinding;
import com.samsung.android.aremoji.home.picker.interfaces.PickerContentsItemClickListener;
import com.samsung.android.aremoji.home.picker.item.PickerContentsItem;
import com.samsung.android.aremoji.home.picker.loader.PickerDataLoader;

import java.util.Optional;

class PickerItemViewHolder extends RecyclerView.ViewHolder {
    protected final PickerContentsItemBinding binding;
    private PickerDataLoader loader;

    /**
     * Null from creation until the first bind, and again after recycle; clicks are ignored while
     * it is null.
     */
    private PickerContentsItem item;

    protected PickerItemViewHolder(PickerContentsItemBinding binding, PickerContentsItemClickListener clickListener) {
        super(binding.getRoot());
        this.binding = binding;
        this.binding.getRoot().setOnClickListener(v -> dispatchClick(clickListener, v));
    }

    void recycle() {
        if (loader != null) {
            loader.cancel();
        }

        binding.pickerContentsThumbnail.setImageDrawable(null);
        this.item = null;
    }

    void startLoading() {
        // Reads the item through getItem, so it must run after bind has stored the item.
        this.loader = new PickerDataLoader(binding.pickerContentsThumbnail, getItem());
        this.loader.load();
    }

    void bind(PickerContentsItem item, boolean newHolder) {
        this.item = item;

        if (newHolder) {
            startLoading();
        }

        // Badges by type: IMAGE hides the whole badge layout, GIF shows the layout with only the
        // GIF icon, and VIDEO shows it with only the video icon.
        binding.mediaType.pickerMediaTypeLayout.setVisibility(
                item.getFileType() == PickerContentsItem.FileType.IMAGE ? View.GONE : View.VISIBLE);

        binding.mediaType.pickerMediaTypeGif.setVisibility(
                item.getFileType() == PickerContentsItem.FileType.GIF ? View.VISIBLE : View.GONE);

        binding.mediaType.pickerMediaTypeVideo.setVisibility(
                item.getFileType() == PickerContentsItem.FileType.VIDEO ? View.VISIBLE : View.GONE);
    }

    private void dispatchClick(PickerContentsItemClickListener clickListener, View v) {
        Optional.ofNullable(item).ifPresent(clickListener::onPickerContentsItemClicked);
    }

    PickerContentsItem getItem() {
        return item;
    }
}
