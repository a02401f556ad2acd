/*
 * Abstract data-binding class for the background_item layout that exposes its three views as final
 * fields. Each static factory inflates the layout or binds an existing view, and all of them end
 * in ViewDataBinding.inflateInternal or bind. The overloads without a component pass
 * DataBindingUtil's default component.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

public abstract class BackgroundItemBinding extends ViewDataBinding {
  public final ImageView backgroundItem;

  public final ConstraintLayout backgroundItemLayout;

  public final ImageView backgroundSelected;

  /**
   * Receives views already found by the concrete subclass and only stores them.
   */
  protected BackgroundItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView backgroundItem, ConstraintLayout backgroundItemLayout,
      ImageView backgroundSelected) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backgroundItem = backgroundItem;
    this.backgroundItemLayout = backgroundItemLayout;
    this.backgroundSelected = backgroundSelected;
  }

  @NonNull
  public static BackgroundItemBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // The root must be non-null here; attachToRoot decides whether the inflated view is added to
    // it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BackgroundItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BackgroundItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.background_item; a null root means no layout params come from a parent.
    return ViewDataBinding.inflateInternal(inflater, R.layout.background_item, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static BackgroundItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the root view itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.background_item, null, false, component);
  }

  public static BackgroundItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BackgroundItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated background_item layout, since the result is cast to
    // this type.
    return (BackgroundItemBinding)bind(component, view, R.layout.background_item);
  }
}
