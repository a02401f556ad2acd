/*
 * A horizontal asset strip built on RecyclerView that sets up its own LinearLayoutManager,
 * VideoMakerAssetAdapter, item spacing and side padding in both constructors, so callers only need
 * to feed the adapter. initialize sets the layout manager before the adapter and then adds the
 * spacing decoration. saveLayoutInstanceState copies the layout manager's scroll state into a
 * field, and restoreLayoutInstanceState hands that field back to it. A restore made before any
 * save passes null.
 */
package com.samsung.android.aremoji.home.videomaker.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.home.videomaker.adapter.VideoMakerAssetAdapter;

public class VideoMakerAssetSelector extends RecyclerView {
    /**
     * Latest snapshot taken by saveLayoutInstanceState; null until the first save, and each save
     * overwrites it.
     */
    private Parcelable savedLayoutState;

    public VideoMakerAssetSelector(@NonNull Context context) {
        super(context);
        initialize();
    }

    public VideoMakerAssetSelector(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        setupLayoutManager();
        setupAdapter();
        addItemDecoration(new AssetItemOffsetDecoration());
        updateSidePadding();
    }

    private void setupAdapter() {
        setAdapter(new VideoMakerAssetAdapter(getContext()));
        // Adapter changes will not alter this view's own size, so RecyclerView can skip relayout
        // of its parent when items change.
        setHasFixedSize(true);

        // Turning off change animations makes notifyItemChanged updates redraw the item in place
        // instead of cross-fading old and new views.
        final ItemAnimator animation = getItemAnimator();
        if (animation instanceof androidx.recyclerview.widget.SimpleItemAnimator) {
            ((androidx.recyclerview.widget.SimpleItemAnimator) animation).setSupportsChangeAnimations(false);
        }
    }

    private void setupLayoutManager() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    public void restoreLayoutInstanceState() {
        if (getLayoutManager() != null) {
            getLayoutManager().onRestoreInstanceState(savedLayoutState);
        }
    }

    public void saveLayoutInstanceState() {
        if (getLayoutManager() != null) {
            savedLayoutState = getLayoutManager().onSaveInstanceState();
        }
    }

    /**
     * Public so the padding can be re-read from resources; only left and right are set, and top
     * and bottom are forced to zero.
     */
    public void updateSidePadding() {
        final int padding =
                (int) getResources().getDimension(R.dimen.home_video_maker_asset_side_padding);
        setPadding(padding, 0, padding, 0);
    }

    @Override
    public VideoMakerAssetAdapter getAdapter() {
        // The cast holds because setupAdapter installs a VideoMakerAssetAdapter; installing
        // another adapter type through setAdapter would make this throw ClassCastException.
        return (VideoMakerAssetAdapter) super.getAdapter();
    }

    private class AssetItemOffsetDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                @NonNull RecyclerView parent, @NonNull State state) {
            // Every item except the last gets a right gap, so nothing is added after the final
            // item. With 5 items, positions 0 to 3 get the margin and position 4 gets none.
            if (parent.getChildAdapterPosition(view) != state.getItemCount() - 1) {
                outRect.right =
                        (int) getResources().getDimension(
                                R.dimen.home_video_maker_asset_between_margin);
            }
        }
    }
}
