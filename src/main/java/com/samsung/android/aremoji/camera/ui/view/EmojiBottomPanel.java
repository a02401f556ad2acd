/*
 * Bottom control panel of the camera screen: a snapping mode selector list between a gallery
 * thumbnail and a switch-camera button. Button clicks and mode snaps go out to the presenter, and
 * the presenter drives the panel back through the View contract for thumbnails, button state,
 * visibility and snapping. Flex-mode changes rework the selector width, side margins and
 * background. The stored flexMode lets later orientation changes reapply margins and background. A
 * stored preview rectangle decides whether the focused mode gets a dark or a light background.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCharacteristics;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.EmojiBottomPanelContract;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.listener.ModeSelectorItemClickListener;
import com.samsung.android.aremoji.camera.plugin.ModeContent;
import com.samsung.android.aremoji.camera.ui.view.adapter.ModeSelectorAdapter;
import com.samsung.android.aremoji.camera.util.AnimationUtil;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.LayoutUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.databinding.CameraEmojiBottomPanelBinding;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.view.animation.SineInOut60;

public class EmojiBottomPanel extends ConstraintLayout implements EmojiBottomPanelContract.View, ModeSelector.SnapListener,
        ModeSelectorItemClickListener, View.OnClickListener {
    /**
     * Dereferenced without a check in onClick and onSnapped, so setPresenter must run before the
     * user can tap or scroll.
     */
    private EmojiBottomPanelContract.Presenter presenter;
    private CameraEmojiBottomPanelBinding binding;
    /**
     * Null until onPreviewLayoutChanged first runs; it is read only by
     * updateFocusedModeBackground.
     */
    private Rect previewRect;
    private ModeSelectorAdapter modeSelectorAdapter;
    // 0: bottom, 1: capture and view, 2: capture only
    private int flexMode = CameraFlexStateManager.NONE;

    public EmojiBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmojiBottomPanel(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = CameraEmojiBottomPanelBinding.inflate(inflater, this, true);
        binding.buttonSettingsBarGallery.setOnClickListener(this);
        binding.buttonSettingsBarSwitchCamera.setOnClickListener(this);

        // Tablet UX starts with the gallery and switch buttons hidden. With an under-display
        // camera on the main display, the switch button is also disabled, and tablet devices get a
        // transparent background.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            binding.buttonSettingsBarGallery.setVisibility(View.GONE);
            binding.galleryFrame.setVisibility(View.GONE);
            binding.buttonSettingsBarSwitchCamera.setVisibility(View.GONE);

            if (Feature.SUPPORT_UNDER_DISPLAY_CAMERA && FoldUtil.isMainLcd(getContext())) {
                disableSwitchCameraButton();
            }

            if (Feature.DEVICE_TABLET) {
                binding.bottomPanelLayout.setBackgroundColor(getContext().getColor(android.R.color.transparent));
            }
        }

        // Taps on adapter items come back through onModeItemClick, which snaps the list. Each snap
        // then reaches onSnapped, which tells the presenter.
        modeSelectorAdapter = new ModeSelectorAdapter(ModeContent.ITEMS);
        modeSelectorAdapter.setOnClickListener(this);
        binding.modeSelectorList.setAdapter(modeSelectorAdapter);
        binding.modeSelectorList.setSnapListener(this);
    }

    private void updateBottomPanelBackground(boolean isLandscape) {
        // Transparent only when flexMode is FLEX_MODE in landscape; portrait or any other mode
        // uses the selector background colour.
        int bottomPanelBackgroundColor = (flexMode == CameraFlexStateManager.FLEX_MODE && isLandscape)
                ? android.R.color.transparent : R.color.mode_selector_background_color;
        binding.bottomPanelLayout.setBackgroundColor(getContext().getColor(bottomPanelBackgroundColor));
    }

    private void updateBottomPanelMargins(boolean isLandscape) {
        int margin = 0;
        // In landscape only CAPTURE_VIEW gets a side margin, and every other mode gets 0. In
        // portrait the flex start margin always applies.
        if (isLandscape) {
            margin = (flexMode == CameraFlexStateManager.CAPTURE_VIEW)
                    ? (int) getResources()
                    .getDimension(R.dimen.capture_and_view_mode_landscape_bottom_panel_side_margin) : 0;
        } else {
            margin = (int) getResources().getDimension(R.dimen.flex_mode_bottom_panel_item_start_margin);
        }

        // Gallery Frame
        MarginLayoutParams galleryFrameParams = (MarginLayoutParams) binding.galleryFrame.getLayoutParams();
        // The gallery items take a start margin and the switch button an end margin, so both sides
        // are inset by the same amount.
        galleryFrameParams.setMarginStart(margin);
        binding.galleryFrame.setLayoutParams(galleryFrameParams);

        // Gallery Button
        MarginLayoutParams galleryButtonParams = (MarginLayoutParams) binding.buttonSettingsBarGallery.getLayoutParams();
        galleryButtonParams.setMarginStart(margin);
        binding.buttonSettingsBarGallery.setLayoutParams(galleryButtonParams);

        // SwitchCamera Button
        MarginLayoutParams switchButtonParams =
            (MarginLayoutParams) binding.buttonSettingsBarSwitchCamera.getLayoutParams();
        switchButtonParams.setMarginEnd(margin);
        binding.buttonSettingsBarSwitchCamera.setLayoutParams(switchButtonParams);
    }

    private void updateModeSelectorWidth(boolean isCaptureOnly) {
        int modeSelectorWidth;
        // The capture-only path hides all three side controls and uses a fixed selector width from
        // resources.
        if (isCaptureOnly) {
            binding.buttonSettingsBarGallery.setVisibility(View.GONE);
            binding.galleryFrame.setVisibility(View.GONE);
            binding.buttonSettingsBarSwitchCamera.setVisibility(View.GONE);

            modeSelectorWidth = (int) getResources().getDimension(R.dimen.camera_mode_selector_width);
        } else {
            binding.buttonSettingsBarGallery.setVisibility(View.VISIBLE);
            binding.galleryFrame.setVisibility(View.VISIBLE);
            binding.buttonSettingsBarSwitchCamera.setVisibility(View.VISIBLE);

            // Half of the shorter screen side, minus two item sizes and two start margins. For
            // example, 1080 and 2400 px with a 120px item and a 30px margin give 540 - 240 - 60 =
            // 240.
            modeSelectorWidth = Math.min(ScreenUtil.getScreenWidthPixels(getContext()),
                    ScreenUtil.getScreenHeightPixels(getContext())) / 2
                    - (int) getResources().getDimension(R.dimen.bottom_panel_item_size) * 2
                    - (int) getResources().getDimension(R.dimen.bottom_panel_item_start_margin) * 2;
        }

        // Resolves to ConstraintLayout's LayoutParams, which the class inherits.
        LayoutParams modeSelectorListParams = (LayoutParams) binding.modeSelectorList.getLayoutParams();
        modeSelectorListParams.width = modeSelectorWidth;
        binding.modeSelectorList.setLayoutParams(modeSelectorListParams);
    }

    // Uses the dark background when the focused mode lies over the preview.
    private void updateFocusedModeBackground() {
        // The dark background is used when the focused mode view lies inside the preview area;
        // otherwise the light one is used.
        if (LayoutUtil.containsInArea(binding.modeSelectorList.getFocusedModeView(), previewRect)) {
            binding.modeSelectorList.setCurrentFocusedModeBgColor(R.drawable.mode_focused_button_bg_dark);
        } else {
            binding.modeSelectorList.setCurrentFocusedModeBgColor(R.drawable.mode_focused_button_bg_light);
        }
    }

    @Override
    public void setPresenter(EmojiBottomPanelContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPreviewLayoutChanged(Rect preview) {
        previewRect = preview;
        updateFocusedModeBackground();
    }

    @Override
    public void disableSwitchCameraButton() {
        // The button is hidden by alpha rather than visibility, so it keeps its place in the
        // constraints; disabling it makes it ignore taps.
        binding.buttonSettingsBarSwitchCamera.setAlpha(0.0f);
        binding.buttonSettingsBarSwitchCamera.setEnabled(false);
    }

    @Override
    public void enableSwitchCameraButton() {
        binding.buttonSettingsBarSwitchCamera.setAlpha(1.0f);
        binding.buttonSettingsBarSwitchCamera.setEnabled(true);
    }

    @Override
    public void showEmptyGalleryImage() {
        // Without a thumbnail, the frame shows the app icon; updateGalleryButton swaps the frame
        // image and sets the thumbnail instead.
        binding.buttonSettingsBarGallery.setImageDrawable(null);
        binding.galleryFrame.setImageResource(R.drawable.gallery_appicon);
    }

    @Override
    public void updateGalleryButton(Drawable drawable) {
        Log.v("EmojiBottomPanel", "updateGalleryButton");
        binding.galleryFrame.setImageResource(R.drawable.gallery_quickview);
        binding.buttonSettingsBarGallery.setImageDrawable(drawable);
    }

    @Override
    public void updateSwitchCameraContentDescription(int lensFacing) {
        // The description names the camera a tap switches to: a back lens gives the front-camera
        // title, and any other value gives the rear-camera title.
        binding.buttonSettingsBarSwitchCamera
                .setContentDescription(getResources().getString(lensFacing == CameraCharacteristics.LENS_FACING_BACK
                        ? R.string.switch_to_front_camera_title
                        : R.string.switch_to_rear_camera_title));
    }

    @Override
    public void startSwitchCameraAnimation() {
        // Spins the switch button with a sine in-out curve; the duration comes from an integer
        // resource.
        Animation rotateAnimation =
            AnimationUtil.getRotateAnimation(0, 360, binding.buttonSettingsBarSwitchCamera, new SineInOut60(),
                    getResources().getInteger(R.integer.animation_duration_switch_camera_button_rotation), 0);

        binding.buttonSettingsBarSwitchCamera.startAnimation(rotateAnimation);
    }

    @Override
    public void rotateView(float degree) {
        // On tablet UX these buttons do not turn with device rotation.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            return;
        }

        AnimationUtil.rotationAnimation(binding.buttonSettingsBarSwitchCamera, degree);
        AnimationUtil.rotationAnimation(binding.buttonSettingsBarGallery, degree);
        AnimationUtil.rotationAnimation(binding.galleryFrame, degree);
    }

    @Override
    public void handleFlexModeChanged(int flexMode, Rect previewRect) {
        this.flexMode = flexMode;

        // The list position is saved before the layout manager is rebuilt and restored after it.
        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            // Keep the list position while the layout manager is rebuilt.
            binding.modeSelectorList.saveLayoutInstanceState();

            // NONE takes the capture-only path (hidden buttons, fixed width). Every other mode
            // shows the buttons, computes the width and sets margins for the current device
            // orientation.
            if (this.flexMode != CameraFlexStateManager.NONE) {
                updateModeSelectorWidth(false);
                updateBottomPanelMargins(ScreenUtil.isDeviceLandscape(getContext()));
            } else {
                updateModeSelectorWidth(true);
            }

            updateBottomPanelBackground(ScreenUtil.isDeviceLandscape(getContext()));

            binding.modeSelectorList.updateLinearLayoutManager();
            binding.modeSelectorList.restoreLayoutInstanceState();
        }
    }

    @Override
    public void handleOrientationChanged(int orientation) {
        // Without tablet UX or with no flex mode there is nothing to relayout; otherwise margins
        // and background follow the new orientation.
        if (!ScreenUtil.isTabletUXSupported(getContext()) || flexMode == CameraFlexStateManager.NONE) {
            return;
        }

        updateBottomPanelMargins(orientation == Configuration.ORIENTATION_LANDSCAPE);
        updateBottomPanelBackground(orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void showView() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hideView() {
        // INVISIBLE keeps the panel's layout space, and isModeSelectorVisible then reports false.
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons register this listener; any other id is ignored.
        switch (view.getId()) {
            case R.id.button_settings_bar_switch_camera:
                presenter.handleSwitchCameraClicked();
                break;
            case R.id.button_settings_bar_gallery:
                presenter.handleGalleryClicked();
                break;
            default:
        }
    }

    @Override
    public void onModeItemClick(int mode) {
        Log.v("EmojiBottomPanel", "onModeItemClick");
        // A tap snaps the list with true as the second argument, while setSnap passes false.
        binding.modeSelectorList.setSnap(mode, true);
    }

    @Override
    public boolean isModeSelectorVisible() {
        return this.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onSnapped(int position) {
        presenter.handleModeSnapped(position);
    }

    @Override
    public void refreshModeList(boolean hidePlayItem) {
        modeSelectorAdapter.updateModeItem(hidePlayItem);
    }

    @Override
    public ImageView getImageThumbnailView() {
        return binding.galleryFrame;
    }

    @Override
    public void setScrollEnabled(boolean isEnabled) {
        // Both item clicks and scrolling are toggled, so neither path can change the mode while
        // disabled.
        modeSelectorAdapter.setClickable(isEnabled);
        binding.modeSelectorList.setScrollEnabled(isEnabled);
    }

    @Override
    public void setSnap(int position) {
        binding.modeSelectorList.setSnap(position, false);
    }
}
