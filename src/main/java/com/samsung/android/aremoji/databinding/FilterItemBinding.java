/*
 * Gives typed access to a filter item's thumbnail and watermark ImageViews. Both are set once by
 * the implementing subclass, which locates them when the item layout is bound.
 */
package com.samsung.android.aremoji.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for R.layout.filter_item: a filter's thumbnail and the watermark drawn over it.
 */
public abstract class FilterItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView filterThumbnail;

  @NonNull
  public final ImageView filterWatermark;

  /**
   * Both views arrive already found; the constructor only stores them.
   */
  protected FilterItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView filterThumbnail, ImageView filterWatermark) {
    super(_bindingComponent, _root, _localFieldCount);
    this.filterThumbnail = filterThumbnail;
    this.filterWatermark = filterWatermark;
  }
}
