/*
 * Exposes the create item's ConstraintLayout as a final field. The implementing subclass passes in
 * the layout's root, and the constructor stores it.
 */
package com.samsung.android.aremoji.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for R.layout.picker_emoji_create_item: the item that starts creating a new emoji.
 */
public abstract class PickerEmojiCreateItemBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout pickerEmojiCreateItem;

  /**
   * The view arrives already located, so nothing here searches the tree.
   */
  protected PickerEmojiCreateItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout pickerEmojiCreateItem) {
    super(_bindingComponent, _root, _localFieldCount);
    this.pickerEmojiCreateItem = pickerEmojiCreateItem;
  }
}
