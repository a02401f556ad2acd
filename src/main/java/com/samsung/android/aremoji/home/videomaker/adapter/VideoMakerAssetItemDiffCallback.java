/*
 * Tells ListAdapter's diffing that two entries are the same tile when their contentId matches, and
 * that they need no rebind only when they are equal by equals.
 */
package com.samsung.android.aremoji.home.videomaker.adapter;

import androidx.recyclerview.widget.DiffUtil;

import com.samsung.android.aremoji.home.videomaker.item.VideoMakerAssetItem;

public class VideoMakerAssetItemDiffCallback extends DiffUtil.ItemCallback<VideoMakerAssetItem> {
    @Override
    public boolean areContentsTheSame(VideoMakerAssetItem oldItem, VideoMakerAssetItem newItem) {
        return oldItem.equals(newItem);
    }

    @Override
    public boolean areItemsTheSame(VideoMakerAssetItem oldItem, VideoMakerAssetItem newItem) {
        return oldItem.getMetaData().contentId.equals(newItem.getMetaData().contentId);
    }
}
