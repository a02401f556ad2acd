/*
 * Abstract data-binding class for the camera_indicators_view layout. It exposes the root
 * RelativeLayout and the voice indicator ImageView as final fields. Its static inflate and bind
 * overloads all end in ViewDataBinding.inflateInternal or bind for that layout. The overloads
 * without a component pass DataBindingUtil's default component.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

public abstract class CameraIndicatorsViewBinding extends ViewDataBinding {
  /**
   * Root of the layout, filled by the concrete subclass from slot 0.
   */
  public final RelativeLayout layoutIndicator;

  public final ImageView voiceIndicatorView;

  /**
   * Stores the two views the subclass already found; nothing is looked up here.
   */
  protected CameraIndicatorsViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RelativeLayout layoutIndicator, ImageView voiceIndicatorView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutIndicator = layoutIndicator;
    this.voiceIndicatorView = voiceIndicatorView;
  }

  @NonNull
  public static CameraIndicatorsViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Root must be non-null; attachToRoot decides whether the inflated view is added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CameraIndicatorsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraIndicatorsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.camera_indicators_view under an optional parent.
    return ViewDataBinding.inflateInternal(inflater, R.layout.camera_indicators_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CameraIndicatorsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, leaving the caller to add the root view.
    return ViewDataBinding.inflateInternal(inflater, R.layout.camera_indicators_view, null, false, component);
  }

  public static CameraIndicatorsViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CameraIndicatorsViewBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated camera_indicators_view, since the result is cast to
    // this type.
    return (CameraIndicatorsViewBinding)bind(component, view, R.layout.camera_indicators_view);
  }
}
