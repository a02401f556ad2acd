/*
 * A RecyclerView of background choices that is laid out either as a horizontal strip or, when
 * tablet UX applies, as a vertical column in reversed order. One LinearLayoutManager is created at
 * construction and later reconfigured in place. The item decoration reads that manager's current
 * orientation on every offset query, so the spacing always matches the active layout.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.ui.view.adapter.BackgroundSelectorAdapter;
import com.samsung.android.aremoji.common.ScreenUtil;

public class BackgroundSelector extends RecyclerView {

    private LinearLayoutManager linearLayoutManager;

    /**
     * Vertical mode also reverses the layout, so item 0 sits at the bottom of the column; the
     * decoration's choice of bottom and top edges depends on this.
     */
    private void setupLayoutManager(Context context, boolean vertical) {
        linearLayoutManager = new LinearLayoutManager(
                context, vertical ? VERTICAL : HORIZONTAL, vertical);
        setLayoutManager(linearLayoutManager);
    }

    private void initLayout(Context context, boolean isTabletUXSupported) {
        setupLayoutManager(context, isTabletUXSupported);
        addItemDecoration(new BackgroundItemOffsetDecoration());
    }

    public BackgroundSelector(Context context) {
        super(context);
        initLayout(context, ScreenUtil.isTabletUXSupported(context));
    }

    public BackgroundSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, ScreenUtil.isTabletUXSupported(context));
    }

    /**
     * The existing manager is changed rather than replaced. invalidateItemDecorations forces the
     * offsets to be recomputed, because they depend on the orientation.
     */
    public void updateLinearLayoutManager(boolean isTabletView) {
        linearLayoutManager.setOrientation(
                isTabletView ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL);
        linearLayoutManager.setReverseLayout(isTabletView);
        setLayoutManager(linearLayoutManager);
        invalidateItemDecorations();
    }

    private class BackgroundItemOffsetDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                RecyclerView.State state) {
            // Each item gets the middle margin on its trailing side, and the last item gets the
            // side margin there instead. Gaps between neighbours are therefore one middle margin,
            // and both ends get the side margin. In a horizontal left-to-right strip, item 0 gets
            // left=side and right=middle, inner items get right=middle, and the last item gets
            // right=side.
            int position = parent.getChildAdapterPosition(view);
            // Right-to-left layout swaps which horizontal edge leads.
            boolean rl = ScreenUtil.isLayoutDirectionRtl(parent.getContext());
            int backgroundItemSide;
            if (linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                backgroundItemSide = getResources()
                        .getDimensionPixelSize(R.dimen.background_selector_updown_margin_tablet);
            } else {
                backgroundItemSide = getResources()
                        .getDimensionPixelSize(R.dimen.background_selector_side_margin);
            }
            int backgroundItemMiddle = (int) getResources()
                    .getDimension(R.dimen.background_selector_item_margin);

            // With a single item, position 0 is also the last position, and this first branch
            // wins.
            if (position == 0) { // first item
                // In the reversed column item 0 is at the bottom, so its bottom is the outer edge.
                if (linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                    outRect.bottom = backgroundItemSide;
                    outRect.top = backgroundItemMiddle;
                } else {
                    outRect.left = rl ? backgroundItemMiddle : backgroundItemSide;
                    outRect.right = !rl ? backgroundItemMiddle : backgroundItemSide;
                }
            } else if (position == state.getItemCount() - 1) { // last item
                if (linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                    outRect.top = backgroundItemSide;
                } else {
                    if (rl) {
                        outRect.left = backgroundItemSide;
                    } else {
                        outRect.right = backgroundItemSide;
                    }
                }
            } else {
                if (linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                    outRect.top = backgroundItemMiddle;
                } else {
                    if (rl) {
                        outRect.left = backgroundItemMiddle;
                    } else {
                        outRect.right = backgroundItemMiddle;
                    }
                }
            }
        }
    }

    @Override
    public BackgroundSelectorAdapter getAdapter() {
        return (BackgroundSelectorAdapter) super.getAdapter();
    }
}
