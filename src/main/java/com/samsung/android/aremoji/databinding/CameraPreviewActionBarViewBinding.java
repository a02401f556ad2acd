/*
 * Gives typed access to the camera_preview_action_bar_view layout's three image buttons and their
 * two container layouts. It also holds the bindable presenter that receives their clicks. Static
 * inflate and bind methods create a binding for the layout, and overloads without a component
 * fetch DataBindingUtil.getDefaultComponent() and forward to the ones that take it. The presenter
 * is written only through the abstract setPresenter, which the concrete class implements to record
 * the change and request a rebind, and it is read back through getPresenter.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.PreviewActionBarContract;

public abstract class CameraPreviewActionBarViewBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton captureAndViewButton;

  @NonNull
  public final ImageButton flipSubScreenButton;

  @NonNull
  public final ImageButton foldSubScreenButton;

  @NonNull
  public final RelativeLayout layoutCaptureAndViewButton;

  @NonNull
  public final RelativeLayout layoutSubScreenButton;

  /**
   * The concrete class reads this at click time, so a null value means clicks are ignored rather
   * than failing.
   */
  @Bindable
  protected PreviewActionBarContract.Presenter mPresenter;

  /**
   * The presenter is not a constructor argument, so a fresh binding starts with a null presenter
   * until setPresenter is called.
   */
  protected CameraPreviewActionBarViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageButton captureAndViewButton, ImageButton flipSubScreenButton,
      ImageButton foldSubScreenButton, RelativeLayout layoutCaptureAndViewButton,
      RelativeLayout layoutSubScreenButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.captureAndViewButton = captureAndViewButton;
    this.flipSubScreenButton = flipSubScreenButton;
    this.foldSubScreenButton = foldSubScreenButton;
    this.layoutCaptureAndViewButton = layoutCaptureAndViewButton;
    this.layoutSubScreenButton = layoutSubScreenButton;
  }

  @NonNull
  public static CameraPreviewActionBarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CameraPreviewActionBarViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraPreviewActionBarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CameraPreviewActionBarViewBinding>inflateInternal(inflater, R.layout.camera_preview_action_bar_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CameraPreviewActionBarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CameraPreviewActionBarViewBinding>inflateInternal(inflater, R.layout.camera_preview_action_bar_view, null, false, component);
  }

  public static CameraPreviewActionBarViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CameraPreviewActionBarViewBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (CameraPreviewActionBarViewBinding)bind(component, view, R.layout.camera_preview_action_bar_view);
  }

  /**
   * Also reached through setVariable with variable id 1 in the concrete class. Null is accepted
   * and leaves the buttons without effect.
   */
  public abstract void setPresenter(@Nullable PreviewActionBarContract.Presenter Presenter);

  @Nullable
  public PreviewActionBarContract.Presenter getPresenter() {
    // Returns whatever was last set, including null, without triggering any rebind.
    return mPresenter;
  }
}
