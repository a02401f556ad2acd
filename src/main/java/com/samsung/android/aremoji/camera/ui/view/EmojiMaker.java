/*
 * A camera-screen overlay for making an emoji from a captured face. It inflates a phone or tablet
 * layout, draws a dimmed overlay bitmap built around a face guide circle, and passes capture and
 * switch-camera taps to a presenter. refreshFaceCirclePosition computes the circle's radius and
 * center Y from the screen size, the status bar and the presenter's preview rectangle, redraws the
 * overlay, and then places the circle image and the bottom panels. startFaceCircleAnimation
 * animates radius, top and center Y together instead, and stores the new geometry when it ends.
 * setPresenter must be called before any method that reaches the presenter.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.EmojiMakerContract;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.util.AnimationUtil;
import com.samsung.android.aremoji.common.DimensionWrapper;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.home.util.HomeUtil;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.view.animation.SineInOut60;
import com.samsung.android.view.animation.SineInOut90;

public class EmojiMaker extends ConstraintLayout implements EmojiMakerContract.View, View.OnClickListener {
    private ConstraintLayout shutterPanelLayout;
    private ImageButton switchCameraButton;
    private ImageView overlayImageView;
    private ImageView faceCircleImageView;
    private TextView faceGuideText;
    private LinearLayout captureGuideLayout;
    private EmojiMakerContract.Presenter presenter;
    /**
     * Set from the window insets on every inset pass. A later refreshFaceCirclePosition reads it
     * and subtracts the status bar height from one screen dimension.
     */
    private boolean cameraCutoutHidden = false;
    /**
     * Current circle geometry in pixels. refreshFaceCirclePosition and the animation end write it,
     * and the center Y also changes on every animation frame.
     */
    private float faceCircleCenterY;
    private float faceCircleRadius;
    private float faceCircleTop;
    /**
     * Reacts only to the capture button's id: it logs the take-shot analytics event with value
     * "1", then asks the presenter to capture.
     */
    private final View.OnClickListener captureClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.id.emoji_maker_capture_button) {
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_MYEMOJI_MAKER_TAKE_SHOT, "1");
                presenter.handleCaptureClicked();
            }
        }
    };

    /**
     * Every constructor adds the child layout right away. That way the findViewById calls in
     * initViews, run from onFinishInflate, find the inflated children.
     */
    public EmojiMaker(Context context) {
        super(context);
        inflateLayout();
    }

    public EmojiMaker(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout();
    }

    public EmojiMaker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        Log.i("EmojiMaker", "onApplyWindowInsets");
        // Only records the flag; no refresh is triggered here, so the new value takes effect at
        // the next refreshFaceCirclePosition.
        cameraCutoutHidden = ScreenUtil.isHideCameraCutout(this, insets);
        return super.onApplyWindowInsets(insets);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.emoji_maker_switch_camera_button) {
            presenter.handleSwitchCameraClicked();
        }
    }

    @Override
    public void showView() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hideView() {
        setVisibility(INVISIBLE);
    }

    @Override
    public void setPresenter(EmojiMakerContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void handleOrientationChanged(int orientation) {
        // Only the tablet UX moves the circle on orientation change. Phones keep the layout and
        // rotate individual controls through rotateView instead.
        if (!ScreenUtil.isTabletUXSupported(getContext())) {
            return;
        }

        refreshFaceCirclePosition();
    }

    @Override
    public void disableSwitchCameraButton() {
        switchCameraButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void enableSwitchCameraButton() {
        switchCameraButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleFlexModeChanged(int mode, Rect hingeBounds) {
        // With this feature flag set, flex mode changes leave the circle untouched.
        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            return;
        }
        // A visible view animates to the new geometry. The call is posted so it runs on a later
        // main-thread turn and reads the view's size then. A hidden view jumps straight to the new
        // position.
        if (isVisible()) {
            findViewById(R.id.emoji_maker_layout).post(this::startFaceCircleAnimation);
        } else {
            refreshFaceCirclePosition();
        }
    }

    @Override
    public void rotateView(float orientation) {
        // The reverse of handleOrientationChanged: tablets skip control rotation, and phones
        // rotate the switch button (animated) and the guide text (immediately).
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            return;
        }

        AnimationUtil.rotationAnimation(switchCameraButton, orientation);
        faceGuideText.setRotation(orientation);
    }

    @Override
    public void setDetectedFaceGuide(boolean isDetectedFace) {
        // A detected face switches the ring to the detected drawable and hides the guide text.
        // Otherwise the fail drawable shows and the text returns.
        if (isDetectedFace) {
            faceCircleImageView.setImageResource(R.drawable.emoji_maker_face_detected);
            faceGuideText.setVisibility(INVISIBLE);
        } else {
            faceCircleImageView.setImageResource(R.drawable.emoji_maker_face_fail);
            faceGuideText.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void updateLayoutDirection() {
        // Applies to the tablet UX only. Reverse landscape mirrors the layout to RTL, so start and
        // end constraints swap sides; other orientations restore LTR.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            if (ScreenUtil.isReverseLandscape(getContext())) {
                setLayoutDirection(LAYOUT_DIRECTION_RTL);
            } else {
                setLayoutDirection(LAYOUT_DIRECTION_LTR);
            }
        }
    }

    private void initViews() {
        shutterPanelLayout = findViewById(R.id.emoji_maker_shutter_panel_layout);
        overlayImageView = findViewById(R.id.emoji_maker_overlay_imageview);
        faceCircleImageView = findViewById(R.id.emoji_maker_face_circle_imageview);
        faceGuideText = findViewById(R.id.emoji_maker_face_guide_text);
        captureGuideLayout = findViewById(R.id.emoji_maker_capture_guide_layout);
        ImageButton captureButton = findViewById(R.id.emoji_maker_capture_button);
        captureButton.setOnClickListener(captureClickListener);

        switchCameraButton =
            findViewById(R.id.emoji_maker_switch_camera_button);
        switchCameraButton.setOnClickListener(this);
        // On the main screen of under-display camera devices the button starts hidden.
        // enableSwitchCameraButton can still show it later.
        if (Feature.SUPPORT_UNDER_DISPLAY_CAMERA && FoldUtil.isMainLcd(getContext())) {
            switchCameraButton.setVisibility(INVISIBLE);
        }
    }

    @Override
    public float getFaceCircleRadius(boolean isFlexModeSupported) {
        // The radius is half the face circle size dimen. In flex mode with a preview rect it is
        // scaled by preview width over screen width. Example: size 600 gives 300, and a 540 px
        // preview on a 1080 px screen gives 150. A null rect falls back to the unscaled value.
        int screenWidth = ScreenUtil.getScreenWidthPixels(getContext());
        int circleSize = dimenToPixels(R.dimen.emoji_maker_face_circle_size);
        float radius = circleSize / 2.0f;
        Rect previewRect = presenter.getCameraPreviewRect(isFlexModeSupported);

        if (isFlexModeSupported && previewRect != null) {
            radius = radius * ((float) previewRect.width() / screenWidth);
        }

        return radius;
    }

    @Override
    public float getFaceCircleCenterY(boolean isFlexModeSupported) {
        int screenWidth = ScreenUtil.getScreenWidthPixels(getContext());
        Rect previewRect = presenter.getCameraPreviewRect(isFlexModeSupported);
        // The center is margin plus half the size, with a square as wide as the screen by default.
        // Flex mode with a rect centers the circle in the preview. Non-16:9 phones offset the
        // center by base top, quick settings and extra preview margins, while 16:9 phones use no
        // margin. Example: width 1080 and margin 300 give a center at 840. Tablets use their own
        // size and top dimens.
        int faceCircleSize = screenWidth;
        float faceCircleCenterMargin = 0;

        if (isFlexModeSupported && previewRect != null) {
            faceCircleCenterMargin = previewRect.top;
            faceCircleSize = previewRect.height();
        } else if (!ScreenUtil.isTabletUXSupported(getContext())) {
            if (!ScreenUtil.is16by9PhoneUX(getContext())) {
                faceCircleCenterMargin = dimenToPixels(R.dimen.preview_base_top_margin) +
                        dimenToPixels(R.dimen.quick_settings_height) +
                        DimensionWrapper.getPreviewAdditionalTopMargin(getContext(), CameraSettings.PREVIEW_RATIO_NORMAL);
            } else {
                faceCircleCenterMargin = 0;
            }
        } else {
            faceCircleSize = dimenToPixels(R.dimen.emoji_maker_face_circle_size);
            faceCircleCenterMargin = dimenToPixels(R.dimen.emoji_maker_face_circle_margin_top_tablet);
        }

        return faceCircleCenterMargin + (faceCircleSize / 2.0f);
    }

    @Override
    public void refreshFaceCirclePosition() {
        int screenWidth = ScreenUtil.getScreenWidthPixels(getContext());
        int screenHeight = ScreenUtil.getScreenHeightPixels(getContext());
        final boolean isTabletLandscape = ScreenUtil.isDeviceLandscape(getContext())
                && ScreenUtil.isTabletUXSupported(getContext());

        // Exclude the status bar area when the camera cutout is hidden
        if (cameraCutoutHidden) {
            // Which axis loses the status bar height swaps between tablets whose front lens
            // orientation value is 2 and all other devices, and within each group it also depends
            // on tablet landscape.
            if (Feature.DEVICE_TABLET && Feature.FRONT_CAMERA_LENS_ORIENTATION == 2) {
                if (isTabletLandscape) {
                    screenHeight -= ScreenUtil.getStatusBarHeight(getContext());
                } else {
                    screenWidth -= ScreenUtil.getStatusBarHeight(getContext());
                }
            } else {
                if (isTabletLandscape) {
                    screenWidth -= ScreenUtil.getStatusBarHeight(getContext());
                } else {
                    screenHeight -= ScreenUtil.getStatusBarHeight(getContext());
                }
            }
        }

        boolean isFlexModeSupported = presenter.isTableModeEnabled();
        faceCircleRadius = getFaceCircleRadius(isFlexModeSupported);
        faceCircleCenterY = getFaceCircleCenterY(isFlexModeSupported);
        // The overlay spans the reduced screen size, with its center X at half the reduced width.
        drawOverlay(screenWidth, screenHeight, screenWidth / 2.0f, faceCircleCenterY, faceCircleRadius);

        // The nominal dimen size, not the scaled radius, is what the phone layout uses to place
        // the capture guide.
        int circleSize = dimenToPixels(R.dimen.emoji_maker_face_circle_size);
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) faceCircleImageView.getLayoutParams();
        // The cast binds before the multiplication, so the radius is truncated first and then
        // doubled. Example: radius 150.7 gives a 300 px image.
        params.topMargin = (int) (faceCircleCenterY - faceCircleRadius);
        params.width = (int) faceCircleRadius * 2;
        params.height = (int) faceCircleRadius * 2;
        faceCircleImageView.setLayoutParams(params);
        faceCircleImageView.requestLayout();

        // Kept as the starting top for the next startFaceCircleAnimation.
        faceCircleTop = params.topMargin;

        if (ScreenUtil.isTabletUXSupported(getContext())) {
            updateTabletLayout();
        } else {
            updatePhoneLayout(screenWidth, screenHeight, circleSize);
        }
    }

    /**
     * The layout is chosen once, at construction. The view starts invisible until showView.
     */
    private void inflateLayout() {
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            inflate(getContext(), R.layout.emoji_maker_ui_tablet, this);
        } else {
            inflate(getContext(), R.layout.emoji_maker_ui, this);
        }

        setVisibility(View.INVISIBLE);
    }

    private void drawOverlay(int width, int height, float circleCenterX,
            float circleCenterY, float circleRadius) {
        // The bitmap is rebuilt on every call at the given size and replaces the overlay image.
        int dimColor = getResources().getColor(R.color.emoji_maker_circle_dim_color, null);
        Bitmap overlayBitmap =
                HomeUtil.getOverlayBitmap(getContext(), width, height, circleRadius,
                        circleCenterX, circleCenterY, dimColor);
        overlayImageView.setImageBitmap(overlayBitmap);
    }

    private void updatePhoneLayout(int screenWidth, int screenHeight, int faceCircleSize) {
        // The total height of the emoji panel, its margin and the mode selector below it, used to
        // decide whether the space under the preview can hold them.
        int bottomPanelHeight = dimenToPixels(R.dimen.emoji_panel_area_height) +
                dimenToPixels(R.dimen.emoji_panel_bottom_margin) +
                dimenToPixels(R.dimen.camera_mode_selector_height) +
                dimenToPixels(R.dimen.camera_mode_selector_margin_bottom);
        float faceCircleTopMargin = 0;
        float previewBottom = 0;
        // Same margin as the non-flex phone path of getFaceCircleCenterY, so the guide lines up
        // with the circle. On 16:9 phones it stays 0.
        if (!ScreenUtil.is16by9PhoneUX(getContext())) {
            faceCircleTopMargin = dimenToPixels(R.dimen.preview_base_top_margin) +
                    dimenToPixels(R.dimen.quick_settings_height) +
                    DimensionWrapper.getPreviewAdditionalTopMargin(getContext(), CameraSettings.PREVIEW_RATIO_NORMAL);
        }
        if (!ScreenUtil.is16by9PhoneUX(getContext())) {
            int previewTop = dimenToPixels(R.dimen.preview_base_top_margin) +
                    DimensionWrapper.getPreviewAdditionalTopMargin(getContext(), CameraSettings.PREVIEW_RATIO_NORMAL);
            // The bottom of a 4:3 preview as wide as the screen. Integer math: 1080 gives 1440,
            // plus the preview top.
            previewBottom = (screenWidth * 4 / 3) + previewTop;
        }

        ConstraintLayout.LayoutParams captureGuideParams =
                (LayoutParams) captureGuideLayout.getLayoutParams();
        // diffMargin is computed with integer division, then widened to float. The guide's top
        // sits at the bottom of a circle of faceCircleSize centered in a screen-wide square.
        // Example: width 1080, size 600, margin 300 give diff 240 and top 300+240+600=1140.
        float diffMargin = (screenWidth - faceCircleSize) / 2;
        captureGuideParams.topMargin = (int) faceCircleTopMargin + (int) diffMargin + faceCircleSize;

        // When the panels fit below the preview, the guide gets a fixed height that ends inside
        // the 4:3 area. Example: 1440 minus quick settings minus 240 minus 600. Otherwise its
        // bottom is constrained to the shutter panel's top.
        if (screenHeight - previewBottom > bottomPanelHeight
                && !ScreenUtil.is16by9PhoneUX(getContext())) {
            int captureGuideHeight = (screenWidth * 4 / 3) -
                    dimenToPixels(R.dimen.quick_settings_height) -
                    (int) diffMargin - faceCircleSize;
            captureGuideParams.height = captureGuideHeight;
        } else {
            captureGuideParams.bottomToTop = R.id.emoji_maker_shutter_panel_layout;
        }
        captureGuideLayout.setLayoutParams(captureGuideParams);
        captureGuideLayout.requestLayout();

        // The same sum as bottomPanelHeight without the panel area itself, so the shutter panel
        // sits directly above the mode selector.
        int shutterPanelBottomMargin = dimenToPixels(R.dimen.emoji_panel_bottom_margin)
                + dimenToPixels(R.dimen.camera_mode_selector_height)
                + dimenToPixels(R.dimen.camera_mode_selector_margin_bottom);
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) shutterPanelLayout.getLayoutParams();
        params.bottomMargin = shutterPanelBottomMargin;
        shutterPanelLayout.setLayoutParams(params);
        shutterPanelLayout.requestLayout();
    }

    private void updateTabletLayout() {
        // Tablets only reposition the shutter panel, using their own bottom sum and end margin;
        // the capture guide keeps its XML layout.
        int bottomMargin = dimenToPixels(R.dimen.emoji_panel_navigator_top_bottom_margin_tablet) +
                dimenToPixels(R.dimen.bottom_panel_item_size_tablet) +
                dimenToPixels(R.dimen.emoji_panel_margin_bottom_tablet) +
                dimenToPixels(R.dimen.camera_mode_selector_height) +
                dimenToPixels(R.dimen.camera_mode_selector_margin_bottom);
        int endMargin = dimenToPixels(R.dimen.emoji_panel_margin_end_tablet);

        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) shutterPanelLayout.getLayoutParams();
        params.bottomMargin = bottomMargin;
        params.setMarginEnd(endMargin);
        shutterPanelLayout.setLayoutParams(params);
        shutterPanelLayout.requestLayout();
    }

    private int dimenToPixels(int dimen) {
        // getDimension returns float pixels, and the cast truncates any fraction.
        return (int) getResources().getDimension(dimen);
    }

    @Override
    public void startSwitchCameraAnimation() {
        // One full 0 to 360 degree turn, with its duration taken from resources and no start
        // delay.
        Animation rotateAnimation = AnimationUtil.getRotateAnimation(0.0f, 360.0f, switchCameraButton,
                new SineInOut60(),
                getResources().getInteger(R.integer.animation_duration_switch_camera_button_rotation),
                0L);
        switchCameraButton.startAnimation(rotateAnimation);
    }

    public void startFaceCircleAnimation() {
        boolean isFlexModeSupported = presenter.isTableModeEnabled();
        // Uses the view's current width, where refreshFaceCirclePosition uses the screen width.
        float circleCenterX = getWidth() / 2.0f;
        float nextCircleCenterY = getFaceCircleCenterY(isFlexModeSupported);
        float nextCircleRadius = getFaceCircleRadius(isFlexModeSupported);
        float beforeCircleRadius = faceCircleRadius;
        int nextCircleTop = (int) (nextCircleCenterY - nextCircleRadius);
        int dimColor = getResources().getColor(R.color.emoji_maker_circle_dim_color, null);

        // The radius animates as a scale factor applied to the starting radius. Example: 300 to
        // 150 runs the ratio from 1.0 to 0.5.
        ValueAnimator radiusAnimator = ValueAnimator.ofFloat(1.0f, nextCircleRadius / beforeCircleRadius);
        radiusAnimator.setDuration(300);
        radiusAnimator.setInterpolator(new SineInOut90());
        radiusAnimator.addUpdateListener(animation -> updateOverlayAnimation(beforeCircleRadius, circleCenterX,
                dimColor, animation));

        // Runs from the stored top to the new one as integers, so each frame sets a whole-pixel
        // margin.
        ValueAnimator topMarginAnimator = ValueAnimator.ofInt((int) faceCircleTop, nextCircleTop);
        topMarginAnimator.setDuration(300);
        topMarginAnimator.setInterpolator(new SineInOut90());
        topMarginAnimator.addUpdateListener(animation -> updateFaceCircleTopMargin(animation));

        // Each frame writes faceCircleCenterY, and the overlay redraw reads that field for its
        // circle center.
        ValueAnimator centerYAnimator = ValueAnimator.ofFloat(faceCircleCenterY, nextCircleCenterY);
        centerYAnimator.setDuration(300);
        centerYAnimator.setInterpolator(new SineInOut90());
        centerYAnimator.addUpdateListener(animation -> updateFaceCircleCenterY(animation));

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(radiusAnimator, topMarginAnimator, centerYAnimator);
        // Only the end callback stores the target geometry, so the next refresh or animation
        // starts from it. Cancel and repeat do nothing.
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                overlayImageView.clearAnimation();
                faceCircleImageView.clearAnimation();

                faceCircleRadius = nextCircleRadius;
                faceCircleTop = nextCircleTop;
                faceCircleCenterY = nextCircleCenterY;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }

    private void updateOverlayAnimation(float beforeCircleRadius, float circleCenterX,
            int dimColor, ValueAnimator animation) {
        // The overlay is rebuilt each frame at the view's size, with radius before times ratio and
        // the field's current center Y.
        float ratio = ((float) animation.getAnimatedValue());
        Bitmap overlayBitmap =
                HomeUtil.getOverlayBitmap(getContext(), getWidth(), getHeight(),
                        beforeCircleRadius * ratio, circleCenterX, faceCircleCenterY,
                        dimColor);
        overlayImageView.setImageBitmap(overlayBitmap);

        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) faceCircleImageView.getLayoutParams();
        // Width and height both follow the ratio. Example: 300 radius at ratio 0.5 gives 300 px.
        params.width = params.height = (int) (beforeCircleRadius * 2.0 * ratio);
        faceCircleImageView.setLayoutParams(params);

        overlayImageView.invalidate();
        faceCircleImageView.invalidate();
    }

    private void updateFaceCircleTopMargin(ValueAnimator animation) {
        // Created with ofInt, so the animated value is an Integer.
        int newTopMargin = (int) animation.getAnimatedValue();
        ConstraintLayout.LayoutParams params =
                (ConstraintLayout.LayoutParams) faceCircleImageView.getLayoutParams();
        params.topMargin = newTopMargin;

        faceCircleImageView.setLayoutParams(params);
        faceCircleImageView.invalidate();
    }

    private void updateFaceCircleCenterY(ValueAnimator animation) {
        // Only the field changes here; the overlay picks it up on the next radius frame.
        faceCircleCenterY = (float) animation.getAnimatedValue();
    }
}
