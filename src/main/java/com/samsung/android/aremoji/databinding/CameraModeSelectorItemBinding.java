/*
 * Gives typed access to the camera_mode_selector_item layout. The static inflate and bind methods
 * create or attach a binding for that layout, and the subclass constructor hands in the one
 * exposed view, the mode name TextView. Each overload without a component argument fetches
 * DataBindingUtil.getDefaultComponent() and forwards to an overload that takes a component. As a
 * result, every path reaches inflateInternal or the base bind with the same layout id.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

public abstract class CameraModeSelectorItemBinding extends ViewDataBinding {
  /**
   * Set once in the constructor and never reassigned. The concrete binding fills it from the view
   * that mapBindings stores in slot 1.
   */
  @NonNull
  public final TextView aremojiModeName;

  protected CameraModeSelectorItemBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView aremojiModeName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.aremojiModeName = aremojiModeName;
  }

  @NonNull
  public static CameraModeSelectorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CameraModeSelectorItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraModeSelectorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CameraModeSelectorItemBinding>inflateInternal(inflater, R.layout.camera_mode_selector_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CameraModeSelectorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false for attaching, so the returned root view is not added to any
    // ViewGroup.
    return ViewDataBinding.<CameraModeSelectorItemBinding>inflateInternal(inflater, R.layout.camera_mode_selector_item, null, false, component);
  }

  public static CameraModeSelectorItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CameraModeSelectorItemBinding bind(@NonNull View view, @Nullable Object component) {
    return (CameraModeSelectorItemBinding)bind(component, view, R.layout.camera_mode_selector_item);
  }
}
