/*
 * Exposes the two views of the multi_avatar_dialog layout, a ConstraintLayout and a
 * MultiAvatarSelector, as final fields that the constructor sets once. Inflate overloads reach
 * ViewDataBinding.inflateInternal with R.layout.multi_avatar_dialog, and bind overloads reach
 * ViewDataBinding.bind. Overloads without a component argument use DataBindingUtil's default
 * component.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.home.videomaker.avatarselectdialog.multiavatar.MultiAvatarSelector;

public abstract class MultiAvatarDialogBinding extends ViewDataBinding {
  public final ConstraintLayout multiAvatarDialog;

  public final MultiAvatarSelector multiAvatarSelector;

  /**
   * Both views are stored in argument order, so a subclass must pass the ConstraintLayout first
   * and the selector second; the three leading arguments go straight to ViewDataBinding.
   */
  protected MultiAvatarDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout multiAvatarDialog, MultiAvatarSelector multiAvatarSelector) {
    super(_bindingComponent, _root, _localFieldCount);
    this.multiAvatarDialog = multiAvatarDialog;
    this.multiAvatarSelector = multiAvatarSelector;
  }

  public static MultiAvatarDialogBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MultiAvatarDialogBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<MultiAvatarDialogBinding>inflateInternal(inflater, R.layout.multi_avatar_dialog, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the dialog root has no layout parameters from a container until it
   * is added somewhere.
   */
  public static MultiAvatarDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MultiAvatarDialogBinding inflate(LayoutInflater inflater,
      Object component) {
    return ViewDataBinding.<MultiAvatarDialogBinding>inflateInternal(inflater, R.layout.multi_avatar_dialog, null, false, component);
  }

  public static MultiAvatarDialogBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MultiAvatarDialogBinding bind(View view, Object component) {
    // The cast assumes the view was inflated from multi_avatar_dialog.
    return (MultiAvatarDialogBinding)bind(component, view, R.layout.multi_avatar_dialog);
  }
}
