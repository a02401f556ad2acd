/*
 * Builds the tag item binding from a one-view hierarchy: mapBindings fills a single slot with the
 * root TextView, which becomes tagText. No variables or observed fields exist, so the dirty flag
 * only marks one pending bind pass that does nothing.
 */
package com.samsung.android.aremoji.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

public class HomeVideoMakerTagItemBindingImpl extends HomeVideoMakerTagItemBinding {
  private static final IncludedLayouts sIncludes = null;

  /**
   * Null because the root is the only bound view, so no id lookup is needed.
   */
  private static final SparseIntArray sViewsWithIds = null;

  public HomeVideoMakerTagItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    // One slot, index 0, for the root.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }
  private HomeVideoMakerTagItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[0]
        );
    // Drops the tag that mapBindings used to find the root.
    this.tagText.setTag(null);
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
