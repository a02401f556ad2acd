/*
 * Queues each added item in animateAdd after the subclass sets its start state, then starts every
 * queued add in runPendingAnimations in the same pass as the default removes, moves and changes,
 * without waiting for them. Holders move from pendingAdds to runningAdds and leave when their
 * animation ends. endAnimation and endAnimations drain both lists, resetting properties and
 * dispatching add-finished, and isRunning counts both lists so the all-finished callback waits for
 * them.
 */
package com.samsung.android.aremoji.camera.ui.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose add animation subclasses shape through three hooks: the start state of the
 * added item, the animation towards its end state, and the reset once it ends or is cancelled.
 * Removes, moves and changes run as in DefaultItemAnimator.
 */
public abstract class AbstractListItemAnimator extends DefaultItemAnimator {
    /**
     * Adds prepared by animateAdd but not yet started; runPendingAnimations empties it.
     */
    private final List<RecyclerView.ViewHolder> pendingAdds = new ArrayList<>();
    /**
     * Adds whose animators have started; each holder leaves in its onAnimationEnd.
     */
    private final List<RecyclerView.ViewHolder> runningAdds = new ArrayList<>();

    protected abstract void prepareAddAnimationProperty(RecyclerView.ViewHolder holder);

    protected abstract void overrideAddAnimator(ViewPropertyAnimator animation);

    protected abstract void resetAddAnimationProperty(RecyclerView.ViewHolder holder);

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        // Finishes any earlier animation on this holder first, so one still running cannot
        // overwrite the start state set next.
        endAnimation(holder);
        prepareAddAnimationProperty(holder);
        pendingAdds.add(holder);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        super.runPendingAnimations();
        // Works on a copy so the queue is already empty before any animator starts.
        List<RecyclerView.ViewHolder> adds = new ArrayList<>(pendingAdds);
        pendingAdds.clear();
        for (RecyclerView.ViewHolder holder : adds) {
            startAddAnimation(holder);
        }
    }

    private void startAddAnimation(final RecyclerView.ViewHolder holder) {
        final View view = holder.itemView;
        final ViewPropertyAnimator animation = view.animate();
        runningAdds.add(holder);
        overrideAddAnimator(animation);
        animation.setDuration(getAddDuration()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                dispatchAddStarting(holder);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                resetAddAnimationProperty(holder);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animation.setListener(null);
                resetAddAnimationProperty(holder);
                runningAdds.remove(holder);
                dispatchAddFinished(holder);
                // Fires the all-finished callback only when no add, remove, move or change is
                // left.
                if (!isRunning()) {
                    dispatchAnimationsFinished();
                }
            }
        }).start();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        // Cancelling a running add ends it through its listener, which resets the view, removes it
        // from runningAdds and dispatches add-finished.
        holder.itemView.animate().cancel();
        if (pendingAdds.remove(holder)) {
            resetAddAnimationProperty(holder);
            dispatchAddFinished(holder);
        }
        super.endAnimation(holder);
    }

    @Override
    public void endAnimations() {
        for (int i = pendingAdds.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = pendingAdds.remove(i);
            resetAddAnimationProperty(holder);
            dispatchAddFinished(holder);
        }
        // Walks backwards because each cancel runs onAnimationEnd, which removes that holder from
        // runningAdds.
        for (int i = runningAdds.size() - 1; i >= 0; i--) {
            runningAdds.get(i).itemView.animate().cancel();
        }
        super.endAnimations();
    }

    @Override
    public boolean isRunning() {
        return !pendingAdds.isEmpty() || !runningAdds.isEmpty() || super.isRunning();
    }
}
