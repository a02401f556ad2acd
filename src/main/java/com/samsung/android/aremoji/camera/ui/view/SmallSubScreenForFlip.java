/*
 * Mirrors camera state on a secondary display through a Presentation: the preview bitmap, a
 * recording icon that blinks or shows pause, a shutter flash, and a countdown wheel. No layout
 * exists until initPresentationView inflates one into the Presentation window. Most methods return
 * early while binding is null, but hideRecordingIndicator, hideView and startShutterAnimation need
 * initPresentationView to have run first. Blinking works like this: each updateRecordingTime shows
 * the icon and posts message 1 for 500 ms later, and MainHandler then hides the icon unless
 * recording is paused. Several contract callbacks do nothing here.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.SmallSubScreenForFlipContract;
import com.samsung.android.aremoji.camera.util.AnimationUtil;
import com.samsung.android.aremoji.databinding.SmallSubScreenForFlipLayoutBinding;

import java.lang.ref.WeakReference;

public class SmallSubScreenForFlip extends RelativeLayout implements SmallSubScreenForFlipContract.View {
    private SmallSubScreenForFlipLayoutBinding binding;
    /**
     * The last wheel sequence. It is cancelled before a new one starts and whenever the wheel is
     * hidden.
     */
    private AnimatorSet timerAnimator;
    /**
     * Set by initPresentationView, and cleared when the display disappears during show or on
     * releasePresentation.
     */
    private Presentation presentation;
    /**
     * Read by MainHandler so the pause icon is not blinked off.
     */
    private boolean recordingPaused = false;
    /**
     * Posts to the main looper and holds this view only weakly.
     */
    private final MainHandler mainHandler = new MainHandler(this);

    private void setRecordingIconVisible(boolean visible) {
        if (binding != null) {
            if (visible) {
                binding.recordingTimerRecIc.setVisibility(View.VISIBLE);
            } else {
                binding.recordingTimerRecIc.setVisibility(View.INVISIBLE);
            }
        }
    }

    public SmallSubScreenForFlip(Context context) {
        // Inflates nothing; binding stays null until initPresentationView.
        super(context);
    }

    /**
     * Scale and alpha share one value, so the wheel grows from nothing while fading in. The
     * interpolator's 1.05 control point lets the value rise slightly above 1 before settling.
     */
    private void onTimerScaleUpdate(ValueAnimator animation) {

        float animatedValue = (float) animation.getAnimatedValue();

        binding.subScreenTimerProgress.setScaleX(animatedValue);
        binding.subScreenTimerProgress.setScaleY(animatedValue);
        binding.subScreenTimerProgress.setAlpha(animatedValue);
    }

    private void onTimerProgressUpdate(ValueAnimator animation) {

        float animatedValue = (float) animation.getAnimatedValue();

        binding.subScreenTimerProgress.setProgress(animatedValue);
    }

    /**
     * Same mapping as the scale-up step, driven from 1 to 0 so the wheel shrinks and fades out.
     */
    private void onTimerFadeUpdate(ValueAnimator animation) {

        float animatedValue = (float) animation.getAnimatedValue();

        binding.subScreenTimerProgress.setScaleX(animatedValue);
        binding.subScreenTimerProgress.setScaleY(animatedValue);
        binding.subScreenTimerProgress.setAlpha(animatedValue);
    }

    @Override
    public void updatePreview(Bitmap bitmap) {
        // Before initPresentationView there is no layout, so frames are dropped with a warning.
        if (binding == null) {
            Log.w("SmallSubScreenForFlip", "preview is null");
            return;
        }
        binding.subScreenPreview.setImageBitmap(bitmap);
    }

    @Override
    public void setRecordingTickRecIcon(boolean isPauseIcon) {
        if (binding == null) {
            return;
        }
        // Stored before the icon changes so the handler sees the new state on its next message.
        recordingPaused = isPauseIcon;
        if (isPauseIcon) {
            // Drops any pending blink-off so the pause icon stays visible.
            mainHandler.removeMessages(1);
            binding.recordingTimerRecIc.setImageResource(R.drawable.ic_sub_rec_pause);
            binding.recordingTimerRecIc.setVisibility(View.VISIBLE);
        } else {
            // Resuming only swaps the image; visibility is left to the blink cycle driven by
            // updateRecordingTime.
            binding.recordingTimerRecIc.setImageResource(R.drawable.ic_sub_rec);
        }
    }

    @Override
    public void setTimerVisibility(int visibility) {
        if (binding == null) {
            return;
        }
        binding.subScreenTimerProgress.setVisibility(visibility);
        // Cancelling leaves the wheel's scale, alpha and progress wherever the animation stopped.
        if (timerAnimator != null && timerAnimator.isRunning()) {
            timerAnimator.cancel();
        }
    }

    @Override
    public void setPresenter(SmallSubScreenForFlipContract.Presenter presenter) {
    }

    @Override
    public void showRecordingIndicator() {
        // Clears the paused state and restores the record image. The icon becomes visible at the
        // next updateRecordingTime.
        setRecordingTickRecIcon(false);
    }

    @Override
    public void hideRecordingIndicator() {
        // Removing the pending message stops a later blink from acting on the hidden icon.
        mainHandler.removeMessages(1);
        binding.recordingTimerRecIc.setVisibility(View.INVISIBLE);
    }

    @Override
    public void handleOrientationChanged(int degrees) {
    }

    @Override
    public void handleFlexModeChanged(int flexMode, Rect previewRect) {
    }

    @Override
    public void rotateView(float degrees) {
    }

    @Override
    public void showView() {
        Log.v("SmallSubScreenForFlip", "showView");
        if (presentation == null) {
            Log.v("SmallSubScreenForFlip", "Presentation is null");
            return;
        }
        // show() throws InvalidDisplayException once the display is gone. The reference is then
        // dropped, so later showView calls return early until a new Presentation is supplied.
        try {
            presentation.show();
            binding.subScreenPreview.setVisibility(View.VISIBLE);
        } catch (WindowManager.InvalidDisplayException e) {
            Log.w("SmallSubScreenForFlip", "Display was removed");
            presentation = null;
        }
    }

    @Override
    public void hideView() {
        hideRecordingIndicator();
        // Resets the wheel fully, so the next countdown starts from zero progress.
        binding.subScreenPreview.setVisibility(View.INVISIBLE);
        if (timerAnimator != null && timerAnimator.isRunning()) {
            timerAnimator.cancel();
        }
        binding.subScreenTimerProgress.setVisibility(View.INVISIBLE);
        binding.subScreenTimerProgress.setProgress(0);
    }

    @Override
    public boolean isTimerAnimationRunning() {
        if (timerAnimator != null) {
            return timerAnimator.isRunning();
        }
        return false;
    }

    @Override
    public void initPresentationView(Presentation presentation) {
        if (presentation == null) {
            return;
        }
        Log.d("SmallSubScreenForFlip", "initPresentationView");
        this.presentation = presentation;
        Window window = presentation.getWindow();
        if (window != null) {
            // Clearing FLAG_NOT_FOCUSABLE lets the presentation window take focus; the other flags
            // turn and keep the screen on and make it full screen.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            WindowManager.LayoutParams windowAttr = window.getAttributes();
            // Lets content extend into the display cutout along the short edges.
            windowAttr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(windowAttr);
        }
        // Inflated with the presentation's context so resources resolve for the secondary display.
        // A repeated call replaces the earlier binding.
        binding = SmallSubScreenForFlipLayoutBinding.inflate(LayoutInflater.from(presentation.getContext()));
        presentation.setContentView(binding.getRoot());
    }

    @Override
    public void updateRecordingTime(int millis) {
        // millis is ignored; each tick only restarts the blink.
        onRecordingTimeUpdated();
    }

    @Override
    public void startShutterAnimation() {
        AnimationUtil.startShutterAnimation(getContext(), binding.subScreenBlackImage);
    }

    private void onRecordingTimeUpdated() {
        // Shows the icon now and hides it 500 ms later. If ticks arrive once a second, the icon is
        // on for half of each second.
        setRecordingIconVisible(true);
        mainHandler.sendEmptyMessageDelayed(1, 500);
    }

    @Override
    public void releasePresentation() {
        // Only a showing presentation is dismissed and released; one that is not showing is kept.
        if (presentation != null && presentation.isShowing()) {
            Log.v("SmallSubScreenForFlip", "releasePresentation");
            presentation.dismiss();
            presentation = null;
        }
    }

    @Override
    public void startWheelTimerAnimation(int totalTime) {
        if (binding == null) {
            return;
        }
        if (timerAnimator != null && timerAnimator.isRunning()) {
            timerAnimator.cancel();
        }
        timerAnimator = new AnimatorSet();
        int bounceTime = getResources().getInteger(R.integer.animation_duration_timer_circle_progress_scale);
        // e.g. total 3000, bounce 300 gives 3000 - 600 = 2400. totalTime must be at least twice
        // the bounce time, because ValueAnimator rejects a negative duration.
        long progressTime = totalTime - 2L * bounceTime;

        binding.subScreenTimerProgress.setProgress(0);
        ValueAnimator animUp = ValueAnimator.ofFloat(0.00f, 1f);
        animUp.removeAllListeners();
        animUp.setDuration(bounceTime);
        animUp.setInterpolator(new PathInterpolator(.17f, .55f, .32f, 1.05f));
        animUp.addUpdateListener(this::onTimerScaleUpdate);

        ValueAnimator progressAnim = ValueAnimator.ofFloat(0.00f, 1f);
        progressAnim.setDuration(progressTime);
        progressAnim.addUpdateListener(this::onTimerProgressUpdate);

        ValueAnimator animDown = ValueAnimator.ofFloat(1f, 0.00f);
        animDown.removeAllListeners();
        animDown.setDuration(bounceTime);
        animDown.setInterpolator(new PathInterpolator(.17f, .55f, .32f, 1.05f));
        animDown.addUpdateListener(this::onTimerFadeUpdate);
        timerAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Removes the set's own listeners once it ends, so this callback runs once per
                // sequence.
                animation.removeAllListeners();
                Log.v("SmallSubScreenForFlip", "onAnimationEnd");
            }
        });

        // Grow in, sweep, shrink out. The three durations add up to totalTime.
        timerAnimator.playSequentially(animUp, progressAnim, animDown);
        timerAnimator.start();
    }

    /**
     * A static class with a weak reference, so a queued message does not keep the view alive.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<SmallSubScreenForFlip> flipRef;

        private MainHandler(SmallSubScreenForFlip flip) {
            super(Looper.getMainLooper());
            flipRef = new WeakReference<>(flip);
        }

        @Override
        public void handleMessage(Message msg) {
            SmallSubScreenForFlip flip = flipRef.get();
            if (flip == null) {
                return;
            }

            switch (msg.what) {
                // Message 1 is the blink-off step posted by onRecordingTimeUpdated.
                case 1:
                    // While recording, hide the icon again so it blinks
                    if (!flip.recordingPaused) {
                        flip.setRecordingIconVisible(false);
                    }
                    break;
            }
        }
    }
}
