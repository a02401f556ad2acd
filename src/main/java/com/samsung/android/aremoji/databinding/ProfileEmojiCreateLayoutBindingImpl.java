/*
 * Concrete binding for profile_emoji_create_layout that finds its views once, passes the ImageView
 * to the parent and keeps the root privately. The layout has no variables or expressions, so
 * executeBindings only resets the dirty flag. The constructor sets that flag to -1, then
 * invalidateAll sets it to 1 and requests a rebind.
 */
package com.samsung.android.aremoji.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

public class ProfileEmojiCreateLayoutBindingImpl extends ProfileEmojiCreateLayoutBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    /**
     * The root ConstraintLayout, kept here only so its layout tag can be cleared, since the parent
     * has no field for it.
     */
    private final ConstraintLayout mboundView0;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.profile_emoji_create_view, 1);
    }

    public ProfileEmojiCreateLayoutBindingImpl(DataBindingComponent bindingComponent, View view) {
        // Asks for 2 slots: the root at 0 and the ImageView at 1.
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 2, sIncludes, sViewsWithIds));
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

    private ProfileEmojiCreateLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Only slot 1 goes to the parent; slot 0, the root, is kept below.
        super(bindingComponent, root, 0, (ImageView) bindings[1]);
        mDirtyFlags = -1L;
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the layout tag placed on the root before the root is tagged with this binding.
        this.mboundView0.setTag(null);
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
