/*
 * Implements a quick-settings strip as a ConstraintLayout that a presenter drives through
 * QuickSettingsContract.View. The strip holds a basic bar (setting, timer, ratio and filter
 * buttons) and two sub-bars of timer and ratio choices in the same place, and a tap switches
 * between them. Button taps go to the presenter, which calls back methods such as setTimerImage
 * and setRatioImage. Those methods change the icon through an animated vector transition looked up
 * by the pair (previous icon, new icon) and then settle on the static icon. Flex-mode, rotation
 * and orientation changes either re-inflate the layout or adjust its margins, sizes and slide
 * animations.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.PathInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.TooltipCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.QuickSettingsContract;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.util.AnimationUtil;
import com.samsung.android.aremoji.camera.widget.CameraToast;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.view.animation.SineInOut33;
import com.samsung.android.view.animation.SineInOut80;

import java.util.HashMap;
import java.util.Map;
import com.samsung.android.compat.SemCompat;

/**
 * The view fields are looked up again each time initViews runs, so after handleFlexModeChanged
 * re-inflates the layout every reference points at a new view instance.
 */
public class QuickSettings extends ConstraintLayout implements QuickSettingsContract.View, View.OnClickListener {
    private static final String TAG = "QuickSettings";
    /**
     * Assigned only by setPresenter. onClick dereferences it without a null check, so it must be
     * set before any button can be tapped.
     */
    private QuickSettingsContract.Presenter mPresenter;
    private ImageButton mSettingButton;
    private ImageButton mTimerButton;
    private ImageButton mRatioButton;
    private ImageButton mFilterButton;
    private ImageButton mTimerNoneButton;
    private ImageButton mTimer2Button;
    private ImageButton mTimer5Button;
    private ImageButton mTimer10Button;
    private ImageButton mRatio4v3Button;
    private ImageButton mRatio16v9Button;
    private ImageButton mRatio1v1Button;
    private ImageButton mRatioFullButton;
    /**
     * The three bars share one position. setSettingsBarVisibility makes one of them VISIBLE and
     * leaves the others INVISIBLE rather than GONE.
     */
    private View mBasicSettingsBar;
    private View mTimerSettingsBar;
    private View mRatioSettingsBar;

    /**
     * Set to false when the hide-and-move animation starts and back to true when the show
     * animation ends. Callers read it through isQuickSettingPosChangeAnimationFinished.
     */
    private boolean mPositionAnimationFinished = true;
    /**
     * Last mode passed to handleFlexModeChanged. NONE means no flex state; any other value selects
     * the flex layout, flex margins and the flex top margin.
     */
    private int mFlexMode = CameraFlexStateManager.NONE;
    /**
     * Slide-in animations for the eight choice buttons. setSubViewAnimation rebuilds them whenever
     * item sizes change, and startSubViewAnimations starts them together.
     */
    private Animation mTimerNoneAnimation;
    private Animation mTimer2Animation;
    private Animation mTimer5Animation;
    private Animation mTimer10Animation;
    private Animation mRatio1v1Animation;
    private Animation mRatio4v3Animation;
    private Animation mRatio16v9Animation;
    private Animation mRatioFullAnimation;
    private ImageView mNewBadge;
    /**
     * One of the four PREVIEW_RATIO constants, stored by setRatioImage. updateRatioButton throws
     * IllegalArgumentException for any other value.
     */
    private int mPreviewRatio;
    /**
     * Last angle given to rotateView, truncated to int. When tablet UX is off, setRatioImage
     * treats any non-zero value as landscape.
     */
    private int mRotationDegrees;
    /**
     * Drawable ids of the icons last shown on the ratio and timer buttons. Both start at 0, which
     * is not a key in mRatioDrawable, so the first update sets the static icon with no transition.
     */
    private int mLastRatioIcon;
    private int mLastTimerIcon;
    // (previous icon, new icon) -> animated transition drawable
    private final Map<Pair<Integer, Integer>, Integer> mRatioDrawable = new HashMap<Pair<Integer, Integer>, Integer>() {{
        // This double-brace initializer runs after the superclass constructor, so getContext()
        // already works here. Keys match by value because Pair.equals compares both elements.
        // Ratio and timer transitions share the map because their drawable ids are distinct
        // resources.
        put(Pair.create(R.drawable.ratio_1v1, R.drawable.ratio_3v4), R.drawable.avd_ico_quick_setting_ratio_11_34);
        put(Pair.create(R.drawable.ratio_1v1, R.drawable.ratio_9v16), R.drawable.avd_ico_quick_setting_ratio_11_916);
        put(Pair.create(R.drawable.ratio_3v4, R.drawable.ratio_1v1), R.drawable.avd_ico_quick_setting_ratio_34_11);
        put(Pair.create(R.drawable.ratio_3v4, R.drawable.ratio_9v16), R.drawable.avd_ico_quick_setting_ratio_34_916);
        put(Pair.create(R.drawable.ratio_9v16, R.drawable.ratio_1v1), R.drawable.avd_ico_quick_setting_ratio_916_11);
        put(Pair.create(R.drawable.ratio_9v16, R.drawable.ratio_3v4), R.drawable.avd_ico_quick_setting_ratio_916_34);
        put(Pair.create(R.drawable.timer_off, R.drawable.timer_2_on), R.drawable.avd_ico_quick_setting_timer_off_2);
        put(Pair.create(R.drawable.timer_off, R.drawable.timer_5_on), R.drawable.avd_ico_quick_setting_timer_off_5);
        put(Pair.create(R.drawable.timer_off, R.drawable.timer_10_on), R.drawable.avd_ico_quick_setting_timer_off_10);
        put(Pair.create(R.drawable.timer_2_on, R.drawable.timer_off), R.drawable.avd_ico_quick_setting_timer_2_off);
        put(Pair.create(R.drawable.timer_2_on, R.drawable.timer_5_on), R.drawable.avd_ico_quick_setting_timer_2_5);
        put(Pair.create(R.drawable.timer_2_on, R.drawable.timer_10_on), R.drawable.avd_ico_quick_setting_timer_2_10);
        put(Pair.create(R.drawable.timer_5_on, R.drawable.timer_off), R.drawable.avd_ico_quick_setting_timer_5_off);
        put(Pair.create(R.drawable.timer_5_on, R.drawable.timer_2_on), R.drawable.avd_ico_quick_setting_timer_5_2);
        put(Pair.create(R.drawable.timer_5_on, R.drawable.timer_10_on), R.drawable.avd_ico_quick_setting_timer_5_10);
        put(Pair.create(R.drawable.timer_10_on, R.drawable.timer_off), R.drawable.avd_ico_quick_setting_timer_10_off);
        put(Pair.create(R.drawable.timer_10_on, R.drawable.timer_2_on), R.drawable.avd_ico_quick_setting_timer_10_2);
        put(Pair.create(R.drawable.timer_10_on, R.drawable.timer_5_on), R.drawable.avd_ico_quick_setting_timer_10_5);
        // Only one set of full-ratio transitions is added: the 22:9, 5:4 or 6:5 set when the
        // feature value matches and flex mode is supported, otherwise the generic full set.
        // updateRatioButton makes the same choice of icon, so the pair it looks up has an entry.
        if (Feature.FULL_PREVIEW_RATIO_ICON.equals("22:9")
                && FoldUtil.isFlexModeSupported(getContext())) {
            put(Pair.create(R.drawable.ratio_1v1, R.drawable.ratio_9v22), R.drawable.avd_ico_quick_setting_ratio_11_922);
            put(Pair.create(R.drawable.ratio_3v4, R.drawable.ratio_9v22), R.drawable.avd_ico_quick_setting_ratio_34_922);
            put(Pair.create(R.drawable.ratio_9v16, R.drawable.ratio_9v22), R.drawable.avd_ico_quick_setting_ratio_916_922);
            put(Pair.create(R.drawable.ratio_9v22, R.drawable.ratio_1v1), R.drawable.avd_ico_quick_setting_ratio_922_11);
            put(Pair.create(R.drawable.ratio_9v22, R.drawable.ratio_3v4), R.drawable.avd_ico_quick_setting_ratio_922_34);
            put(Pair.create(R.drawable.ratio_9v22, R.drawable.ratio_9v16), R.drawable.avd_ico_quick_setting_ratio_922_916);
        } else if (Feature.FULL_PREVIEW_RATIO_ICON.equals("5:4")
                && FoldUtil.isFlexModeSupported(getContext())) {
            put(Pair.create(R.drawable.ratio_1v1, R.drawable.ratio_4v5), R.drawable.avd_ico_quick_setting_ratio_11_45);
            put(Pair.create(R.drawable.ratio_3v4, R.drawable.ratio_4v5), R.drawable.avd_ico_quick_setting_ratio_34_45);
            put(Pair.create(R.drawable.ratio_9v16, R.drawable.ratio_4v5), R.drawable.avd_ico_quick_setting_ratio_916_45);
            put(Pair.create(R.drawable.ratio_4v5, R.drawable.ratio_1v1), R.drawable.avd_ico_quick_setting_ratio_45_11);
            put(Pair.create(R.drawable.ratio_4v5, R.drawable.ratio_3v4), R.drawable.avd_ico_quick_setting_ratio_45_34);
            put(Pair.create(R.drawable.ratio_4v5, R.drawable.ratio_9v16), R.drawable.avd_ico_quick_setting_ratio_45_916);
        } else if (Feature.FULL_PREVIEW_RATIO_ICON.equals("6:5")
                && FoldUtil.isFlexModeSupported(getContext())) {
            put(Pair.create(R.drawable.ratio_1v1, R.drawable.ratio_5v6), R.drawable.avd_ico_quick_setting_ratio_11_56);
            put(Pair.create(R.drawable.ratio_3v4, R.drawable.ratio_5v6), R.drawable.avd_ico_quick_setting_ratio_34_56);
            put(Pair.create(R.drawable.ratio_9v16, R.drawable.ratio_5v6), R.drawable.avd_ico_quick_setting_ratio_916_56);
            put(Pair.create(R.drawable.ratio_5v6, R.drawable.ratio_1v1), R.drawable.avd_ico_quick_setting_ratio_56_11);
            put(Pair.create(R.drawable.ratio_5v6, R.drawable.ratio_3v4), R.drawable.avd_ico_quick_setting_ratio_56_34);
            put(Pair.create(R.drawable.ratio_5v6, R.drawable.ratio_9v16), R.drawable.avd_ico_quick_setting_ratio_56_916);
        } else {
            put(Pair.create(R.drawable.ratio_1v1, R.drawable.ratio_full), R.drawable.avd_ico_quick_setting_ratio_11_full);
            put(Pair.create(R.drawable.ratio_3v4, R.drawable.ratio_full), R.drawable.avd_ico_quick_setting_ratio_34_full);
            put(Pair.create(R.drawable.ratio_9v16, R.drawable.ratio_full), R.drawable.avd_ico_quick_setting_ratio_916_full);
            put(Pair.create(R.drawable.ratio_full, R.drawable.ratio_1v1), R.drawable.avd_ico_quick_setting_ratio_full_11);
            put(Pair.create(R.drawable.ratio_full, R.drawable.ratio_3v4), R.drawable.avd_ico_quick_setting_ratio_full_34);
            put(Pair.create(R.drawable.ratio_full, R.drawable.ratio_9v16), R.drawable.avd_ico_quick_setting_ratio_full_916);
        }
    }};

    public QuickSettings(Context context) {
        super(context);
        // Tablet UX selects the tablet or fold layout with horizontal slide offsets. Otherwise the
        // phone layout is inflated. The flex state starts at NONE.
        initViews(context, ScreenUtil.isTabletUXSupported(context));
    }

    public QuickSettings(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, ScreenUtil.isTabletUXSupported(context));
    }

    @Override
    public void cancelQuickSettingsPosChangeAnimation() {
        // The running animation is cancelled first, then detached, so the bar is drawn without the
        // fill-after transform of an unfinished position animation.
        if (mBasicSettingsBar.getAnimation() != null) {
            mBasicSettingsBar.getAnimation().cancel();
        }
        mBasicSettingsBar.clearAnimation();
    }

    @Override
    public void disableFilterButton() {
        // The button is dimmed to half opacity and disabled together, so a disabled button also
        // looks inactive. enableFilterButton reverses both.
        mFilterButton.setAlpha(0.5f);
        mFilterButton.setEnabled(false);
    }

    @Override
    public void disableRatioButton() {
        mRatioButton.setAlpha(0.5f);
        mRatioButton.setEnabled(false);
    }

    @Override
    public void enableFilterButton() {
        mFilterButton.setAlpha(1.0f);
        mFilterButton.setEnabled(true);
    }

    @Override
    public void enableRatioButton() {
        mRatioButton.setAlpha(1.0f);
        mRatioButton.setEnabled(true);
    }

    @Override
    public void handleFlexModeChanged(int mode, final Rect hingeRect) {
        mFlexMode = mode;
        // With this feature the layout is rebuilt for the new mode. Without it, the existing bars
        // are only re-margined and resized, with an animation when the bar is showing.
        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            int basicSettingsBarVisibility = mBasicSettingsBar.getVisibility();
            int timerSettingsBarVisibility = mTimerSettingsBar.getVisibility();
            int ratioSettingsBarVisibility = mRatioSettingsBar.getVisibility();
            // Removing every child throws away the old bars, so their visibilities are read first
            // and written back to the freshly inflated bars below.
            removeAllViews();
            if (mFlexMode != CameraFlexStateManager.NONE) {
                // In flex mode the non-tablet layout is inflated, the view stretches to full width
                // and gets side margins. Outside flex mode the tablet layout and tablet margins
                // return.
                initViews(getContext(), false);
                applyTabletLayout(false);
                updateSideMargins(ScreenUtil.isDeviceLandscape(getContext()));
            } else {
                initViews(getContext(), true);
                applyTabletLayout(true);
            }
            // Freshly inflated buttons carry the layout's default icons, so the ratio icons and
            // the layout direction are refreshed for the current configuration.
            updateRatioButtons(getResources().getConfiguration().orientation);
            updateLayoutDirection();
            mBasicSettingsBar.setVisibility(basicSettingsBarVisibility);
            mTimerSettingsBar.setVisibility(timerSettingsBarVisibility);
            mRatioSettingsBar.setVisibility(ratioSettingsBarVisibility);
        } else {
            // Expected top margin in flex mode: the table-mode margin minus the action bar height.
            // For example, 120 px and 56 px give 64 px. Outside flex mode the expected margin is
            // 0.
            int basicSettingsViewTopMargin = (int) getResources().getDimension(R.dimen.table_mode_quick_settings_top_margin)
                    - (int) getResources().getDimension(R.dimen.actionbar_height);
            // Because && binds tighter than ||, the method returns early when a flex mode already
            // has the flex margin, or NONE already has margin 0. Nothing moves in either case.
            if (mFlexMode != CameraFlexStateManager.NONE
                    && getBasicSettingsViewTop() == basicSettingsViewTopMargin
                    || mFlexMode == CameraFlexStateManager.NONE && getBasicSettingsViewTop() == 0) {
                Log.v(TAG, "QuickSetting position is right, animation is not needed");
                return;
            }

            // A visible bar fades and slides out, takes the new margins, and slides back in. A
            // hidden bar takes the new margins at once, with no animation.
            if (mBasicSettingsBar.getVisibility() == VISIBLE) {
                animateBasicSettingsOut(mFlexMode != CameraFlexStateManager.NONE);
            } else {
                setQuickSettingLayoutParam(mFlexMode != CameraFlexStateManager.NONE);
            }
        }
    }

    @Override
    public void handleOrientationChanged(int orientation) {
        // Only tablet UX reacts here. Phone layouts follow rotation through rotateView instead.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            if (mFlexMode != CameraFlexStateManager.NONE) {
                updateSideMargins(orientation == Configuration.ORIENTATION_LANDSCAPE);
            } else {
                // Outside flex mode the tablet width and margins are reapplied. In flex mode only
                // the side margins depend on orientation.
                applyTabletLayout(true);
            }
            updateRatioButtons(orientation);
        }
    }

    @Override
    public void hideSubView(boolean showBasicSettings) {
        // Only the first visible sub-bar is hidden, checking the timer bar before the ratio bar.
        // showView then restores the basic bar only if it is INVISIBLE.
        if (mTimerSettingsBar.getVisibility() == VISIBLE) {
            mTimerSettingsBar.setVisibility(INVISIBLE);
        } else if (mRatioSettingsBar.getVisibility() == VISIBLE) {
            mRatioSettingsBar.setVisibility(INVISIBLE);
        }
        if (showBasicSettings) {
            showView();
        }
    }

    @Override
    public void hideView() {
        // The visibility check keeps repeated calls from replaying the fade. The 200 ms fade runs
        // on the whole view while the basic bar itself is already invisible.
        if (mBasicSettingsBar.getVisibility() == VISIBLE) {
            mBasicSettingsBar.setVisibility(INVISIBLE);
            startAnimation(AnimationUtil.getAlphaOffAnimation(200));
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // While the presenter reports that items are unavailable, every tap is dropped, including
        // taps on the choice buttons.
        if (!mPresenter.isQuickSettingItemOperationAvailable()) {
            Log.w(TAG, "Quick settings items not available, ignore click");
            return;
        }

        switch (v.getId()) {
            case R.id.button_quick_settings_bar_setting:
                mPresenter.handleQuickSettingButtonClicked(QuickSettingsContract.QuickSettingId.SETTING);
                break;

            case R.id.button_quick_settings_bar_timer:
                // Opening a category shows its bar before the presenter is told. The view then
                // fades in and the choice buttons of both sub-bars slide, though only the visible
                // bar's slide is seen.
                setSettingsBarVisibility(1);
                mPresenter.handleQuickSettingButtonClicked(QuickSettingsContract.QuickSettingId.TIMER);
                startSubViewAnimations();
                break;

            case R.id.button_quick_settings_bar_ratio:
                setSettingsBarVisibility(2);
                mPresenter.handleQuickSettingButtonClicked(QuickSettingsContract.QuickSettingId.RATIO);
                startSubViewAnimations();
                break;

            case R.id.button_quick_settings_bar_filter:
                mPresenter.handleQuickSettingButtonClicked(QuickSettingsContract.QuickSettingId.FILTER);
                break;

            case R.id.button_timer_none:
                // Each choice sends its value to the presenter, then switches back to the basic
                // bar (index 0). Updating the icon is left to the presenter's call to
                // setTimerImage or setRatioImage.
                mPresenter.handleTimerButtonClicked(CameraSettings.TIMER_OFF);
                setSettingsBarVisibility(0);
                break;

            case R.id.button_timer_2:
                mPresenter.handleTimerButtonClicked(CameraSettings.TIMER_2S);
                setSettingsBarVisibility(0);
                break;

            case R.id.button_timer_5:
                mPresenter.handleTimerButtonClicked(CameraSettings.TIMER_5S);
                setSettingsBarVisibility(0);
                break;

            case R.id.button_timer_10:
                mPresenter.handleTimerButtonClicked(CameraSettings.TIMER_10S);
                setSettingsBarVisibility(0);
                break;

            case R.id.button_ratio_1v1:
                mPresenter.handleRatioButtonClicked(CameraSettings.PREVIEW_RATIO_SQUARE);
                setSettingsBarVisibility(0);
                break;

            case R.id.button_ratio_4v3:
                mPresenter.handleRatioButtonClicked(CameraSettings.PREVIEW_RATIO_NORMAL);
                setSettingsBarVisibility(0);
                break;

            case R.id.button_ratio_16v9:
                mPresenter.handleRatioButtonClicked(CameraSettings.PREVIEW_RATIO_WIDE);
                setSettingsBarVisibility(0);
                break;

            case R.id.button_ratio_full:
                mPresenter.handleRatioButtonClicked(CameraSettings.PREVIEW_RATIO_FULL);
                setSettingsBarVisibility(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void rotateView(float rotateAngle) {
        // The angle is stored even on tablets, where nothing else happens. On phones every button
        // turns with the device while the layout itself stays fixed.
        mRotationDegrees = (int) rotateAngle;
        if (!ScreenUtil.isTabletUXSupported(getContext())) {
            AnimationUtil.rotationAnimation(mSettingButton, rotateAngle);
            AnimationUtil.rotationAnimation(mTimerButton, rotateAngle);
            AnimationUtil.rotationAnimation(mRatioButton, rotateAngle);
            AnimationUtil.rotationAnimation(mFilterButton, rotateAngle);
            AnimationUtil.rotationAnimation(mTimerNoneButton, rotateAngle);
            AnimationUtil.rotationAnimation(mTimer2Button, rotateAngle);
            AnimationUtil.rotationAnimation(mTimer5Button, rotateAngle);
            AnimationUtil.rotationAnimation(mTimer10Button, rotateAngle);
            AnimationUtil.rotationAnimation(mRatio1v1Button, rotateAngle);
            AnimationUtil.rotationAnimation(mRatio4v3Button, rotateAngle);
            AnimationUtil.rotationAnimation(mRatio16v9Button, rotateAngle);
            AnimationUtil.rotationAnimation(mRatioFullButton, rotateAngle);

            // 0 degrees selects the portrait icons. Any other angle, for example 90 or 270,
            // selects the landscape icons.
            updateRatioButtons(rotateAngle == 0 ? Configuration.ORIENTATION_PORTRAIT
                    : Configuration.ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void setFilterImage(int filterId) {
        // Any positive filter id shows the active icon. Zero or a negative id shows the plain
        // icon.
        if (filterId > 0) {
            mFilterButton.setImageResource(R.drawable.filter_on);
        } else {
            mFilterButton.setImageResource(R.drawable.filter);
        }
    }

    @Override
    public void setQuickSettingLayoutParam(boolean isSupportTableView) {
        // Defaults are the flip item size with no top margin. Table view uses the regular item
        // size and a top margin equal to the table-mode margin minus the action bar height.
        int buttonSize = getResources().getDimensionPixelSize(R.dimen.quick_settings_item_size_flip);
        int topMargin = 0;
        if (isSupportTableView) {
            topMargin = getResources().getDimensionPixelSize(R.dimen.table_mode_quick_settings_top_margin)
                    - getResources().getDimensionPixelSize(R.dimen.actionbar_height);
            buttonSize = getResources().getDimensionPixelSize(R.dimen.quick_settings_item_size);
        }

        // All three bars get the same top margin, so a sub-bar opens exactly where the basic bar
        // was.
        ViewGroup.MarginLayoutParams basicSettingsBarParams =
                (ConstraintLayout.LayoutParams) mBasicSettingsBar.getLayoutParams();
        basicSettingsBarParams.topMargin = topMargin;
        mBasicSettingsBar.setLayoutParams(basicSettingsBarParams);

        ViewGroup.MarginLayoutParams timerSettingsBarParams =
                (ConstraintLayout.LayoutParams) mTimerSettingsBar.getLayoutParams();
        timerSettingsBarParams.topMargin = topMargin;
        mTimerSettingsBar.setLayoutParams(timerSettingsBarParams);

        ViewGroup.MarginLayoutParams ratioSettingsBarParams =
                (ConstraintLayout.LayoutParams) mRatioSettingsBar.getLayoutParams();
        ratioSettingsBarParams.topMargin = topMargin;
        mRatioSettingsBar.setLayoutParams(ratioSettingsBarParams);

        setButtonSize(mSettingButton, buttonSize);
        setButtonSize(mTimerButton, buttonSize);
        setButtonSize(mTimerNoneButton, buttonSize);
        setButtonSize(mTimer2Button, buttonSize);
        setButtonSize(mTimer5Button, buttonSize);
        setButtonSize(mTimer10Button, buttonSize);
        setButtonSize(mRatioButton, buttonSize);
        setButtonSize(mRatio4v3Button, buttonSize);
        setButtonSize(mRatio16v9Button, buttonSize);
        setButtonSize(mRatio1v1Button, buttonSize);
        setButtonSize(mRatioFullButton, buttonSize);
        setButtonSize(mFilterButton, buttonSize);

        // Slide offsets are derived from item size, so they are rebuilt after resizing. This call
        // always passes false, which gives horizontal slides.
        setSubViewAnimation(false);
    }

    @Override
    public void setRatioImage(int previewRatio) {
        final boolean isTabletUX = ScreenUtil.isTabletUXSupported(getContext());
        // Exactly one ratio choice is marked selected, or none if previewRatio matches no
        // constant. In that case updateRatioButton then throws.
        mRatioFullButton.setSelected(previewRatio == CameraSettings.PREVIEW_RATIO_FULL);
        mRatio1v1Button.setSelected(previewRatio == CameraSettings.PREVIEW_RATIO_SQUARE);
        mRatio4v3Button.setSelected(previewRatio == CameraSettings.PREVIEW_RATIO_NORMAL);
        mRatio16v9Button.setSelected(previewRatio == CameraSettings.PREVIEW_RATIO_WIDE);
        mPreviewRatio = previewRatio;
        // Tablet UX follows the configuration orientation. Otherwise the last rotateView angle
        // decides, with any non-zero angle treated as landscape.
        updateRatioButton(isTabletUX
                ? getResources().getConfiguration().orientation
                : (mRotationDegrees != 0 ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT));
    }

    @Override
    public void setTimerImage(int timer) {
        int iconResource;
        int titleResource;
        // Each supported timer maps to a static icon and a spoken title. Any other value throws
        // before any view changes.
        switch (timer) {
            case CameraSettings.TIMER_OFF:
                iconResource = R.drawable.timer_off;
                titleResource = R.string.OPTION_OFF;
                break;
            case CameraSettings.TIMER_2S:
                iconResource = R.drawable.timer_2_on;
                titleResource = R.string.T_TWO;
                break;
            case CameraSettings.TIMER_5S:
                iconResource = R.drawable.timer_5_on;
                titleResource = R.string.T_FIVE;
                break;
            case CameraSettings.TIMER_10S:
                iconResource = R.drawable.timer_10_on;
                titleResource = R.string.T_TEN;
                break;
            default:
                throw new IllegalArgumentException("Not supported timer value : " + timer);
        }

        mTimerNoneButton.setSelected(timer == CameraSettings.TIMER_OFF);
        mTimer2Button.setSelected(timer == CameraSettings.TIMER_2S);
        mTimer5Button.setSelected(timer == CameraSettings.TIMER_5S);
        mTimer10Button.setSelected(timer == CameraSettings.TIMER_10S);

        // The transition is looked up from the previous icon to the new one. For example,
        // timer_off to timer_5_on gives avd_ico_quick_setting_timer_off_5. Setting the same value
        // twice finds no entry, and the default 0 sends it to the static-icon branch.
        Integer animatedResource = mRatioDrawable.getOrDefault(Pair.create(mLastTimerIcon, iconResource), 0);
        mLastTimerIcon = iconResource;

        if (animatedResource != null && animatedResource != 0) {
            mTimerButton.setImageResource(animatedResource);
            // The cast relies on every map value being an animated vector. The end callback swaps
            // in the static icon, so the button does not keep showing the transition drawable.
            AnimatedVectorDrawable avd = (AnimatedVectorDrawable) mTimerButton.getDrawable();
            final int finalIconResource = iconResource;
            avd.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    QuickSettings.this.mTimerButton.setImageResource(finalIconResource);
                }
            });
            avd.start();
        } else {
            mTimerButton.setImageResource(iconResource);
        }

        // Read as the chosen value followed by the word for timer, for example "Off, Timer".
        String newTextContentDescription = getResources().getString(titleResource)
                + ", " + getResources().getString(R.string.Title_Timer);
        mTimerButton.setContentDescription(newTextContentDescription);
    }

    @Override
    public void showView() {
        // Only an INVISIBLE basic bar is faded back in. A GONE bar, or one that is already
        // visible, is left alone.
        if (mBasicSettingsBar.getVisibility() == INVISIBLE) {
            mBasicSettingsBar.setVisibility(View.VISIBLE);
            startAnimation(AnimationUtil.getAlphaOnAnimation(200));
        }
    }

    @Override
    public void updateLayoutDirection() {
        // The direction is set only on tablet UX. In flex mode it follows the locale. Otherwise
        // reverse landscape forces RTL and any other orientation forces LTR, so the strip mirrors
        // with the device.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            if (mFlexMode != CameraFlexStateManager.NONE) {
                setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
            } else {
                setLayoutDirection(ScreenUtil.isReverseLandscape(getContext())
                        ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            }
        }
    }

    @Override
    public void updateNewBadge() {
        // The badge is shown only while the stored flag is true. A missing preference reads as
        // false and hides the badge.
        if (SharedPreferencesHelper.loadPreferences(
                getContext(), Constants.PREF_KEY_APP_UPDATE_BADGE_ENABLED, false)) {
            mNewBadge.setVisibility(VISIBLE);
        } else {
            mNewBadge.setVisibility(GONE);
        }
    }

    @Override
    public void setPresenter(QuickSettingsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * isReverseFolding is true when a flex mode was entered. It picks the slide direction here and
     * the margins set when the slide ends.
     */
    private void animateBasicSettingsOut(final boolean isReverseFolding) {
        float realSizeChangeY = getResources().getDimension(R.dimen.table_mode_quick_setting_animation_top_diff);
        // Entering flex mode slides the bar down by the top diff. Leaving it slides the bar up by
        // the bottom diff. Both slides take 100 ms alongside a 100 ms fade-out.
        float relativeTranslationY = isReverseFolding ? realSizeChangeY :
                -getResources().getDimension(R.dimen.table_mode_quick_setting_animation_bottom_diff);

        Animation quickSettingTranslateAnimation = AnimationUtil.getTranslationAnimation(0.0f, 0.0f,
                0.0f, relativeTranslationY, mBasicSettingsBar, mBasicSettingsBar.getWidth(), mBasicSettingsBar.getHeight(),
                new SineInOut80(), 100);

        Animation quickSettingHideAnimation = AnimationUtil.getAlphaOffAnimation(100, new SineInOut80());

        // Passing false lets each child keep its own interpolator. fillAfter keeps the bar faded
        // and shifted until animateBasicSettingsIn replaces the animation, so the bar does not
        // jump back to its old spot.
        AnimationSet mAnimationSet = new AnimationSet(false);
        mAnimationSet.addAnimation(quickSettingTranslateAnimation);
        mAnimationSet.addAnimation(quickSettingHideAnimation);
        mAnimationSet.setFillAfter(true);
        mBasicSettingsBar.setAnimation(mAnimationSet);

        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The flag drops only when the animation actually starts, not when it is
                // scheduled.
                mPositionAnimationFinished = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.v(TAG, "InvisibleQuickSettingAnimation End");
                // The margins change while the bar is faded out. The show animation then starts
                // from the opposite offset.
                setQuickSettingLayoutParam(isReverseFolding);
                animateBasicSettingsIn(isReverseFolding);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        mBasicSettingsBar.startAnimation(mAnimationSet);
    }

    private void startSubViewAnimations() {
        // The whole view fades in over 100 ms while every choice button plays its precomputed
        // slide.
        startAnimation(AnimationUtil.getAlphaOnAnimation(100));
        mTimerNoneButton.startAnimation(mTimerNoneAnimation);
        mTimer2Button.startAnimation(mTimer2Animation);
        mTimer5Button.startAnimation(mTimer5Animation);
        mTimer10Button.startAnimation(mTimer10Animation);
        mRatio1v1Button.startAnimation(mRatio1v1Animation);
        mRatio4v3Button.startAnimation(mRatio4v3Animation);
        mRatio16v9Button.startAnimation(mRatio16v9Animation);
        mRatioFullButton.startAnimation(mRatioFullAnimation);
    }

    private void animateBasicSettingsIn(final boolean isReverseFolding) {
        float realSizeChangeY = getResources().getDimension(R.dimen.table_mode_quick_setting_animation_bottom_diff);
        // The show animation starts at the offset opposite the exit: after entering flex mode the
        // bar comes from above by the top diff, otherwise from below by the bottom diff. It ends
        // at 0.
        float relativeTranslationY = isReverseFolding ?
                -getResources().getDimension(R.dimen.table_mode_quick_setting_animation_top_diff) : realSizeChangeY;
        Animation quickSettingTranslateAnimation = AnimationUtil.getTranslationAnimation(0.0f, 0.0f,
                relativeTranslationY, 0.0f, mBasicSettingsBar, mBasicSettingsBar.getWidth(), mBasicSettingsBar.getHeight(),
                new SineInOut80(), 150);

        Animation quickSettingShowAnimation = AnimationUtil.getAlphaOnAnimation(150);

        AnimationSet mAnimationSet = new AnimationSet(false);
        // A 50 ms start offset delays the slide-in after the margin change, and it then runs for
        // 150 ms.
        mAnimationSet.setStartOffset(50);
        mAnimationSet.addAnimation(quickSettingTranslateAnimation);
        mAnimationSet.addAnimation(quickSettingShowAnimation);
        mAnimationSet.setFillAfter(true);
        mBasicSettingsBar.setAnimation(mAnimationSet);
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.v(TAG, "VisibleQuickSettingAnimation End");
                // Clearing the animation drops the fill-after transform, leaving the bar at its
                // new margins with no offset.
                mBasicSettingsBar.clearAnimation();
                mPositionAnimationFinished = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mBasicSettingsBar.startAnimation(mAnimationSet);
    }

    private void setButtonSize(ImageButton button, int buttonSizePixel) {
        // Width and height are both set, so buttons stay square at the given pixel size.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) button.getLayoutParams();
        params.width = buttonSizePixel;
        params.height = buttonSizePixel;
        button.setLayoutParams(params);
    }

    private void updateRatioButtons(int orientation) {
        // Portrait uses the tall selector icons (3:4, 9:16). Every other orientation uses the
        // landscape icons (4:3, 16:9). The spoken descriptions follow the same split.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mRatio1v1Button.setImageResource(R.drawable.ratio_1v1_selector);
            mRatio1v1Button.setContentDescription(getResources().getString(R.string.Resolution_Ratio_title)
                + ", " + getResources().getString(R.string.Resolution_Ratio_1_1));
            mRatio4v3Button.setImageResource(R.drawable.ratio_3v4_selector);
            mRatio4v3Button.setContentDescription(getResources().getString(R.string.Resolution_Ratio_title)
                + ", " + getResources().getString(R.string.Resolution_Ratio_3_4));
            mRatio16v9Button.setImageResource(R.drawable.ratio_9v16_selector);
            mRatio16v9Button.setContentDescription(getResources().getString(R.string.Resolution_Ratio_title)
                + ", " + getResources().getString(R.string.Resolution_Ratio_9_16));
        } else {
            mRatio1v1Button.setImageResource(R.drawable.ratio_1v1_l_selector);
            mRatio1v1Button.setContentDescription(getResources().getString(R.string.Resolution_Ratio_title)
                    + ", " + getResources().getString(R.string.Resolution_Ratio_1_1));
            mRatio4v3Button.setImageResource(R.drawable.ratio_4v3_l_selector);
            mRatio4v3Button.setContentDescription(getResources().getString(R.string.Resolution_Ratio_title)
                    + ", " + getResources().getString(R.string.Resolution_Ratio_4_3));
            mRatio16v9Button.setImageResource(R.drawable.ratio_16v9_l_selector);
            mRatio16v9Button.setContentDescription(getResources().getString(R.string.Resolution_Ratio_title)
                    + ", " + getResources().getString(R.string.Resolution_Ratio_16_9));
        }
        // The full-ratio button's icon and title depend on the feature value and flex support, and
        // are resolved through the helpers below.
        mRatioFullButton.setImageResource(getRatioSelectorResource(orientation));
        mRatioFullButton.setContentDescription(getResources().getString(R.string.Resolution_Ratio_title)
                + ", " + getResources().getString(getRatioTitleResource(orientation)));

        // The chosen choice icons are then carried over to the main ratio button, with its
        // transition.
        updateRatioButton(orientation);
    }

    private void updateRatioButton(int orientation) {
        int drawableId;
        int titleResId = R.string.Resolution_Ratio_full;
        // Picks the static icon and spoken title for the stored ratio. Full ratio keeps the
        // default full title unless a 22:9, 5:4 or 6:5 variant applies.
        switch (mPreviewRatio) {
            case CameraSettings.PREVIEW_RATIO_FULL:
                // The icon is chosen by the same test that filled mRatioDrawable, so each
                // full-ratio icon picked in portrait has transition entries.
                if (FoldUtil.isFlexModeSupported(getContext())) {
                    switch (Feature.FULL_PREVIEW_RATIO_ICON) {
                        case "22:9":
                            drawableId = (orientation == Configuration.ORIENTATION_PORTRAIT)
                                    ? R.drawable.ratio_9v22
                                    : R.drawable.ratio_22v9_l;
                            titleResId = (orientation == Configuration.ORIENTATION_PORTRAIT)
                                    ? R.string.Resolution_Ratio_9_22
                                    : R.string.Resolution_Ratio_22_9;
                            break;
                        case "5:4":
                            drawableId = (orientation == Configuration.ORIENTATION_PORTRAIT)
                                    ? R.drawable.ratio_4v5
                                    : R.drawable.ratio_5v4_l;
                            titleResId = (orientation == Configuration.ORIENTATION_PORTRAIT)
                                    ? R.string.Resolution_Ratio_4_5
                                    : R.string.Resolution_Ratio_5_4;
                            break;
                        case "6:5":
                            drawableId = (orientation == Configuration.ORIENTATION_PORTRAIT)
                                    ? R.drawable.ratio_5v6
                                    : R.drawable.ratio_6v5_l;
                            titleResId = (orientation == Configuration.ORIENTATION_PORTRAIT)
                                    ? R.string.Resolution_Ratio_5_6
                                    : R.string.Resolution_Ratio_6_5;
                            break;
                        case "full":
                        default:
                            drawableId = (orientation == Configuration.ORIENTATION_PORTRAIT)
                                    ? R.drawable.ratio_full
                                    : R.drawable.ratio_full_l;
                            break;
                    }
                } else {
                    drawableId = (orientation == Configuration.ORIENTATION_PORTRAIT)
                            ? R.drawable.ratio_full
                            : R.drawable.ratio_full_l;
                }
                break;

            case CameraSettings.PREVIEW_RATIO_SQUARE:
                drawableId = R.drawable.ratio_1v1;
                // Any orientation other than portrait, including an undefined one, uses the
                // landscape icon.
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    drawableId = R.drawable.ratio_1v1_l;
                }
                titleResId = R.string.Resolution_Ratio_1_1;
                break;

            case CameraSettings.PREVIEW_RATIO_NORMAL:
                drawableId = R.drawable.ratio_3v4;
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    drawableId = R.drawable.ratio_4v3_l;
                }
                titleResId = (orientation == Configuration.ORIENTATION_PORTRAIT)
                        ? R.string.Resolution_Ratio_3_4
                        : R.string.Resolution_Ratio_4_3;
                break;

            case CameraSettings.PREVIEW_RATIO_WIDE:
                drawableId = R.drawable.ratio_9v16;
                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    drawableId = R.drawable.ratio_16v9_l;
                }
                titleResId = (orientation == Configuration.ORIENTATION_PORTRAIT)
                        ? R.string.Resolution_Ratio_9_16
                        : R.string.Resolution_Ratio_16_9;
                break;

            default:
                throw new IllegalArgumentException("Not supported preview ratio : " + mPreviewRatio);
        }

        // For example, moving from 3:4 to WIDE in portrait looks up (ratio_3v4, ratio_9v16) and
        // plays avd_ico_quick_setting_ratio_34_916. Landscape ids (with _l) appear in no key, so
        // after a rotation the static icon is set directly.
        Integer animatedResource = mRatioDrawable.getOrDefault(Pair.create(mLastRatioIcon, drawableId), 0);
        mLastRatioIcon = drawableId;

        if (animatedResource != null && animatedResource != 0) {
            mRatioButton.setImageResource(animatedResource);
            AnimatedVectorDrawable avd = (AnimatedVectorDrawable) mRatioButton.getDrawable();
            final int finalDrawableId = drawableId;
            avd.registerAnimationCallback(new Animatable2.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    // Once the transition finishes, the button shows the plain static drawable
                    // again.
                    QuickSettings.this.mRatioButton.setImageResource(finalDrawableId);
                }
            });
            avd.start();
        } else {
            mRatioButton.setImageResource(drawableId);
        }

        String newTextContentDescription = getResources().getString(titleResId)
                + ", " + getResources().getString(R.string.Resolution_Ratio_title);
        mRatioButton.setContentDescription(newTextContentDescription);
    }

    private void setSettingsBarVisibility(int whichBar) {
        // All three bars are hidden first. Index 0 shows the basic bar, 1 the timer bar and 2 the
        // ratio bar. Any other index leaves all three hidden.
        mBasicSettingsBar.setVisibility(INVISIBLE);
        mTimerSettingsBar.setVisibility(INVISIBLE);
        mRatioSettingsBar.setVisibility(INVISIBLE);

        switch (whichBar) {
            case 0:
                mBasicSettingsBar.setVisibility(VISIBLE);
                break;

            case 1:
                mTimerSettingsBar.setVisibility(VISIBLE);
                break;

            case 2:
                mRatioSettingsBar.setVisibility(VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * Returns the configured top margin, not the on-screen position. It is 0 before the bar
     * exists.
     */
    private int getBasicSettingsViewTop() {
        if (mBasicSettingsBar != null) {
            return ((ConstraintLayout.LayoutParams) mBasicSettingsBar.getLayoutParams()).topMargin;
        } else {
            return 0;
        }
    }

    /**
     * Table view uses the tablet item size. A flip device outside flex mode uses the flip size.
     * Everything else uses the regular size.
     */
    private void setSubViewAnimation(boolean isSupportTableView) {
        float quickSettingsItemSize;
        if (isSupportTableView) {
            quickSettingsItemSize = getResources().getDimension(R.dimen.quick_settings_item_size_tablet);
        } else if (Feature.DEVICE_FOLDABLE_TYPE_FLIP && mFlexMode == CameraFlexStateManager.NONE) {
            quickSettingsItemSize = getResources().getDimension(R.dimen.quick_settings_item_size_flip);
        } else {
            quickSettingsItemSize = getResources().getDimension(R.dimen.quick_settings_item_size);
        }
        // The pitch is the item size plus the interval. With 48 px items and an 8 px interval the
        // pitch is 56, so sizeWith2Items is 84 and sizeWith1Items is 28. The casts truncate toward
        // zero.
        int sizeWith2Items =
                (int) ((quickSettingsItemSize + getResources().getDimension(R.dimen.quick_settings_sub_item_interval)) * 1.5f);
        int sizeWith1Items =
                (int) ((quickSettingsItemSize + getResources().getDimension(R.dimen.quick_settings_sub_item_interval)) * 0.5f);

        // Each button starts 1.5 or 0.5 pitches away from its place and slides to 0. The timer
        // order none, 2, 5, 10 uses +1.5, +0.5, −0.5, −1.5. The ratio buttons use −0.5, +1.5,
        // +0.5, −1.5.
        mTimerNoneAnimation = createSlideAnimation(
                (int) quickSettingsItemSize,
                sizeWith2Items,
                isSupportTableView
        );
        mTimer2Animation = createSlideAnimation(
                (int) quickSettingsItemSize,
                sizeWith1Items,
                isSupportTableView
        );
        mTimer5Animation = createSlideAnimation(
                (int) quickSettingsItemSize,
                -sizeWith1Items,
                isSupportTableView
        );
        mTimer10Animation = createSlideAnimation(
                (int) quickSettingsItemSize,
                -sizeWith2Items,
                isSupportTableView
        );
        mRatio1v1Animation = createSlideAnimation(
                (int) quickSettingsItemSize,
                -sizeWith1Items,
                isSupportTableView
        );
        mRatio4v3Animation = createSlideAnimation(
                (int) quickSettingsItemSize,
                sizeWith2Items,
                isSupportTableView
        );
        mRatio16v9Animation = createSlideAnimation(
                (int) quickSettingsItemSize,
                sizeWith1Items,
                isSupportTableView
        );
        mRatioFullAnimation = createSlideAnimation(
                (int) quickSettingsItemSize,
                -sizeWith2Items,
                isSupportTableView
        );
    }

    /**
     * Returns the selector for the full-ratio choice button. The 22:9, 5:4 or 6:5 variant is used
     * only with flex support, otherwise the generic full selector, each in a portrait or landscape
     * form.
     */
    private int getRatioSelectorResource(int orientation) {
        if (Feature.FULL_PREVIEW_RATIO_ICON.equals("22:9")
                && FoldUtil.isFlexModeSupported(getContext())) {
            return orientation == Configuration.ORIENTATION_PORTRAIT
                    ? R.drawable.ratio_9v22_selector
                    : R.drawable.ratio_22v9_l_selector;
        } else if (Feature.FULL_PREVIEW_RATIO_ICON.equals("5:4")
                && FoldUtil.isFlexModeSupported(getContext())) {
            return orientation == Configuration.ORIENTATION_PORTRAIT
                    ? R.drawable.ratio_4v5_selector
                    : R.drawable.ratio_5v4_l_selector;
        } else if (Feature.FULL_PREVIEW_RATIO_ICON.equals("6:5")
                && FoldUtil.isFlexModeSupported(getContext())) {
            return orientation == Configuration.ORIENTATION_PORTRAIT
                    ? R.drawable.ratio_5v6_selector
                    : R.drawable.ratio_6v5_l_selector;
        }

        return orientation == Configuration.ORIENTATION_PORTRAIT
                ? R.drawable.ratio_full_selector
                : R.drawable.ratio_full_l_selector;
    }

    /**
     * Returns the title that matches getRatioSelectorResource. The generic full title is the same
     * in both orientations.
     */
    private int getRatioTitleResource(int orientation) {
        if (Feature.FULL_PREVIEW_RATIO_ICON.equals("22:9")
                && FoldUtil.isFlexModeSupported(getContext())) {
            return orientation == Configuration.ORIENTATION_PORTRAIT
                    ? R.string.Resolution_Ratio_9_22
                    : R.string.Resolution_Ratio_22_9;
        } else if (Feature.FULL_PREVIEW_RATIO_ICON.equals("5:4")
                && FoldUtil.isFlexModeSupported(getContext())) {
            return orientation == Configuration.ORIENTATION_PORTRAIT
                    ? R.string.Resolution_Ratio_4_5
                    : R.string.Resolution_Ratio_5_4;
        } else if (Feature.FULL_PREVIEW_RATIO_ICON.equals("6:5")
                && FoldUtil.isFlexModeSupported(getContext())) {
            return orientation == Configuration.ORIENTATION_PORTRAIT
                    ? R.string.Resolution_Ratio_5_6
                    : R.string.Resolution_Ratio_6_5;
        }  else {
            return R.string.Resolution_Ratio_full;
        }
    }

    private Animation createSlideAnimation(int itemSize, float slidePosition, boolean isTableView) {
        AnimationSet slideAnimation = new AnimationSet(false);
        TranslateAnimation translateAnimation;
        if (isTableView) {
            // Table view slides vertically, from slidePosition down or up to 0. Other layouts
            // slide horizontally.
            translateAnimation = new TranslateAnimation(
                    0, 0,
                    slidePosition, 0
            );
        } else {
            // In RTL layouts the buttons run the other way, so the offset is negated to keep each
            // button starting from the same visual side.
            slidePosition = ScreenUtil.isLayoutDirectionRtl(getContext()) ? -slidePosition : slidePosition;
            translateAnimation = new TranslateAnimation(
                    slidePosition, 0,
                    0, 0
            );
        }
        // Sizes the animation with the item size for every dimension before it is attached to a
        // view.
        translateAnimation.initialize(itemSize, itemSize, itemSize, itemSize);
        translateAnimation.setDuration(250);
        // The 250 ms slide eases in and out, while the 100 ms fade finishes early in the slide.
        PathInterpolator pathInterpolator = new PathInterpolator(0.25f, 0f, 0.25f, 1f);
        translateAnimation.setInterpolator(pathInterpolator);
        slideAnimation.addAnimation(translateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setInterpolator(new SineInOut33());
        slideAnimation.addAnimation(alphaAnimation);
        // fillBefore shows the starting offset from the first frame, and fillAfter holds the final
        // state of the slide and the fade once they end.
        slideAnimation.setFillAfter(true);
        slideAnimation.setFillBefore(true);

        return slideAnimation;
    }

    private void initViews(@NonNull Context context, boolean isSupportTableView) {
        // Tablet devices inflate the tablet layout and other devices the fold layout. Both set the
        // height of settings_bar_layout below.
        if (isSupportTableView) {
            if (Feature.DEVICE_TABLET) {
                inflate(context, R.layout.camera_quick_settings_view_tablet, this);
            } else {
                inflate(context, R.layout.camera_quick_settings_view_fold, this);
            }

            // Extra height is the emoji panel width, plus two tablet bottom-panel items, plus
            // twice the navigator margin. For example, 300 + 2×60 + 2×20 = 460 px.
            int extraHeight = (int) (getResources().getDimension(R.dimen.emoji_panel_area_width)
                    + (2 * getResources().getDimension(R.dimen.bottom_panel_item_size_tablet))
                    + (2 * getResources().getDimension(R.dimen.emoji_panel_navigator_top_bottom_margin_tablet)));

            ViewGroup settingsBarLayout = findViewById(R.id.settings_bar_layout);
            ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) settingsBarLayout.getLayoutParams();
            params.height = extraHeight;
            settingsBarLayout.setLayoutParams(params);
        } else {
            inflate(context, R.layout.camera_quick_settings_view, this);
        }

        mBasicSettingsBar = findViewById(R.id.basic_settings_bar);
        mSettingButton = findViewById(R.id.button_quick_settings_bar_setting);
        SemCompat.semSetHoverPopupType(mSettingButton, 0);
        mSettingButton.setOnClickListener(this);
        mTimerButton = findViewById(R.id.button_quick_settings_bar_timer);
        SemCompat.semSetHoverPopupType(mTimerButton, 0);
        mTimerButton.setOnClickListener(this);
        mRatioButton = findViewById(R.id.button_quick_settings_bar_ratio);
        SemCompat.semSetHoverPopupType(mRatioButton, 0);
        mRatioButton.setOnClickListener(this);
        mFilterButton = findViewById(R.id.button_quick_settings_bar_filter);
        SemCompat.semSetHoverPopupType(mFilterButton, 0);
        mFilterButton.setContentDescription(getResources().getString(R.string.tts_ar_emoji_item)
                + " " + getResources().getString(R.string.filter_title));
        mFilterButton.setOnClickListener(this);
        // The setting and filter tooltips reuse each button's content description. The timer and
        // ratio buttons show their category titles.
        TooltipCompat.setTooltipText(mSettingButton, mSettingButton.getContentDescription());
        TooltipCompat.setTooltipText(mTimerButton, getResources().getString(R.string.Title_Timer));
        TooltipCompat.setTooltipText(mRatioButton, getResources().getString(R.string.Resolution_Ratio_title));
        TooltipCompat.setTooltipText(mFilterButton, mFilterButton.getContentDescription());

        mTimerSettingsBar = findViewById(R.id.timer_settings_bar);
        mTimerNoneButton = findViewById(R.id.button_timer_none);
        mTimerNoneButton.setOnClickListener(this);
        SemCompat.semSetHoverPopupType(mTimerNoneButton, 0);
        mTimer2Button = findViewById(R.id.button_timer_2);
        mTimer2Button.setOnClickListener(this);
        SemCompat.semSetHoverPopupType(mTimer2Button, 0);
        mTimer5Button = findViewById(R.id.button_timer_5);
        mTimer5Button.setOnClickListener(this);
        SemCompat.semSetHoverPopupType(mTimer5Button, 0);
        mTimer10Button = findViewById(R.id.button_timer_10);
        mTimer10Button.setOnClickListener(this);
        SemCompat.semSetHoverPopupType(mTimer10Button, 0);
        // Each timer choice reads as the category and then its value, for example "Timer, Off".
        mTimerNoneButton.setContentDescription(getResources().getString(R.string.Title_Timer)
                + ", " + getResources().getString(R.string.OPTION_OFF));
        mTimer2Button.setContentDescription(getResources().getString(R.string.Title_Timer)
                + ", " + getResources().getString(R.string.T_TWO));
        mTimer5Button.setContentDescription(getResources().getString(R.string.Title_Timer)
                + ", " + getResources().getString(R.string.T_FIVE));
        mTimer10Button.setContentDescription(getResources().getString(R.string.Title_Timer)
                + ", " + getResources().getString(R.string.T_TEN));
        TooltipCompat.setTooltipText(mTimerNoneButton, getResources().getString(R.string.Title_Timer));
        TooltipCompat.setTooltipText(mTimer2Button, getResources().getString(R.string.Title_Timer));
        TooltipCompat.setTooltipText(mTimer5Button, getResources().getString(R.string.Title_Timer));
        TooltipCompat.setTooltipText(mTimer10Button, getResources().getString(R.string.Title_Timer));

        mRatioSettingsBar = findViewById(R.id.ratio_settings_bar);
        mRatio1v1Button = findViewById(R.id.button_ratio_1v1);
        mRatio1v1Button.setOnClickListener(this);
        SemCompat.semSetHoverPopupType(mRatio1v1Button, 0);
        mRatio4v3Button = findViewById(R.id.button_ratio_4v3);
        mRatio4v3Button.setOnClickListener(this);
        SemCompat.semSetHoverPopupType(mRatio4v3Button, 0);
        mRatio16v9Button = findViewById(R.id.button_ratio_16v9);
        mRatio16v9Button.setOnClickListener(this);
        SemCompat.semSetHoverPopupType(mRatio16v9Button, 0);
        mRatioFullButton = findViewById(R.id.button_ratio_full);
        mRatioFullButton.setOnClickListener(this);
        SemCompat.semSetHoverPopupType(mRatioFullButton, 0);
        TooltipCompat.setTooltipText(mRatio1v1Button, getResources().getString(R.string.Resolution_Ratio_title));
        TooltipCompat.setTooltipText(mRatio4v3Button, getResources().getString(R.string.Resolution_Ratio_title));
        TooltipCompat.setTooltipText(mRatio16v9Button, getResources().getString(R.string.Resolution_Ratio_title));
        TooltipCompat.setTooltipText(mRatioFullButton, getResources().getString(R.string.Resolution_Ratio_title));

        mNewBadge = findViewById(R.id.setting_button_new_badge);
        // The badge is refreshed on every inflation, because the new view starts from the layout's
        // default visibility.
        updateNewBadge();

        // Gives the full-ratio choice its variant icon and title when one applies.
        // updateRatioButtons at the end then replaces it with the orientation selector.
        if (Feature.FULL_PREVIEW_RATIO_ICON.equals("22:9")
                && FoldUtil.isFlexModeSupported(getContext())) {
            mRatioFullButton.setImageResource(R.drawable.ratio_9v22);
            mRatioFullButton.setContentDescription(getResources().getString(R.string.Resolution_Ratio_title)
                    + ", " + getResources().getString(R.string.Resolution_Ratio_9_22));
        } else if (Feature.FULL_PREVIEW_RATIO_ICON.equals("5:4")
                && FoldUtil.isFlexModeSupported(getContext())) {
            mRatioFullButton.setImageResource(R.drawable.ratio_4v5);
            mRatioFullButton.setContentDescription(getResources().getString(R.string.Resolution_Ratio_title)
                    + ", " + getResources().getString(R.string.Resolution_Ratio_4_5));
        } else if (Feature.FULL_PREVIEW_RATIO_ICON.equals("6:5")
                && FoldUtil.isFlexModeSupported(getContext())) {
            mRatioFullButton.setImageResource(R.drawable.ratio_5v6);
            mRatioFullButton.setContentDescription(getResources().getString(R.string.Resolution_Ratio_title)
                    + ", " + getResources().getString(R.string.Resolution_Ratio_5_6));
        }

        // Flip devices get the flip sizes and horizontal slides. Other devices get slides that
        // match the inflated layout.
        if (Feature.DEVICE_FOLDABLE_TYPE_FLIP) {
            setQuickSettingLayoutParam(false);
        } else {
            setSubViewAnimation(isSupportTableView);
        }

        // Refreshes the ratio icons for the current orientation. This depends on mPreviewRatio
        // holding a valid ratio constant, because updateRatioButton throws otherwise.
        updateRatioButtons(getResources().getConfiguration().orientation);
    }

    private void updateSideMargins(boolean isLandscape) {
        int sideMargin;
        if (isLandscape) {
            // In landscape the capture-and-view flex mode uses its own margin. Other flex modes,
            // and every portrait case, use the flex side margin.
            sideMargin = (int) ((mFlexMode == CameraFlexStateManager.CAPTURE_VIEW)
                    ? getResources().getDimension(R.dimen.capture_and_view_mode_landscape_quick_settings_side_margin)
                    : getResources().getDimension(R.dimen.flex_mode_quick_setting_side_margin));
        } else {
            sideMargin = (int) getResources().getDimension((R.dimen.flex_mode_quick_setting_side_margin));
        }

        ViewGroup.MarginLayoutParams settingButtonParams =
                (ViewGroup.MarginLayoutParams) mSettingButton.getLayoutParams();
        // The start margin goes on the setting button and the end margin on the filter button, so
        // the margins pad both ends of the bar and respect layout direction.
        settingButtonParams.setMarginStart(sideMargin);
        mSettingButton.setLayoutParams(settingButtonParams);

        ViewGroup.MarginLayoutParams filterButtonParams =
                (ViewGroup.MarginLayoutParams) mFilterButton.getLayoutParams();
        filterButtonParams.setMarginEnd(sideMargin);
        mFilterButton.setLayoutParams(filterButtonParams);
    }

    private void applyTabletLayout(boolean isSupportTableView) {
        // Without table view the margins reset to 0 and the width fills the parent. With table
        // view the strip wraps its content and gets the tablet bottom and start margins.
        int marginBottom = 0;
        int marginStart = 0;
        if (isSupportTableView) {
            marginBottom = (int) getResources()
                    .getDimension(R.dimen.emoji_panel_margin_bottom_tablet);
            marginStart = (int) getResources()
                    .getDimension(R.dimen.quick_settings_margin_start_tablet);
        }
        // This needs the view to already have margin-capable layout params from its parent. Until
        // then getLayoutParams may return null.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        layoutParams.width = isSupportTableView
                ? ViewGroup.LayoutParams.WRAP_CONTENT
                : ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.bottomMargin = marginBottom;
        layoutParams.setMarginStart(marginStart);
        setLayoutParams(layoutParams);
    }

    @Override
    public boolean isQuickSettingPosChangeAnimationFinished() {
        // False only between the start of the hide-and-move animation and the end of the show
        // animation. A false value means the bar is mid-move.
        return mPositionAnimationFinished;
    }

    @Override
    public boolean isRatioSettingViewVisible() {
        // True only while the ratio sub-bar is VISIBLE. INVISIBLE counts as hidden.
        return mRatioSettingsBar.getVisibility() == VISIBLE;
    }

    @Override
    public boolean isTimerSettingViewVisible() {
        return mTimerSettingsBar.getVisibility() == VISIBLE;
    }

    @Override
    public boolean isVisible() {
        // Checks the strip view itself, not the basic bar, which hideView makes invisible
        // separately.
        return getVisibility() == VISIBLE;
    }

    @Override
    public void showProcessingToast() {
        // Shows a short processing message through the app's toast helper.
        CameraToast.makeText(getContext(), R.string.processing_msg, Toast.LENGTH_SHORT).show();
    }
}
