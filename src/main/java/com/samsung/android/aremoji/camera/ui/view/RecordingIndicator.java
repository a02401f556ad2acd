/*
 * Shows the elapsed recording time as H:M:S text over a background pill, and keeps that pill's
 * size, tint and position in step with layout events. handleFlexModeChanged and rotateView store
 * flexMode and rotation, then call updateIndicatorPosition, which reads them. On phones that
 * function also reads the camera preview rect from the presenter. setTimeBgColor chooses the
 * normal or alternate tint and animates the change. Orientation, preview and rotation events
 * re-apply the alternate tint without animation, and only while it is active. showView sizes the
 * pill and fades the whole view in, and hideView resets the text to zero.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.RecordingIndicatorContract;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.util.RecordingUtil;
import com.samsung.android.aremoji.common.LayoutUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.databinding.CameraRecordingIndicatorBinding;

public class RecordingIndicator extends ConstraintLayout implements RecordingIndicatorContract.View {
    private CameraRecordingIndicatorBinding binding;
    private RecordingIndicatorContract.Presenter presenter;

    /**
     * Starts at NONE, so on tablets the default top margin applies until handleFlexModeChanged
     * supplies a mode.
     */
    private int flexMode = CameraFlexStateManager.NONE;
    /**
     * Stays null until onPreviewLayoutChanged runs. applyTimeBgColor passes it as is to pick the
     * dark or light alternate color.
     */
    private Rect previewRect;
    /**
     * When true the pill uses the paused colors. Several events re-tint only while this is true,
     * because only the alternate color depends on where the pill sits.
     */
    private boolean timeBgAlternate = false;

    /**
     * Starts as an unstarted animator, so the first setTimeBgVisibility finds nothing to cancel.
     * Each show replaces it with a new one.
     */
    private ValueAnimator alphaAnimator = new ValueAnimator();
    /**
     * The tint animation in flight, or null when none; any new tint cancels it first.
     */
    private ValueAnimator colorAnimator;
    /**
     * Whole degrees from the last rotateView. updateIndicatorPosition only checks 0 versus
     * nonzero, and 90 versus anything else.
     */
    private int rotation;

    public RecordingIndicator(Context context) {
        super(context);
        initViews(context);
    }

    public RecordingIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Attaching to this view makes the layout's children direct children of this
        // ConstraintLayout.
        binding = CameraRecordingIndicatorBinding.inflate(LayoutInflater.from(context), this, true);
        binding.recordingTime.setText(RecordingUtil.convertToHMSFormat(0));
    }

    @Override
    public void updateRecordingTime(int millis) {
        binding.recordingTime.setText(RecordingUtil.convertToHMSFormat(millis));
    }

    @Override
    public void handleOrientationChanged(int degrees) {
        // The degrees argument is unused. The tint is recomputed because the alternate color
        // depends on whether the pill lies inside the preview.
        if(timeBgAlternate) {
            applyTimeBgColor(false);
        }
    }

    @Override
    public void handleFlexModeChanged(int flexMode, Rect previewArea) {
        this.flexMode = flexMode;
        updateIndicatorPosition();
    }

    @Override
    public void showView() {
        // Sizing comes before the fade so the pill already wraps the current text width when it
        // becomes visible.
        updateTimeBgSize();
        // Starts fully transparent; animate() begins the fade to 1 on its own, with no start()
        // call.
        setAlpha(0);
        setVisibility(VISIBLE);
        animate()
                .alpha(1)
                .setDuration(getResources().getInteger(R.integer.animation_duration_recording_time_indicator_show_alpha))
                .setInterpolator(new LinearInterpolator());
    }

    @Override
    public void hideView() {
        // Resets the text for the next recording. The pill is hidden as well, so it only reappears
        // after setTimeBgVisibility(true).
        binding.recordingTime.setText(RecordingUtil.convertToHMSFormat(0));
        setTimeBgVisibility(false);
        setVisibility(INVISIBLE);
    }

    @Override
    public void onPreviewLayoutChanged(Rect previewRect) {
        this.previewRect = previewRect;
        if(timeBgAlternate) {
            applyTimeBgColor(false);
        }
    }

    @Override
    public void rotateView(float degrees) {
        // With tablet UX, rotation is ignored entirely and position comes from flex mode alone.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            return;
        }
        // Truncates, e.g. 90.0f becomes 90, which updateIndicatorPosition compares exactly.
        rotation = (int) degrees;
        setRotation(degrees);
        updateIndicatorPosition();
        if(timeBgAlternate) {
            applyTimeBgColor(false);
        }
    }

    @Override
    public void changeLayout() {
        updateIndicatorPosition();
    }

    @Override
    public void setTimeBgVisibility(boolean show) {
        // Cancelling an earlier fade fires its cancel listener, which snaps the pill to full alpha
        // before it is shown again or hidden.
        if (alphaAnimator != null && alphaAnimator.isStarted()) {
            alphaAnimator.cancel();
        }

        if (show) {
            int duration = getResources().getInteger(R.integer.animation_duration_recording_time_indicator_show_alpha);
            // Each show builds a fresh animator from 0 to 1, using the same duration as the view's
            // own fade-in.
            alphaAnimator = ValueAnimator.ofFloat(0, 1);
            alphaAnimator.setInterpolator(new LinearInterpolator());
            alphaAnimator.setDuration(duration);
            alphaAnimator.addUpdateListener(this::onAlphaAnimationUpdate);
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    // A cancelled fade leaves the pill fully opaque rather than stuck partly
                    // faded.
                    binding.timeBg.setAlpha(1);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });

            binding.timeBg.setVisibility(VISIBLE);
            alphaAnimator.start();

        } else {
            // Hiding is immediate, with no fade out.
            binding.timeBg.setVisibility(INVISIBLE);
        }
    }

    private void onAlphaAnimationUpdate(ValueAnimator animation) {
        // ofFloat yields boxed Float values.
        binding.timeBg.setAlpha((Float) animation.getAnimatedValue());
    }

    @Override
    public void setTimeBgColor(boolean alternate) {
        this.timeBgAlternate = alternate;
        // The animation starts from the opposite state's color, so calling twice with the same
        // value replays the transition from the other color.
        applyTimeBgColor(true);
    }

    @Override
    public void setPresenter(RecordingIndicatorContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void updateIndicatorPosition() {
        // On tablets only Y changes. Both landscape flex cases are checked first. Any other
        // non-NONE mode, including those two in portrait, uses the capture-view margin, and NONE
        // uses the default.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            if (flexMode == CameraFlexStateManager.FLEX_MODE && ScreenUtil.isDeviceLandscape(getContext())) {
                setY(getResources().getDimensionPixelOffset(R.dimen.recording_time_indicator_top_margin_landscape));
            } else if (flexMode == CameraFlexStateManager.CAPTURE_VIEW && ScreenUtil.isDeviceLandscape(getContext())) {
                setY(getResources().getDimensionPixelOffset(R.dimen.capture_view_recording_time_indicator_top_margin_landscape));
            } else if (flexMode != CameraFlexStateManager.NONE) {
                setY(getResources().getDimensionPixelOffset(R.dimen.capture_view_recording_time_indicator_top_margin));
            } else {
                setY(getResources().getDimensionPixelOffset(R.dimen.recording_time_indicator_top_margin));
            }
        } else {
            // On phones at rotation 0 the indicator returns to its unshifted top position.
            if (rotation == 0) {
                setTranslationX(0);
                setY(getResources().getDimensionPixelOffset(R.dimen.recording_time_indicator_top_margin));
            } else {
                // e.g. width 300, height 60, landscape margin 20: (300 - 60) / 2 - 20 = 100. X
                // becomes 100 at rotation 90 and -100 for any other nonzero rotation.
                float horizontalOffset = (getWidth() - getHeight()) / 2f - getResources().getDimension(R.dimen.recording_time_indicator_top_margin_landscape);
                // Centers the text on the preview vertically, e.g. top 0, bottom 1000, text height
                // 60 gives (1000 - 60) / 2 = 470. This needs setPresenter to have run before any
                // nonzero phone rotation.
                float yPos = (presenter.getCameraPreviewRect().top + presenter.getCameraPreviewRect().bottom - binding.recordingTime.getHeight()) / 2f;
                setX(rotation == 90 ? horizontalOffset : -horizontalOffset);
                setY(yPos);
            }
        }

    }

    private void updateTimeBgSize() {
        // Spec 0 is UNSPECIFIED for both axes, so the measured width is the text's natural width.
        binding.recordingTime.measure(0, 0);
        int bgHeight = (int) getResources().getDimension(R.dimen.recording_time_background_height);
        // e.g. text 120 px wide and height 40 gives a width of 160, which leaves 20 px on each
        // side of the text.
        int bgWidth = binding.recordingTime.getMeasuredWidth() + bgHeight;
        // The cast requires timeBg's layout params to be ConstraintLayout.LayoutParams; otherwise
        // it throws ClassCastException.
        ViewGroup.MarginLayoutParams lp = (ConstraintLayout.LayoutParams) binding.timeBg.getLayoutParams();
        lp.width = bgWidth;
        lp.height = bgHeight;
        binding.timeBg.setLayoutParams(lp);
    }

    private void applyTimeBgColor(boolean animation) {
        int normalColor = getResources().getColor(R.color.recording_time_background_color, null);
        // The dark paused color is used when the pill lies within previewRect, and the light one
        // otherwise.
        int alternateColor = LayoutUtil.containsInArea(binding.timeBg, previewRect)
                ? getResources().getColor(R.color.recording_time_paused_background_color_dark, null)
                : getResources().getColor(R.color.recording_time_paused_background_color_light, null);

        // Stops a running tint so two animators never write the background at once.
        if (colorAnimator != null) {
            colorAnimator.cancel();
            colorAnimator = null;
        }

        if (animation) {
            int duration = getResources().getInteger(R.integer.animation_duration_recording_time_indicator_background_color_change);
            // With timeBgAlternate true the tint goes from normal to alternate; with false it goes
            // from alternate back to normal.
            ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(),
                    this.timeBgAlternate ? normalColor : alternateColor,
                    this.timeBgAlternate ? alternateColor : normalColor);
            animator.setDuration(duration);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(this::onColorAnimationUpdate);
            colorAnimator = animator;
            animator.start();
        } else {
            // The non-animated path sets the final tint directly.
            binding.timeBg.getBackground().setTintList(ColorStateList.valueOf(timeBgAlternate ? alternateColor : normalColor));
        }
    }

    private void onColorAnimationUpdate(ValueAnimator animation) {
        // ArgbEvaluator yields packed ARGB values as Integer.
        binding.timeBg.getBackground().setTintList(ColorStateList.valueOf((Integer) animation.getAnimatedValue()));
    }

}
