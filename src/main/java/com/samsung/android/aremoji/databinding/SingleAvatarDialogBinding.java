package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds direct references to the two views of the single_avatar_dialog layout. Instances come only
 * from the static inflate and bind methods below.
 */
public abstract class SingleAvatarDialogBinding extends ViewDataBinding {
  public final ConstraintLayout singleAvatarDialog;

  public final RecyclerView singleAvatarSelector;

  protected SingleAvatarDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout singleAvatarDialog, RecyclerView singleAvatarSelector) {
    super(_bindingComponent, _root, _localFieldCount);
    this.singleAvatarDialog = singleAvatarDialog;
    this.singleAvatarSelector = singleAvatarSelector;
  }

  public static SingleAvatarDialogBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Passes the component set as default on DataBindingUtil, which can be null when none was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static SingleAvatarDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SingleAvatarDialogBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<SingleAvatarDialogBinding>inflateInternal(inflater, com.samsung.android.aremoji.R.layout.single_avatar_dialog, root, attachToRoot, component);
  }

  @Deprecated
  public static SingleAvatarDialogBinding inflate(LayoutInflater inflater,
      Object component) {
    // With no parent and attachToRoot false, the inflated root is left detached; the caller must
    // add it to a view hierarchy.
    return ViewDataBinding.<SingleAvatarDialogBinding>inflateInternal(inflater, com.samsung.android.aremoji.R.layout.single_avatar_dialog, null, false, component);
  }

  public static SingleAvatarDialogBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SingleAvatarDialogBinding bind(View view, Object component) {
    // The cast holds only for a view that was inflated from single_avatar_dialog.
    return (SingleAvatarDialogBinding)bind(component, view, com.samsung.android.aremoji.R.layout.single_avatar_dialog);
  }
}
