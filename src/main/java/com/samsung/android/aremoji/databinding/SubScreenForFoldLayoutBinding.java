/*
 * Gives typed access to the thirteen views of the sub_screen_for_fold_layout layout. These are a
 * preview layout with its top guideline and preview image, a black cover view, a countdown layout
 * holding a progress wheel and a number switcher, a recording indicator with its time text, and a
 * swipe button group holding a SwipeLockButton and its description text. Each inflate and bind
 * overload resolves to ViewDataBinding.inflateInternal or the static bind helper with this
 * layout's id, and the overloads without a component argument pass the default component.
 * SubScreenForFoldLayoutBindingImpl locates the views and passes them to the protected
 * constructor, which stores them in final fields.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.ui.view.widget.SwipeLockButton;
import com.samsung.android.aremoji.camera.ui.view.widget.TimerProgressWheel;

public abstract class SubScreenForFoldLayoutBinding extends ViewDataBinding {
  @Deprecated
  public static SubScreenForFoldLayoutBinding bind(View view, Object bindingComponent) {
    // The static helper returns the base binding type, so the result is cast to this class.
    return (SubScreenForFoldLayoutBinding)bind(bindingComponent, view, R.layout.sub_screen_for_fold_layout);
  }
  
  @Deprecated
  public static SubScreenForFoldLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    // When attachToRoot is false, root only supplies layout parameters and the returned view is
    // not added to it.
    return ViewDataBinding.inflateInternal(inflater, R.layout.sub_screen_for_fold_layout, root, attachToRoot, bindingComponent);
  }
  
  public static SubScreenForFoldLayoutBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  
  @Deprecated
  public static SubScreenForFoldLayoutBinding inflate(LayoutInflater inflater, Object bindingComponent) {
    // With no parent and attachToRoot false, the caller must place getRoot() into a view hierarchy
    // itself.
    return ViewDataBinding.inflateInternal(inflater, R.layout.sub_screen_for_fold_layout, null, false, bindingComponent);
  }
  
  /**
   * Container for the countdown, holding progressWheelForSubScreenFold and timerNumber.
   */
  public final ConstraintLayout countDownTimerLayoutForSubScreen;
  
  public final TimerProgressWheel progressWheelForSubScreenFold;
  
  public final SwipeLockButton subLcdSwipeButton;
  
  public final TextView subLcdSwipeButtonDescription;
  
  public final View subScreenBlackImage;
  
  public final ImageView subScreenPreview;
  
  public final ConstraintLayout subScreenPreviewLayout;
  
  /**
   * A Guideline positions other constraints and draws nothing, so it is kept here for reading or
   * moving its position rather than for display.
   */
  public final Guideline subScreenPreviewTopGuideline;
  
  public final ConstraintLayout subScreenRecordingIndicator;
  
  public final TextView subScreenRecordingIndicatorTimeTextview;
  
  public final ConstraintLayout subScreenSwipeButtonGroup;
  
  public final ImageView timeBg;
  
  public final ImageSwitcher timerNumber;
  
  /**
   * Fields are assigned in one pass and are final, so the references stay fixed for the life of
   * the binding.
   */
  protected SubScreenForFoldLayoutBinding(Object bindingComponent, View root, int localFieldCount, ConstraintLayout countDownTimerLayoutForSubScreen, TimerProgressWheel progressWheelForSubScreenFold, SwipeLockButton subLcdSwipeButton, TextView subLcdSwipeButtonDescription, View subScreenBlackImage, ImageView subScreenPreview, ConstraintLayout subScreenPreviewLayout, Guideline subScreenPreviewTopGuideline, ConstraintLayout subScreenRecordingIndicator, TextView subScreenRecordingIndicatorTimeTextview, ConstraintLayout subScreenSwipeButtonGroup, ImageView timeBg, ImageSwitcher timerNumber) {
    super(bindingComponent, root, localFieldCount);
    this.countDownTimerLayoutForSubScreen = countDownTimerLayoutForSubScreen;
    this.progressWheelForSubScreenFold = progressWheelForSubScreenFold;
    this.subLcdSwipeButton = subLcdSwipeButton;
    this.subLcdSwipeButtonDescription = subLcdSwipeButtonDescription;
    this.subScreenBlackImage = subScreenBlackImage;
    this.subScreenPreview = subScreenPreview;
    this.subScreenPreviewLayout = subScreenPreviewLayout;
    this.subScreenPreviewTopGuideline = subScreenPreviewTopGuideline;
    this.subScreenRecordingIndicator = subScreenRecordingIndicator;
    this.subScreenRecordingIndicatorTimeTextview = subScreenRecordingIndicatorTimeTextview;
    this.subScreenSwipeButtonGroup = subScreenSwipeButtonGroup;
    this.timeBg = timeBg;
    this.timerNumber = timerNumber;
  }
  
  public static SubScreenForFoldLayoutBinding bind(View view) {
    // Delegates to the two-argument bind with DataBindingUtil.getDefaultComponent(), ending in the
    // same helper as the deprecated overload.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  
  public static SubScreenForFoldLayoutBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // Forwards to the four-argument inflate with the default component, which calls
    // inflateInternal.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
