/*
 * Exposes the single TextView of the home_video_maker_tag_item layout, along with the factories
 * that create or wrap it. The inflate overloads end in ViewDataBinding.inflateInternal with that
 * layout id, and the bind overloads in ViewDataBinding.bind. The overloads without a component
 * argument use DataBindingUtil's default component.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

public abstract class HomeVideoMakerTagItemBinding extends ViewDataBinding {
  /**
   * tagText is also the layout's root; the subclass fills it from slot 0.
   */
  public final TextView tagText;

  protected HomeVideoMakerTagItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tagText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tagText = tagText;
  }

  /**
   * With attachToRoot false, a non-null root only lends layout parameters to the inflated
   * TextView.
   */
  public static HomeVideoMakerTagItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HomeVideoMakerTagItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<HomeVideoMakerTagItemBinding>inflateInternal(inflater, R.layout.home_video_maker_tag_item, root, attachToRoot, component);
  }

  public static HomeVideoMakerTagItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HomeVideoMakerTagItemBinding inflate(LayoutInflater inflater,
      Object component) {
    return ViewDataBinding.<HomeVideoMakerTagItemBinding>inflateInternal(inflater, R.layout.home_video_maker_tag_item, null, false, component);
  }

  public static HomeVideoMakerTagItemBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HomeVideoMakerTagItemBinding bind(View view, Object component) {
    // The cast assumes the view was inflated from home_video_maker_tag_item.
    return (HomeVideoMakerTagItemBinding)bind(component, view, R.layout.home_video_maker_tag_item);
  }
}
