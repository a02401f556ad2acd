/*
 * Fade-in add animation for horizontal list items. A new item starts transparent and disabled, and
 * the add animator fades it to opaque. The reset hook restores full alpha, and onAddFinished
 * re-enables the item.
 */
package com.samsung.android.aremoji.camera.ui.view.widget;

import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

public class HorizontalListItemAnimator extends AbstractListItemAnimator{

    @Override
    protected void prepareAddAnimationProperty(RecyclerView.ViewHolder holder) {
        // Disabled so the item ignores input while it fades in; onAddFinished turns it back on.
        holder.itemView.setEnabled(false);
        holder.itemView.setAlpha(0f);
    }

    @Override
    protected void overrideAddAnimator(ViewPropertyAnimator animation) {
        animation.alpha(1f);
    }

    @Override
    protected void resetAddAnimationProperty(RecyclerView.ViewHolder holder) {
        holder.itemView.setAlpha(1f);
    }

    @Override
    public void onAddFinished(RecyclerView.ViewHolder item) {
        super.onAddFinished(item);
        item.itemView.setEnabled(true);
    }
}
