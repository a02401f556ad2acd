/*
 * Exposes the camera_recording_indicator layout's recording time text and its background image as
 * typed fields, set once by the subclass constructor. Static inflate and bind methods produce an
 * instance for that layout, and overloads lacking a component argument forward
 * DataBindingUtil.getDefaultComponent() to those that take one. The binding sets no values on
 * either view; callers update them directly.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

public abstract class CameraRecordingIndicatorBinding extends ViewDataBinding {
  @NonNull
  public final TextView recordingTime;

  @NonNull
  public final ImageView timeBg;

  /**
   * Fields are passed in alphabetical order, text first and image second, while the layout maps
   * the image to slot 1 and the text to slot 2.
   */
  protected CameraRecordingIndicatorBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView recordingTime, ImageView timeBg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recordingTime = recordingTime;
    this.timeBg = timeBg;
  }

  @NonNull
  public static CameraRecordingIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static CameraRecordingIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraRecordingIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CameraRecordingIndicatorBinding>inflateInternal(inflater, R.layout.camera_recording_indicator, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static CameraRecordingIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Uses no parent and no attachment, so the caller places the returned root itself.
    return ViewDataBinding.<CameraRecordingIndicatorBinding>inflateInternal(inflater, R.layout.camera_recording_indicator, null, false, component);
  }

  public static CameraRecordingIndicatorBinding bind(@NonNull View view) {
    // Uses the default component, like the one-argument inflate.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CameraRecordingIndicatorBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (CameraRecordingIndicatorBinding)bind(component, view, R.layout.camera_recording_indicator);
  }
}
