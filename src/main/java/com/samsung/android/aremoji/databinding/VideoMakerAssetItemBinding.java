/*
 * Gives typed access to the eight views of the video_maker_asset_item layout. These are a
 * thumbnail, a new badge, a music icon, a dim background, a selected line, a download button, a
 * ProgressView for downloading and a SeslProgressBar for loading. Each inflate and bind overload
 * resolves to ViewDataBinding.inflateInternal or the static bind helper with this layout's id, and
 * the overloads without a component argument use DataBindingUtil.getDefaultComponent().
 * VideoMakerAssetItemBindingImpl finds the views and passes them to the protected constructor,
 * which stores them in final fields.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.SeslProgressBar;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.ui.view.widget.ProgressView;

public abstract class VideoMakerAssetItemBinding extends ViewDataBinding {
  @Deprecated
  public static VideoMakerAssetItemBinding bind(View view, Object bindingComponent) {
    // The helper returns the base binding type, so the result is cast to this class.
    return (VideoMakerAssetItemBinding)bind(bindingComponent, view, R.layout.video_maker_asset_item);
  }
  
  @Deprecated
  public static VideoMakerAssetItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    // When attachToRoot is false, root only supplies layout parameters and the item view is
    // returned unattached.
    return ViewDataBinding.inflateInternal(inflater, R.layout.video_maker_asset_item, root, attachToRoot, bindingComponent);
  }
  
  public static VideoMakerAssetItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }
  
  @Deprecated
  public static VideoMakerAssetItemBinding inflate(LayoutInflater inflater, Object bindingComponent) {
    // With a null parent the returned root has no parent, and the caller must add it to a
    // hierarchy.
    return ViewDataBinding.inflateInternal(inflater, R.layout.video_maker_asset_item, null, false, bindingComponent);
  }
  
  public final ImageView assetDimBackground;
  
  public final ImageView assetDownloadButton;
  
  public final ProgressView assetDownloadingProgress;
  
  public final SeslProgressBar assetLoadingIcon;
  
  public final ImageView assetMusicIcon;
  
  public final ImageView assetNewBadge;
  
  public final ImageView assetSelectedLine;
  
  public final ImageView assetThumbnail;
  
  /**
   * All eight views arrive already located; the constructor only stores them, so their order must
   * match the subclass's argument list.
   */
  protected VideoMakerAssetItemBinding(Object bindingComponent, View root, int localFieldCount, ImageView assetDimBackground, ImageView assetDownloadButton, ProgressView assetDownloadingProgress, SeslProgressBar assetLoadingIcon, ImageView assetMusicIcon, ImageView assetNewBadge, ImageView assetSelectedLine, ImageView assetThumbnail) {
    super(bindingComponent, root, localFieldCount);
    this.assetDimBackground = assetDimBackground;
    this.assetDownloadButton = assetDownloadButton;
    this.assetDownloadingProgress = assetDownloadingProgress;
    this.assetLoadingIcon = assetLoadingIcon;
    this.assetMusicIcon = assetMusicIcon;
    this.assetNewBadge = assetNewBadge;
    this.assetSelectedLine = assetSelectedLine;
    this.assetThumbnail = assetThumbnail;
  }
  
  public static VideoMakerAssetItemBinding bind(View view) {
    // Uses the default component and ends in the same bind helper as the deprecated overload.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }
  
  public static VideoMakerAssetItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
