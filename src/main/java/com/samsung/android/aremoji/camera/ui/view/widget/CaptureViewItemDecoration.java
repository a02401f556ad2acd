/*
 * Sets each capture-list item's padding, size and gap according to whether the owning
 * CaptureViewListView is in swipeable mode. In swipeable mode an item fills the list in both
 * directions, gets start, top and bottom padding and has no gap. Otherwise its padding is cleared,
 * its height wraps its content and a separator-sized gap is left below it. The dimensions are read
 * once, when the decoration is built.
 */
package com.samsung.android.aremoji.camera.ui.view.widget;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;

public class CaptureViewItemDecoration extends RecyclerView.ItemDecoration {

    private final CaptureViewListView listView;
    private final int separatorSize;
    private final int paddingStart;
    private final int paddingTop;
    private final int paddingBottom;

    /**
     * The four pixel sizes are read here only, so later resource changes do not reach an existing
     * decoration.
     */
    CaptureViewItemDecoration(final CaptureViewListView listView) {
        this.listView = listView;

        separatorSize = listView.getContext().getResources()
                .getDimensionPixelSize(R.dimen.capture_view_list_item_separator_size);

        paddingStart = listView.getContext().getResources()
                .getDimensionPixelSize(R.dimen.capture_view_swipeable_list_item_padding_start);
        paddingTop = listView.getContext().getResources()
                .getDimensionPixelSize(R.dimen.capture_view_swipeable_list_item_padding_top);
        paddingBottom = listView.getContext().getResources()
                .getDimensionPixelSize(R.dimen.capture_view_swipeable_list_item_padding_bottom);
    }

    @Override
    public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view,
                               @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
        // A view without an adapter position keeps its padding and layout params as they were.
        if (parent.getChildAdapterPosition(view) == RecyclerView.NO_POSITION) {
            return;
        }
        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // The mode is asked of the list on every call, so a mode switch takes effect on the next
        // layout pass.
        if (listView.isSwipeableListView()) {
            // Swipeable items fill the page, no separator
            view.setPaddingRelative(paddingStart, paddingTop, 0, paddingBottom);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            outRect.set(0, 0, 0, 0);
        } else {
            view.setPaddingRelative(0, 0, 0, 0);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The gap goes below every item, including the last one.
            outRect.set(0, 0, 0, separatorSize);
        }
        // The layout params are assigned back so the changed width and height are applied.
        view.setLayoutParams(layoutParams);
    }
}
