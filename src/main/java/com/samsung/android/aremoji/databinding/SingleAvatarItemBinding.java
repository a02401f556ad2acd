package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the radio button, thumbnail and root of one single_avatar_item row. singleAvatarListItem
 * is the root view of that layout.
 */
public abstract class SingleAvatarItemBinding extends ViewDataBinding {
  public final RadioButton singleAvatarItemRadioButton;

  public final ImageView singleAvatarItemThumbnail;

  public final ConstraintLayout singleAvatarListItem;

  protected SingleAvatarItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RadioButton singleAvatarItemRadioButton, ImageView singleAvatarItemThumbnail,
      ConstraintLayout singleAvatarListItem) {
    super(_bindingComponent, _root, _localFieldCount);
    this.singleAvatarItemRadioButton = singleAvatarItemRadioButton;
    this.singleAvatarItemThumbnail = singleAvatarItemThumbnail;
    this.singleAvatarListItem = singleAvatarListItem;
  }

  public static SingleAvatarItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil; with attachToRoot false, root only supplies
    // layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static SingleAvatarItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SingleAvatarItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<SingleAvatarItemBinding>inflateInternal(inflater, com.samsung.android.aremoji.R.layout.single_avatar_item, root, attachToRoot, component);
  }

  @Deprecated
  public static SingleAvatarItemBinding inflate(LayoutInflater inflater,
      Object component) {
    // With a null parent the root's layout params from the XML are not applied; the caller
    // attaches the view.
    return ViewDataBinding.<SingleAvatarItemBinding>inflateInternal(inflater, com.samsung.android.aremoji.R.layout.single_avatar_item, null, false, component);
  }

  public static SingleAvatarItemBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SingleAvatarItemBinding bind(View view, Object component) {
    // The cast assumes the view came from single_avatar_item; other layouts give a different
    // binding type.
    return (SingleAvatarItemBinding)bind(component, view, com.samsung.android.aremoji.R.layout.single_avatar_item);
  }
}
