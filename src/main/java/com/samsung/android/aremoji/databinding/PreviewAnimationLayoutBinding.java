/*
 * Holds the five views of preview_animation_layout as public final fields: the root FrameLayout, a
 * blur ImageView with its ConstraintLayout container, and two views typed only as View,
 * overlayView and shutterBg. Instances come from inflating the layout or from binding a view that
 * already holds it. Each short overload supplies DataBindingUtil's default component and defers to
 * its long form, which passes the layout id to ViewDataBinding.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

public abstract class PreviewAnimationLayoutBinding extends ViewDataBinding {

    public final FrameLayout animationMain;
    public final ImageView blurImage;
    public final ConstraintLayout blurImageContainer;
    /**
     * Typed as plain View, so only View methods are available on it without a cast.
     */
    public final View overlayView;
    public final View shutterBg;

    /**
     * Arguments follow field-name order, which the subclass has to match when casting its slots.
     */
    protected PreviewAnimationLayoutBinding(Object bindingComponent, View view, int localFieldCount, FrameLayout animationMain, ImageView blurImage, ConstraintLayout blurImageContainer, View overlayView, View shutterBg) {
        super(bindingComponent, view, localFieldCount);
        this.animationMain = animationMain;
        this.blurImage = blurImage;
        this.blurImageContainer = blurImageContainer;
        this.overlayView = overlayView;
        this.shutterBg = shutterBg;
    }

    public static PreviewAnimationLayoutBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static PreviewAnimationLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PreviewAnimationLayoutBinding bind(View view, Object bindingComponent) {
        // Binds a view already inflated from preview_animation_layout; the cast fails for a view
        // from any other layout.
        return (PreviewAnimationLayoutBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.preview_animation_layout);
    }

    @Deprecated
    public static PreviewAnimationLayoutBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, Object bindingComponent) {
        // When attachToParent is true the root is added to viewGroup at once; otherwise viewGroup
        // only supplies layout parameters.
        return ViewDataBinding.inflateInternal(layoutInflater, R.layout.preview_animation_layout, viewGroup, attachToParent, bindingComponent);
    }

    public static PreviewAnimationLayoutBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static PreviewAnimationLayoutBinding inflate(LayoutInflater layoutInflater, Object bindingComponent) {
        return ViewDataBinding.inflateInternal(layoutInflater, R.layout.preview_animation_layout, null, false, bindingComponent);
    }
}
