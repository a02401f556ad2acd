/*
 * Notifier is a ConstraintLayout overlay that inflates its guide views and adds one face-id label
 * per supported avatar. It also sizes two guide regions, the preview guide and the base UI guide,
 * from screen size, resource dimensions and the current flex state. handleFlexModeChanged stores
 * flexMode and flexRect, and updateBaseUiGuideLayout later reads both, so the flex state must be
 * stored before any resize. On tablet UX the guides are resized at once; otherwise they may
 * animate. Guide, arrow and touch-effect views are shown or hidden on request. setPresenter must
 * run before handleOrientationChanged, which asks the presenter for the preview rect.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.NotifierContract;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.databinding.CameraNotifierViewBinding;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.view.animation.SineInOut90;

import java.util.ArrayList;

public class Notifier extends ConstraintLayout implements NotifierContract.View {
    private CameraNotifierViewBinding binding;
    private NotifierContract.Presenter presenter;
    // Flex mode from handleFlexModeChanged; 0 means no flex layout rect is applied
    private int flexMode = CameraFlexStateManager.NONE;
    /**
     * Last rect passed to handleFlexModeChanged with a mode other than NONE; a later NONE call
     * keeps and reuses it.
     */
    private Rect flexRect;
    /**
     * Indexed by the avatar order passed to setFaceIdText and setFaceIdTextVisibility, so order
     * must be below SUPPORT_MULTI_AVATAR_MAX_NUM or ArrayList.get throws.
     */
    private final ArrayList<TextView> faceIdTextViews = new ArrayList<>(Feature.SUPPORT_MULTI_AVATAR_MAX_NUM);

    public Notifier(Context context) {
        super(context);

        inflateBinding(context);
    }

    public Notifier(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateBinding(context);
    }

    /**
     * Shared by both constructors and attaches the inflated layout to this view, so the binding's
     * views are children here.
     */
    private void inflateBinding(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        binding = CameraNotifierViewBinding.inflate(inflater, this, true /* attachToRoot */);
        // One face id label per avatar face, placed by setFaceIdText.
        for (int i = 0; i < Feature.SUPPORT_MULTI_AVATAR_MAX_NUM; i++) {
            // The labels get no layout constraints; setFaceIdText positions them directly with
            // setX and setY.
            TextView faceIdTextView = new TextView(context);
            addView(faceIdTextView);
            faceIdTextViews.add(faceIdTextView);
        }
    }

    /**
     * Height of the area left between the top and bottom controls. Tablets have three cases:
     * landscape flex gets half the screen, a non-flex mode subtracts only the action bar and mode
     * selector, and capture-view or portrait flex subtracts the full stack. Example, non-flex
     * tablet: 2000 screen minus 120 action bar, 100 selector and 30 margin gives 1850.
     */
    private float getNotifierBaseUiHeight() {
        float baseUiHeight;
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            // Checked first, so landscape flex never reaches the capture-view branch below.
            if (flexMode == CameraFlexStateManager.FLEX_MODE && ScreenUtil.isDeviceLandscape(getContext())) {
                baseUiHeight = ScreenUtil.getScreenHeightPixels(getContext()) / 2f;
            } else if (flexMode != CameraFlexStateManager.CAPTURE_VIEW && flexMode != CameraFlexStateManager.FLEX_MODE) {
                baseUiHeight = ScreenUtil.getScreenHeightPixels(getContext()) - getResources().getDimension(R.dimen.actionbar_height)
                        - getResources().getDimension(R.dimen.camera_mode_selector_height)
                        - getResources().getDimension(R.dimen.camera_mode_selector_margin_bottom);
            } else {
                // In landscape the action bar is measured by its item button width rather than its
                // height.
                final float actionbarHeightPixels = ScreenUtil.isDeviceLandscape(getContext()) ? getResources().getDimension(R.dimen.actionbar_item_button_width)
                        : getResources().getDimension(R.dimen.actionbar_height);

                baseUiHeight = ScreenUtil.getScreenHeightPixels(getContext()) - actionbarHeightPixels
                        - getResources().getDimension(R.dimen.quick_settings_height) - getResources().getDimension(R.dimen.emoji_panel_area_height)
                        - getResources().getDimension(R.dimen.emoji_panel_bottom_margin) - getResources().getDimension(R.dimen.camera_mode_selector_height)
                        - getResources().getDimension(R.dimen.camera_mode_selector_margin_bottom);
            }
        } else {
            baseUiHeight = ScreenUtil.getScreenHeightPixels(getContext()) - getResources().getDimension(R.dimen.actionbar_height)
                    - getResources().getDimension(R.dimen.quick_settings_height) - getResources().getDimension(R.dimen.emoji_panel_area_height)
                    - getResources().getDimension(R.dimen.emoji_panel_bottom_margin) - getResources().getDimension(R.dimen.camera_mode_selector_height)
                    - getResources().getDimension(R.dimen.camera_mode_selector_margin_bottom);
        }

        return baseUiHeight;
    }

    /**
     * Mirrors the branch structure of getNotifierBaseUiHeight so that the top margin matches the
     * controls subtracted there, e.g. non-tablet margin is action bar plus quick settings.
     */
    private float getNotifierTopMargin() {
        float topMargin;
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            if (flexMode == CameraFlexStateManager.FLEX_MODE && ScreenUtil.isDeviceLandscape(getContext())) {
                topMargin = 0;
            } else if (flexMode != CameraFlexStateManager.CAPTURE_VIEW && flexMode != CameraFlexStateManager.FLEX_MODE) {
                topMargin = getResources().getDimension(R.dimen.actionbar_height);
            } else {
                final float actionbarHeightPixels = ScreenUtil.isDeviceLandscape(getContext()) ? getResources().getDimension(R.dimen.actionbar_item_button_width)
                        : getResources().getDimension(R.dimen.actionbar_height);

                topMargin = actionbarHeightPixels + getResources().getDimension(R.dimen.quick_settings_height);
            }
        } else {
            topMargin = getResources().getDimension(R.dimen.actionbar_height) + getResources().getDimension(R.dimen.quick_settings_height);
        }

        return topMargin;
    }

    /**
     * Reads flexMode and flexRect, so callers must update them first.
     */
    private void updateBaseUiGuideLayout(boolean needToUseAnimation) {
        float baseUiHeight = getNotifierBaseUiHeight();
        float baseUiTopMargin = getNotifierTopMargin();

        // Tablet layouts never animate, whatever needToUseAnimation says.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) binding.baseUiGuideLayout.getLayoutParams();
            params.height = (int) baseUiHeight;
            params.topMargin = (int) baseUiTopMargin;
            binding.baseUiGuideLayout.setLayoutParams(params);
        } else {
            // With flex active on a non-tablet, the guide fits the flex rect instead of the
            // screen. Example: rect from top 0 with height 1000 and a computed margin of 300 gives
            // height 700, and the margin then becomes just the action bar height.
            if (flexMode != CameraFlexStateManager.NONE) {
                // flexRect must be non-null here, which handleFlexModeChanged provides by storing
                // it before this call.
                baseUiHeight = flexRect.height() - (flexRect.top == 0 ? baseUiTopMargin : 0);
                baseUiTopMargin = getResources().getDimension(R.dimen.actionbar_height);
            }

            if (needToUseAnimation) {
                animateGuideLayout(binding.baseUiGuideLayout, baseUiHeight, baseUiTopMargin);
            } else {
                ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) binding.baseUiGuideLayout.getLayoutParams();
                params.height = (int) baseUiHeight;
                params.topMargin = (int) baseUiTopMargin;
                binding.baseUiGuideLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * Places the preview guide over the preview rect's vertical extent, with the rect top as top
     * margin and the rect height as height.
     */
    private void updatePreviewGuideLayout(Rect newPreviewRect, boolean needToUseAnimation) {
        float newTop = newPreviewRect.top;
        float newHeight = newPreviewRect.height();

        if (ScreenUtil.isTabletUXSupported(getContext())) {
            ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) binding.previewGuideLayout.getLayoutParams();
            params.height = (int) newHeight;
            params.topMargin = (int) newTop;
            binding.previewGuideLayout.setLayoutParams(params);
        } else if (needToUseAnimation) {
            animateGuideLayout(binding.previewGuideLayout, newHeight, newTop);
        } else {
            ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) binding.previewGuideLayout.getLayoutParams();
            params.height = (int) newHeight;
            params.topMargin = (int) newTop;
            binding.previewGuideLayout.setLayoutParams(params);
        }
    }

    /**
     * Shared by the height listener; casts to Integer because the animator was built with ofInt.
     */
    private static void applyAnimatedHeight(ViewGroup.MarginLayoutParams params, View layout, ValueAnimator animation) {
        params.height = (Integer) animation.getAnimatedValue();
        layout.setLayoutParams(params);
    }

    private static void applyAnimatedTopMargin(ViewGroup.MarginLayoutParams params, View layout, ValueAnimator animation) {
        params.topMargin = (Integer) animation.getAnimatedValue();
        layout.setLayoutParams(params);
    }

    /**
     * Animates height from the current laid-out height and top margin from the current params,
     * both with SineInOut90, played together with the default duration. Both listeners modify the
     * same params object, so each update keeps the other field's latest value.
     */
    private void animateGuideLayout(View layout, float newHeight, float newTopMargin) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();

        ValueAnimator heightAnimator = ValueAnimator.ofInt(
                layout.getHeight(),
                (int) newHeight
        );

        heightAnimator.setInterpolator(new SineInOut90());
        heightAnimator.addUpdateListener(animation -> applyAnimatedHeight(params, layout, animation));

        ValueAnimator marginAnimator = ValueAnimator.ofInt(params.topMargin, (int) newTopMargin);
        marginAnimator.setInterpolator(new SineInOut90());
        marginAnimator.addUpdateListener(animation -> applyAnimatedTopMargin(params, layout, animation));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(heightAnimator, marginAnimator);
        animatorSet.start();
    }

    /**
     * Stores the mode before resizing because updateBaseUiGuideLayout reads this.flexMode.
     */
    @Override
    public void handleFlexModeChanged(int flexMode, Rect flexRect) {
        this.flexMode = flexMode;
        boolean needToUseAnimation = false;

        if (flexMode != CameraFlexStateManager.NONE) {
            this.flexRect = flexRect;
            // With capture-and-view flex UI the guides always jump to their new size.
            if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
                updatePreviewGuideLayout(flexRect, needToUseAnimation);
                updateBaseUiGuideLayout(needToUseAnimation);
            } else {
                // Each guide animates only when a guide drawn inside it is visible: the preview
                // guide follows humanGuideView, and the base UI guide follows the plane and
                // drawing guides.
                needToUseAnimation = binding.humanGuideView.getVisibility() == View.VISIBLE;
                updatePreviewGuideLayout(flexRect, needToUseAnimation);

                needToUseAnimation = binding.planeRecognitionGuide.getVisibility() == View.VISIBLE
                        || binding.playDrawingGuideView.getVisibility() == View.VISIBLE;
                updateBaseUiGuideLayout(needToUseAnimation);
            }
        } else {
            needToUseAnimation = false;
            // Leaving flex mode reuses the rect stored from the last flex call for the preview
            // guide.
            updatePreviewGuideLayout(flexRect, needToUseAnimation);
            updateBaseUiGuideLayout(needToUseAnimation);
        }
    }

    /**
     * Requires setPresenter first; the preview rect comes from the presenter, and neither guide
     * animates.
     */
    @Override
    public void handleOrientationChanged(int orientation) {
        Rect previewRect = presenter.getCameraPreviewRect();
        updatePreviewGuideLayout(previewRect, false);
        updateBaseUiGuideLayout(false);
    }

    @Override
    public void hideTouchEffectView() {
        Log.v("Notifier", "hideTouchEffectView");
        // Stops any running animation so the hidden view does not keep playing.
        if (binding.touchEffectView.isAnimating()) {
            binding.touchEffectView.cancelAnimation();
        }
        binding.touchEffectView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Sizes the base UI guide once attached, using whatever flex state is stored at this
        // point.
        updateBaseUiGuideLayout(false /* needToUseAnimation */);
    }

    @Override
    public void rotateView(float degree) {
        // Tablet UX leaves these guides unrotated; the location arrow is rotated separately in
        // setLocationArrowPosition.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            return;
        }

        binding.humanGuideView.setRotation(degree);
        binding.playDrawingGuideView.setRotation(degree);
        binding.planeRecognitionGuide.setRotation(degree);
        binding.touchEffectView.setRotation(degree);
    }

    @Override
    public void setFaceIdText(int order, int regId, int trackId, Point center) {
        String text = "regID : " + regId
                + "\ntrackID : " + trackId;
        faceIdTextViews.get(order).setText(text);
        // Centres the label on the face point, clamped so it never goes past the left or top edge.
        // getWidth and getHeight give the last laid-out size, which may not yet match the new
        // text.
        int x = Math.max(center.x - faceIdTextViews.get(order).getWidth() / 2, 0);
        int y = Math.max(center.y - faceIdTextViews.get(order).getHeight() / 2, 0);

        faceIdTextViews.get(order).setX(x);
        faceIdTextViews.get(order).setY(y);
    }

    /**
     * Moves the arrow clockwise around the edges of the base UI guide, with angle 0 at the middle
     * of the top edge. Each 90 degrees covers a full edge. Example with maxX 900 and maxY 1800:
     * angle 30 gives x 750, y 0; angle 90 gives x 900, y 900; angle 180 gives x 450, y 1800.
     */
    @Override
    public void setLocationArrowPosition(int angle) {
        final float pixelsPerDegree;
        final float x;
        final float y;
        // Subtracting the arrow size keeps the whole arrow inside the guide at the far edges.
        final int maxX = binding.baseUiGuideLayout.getWidth() - binding.playLocationArrow.getWidth();
        final int maxY = binding.baseUiGuideLayout.getHeight() - binding.playLocationArrow.getHeight();
        final float xRatio = maxX / 90f;
        final float yRatio = maxY / 90f;
        if (angle >= 0 && angle < 45) {
            pixelsPerDegree = xRatio;
            x = maxX / 2f + (pixelsPerDegree * angle);
            y = 0;
        } else if (angle >= 45 && angle < 135) {
            pixelsPerDegree = yRatio;
            x = maxX;
            y = pixelsPerDegree * (angle - 45);
        } else if (angle >= 135 && angle < 225) {
            pixelsPerDegree = xRatio;
            x = maxX - (pixelsPerDegree * (angle - 135));
            y = maxY;
        } else if (angle >= 225 && angle < 315) {
            pixelsPerDegree = yRatio;
            x = 0;
            y = maxY - (pixelsPerDegree * (angle - 225));
        } else {
            pixelsPerDegree = xRatio;
            x = pixelsPerDegree * (angle - 315);
            y = 0;
        }

        binding.playLocationArrow.setX(x);
        binding.playLocationArrow.setY(y);
        binding.playLocationArrow.setRotation(angle);
    }

    @Override
    public void setLocationArrowVisibility(boolean visible) {
        // Cancelling first restarts the animation from a clean state when the arrow is shown
        // again.
        if (binding.playLocationArrow.isAnimating()) {
            binding.playLocationArrow.cancelAnimation();
        }
        if (visible) {
            binding.playLocationArrow.setVisibility(View.VISIBLE);
            binding.playLocationArrow.playAnimation();
        } else {
            binding.playLocationArrow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setPlaneRecognitionGuideVisibility(boolean visible) {
        // The container visibility and the image animation are switched together so the animation
        // never runs while the guide is hidden.
        binding.planeRecognitionGuide.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            binding.planeRecognitionGuideImage.playAnimation();
        } else {
            binding.planeRecognitionGuideImage.cancelAnimation();
        }
    }

    @Override
    public void showTouchEffectView() {
        Log.v("Notifier", "showTouchEffectView");
        // Cancelled before playing so a repeated show restarts the effect instead of overlapping
        // it.
        if (binding.touchEffectView.isAnimating()) {
            binding.touchEffectView.cancelAnimation();
        }
        binding.touchEffectView.setVisibility(View.VISIBLE);
        binding.touchEffectView.playAnimation();
    }

    @Override
    public void setPresenter(NotifierContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void hideAvatarPositionGuideText() {
        binding.tapToCallYourEmojiGuideText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideView() {
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPreviewLayoutChanged(Rect newPreviewRect) {
        updatePreviewGuideLayout(newPreviewRect, false /* needToUseAnimation */);
    }

    @Override
    public void setFaceIdTextVisibility(int order, int visibility) {
        faceIdTextViews.get(order).setVisibility(visibility);
    }

    @Override
    public void setHumanGuideText(int resId) {
        binding.humanGuideView.setText(resId);
    }

    @Override
    public void setHumanGuideVisibility(boolean visible) {
        binding.humanGuideView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void setPlayDrawingGuideVisibility(boolean visible) {
        binding.playDrawingGuideView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void showAvatarPositionGuideText() {
        binding.tapToCallYourEmojiGuideText.setVisibility(View.VISIBLE);
    }

    @Override
    public void showView() {
        setVisibility(View.VISIBLE);
    }
}
