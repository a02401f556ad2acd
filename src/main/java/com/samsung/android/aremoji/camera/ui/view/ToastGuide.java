/*
 * A camera overlay that shows three kinds of guide over the preview: a text toast and an image
 * toast that close on their own, and a tips toast that closes through its button. The overlay sets
 * its own height and top margin from the screen height minus dimension resources. Which dimensions
 * are used depends on tablet UX, flexMode and landscape. On phones in a flex mode, previewRect
 * sets the size instead. The fields flexMode, rotation and previewRect are written by
 * handleFlexModeChanged, rotateView and onPreviewLayoutChanged, and are read by the layout,
 * translation and background methods. showCameraToastGuide always clears every guide before it
 * shows one.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.ToastGuideContract;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.LayoutUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.databinding.CameraToastGuideViewBinding;
import com.samsung.android.camera.feature.Feature;

public class ToastGuide extends ConstraintLayout implements ToastGuideContract.View {
    /**
     * This is one Runnable instance held in a field. The instance posted in showCameraToastGuide
     * is then the same one that removeCallbacks cancels in hideAllCameraToastGuide, which a fresh
     * method reference would not be.
     */
    private final Runnable autoCloseTask = this::hideAutoCloseToastGuide;
    private CameraToastGuideViewBinding binding;
    /**
     * Holds degrees cut down from rotateView's float. updateToastTranslations treats 0 and 90
     * apart, and any other value takes the negated X shift.
     */
    private int rotation;
    /**
     * Set on every onPreviewLayoutChanged, but by handleFlexModeChanged only when the mode is not
     * NONE. Otherwise the earlier rectangle stays.
     */
    private Rect previewRect;

    private int flexMode = CameraFlexStateManager.NONE;

    public ToastGuide(Context context) {
        super(context);
        initViews(context);
    }

    public ToastGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Hides only the tips toast. The auto-close toasts and any pending autoCloseTask are left as
     * they are.
     */
    private void onCloseClicked(final View v) {
        hideManualCloseToastGuide();
    }

    @Override
    public void hideView() {
        // INVISIBLE rather than GONE, so the overlay keeps its place in the parent layout.
        setVisibility(View.INVISIBLE);
    }

    /**
     * Works out the free vertical space in pixels by subtracting the bars stacked around the guide
     * from the screen height. For example, on a tablet with no flex mode, a screen of 2000, action
     * bar of 100, mode selector of 150 and selector margin of 50 give 1700.
     */
    private float getToastGuideLayoutHeight() {
        float toastGuideLayoutHeight;
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            // In landscape flex mode the guide takes the upper half, so 2000 gives 1000.
            if (flexMode == CameraFlexStateManager.FLEX_MODE
                    && ScreenUtil.isDeviceLandscape(getContext())) {
                toastGuideLayoutHeight = ScreenUtil.getScreenHeightPixels(getContext()) / 2.0f;
            } else if (flexMode == CameraFlexStateManager.CAPTURE_VIEW
                    || (flexMode == CameraFlexStateManager.FLEX_MODE
                    && !ScreenUtil.isDeviceLandscape(getContext()))) {
                // In landscape the action bar item button width is subtracted where portrait
                // subtracts the action bar height. Quick settings, the emoji panel and the mode
                // selector are then removed as on phones.
                toastGuideLayoutHeight = ScreenUtil.getScreenHeightPixels(getContext())
                        - (ScreenUtil.isDeviceLandscape(getContext())
                        ? getResources().getDimension(R.dimen.actionbar_item_button_width)
                        : getResources().getDimension(R.dimen.actionbar_height))
                        - getResources().getDimension(R.dimen.quick_settings_height)
                        - getResources().getDimension(R.dimen.emoji_panel_area_height)
                        - getResources().getDimension(R.dimen.emoji_panel_bottom_margin)
                        - getResources().getDimension(R.dimen.camera_mode_selector_height)
                        - getResources().getDimension(R.dimen.camera_mode_selector_margin_bottom);
            } else {
                // Tablet with no flex mode: only the action bar and the mode selector block are
                // subtracted.
                toastGuideLayoutHeight = ScreenUtil.getScreenHeightPixels(getContext())
                        - getResources().getDimension(R.dimen.actionbar_height)
                        - getResources().getDimension(R.dimen.camera_mode_selector_height)
                        - getResources().getDimension(R.dimen.camera_mode_selector_margin_bottom);
            }
        } else {
            // Phone layout: every bar above and below the preview area is subtracted.
            toastGuideLayoutHeight = ScreenUtil.getScreenHeightPixels(getContext())
                    - getResources().getDimension(R.dimen.actionbar_height)
                    - getResources().getDimension(R.dimen.quick_settings_height)
                    - getResources().getDimension(R.dimen.emoji_panel_area_height)
                    - getResources().getDimension(R.dimen.emoji_panel_bottom_margin)
                    - getResources().getDimension(R.dimen.camera_mode_selector_height)
                    - getResources().getDimension(R.dimen.camera_mode_selector_margin_bottom);
        }
        return toastGuideLayoutHeight;
    }

    /**
     * Mirrors the branches of getToastGuideLayoutHeight, so each case's top margin equals the
     * parts above the guide that the height calculation subtracted.
     */
    private float getToastGuideLayoutTopMargin() {
        float toastGuideLayoutTopMargin;
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            if (flexMode == CameraFlexStateManager.FLEX_MODE
                    && ScreenUtil.isDeviceLandscape(getContext())) {
                // The half-screen guide starts at the very top.
                toastGuideLayoutTopMargin = 0;
            } else if (flexMode == CameraFlexStateManager.CAPTURE_VIEW
                    || (flexMode == CameraFlexStateManager.FLEX_MODE
                    && !ScreenUtil.isDeviceLandscape(getContext()))) {
                toastGuideLayoutTopMargin =
                        (ScreenUtil.isDeviceLandscape(getContext())
                                ? getResources().getDimension(R.dimen.actionbar_item_button_width)
                                : getResources().getDimension(R.dimen.actionbar_height))
                                + getResources().getDimension(R.dimen.quick_settings_height);
            } else {
                toastGuideLayoutTopMargin = getResources().getDimension(R.dimen.actionbar_height);
            }
        } else {
            toastGuideLayoutTopMargin = getResources().getDimension(R.dimen.actionbar_height)
                    + getResources().getDimension(R.dimen.quick_settings_height);
        }
        return toastGuideLayoutTopMargin;
    }

    /**
     * Writes the height and margin into this view's own MarginLayoutParams. The cast needs the
     * parent to supply margin params. Runs on attach, on flex change and on orientation change.
     */
    private void updateLayoutParams() {
        float toastGuideLayoutHeight = getToastGuideLayoutHeight();
        float toastGuideLayoutTopMargin = getToastGuideLayoutTopMargin();

        if (ScreenUtil.isTabletUXSupported(getContext())) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            params.height = (int) toastGuideLayoutHeight;
            params.topMargin = (int) toastGuideLayoutTopMargin;
            setLayoutParams(params);

            // On tablets the child toasts' top margins are reset as well, to either the flex or
            // the default values.
            if (flexMode != CameraFlexStateManager.NONE) {
                applyFlexModeMargins(ScreenUtil.isDeviceLandscape(getContext()));
            } else {
                applyDefaultMargins();
            }
        } else {
            // On a phone in a flex mode, the screen-based values are replaced. The margin becomes
            // just the action bar, and the height becomes the preview height less that bar when
            // the preview starts at y 0. For example, a preview height of 1200 with top 0 and a
            // bar of 100 gives 1100, while with top 300 it gives 1200.
            if (flexMode != CameraFlexStateManager.NONE) {
                toastGuideLayoutTopMargin = getResources().getDimension(R.dimen.actionbar_height);
                toastGuideLayoutHeight = previewRect.height()
                        - (previewRect.top == 0 ? toastGuideLayoutTopMargin : 0);
            }

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            params.height = (int) toastGuideLayoutHeight;
            params.topMargin = (int) toastGuideLayoutTopMargin;
            setLayoutParams(params);
        }
    }

    /**
     * Inflates the layout into this view, so binding is set before a constructor returns. Every
     * other method depends on it.
     */
    private void initViews(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = CameraToastGuideViewBinding.inflate(inflater, this, true);
        binding.tipsCloseButton.setOnClickListener(this::onCloseClicked);
    }

    /**
     * All three toasts get the same top margin, picked by orientation.
     */
    private void applyFlexModeMargins(boolean isLandscape) {
        int marginTop = (int) (isLandscape
                ? getResources().getDimension(R.dimen.flex_mode_toast_guide_top_margin_landscape)
                : getResources().getDimension(R.dimen.flex_mode_toast_guide_top_margin));

        ConstraintLayout.MarginLayoutParams params;

        params = (ConstraintLayout.MarginLayoutParams) binding.cameraTextToast.getLayoutParams();
        params.topMargin = marginTop;
        binding.cameraTextToast.setLayoutParams(params);

        params = (ConstraintLayout.MarginLayoutParams) binding.cameraImageToast.getLayoutParams();
        params.topMargin = marginTop;
        binding.cameraImageToast.setLayoutParams(params);

        params = (ConstraintLayout.MarginLayoutParams) binding.cameraTipsToast.getLayoutParams();
        params.topMargin = marginTop;
        binding.cameraTipsToast.setLayoutParams(params);
    }

    /**
     * Each toast gets its own dimension resource as its top margin.
     */
    private void applyDefaultMargins() {
        ConstraintLayout.MarginLayoutParams params;

        params = (ConstraintLayout.MarginLayoutParams) binding.cameraTextToast.getLayoutParams();
        params.topMargin = (int) getResources().getDimension(R.dimen.text_toast_guide_layout_top_margin);
        binding.cameraTextToast.setLayoutParams(params);

        params = (ConstraintLayout.MarginLayoutParams) binding.cameraImageToast.getLayoutParams();
        params.topMargin = (int) getResources().getDimension(R.dimen.image_toast_guide_layout_top_margin);
        binding.cameraImageToast.setLayoutParams(params);

        params = (ConstraintLayout.MarginLayoutParams) binding.cameraTipsToast.getLayoutParams();
        params.topMargin = (int) getResources().getDimension(R.dimen.tips_toast_guide_layout_top_margin);
        binding.cameraTipsToast.setLayoutParams(params);
    }

    /**
     * Phones only. Rotates the text and tips toasts (not the image toast) and shifts them so that,
     * turned sideways, they sit near the edge instead of at the top. Measured heights are used as
     * the horizontal extent because a quarter turn swaps width and height. Before the first
     * measure those heights are 0.
     */
    private void updateToastTranslations() {
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            return;
        }

        binding.cameraTextToast.setRotation(rotation);
        binding.cameraTipsToast.setRotation(rotation);

        // Clears any earlier offsets so a return to upright puts the toasts back at their layout
        // position.
        if (rotation == 0) {
            binding.cameraTextToast.setTranslationX(0);
            binding.cameraTextToast.setTranslationY(0);
            binding.cameraTipsToast.setTranslationX(0);
            binding.cameraTipsToast.setTranslationY(0);
            return;
        }

        float previewBottom;
        float cameraModeSelectorMarginBottom;

        // In a flex mode the usable bottom comes from previewRect and no selector margin is
        // subtracted. Otherwise it comes from the screen height minus the bars.
        if (flexMode != CameraFlexStateManager.NONE) {
            previewBottom = previewRect.height()
                    - (previewRect.top == 0
                    ? getResources().getDimension(R.dimen.actionbar_height)
                    : 0);
            cameraModeSelectorMarginBottom = 0;
        } else {
            previewBottom = ScreenUtil.getScreenHeightPixels(getContext())
                    - getResources().getDimension(R.dimen.actionbar_height)
                    - getResources().getDimension(R.dimen.quick_settings_height)
                    - getResources().getDimension(R.dimen.emoji_panel_area_height)
                    - getResources().getDimension(R.dimen.emoji_panel_bottom_margin)
                    - getResources().getDimension(R.dimen.camera_mode_selector_height);
            cameraModeSelectorMarginBottom =
                    getResources().getDimension(R.dimen.camera_mode_selector_margin_bottom);
        }

        // The vertical span the toasts are centred within.
        float updateRange = previewBottom - cameraModeSelectorMarginBottom;

        // The distance from the centre along the screen width, less the top margin. For example, a
        // width of 1080, measured height of 80 and margin of 40 give 500 − 40 = 460.
        float difHorizontal = (ScreenUtil.getScreenWidthPixels(getContext())
                - binding.cameraTextToast.getMeasuredHeight()) / 2.0f
                - getResources().getDimension(R.dimen.text_toast_guide_layout_top_margin);
        // Centres the toast in updateRange and then takes off its top margin, so the translation
        // counts from its laid-out spot.
        float difVertical = (updateRange - binding.cameraTextToast.getMeasuredHeight()) / 2.0f
                - getResources().getDimension(R.dimen.text_toast_guide_layout_top_margin);

        // At 90 degrees the toast shifts +460 in that example, and at any other nonzero angle it
        // shifts −460.
        binding.cameraTextToast.setTranslationX(
                rotation != 90 ? -difHorizontal : difHorizontal);
        binding.cameraTextToast.setTranslationY(difVertical);

        difHorizontal = (ScreenUtil.getScreenWidthPixels(getContext())
                - binding.cameraTipsToast.getMeasuredHeight()) / 2.0f
                - getResources().getDimension(R.dimen.tips_toast_guide_layout_top_margin);
        difVertical = (updateRange - binding.cameraTipsToast.getMeasuredHeight()) / 2.0f
                - getResources().getDimension(R.dimen.tips_toast_guide_layout_top_margin);

        binding.cameraTipsToast.setTranslationX(
                rotation != 90 ? -difHorizontal : difHorizontal);
        binding.cameraTipsToast.setTranslationY(difVertical);
    }

    @Override
    public void handleFlexModeChanged(int viewMode, Rect rect) {
        // The mode is always stored, but the rectangle only when a flex mode is active. Layout is
        // then recomputed before the translations that read the same state.
        flexMode = viewMode;
        if (flexMode != CameraFlexStateManager.NONE) {
            previewRect = rect;
        }
        updateLayoutParams();
        updateToastTranslations();
    }

    @Override
    public void handleOrientationChanged(int orientation) {
        // The orientation argument is not read. Sizes are recomputed from the current screen, then
        // backgrounds are refreshed.
        updateLayoutParams();
        setToastBgColor();
    }

    @Override
    public void hideAllCameraToastGuide() {
        // Hides both groups and then cancels the pending auto-close. A close still queued from an
        // earlier toast therefore cannot hide one shown next.
        hideAutoCloseToastGuide();
        hideManualCloseToastGuide();
        removeCallbacks(autoCloseTask);
    }

    @Override
    public void hideAutoCloseToastGuide() {
        // Touches only the two auto-close toasts. The tips toast is left alone.
        if (binding.cameraTextToast.getVisibility() == VISIBLE) {
            binding.cameraTextToast.setVisibility(INVISIBLE);
        }

        if (binding.cameraImageToast.getVisibility() == VISIBLE) {
            binding.cameraImageToast.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void hideManualCloseToastGuide() {
        if (binding.cameraTipsToast.getVisibility() == VISIBLE) {
            binding.cameraTipsToast.setVisibility(INVISIBLE);
        }
    }

    @Override
    public boolean isTipsToastGuideShown() {
        // True only while the tips toast is VISIBLE. INVISIBLE and GONE both count as not shown.
        return binding.cameraTipsToast.getVisibility() == VISIBLE;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateLayoutParams();
    }

    @Override
    public void onPreviewLayoutChanged(Rect rect) {
        previewRect = rect;
        setToastBgColor();
    }

    @Override
    public void rotateView(float angle) {
        // The angle is stored even on tablets, but there the method returns with no translation or
        // background update.
        rotation = (int) angle;
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            return;
        }
        updateToastTranslations();
        setToastBgColor();
    }

    @Override
    public void setPresenter(ToastGuideContract.Presenter presenter) {

    }

    @Override
    public void setToastBgColor() {
        // Each toast gets the regular background when LayoutUtil.containsInArea reports it within
        // previewRect, and the light variant otherwise. The image toast is never recoloured here.
        if (LayoutUtil.containsInArea(binding.cameraTextToast, previewRect)) {
            binding.cameraTextToast.setBackgroundResource(R.drawable.camera_text_toast_guide_background);
        } else {
            binding.cameraTextToast.setBackgroundResource(R.drawable.camera_text_toast_guide_light_background);
        }

        if (LayoutUtil.containsInArea(binding.cameraTipsToast, previewRect)) {
            binding.cameraTipsToast.setBackgroundResource(R.drawable.camera_text_toast_guide_background);
        } else {
            binding.cameraTipsToast.setBackgroundResource(R.drawable.camera_text_toast_guide_light_background);
        }
    }

    @Override
    public void showCameraToastGuide(ToastGuideContract.ToastGuideType toastType) {
        // Clearing first means at most one guide shows at a time, and any earlier auto-close timer
        // is dropped.
        hideAllCameraToastGuide();
        switch (toastType) {
            case COVER_SCREEN_TOAST_GUIDE_ON:
            case COVER_SCREEN_TOAST_GUIDE_OFF:
                // Fills the cover_screen_on string with the localized on or off word chosen by
                // toastType.
                final String toastGuideText = getContext().getString(
                        R.string.cover_screen_on,
                        getContext().getString(toastType
                                == ToastGuideContract.ToastGuideType.COVER_SCREEN_TOAST_GUIDE_ON
                                ? R.string.toast_on : R.string.toast_off));
                // Fold devices show the image toast with a matching icon, and flip devices show
                // the text toast. If neither feature is set, nothing appears, yet the close is
                // still scheduled.
                if (Feature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FOLD_DEVICE) {
                    int drawableId = toastType == ToastGuideContract.ToastGuideType.COVER_SCREEN_TOAST_GUIDE_ON
                            ? R.drawable.ic_camera_ic_q2_popup_on
                            : R.drawable.ic_camera_ic_q2_popup_off;
                    binding.toastGuideImage.setImageResource(drawableId);
                    binding.toastGuideText.setText(toastGuideText);
                    binding.cameraImageToast.setVisibility(VISIBLE);
                } else if (Feature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FLIP_DEVICE) {
                    binding.cameraTextToast.setText(toastGuideText);
                    binding.cameraTextToast.setVisibility(VISIBLE);
                }
                // After 2000 ms autoCloseTask runs hideAutoCloseToastGuide.
                postDelayed(autoCloseTask, 2000);
                break;
            // The tips guide posts no timer. It stays until its close button is pressed or a hide
            // method runs.
            case MULTI_AVATAR_TIPS_TOAST_GUIDE:
                final String toastTipsGuideText = getContext().getString(R.string.multi_avatar_toast_guide_text);
                binding.tipsGuideText.setText(toastTipsGuideText);
                binding.cameraTipsToast.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void showView() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void updateLayoutDirection() {
        // Acts only on a tablet UX fold device showing on its main display. In landscape the image
        // is turned a quarter turn, one way or the other depending on reverse landscape. In
        // portrait the rotation is cleared and the fixed scale is applied.
        if (ScreenUtil.isTabletUXSupported(getContext())
                && Feature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FOLD_DEVICE && FoldUtil.isMainLcd(getContext())) {
            if (ScreenUtil.isDeviceLandscape(getContext())) {
                binding.toastGuideImage.setScaleX(1);
                binding.toastGuideImage.setScaleY(1);
                if (ScreenUtil.isReverseLandscape(getContext())) {
                    binding.toastGuideImage.setRotation(-90);
                } else {
                    binding.toastGuideImage.setRotation(90);
                }
            } else {
                binding.toastGuideImage.setScaleX((float) 0.9975);
                binding.toastGuideImage.setScaleY((float) 0.9975);
                binding.toastGuideImage.setRotation(0);
            }
        }
    }
}
