/*
 * A panel that lists captured photos and videos over the camera preview and passes events between
 * its list and a presenter. The list widget in the binding holds the items. This view forwards
 * add, update, remove and selection calls to it, and routes image, share and delete taps from the
 * adapter back to the presenter, asking for confirmation before a delete. setPresenter must be
 * called before show, hide, collapse, expand or a delete confirmation, because these call the
 * presenter directly. The stored flex mode and the device orientation together decide whether the
 * list can be swiped, where the empty-state layout is constrained and whether the item count label
 * shows.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.CaptureViewContract;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.item.CaptureViewItem;
import com.samsung.android.aremoji.camera.ui.view.adapter.AttachedViewHolderController;
import com.samsung.android.aremoji.camera.ui.view.adapter.CaptureViewListAdapter;
import com.samsung.android.aremoji.camera.util.AnimationUtil;
import com.samsung.android.aremoji.camera.util.CaptureViewUtil;
import com.samsung.android.aremoji.camera.util.DialogUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.databinding.CaptureViewLayoutBinding;

import java.util.List;

public class CaptureView extends ConstraintLayout implements CaptureViewContract.View,
        CaptureViewListAdapter.ItemClickListener {
    private CaptureViewContract.Presenter presenter;
    private final Context context;

    /**
     * Set by handleFlexModeChanged; the layout changes only for FLEX_MODE together with landscape.
     */
    private int flexMode = CameraFlexStateManager.NONE;

    private CaptureViewLayoutBinding binding;

    /**
     * Held so that further delete taps are ignored while it shows, and so that dismissDeleteDialog
     * can close it.
     */
    private AlertDialog deleteDialog = null;

    /**
     * One shared Runnable instance lets removeCallbacks cancel the delayed empty-state reveal
     * posted by updateItemCount.
     */
    private final Runnable showNoItemLayoutRunnable = this::showNoItemLayout;

    /**
     * Makes the item count label move with the list's vertical scroll by translating it by the
     * negative scroll offset, e.g. an offset of 120 px puts it at -120.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // State seen at the previous callback, including DRAGGING written in place of SETTLING
        // during a fling.
        private int lastScrollState = RecyclerView.SCROLL_STATE_IDLE;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int newState = recyclerView.getScrollState();
            boolean changeTransYItemCount;

            if (binding.itemCount.getVisibility() == View.VISIBLE) {
                float transY = -recyclerView.computeVerticalScrollOffset();
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    // A settle that follows a drag is a fling. It is recorded as dragging, so the
                    // label keeps following for the whole fling.
                    if (lastScrollState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        newState = RecyclerView.SCROLL_STATE_DRAGGING;
                        changeTransYItemCount = true;
                    } else {
                        // Any other settle, such as a programmatic scroll, moves the label only
                        // when its current translation is above the target, that is, only
                        // downward.
                        changeTransYItemCount = binding.itemCount.getTranslationY() < transY;
                    }
                } else {
                    // While dragging or idle, the label follows unless the layout manager is
                    // running a smooth scroll.
                    changeTransYItemCount = recyclerView.getLayoutManager() != null
                            && !recyclerView.getLayoutManager().isSmoothScrolling();
                }

                if (changeTransYItemCount) {
                    binding.itemCount.setTranslationY(transY);
                }
            }
            lastScrollState = newState;
        }
    };

    public CaptureView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public CaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    private void makeVisible() {
        binding.getRoot().setVisibility(View.VISIBLE);
    }

    private void makeInvisible() {
        binding.getRoot().setVisibility(View.INVISIBLE);
    }

    private void showNoItemLayout() {
        binding.noItemLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void setPresenter(CaptureViewContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void rotateView(float degree) {
    }

    @Override
    public void handleFlexModeChanged(int flexMode, Rect cameraBounds) {
        this.flexMode = flexMode;
        updateCaptureViewLayout();
    }

    @Override
    public void handleOrientationChanged(int orientation) {
        updateCaptureViewLayout();
        updateItemCountMargin();
    }

    /**
     * Moves CaptureView to the left, out of the screen, with the collapse animation.
     */
    @Override
    public void collapseView() {
        // The panel starts from 0 and moves left by half the longer screen side, e.g. -1170 px on
        // a 1080×2340 screen, so it travels the same distance in either orientation.
        // presenter.onHide is called right away, not when the animation ends.
        binding.getRoot().setTranslationX(0f);
        AnimationUtil.startCollapseCaptureViewAnimation(getContext(), binding.getRoot(),
                -1 * Math.max(ScreenUtil.getScreenWidthPixels(context),
                        ScreenUtil.getScreenHeightPixels(context)) / 2f);
        presenter.onHide();
    }

    @Override
    public void dismissDeleteDialog() {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    @Override
    public void expandView() {
        // The panel starts half a screen width off to the left and the expand animation brings it
        // in; the presenter gets onShow before the view turns visible.
        binding.getRoot().setTranslationX(
                -1 * ScreenUtil.getScreenWidthPixels(getContext()) / 2f);
        binding.getRoot().setAlpha(1f);
        presenter.onShow();
        binding.getRoot().setVisibility(View.VISIBLE);
        AnimationUtil.startExpandCaptureViewAnimation(getContext(), binding.getRoot());
    }

    @Override
    public void hideView() {
        // Checking visibility first stops presenter.onHide from firing again for a panel that is
        // already hidden. The zero-length animation sets alpha to 0 and then makes the root
        // invisible.
        if (binding.getRoot().getVisibility() == View.VISIBLE) {
            binding.getRoot().animate().alpha(0f).setDuration(0)
                    .withEndAction(this::makeInvisible).start();
            presenter.onHide();
        }
    }

    /**
     * Set as the show listener only for permanent deletes, so red text marks the action that
     * cannot be undone; moves to the trash keep the default color.
     */
    private void tintPositiveButton(DialogInterface dialog) {
        Button positiveButton = deleteDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveButton != null) {
            positiveButton.setTextColor(getResources()
                    .getColor(R.color.theme_functional_red, null));
        }
    }

    private void updateItemCountMargin() {
        ConstraintLayout.LayoutParams itemCountLayoutParams =
                (ConstraintLayout.LayoutParams) binding.itemCount.getLayoutParams();
        // Start and bottom margins come from resources; top and end are set to 0.
        itemCountLayoutParams.setMargins(getResources()
                .getDimensionPixelOffset(R.dimen.capture_view_item_count_text_margin_start), 0, 0,
                getResources().getDimensionPixelOffset(R.dimen.capture_view_item_count_text_margin_bottom));
    }

    @Override
    public void updateCaptureViewLayout() {
        Log.i("CaptureView", "updateCaptureViewLayout");
        // Swiping is enabled only in flex mode on a landscape device.
        binding.list.setSwipeableListView(
                flexMode == CameraFlexStateManager.FLEX_MODE && ScreenUtil.isDeviceLandscape(getContext()));

        ConstraintSet set = new ConstraintSet();
        // The current constraints are cloned, the guidelines and empty-layout edges are changed,
        // and the result is applied back. applyGuidelineConstraints must run before applyTo for
        // its changes to take effect.
        set.clone(binding.captureAndViewLayout);

        if (ScreenUtil.isDeviceLandscape(getContext())) {
            // getFraction with a base and pbase of 1 returns the resource fraction unchanged,
            // which is used as the guideline percent.
            set.setGuidelinePercent(binding.previewTopGuideline.getId(), getResources().getFraction(R.fraction.top_guide_line_capture_view_land, 1, 1));
            set.setGuidelinePercent(binding.previewBottomGuideline.getId(), getResources().getFraction(R.fraction.bottom_guide_line_capture_view_land, 1, 1));
        } else {
            set.setGuidelinePercent(binding.previewTopGuideline.getId(), getResources().getFraction(R.fraction.top_guide_line_capture_view, 1, 1));
            set.setGuidelinePercent(binding.previewBottomGuideline.getId(), getResources().getFraction(R.fraction.bottom_guide_line_capture_view, 1, 1));
        }
        applyGuidelineConstraints(set);
        set.applyTo(binding.captureAndViewLayout);
    }

    private void applyGuidelineConstraints(ConstraintSet set) {
        // In flex landscape the empty-state layout spans the full parent height; otherwise it is
        // bounded by the preview guidelines.
        if (flexMode == CameraFlexStateManager.FLEX_MODE && ScreenUtil.isDeviceLandscape(getContext())) {
            set.connect(binding.noItemLayout.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID,
                    ConstraintSet.TOP);
            set.connect(binding.noItemLayout.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID,
                    ConstraintSet.BOTTOM);
        } else {
            set.connect(binding.noItemLayout.getId(), ConstraintSet.TOP, binding.previewTopGuideline.getId(),
                    ConstraintSet.TOP);
            set.connect(binding.noItemLayout.getId(), ConstraintSet.BOTTOM, binding.previewBottomGuideline.getId(),
                    ConstraintSet.BOTTOM);
        }
    }

    /**
     * Passed as the cancel button listener, so cancelling only closes the dialog.
     */
    private static void ignoreDialogCancel(DialogInterface dialog, int which) {
        // Ignore dialog cancel
    }

    @Override
    public void updateItemCount(int photoCount, int videoCount) {
        Log.d("CaptureView",
                "updateItemCount, photoSize : " + photoCount + ", videoSize : " + videoCount);
        int totalCount = photoCount + videoCount;
        // The label stays hidden in flex landscape even when items exist, e.g. 3 photos and 1
        // video there give a total of 4 but no label.
        if (totalCount > 0 && !(flexMode == CameraFlexStateManager.FLEX_MODE
                && ScreenUtil.isDeviceLandscape(getContext()))) {
            updateItemCountMargin();
            binding.itemCount.setVisibility(VISIBLE);
        } else {
            binding.itemCount.setVisibility(GONE);
        }

        if (totalCount > 0) {
            // Cancels any pending empty-state reveal from an earlier zero count, so it cannot
            // appear over the new items.
            removeCallbacks(showNoItemLayoutRunnable);
            binding.noItemLayout.setVisibility(GONE);
            binding.itemCount.setText(
                    CaptureViewUtil.getItemCountString(getContext(), photoCount, videoCount));
        } else {
            // With zero items, the old count text is kept but hidden, and the empty layout appears
            // 250 ms later unless a positive count comes first.
            postDelayed(showNoItemLayoutRunnable, 250);
        }
    }

    private void initView(Context context) {
        // Inflated straight into this layout; the root stays invisible until showView or
        // expandView.
        binding = CaptureViewLayoutBinding.inflate(LayoutInflater.from(context), this, true);
        binding.getRoot().setVisibility(INVISIBLE);
        binding.list.initializeList();
        // This listener is added here and removed only in clear.
        binding.list.getVerticalRecyclerView().addOnScrollListener(scrollListener);
    }

    @Override
    public void clear() {
        binding.list.getVerticalRecyclerView().removeOnScrollListener(scrollListener);
        binding.list.clear();
    }

    @Override
    public void initAdapter(AttachedViewHolderController holderController) {
        CaptureViewListAdapter adapter =
                new CaptureViewListAdapter(context, holderController, this);
        binding.list.setAdapter(adapter);
    }

    @Override
    public int getCount() {
        return binding.list.getItemCount();
    }

    @Override
    public void addItem(CaptureViewItem item) {
        binding.list.addItem(item);
    }

    @Override
    public void updateItems(List<CaptureViewItem> items) {
        binding.list.updateItems(items);
    }

    @Override
    public void removeItem(CaptureViewItem item, int index) {
        binding.list.removeItem(item, index);
    }

    @Override
    public void deselectItems() {
        binding.list.deselectItems();
    }

    @Override
    public void clearView() {
        binding.list.clearView();
    }

    @Override
    public void showView() {
        // Any running collapse or expand animator is cleared first so it cannot overwrite the
        // reset translation and alpha.
        AnimationUtil.clearCaptureViewAnimator(binding.getRoot());
        binding.getRoot().setTranslationX(0f);
        binding.getRoot().setAlpha(1f);
        presenter.onShow();
        // makeVisible runs as the fade starts, so a root left invisible by hideView appears again.
        binding.getRoot().animate().alpha(1f).setDuration(300).withStartAction(this::makeVisible)
                .start();
    }

    @Override
    public void onImageClicked(ImageView imageView, CaptureViewItem item) {
        presenter.onImageClicked(imageView, item);
    }

    @Override
    public void onShareClicked(CaptureViewItem item) {
        presenter.onShareClicked(item);
    }

    @Override
    public void onDeleteClicked(CaptureViewItem item) {
        Log.i("CaptureView",
                "onDeleteClicked : uri = " + item.getUri() + ", path = " + item.getFilePath());
        //ignore click event, if dialog is showing
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }

        String message;
        boolean isGalleryTrashOn = CaptureViewUtil.isGalleryTrashOn(getContext());
        if (isGalleryTrashOn) {
            // Trash wording is used when the gallery trash setting is on and delete wording
            // otherwise; whether the item is an image or a video picks the noun.
            message = item.isImage() ?
                    getContext().getString(R.string.capture_view_move_this_image_to_the_trash) :
                    getContext().getString(R.string.capture_view_move_this_video_to_the_trash);
        } else {
            message = item.isImage() ?
                    getContext().getString(R.string.capture_view_delete_image) :
                    getContext().getString(R.string.capture_view_delete_video);
        }
        // The positive button goes through onDeleteConfirmed to the presenter; the negative button
        // does nothing.
        deleteDialog = DialogUtil.createAlertDialog(getContext(),
                null,
                message,
                (dialog, which) -> onDeleteConfirmed(item, dialog, which),
                CaptureView::ignoreDialogCancel,
                isGalleryTrashOn ? R.string.capture_view_move_to_trash : R.string.delete,
                android.R.string.cancel);
        if (!isGalleryTrashOn) {
            deleteDialog.setOnShowListener(this::tintPositiveButton);
        }

        deleteDialog.show();
    }

    private void onDeleteConfirmed(CaptureViewItem item, DialogInterface dialog, int which) {
        // Only the item is used; the dialog and button index are ignored.
        presenter.onDeleteClicked(item);
    }
}
