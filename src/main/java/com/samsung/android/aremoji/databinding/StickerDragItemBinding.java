package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Views of one sticker_drag_item row: drag handle, checkbox, image, title and artist name. The
 * root view is not exposed as a field.
 */
public abstract class StickerDragItemBinding extends ViewDataBinding {
  public final ImageView dragHandler;

  public final TextView stickerArtistName;

  public final CheckBox stickerCheckBox;

  public final ImageView stickerImage;

  public final TextView stickerTitle;

  protected StickerDragItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView dragHandler, TextView stickerArtistName, CheckBox stickerCheckBox,
      ImageView stickerImage, TextView stickerTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dragHandler = dragHandler;
    this.stickerArtistName = stickerArtistName;
    this.stickerCheckBox = stickerCheckBox;
    this.stickerImage = stickerImage;
    this.stickerTitle = stickerTitle;
  }

  public static StickerDragItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil; it may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static StickerDragItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static StickerDragItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ViewDataBinding.<StickerDragItemBinding>inflateInternal(inflater, com.samsung.android.aremoji.R.layout.sticker_drag_item, root, attachToRoot, component);
  }

  @Deprecated
  public static StickerDragItemBinding inflate(LayoutInflater inflater,
      Object component) {
    // No parent is given and attachToRoot is false, so the caller must attach the returned root.
    return ViewDataBinding.<StickerDragItemBinding>inflateInternal(inflater, com.samsung.android.aremoji.R.layout.sticker_drag_item, null, false, component);
  }

  public static StickerDragItemBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static StickerDragItemBinding bind(View view, Object component) {
    // The cast requires a view inflated from sticker_drag_item.
    return (StickerDragItemBinding)bind(component, view, com.samsung.android.aremoji.R.layout.sticker_drag_item);
  }
}
