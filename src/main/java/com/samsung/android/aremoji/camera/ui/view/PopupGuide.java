/*
 * Shows one of three floating guide popups over the camera screen: a shutter guide with an
 * animated image, a text-only shutter hint, or a mode guide with an animated image. showPopupGuide
 * fills in the chosen container, makes only that container visible and calls animateShow.
 * animateShow places the guide, scales it in, and then starts its frame animation. hidePopupGuide
 * scales the first visible container out and then hides the whole view. Tablet placement uses
 * margins computed beside the emoji panel, while phones offset rotated content by translation.
 * Flex-mode and orientation callbacks rebuild or re-place the children, so the fields must be
 * looked up again after every inflateLayout.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.PopupGuideContract;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.util.AnimationUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.camera.feature.Feature;

/**
 * Title : PopupGuide <br/>
 * Description : Popup Guide window.<br/>
 */
public class PopupGuide extends ConstraintLayout implements PopupGuideContract.View {

    private ViewGroup shutterPopupGuideContainer;
    private ViewGroup shutterPopupContent;
    private TextView shutterPopupGuideText;
    private ImageView shutterPopupGuideImage;
    private ImageView shutterPopupGuidePointer;
    private ViewGroup shutterTextPopupGuideContainer;
    private TextView shutterTextPopupGuideText;
    private ImageView shutterTextPopupGuidePointer;

    private ViewGroup modePopupGuideContainer;
    private ViewGroup modePopupContent;
    private TextView modePopupGuideText;
    private ImageView modePopupGuideImage;
    /**
     * Frame animation taken from the current guide image's background; it is started once the
     * scale-in ends, and may be null when the background is not an AnimationDrawable.
     */
    private AnimationDrawable guideAnimation;
    /**
     * Last rotation passed to rotateView; 0 means the content needs no vertical offset in
     * updateTranslation.
     */
    private float viewRotation = 0.f;
    /**
     * Pivot choice for the scale animations: 0 scales from the bottom centre, 1 scales from a side
     * edge at vertical centre.
     */
    private int pivotMode = 0;
    /**
     * Last mode given by handleFlexModeChanged; NONE until then, and together with tablet UX it
     * selects margin-based placement.
     */
    private int flexMode = CameraFlexStateManager.NONE;
    /**
     * A single bound instance, so removeCallbacks in showPopupGuide matches the exact runnable
     * posted for the auto-hide.
     */
    private final Runnable hideRunnable = this::hidePopupGuide;

    /**
     * Instantiates a new Popup guide view.
     *
     * @param context the context
     */
    public PopupGuide(Context context) {
        super(context);
    }

    /**
     * Instantiates a new Popup guide view.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public PopupGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context, ScreenUtil.isTabletUXSupported(context));
    }

    /**
     * Stops any scale animation left over from an earlier show or hide, so it does not keep
     * scaling a container that the new guide reuses. Each container is cancelled and then cleared.
     */
    private void cancelAnimations() {
        if (shutterPopupGuideContainer.getAnimation() != null) {
            shutterPopupGuideContainer.getAnimation().cancel();
        }

        if (shutterTextPopupGuideContainer.getAnimation() != null) {
            shutterTextPopupGuideContainer.getAnimation().cancel();
        }

        if (modePopupGuideContainer.getAnimation() != null) {
            modePopupGuideContainer.getAnimation().cancel();
        }

        shutterPopupGuideContainer.clearAnimation();
        shutterTextPopupGuideContainer.clearAnimation();
        modePopupGuideContainer.clearAnimation();
    }

    /**
     * The layout is inflated into this view, and every child reference is looked up again. A
     * re-inflation after removeAllViews therefore leaves no field pointing at a detached view.
     */
    private void inflateLayout(Context context, boolean isTabletUX) {
        if (isTabletUX) {
            inflate(context, R.layout.popup_guide_layout_tablet, this);
        } else {
            inflate(context, R.layout.popup_guide_layout, this);
        }

        shutterPopupGuideContainer = findViewById(R.id.container_shutter_popup_guide);
        shutterPopupContent = findViewById(R.id.container_shutter_popup_content);
        shutterPopupGuideText = findViewById(R.id.shutter_popup_guide_text_view);
        shutterPopupGuideImage = findViewById(R.id.shutter_popup_guide_image_view);
        shutterPopupGuidePointer = findViewById(R.id.shutter_popup_guide_pointer);

        shutterTextPopupGuideContainer = findViewById(R.id.container_shutter_text_popup_guide);
        shutterTextPopupGuideText = findViewById(R.id.shutter_popup_text_guide_text_view);
        shutterTextPopupGuidePointer = findViewById(R.id.shutter_popup_text_guide_pointer);

        modePopupGuideContainer = findViewById(R.id.container_mode_popup_guide);
        modePopupContent = findViewById(R.id.container_mode_popup_content);
        modePopupGuideText = findViewById(R.id.mode_popup_guide_text_view);
        modePopupGuideImage = findViewById(R.id.mode_popup_guide_image_view);
    }

    /**
     * On phones the whole view is lifted above the emoji panel by the panel area height plus its
     * bottom margin; on tablet UX the margin is 0. The current layout params must be
     * MarginLayoutParams, or the cast fails.
     */
    private void updateBottomMargin(boolean isTabletUX) {
        final int marginBottom = isTabletUX ? 0 : (int) (getResources().getDimension(R.dimen.emoji_panel_area_height)
                + getResources().getDimension(R.dimen.emoji_panel_bottom_margin));
        final MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        params.bottomMargin = marginBottom;
        setLayoutParams(params);
    }

    /**
     * A rotated view turns about its centre, so its vertical extent becomes its laid-out width.
     * Moving it up by (width − measuredHeight)/2 brings its lower edge back to where it sat
     * unrotated. For example, width 300 and height 100 give translationY −100.
     */
    private void updateTranslation() {
        if (viewRotation == 0.f) {
            shutterPopupContent.setTranslationY(0.f);
            shutterTextPopupGuideText.setTranslationY(0.f);
            modePopupContent.setTranslationY(0.f);
        } else {
            // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the content's
            // natural height.
            shutterPopupContent.measure(0, 0);
            float translationX = -(shutterPopupContent.getWidth() - shutterPopupContent.getMeasuredHeight()) / 2.f;
            shutterPopupContent.setTranslationY(translationX);

            // The text is measured at its current exact width, so the height reflects the lines it
            // wraps to at that width.
            int widthSpec = MeasureSpec.makeMeasureSpec(shutterTextPopupGuideText.getWidth(), MeasureSpec.EXACTLY);
            int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            shutterTextPopupGuideText.measure(widthSpec, heightSpec);
            translationX = -(shutterTextPopupGuideText.getWidth() - shutterTextPopupGuideText.getMeasuredHeight()) / 2.f;
            shutterTextPopupGuideText.setTranslationY(translationX);

            modePopupContent.measure(0, 0);
            translationX = -(modePopupContent.getWidth() - modePopupContent.getMeasuredHeight()) / 2.f;
            modePopupContent.setTranslationY(translationX);
        }
    }

    /**
     * Places both shutter guides beside the emoji panel on tablets. The end margin clears the
     * panel's height plus its margins. The bottom margin centres each guide along the panel's
     * span: panel bottom margin + (panel span − guide height)/2. For a span of 600 and a guide
     * height of 200, that adds 200 px.
     */
    private void updateTabletMargins() {
        // The panel span is the area width plus two navigator items and two navigator margins.
        final int emojiPanelWidth = (int) (getResources().getDimension(R.dimen.emoji_panel_area_width)
                + getResources().getDimension(R.dimen.bottom_panel_item_size_tablet) * 2
                + getResources().getDimension(R.dimen.emoji_panel_navigator_top_bottom_margin_tablet) * 2);
        final int marginEnd = (int) (getResources().getDimension(R.dimen.emoji_shutter_popup_margin_end_tablet)
                + getResources().getDimension(R.dimen.emoji_panel_area_height)
                + getResources().getDimension(R.dimen.emoji_panel_margin_end_tablet));

        // The container is measured with unconstrained specs before the measured heights used
        // below are read.
        shutterPopupGuideContainer.measure(0, 0);
        final int marginBottom = (int) (getResources().getDimension(R.dimen.emoji_panel_margin_bottom_tablet))
                + (emojiPanelWidth - shutterPopupContent.getMeasuredHeight()) / 2;
        MarginLayoutParams params = (MarginLayoutParams) shutterPopupGuideContainer.getLayoutParams();
        params.bottomMargin = marginBottom;
        params.setMarginEnd(marginEnd);
        shutterPopupGuideContainer.setLayoutParams(params);

        shutterTextPopupGuideContainer.measure(0, 0);
        final int marginBottom_text = (int) (getResources().getDimension(R.dimen.emoji_panel_margin_bottom_tablet))
                + (emojiPanelWidth - shutterTextPopupGuideText.getMeasuredHeight()) / 2;
        params = (MarginLayoutParams) shutterTextPopupGuideContainer.getLayoutParams();
        params.bottomMargin = marginBottom_text;
        params.setMarginEnd(marginEnd);
        shutterTextPopupGuideContainer.setLayoutParams(params);
    }

    /**
     * Positions the guide first, so the scale-in starts from its final place. The scale-in only
     * runs when the view is INVISIBLE; in any other state only the frame animation is restarted.
     */
    private void animateShow() {
        if (ScreenUtil.isTabletUXSupported(getContext()) && flexMode == CameraFlexStateManager.NONE) {
            updateTabletMargins();
        } else {
            updateTranslation();
        }

        if (getVisibility() == INVISIBLE) {
            setVisibility(View.VISIBLE);

            // Pivots are fractions of the animated container: (0.5, 1.0) is the bottom centre.
            // With pivotMode 1 the pivot is the right edge in LTR or the left edge in RTL, at half
            // height.
            float pivotX = 0.5f;
            float pivotY = 1.0f;

            if (pivotMode == 1) {
                pivotX = (getLayoutDirection() == LAYOUT_DIRECTION_RTL) ? 0 : 1.0f;
                pivotY = 0.5f;
            }

            final Animation drawerDownAnimation = AnimationUtil.getScaleAnimation(0.85f, 1f, pivotX, pivotY,
                    true, 0, 200);

            drawerDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The frame animation waits for the scale-in to finish, so the image does not
                    // animate while the container is still growing.
                    if (guideAnimation != null) {
                        guideAnimation.start();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Only the first visible container is animated; showPopupGuide makes at most one of
            // them visible.
            if (shutterPopupGuideContainer.getVisibility() == VISIBLE) {
                shutterPopupGuideContainer.startAnimation(drawerDownAnimation);
            } else if (shutterTextPopupGuideContainer.getVisibility() == VISIBLE) {
                shutterTextPopupGuideContainer.startAnimation(drawerDownAnimation);
            } else if (modePopupGuideContainer.getVisibility() == VISIBLE) {
                modePopupGuideContainer.startAnimation(drawerDownAnimation);
            }
        } else if (guideAnimation != null) {
            guideAnimation.start();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setPresenter(PopupGuideContract.Presenter presenter) {
    }

    @Override
    public boolean isPopupGuideShown() {
        // isShown also requires every ancestor to be visible, so this can be false while this view
        // itself is VISIBLE.
        return isShown();
    }

    @Override
    public void handleFlexModeChanged(int mode, Rect reactFlex) {
        // The mode is stored even when the feature is off, because placement checks in
        // animateShow, showPopupGuide and handleOrientationChanged read it.
        flexMode = mode;

        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            // Rebuilding the children discards whatever guide text and visibility were set.
            // Without flex the tablet layout is used with no bottom margin; in flex modes the
            // phone layout is used, lifted above the emoji panel.
            removeAllViews();

            if (mode == CameraFlexStateManager.NONE) {
                inflateLayout(getContext(), true);
                updateBottomMargin(true);
            } else {
                inflateLayout(getContext(), false);
                updateBottomMargin(false);
            }

            updateLayoutDirection();
        }
    }

    @Override
    public void handleOrientationChanged(int orientation) {
        // Margins are recomputed only where updateTabletMargins placement applies, namely tablet
        // UX without flex.
        if (ScreenUtil.isTabletUXSupported(getContext()) && flexMode == CameraFlexStateManager.NONE) {
            updateTabletMargins();
        }
    }

    @Override
    public void hidePopupGuide() {
        // The whole view stays VISIBLE until the scale-out ends, so a second call during the
        // animation starts another scale-out.
        if (getVisibility() == VISIBLE) {
            ViewGroup viewToHide = null;

            if (shutterPopupGuideContainer.getVisibility() == VISIBLE) {
                viewToHide = shutterPopupGuideContainer;
            } else if (shutterTextPopupGuideContainer.getVisibility() == VISIBLE) {
                viewToHide = shutterTextPopupGuideContainer;
            } else if (modePopupGuideContainer.getVisibility() == VISIBLE) {
                viewToHide = modePopupGuideContainer;
            }

            float pivotX = 0.5f;
            float pivotY = 1.0f;

            if (pivotMode == 1) {
                pivotX = (getLayoutDirection() == LAYOUT_DIRECTION_RTL) ? 0 : 1.0f;
                pivotY = 0.5f;
            }

            // Mirror of the show animation: it scales from 1 down to 0.85 using the same pivot
            // rules.
            final Animation drawerDownAnimation = AnimationUtil.getScaleAnimation(1f, 0.85f, pivotX, pivotY,
                    true, 0, 200);

            drawerDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            if (viewToHide != null) {
                viewToHide.startAnimation(drawerDownAnimation);
            } else {
                // With no visible container there is nothing to animate, so the view is hidden at
                // once.
                setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void rotateView(float currentRotation) {
        // Tablets keep their content unrotated and rely on margins instead.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            return;
        }

        // The rotation is kept so later updateTranslation calls, such as the one in animateShow,
        // apply the matching offset.
        viewRotation = currentRotation;
        shutterPopupContent.setRotation(currentRotation);
        shutterTextPopupGuideText.setRotation(currentRotation);
        modePopupContent.setRotation(currentRotation);
        updateTranslation();
    }

    @Override
    public void showPopupGuide(PopupGuideContract.PopupGuideType popupGuideType) {
        // Drops a pending auto-hide from an earlier text hint, so it cannot hide the guide being
        // shown now.
        removeCallbacks(hideRunnable);
        cancelAnimations();

        switch (popupGuideType) {
            case MINI_MOTION_MODE_POPUP:
                modePopupGuideImage.setBackgroundResource(R.drawable.splash_screen_mini_motion);
                modePopupGuideText.setText(R.string.minimotion_guide_text);
                // The mode guide backgrounds are cast directly, so a drawable that is not an
                // AnimationDrawable would throw ClassCastException here.
                guideAnimation = (AnimationDrawable) modePopupGuideImage.getBackground();
                pivotMode = 0;
                break;
            case PLAY_DRAWING_POPUP:
                modePopupGuideImage.setBackgroundResource(R.drawable.splash_screen_play_mode);
                modePopupGuideText.setText(R.string.live_figure_path_drawing_guide_text);
                guideAnimation = (AnimationDrawable) modePopupGuideImage.getBackground();
                pivotMode = 0;
                break;
            case CREATE_AR_EMOJI_SHUTTER_POPUP:
                shutterPopupGuideImage.setBackgroundResource(R.drawable.splash_creation);
                shutterPopupGuideText.setText(R.string.emoji_maker_popup_guide_text);

                if (shutterPopupGuideImage.getBackground() instanceof AnimationDrawable) {
                    guideAnimation = (AnimationDrawable) shutterPopupGuideImage.getBackground();
                } else {
                    guideAnimation = null;
                }

                pivotMode = 0;

                // On tablets without flex, the shutter guides sit beside the panel, so they scale
                // from the side edge rather than the bottom.
                if (ScreenUtil.isTabletUXSupported(getContext()) && flexMode == CameraFlexStateManager.NONE) {
                    pivotMode = 1;
                }

                break;
            case TAKE_PICTURE_SHUTTER_TEXT_POPUP:
                shutterTextPopupGuideText.setText(R.string.take_picture_popup_guide_text);

                pivotMode = 0;

                if (ScreenUtil.isTabletUXSupported(getContext()) && flexMode == CameraFlexStateManager.NONE) {
                    pivotMode = 1;
                }

                // this popup guide disappears by itself after a timeout.
                postDelayed(hideRunnable, 3000);
                break;
        }

        // Exactly one container matching the requested type is made visible. animateShow and
        // hidePopupGuide rely on this to find the one to animate.
        shutterPopupGuideContainer.setVisibility(popupGuideType == PopupGuideContract.PopupGuideType.CREATE_AR_EMOJI_SHUTTER_POPUP ? VISIBLE : INVISIBLE);
        shutterTextPopupGuideContainer.setVisibility(popupGuideType == PopupGuideContract.PopupGuideType.TAKE_PICTURE_SHUTTER_TEXT_POPUP ? VISIBLE : INVISIBLE);
        modePopupGuideContainer.setVisibility(popupGuideType == PopupGuideContract.PopupGuideType.MINI_MOTION_MODE_POPUP ||
                popupGuideType == PopupGuideContract.PopupGuideType.PLAY_DRAWING_POPUP ? VISIBLE : INVISIBLE);

        animateShow();
    }

    @Override
    public void hideView() {
    }

    @Override
    public void showView() {
    }

    @Override
    public void updateLayoutDirection() {
        // Only tablet UX changes direction. In flex modes the direction follows the locale, and
        // the pointers are not reset.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            if (flexMode != CameraFlexStateManager.NONE) {
                setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else if (ScreenUtil.isReverseLandscape(getContext())) {
                setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                shutterPopupGuidePointer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                shutterTextPopupGuidePointer.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                shutterPopupGuidePointer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                shutterTextPopupGuidePointer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
    }
}
