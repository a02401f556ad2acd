/*
 * Recomputes child scales in the active axis after every scroll and every layout pass. The
 * constructor turns three dimension resources into ratios against the centre item width. Each
 * scroll then maps a child's distance from the list centre to a base scale between 1.0 and 0.4,
 * multiplies it by the inner ratio and raises anything below the unfocused ratio to that ratio.
 * onLayoutChildren issues a zero-distance scroll so the scales are applied after each layout, not
 * only when the user scrolls.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;

/**
 * Scales each emoji item by its distance from the center of the list, giving a carousel effect.
 */
public class CarouselLayoutManager extends LinearLayoutManager {

    /**
     * Lower bound for any child's final scale.
     */
    private final float unfocusedScaleRatio;
    /**
     * Multiplier applied to every computed scale, so the child at the centre ends at this ratio
     * rather than at 1.0.
     */
    private final float innerScaleRatio;
    CarouselLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        float unfocusedItemWidth = context.getResources()
                .getDimension(R.dimen.emoji_unfocused_item_width);
        float centerItemWidth = context.getResources().getDimension(R.dimen.emoji_item_width);
        float innerItemWidth = context.getResources().getDimension(R.dimen.emoji_item_width_inner);
        unfocusedScaleRatio = unfocusedItemWidth / centerItemWidth;
        innerScaleRatio = innerItemWidth / centerItemWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        // A zero-distance scroll moves nothing but runs the scaling loop of the matching override.
        if (getOrientation() == LinearLayoutManager.VERTICAL) {
            scrollVerticallyBy(0, recycler, state);
        } else {
            scrollHorizontallyBy(0, recycler, state);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only the axis in use scrolls; the other one reports 0 pixels consumed and leaves the
        // scales alone.
        if (getOrientation() == LinearLayoutManager.VERTICAL) {
            // vertical carousel
            return 0;
        }

        // horizontal carousel
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);

        float mid = getWidth() / 2.f;
        float d0 = 0.f;
        float d1 = 1.f * mid;
        float s0 = 1.0f;
        float s1 = 0.4f;

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            float childMid = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2.f;
            float x = Math.abs(mid - childMid);
            // The distance is clamped at half the width and mapped linearly. For a 1000 px wide
            // list, mid is 500; a child centred at 250 px has x = 250, scaleRight = 0.5 and scale
            // 1.0 + 0.5 × (0.4 − 1.0) = 0.7 before the inner ratio. Any child 500 px or more away
            // gets 0.4.
            float scaleRight = (Math.min(d1, x) - d0) / (d1 - d0);
            float scale = scaleRight * (s1 - s0) + s0;
            scale = scale * innerScaleRatio;

            if (scale < unfocusedScaleRatio) {
                scale = unfocusedScaleRatio;
            }

            // A width of 0 makes d1 zero, so the division gives NaN and that child keeps its
            // previous scale.
            if (Float.isNaN(scale) || Float.isInfinite(scale)) {
                continue;
            }

            child.setScaleX(scale);
            child.setScaleY(scale);
        }

        return scrolled;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getOrientation() == LinearLayoutManager.HORIZONTAL) {
            // horizontal carousel
            return 0;
        }

        // vertical carousel
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);

        // Same mapping as the horizontal case, using the height and the decorated top and bottom
        // edges.
        float mid = getHeight() / 2.f;
        float d0 = 0.f;
        float d1 = 1.f * mid;
        float s0 = 1.0f;
        float s1 = 0.4f;

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            float childMid = (getDecoratedTop(child) + getDecoratedBottom(child)) / 2.f;
            float x = Math.abs(mid - childMid);
            float scaleRight = (Math.min(d1, x) - d0) / (d1 - d0);
            float scale = scaleRight * (s1 - s0) + s0;
            scale = scale * innerScaleRatio;

            if (scale < unfocusedScaleRatio) {
                scale = unfocusedScaleRatio;
            }

            // A height of 0 gives 0/0 and so NaN. Such children keep their previous scale.
            if (Float.isNaN(scale) || Float.isInfinite(scale)) {
                continue;
            }

            child.setScaleX(scale);
            child.setScaleY(scale);
        }

        return scrolled;
    }
}
