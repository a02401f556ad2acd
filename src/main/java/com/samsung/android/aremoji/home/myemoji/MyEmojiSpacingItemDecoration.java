/*
 * Adds a fixed bottom gap, in pixels, under each grid item whose view type is positive.
 */
package com.samsung.android.aremoji.home.myemoji;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MyEmojiSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    MyEmojiSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@androidx.annotation.NonNull Rect outRect,
                               @androidx.annotation.NonNull View view,
                               @androidx.annotation.NonNull RecyclerView parent,
                               @androidx.annotation.NonNull RecyclerView.State state) {

        final int itemPosition = parent.getChildAdapterPosition(view);
        // Position 0 and views with no adapter position (-1) keep the type -1, so they get no gap.
        int viewType = -1;
        if (itemPosition > 0 && parent.getAdapter() != null)
            viewType = parent.getAdapter().getItemViewType(itemPosition);

        if (viewType > 0) {
            outRect.bottom = spacing;
        }
    }
}
