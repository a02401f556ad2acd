package com.samsung.android.aremoji.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding for R.layout.view_pager_number_indicator. The layout is a single text view, its root.
 */
public abstract class ViewPagerNumberIndicatorBinding extends ViewDataBinding {
  protected ViewPagerNumberIndicatorBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
