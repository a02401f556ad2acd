/*
 * Sets the spacing around each background button: a larger outer margin at both ends of the list
 * and a smaller gap between items, mirrored for right-to-left layouts.
 */
package com.samsung.android.aremoji.home.videomaker.background;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.common.ScreenUtil;

/**
 * This class sets the item offsets of the background selector
 *
 */
public class VideoMakerBackgroundItemOffsetDecoration extends RecyclerView.ItemDecoration {

  private final LinearLayoutManager layoutManager;
  private final Resources resources;

  public VideoMakerBackgroundItemOffsetDecoration(LinearLayoutManager layoutManager,
                                                  Resources resources) {
    this.layoutManager = layoutManager;
    this.resources = resources;
  }

  @Override
  public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                             @NonNull RecyclerView parent,
                             @NonNull RecyclerView.State state) {
    // Can be NO_POSITION (-1) for a view being removed, which falls through to the middle-item
    // branch.
    int position = parent.getChildAdapterPosition(view);
    boolean isRtl = ScreenUtil.isLayoutDirectionRtl(parent.getContext());
    // The tablet margin is used when the list runs vertically, otherwise the horizontal side
    // margin.
    int sideMargin;
    if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
      sideMargin = resources.getDimensionPixelSize(R.dimen.background_selector_updown_margin_tablet);
    } else {
      sideMargin = resources.getDimensionPixelSize(R.dimen.background_selector_side_margin);
    }
    int itemMargin = (int) resources
            .getDimension(R.dimen.background_selector_item_margin);

    // Horizontal left-to-right example with side 20 and item 8 over ten items: item 0 gets left 20
    // and right 8, items 1 to 8 get right 8, and item 9 gets right 20, so each gap comes from the
    // earlier item's trailing side. Right-to-left moves these values to the opposite sides.
    if (position == 0) {
      if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
        // In vertical layout the first item gets sideMargin below and itemMargin above, while
        // later items set only their top.
        outRect.bottom = sideMargin;
        outRect.top = itemMargin;
      } else {
        outRect.left = isRtl ? itemMargin : sideMargin;
        outRect.right = isRtl ? sideMargin : itemMargin;
      }
    } else if (position == state.getItemCount() - 1) {
      // The last item adds only the outer margin on its trailing edge, because the gap to the
      // previous item already comes from that item.
      if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
        outRect.top = sideMargin;
      } else {
        if (isRtl) {
          outRect.left = sideMargin;
        } else {
          outRect.right = sideMargin;
        }
      }
    } else {
      if (layoutManager.getOrientation() == RecyclerView.VERTICAL) {
        outRect.top = itemMargin;
      } else {
        if (isRtl) {
          outRect.left = itemMargin;
        } else {
          outRect.right = itemMargin;
        }
      }
    }
  }
}
