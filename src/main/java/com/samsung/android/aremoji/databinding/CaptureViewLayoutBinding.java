/*
 * Holds the views of capture_view_layout as final fields, set once by a subclass constructor that
 * receives them already found. Both inflate methods end in inflateInternal, which inflates the
 * layout and returns the concrete binding for it; the three-argument form supplies the default
 * binding component.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.ui.view.widget.CaptureViewListView;

/**
 * Binding for R.layout.capture_view_layout: the capture view's container, its capture list, the item
 * count label, the empty-list notice and the two guidelines that bound the preview area.
 */
public abstract class CaptureViewLayoutBinding extends ViewDataBinding {
  /**
   * The layout's root view, slot 0 in the concrete binding.
   */
  @NonNull
  public final ConstraintLayout captureAndViewLayout;

  @NonNull
  public final TextView itemCount;

  /**
   * Custom list widget that shows the captured items.
   */
  @NonNull
  public final CaptureViewListView list;

  @NonNull
  public final LinearLayout noItemLayout;

  /**
   * Preview bottom limit; bindings[2] in the concrete binding.
   */
  @NonNull
  public final Guideline previewBottomGuideline;

  /**
   * Preview top limit; bindings[1] in the concrete binding.
   */
  @NonNull
  public final Guideline previewTopGuideline;

  protected CaptureViewLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout captureAndViewLayout, TextView itemCount, CaptureViewListView list,
      LinearLayout noItemLayout, Guideline previewBottomGuideline, Guideline previewTopGuideline) {
    // _localFieldCount is the number of observed fields; the concrete binding passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.captureAndViewLayout = captureAndViewLayout;
    this.itemCount = itemCount;
    this.list = list;
    this.noItemLayout = noItemLayout;
    this.previewBottomGuideline = previewBottomGuideline;
    this.previewTopGuideline = previewTopGuideline;
  }

  @NonNull
  public static CaptureViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component may be null when none was set in DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CaptureViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot works as in LayoutInflater: when true the inflated layout is added to root.
    return ViewDataBinding.<CaptureViewLayoutBinding>inflateInternal(inflater, R.layout.capture_view_layout, root, attachToRoot, component);
  }
}
