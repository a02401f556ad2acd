package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

/**
 * Binding for R.layout.multi_avatar_item: an emoji's thumbnail and the check box that selects it.
 */
public abstract class MultiAvatarItemBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox multiAvatarItemCheckbox;

  @NonNull
  public final ImageView multiAvatarItemThumbnail;

  protected MultiAvatarItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox multiAvatarItemCheckbox, ImageView multiAvatarItemThumbnail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.multiAvatarItemCheckbox = multiAvatarItemCheckbox;
    this.multiAvatarItemThumbnail = multiAvatarItemThumbnail;
  }

  @NonNull
  public static MultiAvatarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static MultiAvatarItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MultiAvatarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<MultiAvatarItemBinding>inflateInternal(inflater, R.layout.multi_avatar_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static MultiAvatarItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<MultiAvatarItemBinding>inflateInternal(inflater, R.layout.multi_avatar_item, null, false, component);
  }

  /**
   * The view must be the root of a multi_avatar_item layout, because the result is cast to this type.
   */
  public static MultiAvatarItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MultiAvatarItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (MultiAvatarItemBinding)bind(component, view, R.layout.multi_avatar_item);
  }
}
