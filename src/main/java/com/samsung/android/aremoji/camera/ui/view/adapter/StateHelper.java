/*
 * Keeps the selection, focus, selectability and touch state of one capture-view item and animates
 * its container between the holder's fitted size and a scaled-up size when selection changes.
 * setSelected cancels any running resize, builds a new one with createAnimator and attaches start
 * and end actions. Selecting detaches the holder at the start and sets focus when the resize
 * finishes, while deselecting drops focus at the start and notifies the holder at the end. Focus
 * changes reach the holder only when the value actually changes.
 */
package com.samsung.android.aremoji.camera.ui.view.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.util.CaptureViewUtil;

public final class StateHelper {
    private static final Interpolator interpolator = new PathInterpolator(0.22f, 0.25f, 0, 1);
    private final CaptureViewListAdapter.InteractionListener interactionListener;
    private final CaptureViewItemViewHolder viewHolder;
    private boolean selectable = false;
    private boolean selected = false;
    private boolean focused = false;
    private boolean itemTouchable = false;

    StateHelper(CaptureViewItemViewHolder viewHolder, CaptureViewListAdapter.InteractionListener interactionListener) {
        this.viewHolder = viewHolder;
        this.interactionListener = interactionListener;
    }

    /**
     * No view property is animated here; the animator only serves as a 400 ms clock whose update
     * listener resizes the layout. Starting from the current layout params lets a cancelled resize
     * continue from where it stopped. Example: a fitted size of 100x200 with a scale factor of 1.2
     * gives a target of 120x240, and from 100x200 the diff is 20x40.
     */
    private ViewPropertyAnimator createAnimator(boolean selected) {
        final View layout = viewHolder.itemView.findViewById(R.id.container_layout);
        final Size maxSize = new Size(
                (int) (viewHolder.getFittedSize().getWidth() * CaptureViewUtil.getFactorSelectedScaleUp(layout.getContext())),
                (int) (viewHolder.getFittedSize().getHeight() * CaptureViewUtil.getFactorSelectedScaleUp(layout.getContext())));

        Size startSize = new Size(layout.getLayoutParams().width, layout.getLayoutParams().height);
        Size endSize = selected ? maxSize : viewHolder.getFittedSize();
        final Size diff = new Size(endSize.getWidth() - startSize.getWidth(), endSize.getHeight() - startSize.getHeight());

        return layout.animate()
                .setDuration(400)
                .setInterpolator(interpolator)
                .setUpdateListener(ani -> applyAnimatedSize(layout, startSize, diff, ani))
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // ViewPropertyAnimator keeps its listener for later animate() calls on the
                        // same view, so it is cleared here to stop this callback running for other
                        // animations.
                        layout.animate().setListener(null);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // For a select, the listener gets the final touch area at the start. With
                        // a width gain of 20 and a height gain of 40, the rect grows by 10 on each
                        // side and by 40 at the bottom, so it widens evenly and extends only
                        // downward.
                        if (selected) {
                            Rect hitRect = new Rect();
                            viewHolder.itemView.getHitRect(hitRect);
                            hitRect.left -= (endSize.getWidth() - startSize.getWidth()) / 2;
                            hitRect.right += (endSize.getWidth() - startSize.getWidth()) / 2;
                            hitRect.bottom += endSize.getHeight() - startSize.getHeight();
                            interactionListener.onSizeChanged(viewHolder, hitRect);
                        }
                    }
                });
    }

    private static void applyAnimatedSize(View layout, Size startSize, Size diff, ValueAnimator ani) {
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // The animated fraction already passes through the interpolator. At 0.5 with a width diff
        // of 20, the width is start plus 10, and the int cast drops any fraction of a pixel.
        lp.width = startSize.getWidth() + (int) (diff.getWidth() * ani.getAnimatedFraction());
        lp.height = startSize.getHeight() + (int) (diff.getHeight() * ani.getAnimatedFraction());
        layout.setLayoutParams(lp);
    }

    private void onSelectFinished() {
        viewHolder.onSelectEnd();
        setFocused(true);
    }

    private void onDeselectStarted() {
        viewHolder.onDeselectStart();
        setFocused(false);
    }

    public void setFocused(boolean focused) {
        boolean prevFocused = this.focused;
        this.focused = focused;
        if (prevFocused != focused) {
            viewHolder.onFocusChanged(focused);
        }
    }

    public void setSelected(boolean selected) {
        // A repeated call with the same value returns here, so it neither restarts the resize nor
        // repeats the holder callbacks.
        if (this.selected != selected) {
            this.selected = selected;
            // Cancelling stops the previous resize without running its end action, so an
            // interrupted select never reaches onSelectFinished.
            viewHolder.itemView.findViewById(R.id.container_layout).animate().cancel();
            final ViewPropertyAnimator ani = createAnimator(selected);
            if (selected) {
                ani.withStartAction(viewHolder::onDetach)
                        .withEndAction(this::onSelectFinished);
            } else {
                ani.withStartAction(this::onDeselectStarted)
                        .withEndAction(viewHolder::notifyDeselected);
            }
            ani.start();
        }
    }

    public boolean isFocused() {
        return focused;
    }

    public boolean isItemTouchable() {
        return itemTouchable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The selectable and touchable values are plain flags; nothing in this class reads them except
     * their getters.
     */
    public void setItemTouchable(boolean itemTouchable) {
        this.itemTouchable = itemTouchable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }
}
