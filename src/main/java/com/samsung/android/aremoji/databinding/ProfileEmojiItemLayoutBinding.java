/*
 * Exposes three views of profile_emoji_item_layout, a thumbnail ImageView and a selected-state
 * ConstraintLayout holding another ImageView, as public final fields set once at construction. The
 * root is not exposed here. Instances come from inflating the layout or from binding a view that
 * already holds it; the short overloads pass DataBindingUtil's default component to longer forms,
 * which give the layout id to ViewDataBinding.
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

public abstract class ProfileEmojiItemLayoutBinding extends ViewDataBinding {

    public final ConstraintLayout profileEmojiSelectedLayout;
    public final ImageView profileEmojiSelectedView;
    public final ImageView profileEmojiThumbnail;

    /**
     * Arguments follow field-name order, so the subclass passes the selected layout and selected
     * view before the thumbnail even though the thumbnail has the lower slot.
     */
    protected ProfileEmojiItemLayoutBinding(Object bindingComponent, View view, int localFieldCount, ConstraintLayout profileEmojiSelectedLayout, ImageView profileEmojiSelectedView, ImageView profileEmojiThumbnail) {
        super(bindingComponent, view, localFieldCount);
        this.profileEmojiSelectedLayout = profileEmojiSelectedLayout;
        this.profileEmojiSelectedView = profileEmojiSelectedView;
        this.profileEmojiThumbnail = profileEmojiThumbnail;
    }

    public static ProfileEmojiItemLayoutBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ProfileEmojiItemLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ProfileEmojiItemLayoutBinding bind(View view, Object bindingComponent) {
        // Binds a view already inflated from profile_emoji_item_layout; the cast fails for a view
        // from any other layout.
        return (ProfileEmojiItemLayoutBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.profile_emoji_item_layout);
    }

    @Deprecated
    public static ProfileEmojiItemLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, Object bindingComponent) {
        // If attachToParent is true the root is added to viewGroup at once; otherwise viewGroup
        // only supplies layout parameters.
        return ViewDataBinding.inflateInternal(layoutInflater, R.layout.profile_emoji_item_layout, viewGroup, attachToParent, bindingComponent);
    }

    public static ProfileEmojiItemLayoutBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ProfileEmojiItemLayoutBinding inflate(LayoutInflater layoutInflater, Object bindingComponent) {
        // A null parent yields a detached root with no parent layout parameters.
        return ViewDataBinding.inflateInternal(layoutInflater, R.layout.profile_emoji_item_layout, null, false, bindingComponent);
    }
}
