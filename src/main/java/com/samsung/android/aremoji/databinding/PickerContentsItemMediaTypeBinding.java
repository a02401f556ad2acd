package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

/**
 * Binding for R.layout.picker_contents_item_media_type: the badge container and its GIF and video
 * marks.
 */
public abstract class PickerContentsItemMediaTypeBinding extends ViewDataBinding {
  @NonNull
  public final ImageView pickerMediaTypeGif;

  @NonNull
  public final LinearLayout pickerMediaTypeLayout;

  @NonNull
  public final ImageView pickerMediaTypeVideo;

  protected PickerContentsItemMediaTypeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView pickerMediaTypeGif, LinearLayout pickerMediaTypeLayout,
      ImageView pickerMediaTypeVideo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pickerMediaTypeGif = pickerMediaTypeGif;
    this.pickerMediaTypeLayout = pickerMediaTypeLayout;
    this.pickerMediaTypeVideo = pickerMediaTypeVideo;
  }

  @NonNull
  public static PickerContentsItemMediaTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PickerContentsItemMediaTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PickerContentsItemMediaTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PickerContentsItemMediaTypeBinding>inflateInternal(inflater, R.layout.picker_contents_item_media_type, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PickerContentsItemMediaTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PickerContentsItemMediaTypeBinding>inflateInternal(inflater, R.layout.picker_contents_item_media_type, null, false, component);
  }

  /**
   * The view must be the root of a picker_contents_item_media_type layout, because the result is cast to this type.
   */
  public static PickerContentsItemMediaTypeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PickerContentsItemMediaTypeBinding bind(@NonNull View view, @Nullable Object component) {
    return (PickerContentsItemMediaTypeBinding)bind(component, view, R.layout.picker_contents_item_media_type);
  }
}
