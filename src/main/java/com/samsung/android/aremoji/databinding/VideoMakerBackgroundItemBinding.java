package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

/**
 * Binding for R.layout.video_maker_background_item. The layout has no views besides its root.
 */
public abstract class VideoMakerBackgroundItemBinding extends ViewDataBinding {
  protected VideoMakerBackgroundItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static VideoMakerBackgroundItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static VideoMakerBackgroundItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static VideoMakerBackgroundItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<VideoMakerBackgroundItemBinding>inflateInternal(inflater, R.layout.video_maker_background_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static VideoMakerBackgroundItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<VideoMakerBackgroundItemBinding>inflateInternal(inflater, R.layout.video_maker_background_item, null, false, component);
  }

  /**
   * The view must be the root of a video_maker_background_item layout, because the result is cast to this type.
   */
  public static VideoMakerBackgroundItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static VideoMakerBackgroundItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (VideoMakerBackgroundItemBinding)bind(component, view, R.layout.video_maker_background_item);
  }
}
