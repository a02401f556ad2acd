/*
 * Callback for asset taps: ready items are passed whole, downloadable ones by content id and list
 * position.
 */
package com.samsung.android.aremoji.home.videomaker.interfaces;

import com.samsung.android.aremoji.home.videomaker.item.VideoMakerAssetItem;

public interface VideoMakerAssetItemClickListener {
    void onAssetItemClicked(VideoMakerAssetItem item);
    void onDownloadableAssetItemClicked(String contentId, int position);
}
