/*
 * Hosts the AR emoji camera screen's UI by inflating a phone or tablet layout and building one
 * presenter per UI area, each keyed in a map by its contract Presenter interface. The host must
 * call init before the view is created, because onViewCreated builds the presenters from the
 * stored camera context and engine. Lifecycle callbacks (resume, pause, destroy, configuration,
 * rotation and back key) are fanned out to every presenter in the map. Public entry points such as
 * sticker selection, key handling and thumbnail refresh look up a single presenter and delegate to
 * it. Flex-state callbacks, received only while resumed, resize the base menu, preview overlay and
 * capture view and refresh the analytics screen id.
 */
package com.samsung.android.aremoji.camera.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.contract.CaptureViewContract;
import com.samsung.android.aremoji.camera.contract.DisplayCutoutAnimationContract;
import com.samsung.android.aremoji.camera.contract.EmojiBottomPanelContract;
import com.samsung.android.aremoji.camera.contract.EmojiMakerContract;
import com.samsung.android.aremoji.camera.contract.EmojiOptionPanelContract;
import com.samsung.android.aremoji.camera.contract.EmojiPanelContract;
import com.samsung.android.aremoji.camera.contract.FilterPanelContract;
import com.samsung.android.aremoji.camera.contract.GestureEventPanelContract;
import com.samsung.android.aremoji.camera.contract.IndicatorsContract;
import com.samsung.android.aremoji.camera.contract.NotifierContract;
import com.samsung.android.aremoji.camera.contract.PopupGuideContract;
import com.samsung.android.aremoji.camera.contract.PreviewActionBarContract;
import com.samsung.android.aremoji.camera.contract.PreviewAnimationContract;
import com.samsung.android.aremoji.camera.contract.QuickSettingsContract;
import com.samsung.android.aremoji.camera.contract.RearSelfieGuideContract;
import com.samsung.android.aremoji.camera.contract.RecordingIndicatorContract;
import com.samsung.android.aremoji.camera.contract.SmallSubScreenForFlipContract;
import com.samsung.android.aremoji.camera.contract.SubScreenForFlipContract;
import com.samsung.android.aremoji.camera.contract.SubScreenForFoldContract;
import com.samsung.android.aremoji.camera.contract.TimerCountingContract;
import com.samsung.android.aremoji.camera.contract.ToastGuideContract;
import com.samsung.android.aremoji.camera.interfaces.BasePresenter;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.plugin.PlugInStickerLoader;
import com.samsung.android.aremoji.camera.plugin.PlugInStickerStorage;
import com.samsung.android.aremoji.camera.presenter.AbstractPresenter;
import com.samsung.android.aremoji.camera.presenter.CaptureViewPresenter;
import com.samsung.android.aremoji.camera.presenter.DisplayCutoutAnimationPresenter;
import com.samsung.android.aremoji.camera.presenter.EmojiBottomPanelPresenter;
import com.samsung.android.aremoji.camera.presenter.EmojiMakerPresenter;
import com.samsung.android.aremoji.camera.presenter.EmojiOptionPanelPresenter;
import com.samsung.android.aremoji.camera.presenter.EmojiPanelPresenter;
import com.samsung.android.aremoji.camera.presenter.FilterPanelPresenter;
import com.samsung.android.aremoji.camera.presenter.GestureEventPanelPresenter;
import com.samsung.android.aremoji.camera.presenter.IndicatorsPresenter;
import com.samsung.android.aremoji.camera.presenter.NotifierPresenter;
import com.samsung.android.aremoji.camera.presenter.PopupGuidePresenter;
import com.samsung.android.aremoji.camera.presenter.PreviewActionBarPresenter;
import com.samsung.android.aremoji.camera.presenter.PreviewAnimationPresenter;
import com.samsung.android.aremoji.camera.presenter.QuickSettingsPresenter;
import com.samsung.android.aremoji.camera.presenter.RearSelfieGuidePresenter;
import com.samsung.android.aremoji.camera.presenter.RecordingIndicatorPresenter;
import com.samsung.android.aremoji.camera.presenter.SmallSubScreenForFlipPresenter;
import com.samsung.android.aremoji.camera.presenter.SubScreenForFlipPresenter;
import com.samsung.android.aremoji.camera.presenter.SubScreenForFoldPresenter;
import com.samsung.android.aremoji.camera.presenter.TimerCountingPresenter;
import com.samsung.android.aremoji.camera.presenter.ToastGuidePresenter;
import com.samsung.android.aremoji.camera.ui.view.RearSelfieGuide;
import com.samsung.android.aremoji.camera.ui.view.SmallSubScreenForFlip;
import com.samsung.android.aremoji.camera.ui.view.SubScreenForFlip;
import com.samsung.android.aremoji.camera.ui.view.SubScreenForFold;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.StickerUtil;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.camera.feature.Feature;

import java.io.File;
import java.util.HashMap;

/**
 * Acts as a flex-state listener so it can re-lay out its panels when the fold posture changes;
 * registration happens in onResume and is undone in onPause.
 */
public class MainFragment extends Fragment
        implements CameraFlexStateManager.FlexStateChangedListener {
    private static final String TAG = "MainFragment";

    private CameraContext cameraContext;
    private Engine engine;
    private ViewGroup baseMenuLayout;
    private ViewGroup captureViewLayout;
    /**
     * Last flex state seen; it starts at 0, so a first callback that also reports 0 is treated as
     * no change and ignored. 0 selects the full-screen layout and 1 selects a separate landscape
     * layout, while any other value shares the remaining split branch.
     */
    private int flexState = 0;

    /**
     * Root of the overlay drawn over the preview, resized together with baseMenuLayout in
     * updateMainFragmentLayout.
     */
    private ViewGroup previewOverlayLayout;
    /**
     * Keys are contract Presenter interfaces rather than the concrete classes, so callers fetch a
     * presenter by the interface they use; HashMap iteration order is unspecified, so loops over
     * values reach the presenters in no fixed order.
     */
    private HashMap<Class, AbstractPresenter> presenterMap = new HashMap<>();

    // =============================================================================================
    // Private methods
    // =============================================================================================
    /**
     * MainFragment contains various UI presenters. This method is a helper method to get presenter
     * from MainFragment
     *
     * @param presenterClass presenter contract class to get
     * @param <T>            basePresenter
     * @return presenter instance
     */
    @SuppressWarnings("unchecked")
    private <T extends BasePresenter> T getPresenter(Class<T> presenterClass) {
        // Class.cast returns null for a null argument, so a missing key falls through to the null
        // check instead of failing here.
        T t = presenterClass.cast(presenterMap.get(presenterClass));
        if (t == null) {
            // Callers such as updateStickerId depend on this exception type to detect that the
            // presenters have not been built yet.
            throw new IllegalArgumentException("There is no presenter class");
        }

        return t;
    }

    /**
     * Each presenter receives the shared camera context and engine plus its view, found in the
     * inflated layout by id and cast to the contract's View type; a layout without that id would
     * hand the presenter a null view.
     */
    private void initPresenters(View view) {
        presenterMap.put(PreviewActionBarContract.Presenter.class, new PreviewActionBarPresenter(
                cameraContext, engine,
                (PreviewActionBarContract.View) view.findViewById(R.id.preview_actionbar_layout)));
        presenterMap.put(QuickSettingsContract.Presenter.class, new QuickSettingsPresenter(
                cameraContext, engine,
                (QuickSettingsContract.View) view.findViewById(R.id.quick_settings_layout)));
        presenterMap.put(IndicatorsContract.Presenter.class, new IndicatorsPresenter(
                cameraContext, engine,
                (IndicatorsContract.View) view.findViewById(R.id.indicator_layout)));
        presenterMap.put(NotifierContract.Presenter.class, new NotifierPresenter(
                cameraContext, engine,
                (NotifierContract.View) view.findViewById(R.id.notifier_layout)));
        presenterMap.put(RecordingIndicatorContract.Presenter.class,
                new RecordingIndicatorPresenter(cameraContext, engine,
                        (RecordingIndicatorContract.View) view.findViewById(R.id
                                .recording_indicator_layout)));
        presenterMap.put(EmojiOptionPanelContract.Presenter.class,
                new EmojiOptionPanelPresenter(cameraContext, engine,
                        (EmojiOptionPanelContract.View) view.findViewById(R.id
                                .emoji_option_panel_layout)));
        presenterMap.put(EmojiPanelContract.Presenter.class,
                new EmojiPanelPresenter(cameraContext, engine,
                        (EmojiPanelContract.View) view.findViewById(R.id.emoji_panel_layout)));
        presenterMap.put(EmojiBottomPanelContract.Presenter.class,
                new EmojiBottomPanelPresenter(cameraContext, engine,
                        (EmojiBottomPanelContract.View) view.findViewById(R.id
                                .emoji_bottom_panel_layout)));
        presenterMap.put(GestureEventPanelContract.Presenter.class,
                new GestureEventPanelPresenter(cameraContext, engine,
                        (GestureEventPanelContract.View) view.findViewById(R.id
                                .preview_event_panel_layout)));
        presenterMap.put(EmojiMakerContract.Presenter.class, new EmojiMakerPresenter(cameraContext,
                engine, (EmojiMakerContract.View) view.findViewById(R.id.emoji_maker_layout)));
        presenterMap.put(PopupGuideContract.Presenter.class,
                new PopupGuidePresenter(cameraContext, engine,
                        (PopupGuideContract.View) view.findViewById(R.id.popup_guide_layout)));
        presenterMap.put(TimerCountingContract.Presenter.class,
                new TimerCountingPresenter(cameraContext, engine,
                        (TimerCountingContract.View) view
                                .findViewById(R.id.timer_counting_layout)));
        presenterMap.put(PreviewAnimationContract.Presenter.class,
                new PreviewAnimationPresenter(cameraContext, engine,
                        (PreviewAnimationContract.View) view.findViewById(R.id
                                .preview_animation_root)));
        presenterMap.put(DisplayCutoutAnimationContract.Presenter.class,
                new DisplayCutoutAnimationPresenter(cameraContext, engine,
                        (DisplayCutoutAnimationContract.View) view.findViewById(R.id
                                .display_cutout_animation_layout)));
        presenterMap.put(FilterPanelContract.Presenter.class,
                new FilterPanelPresenter(cameraContext, engine,
                        (FilterPanelContract.View) view.findViewById(R.id.filter_panel_layout)));
        presenterMap.put(ToastGuideContract.Presenter.class,
                new ToastGuidePresenter(
                        cameraContext, engine,
                        (ToastGuideContract.View) view.findViewById(R.id.toast_guide_layout))
        );

        // The fold check comes first, so if both sub-screen features are enabled only the fold
        // presenters are added. Sub-screen views are constructed from the context instead of being
        // found in the fragment layout.
        if (Feature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FOLD_DEVICE) {
            presenterMap.put(SubScreenForFoldContract.Presenter.class,
                    new SubScreenForFoldPresenter(
                            cameraContext, engine, new SubScreenForFold(cameraContext.getContext())
                    ));
            presenterMap.put(RearSelfieGuideContract.Presenter.class,
                    new RearSelfieGuidePresenter(
                            cameraContext, engine, new RearSelfieGuide(cameraContext.getContext())
                    ));
        } else if (Feature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FLIP_DEVICE) {
            Point point = new Point();
            FoldUtil.getSubDisplay(cameraContext.getContext()).getRealSize(point);
            // The sub display's real size must match exactly; any other size, larger or smaller,
            // falls to the regular flip sub-screen presenter.
            if (point.x == 300 && point.y == 120) { // small sub display
                presenterMap.put(SmallSubScreenForFlipContract.Presenter.class,
                        new SmallSubScreenForFlipPresenter(
                                cameraContext, engine,
                                new SmallSubScreenForFlip(cameraContext.getContext())
                        ));
            } else {
                presenterMap.put(SubScreenForFlipContract.Presenter.class,
                        new SubScreenForFlipPresenter(
                                cameraContext, engine,
                                new SubScreenForFlip(cameraContext.getContext())
                        ));
            }
        }

        // The capture-view presenter exists only when capture-and-view is supported, so
        // getPresenter for CaptureViewContract throws on other devices.
        if (FoldUtil.isCaptureAndViewSupported(getContext())) {
            presenterMap.put(CaptureViewContract.Presenter.class,
                    new CaptureViewPresenter(cameraContext, engine,
                            (CaptureViewContract.View) view.findViewById(R.id.capture_view)));
        }
    }

    /**
     * Called only after the gallery picker returns and the cropped file is found; the option panel
     * presenter reads the selection itself.
     */
    private void onBackgroundImageSelected() {
        EmojiOptionPanelContract.Presenter emojiOptionPanelPresenter =
                getPresenter(EmojiOptionPanelContract.Presenter.class);
        emojiOptionPanelPresenter.handleGalleryImageSelectedForBackground();
    }

    /**
     * Selects by panel position; contrast with selectEmojiPanelPositionById, which takes a sticker
     * id.
     */
    private void selectEmojiPanelPosition(int position) {
        EmojiPanelContract.Presenter emojiPresenter =
                getPresenter(EmojiPanelContract.Presenter.class);
        emojiPresenter.setEmojiPanelPosition(position);
    }

    private void selectEmojiPanelPositionById(int id) {
        EmojiPanelContract.Presenter emojiPresenter =
                getPresenter(EmojiPanelContract.Presenter.class);
        emojiPresenter.setEmojiPanelPositionFromId(id);
    }

    /**
     * Reads the flexState field, so callers must update that field before calling this. When the
     * filter panel is open, the id comes from a front or rear filter constant, chosen by camera
     * facing, combined with a fold postfix for the current flex state; otherwise the id is derived
     * from the AR emoji mode, facing and flex state.
     */
    private void updateScreenId() {
        FilterPanelContract.Presenter filterPanelPresenter =
                getPresenter(FilterPanelContract.Presenter.class);
        if (filterPanelPresenter.isFilterPanelShown()) {
            SamsungAnalyticsLogUtil.setSAScreenId(
                    ((cameraContext.getCameraSettings().getCameraFacing() ==
                            CameraSettings.CAMERA_FACING_FRONT) ? SamsungAnalyticsLogIdMap.SCREEN_FILTER_FRONT
                            : SamsungAnalyticsLogIdMap.SCREEN_FILTER_REAR) +
                            SamsungAnalyticsLogIdMap.getFoldFeaturePostfix(
                                    cameraContext.getContext(), flexState)
            );
        } else {
            SamsungAnalyticsLogUtil.setSAScreenId(
                    SamsungAnalyticsLogIdMap.getScreenIdByArEmojiMode(cameraContext.getContext(),
                            cameraContext.getCameraSettings().getArEmojiMode(),
                            (cameraContext.getCameraSettings().getCameraFacing() ==
                                    CameraSettings.CAMERA_FACING_FRONT), flexState)
            );
        }
    }

    /**
     * captureViewLayout is null unless the tablet layout was inflated on a capture-and-view
     * device, and then this returns without touching anything.
     */
    private void updateCaptureViewLayout(int flexState) {
        if (captureViewLayout == null) {
            return;
        }

        Log.v(TAG, "updateCaptureViewLayout, flexState = " + flexState);

        FrameLayout.LayoutParams lp =
                (FrameLayout.LayoutParams) captureViewLayout.getLayoutParams();
        // With flexState 0 the existing params are reapplied unchanged, so the capture view keeps
        // whatever bounds it last had.
        if (flexState != 0) {
            if (ScreenUtil.isDeviceLandscape(cameraContext.getContext())) {
                // When the camera notch is hidden the status bar height is subtracted from the
                // usable width; for example, a 2000 px wide screen with an 80 px status bar yields
                // 1920.
                int screenWidthPixels = ScreenUtil.getScreenWidthPixels(cameraContext.getContext())
                        - (cameraContext.isHideCameraNotch() ?
                        ScreenUtil.getStatusBarHeight(cameraContext.getContext()) : 0);
                // Pins the capture view to a fixed-width left strip at full height; with a 1920 px
                // usable width and a 600 px strip, marginEnd is 1320 and width is 600.
                if (flexState == 1) {
                    lp.setMarginStart(0);
                    lp.setMarginEnd(screenWidthPixels -
                            getResources().getDimensionPixelSize(
                                    R.dimen.capture_and_view_mode_left_area_width));
                    lp.topMargin = 0;
                    lp.width = getResources().getDimensionPixelSize(
                            R.dimen.capture_and_view_mode_left_area_width);
                    lp.height = ScreenUtil.getScreenHeightPixels(cameraContext.getContext());
                } else {
                    // Any other nonzero state places the view in the bottom-left quarter; with
                    // 1920 x 1080 it gets width 960, height 540, marginEnd 960 and topMargin 540.
                    lp.setMarginStart(0);
                    lp.setMarginEnd(screenWidthPixels / 2);
                    lp.topMargin = ScreenUtil.getScreenHeightPixels(cameraContext.getContext()) / 2;
                    lp.width = screenWidthPixels / 2;
                    lp.height = ScreenUtil.getScreenHeightPixels(cameraContext.getContext()) / 2;
                }
            } else {
                // Portrait takes the left half at full height; a 1080 px wide screen gives width
                // 540 and marginEnd 540, and the notch adjustment is not applied here.
                lp.setMarginStart(0);
                lp.setMarginEnd(
                        ScreenUtil.getScreenWidthPixels(cameraContext.getContext()) / 2);
                lp.topMargin = 0;
                lp.width = ScreenUtil.getScreenWidthPixels(cameraContext.getContext()) / 2;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
        captureViewLayout.setLayoutParams(lp);
    }

    // =============================================================================================
    // Public methods
    // =============================================================================================

    public void init(CameraContext cameraContext, Engine engine) {
        // Must run before onViewCreated; without it presenters are never built and the lifecycle
        // callbacks that read cameraContext are skipped or fail.
        this.cameraContext = cameraContext;
        this.engine = engine;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the background gallery-picker request is handled; every
        // other request code or result is passed to the superclass alone.
        if (requestCode == Constants.REQUEST_CODE_SELECT_BACKGROUND_FROM_GALLERY_PICKER && resultCode == Activity.RESULT_OK) {
            String path = Util.getCropImageTempFilePath(getContext(), "background_crop_image.jpg");
            File cropFile = new File(path);
            // A successful result whose cropped temp file is missing is ignored, so the option
            // panel is notified only when an image is actually available to read.
            if (cropFile.exists()) {
                onBackgroundImageSelected();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Guards against a fragment that was never given a camera context through init.
        if (cameraContext == null) {
            Log.w(TAG, "cameraContext is null");
            return;
        }

        // Orientation changes are forwarded only on tablet UX; phones keep their presenters
        // untouched here, and the screen id is refreshed because it can differ per orientation.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            for (AbstractPresenter abstractPresenter : presenterMap.values()) {
                abstractPresenter.handleOrientationChanged(newConfig.orientation);
            }
            updateScreenId();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView");

        View view;
        // The tablet layout is the only one that can contain the capture-view container, so
        // captureViewLayout stays null with the phone layout.
        if (ScreenUtil.isTabletUXSupported(getContext())) {
            view = inflater.inflate(
                    com.samsung.android.aremoji.R.layout.fragment_main_ui_tablet, container, false);

            if (FoldUtil.isCaptureAndViewSupported(getContext())) {
                captureViewLayout = view.findViewById(R.id.capture_view_layout);
            }
        } else {
            view = inflater.inflate(
                    com.samsung.android.aremoji.R.layout.fragment_main_ui, container, false);
        }

        // Both roots are required by updateMainFragmentLayout, which uses them without null
        // checks.
        previewOverlayLayout = view.findViewById(R.id.preview_overlay_layout);
        baseMenuLayout = view.findViewById(R.id.base_menu_root);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
        // Releases every presenter's resources; presenters are only stopped in onPause, so
        // clearing happens once here at the end of the fragment's life.
        for (AbstractPresenter abstractPresenter : presenterMap.values()) {
            abstractPresenter.clear();
        }
    }

    /**
     * Passes the saved picture bytes straight to the emoji maker presenter; throws
     * IllegalArgumentException if presenters were never built.
     */
    public void onEmojiMakerPictureSaved(byte[] data) {
        EmojiMakerContract.Presenter emojiMakerPresenter =
                getPresenter(EmojiMakerContract.Presenter.class);
        emojiMakerPresenter.onPictureSaved(data);
    }

    @Override
    public void onFlexStateChanged(int state, Rect hingeRect) {
        // Repeated reports of the same state are dropped, which also avoids redundant layout
        // passes.
        if (flexState == state) {
            return;
        }

        // The field is assigned before updateScreenId, which reads it instead of taking a
        // parameter.
        flexState = state;
        // Layout is only reshaped when flex UI with capture-and-view is enabled, but the analytics
        // screen id is refreshed for every state change.
        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            updateMainFragmentLayout(state);
        }
        updateScreenId();
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Both presenters are looked up before the switch, so a missing presenter throws even for
        // key codes this method would not handle.
        EmojiPanelContract.Presenter emojiPanelPresenter =
                getPresenter(EmojiPanelContract.Presenter.class);
        EmojiBottomPanelContract.Presenter emojiBottomPanelPresenter =
                getPresenter(EmojiBottomPanelContract.Presenter.class);

        // Gamepad X and Y step the emoji content forward and back, L2 and R2 step the mode; only
        // these four keys are consumed and any other key returns false so the caller can handle
        // it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_X:
                emojiPanelPresenter.handleNextContentSnap();
                return true;
            case KeyEvent.KEYCODE_BUTTON_Y:
                emojiPanelPresenter.handlePreviousContentSnap();
                return true;
            case KeyEvent.KEYCODE_BUTTON_L2:
                emojiBottomPanelPresenter.handleNextModeSnap();
                return true;
            case KeyEvent.KEYCODE_BUTTON_R2:
                emojiBottomPanelPresenter.handlePreviousModeSnap();
                return true;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "onPause");

        // Presenters are stopped before the flex listener is removed; both must pair with onResume
        // so no presenter runs and no flex callback arrives while paused.
        for (AbstractPresenter abstractPresenter : presenterMap.values()) {
            abstractPresenter.stop();
        }

        CameraFlexStateManager cameraFlexStateManager = cameraContext.getFlexStateManager();
        cameraFlexStateManager.unregisterFlexStateChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v(TAG, "onResume");

        // Presenters start before the listener is registered, so any flex callback triggered by
        // registration meets already started presenters.
        for (AbstractPresenter abstractPresenter : presenterMap.values()) {
            abstractPresenter.start();
        }

        CameraFlexStateManager cameraFlexStateManager = cameraContext.getFlexStateManager();
        cameraFlexStateManager.registerFlexStateChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.v(TAG, "onViewCreated");

        // Without a camera context the presenters are not created, and every later getPresenter
        // call throws IllegalArgumentException.
        if (cameraContext == null) {
            Log.w(TAG, "cameraContext is null");
            return;
        }

        initPresenters(view);
    }

    /**
     * Opens the filter panel by simulating a tap on the FILTER quick-setting button, so the same
     * path as a user click is taken.
     */
    public void openFilterPanel() {
        QuickSettingsContract.Presenter quickSettingsPresenter =
                getPresenter(QuickSettingsContract.Presenter.class);
        quickSettingsPresenter.handleQuickSettingButtonClicked(
                QuickSettingsContract.QuickSettingId.FILTER);
    }


    /**
     * Every presenter is asked, because |= evaluates onBackKey on each one rather than stopping at
     * the first that consumes the key; the result is true if at least one returned true.
     */
    public boolean processBackKey() {
        boolean isRequestConsumed = false;

        // if any presenter is processing the back key request, just return true
        for (AbstractPresenter abstractPresenter : presenterMap.values()) {
            isRequestConsumed |= abstractPresenter.onBackKey();
        }

        return isRequestConsumed;
    }

    /**
     * The same rotation degree is forwarded to every presenter in the map.
     */
    public void rotateView(int rotateDegree) {
        for (AbstractPresenter abstractPresenter : presenterMap.values()) {
            abstractPresenter.rotateView(rotateDegree);
        }
    }

    public void setVoiceIndicatorVisibility(boolean visible) {
        IndicatorsContract.Presenter indicatorsPresenter =
                getPresenter(IndicatorsContract.Presenter.class);
        indicatorsPresenter.setVoiceIndicatorVisibility(visible);
    }

    /**
     * Public so the host can re-lay out directly; it needs onCreateView to have set both layout
     * roots, and nonzero states also need cameraContext.
     */
    public void updateMainFragmentLayout(int flexState) {
        Log.v(TAG, "updateMainFragmentLayout, flexState = " + flexState);

        // Cancels any animation still set on the base menu before its bounds are replaced.
        baseMenuLayout.clearAnimation();
        FrameLayout.LayoutParams baseMenuLayoutLayoutParams =
                (FrameLayout.LayoutParams) baseMenuLayout.getLayoutParams();
        FrameLayout.LayoutParams previewOverlayLayoutLayoutParams =
                (FrameLayout.LayoutParams) previewOverlayLayout.getLayoutParams();
        Guideline actionbarGuideline =
                baseMenuLayout.findViewById(R.id.actionbar_guideline);
        Guideline previewOverlayActionbarGuideline =
                previewOverlayLayout.findViewById(R.id.preview_overlay_actionbar_guideline);
        // This value is passed to setGuidelineBegin, so it is a pixel offset from the top;
        // getDimension is truncated by the int cast here, while some branches below use
        // getDimensionPixelSize, which rounds.
        int actionbarGuidelinePct = (int) getResources().getDimension(R.dimen.actionbar_height);

        // State 0 restores both roots to full screen with no offsets, and the guideline keeps the
        // plain action bar height.
        if (flexState == 0) {
            baseMenuLayoutLayoutParams.leftMargin = 0;
            baseMenuLayoutLayoutParams.rightMargin = 0;
            baseMenuLayoutLayoutParams.topMargin = 0;
            baseMenuLayoutLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            baseMenuLayoutLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

            previewOverlayLayoutLayoutParams.leftMargin = 0;
            previewOverlayLayoutLayoutParams.topMargin = 0;
            previewOverlayLayoutLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            previewOverlayLayoutLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            if (ScreenUtil.isDeviceLandscape(cameraContext.getContext())) {
                // Same notch adjustment as updateCaptureViewLayout, so the capture view and the
                // base menu are computed from the same usable width.
                int screenWidthPixels = ScreenUtil.getScreenWidthPixels(cameraContext.getContext())
                        - (cameraContext.isHideCameraNotch() ?
                        ScreenUtil.getStatusBarHeight(cameraContext.getContext()) : 0);

                // The base menu and overlay fill everything right of the left strip used by the
                // capture view; with a usable width of 1920 and a 600 px strip, both get
                // leftMargin 600 and width 1320.
                if (flexState == 1) {
                    baseMenuLayoutLayoutParams.leftMargin = getResources().getDimensionPixelSize(
                            R.dimen.capture_and_view_mode_left_area_width);
                    baseMenuLayoutLayoutParams.rightMargin = 0;
                    baseMenuLayoutLayoutParams.topMargin = 0;
                    baseMenuLayoutLayoutParams.width = screenWidthPixels -
                            getResources().getDimensionPixelSize(
                                    R.dimen.capture_and_view_mode_left_area_width);
                    baseMenuLayoutLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                    previewOverlayLayoutLayoutParams.leftMargin =
                            getResources().getDimensionPixelSize(
                                    R.dimen.capture_and_view_mode_left_area_width);
                    previewOverlayLayoutLayoutParams.topMargin = 0;
                    previewOverlayLayoutLayoutParams.width = screenWidthPixels -

                            getResources().getDimensionPixelSize(
                                    R.dimen.capture_and_view_mode_left_area_width);
                    previewOverlayLayoutLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                    actionbarGuidelinePct = (int) getResources().getDimension(
                            R.dimen.flex_mode_capture_view_actionbar_height_landscape);
                } else {
                    // Any other landscape state puts the base menu in the bottom-right quarter,
                    // inset by a right margin; with 1920 x 1080 and a 40 px margin it gets
                    // topMargin 540, leftMargin 960, width 920 and height 540.
                    baseMenuLayoutLayoutParams.topMargin =
                            ScreenUtil.getScreenHeightPixels(cameraContext.getContext()) / 2;
                    baseMenuLayoutLayoutParams.width = screenWidthPixels / 2 -
                            getResources().getDimensionPixelSize(
                                    R.dimen.flex_mode_landscape_base_ui_right_margin);
                    baseMenuLayoutLayoutParams.height =
                            ScreenUtil.getScreenHeightPixels(cameraContext.getContext()) / 2;
                    baseMenuLayoutLayoutParams.leftMargin =
                            screenWidthPixels / 2;
                    baseMenuLayoutLayoutParams.rightMargin = getResources().getDimensionPixelSize(
                            R.dimen.flex_mode_landscape_base_ui_right_margin);

                    // The overlay spans the full width but only the top half of the height, so it
                    // stays above the base menu placed in the bottom half.
                    previewOverlayLayoutLayoutParams.leftMargin = 0;
                    previewOverlayLayoutLayoutParams.topMargin = 0;
                    previewOverlayLayoutLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    previewOverlayLayoutLayoutParams.height =
                            ScreenUtil.getScreenHeightPixels(cameraContext.getContext()) / 2;

                    actionbarGuidelinePct = getResources().getDimensionPixelSize(
                            R.dimen.flex_mode_landscape_base_ui_top_margin);
                }
            } else {
                // Portrait places both roots in the right half at full height; a 1080 px wide
                // screen gives leftMargin 540 and width 540.
                baseMenuLayoutLayoutParams.leftMargin =
                        ScreenUtil.getScreenWidthPixels(cameraContext.getContext()) / 2;
                baseMenuLayoutLayoutParams.rightMargin = 0;
                baseMenuLayoutLayoutParams.topMargin = 0;
                baseMenuLayoutLayoutParams.width =
                        ScreenUtil.getScreenWidthPixels(cameraContext.getContext()) / 2;
                baseMenuLayoutLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                previewOverlayLayoutLayoutParams.leftMargin =
                        ScreenUtil.getScreenWidthPixels(cameraContext.getContext()) / 2;
                previewOverlayLayoutLayoutParams.topMargin = 0;
                previewOverlayLayoutLayoutParams.width =
                        ScreenUtil.getScreenWidthPixels(cameraContext.getContext()) / 2;
                previewOverlayLayoutLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                // The preview's top margin is added unless the camera notch is hidden; for example
                // a 56 px action bar plus a 24 px margin gives a guideline at 80 px.
                actionbarGuidelinePct = (int) getResources().getDimension(R.dimen.actionbar_height)
                        + ((!cameraContext.isHideCameraNotch()) ?
                        (int) getResources().getDimension(R.dimen.preview_base_top_margin) : 0);
            }
        }

        // Both guidelines get the same offset so the base menu's action bar and the overlay's
        // action bar line up.
        actionbarGuideline.setGuidelineBegin(actionbarGuidelinePct);
        previewOverlayActionbarGuideline.setGuidelineBegin(actionbarGuidelinePct);

        baseMenuLayout.setLayoutParams(baseMenuLayoutLayoutParams);
        previewOverlayLayout.setLayoutParams(previewOverlayLayoutLayoutParams);

        // The capture view is resized in the same pass so it sits beside or below the regions
        // assigned above.
        if (FoldUtil.isCaptureAndViewSupported(getContext())) {
            updateCaptureViewLayout(flexState);
        }
    }

    /**
     * Does nothing while the maker is launched; otherwise either reports a newly installed package
     * or picks the sticker to show, preferring the intent's explicit sticker, then the last saved
     * selection, then the default.
     */
    public void updateStickerId(Intent intent, boolean isMakerLaunched) {
        if (isMakerLaunched) {
            Log.d(TAG, "updateStickerId : Return, Maker mode is launched.");
            return;
        }
        try {
            final String refreshNewEmoji = intent.getStringExtra(
                    "key_refresh_new_package_installed");
            // A refresh extra takes priority: the panel is told about the new package and no
            // sticker selection is made in this call.
            if (refreshNewEmoji != null) {
                EmojiPanelContract.Presenter emojiPresenter =
                        getPresenter(EmojiPanelContract.Presenter.class);
                emojiPresenter.setNewEmojiInstalled(refreshNewEmoji);
            } else {
                // Without loaded plug-in stickers there is nothing to look up, so the selection is
                // left unchanged.
                if (!PlugInStickerLoader.isStickerLoaded()) {
                    Log.d(TAG, "updateStickerId : Return, " +
                            "PlugInStickerLoader is unloaded.");
                    return;
                }

                Log.d(TAG, "updateStickerId");
                String packageName;
                String stickerName;

                // get sticker from intent
                packageName = intent.getStringExtra("package_name");
                stickerName = intent.getStringExtra("sticker_name");

                if (packageName != null && stickerName != null) {
                    Log.v(TAG, "initializeSticker : specific sticker package = " + packageName +
                            " / sticker = " + stickerName);

                    // The explicit sticker extras are removed once read so a later call with the
                    // same intent falls back to the saved selection instead of reapplying them.
                    intent.removeExtra("package_name");
                    intent.removeExtra("sticker_name");
                } else {
                    // When launchCreateEmoji is set the saved selection is skipped, so both names
                    // stay null and the default id 1 is chosen below.
                    boolean launchCreateEmoji =
                            intent.getBooleanExtra("launchCreateEmoji", false);
                    String stickerInfo = null;
                    if (!launchCreateEmoji) {
                        stickerInfo = SharedPreferencesHelper.loadPreferences(getContext(),
                                Constants.PREF_KEY_SELECTED_STICKER_INFO, (String) null);
                    }
                    if (stickerInfo != null) {
                        // The saved preference holds the package and sticker names joined by a
                        // colon, split back into its two parts here.
                        String[] info = stickerInfo.split(":");

                        packageName = info[0];
                        stickerName = info[1];

                        Log.v(TAG, "initializeSticker : last used sticker package = " + packageName
                                + " / sticker = " + stickerName);
                    }
                }

                if (packageName != null && stickerName != null) {
                    PlugInStickerStorage.StickerItem stickerItem =
                            PlugInStickerStorage.getStickerItem(packageName, stickerName);
                    // An unknown sticker selects panel position 1, while the other fallbacks below
                    // select sticker id 1.
                    if (stickerItem == null) {
                        Log.v(TAG, "initializeSticker failed : " + packageName + ", " +
                                stickerName);
                        selectEmojiPanelPosition(1);
                    } else if (stickerItem.isPreload) {
                        Log.v(TAG, "initializeSticker : set preload sticker id = " + stickerItem.id);
                        selectEmojiPanelPositionById(stickerItem.id);
                    } else {
                        String packagePath = StickerUtil.getStickerRootPath(
                                stickerItem.packageName, stickerItem.type);
                        if (new File(packagePath).exists()) {
                            Log.v(TAG, "initializeSticker : set install sticker id = "
                                    + stickerItem.id);
                            selectEmojiPanelPositionById(stickerItem.id);
                        } else {
                            Log.v(TAG, "initializeSticker : failed = " + stickerItem.packageName
                                    + " is invalid package");
                            selectEmojiPanelPositionById(1);
                        }
                    }
                } else {
                    selectEmojiPanelPositionById(1);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "EmojiPanelContract.Presenter isn't started : " + e.getMessage());
        }
    }

    /**
     * Asks the bottom panel presenter to refresh its thumbnail; throws IllegalArgumentException if
     * presenters were never built.
     */
    public void updateThumbnail() {
        EmojiBottomPanelContract.Presenter emojiBottomPanelPresenter =
                getPresenter(EmojiBottomPanelContract.Presenter.class);
        emojiBottomPanelPresenter.updateThumbnail();
    }
}
