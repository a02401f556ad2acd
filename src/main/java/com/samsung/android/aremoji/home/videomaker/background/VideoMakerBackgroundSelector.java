/*
 * RecyclerView that shows the background choices in a horizontal row with its own adapter and
 * spacing. Both constructors run initialize, which creates the layout manager first because the
 * offset decoration keeps it to read the orientation, then attaches the adapter. Callers register
 * a click listener through setNavigatorEventListener and call onGalleryImageApplied once a gallery
 * image is in use, which marks the GALLERY button.
 */
package com.samsung.android.aremoji.home.videomaker.background;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * This class is for background selector
 *
 */
public class VideoMakerBackgroundSelector extends RecyclerView {

  private LinearLayoutManager layoutManager;
  private VideoMakerBackgroundAdapter adapter;

  public VideoMakerBackgroundSelector(Context context) {
    super(context);
    initialize(context);
  }

  public VideoMakerBackgroundSelector(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initialize(context);
  }

  private void initialize(Context context) {
    initLayoutManager(context);
    addItemDecoration(new VideoMakerBackgroundItemOffsetDecoration(
            this.layoutManager,
            context.getResources()));
    initAdapter(context);
  }

  private void initAdapter(Context context) {
    adapter = new VideoMakerBackgroundAdapter(context);
    setAdapter(adapter);
  }

  private void initLayoutManager(Context context) {
    layoutManager = new LinearLayoutManager(context, HORIZONTAL, false);
    setLayoutManager(layoutManager);
  }

  public void onGalleryImageApplied() {
    int position = 0;
    // Finds the first GALLERY entry (position 1 in the current content); if there were none,
    // position 0 would be selected.
    for (int i = 0; i < VideoMakerBackgroundContent.size(); i++) {
      if (VideoMakerBackgroundContent.get(i).getBackgroundType() == VideoMakerBackgroundType.GALLERY) {
        position = i;
        break;
      }
    }
    adapter.setSelect(position);
  }

  @Override
  public VideoMakerBackgroundAdapter getAdapter() {
    // The cast holds as long as only the adapter set in initAdapter is used.
    return (VideoMakerBackgroundAdapter) super.getAdapter();
  }

  public void setNavigatorEventListener(
          VideoMakerBackgroundClickListener clickListener) {
    adapter.setNavigatorEventListener(clickListener);
  }

}
