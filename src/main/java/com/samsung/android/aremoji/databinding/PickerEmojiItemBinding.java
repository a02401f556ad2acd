/*
 * Gives typed access to the two views of the picker_emoji_item layout, a ConstraintLayout and its
 * thumbnail ImageView, through public final fields filled once at construction. Callers either
 * inflate the layout or bind a view that already holds it. Each short overload passes
 * DataBindingUtil's default component to a longer one, which hands the layout id to
 * ViewDataBinding so it builds the matching concrete binding.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

public abstract class PickerEmojiItemBinding extends ViewDataBinding {

    public final ConstraintLayout pickerEmojiItem;
    public final ImageView pickerEmojiThumbnail;

    /**
     * Only stores the views it is handed; the subclass decides which view goes in which slot, so
     * its casts must follow this argument order.
     */
    protected PickerEmojiItemBinding(Object bindingComponent, View view, int localFieldCount, ConstraintLayout pickerEmojiItem, ImageView pickerEmojiThumbnail) {
        super(bindingComponent, view, localFieldCount);
        this.pickerEmojiItem = pickerEmojiItem;
        this.pickerEmojiThumbnail = pickerEmojiThumbnail;
    }

    public static PickerEmojiItemBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PickerEmojiItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PickerEmojiItemBinding bind(View view, Object bindingComponent) {
        // Binds a view already inflated from picker_emoji_item instead of inflating a new one; the
        // cast succeeds only if the view came from that layout.
        return (PickerEmojiItemBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.picker_emoji_item);
    }

    @Deprecated
    public static PickerEmojiItemBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, Object bindingComponent) {
        // With attachToParent false the parent only supplies layout parameters, and the caller
        // must add the returned root itself.
        return (PickerEmojiItemBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.picker_emoji_item, viewGroup, attachToParent, bindingComponent);
    }

    public static PickerEmojiItemBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PickerEmojiItemBinding inflate(LayoutInflater layoutInflater, Object bindingComponent) {
        // Passes a null parent and never attaches, so the root gets no parent layout parameters
        // until the caller adds it somewhere.
        return (PickerEmojiItemBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.picker_emoji_item, null, false, bindingComponent);
    }
}
