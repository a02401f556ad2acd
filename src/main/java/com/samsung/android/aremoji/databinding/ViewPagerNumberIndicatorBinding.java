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
 * Binding for R.layout.view_pager_number_indicator. The layout is a single text view, its root.
 */
public abstract class ViewPagerNumberIndicatorBinding extends ViewDataBinding {
  protected ViewPagerNumberIndicatorBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  @NonNull
  public static ViewPagerNumberIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ViewPagerNumberIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewPagerNumberIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewPagerNumberIndicatorBinding>inflateInternal(inflater, R.layout.view_pager_number_indicator, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static ViewPagerNumberIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ViewPagerNumberIndicatorBinding>inflateInternal(inflater, R.layout.view_pager_number_indicator, null, false, component);
  }

  /**
   * The view must be the root of a view_pager_number_indicator layout, because the result is cast to this type.
   */
  public static ViewPagerNumberIndicatorBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewPagerNumberIndicatorBinding bind(@NonNull View view, @Nullable Object component) {
    return (ViewPagerNumberIndicatorBinding)bind(component, view, R.layout.view_pager_number_indicator);
  }
}
