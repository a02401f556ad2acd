/*
 * Exposes the two LottieAnimationView instances of a layout as final fields, set once by the
 * implementing subclass's constructor. Callers get an instance from one of the inflate overloads.
 * These pass the layout resource to the data binding library and return the matching binding.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.samsung.android.aremoji.R;

/**
 * Binding for R.layout.display_cutout_animation_layout: the two animations drawn around the display
 * cutout, one for the camera switch and one for the timer progress.
 */
public abstract class DisplayCutoutAnimationLayoutBinding extends ViewDataBinding {
  @NonNull
  public final LottieAnimationView switchEffectView;

  @NonNull
  public final LottieAnimationView timerProgressView;

  protected DisplayCutoutAnimationLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LottieAnimationView switchEffectView,
      LottieAnimationView timerProgressView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.switchEffectView = switchEffectView;
    this.timerProgressView = timerProgressView;
  }

  @NonNull
  public static DisplayCutoutAnimationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, which is null unless one was registered through
    // DataBindingUtil. Passing attachToRoot as true adds the inflated root to root right away.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DisplayCutoutAnimationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal returns the binding typed by the generic argument, so the layout resource
    // has to be bound to this class.
    return ViewDataBinding.<DisplayCutoutAnimationLayoutBinding>inflateInternal(inflater, R.layout.display_cutout_animation_layout, root, attachToRoot, component);
  }
}
