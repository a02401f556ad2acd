/*
 * Fills its parent binding's fields with the views of home_video_maker_layout. The constructor
 * first has mapBindings walk the view tree into a 35-slot array, using sViewsWithIds to place each
 * view that has an id. It then casts each slot into the parent constructor, tags the root and
 * marks itself dirty. The layout declares no variables and no observed fields, so the dirty flag
 * only records that one bind pass is pending, and executeBindings just clears it.
 */
package com.samsung.android.aremoji.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.samsung.android.aremoji.R;

public class HomeVideoMakerLayoutBindingImpl extends HomeVideoMakerLayoutBinding {
  /**
   * Null because the layout includes no other binding layouts, so mapBindings handles no include
   * slots.
   */
  private static final IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot in the bindings array. Slot 0 is kept for the root view, so the
   * ids take slots 1 through 34. Adding an id means choosing an unused slot and raising the count
   * passed to mapBindings.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.loading_progress, 1);
    sViewsWithIds.put(R.id.video_maker_show_and_hide_layout, 2);
    sViewsWithIds.put(R.id.video_maker_background_button, 3);
    sViewsWithIds.put(R.id.video_maker_background_selector, 4);
    sViewsWithIds.put(R.id.video_maker_sound_on_off, 5);
    sViewsWithIds.put(R.id.video_maker_avatar_list, 6);
    sViewsWithIds.put(R.id.video_maker_show_and_hide_handler, 7);
    sViewsWithIds.put(R.id.asset_info_area, 8);
    sViewsWithIds.put(R.id.asset_music_info_area, 9);
    sViewsWithIds.put(R.id.asset_music_info_icon, 10);
    sViewsWithIds.put(R.id.asset_music_info_text, 11);
    sViewsWithIds.put(R.id.video_maker_tag_layout, 12);
    sViewsWithIds.put(R.id.video_maker_asset_selector, 13);
    sViewsWithIds.put(R.id.navigation_bar_guideline, 14);
    sViewsWithIds.put(R.id.video_play_layout, 15);
    sViewsWithIds.put(R.id.background_blur_image_view, 16);
    sViewsWithIds.put(R.id.video_play_area, 17);
    sViewsWithIds.put(R.id.videoPlayView, 18);
    sViewsWithIds.put(R.id.video_player_sound_on_off, 19);
    sViewsWithIds.put(R.id.video_play_time_indicator, 20);
    sViewsWithIds.put(R.id.share_via_layout, 21);
    sViewsWithIds.put(R.id.share_via_call_button_base_layout, 22);
    sViewsWithIds.put(R.id.share_via_call_button_layout, 23);
    sViewsWithIds.put(R.id.share_via_call, 24);
    sViewsWithIds.put(R.id.share_via_call_title, 25);
    sViewsWithIds.put(R.id.share_via_lockscreen_button_base_layout, 26);
    sViewsWithIds.put(R.id.share_via_lockscreen_button_layout, 27);
    sViewsWithIds.put(R.id.share_via_lockscreen, 28);
    sViewsWithIds.put(R.id.share_via_lockscreen_title, 29);
    sViewsWithIds.put(R.id.share_via_sharesheet_button_base_layout, 30);
    sViewsWithIds.put(R.id.share_via_sharesheet_button_layout, 31);
    sViewsWithIds.put(R.id.share_via_share_sheet, 32);
    sViewsWithIds.put(R.id.share_via_share_sheet_title, 33);
    sViewsWithIds.put(R.id.toolbar, 34);
  }

  public HomeVideoMakerLayoutBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 35 is one root slot plus the 34 id slots; a slot index of 35 or more would fall outside the
    // array.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds));
  }
  private HomeVideoMakerLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The casts follow the parent constructor's parameter order, not slot order: assetInfoArea is
    // the first view argument yet reads slot 8, and videoMakerRoot reads slot 0. The 0 passed
    // first is the local field count, since nothing is observed.
    super(bindingComponent, root, 0
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
        , (android.widget.ImageView) bindings[10]
        , (com.samsung.android.aremoji.home.StrokedTextView) bindings[11]
        , (android.widget.ImageView) bindings[16]
        , (androidx.appcompat.widget.SeslProgressBar) bindings[1]
        , (androidx.constraintlayout.widget.Guideline) bindings[14]
        , (android.widget.ImageView) bindings[24]
        , (android.widget.LinearLayout) bindings[22]
        , (android.widget.LinearLayout) bindings[23]
        , (android.widget.TextView) bindings[25]
        , (android.widget.LinearLayout) bindings[21]
        , (android.widget.ImageView) bindings[28]
        , (android.widget.LinearLayout) bindings[26]
        , (android.widget.LinearLayout) bindings[27]
        , (android.widget.TextView) bindings[29]
        , (android.widget.ImageView) bindings[32]
        , (android.widget.TextView) bindings[33]
        , (android.widget.LinearLayout) bindings[30]
        , (android.widget.LinearLayout) bindings[31]
        , (androidx.appcompat.widget.Toolbar) bindings[34]
        , (com.samsung.android.aremoji.home.videomaker.widget.VideoMakerAssetSelector) bindings[13]
        , (android.widget.ImageButton) bindings[6]
        , (android.widget.ImageButton) bindings[3]
        , (com.samsung.android.aremoji.home.videomaker.background.VideoMakerBackgroundSelector) bindings[4]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.ImageButton) bindings[7]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
        , (android.widget.ImageButton) bindings[5]
        , (com.samsung.android.aremoji.home.videomaker.widget.VideoMakerAssetTagLayout) bindings[12]
        , (android.widget.FrameLayout) bindings[17]
        , (android.widget.FrameLayout) bindings[15]
        , (android.widget.TextView) bindings[20]
        , (com.samsung.android.aremoji.home.videomaker.widget.VideoTextureView) bindings[18]
        , (android.widget.ImageView) bindings[19]
        );
    // Drops the root view's own tag once mapBindings has used it to place the root in slot 0.
    this.videoMakerRoot.setTag(null);
    // Stores this binding on the root view so that later lookups on the same view can find it.
    setRootTag(root);
    // Runs last so every field is assigned before a rebind is scheduled.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Any non-zero value means a bind is pending; bit 1 is the only flag used here.
        dirtyFlags = 0x1L;
    }
    // Schedules executePendingBindings instead of binding at once.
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
    // No variables exist, so nothing is stored, and the result is true for any id.
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No fields are observed, so no change ever calls for a rebind.
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // With no expressions to evaluate, a bind pass only resets the flag; after that,
      // hasPendingBindings returns false.
      this.dirtyFlags = 0;
    }
  }
  // dirty flag
  private  long dirtyFlags = 0xffffffffffffffffL;
}
