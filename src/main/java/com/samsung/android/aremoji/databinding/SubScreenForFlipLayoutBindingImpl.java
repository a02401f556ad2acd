/*
 * Builds the concrete binding for sub_screen_for_flip_layout. The public constructor has
 * mapBindings walk the inflated tree into a nine-slot array, with sViewsWithIds deciding which
 * slot each id-carrying view lands in. The private constructor then casts those slots into the
 * parent's fields. The binding holds no variables, so mDirtyFlags only records whether a rebind is
 * pending, and executeBindings changes no view.
 */
package com.samsung.android.aremoji.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.ui.view.widget.TimerProgressWheel;

public class SubScreenForFlipLayoutBindingImpl extends SubScreenForFlipLayoutBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  
  /**
   * -1 sets every bit, so hasPendingBindings reports true from construction until executeBindings
   * first clears the flags.
   */
  private long mDirtyFlags = -1L;
  
  private final RelativeLayout mboundView0;
  
  // Maps each view id to its slot in the bindings array
  static {
    sViewsWithIds.put(R.id.sub_screen_preview, 1);
    sViewsWithIds.put(R.id.sub_screen_black_image, 2);
    sViewsWithIds.put(R.id.sub_screen_layout, 3);
    sViewsWithIds.put(R.id.sub_screen_recording_indicator, 4);
    sViewsWithIds.put(R.id.time_bg, 5);
    sViewsWithIds.put(R.id.sub_screen_recording_indicator_time_textview, 6);
    sViewsWithIds.put(R.id.progress_wheel_for_sub_screen_flip, 7);
    sViewsWithIds.put(R.id.timer_number, 8);
  }
  
  public SubScreenForFlipLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Nine slots: slot 0 is the root, and slots 1 through 8 hold the ids listed in the static
    // block.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  
  private SubScreenForFlipLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Each cast reads the slot given to its id above; for example,
    // progress_wheel_for_sub_screen_flip was put at 7, so bindings[7] becomes
    // progressWheelForSubScreenFlip. Adding a view needs a matching entry in both places and a
    // larger array size.
    super(bindingComponent, root, 0, (TimerProgressWheel)bindings[7], (View)bindings[2], (ConstraintLayout)bindings[3], (ImageView)bindings[1], (RelativeLayout)bindings[4], (TextView)bindings[6], (ImageView)bindings[5], (ImageSwitcher)bindings[8]);
    this.mboundView0 = (RelativeLayout)bindings[0];
    // Clears the root's plain tag once mapping is done; setRootTag then records this binding on
    // the root so DataBindingUtil can return it for the same view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Sets the flags to 1 and asks for a rebind, which later reaches executeBindings and resets
    // them to 0.
    invalidateAll();
  }
  
  @Override
  protected void executeBindings() {
    synchronized (this) {
      this.mDirtyFlags = 0L;
    } 
  }
  
  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (this.mDirtyFlags != 0L) {
        return true;
      }
      return false;
    } 
  }
  
  @Override
  public void invalidateAll() {
    synchronized (this) {
      this.mDirtyFlags = 1L;
    } 
    requestRebind();
  }
  
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so no field change ever marks this binding dirty.
    return false;
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Returns true for every variableId without storing the value.
    return true;
  }
}
