/*
 * Concrete binding for camera_emoji_bottom_panel. It maps four view ids and the root to slots of a
 * five-element array and hands them to the parent constructor in its parameter order. No variables
 * exist, so binding work amounts to clearing one dirty flag.
 */
package com.samsung.android.aremoji.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

public class CameraEmojiBottomPanelBindingImpl extends CameraEmojiBottomPanelBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The root takes slot 0; gallery button 1, gallery frame 2, mode selector 3 and
        // switch-camera button 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.button_settings_bar_gallery, 1);
        sViewsWithIds.put(R.id.gallery_frame, 2);
        sViewsWithIds.put(R.id.mode_selector_list, 3);
        sViewsWithIds.put(R.id.button_settings_bar_switch_camera, 4);
    }

    public CameraEmojiBottomPanelBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus the four ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private CameraEmojiBottomPanelBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 4, the switch-camera button, is passed third and slot 2 fourth, to match the
        // parameter order rather than the slot numbering.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.ImageButton) bindings[1]
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.ImageView) bindings[2]
            , (com.samsung.android.aremoji.camera.ui.view.ModeSelector) bindings[3]
            );
        // Clears the tag mapBindings read from the root before setRootTag stores this binding
        // there.
        this.bottomPanelLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A single dirty bit, since no variables are tracked.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored; true is returned for any variableId.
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
            // Clearing the flag makes hasPendingBindings return false until invalidateAll runs
            // again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
