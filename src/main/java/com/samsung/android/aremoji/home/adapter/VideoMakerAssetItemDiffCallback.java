/*
 * Tells the ListAdapter diff which rows are the same asset and whether they need rebinding.
 * Identity comes from the content id, and content comes from full equals.
 */
package com.samsung.android.aremoji.home.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.samsung.android.aremoji.home.item.VideoMakerAssetItem;

public class VideoMakerAssetItemDiffCallback extends DiffUtil.ItemCallback<VideoMakerAssetItem> {
    @Override
    public boolean areContentsTheSame(@NonNull VideoMakerAssetItem oldItem,
                                      @NonNull VideoMakerAssetItem newItem) {
        return oldItem.equals(newItem);
    }

    @Override
    public boolean areItemsTheSame(@NonNull VideoMakerAssetItem oldItem,
                                   @NonNull VideoMakerAssetItem newItem) {
        // Two items with the same content id but unequal fields count as a change to one row, not
        // as a removal plus an insert.
        return oldItem.getMetaData().contentId.equals(newItem.getMetaData().contentId);
    }
}
