/*
 * Concrete binding for picker_emoji_item that finds the layout's views once, hands them to the
 * abstract parent and tracks whether a rebind is pending. The layout has no variables or
 * expressions, so a rebind only clears the dirty flag. The flag starts at -1 in the constructor,
 * becomes 1 when invalidateAll requests a rebind, and drops to 0 once executeBindings runs.
 */
package com.samsung.android.aremoji.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

public class PickerEmojiItemBindingImpl extends PickerEmojiItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the array that mapBindings fills; slot 0 belongs to the
     * root, so the thumbnail takes slot 1.
     */
    private static final SparseIntArray sViewsWithIds;
    /**
     * Nonzero while a rebind is pending; it is read and written only inside blocks synchronized on
     * this object.
     */
    private long mDirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        sViewsWithIds = sparseIntArray;
        sparseIntArray.put(R.id.picker_emoji_thumbnail, 1);
    }

    public PickerEmojiItemBindingImpl(DataBindingComponent bindingComponent, View view) {
        // Asks for 2 slots: the root at 0 plus the one id-mapped view at 1.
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

    private PickerEmojiItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the root ConstraintLayout and slot 1 the thumbnail, as set up in
        // sViewsWithIds.
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[0], (ImageView) bindings[1]);
        mDirtyFlags = -1L;
        // Clears the layout tag placed on the root, then tags the root with this binding so the
        // binding can be found again from the view.
        this.pickerEmojiItem.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // This layout declares no variables, so every id is reported as accepted and nothing is
        // stored.
        return true;
    }
}
