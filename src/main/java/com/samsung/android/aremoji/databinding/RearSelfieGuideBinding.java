/*
 * Gives typed access to three views of rear_selfie_guide: a SwipeLockButton from the camera UI
 * widget package, a TextView for that button's text and a separate text TextView, all stored once
 * at construction. Callers inflate the layout or bind a view that already holds it. Each short
 * overload passes DataBindingUtil's default component to a longer form, which hands the layout id
 * to ViewDataBinding so it builds the concrete binding for this layout.
 */
package com.samsung.android.aremoji.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.ui.view.widget.SwipeLockButton;

public abstract class RearSelfieGuideBinding extends ViewDataBinding {

    /**
     * Typed as SwipeLockButton, so its own methods can be called without a cast.
     */
    public final SwipeLockButton rearSelfieSwipeButton;
    public final TextView rearSelfieSwipeButtonText;
    public final TextView rearSelfieText;

    /**
     * Only stores the views it is handed; the subclass must pass them in this field-name order.
     */
    protected RearSelfieGuideBinding(Object bindingComponent, View view, int localFieldCount, SwipeLockButton rearSelfieSwipeButton, TextView rearSelfieSwipeButtonText, TextView rearSelfieText) {
        super(bindingComponent, view, localFieldCount);
        this.rearSelfieSwipeButton = rearSelfieSwipeButton;
        this.rearSelfieSwipeButtonText = rearSelfieSwipeButtonText;
        this.rearSelfieText = rearSelfieText;
    }

    public static RearSelfieGuideBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static RearSelfieGuideBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        return inflate(layoutInflater, viewGroup, attachToParent, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RearSelfieGuideBinding bind(View view, Object bindingComponent) {
        // Works only for a view already inflated from rear_selfie_guide; any other layout makes
        // the cast fail.
        return (RearSelfieGuideBinding) ViewDataBinding.bind(bindingComponent, view, R.layout.rear_selfie_guide);
    }

    @Deprecated
    public static RearSelfieGuideBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent, Object bindingComponent) {
        // inflateInternal is generic in its result, so the declared return type fixes its type
        // without a cast.
        return ViewDataBinding.inflateInternal(layoutInflater, R.layout.rear_selfie_guide, viewGroup, attachToParent, bindingComponent);
    }

    public static RearSelfieGuideBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static RearSelfieGuideBinding inflate(LayoutInflater layoutInflater, Object bindingComponent) {
        // A null parent leaves the root detached, with no parent layout parameters until the
        // caller adds it.
        return ViewDataBinding.inflateInternal(layoutInflater, R.layout.rear_selfie_guide, null, false, bindingComponent);
    }
}
