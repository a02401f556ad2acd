/*
 * Horizontal RecyclerView for the video maker's asset list. Both constructors run the same setup:
 * a linear layout manager, its own VideoMakerAssetAdapter, a spacing decoration and side padding
 * taken from dimension resources. saveLayoutInstanceState and restoreLayoutInstanceState keep the
 * layout manager's scroll state in a field, so a caller can save before the list is rebuilt and
 * restore it afterwards.
 */
package com.samsung.android.aremoji.home.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.home.adapter.VideoMakerAssetAdapter;

public class VideoMakerAssetSelector extends RecyclerView {

    /**
     * Stays null until saveLayoutInstanceState runs, so an earlier restore passes null to the
     * layout manager.
     */
    private Parcelable parcelable;

    public VideoMakerAssetSelector(@NonNull Context context) {
        super(context);
        init();
    }

    public VideoMakerAssetSelector(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The cast holds because initAdapter installs a VideoMakerAssetAdapter. Setting a different
     * adapter type would make this throw ClassCastException.
     */
    @Nullable
    @Override
    public VideoMakerAssetAdapter getAdapter() {
        return (VideoMakerAssetAdapter) super.getAdapter();
    }

    public void restoreLayoutInstanceState() {
        if (getLayoutManager() != null) {
            getLayoutManager().onRestoreInstanceState(parcelable);
        }
    }

    public void saveLayoutInstanceState() {
        if (getLayoutManager() != null) {
            parcelable = getLayoutManager().onSaveInstanceState();
        }
    }

    /**
     * Reads the dimension again on each call, so it uses the current resource values. Top and
     * bottom padding are reset to 0.
     */
    public void updateSidePadding() {
        int sidePadding = (int) getResources().getDimension(R.dimen.home_video_maker_asset_side_padding);
        setPadding(sidePadding, 0, sidePadding, 0);
    }

    private void init() {
        initLayoutManager();
        initAdapter();
        addItemDecoration(new AssetItemOffsetDecoration());
        updateSidePadding();
    }

    private void initAdapter() {
        setAdapter(new VideoMakerAssetAdapter(getContext()));
        // Tells RecyclerView that adapter changes do not alter the view's own size, so it can skip
        // re-measuring itself.
        setHasFixedSize(true);
        final RecyclerView.ItemAnimator animator = getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            // Disables item change animations.
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    private void initLayoutManager() {
        setLayoutManager(new LinearLayoutManager(getContext(), HORIZONTAL, false));
    }

    /**
     * Adds the between-item margin to the right of every item except the last, so the last item
     * ends at the side padding.
     */
    private class AssetItemOffsetDecoration extends ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect,
                                   @NonNull View view,
                                   @NonNull RecyclerView parent,
                                   @NonNull State state
        ) {
            // Compares against the item count from State, which is the count used for the current
            // layout pass.
            if (parent.getChildAdapterPosition(view) != (state.getItemCount() - 1)) {
                outRect.right = (int) getResources().getDimension(R.dimen.home_video_maker_asset_between_margin);
            }
        }
    }
}
