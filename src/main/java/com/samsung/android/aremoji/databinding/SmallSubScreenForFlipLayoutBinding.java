package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

/**
 * References to the five id-bearing views of small_sub_screen_for_flip_layout. The root view is
 * not among them, and subScreenLayout is a child, not the root.
 */
public abstract class SmallSubScreenForFlipLayoutBinding extends ViewDataBinding {
  public final ImageView recordingTimerRecIc;

  /**
   * Declared as a plain View, so callers get no subtype-specific methods without a cast.
   */
  public final View subScreenBlackImage;

  public final ConstraintLayout subScreenLayout;

  public final ImageView subScreenPreview;

  /**
   * A Lottie animation view; playback is driven through its own API, not through binding
   * expressions.
   */
  public final LottieAnimationView subScreenTimerProgress;

  protected SmallSubScreenForFlipLayoutBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView recordingTimerRecIc, View subScreenBlackImage,
      ConstraintLayout subScreenLayout, ImageView subScreenPreview,
      LottieAnimationView subScreenTimerProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recordingTimerRecIc = recordingTimerRecIc;
    this.subScreenBlackImage = subScreenBlackImage;
    this.subScreenLayout = subScreenLayout;
    this.subScreenPreview = subScreenPreview;
    this.subScreenTimerProgress = subScreenTimerProgress;
  }

  public static SmallSubScreenForFlipLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component from DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static SmallSubScreenForFlipLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SmallSubScreenForFlipLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<SmallSubScreenForFlipLayoutBinding>inflateInternal(inflater, com.samsung.android.aremoji.R.layout.small_sub_screen_for_flip_layout, root, attachToRoot, component);
  }

  @Deprecated
  public static SmallSubScreenForFlipLayoutBinding inflate(LayoutInflater inflater,
      Object component) {
    // Inflates with no parent, so the root stays unattached and layout params from the XML are not
    // applied until the caller adds it.
    return ViewDataBinding.<SmallSubScreenForFlipLayoutBinding>inflateInternal(inflater, com.samsung.android.aremoji.R.layout.small_sub_screen_for_flip_layout, null, false, component);
  }

  public static SmallSubScreenForFlipLayoutBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SmallSubScreenForFlipLayoutBinding bind(View view,
      Object component) {
    // Valid only for a view inflated from small_sub_screen_for_flip_layout.
    return (SmallSubScreenForFlipLayoutBinding)bind(component, view, com.samsung.android.aremoji.R.layout.small_sub_screen_for_flip_layout);
  }
}
