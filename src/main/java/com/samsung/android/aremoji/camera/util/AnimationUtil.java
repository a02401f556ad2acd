/*
 * Builds the view animations used by the camera UI. The factory methods return a configured
 * Animation, Animator or Interpolator for the caller to start. The rotationAnimation overloads,
 * the capture view collapse and expand, the shutter flash and the shutter button capture start
 * their animators immediately. The capture view animations store their AnimatorSet in the view's
 * tag, and clearCaptureViewAnimator reads it back to cancel it, so that tag must hold an
 * AnimatorSet or null. Durations come from arguments, the constants here or integer resources.
 */
package com.samsung.android.aremoji.camera.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.samsung.android.aremoji.R;
import com.samsung.android.view.animation.SineInOut33;

public class AnimationUtil {

    public static final int DURATION_100 = 100;
    public static final int DURATION_200 = 200;
    public static final int DURATION_NORMAL = DURATION_200;
    /**
     * 300 ms, the default used by the two-argument rotationAnimation.
     */
    public static final int DURATION_ROTATE = DURATION_200 + DURATION_100;

    private AnimationUtil() {
        // do nothing
    }

    /**
     * An AlphaAnimation changes only how the view is drawn while it runs; the view's alpha
     * property stays as it was.
     */
    public static Animation getAlphaOffAnimation(int duration) {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(duration);
        return animation;
    }

    public static Animation getAlphaAnimation(float start, float end, int duration) {
        Animation animation = new AlphaAnimation(start, end);
        animation.setDuration(duration);
        return animation;
    }
    public static Animation getAlphaOnAnimation(int duration) {
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(duration);
        return animation;
    }

    /**
     * The visible circle grows or shrinks from startRadius to endRadius around (x, y), in the
     * view's own coordinates. It waits startDelay ms once started and is returned unstarted.
     */
    public static Animator getRevealAnimation(View view, int x, int y, int startRadius, int endRadius,
            Interpolator interpolator, long duration, int startDelay) {
        Animator animator = ViewAnimationUtils.createCircularReveal(view, x, y, startRadius,
                endRadius);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.setStartDelay(startDelay);
        return animator;
    }

    /**
     * Rotates about the center. initialize is called here with the parent's width and height as
     * both object size and parent size, which resolves the 0.5 relative pivots to half of parent's
     * size at the time of this call.
     */
    public static Animation getRotateAnimation(float fromDegrees, float toDegrees, View parent,
            Interpolator interpolator, long duration, long startOffset) {
        final RotateAnimation animation = new RotateAnimation(
                fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.initialize(parent.getWidth(), parent.getHeight(),
                parent.getWidth(), parent.getHeight());
        animation.setStartOffset(startOffset);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        return animation;
    }

    /**
     * Scales both axes from fromScale to toScale around a pivot at (sx, sy), given as fractions of
     * the view's own size. AnimationSet(false) lets each child keep its own interpolator instead
     * of a shared one.
     */
    public static Animation getScaleAnimation(float fromScale, float toScale, float sx, float sy,
            boolean fadeInOut, int startOffset, int duration) {
        AnimationSet animationSet = new AnimationSet(false);
        Animation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                Animation.RELATIVE_TO_SELF, sx, Animation.RELATIVE_TO_SELF, sy);
        animation.setStartOffset(startOffset);
        animation.setDuration(duration);
        animationSet.addAnimation(animation);
        if (fadeInOut) {
            Animation alpha;
            // Growing fades in and anything else fades out. For example, 0.5 to 1 fades from 0 to
            // 1, while equal scales such as 1 to 1 fade from 1 to 0.
            if (fromScale < toScale) {
                alpha = new AlphaAnimation(0, 1);
            } else {
                alpha = new AlphaAnimation(1, 0);
            }
            // The fade reuses the scale's offset and duration, so both run in lockstep.
            alpha.setStartOffset(startOffset);
            alpha.setDuration(duration);
            animationSet.addAnimation(alpha);
        }
        return animationSet;
    }

    /**
     * A TranslateAnimation built from plain floats moves by absolute pixel amounts. It is
     * initialized with the view's size and with w and h as the parent size before it is returned.
     */
    public static Animation getTranslationAnimation(float fromX, float toX, float fromY, float toY,
            View view, int w, int h, Interpolator interpolator, int duration) {
        Animation trans = new TranslateAnimation(fromX, toX, fromY, toY);
        trans.initialize(view.getWidth(), view.getHeight(), w, h);
        trans.setInterpolator(interpolator);
        trans.setDuration(duration);
        return trans;
    }

    public static Interpolator getCustomInterpolator(float x1, float y1, float x2, float y2) {
        return new PathInterpolator(x1, y1, x2, y2);
    }

    /**
     * Cancelling leaves the set in the tag, so a second call cancels the same set again.
     */
    public static void clearCaptureViewAnimator(View viewToAnimate) {
        AnimatorSet oldAnimatorSet = (AnimatorSet) viewToAnimate.getTag();
        if (oldAnimatorSet != null) {
            oldAnimatorSet.cancel();
        }
    }

    /**
     * The cast requires an animator built with ofFloat.
     */
    private static void setViewAlphaFromAnimator(View view, ValueAnimator animation) {
        float value = (float) animation.getAnimatedValue();
        view.setAlpha(value);
    }

    /**
     * This and the two release helpers below do the same thing: they apply the current value to
     * both axes so the view scales uniformly.
     */
    private static void scaleViewForPressUpdate(View view, ValueAnimator animation) {
        view.setScaleX((float) animation.getAnimatedValue());
        view.setScaleY((float) animation.getAnimatedValue());
    }

    private static void scaleViewForReleaseUpdate(View view, ValueAnimator animation) {
        view.setScaleX((float) animation.getAnimatedValue());
        view.setScaleY((float) animation.getAnimatedValue());
    }

    private static void scaleViewForReleaseExpandUpdate(View view, ValueAnimator animation) {
        view.setScaleX((float) animation.getAnimatedValue());
        view.setScaleY((float) animation.getAnimatedValue());
    }

    /**
     * Starts from the view's current rotation, with no listener.
     */
    public static ObjectAnimator rotationAnimation(View viewToRotate, float newAngle) {
        return rotationAnimation(viewToRotate, newAngle, DURATION_ROTATE, null);
    }

    /**
     * A null view yields null instead of an animator. Otherwise the start angle is read from
     * getRotation(), so a rotation already under way continues from where it is.
     */
    public static ObjectAnimator rotationAnimation(View viewToRotate, float newAngle, int duration, Animator.AnimatorListener listener) {
        if (viewToRotate == null) {
            return null;
        }
        return rotationAnimation(viewToRotate, viewToRotate.getRotation(), newAngle, duration, listener);
    }

    /**
     * Animates the rotation property by name and starts it before returning, so the caller gets a
     * running animator it can cancel. The listener is attached before start() and so also receives
     * the start callback.
     */
    public static ObjectAnimator rotationAnimation(View viewToRotate, float oldAngle, float newAngle, int duration, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(viewToRotate, "rotation", oldAngle, newAngle);
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
        return animator;
    }

    public static Animation getAlphaOffAnimation(int duration, Interpolator interpolator) {
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(duration);
        animation.setInterpolator(interpolator);
        return animation;
    }
    /**
     * Unlike the Animation-returning alpha methods, this animates the view's real ALPHA property,
     * so the end value stays on the view.
     */
    public static Animator getAlphaAnimation(View view, float start, float end, Interpolator interpolator, int duration, int startDelay) {
        Animator animator = ObjectAnimator.ofFloat(view, View.ALPHA, start, end);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.setStartDelay(startDelay);
        return animator;
    }
    /**
     * Slides the view to newTransitionX while fading it from 1 to 0, both over the preview
     * transition duration with one shared ease. The set goes into the tag before start so
     * clearCaptureViewAnimator can cancel it. A later call replaces the tag without cancelling the
     * earlier set.
     */
    public static void startCollapseCaptureViewAnimation(Context activity, View viewToAnimate, float newTransitionX) {
        AnimatorSet animatorSet = new AnimatorSet();
        viewToAnimate.setTag(animatorSet);
        // With a single target value, the animator reads the view's current translation as its
        // start.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(viewToAnimate, View.TRANSLATION_X, newTransitionX);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(viewToAnimate, View.ALPHA, 1, 0);
        animatorSet.setDuration(activity.getResources().getInteger(R.integer.animation_duration_preview_transition));
        animatorSet.setInterpolator(getCustomInterpolator(
                0.22f,
                0.25f,
                0f,
                1f));
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.start();
    }

    /**
     * Mirror of the collapse: translation goes back to 0 from its current value and alpha runs
     * from 0 to 1, with the same duration, ease and tag handling.
     */
    public static void startExpandCaptureViewAnimation(Context activity, View viewToAnimate) {
        AnimatorSet animatorSet = new AnimatorSet();
        viewToAnimate.setTag(animatorSet);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(viewToAnimate, View.TRANSLATION_X, 0);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(viewToAnimate, View.ALPHA, 0, 1);
        animatorSet.setDuration(activity.getResources().getInteger(R.integer.animation_duration_preview_transition));
        animatorSet.setInterpolator(getCustomInterpolator(
                0.22f,
                0.25f,
                0f,
                1f));
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.start();
    }

    /**
     * Flashes a view. onAnimationStart shows it at alpha 0.5, updates fade it to 0 with a sine
     * ease, and onAnimationEnd sets it GONE, which also happens when the animator is cancelled.
     * Example: at an eased fraction of 0.5 the alpha is 0.25.
     */
    public static void startShutterAnimation(Context context, final View view) {
        final ValueAnimator shutterAlphaAnimator = ValueAnimator.ofFloat(0.5f, 0.f);
        shutterAlphaAnimator.setDuration(context.getResources().getInteger(R.integer.animation_duration_take_picture));
        shutterAlphaAnimator.addUpdateListener(animation -> setViewAlphaFromAnimator(view, animation));
        Interpolator interpolator = new SineInOut33();
        shutterAlphaAnimator.setInterpolator(interpolator);
        shutterAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                view.setVisibility(View.VISIBLE);
                view.setAlpha(0.5f);
            }
        });
        shutterAlphaAnimator.start();
    }

    /**
     * Runs three phases back to back: press up from the current scale to 1.1 times it, release
     * down to 0.95 times it, then back up. scaleFactor is read before the scale is set to
     * initialShutterScale, but the last phase reads getScaleX() again afterwards, so it ends at
     * initialShutterScale. The view shows initialShutterScale only until the first press update.
     * Example: current scale 1.0 and initialShutterScale 1.0 give 1.0 to 1.1, then 1.1 to 0.95,
     * then 0.95 to 1.0.
     */
    public static AnimatorSet startShutterButtonCaptureAnimation(Context activity, final View view, float initialShutterScale) {
        final float scaleFactor = view.getScaleX();
        final float scaledUpSize = scaleFactor * 1.1f;
        final float scaledDownSize = scaleFactor * 0.95f;

        view.setScaleX(initialShutterScale);
        view.setScaleY(initialShutterScale);

        ValueAnimator animatorPressScaleUp = ValueAnimator.ofFloat(scaleFactor, scaledUpSize);
        animatorPressScaleUp.setDuration(activity.getResources().getInteger(R.integer.animation_duration_shutter_press_scale_up));
        Interpolator interpolatorPressScaleUp = new PathInterpolator(
                0.40f,
                0.60f,
                0.74f,
                1f);
        animatorPressScaleUp.setInterpolator(interpolatorPressScaleUp);
        animatorPressScaleUp.addUpdateListener(animation -> scaleViewForPressUpdate(view, animation));

        ValueAnimator animatorReleaseScaleDown = ValueAnimator.ofFloat(scaledUpSize, scaledDownSize);
        animatorReleaseScaleDown.setDuration(activity.getResources().getInteger(R.integer.animation_duration_capture_release_scale_down));
        Interpolator interpolatorReleaseScaleDown = new PathInterpolator(
                0.40f,
                0.80f,
                0.74f,
                1f);
        animatorReleaseScaleDown.setInterpolator(interpolatorReleaseScaleDown);
        animatorReleaseScaleDown.addUpdateListener(animation -> scaleViewForReleaseUpdate(view, animation));

        ValueAnimator animatorReleaseScaleUp = ValueAnimator.ofFloat(scaledDownSize, view.getScaleX());
        animatorReleaseScaleUp.setDuration(activity.getResources().getInteger(R.integer.animation_duration_capture_release_scale_up));
        Interpolator interpolatorReleaseScaleUp = new PathInterpolator(
                0.26f,
                0f,
                0.60f,
                0.20f);
        animatorReleaseScaleUp.setInterpolator(interpolatorReleaseScaleUp);
        animatorReleaseScaleUp.addUpdateListener(animation -> scaleViewForReleaseExpandUpdate(view, animation));

        AnimatorSet shutterCaptureAnimation = new AnimatorSet();
        // Each play().after() link makes a phase wait for the previous one to end. The running set
        // is returned so the caller can cancel it.
        shutterCaptureAnimation.play(animatorPressScaleUp);
        shutterCaptureAnimation.play(animatorReleaseScaleDown).after(animatorPressScaleUp);
        shutterCaptureAnimation.play(animatorReleaseScaleUp).after(animatorReleaseScaleDown);
        shutterCaptureAnimation.start();

        return shutterCaptureAnimation;
    }

    /**
     * Returns the system animator duration scale, or 1 when the setting is absent.
     */
    public static float getAnimatorDurationScale(Context context) {
        return Settings.Global.getFloat(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f);
    }
}
