/*
 * Holds typed references to a multi-avatar item's check box and thumbnail, filled once by the
 * implementing subclass's constructor. The constructor takes the check box before the thumbnail.
 * Any subclass passing the located views has to follow that order.
 */
package com.samsung.android.aremoji.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for R.layout.multi_avatar_item: an emoji's thumbnail and the check box that selects it.
 */
public abstract class MultiAvatarItemBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox multiAvatarItemCheckbox;

  @NonNull
  public final ImageView multiAvatarItemThumbnail;

  protected MultiAvatarItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox multiAvatarItemCheckbox, ImageView multiAvatarItemThumbnail) {
    super(_bindingComponent, _root, _localFieldCount);
    this.multiAvatarItemCheckbox = multiAvatarItemCheckbox;
    this.multiAvatarItemThumbnail = multiAvatarItemThumbnail;
  }
}
