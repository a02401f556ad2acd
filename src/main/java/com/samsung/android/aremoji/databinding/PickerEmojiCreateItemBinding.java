package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

/**
 * Binding for R.layout.picker_emoji_create_item: the item that starts creating a new emoji.
 */
public abstract class PickerEmojiCreateItemBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout pickerEmojiCreateItem;

  protected PickerEmojiCreateItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout pickerEmojiCreateItem) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pickerEmojiCreateItem = pickerEmojiCreateItem;
  }

  @NonNull
  public static PickerEmojiCreateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PickerEmojiCreateItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static PickerEmojiCreateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<PickerEmojiCreateItemBinding>inflateInternal(inflater, R.layout.picker_emoji_create_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static PickerEmojiCreateItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<PickerEmojiCreateItemBinding>inflateInternal(inflater, R.layout.picker_emoji_create_item, null, false, component);
  }

  /**
   * The view must be the root of a picker_emoji_create_item layout, because the result is cast to this type.
   */
  public static PickerEmojiCreateItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PickerEmojiCreateItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (PickerEmojiCreateItemBinding)bind(component, view, R.layout.picker_emoji_create_item);
  }
}
