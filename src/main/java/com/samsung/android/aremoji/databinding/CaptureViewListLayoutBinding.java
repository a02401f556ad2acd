/*
 * Holds typed references to the two RecyclerViews of a merge layout, so callers can reach them
 * without findViewById. The static inflate overloads inflate the layout through the data binding
 * library and return the implementing subclass. The constructor only stores the views that the
 * subclass has already located.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;

/**
 * Binding for the <merge> layout R.layout.capture_view_list_layout: the vertical and the horizontal
 * list, both added straight to the CaptureViewListView that inflates them.
 */
public abstract class CaptureViewListLayoutBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView horizontalListView;

  @NonNull
  public final RecyclerView verticalListView;

  protected CaptureViewListLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView horizontalListView, RecyclerView verticalListView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.horizontalListView = horizontalListView;
    this.verticalListView = verticalListView;
  }

  @NonNull
  public static CaptureViewListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, which is null unless one was registered with
    // DataBindingUtil.setDefaultComponent. Because the layout is a merge, LayoutInflater requires
    // a non-null root and attachToRoot set to true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CaptureViewListLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CaptureViewListLayoutBinding>inflateInternal(inflater, R.layout.capture_view_list_layout, root, attachToRoot, component);
  }
}
