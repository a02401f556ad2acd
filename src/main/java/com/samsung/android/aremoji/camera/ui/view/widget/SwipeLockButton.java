/*
 * Turns a touch-and-drag on the inflated button into a swipe gesture and reports it to a
 * SwipeEventListener. The touch listener installed in initView handles every stage of the gesture.
 * A down event starts the pulsing arrows and records the start point. Each later move grows the
 * swipe effect with the straight-line drag distance. The first move past 20 px swaps the arrows
 * for the expanding background and effect, and a later move past 350 px hides the button and
 * reports the swipe. Up or cancel restores the resting look. The start coordinates and the two
 * swipe flags carry state from one touch event to the next.
 */
package com.samsung.android.aremoji.camera.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.RelativeLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.databinding.SwipeLockButtonBinding;

public class SwipeLockButton extends RelativeLayout {

    /**
     * Must stay below SWIPE_MIN_DISTANCE, because the completion check sits in the else branch and
     * is reached only on moves after the effect has been shown.
     */
    private static final float SWIPE_MIN_DISTANCE_SHOW_EFFECT = 20.0f;
    /**
     * Example: a single move from (0,0) to (300,400) is 500 px and passes both limits, yet that
     * event only shows the effect; completion needs another move event beyond 350 px.
     */
    private static final float SWIPE_MIN_DISTANCE = 350.0f;

    float touchStartX = 0;
    float touchStartY = 0;
    private SwipeLockButtonBinding binding;
    /**
     * Set when the swipe fires and cleared only in initView, so onSwipe is reported at most once
     * per instance.
     */
    private boolean swipeCompleted;
    /**
     * Cleared on each down event, so the background and effect are shown at most once per gesture.
     */
    private boolean swipeEffectShown;
    private SwipeEventListener swipeEventListener;

    public SwipeLockButton(Context context) {
        super(context);
        initView();
    }

    public SwipeLockButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Restores the resting arrows: alphas from arrow 1 to arrow 3 are 1.0, 0.7, 0.3 on the left
     * and 0.3, 0.7, 1.0 on the right. clearAnimation is needed because a running pulse would
     * otherwise keep overriding these alphas when drawn.
     */
    private void resetArrows() {
        binding.arrowLayout.setVisibility(View.VISIBLE);
        binding.leftArrow1.setAlpha(1.0f);
        binding.rightArrow1.setAlpha(0.3f);
        binding.leftArrow2.setAlpha(0.7f);
        binding.rightArrow2.setAlpha(0.7f);
        binding.leftArrow3.setAlpha(0.3f);
        binding.rightArrow3.setAlpha(1.0f);
        binding.leftArrow1.clearAnimation();
        binding.rightArrow1.clearAnimation();
        binding.leftArrow2.clearAnimation();
        binding.rightArrow2.clearAnimation();
        binding.leftArrow3.clearAnimation();
        binding.rightArrow3.clearAnimation();
    }

    /**
     * Both constructors call this, so binding is set before any touch can reach the listener.
     */
    private void initView() {
        swipeCompleted = false;

        binding = SwipeLockButtonBinding.inflate(LayoutInflater.from(getContext()), this, true);

        resetArrows();

        // The listener sits on the inner swipeLockButton view, so event coordinates are local to
        // that view. setSwipeEventListener must be called before the first touch, because both
        // callbacks are invoked without a null check.
        binding.swipeLockButton.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                startArrowAnimations();

                touchStartX = event.getX();
                touchStartY = event.getY();
                swipeEffectShown = false;

                swipeEventListener.onSwipeStarted();
                // Returning false lets the view's own onTouchEvent handle the down event as well.
                return false;
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                // Up and cancel both restore the effect and arrows, so an abandoned drag leaves no
                // enlarged effect or hidden arrows behind.
                resetSwipeEffect();
                resetArrows();
                return true;
            } else {
                // Every action other than down, up and cancel lands here, such as move. Distance
                // is straight-line from the down point, in any direction.
                final float distance = distance(event.getX(), event.getY(), touchStartX, touchStartY);

                // The effect is rescaled on every move, even before it is visible, so it already
                // has the right size when shown.
                updateSwipeEffectScale(distance);

                // Only the first move past 20 px in a gesture enters here. It returns without
                // checking completion.
                if (distance > SWIPE_MIN_DISTANCE_SHOW_EFFECT && !swipeEffectShown) {
                    swipeEffectShown = true;
                    hideArrowLayout();
                    showSwipeBackground();
                    showSwipeEffect();
                    return false;
                } else if (distance > SWIPE_MIN_DISTANCE && !swipeCompleted) {
                    swipeCompleted = true;
                    // The button and its background stay hidden after this; a later up event
                    // resets the effect and arrows, but nothing in this class makes these two
                    // visible again.
                    view.setVisibility(View.INVISIBLE);
                    binding.swipeLockButtonBackground.setVisibility(View.INVISIBLE);
                    swipeEventListener.onSwipe();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Euclidean distance in pixels. Example: (130, 40) against a start of (100, 0) gives dx 30, dy
     * 40, distance 50.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        final float dx = x1 - x2;
        final float dy = y1 - y2;
        final float distanceInPx = (float) Math.sqrt(dx * dx + dy * dy);
        return distanceInPx;
    }

    private void hideArrowLayout() {
        binding.arrowLayout.setVisibility(View.INVISIBLE);
    }

    private void showSwipeEffect() {
        binding.swipeEffect.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes showSwipeBackground and the scaling. The effect goes back to scale 1 and is hidden,
     * and the background returns to the button image width and its resting drawable.
     */
    private void resetSwipeEffect() {
        binding.swipeEffect.setScaleX(1.0f);
        binding.swipeEffect.setScaleY(1.0f);
        binding.swipeEffect.setVisibility(View.INVISIBLE);

        ViewGroup.LayoutParams layoutParams = binding.swipeLockButtonBackground.getLayoutParams();
        layoutParams.width = getResources().getDimensionPixelSize(R.dimen.swipe_button_image_size);
        binding.swipeLockButtonBackground.setBackgroundResource(R.drawable.rear_selfie_swipe_button_bg);
    }

    /**
     * Pulses all six arrows. Each AlphaAnimation runs from 0.3 to 1.0 over 700 ms and back,
     * forever, and the three differ only in start offset: 0, 200 and 400 ms. Left arrow 1 and
     * right arrow 3 share the 400 ms one, right arrow 1 and left arrow 3 the 0 ms one, and both
     * arrow 2s the 200 ms one, so the two sides pulse in mirror order. Alphas are set to 1 first,
     * because the view alpha multiplies the animated alpha and the resting values from resetArrows
     * would dim it.
     */
    private void startArrowAnimations() {
        binding.arrowLayout.setVisibility(View.VISIBLE);
        binding.leftArrow1.setAlpha(1.0f);
        binding.rightArrow1.setAlpha(1.0f);
        binding.leftArrow2.setAlpha(1.0f);
        binding.rightArrow2.setAlpha(1.0f);
        binding.leftArrow3.setAlpha(1.0f);
        binding.rightArrow3.setAlpha(1.0f);

        Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
        animation1.setDuration(700L);
        animation1.setInterpolator(new LinearInterpolator());
        animation1.setRepeatCount(Animation.INFINITE);
        animation1.setRepeatMode(Animation.REVERSE);

        Animation animation2 = new AlphaAnimation(0.3f, 1.0f);
        animation2.setDuration(700L);
        animation2.setInterpolator(new LinearInterpolator());
        animation2.setRepeatCount(Animation.INFINITE);
        animation2.setRepeatMode(Animation.REVERSE);
        animation2.setStartOffset(200L);

        Animation animation3 = new AlphaAnimation(0.3f, 1.0f);
        animation3.setDuration(700L);
        animation3.setInterpolator(new LinearInterpolator());
        animation3.setRepeatCount(Animation.INFINITE);
        animation3.setRepeatMode(Animation.REVERSE);
        animation3.setStartOffset(400L);

        binding.leftArrow1.startAnimation(animation3);
        binding.rightArrow1.startAnimation(animation1);
        binding.leftArrow2.startAnimation(animation2);
        binding.rightArrow2.startAnimation(animation2);
        binding.leftArrow3.startAnimation(animation1);
        binding.rightArrow3.startAnimation(animation3);
    }

    /**
     * Widens the background to the parent's width with the swipe drawable, then grows it from
     * scale 0 to 1 with a cubic-bezier ease over the default show duration. Scale is forced to 0
     * first so the growth starts from nothing on every gesture, not from the last scale.
     */
    private void showSwipeBackground() {
        ViewGroup.LayoutParams layoutParams = binding.swipeLockButtonBackground.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        binding.swipeLockButtonBackground.setBackgroundResource(R.drawable.swipe_button_background);

        binding.swipeLockButtonBackground.setScaleX(0.0f);
        binding.swipeLockButtonBackground.setScaleY(0.0f);

        binding.swipeLockButtonBackground.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setInterpolator(new PathInterpolator(0.22f, 0.25f, 0.0f, 1.0f))
                .setDuration(getResources().getInteger(R.integer.animation_duration_default_show))
                .start();
    }

    /**
     * Sizes the effect so its diameter is twice the drag distance, with the button image size as
     * scale 1. Example: with an image size of 100 px, a 25 px drag gives a 50 px diameter and
     * scale 0.5.
     */
    private void updateSwipeEffectScale(float distance) {
        final float defaultSizePx = getResources().getDimension(R.dimen.swipe_button_image_size);
        final float touchDiameterPx = distance * 2f;

        final float scale = touchDiameterPx / defaultSizePx;

        binding.swipeEffect.setScaleX(scale);
        binding.swipeEffect.setScaleY(scale);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setSwipeEventListener(SwipeEventListener swipeEventListener) {
        this.swipeEventListener = swipeEventListener;
    }

    /**
     * onSwipeStarted fires on every down event. onSwipe fires once the drag passes
     * SWIPE_MIN_DISTANCE, at most once per instance.
     */
    public interface SwipeEventListener {
        void onSwipe();

        void onSwipeStarted();
    }

}
