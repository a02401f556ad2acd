/*
 * Concrete binding for profile_emoji_item_layout that resolves its four views once, hands three to
 * the parent and keeps the root privately. The layout declares no variables or expressions, so
 * executeBindings only resets mDirtyFlags to 0. The constructor sets the flag to -1, then
 * invalidateAll sets it to 1 and requests the rebind that clears it.
 */
package com.samsung.android.aremoji.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

public class ProfileEmojiItemLayoutBindingImpl extends ProfileEmojiItemLayoutBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    /**
     * The root ConstraintLayout, held here only so its layout tag can be cleared.
     */
    private final ConstraintLayout mboundView0;

    static {
        sViewsWithIds = new SparseIntArray();
        // Ids take slots 1 to 3 in layout order, with slot 0 kept for the root, which is why
        // mapBindings is asked for 4 slots.
        sViewsWithIds.put(R.id.profile_emoji_thumbnail, 1);
        sViewsWithIds.put(R.id.profile_emoji_selected_layout, 2);
        sViewsWithIds.put(R.id.profile_emoji_selected_view, 3);
    }

    public ProfileEmojiItemLayoutBindingImpl(DataBindingComponent bindingComponent, View view) {
        this(bindingComponent, view, ViewDataBinding.mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds));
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

    private ProfileEmojiItemLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reorders slots into field-name order: profileEmojiSelectedLayout is slot 2,
        // profileEmojiSelectedView slot 3 and profileEmojiThumbnail slot 1.
        super(bindingComponent, root, 0, (ConstraintLayout) bindings[2], (ImageView) bindings[3], (ImageView) bindings[1]);
        mDirtyFlags = -1L;
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Drops the root's layout tag, then tags the root with this binding so it can be looked up
        // from the view.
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
