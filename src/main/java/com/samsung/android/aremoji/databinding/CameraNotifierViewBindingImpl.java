/*
 * Builds the notifier binding by mapping the ten id-tagged child views plus the root into an
 * 11-slot array. Each slot, cast to its view type, is then passed to the base constructor. No
 * variables or observable fields exist, so setVariable, onFieldChange and executeBindings do no
 * view work. The dirty flag only records whether the first binding pass is pending.
 */
package com.samsung.android.aremoji.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.samsung.android.aremoji.R;

public class CameraNotifierViewBindingImpl extends CameraNotifierViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // These slot numbers decide where mapBindings stores each view, and the constructor below
        // reads the same numbers, so both must change together. For example,
        // plane_recognition_guide_image goes to slot 10 and is passed as the fifth view argument.
        sViewsWithIds.put(R.id.preview_guide_layout, 1);
        sViewsWithIds.put(R.id.human_guide_view, 2);
        sViewsWithIds.put(R.id.base_ui_guide_layout, 3);
        sViewsWithIds.put(R.id.play_drawing_guide_view, 4);
        sViewsWithIds.put(R.id.play_location_arrow, 5);
        sViewsWithIds.put(R.id.tap_to_call_your_emoji_guide_text, 6);
        sViewsWithIds.put(R.id.touch_effect_view, 7);
        sViewsWithIds.put(R.id.plane_recognition_guide, 8);
        sViewsWithIds.put(R.id.plane_recognition_guide_text, 9);
        sViewsWithIds.put(R.id.plane_recognition_guide_image, 10);
    }

    public CameraNotifierViewBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private CameraNotifierViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base class field order, not slot order: slot 3 comes first because
        // baseUiGuideLayout is the first field.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[3]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[2]
            , (ConstraintLayout) bindings[8]
            , (LottieAnimationView) bindings[10]
            , (TextView) bindings[9]
            , (TextView) bindings[4]
            , (LottieAnimationView) bindings[5]
            , (ConstraintLayout) bindings[1]
            , (TextView) bindings[6]
            , (LottieAnimationView) bindings[7]
            );
        // The root is one of the exposed fields here, so its tag is cleared through
        // cameraNotifierView rather than through a separate root field.
        this.cameraNotifierView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
            // Clearing the flag under the lock is all this pass does, which makes
            // hasPendingBindings return false afterwards.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
