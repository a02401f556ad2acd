/*
 * Sets the horizontal gaps around each card in a horizontal RecyclerView. The two outer edges of
 * the list get the side margin, and each gap between neighbours gets the item margin, always
 * placed on an item's trailing side. Left and right are swapped for right-to-left layouts.
 */
package com.samsung.android.aremoji.home;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.common.ScreenUtil;

public class HomeContentItemDecoration extends  RecyclerView.ItemDecoration {
    private int sideMargin;
    private int itemMargin;

    HomeContentItemDecoration(int sideMargin, int itemMargin) {
        this.sideMargin = sideMargin;
        this.itemMargin = itemMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int index = parent.getChildAdapterPosition(view);
        final boolean isLayoutRTL = ScreenUtil.isLayoutDirectionRtl(parent.getContext());

        // A single-item list takes this branch, so its end edge gets the side margin as well.
        if (index == 0) {
            final int endMargin = state.getItemCount() == 1 ? sideMargin : itemMargin;
            if (isLayoutRTL) {
                outRect.left = endMargin;
                outRect.right = sideMargin;
            } else {
                outRect.left = sideMargin;
                outRect.right = endMargin;
            }

        } else if (index == state.getItemCount() - 1) {
            if (isLayoutRTL) {
                outRect.left = sideMargin;
            } else {
                outRect.right = sideMargin;
            }
        } else {
            if (isLayoutRTL) {
                outRect.left = itemMargin;
            } else {
                outRect.right = itemMargin;
            }
        }
    }
}
