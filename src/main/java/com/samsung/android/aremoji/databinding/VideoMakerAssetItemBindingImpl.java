/*
 * Builds the concrete binding for video_maker_asset_item. The public constructor has mapBindings
 * fill a nine-slot array from the inflated tree using the slots assigned in sViewsWithIds. The
 * private constructor casts the slots into the parent's fields and keeps the ConstraintLayout root
 * in mboundView0. The binding has no variables, so the dirty flags only track whether a rebind is
 * pending, and executeBindings sets no view property.
 */
package com.samsung.android.aremoji.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SeslProgressBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.ui.view.widget.ProgressView;

public class VideoMakerAssetItemBindingImpl extends VideoMakerAssetItemBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  
  /**
   * -1 sets every bit, so a rebind is reported as pending until executeBindings first runs.
   */
  private long mDirtyFlags = -1L;
  
  private final ConstraintLayout mboundView0;
  
  // Maps each view id to its slot in the bindings array
  static {
    sViewsWithIds.put(R.id.asset_thumbnail, 1);
    sViewsWithIds.put(R.id.asset_new_badge, 2);
    sViewsWithIds.put(R.id.asset_music_icon, 3);
    sViewsWithIds.put(R.id.asset_dim_background, 4);
    sViewsWithIds.put(R.id.asset_selected_line, 5);
    sViewsWithIds.put(R.id.asset_download_button, 6);
    sViewsWithIds.put(R.id.asset_downloading_progress, 7);
    sViewsWithIds.put(R.id.asset_loading_icon, 8);
  }
  
  public VideoMakerAssetItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Nine slots: slot 0 for the root and slots 1 through 8 for the ids above.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
  }
  
  private VideoMakerAssetItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the parent constructor's order; for example, asset_loading_icon was given
    // slot 8, so bindings[8] is cast to SeslProgressBar and becomes assetLoadingIcon. Each cast
    // type must match the view found at that slot.
    super(bindingComponent, root, 0, (ImageView)bindings[4], (ImageView)bindings[6], (ProgressView)bindings[7], (SeslProgressBar)bindings[8], (ImageView)bindings[3], (ImageView)bindings[2], (ImageView)bindings[5], (ImageView)bindings[1]);
    this.mboundView0 = (ConstraintLayout)bindings[0];
    // Clears the root's plain tag after mapping; setRootTag then attaches this binding to the root
    // so DataBindingUtil can return it for that view.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Sets the flags to 1 and requests a rebind, which reaches executeBindings and resets them to
    // 0.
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
    // Nothing is observed, so no field change ever requests a rebind.
    return false;
  }
  
  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Accepts every variableId without keeping the value.
    return true;
  }
}
