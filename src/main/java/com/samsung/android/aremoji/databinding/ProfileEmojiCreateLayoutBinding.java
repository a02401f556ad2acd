/*
 * Gives typed access to the single ImageView of profile_emoji_create_layout, stored once at
 * construction. The root is not exposed as a field, so callers reach it only through the binding's
 * root view. Each short overload hands DataBindingUtil's default component to a longer form, which
 * either binds an existing view or inflates the layout by its id through ViewDataBinding.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

public abstract class ProfileEmojiCreateLayoutBinding extends ViewDataBinding {

    /**
     * The one id-mapped view; the root ConstraintLayout is held only by the subclass.
     */
    public final ImageView profileEmojiCreateView;

    protected ProfileEmojiCreateLayoutBinding(Object bindingComponent, View view, int localFieldCount, ImageView profileEmojiCreateView) {
        super(bindingComponent, view, localFieldCount);
        this.profileEmojiCreateView = profileEmojiCreateView;
    }

    public static ProfileEmojiCreateLayoutBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ProfileEmojiCreateLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ProfileEmojiCreateLayoutBinding bind(View view, Object bindingComponent) {
        // Works only for a view already inflated from profile_emoji_create_layout; any other
        // layout makes the cast fail.
        return (ProfileEmojiCreateLayoutBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.profile_emoji_create_layout);
    }

    @Deprecated
    public static ProfileEmojiCreateLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, Object bindingComponent) {
        // With attachToParent false the parent only lends layout parameters and the caller adds
        // the returned root itself.
        return ViewDataBinding.inflateInternal(layoutInflater, R.layout.profile_emoji_create_layout, viewGroup, attachToParent, bindingComponent);
    }

    public static ProfileEmojiCreateLayoutBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ProfileEmojiCreateLayoutBinding inflate(LayoutInflater layoutInflater, Object bindingComponent) {
        // A null parent leaves the root detached and without parent layout parameters.
        return ViewDataBinding.inflateInternal(layoutInflater, R.layout.profile_emoji_create_layout, null, false, bindingComponent);
    }
}
