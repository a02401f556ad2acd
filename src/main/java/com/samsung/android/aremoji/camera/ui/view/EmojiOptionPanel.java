/*
 * A ConstraintLayout panel that inflates a tablet or phone layout, wires its motion-sound, editor
 * and background buttons to a presenter, and hosts a background selector list. Clicks and selector
 * item selections go to the presenter, which in turn drives visibility through the show and hide
 * methods. Three adapters are built once; selectedAdapter points at the one matching arMode, and
 * setAdapter binds it to the selector together with the stored rotation. Flex-mode and
 * layout-direction changes recompute the margins of the panel and the constraints of the selector
 * container. setPresenter has to be called before any click, mode change or item selection reaches
 * the panel, because those paths use presenter without a null check.
 */
package com.samsung.android.aremoji.camera.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.EmojiOptionPanelContract;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.listener.NavigatorEventListener;
import com.samsung.android.aremoji.camera.plugin.BackgroundContent;
import com.samsung.android.aremoji.camera.ui.view.adapter.BackgroundSelectorAdapter;
import com.samsung.android.aremoji.camera.util.AnimationUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.camera.feature.Feature;

public class EmojiOptionPanel extends ConstraintLayout implements EmojiOptionPanelContract.View, NavigatorEventListener {

    /**
     * Assigned only by setPresenter; the click handlers, toggleMotionSound, arEmojiModeChanged and
     * onNavigatorItemSelected all dereference it directly.
     */
    private EmojiOptionPanelContract.Presenter presenter;

    private ImageButton motionSoundButton;
    private ImageButton editorButton;
    private ImageButton backgroundButton;
    private View backgroundSelectorLayout;
    private BackgroundSelector backgroundSelector;

    /**
     * After setAdapter this is backgroundAdapter or sceneAdapter; rotateView,
     * backgroundImageSelected and arEmojiModeChanged act only on this adapter, and an adapter that
     * was not bound catches up on rotation through setAdapter when it is bound again.
     */
    private BackgroundSelectorAdapter selectedAdapter;
    private BackgroundSelectorAdapter backgroundAdapter;
    private BackgroundSelectorAdapter sceneAdapter;

    /**
     * arMode starts at MODE_MASK, so the setAdapter call made during construction binds backgroundAdapter.
     * rotateDegree starts at 0, so the first adapter starts unrotated.
     */
    private int arMode = CameraSettings.MODE_MASK;
    /**
     * Holds the last degree passed to rotateView, truncated to int, so setAdapter can give a newly
     * bound adapter the same rotation.
     */
    private int rotateDegree = 0;
    /**
     * Changed only by toggleMotionSound; the presenter is told about the value only after a
     * toggle, never about the initial true.
     */
    private boolean motionSoundOn = true;
    /**
     * Stored by handleFlexModeChanged and read by updateLayoutDirection on a tablet UX that is not
     * a DEVICE_TABLET.
     */
    private int flexMode = CameraFlexStateManager.NONE;

    public EmojiOptionPanel(Context context) {
        super(context);
        initView(context);
    }

    public EmojiOptionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Flips the flag, swaps the icon and reports the new state; for example a first click turns
     * true into false, shows sound_off and calls handleMotionSoundToggled(false).
     */
    private void toggleMotionSound() {
        motionSoundOn = !motionSoundOn;
        if (motionSoundOn) {
            motionSoundButton.setImageResource(R.drawable.sound_on);
        } else {
            motionSoundButton.setImageResource(R.drawable.sound_off);
        }
        presenter.handleMotionSoundToggled(motionSoundOn);
    }

    private void initView(Context context) {
        // The tablet layout needs both tablet UX support and the DEVICE_TABLET feature; a tablet
        // UX without DEVICE_TABLET inflates the phone layout and relies on
        // updateBackgroundSelectorLayout to size and anchor the selector container.
        if (ScreenUtil.isTabletUXSupported(context) && Feature.DEVICE_TABLET) {
            ViewGroup.inflate(context, R.layout.camera_emoji_option_panel_tablet, this);
        } else {
            ViewGroup.inflate(context, R.layout.camera_emoji_option_panel, this);
        }
        motionSoundButton = findViewById(R.id.emoji_option_panel_motion_sound_button);
        editorButton = findViewById(R.id.emoji_option_panel_editor_button);
        backgroundButton = findViewById(R.id.emoji_option_panel_background_button);
        motionSoundButton.setOnClickListener(this::onMotionSoundButtonClicked);
        editorButton.setOnClickListener(this::onEditorButtonClicked);
        backgroundButton.setOnClickListener(this::onBackgroundButtonClicked);

        backgroundSelectorLayout = findViewById(R.id.background_selector_layout);
        backgroundSelector = findViewById(R.id.background_selector);
        // Each adapter gets stable ids and reports item selections back to this panel, which
        // forwards them through onNavigatorItemSelected; selectedAdapter gets its own BACKGROUND
        // instance so it is non-null before setAdapter repoints it.
        if (selectedAdapter == null) {
            selectedAdapter = new BackgroundSelectorAdapter(context, BackgroundContent.BACKGROUND);
            selectedAdapter.setHasStableIds(true);
            selectedAdapter.setNavigatorEventListener(this);
        }
        if (backgroundAdapter == null) {
            backgroundAdapter = new BackgroundSelectorAdapter(context, BackgroundContent.BACKGROUND);
            backgroundAdapter.setHasStableIds(true);
            backgroundAdapter.setNavigatorEventListener(this);
        }
        if (sceneAdapter == null) {
            sceneAdapter = new BackgroundSelectorAdapter(context, BackgroundContent.BACKGROUND_SCENE);
            sceneAdapter.setHasStableIds(true);
            sceneAdapter.setNavigatorEventListener(this);

        }
        // Must come after the selector lookup and adapter creation, since setAdapter dereferences
        // backgroundSelector and selectedAdapter.
        setAdapter();
    }

    private void onMotionSoundButtonClicked(View view) {
        toggleMotionSound();
    }

    private void onEditorButtonClicked(View view) {
        presenter.handleEditorButtonClicked();
    }

    private void onBackgroundButtonClicked(View view) {
        presenter.handleBackgroundOptionButtonClicked();
    }

    @Override
    public void showMotionSoundButton() {
        motionSoundButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showEditorButton() {
        editorButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showBackgroundButton() {
        backgroundButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMotionSoundButton() {
        // INVISIBLE rather than GONE keeps the button's space, so the remaining buttons do not
        // shift in the layout.
        motionSoundButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideEditorButton() {
        editorButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideBackgroundButton() {
        backgroundButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showView() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hideView() {
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void showBackgroundSelector() {
        backgroundSelector.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBackgroundSelector() {
        // Only a VISIBLE selector is changed, so a selector that is GONE stays GONE instead of
        // becoming INVISIBLE.
        if (backgroundSelector.getVisibility() == View.VISIBLE) {
            backgroundSelector.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isBackgroundSelectorShown() {
        // Returns false for both INVISIBLE and GONE.
        return backgroundSelector.getVisibility() == View.VISIBLE;
    }

    @Override
    public void arEmojiModeChanged(int currentMode) {
        // The mode has to be stored before setAdapter, which reads arMode to choose the adapter;
        // the highlight is then restored in the newly bound adapter unless the background is
        // turned off.
        arMode = currentMode;
        setAdapter();
        if (presenter.getBackgroundType() != CameraSettings.BACKGROUND_OFF) {
            selectedAdapter.setSelect(presenter.getSelectedBackgroundId());
        }
    }

    @Override
    public void backgroundImageSelected(int index) {
        selectedAdapter.setSelect(index);
    }

    @Override
    public void handleOrientationChanged(int orientation) {

    }

    /**
     * Does nothing unless SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW is on; NONE restores the normal
     * layout and orientation, and any other flex state switches the selector to the full-width
     * flex arrangement before updateLayoutDirection reapplies the tablet rules.
     */
    @Override
    public void handleFlexModeChanged(int flexMode, Rect bounds) {
        this.flexMode = flexMode;
        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            if (this.flexMode == CameraFlexStateManager.NONE) {
                updateBackgroundSelectorLayout(true);
                backgroundSelector.updateLinearLayoutManager(true);
            } else {
                updateBackgroundSelectorLayout(false);
                backgroundSelector.updateLinearLayoutManager(false);
            }
            updateLayoutDirection();
        }
    }

    @Override
    public void rotateView(float rotateDegree) {
        // On tablet UX nothing rotates and rotateDegree is not updated, matching setAdapter, which
        // also skips rotation there.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            return;
        }

        AnimationUtil.rotationAnimation(motionSoundButton, rotateDegree);
        AnimationUtil.rotationAnimation(editorButton, rotateDegree);
        AnimationUtil.rotationAnimation(backgroundButton, rotateDegree);
        // The cast truncates toward zero, so 90.0f gives 90 and -90.5f gives -90.
        int rotateDegreeInt = (int) rotateDegree;
        this.rotateDegree = rotateDegreeInt;
        selectedAdapter.setRotateDegree(rotateDegreeInt);
        // Only the selector's currently attached child views are animated here; the adapter is
        // handed the degree through setRotateDegree just above.
        for (int i = 0; i < backgroundSelector.getChildCount(); i++) {
            selectedAdapter.startRotateAnimation(rotateDegreeInt, backgroundSelector.getChildViewHolder(backgroundSelector.getChildAt(i)));
        }
    }

    @Override
    public void setAdapter() {
        // MODE_MASK selects backgroundAdapter and MODE_SCENE selects sceneAdapter. Any other mode keeps
        // the adapter that was selected before.
        if (arMode == CameraSettings.MODE_MASK) {
            selectedAdapter = backgroundAdapter;
        } else if (arMode == CameraSettings.MODE_SCENE) {
            selectedAdapter = sceneAdapter;
        }
        // Rotation is skipped on tablet UX, the same condition under which rotateView returns
        // early.
        if (!ScreenUtil.isTabletUXSupported(getContext())) {
            selectedAdapter.setRotateDegree(rotateDegree);
        }
        backgroundSelector.setAdapter(selectedAdapter);
    }

    @Override
    public void setPresenter(EmojiOptionPanelContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDownloadCharacterItemSelected(int type) {
    }

    @Override
    public void onCreateMyEmojiItemSelected() {
    }

    @Override
    public void onNavigatorItemSelected(int position) {
        // The position in the selector list is forwarded unchanged; the presenter decides what it
        // selects.
        presenter.handleBackgroundSelectorClicked(position);
    }

    @Override
    public void onNavigatorItemClicked() {

    }

    @Override
    public void onNavigatorItemLongPressed(View v) {

    }

    /**
     * Acts only on tablet UX; a DEVICE_TABLET mirrors the panel and selector container to RTL in
     * reverse landscape and always uses the normal layout, while other devices pick normal or flex
     * layout from the stored flexMode.
     */
    @Override
    public void updateLayoutDirection() {
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            if (Feature.DEVICE_TABLET) {
                if (ScreenUtil.isReverseLandscape(getContext())) {
                    setLayoutDirection(LAYOUT_DIRECTION_RTL);
                    backgroundSelectorLayout.setLayoutDirection(LAYOUT_DIRECTION_RTL);
                } else {
                    setLayoutDirection(LAYOUT_DIRECTION_LTR);
                    backgroundSelectorLayout.setLayoutDirection(LAYOUT_DIRECTION_LTR);
                }
                updateBackgroundSelectorLayout(true);
            } else {
                updateBackgroundSelectorLayout(flexMode == CameraFlexStateManager.NONE);
            }
        }
    }

    /**
     * Normal mode uses the tablet side and bottom margins, swapping left and right in reverse
     * landscape; flex mode drops the side margins and lifts the panel by a computed bottom margin.
     * The margins go on this panel's own layout params, the size and constraints on the selector
     * container.
     */
    private void updateBackgroundSelectorLayout(boolean isNormalMode) {
        ConstraintLayout.LayoutParams selectorLayoutParams = (ConstraintLayout.LayoutParams) backgroundSelectorLayout.getLayoutParams();
        int marginLeft = 0;
        int marginRight = 0;
        int marginBottom;
        if (isNormalMode) {
            // In reverse landscape the editor-end and background-start margins trade sides so the
            // gaps follow the mirrored layout.
            if (ScreenUtil.isReverseLandscape(getContext())) {
                marginLeft = getResources().getDimensionPixelSize(R.dimen.emoji_option_panel_editor_button_end_margin_tablet);
                marginRight = getResources().getDimensionPixelSize(R.dimen.emoji_option_panel_bg_button_start_margin_tablet);
            } else {
                marginLeft = getResources().getDimensionPixelSize(R.dimen.emoji_option_panel_bg_button_start_margin_tablet);
                marginRight = getResources().getDimensionPixelSize(R.dimen.emoji_option_panel_editor_button_end_margin_tablet);
            }
            marginBottom = getResources().getDimensionPixelSize(R.dimen.emoji_option_panel_bottom_margin_tablet);
            // A DEVICE_TABLET keeps the container size from its tablet layout; other devices
            // resize it here and pin it to the parent's bottom-start corner by unsetting end and
            // top constraints.
            if (!Feature.DEVICE_TABLET) {
                selectorLayoutParams.width = getResources().getDimensionPixelSize(R.dimen.background_selector_width_tablet);
                selectorLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.background_selector_height_tablet);
                selectorLayoutParams.setMarginStart(getResources().getDimensionPixelSize(R.dimen.emoji_option_panel_button_side_margin));
                selectorLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                selectorLayoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET;
                selectorLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                selectorLayoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET;
            }
        } else {
            // The bottom margin is the sum of three dimensions, for example 120 + 16 + 24 = 160
            // px, so the full-width selector sits above that stacked area.
            marginBottom = getResources().getDimensionPixelSize(R.dimen.emoji_panel_area_height)
                    + getResources().getDimensionPixelSize(R.dimen.emoji_panel_bottom_margin)
                    + getResources().getDimensionPixelSize(R.dimen.emoji_option_panel_bottom_margin);
            // MATCH_PARENT together with constraints on all four parent edges stretches the
            // container across the panel.
            selectorLayoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            selectorLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.background_selector_height);
            selectorLayoutParams.setMarginStart(0);
            selectorLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            selectorLayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            selectorLayoutParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            selectorLayoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        // The parent must supply MarginLayoutParams, otherwise this cast throws; setLayoutParams
        // afterwards triggers the relayout for the new margins.
        MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
        layoutParams.leftMargin = marginLeft;
        layoutParams.rightMargin = marginRight;
        layoutParams.bottomMargin = marginBottom;
        setLayoutParams(layoutParams);

        backgroundSelectorLayout.setLayoutParams(selectorLayoutParams);
    }
}
