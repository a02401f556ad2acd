package com.samsung.android.aremoji.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding for R.layout.video_maker_background_item. The layout has no views besides its root.
 */
public abstract class VideoMakerBackgroundItemBinding extends ViewDataBinding {
  protected VideoMakerBackgroundItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
