/*
 * Static helpers that start view animations: fading a view in or out, showing or hiding a view
 * that holds an animated vector drawable with a combined scale and fade, fading text in and then
 * out, and rotating a view about its center. Each get* method returns its AnimatorSet, already
 * started unless getProfileTextHideAnimatorSet hides the view at once, so callers can cancel or
 * listen to it. Where visibility is managed, fade-ins make the view VISIBLE as they start and
 * fade-outs make it INVISIBLE as they end.
 */
package com.samsung.android.aremoji.home.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.view.animation.RotateAnimation;

public class HomeAnimationUtil {
    /**
     * Applies the animator's current float as both X and Y scale. The update listener in
     * getProfileHideRoiAnimatorSet calls it on every frame with values running from 1.0 to 1.1.
     */
    private static void scaleViewForHide(View view, ValueAnimator animation) {
        view.setScaleX((float) animation.getAnimatedValue());
        view.setScaleY((float) animation.getAnimatedValue());
    }

    /**
     * Same per-frame scaling, driven from getProfileShowRoiAnimatorSet with values running from
     * 1.1 back to 1.0.
     */
    private static void scaleViewForShow(View view, ValueAnimator animation) {
        view.setScaleX((float) animation.getAnimatedValue());
        view.setScaleY((float) animation.getAnimatedValue());
    }

    /**
     * Runs a view (tween) animation, so only the drawn opacity changes and the view's own alpha
     * property stays as it was. The ints become float alphas, so 0 and 1 are the useful values:
     * changeViewAlpha(v, 1, 0, 300) fades v out over 300 ms and then marks it INVISIBLE.
     */
    public static void changeViewAlpha(final View view, final int fromAlpha, final int toAlpha,
            long duration) {
        Animation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Only a fade-in from fully transparent needs the view shown first; for example, 0
                // to 1 makes it VISIBLE as drawing begins.
                if (fromAlpha == 0 && toAlpha != 0) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without fill-after the view would snap back to full opacity once the animation
                // ends, so a fade to 0 hides the view instead.
                if (toAlpha == 0) {
                    view.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        alphaAnimation.setDuration(duration);
        view.startAnimation(alphaAnimation);
    }

    /**
     * Grows the view from 1.0 to 1.1 scale while fading it from opaque to transparent. Both
     * animators run 200 ms so they finish together, and the view is then left INVISIBLE.
     */
    public static AnimatorSet getProfileHideRoiAnimatorSet(final View view,
            final AnimatedVectorDrawable drawable) {
        // Same easing curve as in getProfileShowRoiAnimatorSet. Only the scale animator uses it;
        // the fade keeps the default interpolator.
        final Interpolator profilePathInterpolator =
                new PathInterpolator(0.4f, 0.8f, 0.74f, 1.0f);
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1.0f, 1.1f);
        scaleAnimator.setDuration(200);
        scaleAnimator.setInterpolator(profilePathInterpolator);
        scaleAnimator.addUpdateListener(animation -> scaleViewForHide(view, animation));

        ObjectAnimator alphaAnimator =
                ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f);
        alphaAnimator.setDuration(200);

        // play alpha and scale animator as one
        AnimatorSet roiHideAnimatorSet = new AnimatorSet();
        roiHideAnimatorSet.playTogether(scaleAnimator, alphaAnimator);
        roiHideAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Removing the callbacks before stopping drops the restart-on-end callback added
                // by getProfileShowRoiAnimatorSet, so that loop cannot start the drawable again
                // while the view hides.
                drawable.clearAnimationCallbacks();
                drawable.stop();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Hiding at the end rather than the start keeps the fade visible; alpha stays at 0
                // afterwards.
                view.setVisibility(View.INVISIBLE);
            }
        });

        roiHideAnimatorSet.start();
        return roiHideAnimatorSet;
    }

    /**
     * Mirror of the hide set: the view is made VISIBLE, shrinks from 1.1 to 1.0 while fading in
     * over 200 ms, and only then starts the drawable.
     */
    public static AnimatorSet getProfileShowRoiAnimatorSet(final View view,
            final AnimatedVectorDrawable drawable) {
        final Interpolator profilePathInterpolator =
                new PathInterpolator(0.4f, 0.8f, 0.74f, 1.0f);
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1.1f, 1.0f);
        scaleAnimator.setDuration(200);
        scaleAnimator.setInterpolator(profilePathInterpolator);
        scaleAnimator.addUpdateListener(animation -> scaleViewForShow(view, animation));

        ObjectAnimator alphaAnimator =
                ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
        alphaAnimator.setDuration(200);

        // play alpha and scale animator as one
        AnimatorSet roiShowAnimatorSet = new AnimatorSet();
        roiShowAnimatorSet.playTogether(scaleAnimator, alphaAnimator);
        roiShowAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Pins the scale at exactly 1.0, the value the scale animator ends on, before the
                // drawable loop begins.
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);

                // restart the drawable each time it finishes, so it loops
                drawable.registerAnimationCallback(new Animatable2.AnimationCallback() {
                    @Override
                    public void onAnimationEnd(Drawable finishedDrawable) {
                        drawable.start();
                    }
                });
                // The first run is started here. Each later run comes from the callback above
                // restarting the drawable whenever it ends, until getProfileHideRoiAnimatorSet
                // clears the callbacks.
                drawable.start();
            }
        });

        roiShowAnimatorSet.start();
        return roiShowAnimatorSet;
    }

    /**
     * Fades the text out over 200 ms and leaves it INVISIBLE. If the text is already mid-fade, it
     * hides at once instead, and the returned set is empty and never started.
     */
    public static AnimatorSet getProfileTextHideAnimatorSet(final View view) {
        AnimatorSet profileTextHideAnimatorSet = new AnimatorSet();

        // An alpha below 1 on a visible view, such as 0.5 during a fade from
        // getProfileTextShowAnimatorSet, would otherwise jump to 1.0 before fading, because the
        // animator always starts from 1.
        if (view.getAlpha() != 1.0f && view.getVisibility() == View.VISIBLE) {
            // Text is only partly shown: hide it at once without animating
            view.setVisibility(View.INVISIBLE);
        } else {
            ObjectAnimator textAlphaAnimator = ObjectAnimator.ofFloat(view, "alpha",
                    1.0f, 0.0f);
            textAlphaAnimator.setDuration(200);

            textAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                }
            });

            // The single animator is wrapped in a set so both branches return the same type.
            profileTextHideAnimatorSet.play(textAlphaAnimator);
            profileTextHideAnimatorSet.start();
        }

        return profileTextHideAnimatorSet;
    }

    /**
     * Fades the text in over 200 ms, holds it, then fades it out from 4000 ms to 4200 ms.
     * Visibility is not reset at the end, so the view is left VISIBLE with alpha 0.
     */
    public static AnimatorSet getProfileTextShowAnimatorSet(final View view) {
        AnimatorSet profileTextShowAnimatorSet = new AnimatorSet();

        // Despite its name, this animator fades in (0 to 1); textShowAlphaAnimator below is the
        // one that fades out.
        ObjectAnimator textHideAlphaAnimator = ObjectAnimator.ofFloat(view, "alpha",
                0.0f, 1.0f);
        textHideAlphaAnimator.setDuration(200);

        ObjectAnimator textShowAlphaAnimator = ObjectAnimator.ofFloat(view, "alpha",
                1.0f, 0.0f);
        textShowAlphaAnimator.setDuration(200);

        textHideAlphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }
        });

        profileTextShowAnimatorSet.play(textHideAlphaAnimator);
        // after(4000) adds a 4000 ms delay animator and after(...) adds the fade-in, and both
        // start with the set. The fade-out waits for whichever ends later, so it begins at
        // max(4000, 200) = 4000 ms.
        profileTextShowAnimatorSet.play(textShowAlphaAnimator).
                after(4000).after(textHideAlphaAnimator);
        profileTextShowAnimatorSet.start();

        return profileTextShowAnimatorSet;
    }

    /**
     * Rotates around the view's center, at 0.5 of its own width and height. Fill before and after
     * keep the start angle drawn before the animation runs and the end angle drawn once it is
     * done, so 0 to 180 leaves the view drawn upside down. As a view animation, it changes only
     * drawing, not the view's rotation property or touch area.
     */
    public static void rotateView(View updateView, int fromDegrees, int toDegrees, long durMiliSec,
            Interpolator interpolator) {
        Animation anim = new RotateAnimation(fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillBefore(true);
        anim.setFillAfter(true);
        anim.setInterpolator(interpolator);
        anim.setDuration(durMiliSec);

        updateView.startAnimation(anim);
    }
}
