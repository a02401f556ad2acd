/*
 * Builds the concrete binding for sub_screen_for_fold_layout. The public constructor has
 * mapBindings fill a fourteen-slot array from the inflated tree, placing each view by the slot
 * given to its id in sViewsWithIds. The private constructor then casts the slots into the parent's
 * thirteen fields and keeps the root separately. No variables or observable fields exist, so the
 * dirty flags only record whether a rebind is pending, and executeBindings updates no view.
 */
package com.samsung.android.aremoji.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.ui.view.widget.SwipeLockButton;
import com.samsung.android.aremoji.camera.ui.view.widget.TimerProgressWheel;

public class SubScreenForFoldLayoutBindingImpl extends SubScreenForFoldLayoutBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  
  /**
   * Starting at -1 means every bit is set, so a pending rebind is reported until executeBindings
   * runs once.
   */
  private long mDirtyFlags = -1L;
  
  private final ConstraintLayout mboundView0;
  
  // Maps each view id to its slot in the bindings array
  static {
    sViewsWithIds.put(R.id.sub_screen_preview_layout, 1);
    sViewsWithIds.put(R.id.sub_screen_preview_top_guideline, 2);
    sViewsWithIds.put(R.id.sub_screen_preview, 3);
    sViewsWithIds.put(R.id.sub_screen_black_image, 4);
    sViewsWithIds.put(R.id.count_down_timer_layout_for_sub_screen, 5);
    sViewsWithIds.put(R.id.progress_wheel_for_sub_screen_fold, 6);
    sViewsWithIds.put(R.id.timer_number, 7);
    sViewsWithIds.put(R.id.sub_screen_recording_indicator, 8);
    sViewsWithIds.put(R.id.time_bg, 9);
    sViewsWithIds.put(R.id.sub_screen_recording_indicator_time_textview, 10);
    sViewsWithIds.put(R.id.sub_screen_swipe_button_group, 11);
    sViewsWithIds.put(R.id.sub_lcd_swipe_button, 12);
    sViewsWithIds.put(R.id.sub_lcd_swipe_button_description, 13);
  }
  
  public SubScreenForFoldLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Fourteen slots: 0 for the root plus 1 through 13 for the ids above.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }
  
  private SubScreenForFoldLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Argument order follows the parent constructor, not slot order; for example,
    // sub_lcd_swipe_button was put at 12, so bindings[12] is cast to SwipeLockButton and becomes
    // subLcdSwipeButton. Changing an id's slot means changing the matching cast here.
    super(bindingComponent, root, 0, (ConstraintLayout)bindings[5], (TimerProgressWheel)bindings[6], (SwipeLockButton)bindings[12], (TextView)bindings[13], (View)bindings[4], (ImageView)bindings[3], (ConstraintLayout)bindings[1], (Guideline)bindings[2], (ConstraintLayout)bindings[8], (TextView)bindings[10], (ConstraintLayout)bindings[11], (ImageView)bindings[9], (ImageSwitcher)bindings[7]);
    this.mboundView0 = (ConstraintLayout)bindings[0];
    // Clears the root's plain tag after mapping; setRootTag then attaches this binding to the root
    // so DataBindingUtil can find it again.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Marks the binding dirty and requests a rebind, after which executeBindings sets the flags
    // back to 0.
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
    // With zero local fields nothing is observed, so a change never requests a rebind.
    return false;
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Accepts every variableId and keeps nothing.
    return true;
  }
}
