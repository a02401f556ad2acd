/*
 * Holds the four views of the main layout: the root MainLayout, a FrameLayout, a SurfaceView and a
 * RelativeLayout. Inflate overloads reach ViewDataBinding.inflateInternal with R.layout.main, and
 * bind overloads reach ViewDataBinding.bind. The overloads that lack a component argument pass
 * DataBindingUtil's default component.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.MainLayout;

public abstract class MainBinding extends ViewDataBinding {
  /**
   * baseLayout is the root view of the layout; the subclass takes it from slot 0.
   */
  public final MainLayout baseLayout;

  /**
   * A SurfaceView draws into its own surface, which its SurfaceHolder reports as created and
   * destroyed; the field itself is set once and never changes.
   */
  public final SurfaceView cameraPreview;

  public final RelativeLayout mainUiLayout;

  public final FrameLayout previewLayout;

  protected MainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MainLayout baseLayout, SurfaceView cameraPreview, RelativeLayout mainUiLayout,
      FrameLayout previewLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.baseLayout = baseLayout;
    this.cameraPreview = cameraPreview;
    this.mainUiLayout = mainUiLayout;
    this.previewLayout = previewLayout;
  }

  /**
   * attachToRoot follows LayoutInflater: true adds the new root to root, while false only borrows
   * root's layout parameters.
   */
  public static MainBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MainBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    return ViewDataBinding.<MainBinding>inflateInternal(inflater, R.layout.main, root, attachToRoot, component);
  }

  public static MainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MainBinding inflate(LayoutInflater inflater, Object component) {
    return ViewDataBinding.<MainBinding>inflateInternal(inflater, R.layout.main, null, false, component);
  }

  public static MainBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static MainBinding bind(View view, Object component) {
    return (MainBinding)bind(component, view, R.layout.main);
  }
}
