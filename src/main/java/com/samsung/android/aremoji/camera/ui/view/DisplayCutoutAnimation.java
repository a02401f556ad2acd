/*
 * Sizes and plays two animations drawn around the front-camera display cutout: a one-shot switch
 * effect, and a timer progress animation driven by a ValueAnimator. At construction, when the
 * feature is supported, it picks one entry from the cutout animation list and scales that entry's
 * rectangle from a default smallest-width baseline into pixels. It then gives both child views the
 * same layout params and a matching pair of animation resources. On attach and on orientation
 * changes, tablet UX resizes, rotates and translates the whole container into a strip along one
 * screen edge. Window insets that hide the cutout set a flag that hides both animations and blocks
 * new ones until a later insets pass clears it.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.DisplayCutoutAnimationContract;
import com.samsung.android.aremoji.camera.util.DisplayCutoutUtil;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.databinding.DisplayCutoutAnimationLayoutBinding;
import com.samsung.android.camera.feature.Feature;

public class DisplayCutoutAnimation extends FrameLayout implements DisplayCutoutAnimationContract.View {
    private final static String TAG = "DisplayCutoutAnimation";
    private DisplayCutoutAnimationLayoutBinding binding;
    /**
     * Kept between calls so that startSwitchEffectAnimation can refuse to play while it runs, and
     * so that stopTimerAnimation and hideView can cancel it.
     */
    private ValueAnimator animator;
    /**
     * Copied from the chosen animation info before the two resource pickers run, because both of
     * them branch on it first.
     */
    private int cutoutType = 0;
    /**
     * Recomputed on every insets pass; while it is true, both start methods return at once.
     */
    private boolean cameraCutoutHidden = false;

    public DisplayCutoutAnimation(Context context) {
        super(context);
        initView(context);
    }

    public DisplayCutoutAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Without the feature nothing is inflated, and binding stays null.
        if (!Feature.SUPPORT_DISPLAY_CUTOUT_ANIMATION) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        binding = DisplayCutoutAnimationLayoutBinding.inflate(layoutInflater, this, true);

        // default smallest screen width is 360dp
        DisplayCutoutUtil.DisplayCutoutAnimationInfo
                animationInfo = DisplayCutoutUtil.getAnimationInfoList().get(0);
        // The defaults are the first list entry and a 360dp baseline. With more than one entry,
        // the main display takes the second entry, and each display takes its own baseline width
        // from Feature.
        int smallestScreenDefaultWidthDp = 360;
        if (DisplayCutoutUtil.getAnimationInfoList().size() > 1) {
            if (FoldUtil.isMainLcd(context)) {
                // On the main display the second entry of the list is used.
                animationInfo = DisplayCutoutUtil.getAnimationInfoList().get(1);
                smallestScreenDefaultWidthDp = Feature.DEFAULT_MAIN_SMALLEST_SCREEN_WIDTH_DP;
            } else {
                smallestScreenDefaultWidthDp = Feature.DEFAULT_SUB_SMALLEST_SCREEN_WIDTH_DP;
            }
        }

        int smallestScreenWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
        // Converts the entry's dp-like values to pixels relative to the baseline. For example,
        // 411dp on a 360dp baseline at density 2.625 gives 411 / 360 * 2.625 ≈ 2.997.
        float modifyRatio = smallestScreenWidthDp / (float) smallestScreenDefaultWidthDp * getResources().getDisplayMetrics().density;
        FrameLayout.LayoutParams lpAnimation = ((FrameLayout.LayoutParams) binding.switchEffectView.getLayoutParams());
        // With that ratio, rect.left 100 becomes a 300px left margin. The right margin is the
        // screen width minus the scaled right edge, e.g. 1080 - 200 * 2.997 ≈ 481.
        lpAnimation.leftMargin = Math.round(animationInfo.rect.left * modifyRatio);

        // The animation's right side is opposite with animationInfo's right value because animationInfo's right value is
        // distance from left to cutout's right side.
        lpAnimation.rightMargin = Math.round(ScreenUtil.getScreenWidthPixels(context) - (animationInfo.rect.right * modifyRatio));

        // animationInfo's top value is equal with container's top margin.
        lpAnimation.topMargin = Math.round(animationInfo.rect.top * modifyRatio);
        lpAnimation.width = Math.round(animationInfo.rect.width() * modifyRatio);
        lpAnimation.height = Math.round(animationInfo.rect.height() * modifyRatio);

        // Must be set before the getSwitchEffectAnimationRes and getTimerAnimationRes calls below.
        cutoutType = animationInfo.type;

        binding.switchEffectView.setLayoutParams(lpAnimation);
        binding.switchEffectView.setAnimation(getSwitchEffectAnimationRes(animationInfo.totalTimerStep));

        // The timer view gets the same params object as the switch view, so both animations cover
        // the identical rectangle.
        binding.timerProgressView.setLayoutParams(lpAnimation);
        binding.timerProgressView.setAnimation(getTimerAnimationRes(animationInfo.totalTimerStep));
    }

    @Override
    public void setPresenter(DisplayCutoutAnimationContract.Presenter presenter) {
        // No-op
    }

    @Override
    public void showView() {
        // No-op
    }

    @Override
    public void hideView() {
        // Cancels the switch effect and drops its listeners so no pending end callback fires
        // later.
        binding.switchEffectView.setVisibility(View.GONE);
        binding.switchEffectView.cancelAnimation();
        binding.switchEffectView.removeAllAnimatorListeners();
        binding.timerProgressView.setVisibility(View.GONE);
        // Cancelling the animator also fires its end listener, which hides the timer view again
        // and clears that view's listeners.
        stopTimerAnimation();
    }

    @Override
    public void rotateView(float degree) {
        // No-op
    }

    @Override
    public void handleOrientationChanged(int orientation) {
        refreshDisplayCutoutLayout(orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void handleFlexModeChanged(int flexMode, Rect previewRect) {
        // No-op
    }

    /**
     * Hides the cutout animations when the insets hide the camera cutout.
     */
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        Log.i(TAG, "onApplyWindowInsets");
        // The views are only hidden here; they reappear on the next start call once this flag is
        // false again.
        cameraCutoutHidden = ScreenUtil.isHideCameraCutout(this, insets);
        if (Feature.SUPPORT_DISPLAY_CUTOUT_ANIMATION && cameraCutoutHidden) {
            hideView();
        }

        return super.onApplyWindowInsets(insets);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshDisplayCutoutLayout(ScreenUtil.isDeviceLandscape(getContext()));
    }

    @Override
    public void refreshDisplayCutoutLayout(boolean isLandscape) {
        // Only tablet UX moves the container; other devices keep the inflated layout.
        if (!ScreenUtil.isTabletUXSupported(getContext())) {
            return;
        }

        float degree = 0;
        float translationX = 0;
        float translationY = 0;
        int screenWidth = ScreenUtil.getScreenWidthPixels(getContext());
        int screenHeight = ScreenUtil.getScreenHeightPixels(getContext());
        int actionBarHeight = getResources().getDimensionPixelOffset(R.dimen.actionbar_height);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        // With the default centre pivot, take width 2000, height 1200 and bar 100. The strip
        // becomes 1200x100, translationX = (100 - 1200) / 2 = -550 and translationY = 550, so
        // after -90 degrees its centre sits at (50, 600) along the left edge.
        if (isLandscape) {
            lp.width = screenHeight;
            lp.height = actionBarHeight;
            translationX = (actionBarHeight - screenHeight) / 2f;
            // Reverse landscape rotates the other way. Left-to-right layouts shift by width minus
            // bar, e.g. -550 + 2000 - 100 = 1350, putting the centre near x 1950.
            if (ScreenUtil.isReverseLandscape(getContext())) {
                degree = 90;
                if (!ScreenUtil.isLayoutDirectionRtl(getContext())) {
                    translationX = translationX + screenWidth - actionBarHeight;
                } else {
                    translationX = -translationX;
                }
            } else {
                degree = -90;
                // With the same numbers in right-to-left normal landscape, translationX becomes
                // -(-550 + 1900) = -1350.
                if (ScreenUtil.isLayoutDirectionRtl(getContext())) {
                    translationX = translationX + screenWidth - actionBarHeight;
                    translationX = -translationX;
                }
            }
            translationY = (screenHeight - actionBarHeight) / 2f;
        } else {
            // Portrait keeps rotation and both translations at 0, undoing any earlier landscape
            // placement.
            lp.width = screenWidth;
            lp.height = actionBarHeight;
        }
        setRotation(degree);
        setTranslationX(translationX);
        setTranslationY(translationY);
        setLayoutParams(lp);
    }

    /**
     * Plays the switch effect around the cutout unless the cutout is hidden or the timer animation is running.
     */
    @Override
    public void startSwitchEffectAnimation() {
        Log.d(TAG, "startSwitchEffectAnimation");
        if (cameraCutoutHidden) {
            return;
        }

        // A running timer takes priority, so the switch effect is skipped rather than overlaid.
        if (animator != null && animator.isRunning()) {
            Log.w(TAG, "startSwitchEffectAnimation : returned because timer animation is running.");
            return;
        }

        // The listener removes itself and hides the view when the effect ends, so listeners do not
        // pile up across calls.
        binding.switchEffectView.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                binding.switchEffectView.removeAllAnimatorListeners();
                binding.switchEffectView.setVisibility(View.GONE);
            }
        });
        binding.switchEffectView.setVisibility(View.VISIBLE);
        binding.switchEffectView.playAnimation();
    }

    @Override
    public void startTimerAnimation(int duration) {
        Log.d(TAG, "startTimerAnimation : " + duration);
        if (cameraCutoutHidden) {
            return;
        }

        // The previous run is cancelled first because its end listener hides the timer view; the
        // view is made visible only afterwards, below.
        stopTimerAnimation();

        // Progress runs from 0 to 1 over duration milliseconds, and each frame goes through
        // updateTimerProgress.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(this::updateTimerProgress);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                binding.timerProgressView.removeAllUpdateListeners();
                binding.timerProgressView.removeAllAnimatorListeners();
                binding.timerProgressView.setVisibility(View.GONE);
            }
        });
        binding.timerProgressView.setVisibility(View.VISIBLE);
        animator.start();
    }

    @Override
    public void stopTimerAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    private int getSwitchEffectAnimationRes(int totalTimerStep) {
        // Cutout types 2 and 3 each have dedicated resources. Otherwise totalTimerStep 62 or 74
        // picks a variant, and any other value falls back to the last one. getTimerAnimationRes
        // uses the same order.
        if (cutoutType == 2) {
            return R.raw.lottie_camera_punchcut_u;
        } else if (cutoutType == 3) {
            return R.raw.lottie_camera_punchcut_v;
        } else if (totalTimerStep == 62) {
            return R.raw.face_unlocking_cutout_ic_b2;
        } else if (totalTimerStep == 74) {
            return R.raw.face_unlocking_cutout_ic_bx;
        } else {
            return R.raw.face_unlocking_cutout_ic_b0;
        }
    }

    private int getTimerAnimationRes(int totalTimerStep) {
        if (cutoutType == 2) {
            return R.raw.lottie_camera_punchcut_timer_u;
        } else if (cutoutType == 3) {
            return R.raw.lottie_camera_punchcut_timer_v;
        } else if (totalTimerStep == 62) {
            return R.raw.punchcut_timer_beyond2_200708;
        } else if (totalTimerStep == 74) {
            return R.raw.punchcut_timer_beyond5_x_200713;
        } else {
            return R.raw.punchcut_timer_beyond0_200708;
        }
    }

    private void updateTimerProgress(ValueAnimator value) {
        // The cast holds because the animator is built with ofFloat.
        float progress = (float) value.getAnimatedValue();
        binding.timerProgressView.setProgress(progress);
    }
}
