/*
 * Exposes the eight views of picker_layout as public final fields set once at construction: the
 * toolbar, the emoji and contents titles, two selector widgets from the picker package, a contents
 * ConstraintLayout, a no-item label and the root. A caller gets an instance by inflating the
 * layout, optionally into a parent, or by binding a view that already holds it. The short
 * overloads fill in DataBindingUtil's default component and delegate to the longer ones, which
 * pass the layout id to ViewDataBinding so it builds the concrete binding.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.home.picker.PickerContentsSelector;
import com.samsung.android.aremoji.home.picker.PickerEmojiSelector;

public abstract class PickerLayoutBinding extends ViewDataBinding {

    public final ConstraintLayout pickerContentsLayout;
    public final TextView pickerContentsNoItem;
    public final PickerContentsSelector pickerContentsSelector;
    public final TextView pickerContentsTitle;
    public final PickerEmojiSelector pickerEmojiSelector;
    public final TextView pickerEmojiTitle;
    public final ConstraintLayout pickerRoot;
    public final Toolbar toolbar;

    /**
     * Parameters follow the order of the field names, not the order of the views in the layout, so
     * the subclass must cast each array slot into the matching position.
     */
    protected PickerLayoutBinding(Object bindingComponent, View view, int localFieldCount, ConstraintLayout pickerContentsLayout, TextView pickerContentsNoItem, PickerContentsSelector pickerContentsSelector, TextView pickerContentsTitle, PickerEmojiSelector pickerEmojiSelector, TextView pickerEmojiTitle, ConstraintLayout pickerRoot, Toolbar toolbar) {
        super(bindingComponent, view, localFieldCount);
        this.pickerContentsLayout = pickerContentsLayout;
        this.pickerContentsNoItem = pickerContentsNoItem;
        this.pickerContentsSelector = pickerContentsSelector;
        this.pickerContentsTitle = pickerContentsTitle;
        this.pickerEmojiSelector = pickerEmojiSelector;
        this.pickerEmojiTitle = pickerEmojiTitle;
        this.pickerRoot = pickerRoot;
        this.toolbar = toolbar;
    }

    public static PickerLayoutBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PickerLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PickerLayoutBinding bind(View view, Object bindingComponent) {
        // Binds a view already inflated from picker_layout; a view from any other layout makes the
        // cast fail.
        return (PickerLayoutBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.picker_layout);
    }

    @Deprecated
    public static PickerLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, Object bindingComponent) {
        // inflateInternal is generic in its result, so the declared return type fixes what it
        // returns and no explicit cast is written.
        return ViewDataBinding.inflateInternal(layoutInflater, R.layout.picker_layout, viewGroup, attachToParent, bindingComponent);
    }

    public static PickerLayoutBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PickerLayoutBinding inflate(LayoutInflater layoutInflater, Object bindingComponent) {
        // A null parent means the root is created detached and without parent layout parameters.
        return ViewDataBinding.inflateInternal(layoutInflater, R.layout.picker_layout, null, false, bindingComponent);
    }
}
