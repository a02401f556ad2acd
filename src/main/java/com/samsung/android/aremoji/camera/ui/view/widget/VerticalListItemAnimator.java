/*
 * Fade-in add animation for vertical list items: an item starts transparent, the add animator
 * fades it to opaque, and the reset restores full alpha. Unlike the horizontal variant, the item
 * stays enabled throughout.
 */
package com.samsung.android.aremoji.camera.ui.view.widget;

import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalListItemAnimator extends AbstractListItemAnimator {

    @Override
    protected void prepareAddAnimationProperty(RecyclerView.ViewHolder holder) {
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
}
