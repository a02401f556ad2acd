/*
 * Builds the action bar over the camera preview. It holds a cover-screen preview button (fold or
 * flip variant) and a capture-and-view button, and forwards taps to a presenter through data
 * binding. The stored flex mode decides the capture-and-view icon and its spoken description. Flex
 * and orientation callbacks reposition the buttons through refreshFlexModeLayout. Visibility of
 * each button depends on feature flags and on FoldUtil checks, so most methods touch only the
 * variant enabled on the device.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.PreviewActionBarContract;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.util.AnimationUtil;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.databinding.CameraPreviewActionBarViewBinding;
import com.samsung.android.camera.feature.Feature;

/**
 * Title : PreviewActionBar.<br/>
 * Description : Action Bar view which belongs to Preview View.<br/>
 */
public class PreviewActionBar extends RelativeLayout implements PreviewActionBarContract.View {
    // Data binding
    private CameraPreviewActionBarViewBinding binding;
    /**
     * Last mode from handleFlexModeChanged. Until that call it holds Java's default 0, and that is
     * what initView's updateCaptureAndViewButton compares with NONE.
     */
    private int flexMode;

    /**
     * Instantiates a new PreviewActionBar.
     *
     * @param context the context.
     */
    public PreviewActionBar(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Instantiates a new PreviewActionBar.
     *
     * @param context the context.
     * @param attrs   the attrs.
     */
    public PreviewActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * It is a method for building cover screen button accessibility content description.
     *
     * @param isMainScreenMode whether the cover screen preview is on.
     */
    private CharSequence buildSubScreenDescription(boolean isMainScreenMode) {
        // Produces "<cover screen title>, <state word>, <opposite action word>, <button word>".
        // When on, the state is the on string with the turn-off string; when off, the off string
        // with the turn-on string.
        StringBuilder contentDescription = new StringBuilder();
        contentDescription.append(getContext().getString(R.string.Title_CoverScreenPreview));
        if (isMainScreenMode) {
            contentDescription
                    .append(", ")
                    .append(getContext().getString(R.string.OPTION_ON))
                    .append(", ")
                    .append(getContext().getString(R.string.turn_off));
        } else {
            contentDescription
                    .append(", ")
                    .append(getContext().getString(R.string.OPTION_OFF))
                    .append(", ")
                    .append(getContext().getString(R.string.turn_on));
        }
        contentDescription.append(", ").append(getContext().getString(R.string.button));

        return contentDescription;
    }

    /**
     * It is a method for initializing layout.
     *
     * @param context the context.
     */
    private void initView(Context context) {
        binding = CameraPreviewActionBarViewBinding.inflate(LayoutInflater.from(context), this, true);

        if (Feature.SUPPORT_SUB_SCREEN_PRESENTATION) {
            // The fold button is used only on the main display; otherwise the flip variant is used
            // when that feature is present.
            if (Feature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FOLD_DEVICE && FoldUtil.isMainLcd(context)) {
                binding.foldSubScreenButton.setVisibility(VISIBLE);
            } else if (Feature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FLIP_DEVICE) {
                binding.flipSubScreenButton.setVisibility(VISIBLE);

                int actionBarHeight = (int) getResources().getDimension(R.dimen.actionbar_height);
                int flipCoverScreenButtonHeight = (int) getResources().getDimension(R.dimen.actionbar_item_flip_cover_screen_button_width);

                // The flip button can be taller than the action bar, so its container is grown to
                // the button height. For example, an action bar of 56 with a button of 64 sets the
                // container height to 64.
                if (actionBarHeight < flipCoverScreenButtonHeight) {
                    MarginLayoutParams params = (MarginLayoutParams) binding.layoutSubScreenButton.getLayoutParams();
                    params.height = flipCoverScreenButtonHeight;
                    binding.layoutSubScreenButton.setLayoutParams(params);
                }
            }
        }

        if (FoldUtil.isCaptureAndViewSupported(context)) {
            // The icon and description are set before the button becomes visible, so it never
            // shows an unset state.
            updateCaptureAndViewButton();
            binding.captureAndViewButton.setVisibility(VISIBLE);
        }
    }

    private void updateCaptureAndViewButton() {
        int captureAndViewButtonIconId;
        StringBuilder contentDescription = new StringBuilder();
        contentDescription.append(getContext().getString(R.string.capture_and_view_button));
        // Any flex mode other than NONE counts as on, and the description then offers turning it
        // off.
        if (flexMode != CameraFlexStateManager.NONE) {
            captureAndViewButtonIconId = R.drawable.ic_capture_view_on;
            contentDescription
                    .append(", ")
                    .append(getContext().getString(R.string.OPTION_ON))
                    .append(", ")
                    .append(getContext().getString(R.string.turn_off));
        } else {
            captureAndViewButtonIconId = R.drawable.ic_capture_view_off;
            contentDescription
                    .append(", ")
                    .append(getContext().getString(R.string.OPTION_OFF))
                    .append(", ")
                    .append(getContext().getString(R.string.turn_on));
        }

        binding.captureAndViewButton.setImageResource(captureAndViewButtonIconId);
        binding.captureAndViewButton.setContentDescription(contentDescription);
    }

    private void setCaptureAndViewTopMargin(int captureAndViewTopMargin) {
        MarginLayoutParams params = (MarginLayoutParams) binding.layoutCaptureAndViewButton.getLayoutParams();
        params.topMargin = captureAndViewTopMargin;
        binding.layoutCaptureAndViewButton.setLayoutParams(params);
        binding.layoutCaptureAndViewButton.requestLayout();
    }

    private void setSubScreenTopMargin(int subscreenTopMargin) {
        MarginLayoutParams params = (MarginLayoutParams) binding.layoutSubScreenButton.getLayoutParams();
        params.topMargin = subscreenTopMargin;
        binding.layoutSubScreenButton.setLayoutParams(params);
        binding.layoutSubScreenButton.requestLayout();
    }

    @Override
    public void changeSubScreenButtonIcon(boolean isMainScreenMode) {
        if (Feature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FOLD_DEVICE) {
            binding.foldSubScreenButton.setContentDescription(buildSubScreenDescription(isMainScreenMode));
            binding.foldSubScreenButton.setImageResource(isMainScreenMode ? R.drawable.fold_cover_screen_on
                    : R.drawable.fold_cover_screen_off);
        } else if (Feature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FLIP_DEVICE) {
            binding.flipSubScreenButton.setContentDescription(buildSubScreenDescription(isMainScreenMode));
            binding.flipSubScreenButton.setImageResource(isMainScreenMode ? R.drawable.flip_cover_screen_on
                    : R.drawable.flip_cover_screen_off);
        }
    }

    @Override
    public void handleFlexModeChanged(int mode, Rect reactFlex) {
        flexMode = mode;

        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            refreshFlexModeLayout(mode);
            updateCaptureAndViewButton();
        }
    }

    @Override
    public void handleOrientationChanged(int orientation) {
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            refreshFlexModeLayout(flexMode);
        }
    }

    @Override
    public void refreshFlexModeLayout(int flexMode) {
        // The same start margin is applied below as the capture button's start margin and the fold
        // button's end margin, on every call whatever device support is present.
        final int marginStart = (int) getResources().getDimension(R.dimen.actionbar_item_start_margin);
        if (FoldUtil.isCaptureAndViewSupported(getContext())) {
            int captureAndViewButtonTopMargin = 0;
            // In landscape, the buttons are dropped below the flex action bar and centred within a
            // quick-settings-height band: barHeight + (quickSettingsHeight − buttonWidth)/2. For
            // example, 100 + (60 − 40)/2 = 110 px. In portrait the margin is 0.
            if (ScreenUtil.isDeviceLandscape(getContext())) {
                captureAndViewButtonTopMargin = getResources().getDimensionPixelSize(R.dimen.flex_mode_capture_view_actionbar_height_landscape)
                        + (getResources().getDimensionPixelSize(R.dimen.quick_settings_height) - getResources().getDimensionPixelSize(R.dimen.actionbar_item_button_width)) / 2;
            }
            setCaptureAndViewTopMargin(captureAndViewButtonTopMargin);
            // The cover-screen container gets the same top margin, so both buttons stay level.
            setSubScreenTopMargin(captureAndViewButtonTopMargin);
        }

        MarginLayoutParams params = (MarginLayoutParams) binding.captureAndViewButton.getLayoutParams();
        params.setMarginStart(marginStart);
        binding.captureAndViewButton.setLayoutParams(params);

        params = (MarginLayoutParams) binding.foldSubScreenButton.getLayoutParams();
        params.setMarginEnd(marginStart);
        binding.foldSubScreenButton.setLayoutParams(params);
    }

    @Override
    public void rotateView(float currentRotation) {
        // On tablets rotation is handled by updateLayoutDirection instead; on phones only the flip
        // cover-screen button is animated.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            return;
        }
        AnimationUtil.rotationAnimation(binding.flipSubScreenButton, currentRotation);
    }

    @Override
    public void showCaptureAndViewButton(boolean isForegroundCameraMode) {
        if (FoldUtil.isCaptureAndViewSupported(getContext())) {
            // INVISIBLE keeps the button's space, so neighbouring action bar items do not shift.
            binding.captureAndViewButton.setVisibility(isForegroundCameraMode ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void showSubScreenButton(boolean isForegroundCameraMode) {
        // The button choice follows the same rules as initView, so the button that was made
        // visible there is the one toggled here.
        if (Feature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FOLD_DEVICE && FoldUtil.isMainLcd(getContext())) {
            binding.foldSubScreenButton.setVisibility(isForegroundCameraMode ? View.VISIBLE : View.INVISIBLE);
        } else if (Feature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FLIP_DEVICE) {
            binding.flipSubScreenButton.setVisibility(isForegroundCameraMode ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void updateLayoutDirection() {
        // Despite the method's name, this rotates the fold cover-screen button: −90° in reverse
        // landscape, 90° in landscape, 0° in portrait. It applies only on tablets on the main
        // display.
        if (ScreenUtil.isTabletUXSupported(getContext()) && Feature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FOLD_DEVICE
                && FoldUtil.isMainLcd(getContext())) {
            if (ScreenUtil.isDeviceLandscape(getContext())) {
                if (ScreenUtil.isReverseLandscape(getContext())) {
                    binding.foldSubScreenButton.setRotation(-90.f);
                } else {
                    binding.foldSubScreenButton.setRotation(90.f);
                }
            } else {
                binding.foldSubScreenButton.setRotation(0.f);
            }
        }
    }

    @Override
    public void setPresenter(PreviewActionBarContract.Presenter presenter) {
        // The presenter is handed to the binding so the layout's button handlers can reach it.
        binding.setPresenter(presenter);
    }

    @Override
    public void hideView() {
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void showView() {
        setVisibility(View.VISIBLE);
    }

}
