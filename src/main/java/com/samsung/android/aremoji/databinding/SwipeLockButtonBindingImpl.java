/*
 * Builds the concrete binding for swipe_lock_button, which the public constructor receives as an
 * array of root views rather than a single root. mapBindings fills an eleven-slot array across all
 * roots. Slots 4 to 10 are placed by their ids in sViewsWithIds, and slots 0 to 3 have no id
 * entry, so they are found from the views' tags. The private constructor casts the slots into the
 * parent's fields, clears those four tags, and marks the binding dirty. No variables or observable
 * fields exist, so executeBindings only resets the flags.
 */
package com.samsung.android.aremoji.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;

public class SwipeLockButtonBindingImpl extends SwipeLockButtonBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  
  /**
   * -1 sets every bit, so hasPendingBindings is true until the first executeBindings.
   */
  private long mDirtyFlags = -1L;
  
  // Maps each view id to its slot in the bindings array
  static {
    // Only slots 4 to 10 are listed here; slots 0 to 3 have no entry and come from the views' tags
    // instead.
    sViewsWithIds.put(R.id.swipe_effect, 4);
    sViewsWithIds.put(R.id.left_arrow_1, 5);
    sViewsWithIds.put(R.id.left_arrow_2, 6);
    sViewsWithIds.put(R.id.left_arrow_3, 7);
    sViewsWithIds.put(R.id.right_arrow_1, 8);
    sViewsWithIds.put(R.id.right_arrow_2, 9);
    sViewsWithIds.put(R.id.right_arrow_3, 10);
  }
  
  public SwipeLockButtonBindingImpl(DataBindingComponent bindingComponent, View[] roots) {
    // Eleven slots cover indices 0 through 10: four tag-found views plus the seven ids above.
    this(bindingComponent, roots, ViewDataBinding.mapBindings(bindingComponent, roots, 11, sIncludes, sViewsWithIds));
  }
  
  // The layout has several root views (merge layout)
  private SwipeLockButtonBindingImpl(DataBindingComponent bindingComponent, View[] roots, Object[] bindings) {
    // Only roots[0] becomes the parent's root. Slot 0 is cast to swipeLockButtonBackground, 1 to
    // effectLayout, 2 to swipeLockButton and 3 to arrowLayout, while slots 4 to 10 follow the ids
    // above.
    super(bindingComponent, roots[0], 0, (RelativeLayout)bindings[3], (RelativeLayout)bindings[1], (ImageButton)bindings[5], (ImageButton)bindings[6], (ImageButton)bindings[7], (ImageButton)bindings[8], (ImageButton)bindings[9], (ImageButton)bindings[10], (ImageButton)bindings[4], (ImageButton)bindings[2], (ImageButton)bindings[0]);
    // These four views were located by tag, so their tags are cleared once mapping is finished.
    this.arrowLayout.setTag(null);
    this.effectLayout.setTag(null);
    this.swipeLockButton.setTag(null);
    this.swipeLockButtonBackground.setTag(null);
    // Records this binding on every root view, not just the first, so it can be found from any of
    // them.
    setRootTag(roots);
    // Sets the flags to 1 and requests a rebind that ends in executeBindings.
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
    // No observable fields are tracked, so a change never marks the binding dirty.
    return false;
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Returns true for any variableId and stores nothing.
    return true;
  }
}
