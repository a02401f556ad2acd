/*
 * Exposes the camera_toast_guide_view layout as typed final fields set once by the subclass
 * constructor. These cover the image and tips toast containers, the text toast, the guide text and
 * image views, the tips close button and the root ConstraintLayout. Static inflate and bind
 * methods create an instance for that layout, and overloads without a component argument pass
 * DataBindingUtil.getDefaultComponent() to the component-taking overloads, so every path uses the
 * same layout id. No bindable variable or listener is declared here, so text, image and click
 * handling on these views are left to callers.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

public abstract class CameraToastGuideViewBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout cameraImageToast;

  @NonNull
  public final TextView cameraTextToast;

  @NonNull
  public final ConstraintLayout cameraTipsToast;

  @NonNull
  public final ConstraintLayout cameraToastGuideView;

  /**
   * This class attaches no click handler to the close button; callers attach one.
   */
  @NonNull
  public final ImageButton tipsCloseButton;

  @NonNull
  public final TextView tipsGuideText;

  @NonNull
  public final ImageView toastGuideImage;

  @NonNull
  public final TextView toastGuideText;

  /**
   * Parameters follow the alphabetical order of the fields, so a concrete constructor must pass
   * its mapped views in that order. Several share a type, so a misordered argument still compiles.
   */
  protected CameraToastGuideViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout cameraImageToast, TextView cameraTextToast,
      ConstraintLayout cameraTipsToast,
      ConstraintLayout cameraToastGuideView, ImageButton tipsCloseButton, TextView tipsGuideText,
      ImageView toastGuideImage, TextView toastGuideText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cameraImageToast = cameraImageToast;
    this.cameraTextToast = cameraTextToast;
    this.cameraTipsToast = cameraTipsToast;
    this.cameraToastGuideView = cameraToastGuideView;
    this.tipsCloseButton = tipsCloseButton;
    this.tipsGuideText = tipsGuideText;
    this.toastGuideImage = toastGuideImage;
    this.toastGuideText = toastGuideText;
  }

  @NonNull
  public static CameraToastGuideViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CameraToastGuideViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraToastGuideViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CameraToastGuideViewBinding>inflateInternal(inflater, R.layout.camera_toast_guide_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CameraToastGuideViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached, with no parent and no attachment to one.
    return ViewDataBinding.<CameraToastGuideViewBinding>inflateInternal(inflater, R.layout.camera_toast_guide_view, null, false, component);
  }

  public static CameraToastGuideViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CameraToastGuideViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds through the same layout id as inflate, so the view should come from
    // camera_toast_guide_view.
    return (CameraToastGuideViewBinding)bind(component, view, R.layout.camera_toast_guide_view);
  }
}
