package com.samsung.android.aremoji.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for R.layout.picker_contents_item: a picture's or video's thumbnail and, through the
 * included picker_contents_item_media_type layout, the badge that tells GIFs and videos apart.
 */
public abstract class PickerContentsItemBinding extends ViewDataBinding {
  @NonNull
  public final PickerContentsItemMediaTypeBinding mediaType;

  @NonNull
  public final ImageView pickerContentsThumbnail;

  protected PickerContentsItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PickerContentsItemMediaTypeBinding mediaType, ImageView pickerContentsThumbnail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mediaType = mediaType;
    this.pickerContentsThumbnail = pickerContentsThumbnail;
  }
}
