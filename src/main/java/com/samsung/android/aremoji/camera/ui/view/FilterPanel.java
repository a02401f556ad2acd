/*
 * Implements the camera's filter panel as a ConstraintLayout view that a presenter drives after
 * setPresenter. It inflates a tablet or phone layout, then wires a filter navigator whose snap and
 * scroll callbacks update the title, animate the focus ring and pass the snapped index to the
 * presenter. An intensity seek bar mirrors its value in two labels and reports it to the
 * presenter, and the mini shutter turns a click into takePicture and a long click into
 * startRecording. Show, hide and recording-start animations slide and scale the shutter and resize
 * or fade its background; on flex-mode changes the views are removed and inflated again, so every
 * view field is reassigned while flexMode, intensityProgress and the adapter carry over.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SeslSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.FilterPanelContract;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.listener.NavigatorEventListener;
import com.samsung.android.aremoji.camera.plugin.ContentsNavigatorContent;
import com.samsung.android.aremoji.camera.plugin.FilterNavigatorContent;
import com.samsung.android.aremoji.camera.ui.view.adapter.FilterNavigatorAdapter;
import com.samsung.android.aremoji.camera.ui.view.widget.CustomSeslSeekBar;
import com.samsung.android.aremoji.camera.util.AnimationUtil;
import com.samsung.android.aremoji.camera.widget.CameraToast;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.view.animation.SineInOut70;

import java.util.Locale;

public class FilterPanel extends ConstraintLayout implements FilterPanelContract.View, NavigatorEventListener,
        FilterNavigator.SnapListener, FilterNavigator.ScrollStateListener {
    private static final String TAG = "FilterPanel";
    private FilterPanelContract.Presenter presenter;
    private View shutterButtonLayout;
    private ImageView shutterFocusedView;
    private ImageView shutterInnerView;
    private CustomSeslSeekBar intensitySeekBar;
    private View intensitySeekBarLayout;
    private View shutterBackgroundView;
    /**
     * Last progress seen by the seek bar listener, starting at 10; onStopTrackingTouch sends this
     * cached value to the presenter rather than reading the bar again.
     */
    private int intensityProgress = 10;
    private FilterNavigator navigator;
    private FilterNavigatorAdapter navigatorAdapter;
    private ImageView navigatorFocusedView;
    private TextView filterTitle;
    private TextView intensityTitle;
    private TextView intensityLevel;
    private TextView intensityClickedLevel;
    /**
     * Set by handleFlexModeChanged; NONE together with tablet UX selects the X slide axis and
     * makes the show, hide and record paths skip the shutter animations.
     */
    private int flexMode = CameraFlexStateManager.NONE;
    /**
     * Vertical travel of the mini shutter in pixels, computed in initViews; the show animation
     * moves it from minus this value to 0, while hide and recording start move it from 0 to minus
     * this value.
     */
    private float shutterTranslateDistance = 0f;

    /**
     * Both constructors inflate at once, picking the tablet layout from ScreenUtil;
     * handleFlexModeChanged can later inflate the other layout whatever the device is.
     */
    public FilterPanel(Context context) {
        super(context);
        initViews(context, ScreenUtil.isTabletUXSupported(context));
    }

    public FilterPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, ScreenUtil.isTabletUXSupported(context));
    }

    /**
     * Reads the current animated Float, boxed by ValueAnimator.ofFloat so the cast holds, and
     * applies it to both axes so the view scales evenly; applyScaleUpUpdate has the same body.
     */
    private static void applyScaleDownUpdate(View view, ValueAnimator animation) {
        view.setScaleX((float) animation.getAnimatedValue());
        view.setScaleY((float) animation.getAnimatedValue());
    }

    private static void applyScaleUpUpdate(View view, ValueAnimator animation) {
        view.setScaleX((float) animation.getAnimatedValue());
        view.setScaleY((float) animation.getAnimatedValue());
    }

    /**
     * No duration or interpolator is set here, so the fade takes them from the AnimatorSet it
     * joins, such as the 200 ms set in playShowAnimation.
     */
    private ObjectAnimator createAlphaAnimator(View view, boolean fadeIn) {
        return fadeIn ? ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f) : ObjectAnimator.ofFloat(view, View.ALPHA, 1f, 0f);
    }

    /**
     * Brings a view from 1.1 back to 1.0, undoing createScaleUpAnimator; it runs alone on scroll
     * end and second in the bounce.
     */
    private Animator createScaleDownAnimator(View view) {
        ValueAnimator animator = ValueAnimator.ofFloat(1.1f, 1.0f);
        animator.setInterpolator(new SineInOut70());
        animator.addUpdateListener(animation -> applyScaleDownUpdate(view, animation));
        return animator;
    }

    /**
     * The interpolator's second control point has y 1.7, so the eased fraction can pass 1 and the
     * scale briefly overshoots 1.1 before settling there.
     */
    private Animator createScaleUpAnimator(View view) {
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 1.1f);
        animator.setInterpolator(new PathInterpolator(0.58f, 0.8f, 0.5f, 1.7f));
        animator.addUpdateListener(animation -> applyScaleUpUpdate(view, animation));
        return animator;
    }

    /**
     * The view starts offset by the resource distance and slides to 0, along X on tablet UX
     * outside flex mode and along Y in every other case, the same axis rule
     * setIntensitySeekBarVisibility uses.
     */
    private ObjectAnimator createTranslateAnimator(View view) {
        float moveDiff = getResources().getDimension(R.dimen.filter_navigator_animation_translate_diff);
        return ObjectAnimator.ofFloat(view,
                ScreenUtil.isTabletUXSupported(getContext()) && flexMode == CameraFlexStateManager.NONE ?
                        View.TRANSLATION_X : View.TRANSLATION_Y, moveDiff, 0f);
    }

    private void initViews(Context context, boolean isTablet) {
        if (isTablet) {
            ViewGroup.inflate(context, R.layout.camera_filter_panel_tablet, this);
            // Tablet base layout height is panel width plus two item sizes plus two navigator
            // margins; for example 300 + 2×60 + 2×16 gives 452 px.
            int layoutHeight = (int) (getResources().getDimension(R.dimen.emoji_panel_area_width) +
                    (2 * getResources().getDimension(R.dimen.bottom_panel_item_size_tablet)) +
                    (2 * getResources().getDimension(R.dimen.emoji_panel_navigator_top_bottom_margin_tablet)));
            ViewGroup linearLayout = findViewById(R.id.filter_panel_base_layout);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) linearLayout.getLayoutParams();
            layoutParams.height = layoutHeight;
            linearLayout.setLayoutParams(layoutParams);
        } else {
            ViewGroup.inflate(context, R.layout.camera_filter_panel, this);
        }

        navigator = findViewById(R.id.filter_navigator);
        // The adapter is built only on the first call and reused after re-inflation, keeping its
        // stable ids and listener; the navigator view is new each time, so setAdapter and both
        // listeners are set again.
        if (navigatorAdapter == null) {
            navigatorAdapter = new FilterNavigatorAdapter(context, FilterNavigatorContent.ITEMS);
            navigatorAdapter.setHasStableIds(true);
            navigatorAdapter.setNavigatorEventListener(this);
        }
        navigator.setAdapter(navigatorAdapter);

        navigator.setSnapListener(this);
        navigator.setScrollStateListener(this);

        navigatorFocusedView = findViewById(R.id.filter_navigator_filter_focused_view);
        filterTitle = findViewById(R.id.filter_title);

        shutterButtonLayout = findViewById(R.id.filter_navigator_shutter_button_layout);
        shutterFocusedView = findViewById(R.id.filter_navigator_shutter_focused_view);
        shutterFocusedView.setOnClickListener(v -> onShutterClick(v));
        shutterFocusedView.setOnLongClickListener(v -> onShutterLongClick(v));
        shutterInnerView = findViewById(R.id.filter_navigator_shutter_focused_inner_view);
        shutterInnerView.setClipToOutline(true);
        // The background view is looked up only for the phone layout; the tablet layout path
        // leaves the field untouched.
        if (!isTablet) {
            shutterBackgroundView = findViewById(R.id.filter_navigator_shutter_background_view);
        }

        intensitySeekBarLayout = findViewById(R.id.filter_intensity_seek_bar_layout);
        intensityTitle = findViewById(R.id.intensity_title);
        intensityLevel = findViewById(R.id.intensity_level);
        intensityClickedLevel = findViewById(R.id.intensity_clicked_level);

        intensitySeekBar = findViewById(R.id.intensity_seek_bar);
        intensitySeekBar.setOnSeekBarChangeListener(new SeslSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeslSeekBar seekBar, int progress, boolean fromUser) {
                // Both the resting and the dragging label show the same number, formatted with the
                // default locale.
                intensityLevel.setText(String.format(Locale.getDefault(), "%d", progress));
                intensityClickedLevel.setText(String.format(Locale.getDefault(), "%d", progress));
                intensityProgress = progress;
                Log.d(TAG, "onProgressChanged : " + progress);
                // Only user drags reach the presenter here, so a programmatic setProgress from
                // setIntensityLevelOfSeekBar updates the labels and intensityProgress without
                // echoing back.
                if (presenter != null && fromUser) {
                    presenter.handleIntensityProgressChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeslSeekBar seekBar) {
                // While dragging, the navigator, titles and resting level hide so only the larger
                // clicked-level label shows; onStopTrackingTouch reverses exactly these six views.
                intensityTitle.setVisibility(INVISIBLE);
                intensityLevel.setVisibility(INVISIBLE);
                navigator.setVisibility(INVISIBLE);
                navigatorFocusedView.setVisibility(INVISIBLE);
                filterTitle.setVisibility(INVISIBLE);
                intensityClickedLevel.setVisibility(VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeslSeekBar seekBar) {
                Log.d(TAG, "onStopTrackingTouch : " + seekBar.getProgress());
                intensityTitle.setVisibility(VISIBLE);
                intensityLevel.setVisibility(VISIBLE);
                navigator.setVisibility(VISIBLE);
                navigatorFocusedView.setVisibility(VISIBLE);
                filterTitle.setVisibility(VISIBLE);
                intensityClickedLevel.setVisibility(GONE);
                // On release the final value is sent again whether or not it changed, then logged
                // as an intensity analytics event with the value as a string.
                presenter.handleIntensityProgressChanged(intensityProgress);
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_ADJUST_INTENSITY, String.valueOf(intensityProgress));
            }
        });

        // Every inflation leaves the panel invisible until showView; handleFlexModeChanged
        // restores the earlier visibility afterwards.
        setVisibility(INVISIBLE);
        // Half the panel area height plus the panel bottom margin, mode selector height and its
        // bottom margin, minus (mini shutter area height minus its upper margin minus half the
        // shutter size); for example 100 + 20 + 80 + 10 − (100 − 10 − 30) gives 150 px.
        shutterTranslateDistance = getResources().getDimension(R.dimen.emoji_panel_area_height) / 2 +
                getResources().getDimension(R.dimen.emoji_panel_bottom_margin) +
                getResources().getDimension(R.dimen.camera_mode_selector_height) +
                getResources().getDimension(R.dimen.camera_mode_selector_margin_bottom) -
                (getResources().getDimension(R.dimen.filter_mini_shutter_area_layout_height) -
                        getResources().getDimension(R.dimen.filter_mini_shutter_upper_margin) -
                        getResources().getDimension(R.dimen.filter_panel_mini_shutter_size) / 2);
    }

    private void takePicture() {
        presenter.takePicture();
    }

    private boolean startRecording() {
        return presenter.startRecording();
    }

    private void onShutterClick(View v) {
        takePicture();
    }

    /**
     * The long press is consumed only when startRecording returns true; on false the framework can
     * still deliver a click on release, which takes a picture.
     */
    private boolean onShutterLongClick(View v) {
        return startRecording();
    }

    private void playBounceAnimation(View view) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Scale-down starts only after scale-up ends, giving a grow-then-settle bounce with the
        // animators' default durations.
        animatorSet.play(createScaleUpAnimator(view)).before(createScaleDownAnimator(view));
        animatorSet.start();
    }

    private void playShowAnimation() {
        if (navigator == null) {
            Log.d(TAG, "FilterNavigator view is null.");
            return;
        }
        // Clearing any legacy view Animation first keeps it from fighting the property animators;
        // the fades from 0 also undo the alpha 0 left by the hide and record animations.
        navigator.setAnimation(null);
        navigator.setVisibility(View.VISIBLE);
        navigatorFocusedView.setAnimation(null);
        navigatorFocusedView.setVisibility(View.VISIBLE);
        filterTitle.setAnimation(null);
        filterTitle.setVisibility(View.VISIBLE);

        AnimatorSet navigatorShowAnimationSet = new AnimatorSet();
        navigatorShowAnimationSet.setDuration(200);
        navigatorShowAnimationSet.setInterpolator(new PathInterpolator(0.25f, 0.46f, 0.45f, 0.94f));
        navigatorShowAnimationSet.playTogether(
                createAlphaAnimator(navigator, true),
                createAlphaAnimator(navigatorFocusedView, true),
                createAlphaAnimator(filterTitle, true),
                createTranslateAnimator(navigator),
                createTranslateAnimator(navigatorFocusedView),
                createTranslateAnimator(filterTitle)
        );
        navigatorShowAnimationSet.start();

        // On tablet UX outside flex mode only the navigator group animates; the shutter and
        // background stay as they are.
        if (ScreenUtil.isTabletUXSupported(getContext()) && flexMode == CameraFlexStateManager.NONE) {
            return;
        }

        if (shutterButtonLayout == null) {
            Log.d(TAG, "Filter shutter view is null.");
            return;
        }
        shutterButtonLayout.setAnimation(null);
        AnimatorSet mainShutterShowAnimationSet = new AnimatorSet();
        mainShutterShowAnimationSet.setDuration(200);

        // The shutter drops from minus shutterTranslateDistance to its resting place while
        // shrinking from 1.14 to 1.0, mirroring startFilterHideAnimation.
        ValueAnimator translateYAnimator = ObjectAnimator.ofFloat(
                shutterButtonLayout, View.TRANSLATION_Y, -shutterTranslateDistance, 0f);
        translateYAnimator.setInterpolator(new PathInterpolator(0.25f, 0.46f, 0.45f, 0.94f));

        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1.14f, 1.0f);
        scaleAnimator.setInterpolator(new SineInOut70());
        scaleAnimator.addUpdateListener(animation -> updateShutterScaleShow(animation));

        mainShutterShowAnimationSet.playTogether(translateYAnimator, scaleAnimator);
        mainShutterShowAnimationSet.start();

        if (shutterBackgroundView == null) {
            Log.d(TAG, "Filter background is null.");
            return;
        }
        // Alpha is reset because startFilterRecordingStartAnimation fades this background to 0.
        shutterBackgroundView.setAlpha(1f);
        int shutterBackgroundAreaHeight = getResources().getDimensionPixelSize(R.dimen.camera_mode_selector_height) +
                getResources().getDimensionPixelSize(R.dimen.camera_mode_selector_margin_bottom);
        int minSize = getResources().getDimensionPixelSize(R.dimen.filter_mini_shutter_area_layout_height);
        // The background shrinks from the mode selector area height to the mini shutter area
        // height over the same 200 ms as the shutter move.
        ValueAnimator heightAnimator = ValueAnimator.ofInt(shutterBackgroundAreaHeight, minSize);
        heightAnimator.addUpdateListener(animation -> updateBackgroundHeightForShow(minSize, animation));
        heightAnimator.setDuration(200);
        heightAnimator.setInterpolator(new PathInterpolator(0.25f, 0.46f, 0.45f, 0.94f));
        heightAnimator.start();
    }

    /**
     * Tablet applies resource margins with no translation; phone zeroes the margins and shifts the
     * panel down by mode selector height plus its bottom margin, for example 80 + 10 = 90 px. The
     * layout params must be MarginLayoutParams for the cast to hold.
     */
    private void updatePanelMargins(boolean isTablet) {
        int bottomMargin = 0;
        int startMargin = 0;
        int endMargin = 0;
        float translationY = 0;
        if (isTablet) {
            bottomMargin = (int) getResources().getDimension(R.dimen.emoji_panel_margin_bottom_tablet);
            startMargin = (int) getResources().getDimension(R.dimen.filter_panel_margin_start_tablet);
            endMargin = (int) getResources().getDimension(R.dimen.emoji_panel_margin_end_tablet);
        } else {
            // move to closer bottom for mode selector
            translationY = getResources().getDimensionPixelSize(R.dimen.camera_mode_selector_height) +
                    getResources().getDimensionPixelSize(R.dimen.camera_mode_selector_margin_bottom);
        }
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        marginLayoutParams.bottomMargin = bottomMargin;
        marginLayoutParams.setMarginStart(startMargin);
        marginLayoutParams.setMarginEnd(endMargin);
        setLayoutParams(marginLayoutParams);
        setTranslationY(translationY);
    }

    /**
     * Width is half the screen, minus the flex right margin in landscape; for example a 2000 px
     * screen with a 100 px margin gives 900 px.
     */
    private void updateNavigatorWidth(boolean isLandscape) {
        int screenWidth = ScreenUtil.getScreenWidthPixels(getContext());
        int width = (screenWidth / 2) - ((isLandscape) ?
                getResources().getDimensionPixelSize(R.dimen.flex_mode_landscape_base_ui_right_margin) : 0);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) navigator.getLayoutParams();
        layoutParams.width = width;
        navigator.setLayoutParams(layoutParams);
    }

    /**
     * The background is transparent only in flex mode and landscape together; any other
     * combination uses the mode selector color.
     */
    private void updateBackgroundColor(boolean isLandscape) {
        int color = (flexMode == CameraFlexStateManager.FLEX_MODE &&
                isLandscape) ? android.R.color.transparent : R.color.mode_selector_background_color;
        shutterBackgroundView.setBackgroundColor(getContext().getColor(color));
    }

    /**
     * Sets the height and then shifts the view by minSize minus height, so extra height is pushed
     * upward; for example minSize 100 and height 190 give translationY −90. The show variant below
     * has the same body.
     */
    private void updateBackgroundHeightForHide(int minSize, ValueAnimator animation) {
        int height = (int) animation.getAnimatedValue();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) shutterBackgroundView.getLayoutParams();
        layoutParams.height = height;
        shutterBackgroundView.setLayoutParams(layoutParams);

        float translateY = minSize - height;
        shutterBackgroundView.setTranslationY(translateY);
    }

    private void updateBackgroundHeightForShow(int minSize, ValueAnimator animation) {
        int height = (int) animation.getAnimatedValue();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) shutterBackgroundView.getLayoutParams();
        layoutParams.height = height;
        shutterBackgroundView.setLayoutParams(layoutParams);

        float translateY = minSize - height;
        shutterBackgroundView.setTranslationY(translateY);
    }

    /**
     * The hide, recording and show variants have identical bodies, applying the animated Float
     * evenly to the shutter layout.
     */
    private void updateShutterScaleHide(ValueAnimator animation) {
        shutterButtonLayout.setScaleX((float) animation.getAnimatedValue());
        shutterButtonLayout.setScaleY((float) animation.getAnimatedValue());
    }

    private void updateShutterScaleRecording(ValueAnimator animation) {
        shutterButtonLayout.setScaleX((float) animation.getAnimatedValue());
        shutterButtonLayout.setScaleY((float) animation.getAnimatedValue());
    }

    private void updateShutterScaleShow(ValueAnimator animation) {
        shutterButtonLayout.setScaleX((float) animation.getAnimatedValue());
        shutterButtonLayout.setScaleY((float) animation.getAnimatedValue());
    }

    /**
     * Position must be a valid index into FilterNavigatorContent.ITEMS; the same index is passed
     * to the presenter in onContentsSnapped.
     */
    private void updateFilterTitle(int position) {
        filterTitle.setText(FilterNavigatorContent.ITEMS.get(position).getFilterNavigatorName());
    }

    /**
     * This panel takes no action for this navigator callback or the next three, which are empty.
     */
    @Override
    public void onCreateMyEmojiItemSelected() {
    }

    @Override
    public void onDownloadCharacterItemSelected(int position) {
    }

    @Override
    public void onNavigatorItemClicked() {
    }

    @Override
    public void onNavigatorItemLongPressed(View view) {
    }

    @Override
    public void onNavigatorItemSelected(int selectedPos) {
        // Snaps the navigator to the tapped item and bounces the focus ring over it.
        navigator.setSnap(selectedPos, true);
        playBounceAnimation(navigatorFocusedView);
    }

    @Override
    public boolean isFilterPanelShown() {
        // isShown is true only when this view and all its ancestors are visible and it is attached
        // to a window.
        return isShown();
    }

    @Override
    public void handleFlexModeChanged(int mode, Rect screenSize) {
        flexMode = mode;
        // Visibility of the panel and the seek bar is captured before removeAllViews because
        // initViews leaves the new panel invisible; both are restored at the end. NONE inflates
        // the tablet layout and any other mode the phone layout.
        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            int curVisibility = getVisibility();
            int curIntensitySeekBarVisibility = intensitySeekBarLayout.getVisibility();
            removeAllViews();
            if (mode == CameraFlexStateManager.NONE) {
                initViews(getContext(), true);
                updatePanelMargins(true);
                navigator.updateLinearLayoutManager(true, false);
            } else {
                initViews(getContext(), false);
                updatePanelMargins(false);
                updateNavigatorWidth(ScreenUtil.isDeviceLandscape(getContext()));
                navigator.updateLinearLayoutManager(false, true);
            }
            updateBackgroundColor(ScreenUtil.isDeviceLandscape(getContext()));
            updateLayoutDirection();
            setVisibility(curVisibility);
            intensitySeekBarLayout.setVisibility(curIntensitySeekBarVisibility);
        }
    }

    @Override
    public void onContentsSnapped(int position) {
        // The presenter is told first, then the title follows the new index; setContents also
        // calls this directly.
        presenter.handleFilterSnapped(position);
        updateFilterTitle(position);
    }

    @Override
    public void onScrollStart() {
        // Logs a scroll analytics event and enlarges the focus ring; onScrollEnd shrinks it back
        // to 1.0.
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_SCROLL_EFFECT);
        Animator scaleUpAnimator = createScaleUpAnimator(navigatorFocusedView);
        scaleUpAnimator.start();
    }

    @Override
    public void onScrollEnd() {
        Animator scaleDownAnimator = createScaleDownAnimator(navigatorFocusedView);
        scaleDownAnimator.start();
    }

    @Override
    public void handleOrientationChanged(int orientation) {
        // Only tablet UX reacts. In flex mode the width, background and layout manager are redone,
        // then the current snap position is applied again when it is not −1; outside flex mode
        // only the margins are reset.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            if (flexMode != CameraFlexStateManager.NONE) {
                updateNavigatorWidth(orientation == Configuration.ORIENTATION_LANDSCAPE);
                updateBackgroundColor(orientation == Configuration.ORIENTATION_LANDSCAPE);
                navigator.updateLinearLayoutManager(false, true);
                int position = navigator.getSnapPosition();
                if (position != -1) {
                    setContents(position);
                }
            } else {
                updatePanelMargins(true);
            }
        }
    }

    @Override
    public void hideView() {
        // Hides the seek bar at once with no animation, unlike setIntensitySeekBarVisibility.
        intensitySeekBarLayout.setVisibility(INVISIBLE);
        setVisibility(INVISIBLE);
    }

    @Override
    public void rotateView(float degrees) {
        // Skipped on tablet UX. Degrees are cut to int; the adapter stores them for view holders
        // bound later, and each attached child is animated now.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            return;
        }
        navigatorAdapter.setRotateDegree((int) degrees);
        for (int i = 0; i < navigator.getChildCount(); i++) {
            navigatorAdapter.startRotateAnimation((int) degrees, navigator.getChildViewHolder(navigator.getChildAt(i)));
        }

        AnimationUtil.rotationAnimation(intensityLevel, degrees);
        AnimationUtil.rotationAnimation(intensityClickedLevel, degrees);
        AnimationUtil.rotationAnimation(shutterInnerView, degrees);
    }

    @Override
    public void setContents(int position) {
        Log.d(TAG, "setContents : " + position);
        // Scrolls without a user snap, then runs onContentsSnapped so the presenter and the title
        // still follow the new position.
        navigator.changeToScrolledPosition(position);
        onContentsSnapped(position);
    }

    @Override
    public void setIntensityLevelOfSeekBar(int progress) {
        // The listener above then runs with fromUser false, updating the labels and
        // intensityProgress without calling the presenter.
        intensitySeekBar.setProgress(progress);
    }

    @Override
    public void setIntensitySeekBarVisibility(int visibility) {
        float moveDiff = getResources().getDimension(R.dimen.filter_intensity_bar_translate_diff);
        // Only INVISIBLE to VISIBLE and VISIBLE to INVISIBLE animate; a request for the current
        // state, or either change to or from GONE, does nothing. Showing sets visibility first so
        // the fade is seen; hiding waits until the animation ends.
        if (intensitySeekBarLayout.getVisibility() == View.INVISIBLE && visibility == VISIBLE) {
            intensitySeekBarLayout.setVisibility(visibility);

            AnimatorSet intensityBarAlphaAnimationSet = new AnimatorSet();
            intensityBarAlphaAnimationSet.setDuration(200);
            ValueAnimator translateAnimator = ObjectAnimator.ofFloat(
                    intensitySeekBarLayout,
                    ScreenUtil.isTabletUXSupported(getContext()) && flexMode == CameraFlexStateManager.NONE ?
                            View.TRANSLATION_X : View.TRANSLATION_Y, moveDiff, 0f);
            translateAnimator.setInterpolator(new SineInOut70());
            intensityBarAlphaAnimationSet.playTogether(
                    ObjectAnimator.ofFloat(intensitySeekBarLayout, View.ALPHA, 0f, 1f),
                    translateAnimator
            );
            intensityBarAlphaAnimationSet.start();
        } else if (intensitySeekBarLayout.getVisibility() == View.VISIBLE && visibility == View.INVISIBLE) {
            AnimatorSet intensityBarAlphaAnimationSet = new AnimatorSet();
            intensityBarAlphaAnimationSet.setDuration(200).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    intensitySeekBarLayout.setVisibility(visibility);
                }
            });
            ValueAnimator translateAnimator = ObjectAnimator.ofFloat(
                    intensitySeekBarLayout,
                    ScreenUtil.isTabletUXSupported(getContext()) && flexMode == CameraFlexStateManager.NONE ?
                            View.TRANSLATION_X : View.TRANSLATION_Y, 0f, moveDiff);
            translateAnimator.setInterpolator(new SineInOut70());
            intensityBarAlphaAnimationSet.playTogether(
                    ObjectAnimator.ofFloat(intensitySeekBarLayout, View.ALPHA, 1f, 0f),
                    translateAnimator
            );
            intensityBarAlphaAnimationSet.start();
        }
    }

    @Override
    public void setMiniShutterThumbnail(Bitmap thumbnail, int paintType) {
        // Character thumbnails go in as given, AR emoji thumbnails are cropped by StickerUtil
        // first, and any other type clears the inner image.
        switch (paintType) {
            case ContentsNavigatorContent.CONTENT_NAVIGATOR_TYPE_CHARACTER:
                shutterInnerView.setImageBitmap(thumbnail);
                break;
            case ContentsNavigatorContent.CONTENT_NAVIGATOR_TYPE_AR_EMOJI:
                shutterInnerView.setImageBitmap(StickerUtil.getCroppedThumbnailBitmap(thumbnail));
                break;
            default:
                shutterInnerView.setImageBitmap(null);
                break;
        }
    }

    @Override
    public void setMiniShutterViewByAvatarMode(boolean isAvatarMode) {
        // Avatar mode uses the multi-stroke ring drawable; other modes use the single-stroke one.
        if (isAvatarMode) {
            shutterFocusedView.setImageResource(R.drawable.main_shutter_multi_stroke);
        } else {
            shutterFocusedView.setImageResource(R.drawable.main_shutter_storke);
        }
    }

    @Override
    public void setPresenter(FilterPanelContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showRecordRestrictionDuringCallToast() {
        CameraToast.makeText(getContext(), R.string.video_not_recording_during_voice_call, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showView() {
        // The panel is made visible before the animation starts so its fades and slides can be
        // seen.
        setVisibility(VISIBLE);
        playShowAnimation();
    }

    @Override
    public void startFilterHideAnimation() {
        // The navigator group fades over 100 ms, inside the 200 ms shutter animation on the phone
        // path.
        navigator.animate().alpha(0F).setDuration(100);
        filterTitle.animate().alpha(0F).setDuration(100);
        navigatorFocusedView.animate().alpha(0F).setDuration(100);
        setIntensitySeekBarVisibility(INVISIBLE);

        // Tablet UX outside flex mode has no shutter animation, so the panel hides and the
        // presenter is notified at once.
        if (ScreenUtil.isTabletUXSupported(getContext()) && flexMode == CameraFlexStateManager.NONE) {
            hideView();
            presenter.filterAnimationFinished();
            return;
        }

        if (shutterButtonLayout == null || shutterBackgroundView == null) {
            Log.d(TAG, "Filter shutter view or background is null.");
            hideView();
            return;
        }
        shutterButtonLayout.setAnimation(null);
        AnimatorSet mainShutterHideAnimationSet = new AnimatorSet();
        mainShutterHideAnimationSet.setDuration(200);

        // The reverse of the show animation: the shutter rises to minus shutterTranslateDistance
        // while growing from 1.0 to 1.14.
        ValueAnimator translateYAnimator = ObjectAnimator.ofFloat(
                shutterButtonLayout, View.TRANSLATION_Y, 0f, -shutterTranslateDistance);
        translateYAnimator.setInterpolator(new PathInterpolator(0.25f, 0.46f, 0.45f, 0.94f));

        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1.0f, 1.14f);
        scaleAnimator.setInterpolator(new SineInOut70());
        scaleAnimator.addUpdateListener(animation -> updateShutterScaleHide(animation));

        mainShutterHideAnimationSet.playTogether(translateYAnimator, scaleAnimator);
        mainShutterHideAnimationSet.start();


        int minSize = getResources().getDimensionPixelSize(R.dimen.filter_mini_shutter_area_layout_height);
        int shutterBackgroundAreaHeight = getResources().getDimensionPixelSize(R.dimen.camera_mode_selector_height) +
                getResources().getDimensionPixelSize(R.dimen.camera_mode_selector_margin_bottom);
        AnimatorSet resetSubPanelHeightAnimation = new AnimatorSet();
        // Both sets last 200 ms, so hiding the panel and notifying the presenter on this end
        // callback happens once the shutter and background finish together.
        resetSubPanelHeightAnimation.setDuration(200).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                hideView();
                presenter.filterAnimationFinished();
            }
        });
        // The background grows from the mini shutter area height back to the mode selector area
        // height, the reverse of playShowAnimation.
        ValueAnimator heightAnimator = ValueAnimator.ofInt(minSize, shutterBackgroundAreaHeight);
        heightAnimator.setInterpolator(new PathInterpolator(0.25f, 0.46f, 0.45f, 0.94f));
        heightAnimator.addUpdateListener(animation -> updateBackgroundHeightForHide(minSize, animation));
        resetSubPanelHeightAnimation.play(heightAnimator);
        resetSubPanelHeightAnimation.start();
    }

    @Override
    public void startFilterRecordingStartAnimation() {
        navigator.animate().alpha(0F).setDuration(100);
        filterTitle.animate().alpha(0F).setDuration(100);
        navigatorFocusedView.animate().alpha(0F).setDuration(100);

        setIntensitySeekBarVisibility(INVISIBLE);

        // This path hides the panel at once without notifying the presenter, unlike
        // startFilterHideAnimation.
        if (ScreenUtil.isTabletUXSupported(getContext()) && flexMode == CameraFlexStateManager.NONE) {
            hideView();
            return;
        }

        if (shutterButtonLayout == null || shutterBackgroundView == null) {
            Log.d(TAG, "Filter shutter view or background is null.");
            hideView();
            return;
        }

        // The inner view switches to the record icon, and the shutter makes the same rise and grow
        // as on hide but over 300 ms, while the background fades out in 100 ms instead of
        // resizing. The panel stays visible on this path and no end callback is set.
        shutterInnerView.setImageResource(R.drawable.ic_main_shutter_rec);
        shutterButtonLayout.setAnimation(null);
        AnimatorSet mainShutterTranslateAnimationSet = new AnimatorSet();
        mainShutterTranslateAnimationSet.setDuration(300);
        ValueAnimator translateYAnimator = ObjectAnimator.ofFloat(
                shutterButtonLayout, View.TRANSLATION_Y, 0f, -shutterTranslateDistance);
        translateYAnimator.setInterpolator(new PathInterpolator(0.25f, 0.46f, 0.45f, 0.94f));
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1.0f, 1.14f);
        scaleAnimator.setInterpolator(new SineInOut70());
        scaleAnimator.addUpdateListener(animation -> updateShutterScaleRecording(animation));
        mainShutterTranslateAnimationSet.playTogether(translateYAnimator, scaleAnimator);
        mainShutterTranslateAnimationSet.start();
        shutterBackgroundView.animate().alpha(0f).setDuration(100);
    }

    @Override
    public void updateLayoutDirection() {
        // Only tablet UX sets layout direction here.
        if (!ScreenUtil.isTabletUXSupported(getContext())) {
            return;
        }
        if (flexMode != CameraFlexStateManager.NONE) {
            // Outside flex mode 0 the layout follows the locale's direction.
            setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            return;
        }
        // Outside flex mode, reverse landscape flips the layout to RTL and turns the seek bar 90
        // degrees; other orientations use LTR and 270 degrees, so the bar runs vertically either
        // way.
        if (ScreenUtil.isReverseLandscape(getContext())) {
            setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            intensitySeekBar.setRotation(90f);
        } else {
            setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            intensitySeekBar.setRotation(270f);
        }
    }
}
