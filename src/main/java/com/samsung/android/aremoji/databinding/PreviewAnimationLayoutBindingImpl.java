/*
 * Concrete binding for preview_animation_layout that finds its five views once and records whether
 * a rebind is pending. The layout has no variables or expressions, so executeBindings just resets
 * mDirtyFlags to 0. The constructor sets the flag to -1, then invalidateAll sets it to 1 and
 * requests a rebind that later clears it.
 */
package com.samsung.android.aremoji.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

public class PreviewAnimationLayoutBindingImpl extends PreviewAnimationLayoutBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;

    static {
        // Ids get slots 1 to 4; slot 0 is kept for the root FrameLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.blur_image_container, 1);
        sViewsWithIds.put(R.id.blur_image, 2);
        sViewsWithIds.put(R.id.shutter_bg, 3);
        sViewsWithIds.put(R.id.overlay_view, 4);
    }

    public PreviewAnimationLayoutBindingImpl(DataBindingComponent bindingComponent, View view) {
        // Asks for 5 slots: the root plus four id-mapped views.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 5, sIncludes, sViewsWithIds));
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0x0000000000000000L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x0000000000000001L;
        }
        requestRebind();
    }

    private PreviewAnimationLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts slots into field-name order rather than slot order: animationMain is 0, blurImage
        // 2, blurImageContainer 1, overlayView 4 and shutterBg 3.
        super(bindingComponent, root, 0, (FrameLayout) bindings[0], (ImageView) bindings[2], (ConstraintLayout) bindings[1], (View) bindings[4], (View) bindings[3]);
        mDirtyFlags = -1L;
        // The root is animationMain, so its layout tag is cleared before the root is tagged with
        // this binding.
        this.animationMain.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
}
