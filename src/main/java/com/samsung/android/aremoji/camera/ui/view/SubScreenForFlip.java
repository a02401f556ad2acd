/*
 * Runs the camera UI shown on a second display through a Presentation: a preview bitmap, a shutter
 * flash, countdown digits with a progress wheel, and a recording time indicator with an animated
 * background. initPresentationView must run first, because it sets up the window, inflates the
 * layout into the presentation and loads the timer images and animations. Most other methods use
 * binding without checking it. A countdown starts with startProgressWheelAnimation, then
 * changeTimerImage is called for each second, and reaching zero calls hideView. showView, hideView
 * and releasePresentation control when the second screen is visible.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Presentation;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.SubScreenForFlipContract;
import com.samsung.android.aremoji.camera.util.AnimationUtil;
import com.samsung.android.aremoji.camera.util.RecordingUtil;
import com.samsung.android.aremoji.databinding.SubScreenForFlipLayoutBinding;

public class SubScreenForFlip extends RelativeLayout implements SubScreenForFlipContract.View {
    private static final String TAG = "SubScreenForFlip";

    /**
     * View binding for the layout inflated into the presentation. It is null until
     * initPresentationView runs, so only the methods that check it do nothing before then.
     */
    private SubScreenForFlipLayoutBinding binding;
    /**
     * Presentation that hosts the layout on the other display. It is cleared after a dismissal, or
     * when showing fails because the display is gone.
     */
    private Presentation presentation;
    /**
     * Drawable ids for the countdown digits, indexed by second minus one, so index 0 holds the
     * image for 1.
     */
    private Integer[] timerNumberResources;
    /**
     * Current pop-in and fill pair for the wheel, kept so a new countdown or hideView can cancel
     * the previous one.
     */
    private AnimatorSet progressAnimatorSet;
    private Animation timerInAnimation;
    private Animation timerLastCountAnimation;
    /**
     * Starts as an empty animator rather than null, so the first setTimeBgVisibility call can
     * check isStarted directly. Each time the background is shown, it is replaced by a new fade.
     */
    private ValueAnimator timeBgAnimator = new ValueAnimator();

    public SubScreenForFlip(Context context) {
        super(context);
    }

    private void cancelAnimator(AnimatorSet animator) {
        if (animator != null) {
            if (animator.isStarted()) {
                animator.cancel();
            }
        }
    }

    /**
     * Update listener for the pop-in: the animated float, from 0.9 to 1, is applied to both axes
     * so the wheel grows evenly.
     */
    private void updateProgressWheelScale(ValueAnimator animation) {
        float progress = (Float) animation.getAnimatedValue();
        binding.progressWheelForSubScreenFlip.setScaleX(progress);
        binding.progressWheelForSubScreenFlip.setScaleY(progress);
    }

    /**
     * Update listener that maps the 0 to 1 animated value straight onto the wheel's progress.
     */
    private void updateProgressWheelProgress(ValueAnimator animation) {
        float progress = (Float) animation.getAnimatedValue();
        binding.progressWheelForSubScreenFlip.setProgress(progress);
    }

    /**
     * Receives the ARGB-interpolated color as an Integer and replaces the background drawable's
     * tint with it.
     */
    private void updateTimeBgTint(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        binding.timeBg.getBackground().setTintList(ColorStateList.valueOf(value));
    }

    private void updateTimeBgAlpha(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        binding.timeBg.setAlpha(value);
    }

    /**
     * Sizes the background to exactly the time text. Measuring the indicator container with zero
     * (unspecified) specs also measures its children, so the text view's measured size is current
     * when it is read, even before any layout pass.
     */
    private void resizeTimeBg() {
        // Get time text width and height
        binding.subScreenRecordingIndicator.measure(0, 0);
        int width = binding.subScreenRecordingIndicatorTimeTextview.getMeasuredWidth();
        int height = binding.subScreenRecordingIndicatorTimeTextview.getMeasuredHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.timeBg.getLayoutParams();
        params.width = width;
        params.height = height;
        binding.timeBg.setLayoutParams(params);
    }

    /**
     * Reads an array resource of drawable references into plain ids, where an entry that is not a
     * resource becomes -1. The TypedArray is recycled before returning, as the platform requires
     * for these pooled objects.
     */
    private Integer[] loadTimerResourceIds(int resArray) {
        TypedArray typedArray = getResources().obtainTypedArray(resArray);
        Integer[] res = new Integer[typedArray.length()];

        for (int i = 0; i < typedArray.length(); i++) {
            res[i] = typedArray.getResourceId(i, -1);
        }

        typedArray.recycle();
        return res;
    }

    /**
     * Fades the time background tint. With active true it runs from the recording color to the
     * paused color, and with false it runs the other way. Each call builds a new animator that is
     * not stored, so it cannot be cancelled later.
     */
    @Override
    public void setTimeBgColor(boolean active) {
        int activeColor = getResources().getColor(R.color.recording_time_background_color, null);
        int pauseColor = getResources().getColor(R.color.recording_time_paused_background_color_dark, null);
        int startColor = active ? activeColor : pauseColor;
        int endColor = active ? pauseColor : activeColor;

        ValueAnimator bgColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        bgColorAnimator.setDuration(getResources().getInteger(R.integer.animation_duration_recording_time_indicator_background_color_change));
        bgColorAnimator.setInterpolator(new LinearInterpolator());
        bgColorAnimator.addUpdateListener((animator -> updateTimeBgTint(animator)));
        bgColorAnimator.start();
    }

    @Override
    public void handleFlexModeChanged(int mode, Rect rect) {
    }

    /**
     * A null presentation leaves the view uninitialized, with binding still null.
     */
    @Override
    public void initPresentationView(Presentation presentation) {
        if (presentation == null) {
            return;
        }

        Log.d(TAG, "initPresentationView");
        this.presentation = presentation;

        Window window = presentation.getWindow();
        if (window != null) {
            // The window flags let the second screen take focus, wake the display and keep it on
            // while shown, and draw fullscreen under a translucent status bar. The cutout mode
            // lets content extend into short-edge cutouts.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // This code is for edge to edge.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }

        // Inflates with the presentation's context so resources and metrics come from the display
        // it appears on, then makes that layout the presentation's content.
        binding = SubScreenForFlipLayoutBinding.inflate(LayoutInflater.from(presentation.getContext()));
        presentation.setContentView(binding.getRoot());

        // Timer assets are loaded once here and reused for every countdown, and the time text is
        // primed with the formatted zero value.
        timerNumberResources = loadTimerResourceIds(R.array.timer_number_resource);
        timerInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.layer_shooting_mode_overlay_timer_number_in_animation);
        timerLastCountAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.layer_shooting_mode_overlay_timer_number_in_animation_last_count);
        binding.subScreenRecordingIndicatorTimeTextview.setText(RecordingUtil.convertToHMSFormat(0));
    }

    @Override
    public void rotateView(float degree) {
    }

    @Override
    public void handleOrientationChanged(int rotation) {
    }

    @Override
    public void setPresenter(SubScreenForFlipContract.Presenter presenter) {

    }

    /**
     * Expects initPresentationView to have run, because binding is used without a check.
     */
    @Override
    public void startShutterAnimation() {
        AnimationUtil.startShutterAnimation(getContext(), binding.subScreenBlackImage);
    }

    /**
     * Only a showing presentation is dismissed and released; one that is not showing keeps its
     * reference.
     */
    @Override
    public void releasePresentation() {
        if (presentation != null && presentation.isShowing()) {
            Log.v(TAG, "releasePresentation");
            presentation.dismiss();
            presentation = null;
        }
    }

    /**
     * Any fade still running is cancelled first. Its cancel listener snaps alpha to 1, so an
     * interrupted fade never leaves the background half transparent. Showing makes the background
     * visible and fades alpha from 0 to 1 over the indicator show duration; hiding is immediate.
     */
    @Override
    public void setTimeBgVisibility(boolean visible) {
        if (timeBgAnimator != null) {
            if (timeBgAnimator.isStarted()) {
                timeBgAnimator.cancel();
            }
        }

        if (visible) {
            timeBgAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            timeBgAnimator.setInterpolator(new LinearInterpolator());
            timeBgAnimator.setDuration(getResources().getInteger(R.integer.animation_duration_recording_time_indicator_show_alpha));
            timeBgAnimator.addUpdateListener(animator -> updateTimeBgAlpha(animator));
            timeBgAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    binding.timeBg.setAlpha(1.0f);
                }
            });
            binding.timeBg.setVisibility(View.VISIBLE);
            timeBgAnimator.start();
        } else {
            binding.timeBg.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Toggles the digit and the wheel together, and is ignored before the layout exists.
     */
    @Override
    public void setTimerVisibility(int visibility) {
        if (binding == null) {
            return;
        }

        binding.timerNumber.setVisibility(visibility);
        binding.progressWheelForSubScreenFlip.setVisibility(visibility);
    }

    /**
     * Shows elapsed milliseconds as formatted by RecordingUtil.convertToHMSFormat; binding must
     * already exist.
     */
    @Override
    public void updateRecordingTime(int timeMilliSeconds) {
        binding.subScreenRecordingIndicatorTimeTextview.setText(RecordingUtil.convertToHMSFormat(timeMilliSeconds));

    }

    /**
     * Shows the digit for the given remaining second. The first call after the digit was hidden
     * sets the normal in-animation, and second 1 swaps in the last-count animation before the
     * image changes. For second 3 the image is timerNumberResources[2], so second must not exceed
     * the loaded array length. Zero or less hides the digit and then the whole overlay through
     * hideView.
     */
    @Override
    public void changeTimerImage(int second) {
        if (binding.timerNumber.getVisibility() != View.VISIBLE) {
            binding.timerNumber.setInAnimation(timerInAnimation);
            binding.timerNumber.setVisibility(VISIBLE);
        }

        if (second == 1) {
            binding.timerNumber.setInAnimation(timerLastCountAnimation);
        }

        if (second > 0) {
            binding.timerNumber.setVisibility(View.VISIBLE);
            binding.timerNumber.setImageResource(timerNumberResources[second - 1]);
        } else {
            binding.timerNumber.setVisibility(View.INVISIBLE);
            hideView();
        }

    }

    /**
     * Plays the wheel's pop-in and fill together for one countdown, cancelling any earlier set
     * first.
     */
    @Override
    public void startProgressWheelAnimation(int durationMilliSeconds) {
        if (binding == null) {
            return;
        }

        cancelAnimator(progressAnimatorSet);

        // Durations are divided by the system animator duration scale so real time matches the
        // countdown. With scale 0.5 and 3000 ms, the animator gets 6000 ms, which the framework
        // scales back to 3000 ms. At 0 or below, animations are off, so nothing starts and the
        // wheel is not made visible.
        float animatorDurationScale = AnimationUtil.getAnimatorDurationScale(getContext());
        if (animatorDurationScale <= 0) {
            return;
        }

        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.9f, 1f);
        long scaleAnimationDuration =
                (long) (getResources().getInteger(R.integer.animation_duration_timer_progress_pie_show_hide) / animatorDurationScale);
        scaleAnimator.setDuration(scaleAnimationDuration);
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.addUpdateListener((animation) -> updateProgressWheelScale(animation));

        // No interpolator is set on the fill, so ValueAnimator's default accelerate-decelerate
        // curve applies, unlike the linear pop-in.
        ValueAnimator progressAnimator = ValueAnimator.ofFloat(0f, 1f);
        long converteddurationMilliSeconds = (long) (durationMilliSeconds / animatorDurationScale);
        progressAnimator.setDuration(converteddurationMilliSeconds);
        progressAnimator.addUpdateListener((animation) -> updateProgressWheelProgress(animation));

        progressAnimatorSet = new AnimatorSet();
        progressAnimatorSet.playTogether(scaleAnimator, progressAnimator);

        binding.progressWheelForSubScreenFlip.setVisibility(View.VISIBLE);
        progressAnimatorSet.start();
    }

    /**
     * Resizes the background to the current text first, then fades the indicator from 0 to full
     * alpha. The ViewPropertyAnimator starts on its own without an explicit start call.
     */
    @Override
    public void showRecordingIndicator() {
        resizeTimeBg();
        binding.subScreenRecordingIndicator.setAlpha(0f);
        binding.subScreenRecordingIndicator.setVisibility(VISIBLE);
        binding.subScreenRecordingIndicator.animate().alpha(1f)
                .setDuration(getResources().getInteger(R.integer.animation_duration_recording_time_indicator_show_alpha))
                .setInterpolator(new LinearInterpolator());
    }

    /**
     * Hides the background at once, resets the time text to the formatted zero for the next
     * recording, and hides the indicator.
     */
    @Override
    public void hideRecordingIndicator() {
        setTimeBgVisibility(false);
        binding.subScreenRecordingIndicatorTimeTextview.setText(RecordingUtil.convertToHMSFormat(0));
        binding.subScreenRecordingIndicator.setVisibility(INVISIBLE);
    }

    /**
     * presentation.show throws InvalidDisplayException when the target display has gone. The
     * reference is then dropped, so later showView calls return early and releasePresentation does
     * nothing.
     */
    @Override
    public void showView() {
        Log.v(TAG, "showView");
        if (presentation == null) {
            Log.v(TAG, "Presentation is null");
            return;
        }

        try {
            presentation.show();
            binding.subScreenPreview.setVisibility(VISIBLE);
        } catch (WindowManager.InvalidDisplayException e) {
            Log.w(TAG, "Display was removed");
            presentation = null;
        }
    }

    /**
     * Resets every overlay for the next use: the indicator is hidden and its time reset, the
     * preview hidden and any running countdown set cancelled. The digit and wheel are also hidden,
     * with the wheel progress set back to 0 so the next countdown starts empty. Binding must
     * exist.
     */
    @Override
    public void hideView() {
        hideRecordingIndicator();
        binding.subScreenPreview.setVisibility(INVISIBLE);
        if (progressAnimatorSet != null && progressAnimatorSet.isRunning()) {
            progressAnimatorSet.cancel();
        }
        binding.timerNumber.setVisibility(INVISIBLE);
        binding.progressWheelForSubScreenFlip.setVisibility(INVISIBLE);
        binding.progressWheelForSubScreenFlip.setProgress(0f);
    }

    /**
     * Before initPresentationView has run, the frame is dropped with a warning.
     */
    @Override
    public void updatePreview(Bitmap preview) {
        if (binding == null) {
            Log.w(TAG, "preview is null");
        } else {
            binding.subScreenPreview.setImageBitmap(preview);
        }
    }

}
