package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Exposes the app bar, collapsing toolbar, toolbar, drag list, bottom navigation and root of
 * sticker_order_list. stickerOrderListLayout is the root CoordinatorLayout.
 */
public abstract class StickerOrderListBinding extends ViewDataBinding {
  public final AppBarLayout appBar;

  public final CollapsingToolbarLayout collapsingToolbar;

  public final RecyclerView dragList;

  public final BottomNavigationView editBottomNavigation;

  public final CoordinatorLayout stickerOrderListLayout;

  /**
   * This is the AppCompat Toolbar, not android.widget.Toolbar; code that sets it as an action bar
   * needs the AppCompat API.
   */
  public final Toolbar toolbar;

  protected StickerOrderListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appBar, CollapsingToolbarLayout collapsingToolbar, RecyclerView dragList,
      BottomNavigationView editBottomNavigation, CoordinatorLayout stickerOrderListLayout,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appBar = appBar;
    this.collapsingToolbar = collapsingToolbar;
    this.dragList = dragList;
    this.editBottomNavigation = editBottomNavigation;
    this.stickerOrderListLayout = stickerOrderListLayout;
    this.toolbar = toolbar;
  }

  public static StickerOrderListBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Delegates with DataBindingUtil's default component, which can be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static StickerOrderListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static StickerOrderListBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<StickerOrderListBinding>inflateInternal(inflater, com.samsung.android.aremoji.R.layout.sticker_order_list, root, attachToRoot, component);
  }

  @Deprecated
  public static StickerOrderListBinding inflate(LayoutInflater inflater,
      Object component) {
    // With no parent and attachToRoot false, the root is returned detached and its XML layout
    // params are not applied.
    return ViewDataBinding.<StickerOrderListBinding>inflateInternal(inflater, com.samsung.android.aremoji.R.layout.sticker_order_list, null, false, component);
  }

  public static StickerOrderListBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static StickerOrderListBinding bind(View view, Object component) {
    // The cast only holds for a view inflated from sticker_order_list.
    return (StickerOrderListBinding)bind(component, view, com.samsung.android.aremoji.R.layout.sticker_order_list);
  }
}
