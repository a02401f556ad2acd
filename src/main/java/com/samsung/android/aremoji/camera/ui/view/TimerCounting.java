/*
 * Shows a camera self-timer overlay: an image switcher that steps through countdown number
 * drawables, plus either a progress wheel or a Lottie progress animation that fills over the
 * timer's length. At construction it picks one of four layouts from flex-mode support, tablet
 * status and where the display cutout sits, and records whether the view must be positioned in
 * code. refreshTimerLayout recomputes the position on attach, orientation change and flex-mode
 * change. On tablets it rewrites RelativeLayout rules for the display rotation; elsewhere it sets
 * the view's top and left margins in pixels. Both progress animations share one AnimatorSet, so
 * starting one cancels the other, and hideView resets every indicator to invisible with zero
 * progress.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageSwitcher;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.TimerCountingContract;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.ui.view.widget.TimerProgressWheel;
import com.samsung.android.aremoji.camera.util.AnimationUtil;
import com.samsung.android.aremoji.camera.util.DisplayCutoutUtil;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.camera.feature.Feature;

import java.util.List;

public class TimerCounting extends RelativeLayout implements TimerCountingContract.View {
    private static final String TAG = "TimerCounting";

    private ImageSwitcher imageSwitcher;

    private LottieAnimationView progressAnimationView;

    /**
     * Drawable resource ids for the countdown digits, loaded from an array resource; index n holds
     * the image shown when n + 1 seconds remain.
     */
    private Integer[] timerNumberResources;

    /**
     * True only for the flex and tablet layouts; refreshTimerLayout does nothing while it is
     * false, because the right and center layouts place themselves.
     */
    private boolean useCustomLayout = false;

    private ConstraintLayout countDownLayout;

    /**
     * Latest flex state from handleFlexModeChanged; any value other than NONE switches
     * refreshTimerLayout to the split-screen positions.
     */
    private int flexMode = CameraFlexStateManager.NONE;

    private Animation inAnimation;
    private Animation lastCountInAnimation;

    /**
     * The one set used by both progress animations, kept so that a new start, or hideView, can
     * cancel whatever is still playing.
     */
    private AnimatorSet animatorSet;

    private TimerProgressWheel progressWheel;

    /**
     * System animator duration scale read when the wheel animation starts; zero or less means
     * animations are turned off.
     */
    private float animatorDurationScale;

    public TimerCounting(Context context) {
        super(context);
    }

    /**
     * Only this constructor builds the child views, so inflation from XML is the path that yields
     * a working view.
     */
    public TimerCounting(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Cancels only a set that has started, so calling this before any animation has run is a
     * no-op.
     */
    private void cancelAnimatorSet(AnimatorSet set) {
        if (set != null && set.isStarted()) {
            set.cancel();
        }
    }

    private void initViews(Context context) {
        // Scale factor equal to smallestScreenWidthDp / 360 times density; for example 360 dp at
        // density 3.0 gives 3.0, so cutout coordinates become pixels.
        float dpiScale = getContext().getResources().getConfiguration().smallestScreenWidthDp
                / 360.0f * getContext().getResources().getDisplayMetrics().density;
        int screenWidth  = ScreenUtil.getScreenWidthPixels(getContext());
        float centerX = 0;

        // Takes the first cutout animation entry, so the list must not be empty when this feature
        // is on; centerX stays 0 otherwise, which selects the center layout below.
        if (Feature.SUPPORT_DISPLAY_CUTOUT_ANIMATION) {
            List<DisplayCutoutUtil.DisplayCutoutAnimationInfo> displayCutoutAnimationInfos
                    = DisplayCutoutUtil.getAnimationInfoList();
            DisplayCutoutUtil.DisplayCutoutAnimationInfo displayCutoutAnimationInfo
                    = displayCutoutAnimationInfos.get(0);
            centerX = displayCutoutAnimationInfo.rect.centerX() * dpiScale;
        }

        // Layout choice runs in priority order: flex UI, then tablet, then a cutout in the right
        // third of the screen, then the centered default.
        if (FoldUtil.isFlexModeSupported(getContext())
                && Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            inflate(context, R.layout.timer_counting_layout, this);
            useCustomLayout = true;
        } else if (Feature.DEVICE_TABLET) {
            inflate(context, R.layout.timer_counting_layout_tablet, this);
            countDownLayout = findViewById(R.id.count_down_timer_layout);
            useCustomLayout = true;
        } else if (centerX > screenWidth / 3f * 2f) {
            inflate(context, R.layout.timer_counting_layout_right, this);
        } else {
            inflate(context, R.layout.timer_counting_layout_center, this);
        }

        imageSwitcher = findViewById(R.id.timerCountingView);
        progressAnimationView = findViewById(R.id.timerProgressView);
        progressWheel = findViewById(R.id.progress_wheel);
        // These lookups assume every layout variant holds the same three view ids; countDownLayout
        // is found only in the tablet layout, which is why just the tablet path uses it.
        timerNumberResources = loadTimerNumberResources(R.array.timer_number_resource);
        inAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.layer_shooting_mode_overlay_timer_number_in_animation);
        lastCountInAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.layer_shooting_mode_overlay_timer_number_in_animation_last_count);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Positioning waits until attach because the apply methods need getDisplay(), which is null
     * before the view joins a window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshTimerLayout(ScreenUtil.isDeviceLandscape(getContext()));
    }

    @Override
    public void handleOrientationChanged(int orientation) {
        refreshTimerLayout(orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * Stores the new mode before the refresh, because refreshTimerLayout reads the field to choose
     * its branch.
     */
    @Override
    public void handleFlexModeChanged(int flexMode, Rect foldingBounds) {
        this.flexMode = flexMode;
        refreshTimerLayout(ScreenUtil.isDeviceLandscape(getContext()));
    }

    /**
     * Driven by the show animator from 0 to 1, so the Lottie view grows from nothing to full size
     * while fading in.
     */
    private void updateTimerScaleAndAlpha(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        progressAnimationView.setScaleX(value);
        progressAnimationView.setScaleY(value);
        progressAnimationView.setAlpha(value);
    }

    /**
     * Maps the animator's 0..1 value straight onto the Lottie progress, so the animation's frames
     * track elapsed time.
     */
    private void updateTimerProgress(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        progressAnimationView.setProgress(value);
    }

    /**
     * Driven by the hide animator from 1 to 0, so the same scale and alpha update runs in reverse
     * to shrink and fade the view out.
     */
    private void updateTimerScaleAndAlphaReverse(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        progressAnimationView.setScaleX(value);
        progressAnimationView.setScaleY(value);
        progressAnimationView.setAlpha(value);
    }

    /**
     * Applies the wheel's show animator value from 0.9 to 1.0, a short pop-in played together with
     * the fill.
     */
    private void updateProgressWheelScale(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        progressWheel.setScaleX(value);
        progressWheel.setScaleY(value);
    }

    /**
     * Fills the wheel from 0 to 1 over the timer duration.
     */
    private void updateProgressWheelProgress(ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        progressWheel.setProgress(value);
    }

    /**
     * Tablet positioning used when FRONT_CAMERA_LENS_ORIENTATION is 2: for each display rotation
     * the countdown sits against a different screen edge, offset by the lens margin.
     */
    private void applyCameraLensLayout() {
        // Without a display the rotation is unknown, so this logs and leaves the layout as it was;
        // onAttachedToWindow runs the refresh again later.
        if (getDisplay() == null) {
            Log.w(TAG, "The view is not currently attached to a window.");
            return;
        }

        RelativeLayout.LayoutParams layoutParamsTabletLayout =
                (RelativeLayout.LayoutParams) findViewById(R.id.time_counting_layout_tablet).getLayoutParams();
        RelativeLayout.LayoutParams layoutParamsCountDownLayout =
                (RelativeLayout.LayoutParams) countDownLayout.getLayoutParams();
        // The same params object is reused across rotations, so every anchor rule is cleared
        // first; otherwise rules such as ALIGN_PARENT_TOP and ALIGN_PARENT_BOTTOM from an earlier
        // rotation would both remain.
        layoutParamsCountDownLayout.removeRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsCountDownLayout.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParamsCountDownLayout.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParamsCountDownLayout.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParamsCountDownLayout.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParamsCountDownLayout.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsTabletLayout.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParamsTabletLayout.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        int marginForCameraLens
                = (int) getResources().getDimension(R.dimen.timer_counting_layout_top_for_landscape_camera_lens);
        // Rotation 90 anchors to the top, 180 to the left, 270 to the bottom and 0 to the right;
        // only the top and bottom cases also move the tablet container.
        switch (getDisplay().getRotation()) {
            case Surface.ROTATION_90:
                layoutParamsCountDownLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParamsCountDownLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParamsCountDownLayout.setMargins(0, marginForCameraLens, 0, 0);
                layoutParamsTabletLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                setLayoutParams(layoutParamsTabletLayout);
                break;
            case Surface.ROTATION_180:
                layoutParamsCountDownLayout.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParamsCountDownLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParamsCountDownLayout.setMargins(marginForCameraLens, 0, 0, 0);
                break;
            case Surface.ROTATION_270:
                layoutParamsCountDownLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParamsCountDownLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParamsCountDownLayout.setMargins(0, 0, 0, marginForCameraLens);
                layoutParamsTabletLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                setLayoutParams(layoutParamsTabletLayout);
                break;
            case Surface.ROTATION_0:
                layoutParamsCountDownLayout.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParamsCountDownLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParamsCountDownLayout.setMargins(0, 0, marginForCameraLens, 0);
                break;
        }
        countDownLayout.setLayoutParams(layoutParamsCountDownLayout);
        progressAnimationView.setLayoutParams(layoutParamsCountDownLayout);
    }

    /**
     * Same rule rewriting as applyCameraLensLayout, but each rotation's edge is shifted one
     * quarter turn and the margin comes from timer_counting_layout_top.
     */
    private void applyDefaultLayout() {
        if (getDisplay() == null) {
            Log.w(TAG, "The view is not currently attached to a window.");
            return;
        }

        RelativeLayout.LayoutParams layoutParamsTabletLayout =
                (RelativeLayout.LayoutParams) findViewById(R.id.time_counting_layout_tablet).getLayoutParams();
        RelativeLayout.LayoutParams layoutParamsCountDownLayout =
                (RelativeLayout.LayoutParams) countDownLayout.getLayoutParams();
        layoutParamsCountDownLayout.removeRule(RelativeLayout.CENTER_VERTICAL);
        layoutParamsCountDownLayout.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParamsCountDownLayout.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParamsCountDownLayout.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParamsCountDownLayout.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParamsCountDownLayout.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParamsTabletLayout.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParamsTabletLayout.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        int marginForAssistantLens
                = (int) getResources().getDimension(R.dimen.timer_counting_layout_top);
        // Rotation 90 anchors to the left, 180 to the bottom, 270 to the right and 0 to the top.
        switch (getDisplay().getRotation()) {
            case Surface.ROTATION_90:
                layoutParamsCountDownLayout.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParamsCountDownLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParamsCountDownLayout.setMargins(marginForAssistantLens, 0, 0, 0);
                break;
            case Surface.ROTATION_180:
                layoutParamsCountDownLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParamsCountDownLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParamsCountDownLayout.setMargins(0, 0, 0, marginForAssistantLens);
                layoutParamsTabletLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                setLayoutParams(layoutParamsTabletLayout);
                break;
            case Surface.ROTATION_270:
                layoutParamsCountDownLayout.addRule(RelativeLayout.CENTER_VERTICAL);
                layoutParamsCountDownLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParamsCountDownLayout.setMargins(0, 0, marginForAssistantLens, 0);
                break;
            case Surface.ROTATION_0:
                layoutParamsCountDownLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParamsCountDownLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParamsCountDownLayout.setMargins(0, marginForAssistantLens, 0, 0);
                layoutParamsTabletLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                setLayoutParams(layoutParamsTabletLayout);
                break;
        }
        countDownLayout.setLayoutParams(layoutParamsCountDownLayout);
        progressAnimationView.setLayoutParams(layoutParamsCountDownLayout);
    }

    /**
     * Reads every entry of the typed array as a resource id; an entry that is not a resource
     * becomes -1.
     */
    private Integer[] loadTimerNumberResources(int resId) {
        TypedArray arrayTimerNumbers = getResources().obtainTypedArray(resId);
        int size = arrayTimerNumbers.length();
        Integer[] timerNumbers = new Integer[size];

        for (int i = 0; i < size; i++) {
            timerNumbers[i] = arrayTimerNumbers.getResourceId(i, -1);
        }
        // The TypedArray must be recycled once the ids are copied out, which is why they are
        // copied into a plain array first.
        arrayTimerNumbers.recycle();
        return timerNumbers;
    }

    @Override
    public void setPresenter(TimerCountingContract.Presenter presenter) {
    }

    @Override
    public void showView() {
        setVisibility(View.VISIBLE);
    }

    /**
     * Returns every indicator to its idle state: hidden and with progress reset to 0, so the next
     * countdown starts from an empty wheel.
     */
    @Override
    public void hideView() {
        setVisibility(View.INVISIBLE);
        imageSwitcher.setVisibility(INVISIBLE);

        // Stops a running progress animation so it cannot make the view visible again or keep
        // updating it after it is hidden.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        progressAnimationView.setVisibility(INVISIBLE);
        progressAnimationView.setProgress(0);
        progressWheel.setVisibility(INVISIBLE);
        progressWheel.setProgress(0);
    }

    /**
     * On tablet UX the view is placed by rotation rules instead, so no rotation is applied;
     * elsewhere only the digits and the Lottie view are rotated, not the wheel.
     */
    @Override
    public void rotateView(float degree) {
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            return;
        }
        AnimationUtil.rotationAnimation(imageSwitcher, degree);
        AnimationUtil.rotationAnimation(progressAnimationView, degree);
    }

    /**
     * Called once per remaining second; timerCount picks timerNumberResources[timerCount - 1], so
     * 3 shows the third drawable, and it must not exceed the array length.
     */
    @Override
    public void changeTimerImage(int timerCount) {
        // When the switcher is shown again the normal in-animation is restored, because the
        // last-count animation set below stays in place afterwards.
        if (imageSwitcher.getVisibility() != View.VISIBLE) {
            imageSwitcher.setInAnimation(inAnimation);
            imageSwitcher.setVisibility(VISIBLE);
        }

        // The final second gets its own in-animation, set before the image changes so that the
        // switch uses it.
        if (timerCount == 1) {
            imageSwitcher.setInAnimation(lastCountInAnimation);
        }

        // A count of zero or less ends the countdown and hides the whole overlay.
        if (timerCount > 0) {
            imageSwitcher.setVisibility(VISIBLE);
            imageSwitcher.setImageResource(timerNumberResources[timerCount - 1]);
        } else {
            imageSwitcher.setVisibility(INVISIBLE);
            hideView();
        }
    }

    /**
     * Plays the wheel pop-in and fill together over duration milliseconds, replacing any animation
     * still running.
     */
    @Override
    public void startProgressWheelAnimation(int duration) {
        cancelAnimatorSet(animatorSet);

        animatorDurationScale = AnimationUtil.getAnimatorDurationScale(getContext());
        // With animations turned off, the divisions below would be by zero, so the wheel is never
        // shown at all.
        if (animatorDurationScale <= 0) {
            return;
        }

        ValueAnimator showUpAnim = ValueAnimator.ofFloat(0.9f, 1.0f);
        // Durations are divided by the scale because ValueAnimator multiplies them by it; with
        // scale 0.5, 3000 ms becomes 6000 ms, which plays in 3000 ms of real time.
        showUpAnim.setDuration((long) (getResources().getInteger(R.integer.animation_duration_timer_progress_pie_show_hide) / animatorDurationScale));
        showUpAnim.setInterpolator(new LinearInterpolator());
        showUpAnim.addUpdateListener(animation -> updateProgressWheelScale(animation));

        ValueAnimator progressAnim = ValueAnimator.ofFloat(0f, 1f);
        progressAnim.setDuration((long) (duration / animatorDurationScale));
        progressAnim.addUpdateListener(animation -> updateProgressWheelProgress(animation));

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(showUpAnim, progressAnim);

        progressWheel.setVisibility(View.VISIBLE);
        animatorSet.start();
    }

    /**
     * Plays show, fill and hide in sequence so the three parts add up to duration: with a circle
     * time of 300 and duration 3000, that is 300 + 2400 + 300.
     */
    @Override
    public void startOneShotTimerAnimation(int duration) {
        cancelAnimatorSet(animatorSet);

        int durationTimerCircle = getResources().getInteger(R.integer.animation_duration_timer_circle_progress_scale);

        ValueAnimator showUpAnim = ValueAnimator.ofFloat(0f, 1f);
        showUpAnim.setDuration(durationTimerCircle);
        showUpAnim.setInterpolator(new PathInterpolator(0.17f, 0.55f, 0.32f, 1.05f));
        showUpAnim.addUpdateListener(animation -> updateTimerScaleAndAlpha(animation));

        ValueAnimator progressAnim = ValueAnimator.ofFloat(0f, 1f);
        // The fill gets whatever time the show and hide leave, so duration must be at least twice
        // the circle time; a negative duration makes setDuration throw.
        progressAnim.setDuration(duration - durationTimerCircle * 2L);
        progressAnim.addUpdateListener(animation -> updateTimerProgress(animation));

        ValueAnimator hideAnim = ValueAnimator.ofFloat(1f, 0f);
        hideAnim.setDuration(durationTimerCircle);
        hideAnim.setInterpolator(new PathInterpolator(0.17f, 0.55f, 0.32f, 1.05f));
        hideAnim.addUpdateListener(animation -> updateTimerScaleAndAlphaReverse(animation));
        // When the hide phase ends, the overlay is reset through hideView, which also zeroes the
        // Lottie progress.
        hideAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                Log.v(TAG, "hideTimerProgressAnimation : onAnimationEnd");
                hideView();
            }
        });

        animatorSet = new AnimatorSet();
        animatorSet.playSequentially(showUpAnim, progressAnim, hideAnim);

        progressAnimationView.setVisibility(View.VISIBLE);
        animatorSet.start();
    }

    /**
     * Places the overlay for the current device state; the isLandscape flag is used only on the
     * plain non-flex path, while the flex path asks ScreenUtil itself.
     */
    @Override
    public void refreshTimerLayout(boolean isLandscape) {
        if (!useCustomLayout) {
            return;
        }

        int x = 0;
        int y = 0;

        // Tablets are positioned by rules relative to the parent, chosen by which camera-lens
        // orientation the device reports, so the margin code below is skipped.
        if (Feature.DEVICE_TABLET) {
            if (Feature.FRONT_CAMERA_LENS_ORIENTATION == 2) {
                applyCameraLensLayout();
            } else {
                applyDefaultLayout();
            }
            return;
        }

        // Size of the indicator in pixels, subtracted in the formulas below so that margins place
        // its top-left corner.
        int timerProgressSize = (int)getResources().getDimension(R.dimen.timer_progress_wheel_size);

        if (flexMode != CameraFlexStateManager.NONE) {
            if (ScreenUtil.isReverseLandscape(getContext())) {
                // Reverse landscape centres the indicator in the lower half of the screen height;
                // with height 1080 and size 200, (540 − 200) / 2 = 170, so y = 1080 − 170 − 200 =
                // 710.
                y = ScreenUtil.getScreenHeightPixels(getContext())
                        - (int) (ScreenUtil.getScreenHeightPixels(getContext()) / 2f - timerProgressSize) / 2
                        - timerProgressSize;
                x = ScreenUtil.getScreenWidthPixels(getContext())
                        - (int) getResources().getDimension(R.dimen.flex_mode_timer_counting_layout_top_margin_landscape)
                        - timerProgressSize;
            } else {
                y = (int) getResources().getDimension(R.dimen.flex_mode_timer_counting_layout_top_margin);
                // Centres the indicator in the right half of the width: with width 1080 and size
                // 200, x = 540 + (540 − 200) / 2 = 710.
                x = (int) (ScreenUtil.getScreenWidthPixels(getContext()) / 2f)
                        + (int) (ScreenUtil.getScreenWidthPixels(getContext()) / 2f - timerProgressSize) / 2;

                if (ScreenUtil.isDeviceLandscape(getContext())) {
                    // In landscape it is centred in the top half of the height; in
                    // capture-and-view mode x also skips the left area's width so the indicator
                    // does not sit over it.
                    y = (int) (ScreenUtil.getScreenHeightPixels(getContext()) / 2f - timerProgressSize) / 2;
                    if (flexMode == CameraFlexStateManager.CAPTURE_VIEW) {
                        x = getResources().getDimensionPixelSize(R.dimen.capture_and_view_mode_left_area_width)
                                + (int) getResources().getDimension(R.dimen.flex_mode_timer_counting_layout_top_margin_landscape);
                    } else {
                        x = (int) getResources().getDimension(R.dimen.flex_mode_timer_counting_layout_top_margin_landscape);
                    }
                }
            }
        } else {
            // Without flex mode the indicator sits at the top right, inset by the right margin;
            // landscape swaps the roles of the two margins, and reverse landscape measures from
            // the far corner.
            y = (int) getResources().getDimension(R.dimen.timer_counting_layout_top);
            x = ScreenUtil.getScreenWidthPixels(getContext()) - timerProgressSize - (int) getResources().getDimension(R.dimen.timer_counting_layout_right_margin);
            if (isLandscape) {
                if (ScreenUtil.isReverseLandscape(getContext())) {
                    y = ScreenUtil.getScreenHeightPixels(getContext()) - timerProgressSize - (int) getResources().getDimension(R.dimen.timer_counting_layout_right_margin);
                    x = ScreenUtil.getScreenWidthPixels(getContext()) - timerProgressSize - (int) getResources().getDimension(R.dimen.timer_counting_layout_top);
                } else {
                    y = (int) getResources().getDimension(R.dimen.timer_counting_layout_right_margin);
                    x = (int) getResources().getDimension(R.dimen.timer_counting_layout_top);
                }
            }
        }

        // The parent's params must be margin params; only top and left are set, so these two
        // values alone fix the position.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        layoutParams.topMargin = y;
        layoutParams.leftMargin = x;

        this.setLayoutParams(layoutParams);
    }
}
