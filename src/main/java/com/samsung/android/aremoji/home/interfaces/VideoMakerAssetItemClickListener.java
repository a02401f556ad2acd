/*
 * Receives taps on asset items, passing either the ready item itself or a downloadable item's task
 * id and list position.
 */
package com.samsung.android.aremoji.home.interfaces;

import com.samsung.android.aremoji.home.item.VideoMakerAssetItem;

public interface VideoMakerAssetItemClickListener {
  void onAssetItemClicked(VideoMakerAssetItem item);
  void onDownloadableAssetItemClicked(String taskId, int position);
}
