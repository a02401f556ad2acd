/*
 * Plays the transitions laid over the camera preview. A snapshot bitmap is shown in a blurred
 * container. For a preview change it slides and scales from the old preview rectangle to the new
 * one, sending each in-between rectangle to the presenter. For a camera switch it flips about its
 * horizontal axis instead. A removal request is posted to the view's queue and fades the image
 * out, then clears its blur. Both start methods cancel a running fade first, because its callbacks
 * would otherwise hide the freshly shown image. The view also plays the shutter flash with haptic
 * feedback and sizes an overlay strip beside the preview from the last stored flex mode.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.PreviewAnimationContract;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.PreviewLayoutManager;
import com.samsung.android.aremoji.camera.provider.CameraGestureManager;
import com.samsung.android.aremoji.camera.util.AnimationUtil;
import com.samsung.android.aremoji.camera.util.HapticUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.databinding.PreviewAnimationLayoutBinding;

import java.util.Optional;
import com.samsung.android.compat.SemCompat;

public class PreviewAnimation extends FrameLayout implements PreviewAnimationContract.View {
    private PreviewAnimationContract.Presenter presenter;
    private PreviewAnimationLayoutBinding binding;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private Context context;
    /**
     * Base blur radius from resources; each animation scales it by the snapshot's width against a
     * reference width to get its final radius.
     */
    private final int blurAmount = getResources().getInteger(R.integer.preview_change_animation_blur_amount);
    /**
     * Last radius given to the container's RenderEffect; applyBlur compares against it so a new
     * effect object is built only when the radius actually changes.
     */
    private float currentBlur = 0.0f;
    /**
     * Perspective distance for the flip in the rotate animation, computed once in initView.
     */
    private float cameraDistance;

    public PreviewAnimation(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public PreviewAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    /**
     * Cancels only an animator that has started, so a null or idle one is left alone; cancel()
     * calls the animator's cancel and end callbacks before it returns.
     */
    private void cancelAnimator(ValueAnimator animator) {
        if (animator != null && animator.isStarted()) {
            animator.cancel();
        }
    }

    /**
     * Hides the image and drops its bitmap so the view stops holding the snapshot once a
     * transition is over.
     */
    private void resetBlurImageView(ImageView imageView) {
        imageView.setVisibility(GONE);
        imageView.setImageBitmap(null);
    }

    /**
     * Used by the fade-out: the animated value runs from 1 to 0 and is applied directly as the
     * image alpha.
     */
    private void updateBlurAlpha(ValueAnimator animator) {
        float fraction = (float) animator.getAnimatedValue();
        binding.blurImage.setAlpha(fraction);
    }

    /**
     * Fades the blurred image from opaque to clear over the given milliseconds; both the end and
     * the cancel path hide it and remove the container's blur, so the preview underneath is
     * uncovered either way.
     */
    private void animateBlurFadeOut(int duration) {
        // Cancelling the previous fade before the field is reassigned lets its cancel callback
        // still find that old animator in hideAnimator.
        cancelAnimator(hideAnimator);
        hideAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        hideAnimator.addUpdateListener(this::updateBlurAlpha);
        hideAnimator.setDuration(duration);
        hideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                resetBlurImageView(binding.blurImage);
                binding.blurImageContainer.setRenderEffect(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // A cancelled animator still delivers onAnimationEnd afterwards; removing the
                // listener here keeps the reset from running a second time.
                hideAnimator.removeListener(this);
                resetBlurImageView(binding.blurImage);
                binding.blurImageContainer.setRenderEffect(null);
            }
        });
        hideAnimator.start();
    }

    private void initView(Context context) {
        binding = PreviewAnimationLayoutBinding.inflate(LayoutInflater.from(context), this, true);
        float scale = getResources().getDisplayMetrics().density;
        // Density plus a third of it, i.e. density × 4/3; at density 3.0 the factor is 4.0, which
        // then multiplies the container's default camera distance.
        cameraDistance = scale + (scale / 3.0f);
        cameraDistance = binding.blurImageContainer.getCameraDistance() * cameraDistance;
    }

    /**
     * Stops an unfinished show animation where it stands, fades the snapshot out, and makes the
     * black backdrop transparent so the live preview shows again.
     */
    private void dismissPreviewChange() {
        Optional.ofNullable(showAnimator).filter(ValueAnimator::isStarted).ifPresent(ValueAnimator::cancel);
        animateBlurFadeOut(getContext().getResources().getInteger(R.integer.animation_duration_hide_preview_animation));
        binding.animationMain.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * One frame of the preview-change animation, with animated value f running from 0.1 to 1.0.
     * The container is translated by f times the position change and scaled by 1 + f times the
     * relative size change. The same interpolation is sent to the presenter as the TRANSIT
     * rectangle, so the preview layout follows the snapshot. If the rectangles are equal, only the
     * blur grows.
     */
    private void updatePreviewChangeFrame(float blurEnd, boolean isRectDiff, int centerDx, int centerDy, float scaleDx, float scaleDy, int paddingTop, int paddingLeft, int curW, int dw, int curH, int dh, Rect swapRect, ValueAnimator animation) {
        float animFraction = (float) animation.getAnimatedValue();
        applyBlur(animFraction, blurEnd);
        if (isRectDiff) {
            binding.blurImageContainer.setTranslationX(centerDx * animFraction);
            binding.blurImageContainer.setTranslationY(centerDy * animFraction);
            binding.blurImageContainer.setScaleX((scaleDx * animFraction) + 1.0f);
            binding.blurImageContainer.setScaleY((scaleDy * animFraction) + 1.0f);

            // Example: start top 100 and height 750, target top 0 and height 1000, give centerDy
            // -100 and dh 250; at f 0.5 the reported top is 100 - 50 = 50 and the height 750 + 125
            // = 875.
            int updatePT = paddingTop + (int) (centerDy * animFraction);
            int updatePL = paddingLeft + (int) (centerDx * animFraction);

            Rect rect = new Rect(updatePL, updatePT, updatePL +
                    curW + (int) (animFraction * (float) dw),
                    updatePT + curH + (int) (animFraction * (float) dh));
            presenter.updatePreviewTransition(PreviewLayoutManager.TransitionState.TRANSIT, rect, swapRect);
        }
    }

    /**
     * One frame of the camera-switch flip; here swapRect is the current rectangle. When the
     * rectangles differ, the shared layout params move from it toward the target by f times each
     * difference and the image is resized to match. Then blur, a dip in scale and a rotation about
     * the X axis are applied.
     */
    private void updateRotateFrame(boolean isRectDiff, LayoutParams currentLayoutParams, Rect swapRect, int dt, int dl, int dw, int dh, float blurEnd, int turnType, ValueAnimator valueAnimator) {
        float animFraction = (float) valueAnimator.getAnimatedValue();
        if (isRectDiff) {
            currentLayoutParams.topMargin = swapRect.top + (int) (dt * animFraction);
            currentLayoutParams.leftMargin = swapRect.left + (int) (dl * animFraction);
            currentLayoutParams.width = swapRect.width() + (int) (dw * animFraction);
            currentLayoutParams.height = swapRect.height() + (int) (dh * animFraction);
            binding.blurImageContainer.setLayoutParams(currentLayoutParams);
            setBlurImageSize(currentLayoutParams.width, currentLayoutParams.height);
        }
        float blurAmount = animFraction;
        applyBlur(blurAmount, blurEnd);
        float scale = 0.0f;
        // Scale falls linearly from 1 to 0.75 as f reaches 0.3, then climbs back to 1 at f = 1;
        // for example, both f 0.15 and f 0.65 give 0.875.
        if (blurAmount <= 0.3f) {
            scale = 1.0f - ((1.0f - 0.75f) * (blurAmount / 0.3f));
        } else {
            scale = 0.75f + (0.25f * ((blurAmount - 0.3f) / 0.70f));
        }
        binding.blurImageContainer.setScaleX(scale);
        binding.blurImageContainer.setScaleY(scale);

        // The angle runs from 0 to -90 over the first half, then 180 is added, so it jumps to +90
        // and returns to 0; f 0.75 gives -135 + 180 = 45. The jump happens while the container is
        // edge-on, so the rotation stays within ±90 and the snapshot never appears mirrored;
        // turnType's sign picks the direction.
        float rotationXWeight = -180.0f * animFraction;
        if (rotationXWeight < -90f) {
            rotationXWeight += 180f;
        }
        binding.blurImageContainer.setRotationX(rotationXWeight * (float) turnType);
    }

    /**
     * Clears every transform the frame updates applied and pins the container's top-left at rect
     * with wrap-content size, so it takes the size of the image inside it.
     */
    private void resetBlurContainer(Rect rect) {
        binding.blurImageContainer.setTranslationX(0.0f);
        binding.blurImageContainer.setTranslationY(0.0f);
        binding.blurImageContainer.setRotationX(0.0f);
        binding.blurImageContainer.setScaleX(1.0f);
        binding.blurImageContainer.setScaleY(1.0f);
        binding.blurImageContainer.resetPivot();

        LayoutParams layoutParams = (LayoutParams) binding.blurImageContainer.getLayoutParams();
        layoutParams.topMargin = rect.top;
        layoutParams.leftMargin = rect.left;
        layoutParams.width = LayoutParams.WRAP_CONTENT;
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        binding.blurImageContainer.setLayoutParams(layoutParams);
    }

    /**
     * Puts the bitmap in the image and resets the container at rect; alpha is restored to 1
     * because an earlier fade can leave it at 0.
     */
    private void showBlurImage(Bitmap src, Rect rect) {
        Log.i("PreviewAnimation", "showBlurImage");
        binding.blurImage.setImageBitmap(src);
        resetBlurContainer(rect);
        binding.blurImageContainer.requestLayout();
        binding.blurImage.setVisibility(VISIBLE);
        binding.blurImage.setAlpha(1.0f);
    }

    private void setBlurImageSize(int w, int h) {
        ViewGroup.LayoutParams layoutParams = binding.blurImage.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;
        binding.blurImage.setLayoutParams(layoutParams);
    }

    /**
     * Ramps the radius linearly with the animated value up to 0.75 and holds it at blurEnd above
     * that; with blurEnd 20, a value of 0.5 gives 10 and 0.8 gives 20.
     */
    private void applyBlur(float anim, float blurEnd) {
        float f = blurEnd;
        if (!(anim > 0.75f)) {
            f = blurEnd * anim;
        }
        blurEnd = f;
        if (Float.compare(currentBlur, blurEnd) != 0) {
            currentBlur = blurEnd;
            binding.blurImageContainer.setRenderEffect(RenderEffect.createBlurEffect(blurEnd, blurEnd, Shader.TileMode.CLAMP));
        }
    }

    /**
     * Gives the container rect's exact size and start-relative top-left, and stretches the image
     * to fill it with FIT_XY so the snapshot takes the preview's shape even if the bitmap's aspect
     * differs.
     */
    private void layoutBlurContainer(Rect rect) {
        LayoutParams layoutParams = (LayoutParams) binding.blurImageContainer.getLayoutParams();
        layoutParams.width = rect.width();
        layoutParams.height = rect.height();
        SemCompat.semSetMarginsRelative(layoutParams, rect.left, rect.top, 0, 0);
        layoutParams.gravity = Gravity.NO_GRAVITY;
        binding.blurImage.setScaleType(ImageView.ScaleType.FIT_XY);
        setBlurImageSize(layoutParams.width, layoutParams.height);
        binding.blurImageContainer.setLayoutParams(layoutParams);
    }

    @Override
    public void requestRemovePreviewChangeAnimation() {
        Log.v("PreviewAnimation", "requestRemovePreviewChangeAnimation");
        // Posted so the dismissal runs on the UI thread after work already queued there, whichever
        // thread makes the request.
        post(() -> dismissPreviewChange());
    }

    @Override
    public void startPreviewChangeAnimation(Rect startRect, Rect difDeviceRect, Bitmap src) {
        Log.v("PreviewAnimation", "startPreviewChangeAnimation");
        cancelAnimator(hideAnimator);
        // The image gets its explicit size here before showBlurImage switches the container to
        // wrap-content, so the container ends up at the start rectangle's size.
        layoutBlurContainer(startRect);
        showBlurImage(src, startRect);
        // The black backdrop hides the live preview behind the snapshot until dismissPreviewChange
        // makes it transparent.
        binding.animationMain.setBackgroundColor(Color.BLACK);

        final int srcT = startRect.top;
        final int srcH = startRect.height();

        // dh and dw hold the top and left offsets between the rectangles; dh2 and dw2 hold the
        // height and width changes.
        final int dh = difDeviceRect.top - srcT;
        final int dh2 = difDeviceRect.height() - srcH;

        final int srcL = startRect.left;
        final int srcW = startRect.width();
        final int dw = difDeviceRect.left - srcL;
        final int dw2 = difDeviceRect.width() - srcW;
        // When the rectangles are equal, frames only ramp the blur and never report a rectangle to
        // the presenter.
        boolean isRectDiff = !difDeviceRect.equals(startRect);

        float resourceWidth = getResources().getDimension(R.dimen.blur_image_width);
        // The radius scales with the snapshot's width relative to a reference width: a bitmap half
        // the reference width gets half of blurAmount.
        final float blurEnd = src.getWidth() * blurAmount / resourceWidth;

        // With the pivot on the top edge, scaling grows the container downward, so its top moves
        // only with the Y translation, matching the top reported to the presenter.
        binding.blurImageContainer.setPivotY(0.0f);

        // Relative size change minus one, so 1 + f × scaleDx reaches the target ratio at f = 1;
        // going from 1000 to 1500 wide gives 0.5.
        final float scaleDx = ((float) difDeviceRect.width() / (float) startRect.width()) - 1.0f;
        final float scaleDy = ((float) difDeviceRect.height() / (float) startRect.height()) - 1.0f;

        // Starting at 0.1 puts the first frame a tenth of the way along, so some blur and movement
        // apply at once.
        showAnimator = ValueAnimator.ofFloat(0.1f, 1.0f);
        showAnimator.setDuration(getResources().getInteger(R.integer.animation_duration_preview_change_show));
        showAnimator.setInterpolator(new PathInterpolator(0.22f, 0.25f, 0f, 1f));
        showAnimator.addUpdateListener(animation -> updatePreviewChangeFrame(blurEnd, isRectDiff, dw, dh, scaleDx, scaleDy, srcT, srcL, srcW, dw2, srcH, dh2, difDeviceRect, animation));
        showAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        showAnimator.start();
    }

    @Override
    public void startPreviewRotateAnimation(Rect currentRect, Rect difDeviceRect, Bitmap src) {
        cancelAnimator(hideAnimator);
        layoutBlurContainer(currentRect);
        // Layout first sizes the image to currentRect, then the reset clears any earlier flip
        // transforms and switches the container to wrap-content.
        resetBlurContainer(currentRect);
        binding.animationMain.setBackgroundColor(Color.BLACK);

        // A last gesture direction of 0 gives +1 and any other value -1; the sign becomes the
        // direction of the rotation.
        int turnType = CameraGestureManager.getLastDirection() == 0 ? 1 : -1;

        binding.blurImageContainer.setCameraDistance(cameraDistance);
        // Each frame of the animation below changes this same params object.
        LayoutParams currentLayoutParams = (LayoutParams) binding.blurImageContainer.getLayoutParams();

        final int dt = difDeviceRect.top - currentRect.top;
        final int dh = difDeviceRect.height() - currentRect.height();
        final int dl = difDeviceRect.left - currentRect.left;
        final int dw = difDeviceRect.width() - currentRect.width();
        boolean isRectDiff = !difDeviceRect.equals(currentRect);

        float resourceWidth = getResources().getDimension(R.dimen.blur_image_width);
        float blurEnd = src.getWidth() * blurAmount / resourceWidth;

        // During the flip the bitmap is drawn as the container's background; on end it moves into
        // the image view and the background is removed.
        binding.blurImageContainer.setBackground(new BitmapDrawable(getResources(), src));

        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.1f, 1f);
        valueAnimator.setDuration(getResources().getInteger(R.integer.animation_duration_switch_camera));
        valueAnimator.setInterpolator(new PathInterpolator(0.22f, 0.25f, 0.0f, 1.0f));
        valueAnimator.addUpdateListener(t -> updateRotateFrame(isRectDiff, currentLayoutParams, currentRect, dt, dl, dw, dh, blurEnd, turnType, t));
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The snapshot is scaled to the target size and shown at the target rectangle, and
                // showBlurImage's reset undoes the last frame's scale and rotation; it stays
                // visible until a removal request fades it.
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(src, difDeviceRect.width(), difDeviceRect.height(), false);
                showBlurImage(scaledBitmap, difDeviceRect);
                binding.blurImageContainer.setBackground(null);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }
        });
        // With no rectangle change the frames never touch layout, so the container is fixed here
        // at the current position; the target width equals the current one in this case.
        if (!isRectDiff) {
            currentLayoutParams.topMargin = currentRect.top;
            currentLayoutParams.leftMargin = currentRect.left;
            currentLayoutParams.width = difDeviceRect.width();
            currentLayoutParams.height = currentRect.height();
            binding.blurImageContainer.setLayoutParams(currentLayoutParams);
        }
        valueAnimator.start();
    }

    @Override
    public void startShutterAnimation() {
        Log.v("PreviewAnimation", "startShutterAnimation");
        AnimationUtil.startShutterAnimation(getContext(), binding.shutterBg);
        HapticUtil.performHaptic(context, binding.shutterBg, 48);
    }

    /**
     * Reads the flex mode last stored by handleFlexModeChanged, so that call must come first for a
     * mode change to take effect; until then the field holds 0.
     */
    @Override
    @SuppressLint("RtlHardcoded")
    public void updateOverlayView(Rect viewRect) {
        Log.i("PreviewAnimation", "updateOverlayView");
        // The overlay is shown only in flex modes 1 and 2
        boolean show = flexMode == CameraFlexStateManager.CAPTURE_VIEW || flexMode == CameraFlexStateManager.FLEX_MODE;
        int visibility = show ? VISIBLE : GONE;
        // In landscape flex mode the overlay fills the strip below the preview (measured height
        // minus viewRect.bottom, full width); otherwise it fills the strip left of the preview,
        // viewRect.left wide and full height.
        if (show) {
            int gravity;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.overlayView.getLayoutParams();
            boolean landscape = ScreenUtil.isDeviceLandscape(getContext());
            if (landscape && flexMode == CameraFlexStateManager.FLEX_MODE) {
                layoutParams.height = getMeasuredHeight() - viewRect.bottom;
                layoutParams.width = LayoutParams.MATCH_PARENT;
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            } else {
                layoutParams.width = viewRect.left;
                layoutParams.height = LayoutParams.MATCH_PARENT;
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            }
            layoutParams.gravity = gravity;
            binding.overlayView.setLayoutParams(layoutParams);
        }
        // Visibility is set only when it differs from the current value.
        if (binding.overlayView.getVisibility() != visibility) {
            binding.overlayView.setVisibility(visibility);
        }
    }

    /**
     * Written by handleFlexModeChanged and read by updateOverlayView; storing a new mode does not
     * lay out the overlay again by itself.
     */
    private int flexMode;

    @Override
    public void handleFlexModeChanged(int mode, Rect viewRect) {
        this.flexMode = mode;
    }

    /**
     * Orientation, hide, show and rotate requests leave this view unchanged.
     */
    @Override
    public void handleOrientationChanged(int degrees) {
    }

    @Override
    public void hideView() {

    }

    @Override
    public void showView() {

    }

    @Override
    public void rotateView(float angle) {

    }

    /**
     * The presenter receives TRANSIT rectangles during the preview-change animation, so it must be
     * set before that starts.
     */
    @Override
    public void setPresenter(PreviewAnimationContract.Presenter presenter) {
        this.presenter = presenter;
    }
}
