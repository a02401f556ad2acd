/*
 * Shows media items in a grid whose column count fits the view width, but is never below the
 * picker_item_column_count resource. Each cell gets half the between-margin on both sides, and
 * cells after the first row also get a full margin on top. The side padding is reduced by that
 * half margin so the outer gap equals the configured side padding. Items and the click listener go
 * straight to the adapter.
 */
package com.samsung.android.aremoji.home.picker;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.home.picker.adapter.PickerContentsAdapter;
import com.samsung.android.aremoji.home.picker.interfaces.PickerContentsItemClickListener;
import com.samsung.android.aremoji.home.picker.item.PickerContentsItem;

import java.util.List;

public class PickerContentsSelector extends RecyclerView {
    private PickerContentsAdapter adapter;
    private GridLayoutManager layoutManager;

    public PickerContentsSelector(Context context) {
        super(context);

        init();
    }

    private void init() {
        setupAdapter();
        setupLayoutManager();

        // The decoration reads layoutManager, which setupLayoutManager assigns earlier in this
        // same init.
        addItemDecoration(new PickerItemOffsetDecoration());

        updateSidePadding();
    }

    /**
     * For example, a side padding of 24 px and a between-margin of 8 px give 20 px of padding. The
     * decoration's 4 px then brings the outer gap back to 24 px.
     */
    private void updateSidePadding() {
        int sidePadding = (int) getResources().getDimension(R.dimen.picker_contents_item_side_padding)
                - (int) (getResources().getDimension(R.dimen.picker_contents_item_between_margin) / 2.0f);
        setPadding(sidePadding, 0, sidePadding, 0);
    }

    private void setupLayoutManager() {
        layoutManager = new GridLayoutManager(
                getContext(), getResources().getInteger(R.integer.picker_item_column_count));
        setLayoutManager(layoutManager);
    }

    private void setupAdapter() {
        adapter = new PickerContentsAdapter(getContext());
        // Stable ids, with change animations turned off, keep updated cells from cross-fading when
        // the list is replaced.
        adapter.setHasStableIds(true);
        setAdapter(adapter);
        setHasFixedSize(true);

        final RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    public PickerContentsSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public void setPickerContentsItemClickListener(PickerContentsItemClickListener clickListener) {
        adapter.setPickerContentsItemClickListener(clickListener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Recomputed only when the bounds change. For example, 1000 px of usable width with 120 px
        // per cell fits 8 columns. If only 2 fit but the resource says 3, then 3 are used.
        if (changed) {
            final float viewWidth = getResources().getDimension(R.dimen.picker_contents_item_size)
                    + getResources().getDimension(R.dimen.picker_contents_item_between_margin);
            final int width = getMeasuredWidth() - getPaddingStart() - getPaddingEnd();
            final int itemColumnCount = Math.max(
                    getResources().getInteger(R.integer.picker_item_column_count), (int) (width / viewWidth));

            layoutManager.setSpanCount(itemColumnCount);
            // Top offsets depend on the span count, so the existing decorations must be measured
            // again after it changes.
            invalidateItemDecorations();
        }

        super.onLayout(changed, l, t, r, b);
    }

    public void updateItems(List<PickerContentsItem> items) {
        adapter.updateItems(items);
    }

    private class PickerItemOffsetDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // For a view being removed this is NO_POSITION (-1), which is below the span count, so
            // it gets no top gap.
            final int position = parent.getChildAdapterPosition(view);
            final float marginSize = getResources().getDimension(R.dimen.picker_contents_item_between_margin);

            outRect.left = (int) (marginSize / 2);
            outRect.right = (int) (marginSize / 2);

            // Positions at or beyond the span count get a top gap of one full margin.
            if (position >= layoutManager.getSpanCount()) {
                outRect.top = (int) marginSize;
            }
        }
    }
}
