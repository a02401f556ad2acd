/*
 * Shows emoji items in a single horizontal row. Each item gets half the between-margin on its left
 * and right sides. The side padding is reduced by that half margin, so the outer gap equals the
 * configured side padding. Items and the click listener go straight to the adapter, and the layout
 * manager is set before the adapter.
 */
package com.samsung.android.aremoji.home.picker;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.home.picker.adapter.PickerEmojiAdapter;
import com.samsung.android.aremoji.home.picker.interfaces.PickerEmojiItemClickListener;
import com.samsung.android.aremoji.home.picker.item.PickerEmojiItem;

import java.util.List;

public class PickerEmojiSelector extends RecyclerView {
    private PickerEmojiAdapter adapter;

    public PickerEmojiSelector(Context context) {
        super(context);

        init();
    }

    private void init() {
        setupLayoutManager();
        setupAdapter();

        addItemDecoration(new PickerEmojiItemOffsetDecoration());

        updateSidePadding();
    }

    private void updateSidePadding() {
        // For example, a side padding of 20 px with a between-margin of 10 px gives 15 px of
        // padding. Adding the first item's 5 px offset restores the 20 px edge gap.
        int sidePadding = (int) getResources().getDimension(R.dimen.picker_emoji_item_side_padding)
                - (int) (getResources().getDimension(R.dimen.picker_emoji_item_between_margin) / 2.0f);
        setPadding(sidePadding, 0, sidePadding, 0);
    }

    private void setupAdapter() {
        adapter = new PickerEmojiAdapter(getContext());
        // Stable ids, with change animations turned off, stop cells from cross-fading when
        // updateItems replaces the list.
        adapter.setHasStableIds(true);
        setAdapter(adapter);
        setHasFixedSize(true);

        final RecyclerView.ItemAnimator itemAnimator = getItemAnimator();
        if(itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    private void setupLayoutManager() {
        setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    }

    public PickerEmojiSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public void setPickerEmojiItemClickListener(PickerEmojiItemClickListener clickListener) {
        adapter.setPickerEmojiItemClickListener(clickListener);
    }

    public void updateItems(List<PickerEmojiItem> items) {
        adapter.updateItems(items);
    }

    private class PickerEmojiItemOffsetDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            final float marginSize = getResources().getDimension(R.dimen.picker_emoji_item_between_margin);
            // Two neighbouring items are one full margin apart, and there are no vertical offsets.
            outRect.set((int) (marginSize / 2), 0, (int) (marginSize / 2), 0);
        }
    }
}
