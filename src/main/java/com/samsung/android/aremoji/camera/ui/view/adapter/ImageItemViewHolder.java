/*
 * Shows an image item in the capture view. On initialize it starts an ImageDataLoader into its
 * ZoomImageView, and on clear it cancels that loader and clears the view. When selection finishes
 * it starts a 10-second timer that drops the selection; when deselection starts it cancels the
 * timer.
 */
package com.samsung.android.aremoji.camera.ui.view.adapter;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.plugin.captureview.DataLoader;
import com.samsung.android.aremoji.camera.plugin.captureview.ImageDataLoader;
import com.samsung.android.aremoji.camera.widget.ZoomImageView;

public class ImageItemViewHolder extends CaptureViewItemViewHolder {

    private final ZoomImageView imageView;
    private DataLoader dataLoader;
    /**
     * Runs for 10 seconds and ticks each second. A tick drops the selection early if the item is
     * still selected but is now selectable. At the end the selection is dropped if it is still
     * set.
     */
    private final CountDownTimer selectionTimer = new CountDownTimer(10000, 1000) {
        @Override
        public void onTick(final long millisUntilFinished) {

            if (getStateHelper().isSelectable() || !getStateHelper().isSelected()) {
                return;
            }

            getStateHelper().setSelected(false);
        }

        @Override
        public void onFinish() {

            if (!getStateHelper().isSelected()) {
                return;
            }

            getStateHelper().setSelected(false);
        }
    };

    public ImageItemViewHolder(final View itemView, final CaptureViewListAdapter.ItemClickListener clickListener,
                               final CaptureViewListAdapter.InteractionListener interactionListener, final CaptureViewListAdapter.StateChangeListener stateChangeListener) {

        super(itemView, clickListener, interactionListener, stateChangeListener);

        imageView = itemView.findViewById(R.id.imageView);
    }

    @Override
    protected void onClear() {
        // The loader is null until onInitialize has run once.
        if (dataLoader != null) {
            dataLoader.cancel();
        }

        imageView.clear();
    }

    @Override
    public void onDeselectStart() {

        super.onDeselectStart();

        selectionTimer.cancel();
    }

    @Override
    protected void onInitialize() {

        dataLoader = new ImageDataLoader(imageView, getCurrentItem());

        dataLoader.load();
    }

    @Override
    public void onSelectEnd() {

        super.onSelectEnd();

        // Restarts the timer on each selection end, so the 10 seconds count from the latest
        // selection.
        selectionTimer.start();
    }

    @Override
    protected ImageView getImageView() {
        return imageView;
    }
}
