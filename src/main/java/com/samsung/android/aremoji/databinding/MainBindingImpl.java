/*
 * Builds MainBinding from an inflated main layout. mapBindings fills a four-slot array, with the
 * root in slot 0 and the views that have ids in the slots sViewsWithIds gives, and each slot is
 * cast into the parent constructor. The layout has no variables, so a bind pass only clears the
 * dirty flag.
 */
package com.samsung.android.aremoji.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.samsung.android.aremoji.R;

public class MainBindingImpl extends MainBinding {
  private static final IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Slots 1 to 3 are used here; slot 0 belongs to the root, which is why the array size below is
    // 4.
    sViewsWithIds.put(R.id.preview_layout, 1);
    sViewsWithIds.put(R.id.camera_preview, 2);
    sViewsWithIds.put(R.id.main_ui_layout, 3);
  }

  public MainBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private MainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The order follows the parent constructor's parameters: the SurfaceView is second but comes
    // from slot 2, and previewLayout is last but comes from slot 1.
    super(bindingComponent, root, 0
        , (com.samsung.android.aremoji.camera.MainLayout) bindings[0]
        , (android.view.SurfaceView) bindings[2]
        , (android.widget.RelativeLayout) bindings[3]
        , (android.widget.FrameLayout) bindings[1]
        );
    // Drops the tag that mapBindings used to place the root.
    this.baseLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        dirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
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
      this.dirtyFlags = 0;
    }
  }
  // dirty flag
  private  long dirtyFlags = 0xffffffffffffffffL;
}
