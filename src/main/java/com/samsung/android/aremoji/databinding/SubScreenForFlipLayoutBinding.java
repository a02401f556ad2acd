/*
 * Gives typed access to the eight views of the sub_screen_for_flip_layout layout: a preview image,
 * a black cover view, a recording indicator with its time text, and a countdown shown by a
 * progress wheel and a number switcher. Each inflate and bind overload resolves to either
 * ViewDataBinding.inflateInternal or the static bind helper, using this layout's id. The overloads
 * without a component argument pass DataBindingUtil.getDefaultComponent().
 * SubScreenForFlipLayoutBindingImpl finds the views and hands them to the protected constructor,
 * which stores them in final fields that are set once and never reassigned.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.ui.view.widget.TimerProgressWheel;

public abstract class SubScreenForFlipLayoutBinding extends ViewDataBinding {
  @Deprecated
  public static SubScreenForFlipLayoutBinding bind(View view, Object bindingComponent) {
    // The helper returns the base binding type, so the result is cast to this class before it is
    // returned.
    return (SubScreenForFlipLayoutBinding)bind(bindingComponent, view, R.layout.sub_screen_for_flip_layout);
  }
  
  @Deprecated
  public static SubScreenForFlipLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    // With attachToRoot false, root only supplies layout parameters and the inflated view comes
    // back unattached; with true it is added to root.
    return ViewDataBinding.inflateInternal(inflater, R.layout.sub_screen_for_flip_layout, root, attachToRoot, bindingComponent);
  }
  
  public static SubScreenForFlipLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  
  @Deprecated
  public static SubScreenForFlipLayoutBinding inflate(LayoutInflater inflater, Object bindingComponent) {
    // A null parent with false means the caller must add getRoot() to a view hierarchy itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.sub_screen_for_flip_layout, null, false, bindingComponent);
  }
  
  public final TimerProgressWheel progressWheelForSubScreenFlip;
  
  public final View subScreenBlackImage;
  
  public final ConstraintLayout subScreenLayout;
  
  public final ImageView subScreenPreview;
  
  public final RelativeLayout subScreenRecordingIndicator;
  
  public final TextView subScreenRecordingIndicatorTimeTextview;
  
  public final ImageView timeBg;
  
  public final ImageSwitcher timerNumber;
  
  /**
   * localFieldCount is the number of observable fields the binding watches; the Impl passes 0
   * because it watches none.
   */
  protected SubScreenForFlipLayoutBinding(Object bindingComponent, View root, int localFieldCount, TimerProgressWheel progressWheelForSubScreenFlip, View subScreenBlackImage, ConstraintLayout subScreenLayout, ImageView subScreenPreview, RelativeLayout subScreenRecordingIndicator, TextView subScreenRecordingIndicatorTimeTextview, ImageView timeBg, ImageSwitcher timerNumber) {
    super(bindingComponent, root, localFieldCount);
    this.progressWheelForSubScreenFlip = progressWheelForSubScreenFlip;
    this.subScreenBlackImage = subScreenBlackImage;
    this.subScreenLayout = subScreenLayout;
    this.subScreenPreview = subScreenPreview;
    this.subScreenRecordingIndicator = subScreenRecordingIndicator;
    this.subScreenRecordingIndicatorTimeTextview = subScreenRecordingIndicatorTimeTextview;
    this.timeBg = timeBg;
    this.timerNumber = timerNumber;
  }
  
  /**
   * Delegates to the two-argument bind with the default component, so it ends in the same static
   * helper and cast as the deprecated overload.
   */
  public static SubScreenForFlipLayoutBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  
  public static SubScreenForFlipLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
