/*
 * Exposes the views of the camera_notifier_view layout as typed final fields: the guide layouts
 * and texts, three LottieAnimationView instances and the root ConstraintLayout. A subclass
 * constructor supplies each view once, and the static inflate and bind methods produce an instance
 * for that layout. Overloads without a component argument look up
 * DataBindingUtil.getDefaultComponent() and delegate to a component-taking overload, so every
 * creation path uses the same layout id.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.samsung.android.aremoji.R;

public abstract class CameraNotifierViewBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout baseUiGuideLayout;

  /**
   * cameraNotifierView is the root of the layout itself, taken from slot 0 of the mapped views
   * rather than a child found by id.
   */
  @NonNull
  public final ConstraintLayout cameraNotifierView;

  @NonNull
  public final TextView humanGuideView;

  @NonNull
  public final ConstraintLayout planeRecognitionGuide;

  /**
   * The binding sets nothing on these animation views; callers work with them directly.
   */
  @NonNull
  public final LottieAnimationView planeRecognitionGuideImage;

  @NonNull
  public final TextView planeRecognitionGuideText;

  @NonNull
  public final TextView playDrawingGuideView;

  @NonNull
  public final LottieAnimationView playLocationArrow;

  @NonNull
  public final ConstraintLayout previewGuideLayout;

  @NonNull
  public final TextView tapToCallYourEmojiGuideText;

  @NonNull
  public final LottieAnimationView touchEffectView;

  /**
   * Parameters arrive in alphabetical field order, not layout order, so the subclass must cast
   * each mapped slot to the matching position. Several parameters share a type, so swapping two of
   * them still compiles but binds the wrong view to a field.
   */
  protected CameraNotifierViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout baseUiGuideLayout, ConstraintLayout cameraNotifierView,
      TextView humanGuideView,
      ConstraintLayout planeRecognitionGuide, LottieAnimationView planeRecognitionGuideImage,
      TextView planeRecognitionGuideText, TextView playDrawingGuideView,
      LottieAnimationView playLocationArrow,
      ConstraintLayout previewGuideLayout, TextView tapToCallYourEmojiGuideText,
      LottieAnimationView touchEffectView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.baseUiGuideLayout = baseUiGuideLayout;
    this.cameraNotifierView = cameraNotifierView;
    this.humanGuideView = humanGuideView;
    this.planeRecognitionGuide = planeRecognitionGuide;
    this.planeRecognitionGuideImage = planeRecognitionGuideImage;
    this.planeRecognitionGuideText = planeRecognitionGuideText;
    this.playDrawingGuideView = playDrawingGuideView;
    this.playLocationArrow = playLocationArrow;
    this.previewGuideLayout = previewGuideLayout;
    this.tapToCallYourEmojiGuideText = tapToCallYourEmojiGuideText;
    this.touchEffectView = touchEffectView;
  }

  @NonNull
  public static CameraNotifierViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CameraNotifierViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraNotifierViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CameraNotifierViewBinding>inflateInternal(inflater, R.layout.camera_notifier_view, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CameraNotifierViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller is responsible for adding the
    // returned root to a container.
    return ViewDataBinding.<CameraNotifierViewBinding>inflateInternal(inflater, R.layout.camera_notifier_view, null, false, component);
  }

  public static CameraNotifierViewBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CameraNotifierViewBinding bind(@NonNull View view, @Nullable Object component) {
    // Uses the same layout id as the inflate methods, so the view passed in is expected to come
    // from camera_notifier_view.
    return (CameraNotifierViewBinding)bind(component, view, R.layout.camera_notifier_view);
  }
}
