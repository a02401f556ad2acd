/*
 * Binds a picker item that includes the media type layout as a nested binding. IncludedLayouts
 * tells mapBindings to wrap the included view in its own binding and store it in slot 1. The
 * thumbnail id maps to slot 2, and the ConstraintLayout root takes slot 0. invalidateAll,
 * hasPendingBindings and executeBindings each forward to the nested mediaType binding, so the item
 * and its include are dirtied, checked and rebound together.
 */
package com.samsung.android.aremoji.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

public class PickerContentsItemBindingImpl extends PickerContentsItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Sized to the same three slots that mapBindings fills.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        // The included layout sits directly under the root (slot 0); its binding fills slot 1.
        sIncludes.setIncludes(0,
            new String[] {"picker_contents_item_media_type"},
            new int[] {1},
            new int[] {R.layout.picker_contents_item_media_type});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.picker_contents_thumbnail, 2);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public PickerContentsItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private PickerContentsItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (PickerContentsItemMediaTypeBinding) bindings[1]
            , (android.widget.ImageView) bindings[2]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Dirties the include too, so a full rebind of the item also refreshes the badge binding.
        mediaType.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The item counts as pending while the include still has work left, even if its own flag
        // is clear.
        if (mediaType.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
        // Runs after the item's own flag is cleared. executeBindingsOn makes the include execute
        // its pending bindings in this same pass.
        executeBindingsOn(mediaType);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
