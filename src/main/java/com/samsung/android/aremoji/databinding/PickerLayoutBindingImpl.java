/*
 * Concrete binding for picker_layout that resolves its eight views once and tracks whether a
 * rebind is pending. Because the layout declares no variables or expressions, executeBindings only
 * clears mDirtyFlags, and neither setVariable nor onFieldChange ever marks anything dirty. The
 * constructor marks everything dirty, then invalidateAll sets the flag to 1 and requests a rebind.
 */
package com.samsung.android.aremoji.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.home.picker.PickerContentsSelector;
import com.samsung.android.aremoji.home.picker.PickerEmojiSelector;

public class PickerLayoutBindingImpl extends PickerLayoutBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;

    static {
        // Slots 1 to 7 follow the ids in layout order; slot 0 is kept for the tagged root, which
        // is why mapBindings is asked for 8 slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.picker_emoji_title, 2);
        sViewsWithIds.put(R.id.picker_emoji_selector, 3);
        sViewsWithIds.put(R.id.picker_contents_layout, 4);
        sViewsWithIds.put(R.id.picker_contents_title, 5);
        sViewsWithIds.put(R.id.picker_contents_selector, 6);
        sViewsWithIds.put(R.id.picker_contents_no_item, 7);
    }

    public PickerLayoutBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 8, sIncludes, sViewsWithIds));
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

    private PickerLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reorders the slots into the parent's field-name order: pickerContentsLayout is slot 4,
        // pickerContentsNoItem slot 7, the selectors slots 6 and 3, and pickerRoot slot 0, the
        // root itself.
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[4], (TextView) bindings[7], (PickerContentsSelector) bindings[6], (TextView) bindings[5], (PickerEmojiSelector) bindings[3], (TextView) bindings[2], (ConstraintLayout) bindings[0], (Toolbar) bindings[1]);
        mDirtyFlags = -1L;
        // Drops the root's layout tag and replaces it with a reference to this binding.
        this.pickerRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are watched, so a change never triggers a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
}
