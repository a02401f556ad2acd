/*
 * Gives typed access to the eleven views of the swipe_lock_button layout. These are an arrow
 * layout with three left and three right arrow buttons, an effect layout with a swipe effect
 * button, and the lock button with its background button. Every inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or the static bind helper with this layout's id, using the
 * default component when none is given. SwipeLockButtonBindingImpl collects the views, possibly
 * across several root views, and passes them to the protected constructor, which stores them in
 * final fields.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

public abstract class SwipeLockButtonBinding extends ViewDataBinding {
  @Deprecated
  public static SwipeLockButtonBinding bind(View view, Object bindingComponent) {
    // The helper returns the base binding type, so the result is cast to this class.
    return (SwipeLockButtonBinding)bind(bindingComponent, view, R.layout.swipe_lock_button);
  }
  
  @Deprecated
  public static SwipeLockButtonBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    // With attachToRoot false the inflated views are only measured against root's layout
    // parameters and are not added to it.
    return ViewDataBinding.inflateInternal(inflater, R.layout.swipe_lock_button, root, attachToRoot, bindingComponent);
  }
  
  public static SwipeLockButtonBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  
  @Deprecated
  public static SwipeLockButtonBinding inflate(LayoutInflater inflater, Object bindingComponent) {
    // A null parent with false leaves attaching the result to the caller.
    return ViewDataBinding.inflateInternal(inflater, R.layout.swipe_lock_button, null, false, bindingComponent);
  }
  
  public final RelativeLayout arrowLayout;
  
  public final RelativeLayout effectLayout;
  
  public final ImageButton leftArrow1;
  
  public final ImageButton leftArrow2;
  
  public final ImageButton leftArrow3;
  
  public final ImageButton rightArrow1;
  
  public final ImageButton rightArrow2;
  
  public final ImageButton rightArrow3;
  
  public final ImageButton swipeEffect;
  
  public final ImageButton swipeLockButton;
  
  public final ImageButton swipeLockButtonBackground;
  
  /**
   * The protected constructor receives the root view plus every field already looked up; it does
   * not search the tree itself.
   */
  protected SwipeLockButtonBinding(Object bindingComponent, View root, int localFieldCount, RelativeLayout arrowLayout, RelativeLayout effectLayout, ImageButton leftArrow1, ImageButton leftArrow2, ImageButton leftArrow3, ImageButton rightArrow1, ImageButton rightArrow2, ImageButton rightArrow3, ImageButton swipeEffect, ImageButton swipeLockButton, ImageButton swipeLockButtonBackground) {
    super(bindingComponent, root, localFieldCount);
    this.arrowLayout = arrowLayout;
    this.effectLayout = effectLayout;
    this.leftArrow1 = leftArrow1;
    this.leftArrow2 = leftArrow2;
    this.leftArrow3 = leftArrow3;
    this.rightArrow1 = rightArrow1;
    this.rightArrow2 = rightArrow2;
    this.rightArrow3 = rightArrow3;
    this.swipeEffect = swipeEffect;
    this.swipeLockButton = swipeLockButton;
    this.swipeLockButtonBackground = swipeLockButtonBackground;
  }
  
  public static SwipeLockButtonBinding bind(View view) {
    // Uses DataBindingUtil.getDefaultComponent() and the same bind helper as the deprecated
    // overload.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  
  public static SwipeLockButtonBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
