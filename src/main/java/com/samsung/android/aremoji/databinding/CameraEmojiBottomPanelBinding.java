/*
 * Abstract data-binding class for the camera_emoji_bottom_panel layout. It exposes the panel root,
 * the gallery and switch-camera buttons, the gallery frame and the ModeSelector list as final
 * fields. The static inflate and bind overloads all end in ViewDataBinding.inflateInternal or bind
 * for that layout. The forms without a component pass DataBindingUtil's default component.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.ui.view.ModeSelector;

public abstract class CameraEmojiBottomPanelBinding extends ViewDataBinding {
  /**
   * Root view of the layout; the concrete subclass fills it from binding slot 0.
   */
  public final androidx.constraintlayout.widget.ConstraintLayout bottomPanelLayout;

  public final ImageButton buttonSettingsBarGallery;

  public final ImageButton buttonSettingsBarSwitchCamera;

  public final ImageView galleryFrame;

  /**
   * Custom view from the camera UI package, cast from its slot without checks, so the layout must
   * declare that class at this id.
   */
  public final ModeSelector modeSelectorList;

  /**
   * Only stores views already located by the subclass; the parameter order here differs from the
   * slot order used to fill it.
   */
  protected CameraEmojiBottomPanelBinding(Object _bindingComponent, View _root, int _localFieldCount,
      androidx.constraintlayout.widget.ConstraintLayout bottomPanelLayout,
      ImageButton buttonSettingsBarGallery, ImageButton buttonSettingsBarSwitchCamera,
      ImageView galleryFrame, ModeSelector modeSelectorList) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomPanelLayout = bottomPanelLayout;
    this.buttonSettingsBarGallery = buttonSettingsBarGallery;
    this.buttonSettingsBarSwitchCamera = buttonSettingsBarSwitchCamera;
    this.galleryFrame = galleryFrame;
    this.modeSelectorList = modeSelectorList;
  }

  @NonNull
  public static CameraEmojiBottomPanelBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Shortest non-deprecated path to inflate the panel; root must be non-null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CameraEmojiBottomPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraEmojiBottomPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.camera_emoji_bottom_panel under an optional parent, attaching only when
    // attachToRoot is true.
    return ViewDataBinding.inflateInternal(inflater, R.layout.camera_emoji_bottom_panel, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CameraEmojiBottomPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and without attaching, so the caller adds the root view.
    return ViewDataBinding.inflateInternal(inflater, R.layout.camera_emoji_bottom_panel, null, false, component);
  }

  public static CameraEmojiBottomPanelBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CameraEmojiBottomPanelBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated camera_emoji_bottom_panel, since the result is cast
    // to this type.
    return (CameraEmojiBottomPanelBinding)bind(component, view, R.layout.camera_emoji_bottom_panel);
  }
}
