package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

/**
 * Binding for R.layout.picker_contents_item: a picture's or video's thumbnail and, through the
 * included picker_contents_item_media_type layout, the badge that tells GIFs and videos apart.
 */
public abstract class PickerContentsItemBinding extends ViewDataBinding {
  @NonNull
  public final PickerContentsItemMediaTypeBinding mediaType;

  @NonNull
  public final ImageView pickerContentsThumbnail;

  protected PickerContentsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PickerContentsItemMediaTypeBinding mediaType, ImageView pickerContentsThumbnail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mediaType = mediaType;
    this.pickerContentsThumbnail = pickerContentsThumbnail;
  }

  @NonNull
  public static PickerContentsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PickerContentsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PickerContentsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PickerContentsItemBinding>inflateInternal(inflater, R.layout.picker_contents_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PickerContentsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PickerContentsItemBinding>inflateInternal(inflater, R.layout.picker_contents_item, null, false, component);
  }

  /**
   * The view must be the root of a picker_contents_item layout, because the result is cast to this type.
   */
  public static PickerContentsItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PickerContentsItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (PickerContentsItemBinding)bind(component, view, R.layout.picker_contents_item);
  }
}
