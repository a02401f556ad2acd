/*
 * Gives typed access to the media type badge: its LinearLayout container and the GIF and video
 * ImageViews inside it. The implementing subclass locates the three views and passes them in GIF,
 * container, video order. The constructor just stores them.
 */
package com.samsung.android.aremoji.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for R.layout.picker_contents_item_media_type: the badge container and its GIF and video
 * marks.
 */
public abstract class PickerContentsItemMediaTypeBinding extends ViewDataBinding {
  @NonNull
  public final ImageView pickerMediaTypeGif;

  @NonNull
  public final LinearLayout pickerMediaTypeLayout;

  @NonNull
  public final ImageView pickerMediaTypeVideo;

  /**
   * Each field is final and set only here.
   */
  protected PickerContentsItemMediaTypeBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView pickerMediaTypeGif, LinearLayout pickerMediaTypeLayout,
      ImageView pickerMediaTypeVideo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pickerMediaTypeGif = pickerMediaTypeGif;
    this.pickerMediaTypeLayout = pickerMediaTypeLayout;
    this.pickerMediaTypeVideo = pickerMediaTypeVideo;
  }
}
