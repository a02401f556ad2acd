/*
 * Drives the camera's quick-settings bar: it turns button clicks into CameraSettings writes,
 * analytics logs and bus events, and it redraws the bar's timer, ratio and filter images when
 * settings, the fold (flex) state, presenter bus events or local broadcasts change. start()
 * registers this object with CameraSettings for ten keys, with the flex-state manager, with the
 * default EventBus and with a local broadcast receiver, and stop() undoes each of these, so any
 * new listener must be added in both places. A main-looper handler keeps at most one pending
 * MSG_HIDE_SUB_VIEW, which closes the timer or ratio sub-view three seconds after the last click;
 * hiding events and stop() clear it. The last seen flex state and display rotation are cached so
 * that repeated reports are skipped.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.samsung.android.aremoji.camera.contract.QuickSettingsContract;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.RecordingManager;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.samsung.android.camera.feature.Feature;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuickSettingsPresenter extends AbstractPresenter
        <QuickSettingsContract.View> implements QuickSettingsContract.Presenter
        , CameraSettings.CameraSettingChangedListener
        , CameraFlexStateManager.FlexStateChangedListener {
    private final static String TAG = "QuickSettingsPresenter";

    /**
     * Created with the presenter and reused across start/stop cycles; stop() empties its queue but
     * keeps the instance.
     */
    private final MainHandler mainHandler = new MainHandler(this);

    private final static int MSG_HIDE_SUB_VIEW = 1;

    /**
     * Auto-hide delay in milliseconds: the sub-view closes 3000 ms after the most recent timer or
     * ratio click.
     */
    private final static long SUB_VIEW_SHOWING_DURATION = 3000;

    /**
     * Last flex state handled by onFlexStateChanged; starting at NONE means a first report of NONE
     * is dropped as unchanged.
     */
    private int flexState = CameraFlexStateManager.NONE;
    /**
     * Cached rotation compared by the configuration receiver; -1 is restored by stop(), so after a
     * restart the first broadcast compares against -1 rather than a stale rotation.
     */
    private int displayRotation = -1;

    public QuickSettingsPresenter(final CameraContext cameraContext,
                                  final Engine engine,
                                  final QuickSettingsContract.View quickSettingsView) {
        super(cameraContext, engine, quickSettingsView);
    }

    @Override
    public void handleQuickSettingButtonClicked(QuickSettingsContract.QuickSettingId itemId) {
        // Every click is ignored while recording, so no sub-view timer, log or settings screen is
        // started.
        if (mCameraContext.isRecording()) {
            return;
        }

        switch (itemId) {
            case SETTING: {
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_SETTING_BUTTON);
                mCameraContext.getCommandReceiver().onLaunchSettingsActivity();
                break;
            }
            case TIMER:
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_TIMER);
                // The auto-hide is armed only when neither a screen reader nor TalkBack is active,
                // so with those services on the timer never closes the sub-view.
                if (!Util.isScreenReaderActive(mCameraContext.getContext())
                        && !Util.isTalkBackServiceActive(mCameraContext.getContext())) {
                    // Removing before sending keeps at most one pending hide, so each click
                    // restarts the full 3000 ms window instead of stacking hides.
                    mainHandler.removeMessages(MSG_HIDE_SUB_VIEW);
                    mainHandler.sendEmptyMessageDelayed(MSG_HIDE_SUB_VIEW, SUB_VIEW_SHOWING_DURATION);
                }
                break;
            case RATIO:
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_RATIO);
                if (!Util.isScreenReaderActive(mCameraContext.getContext())
                        && !Util.isTalkBackServiceActive(mCameraContext.getContext())) {
                    mainHandler.removeMessages(MSG_HIDE_SUB_VIEW);
                    mainHandler.sendEmptyMessageDelayed(MSG_HIDE_SUB_VIEW, SUB_VIEW_SHOWING_DURATION);
                }
                break;
            case FILTER:
                SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_FILTER_EFFECT);
                // The filter panel opens through the bus; while started, this presenter also
                // receives EVENT_FILTER_OPEN in onMessageEvent and hides the bar.
                PresenterEvents.postEvent(PresenterEvents.Event.EVENT_FILTER_OPEN);
                break;
        }
    }

    @Override
    public void handleRatioButtonClicked(int ratio) {
        // No-op in MODE_PLAY, and also when the chosen ratio equals the one already stored for the
        // current facing, so re-selecting the active ratio does not rebuild the preview.
        if (mCameraSettings.getArEmojiMode() == CameraSettings.MODE_PLAY) {
            return;
        } else if (mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_BACK
                && ratio == mCameraSettings.getBackPreviewRatio()) {
            return;
        } else if (mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT
                && ratio == mCameraSettings.getFrontPreviewRatio()) {
            return;
        }

        mView.setRatioImage(ratio);
        // Ratio is stored per facing; any facing other than FRONT writes the back value.
        if (mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT) {
            mCameraSettings.setFrontPreviewRatio(ratio);
        } else {
            mCameraSettings.setBackPreviewRatio(ratio);
        }

        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_SELECT_RATIO, String.valueOf(ratio));

        // Order matters to the caller chain: the ratio is stored first, then the animation is
        // prepared with the layout rect computed for the new ratio, then the engine reconnects.
        mCameraContext.preparePreviewAnimation(CameraSettings.PreviewAnimationType.PREVIEW_RATIO_CHANGE, mCameraContext.getPreviewManager().calculatePreviewLayoutRect(ratio));
        mEngine.reconnectMaker();
    }

    @Override
    public void handleTimerButtonClicked(int timer) {
        if (mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT) {
            mCameraSettings.setFrontTimer(timer);
        } else {
            mCameraSettings.setBackTimer(timer);
        }

        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_SELECT_TIMER, String.valueOf(timer));
    }

    /**
     * True only when the engine is PREVIEWING, nothing is capturing, no picture is saving and the
     * recording manager is IDLE; only the capturing case also shows a toast.
     */
    @Override
    public boolean isQuickSettingItemOperationAvailable() {
        if (!mEngine.isCurrentState(Engine.State.PREVIEWING)) {
            Log.w(TAG, "Not supported engine state. Return false.");
            return false;
        }

        if (mCameraContext.isCapturing()) {
            mView.showProcessingToast();
            Log.w(TAG, "Now is capturing. Return false.");
            return false;
        }

        if (mEngine.isPictureSaving()) {
            Log.w(TAG, "Now picture is saving. Return false.");
            return false;
        }

        if (mEngine.getRecordingManager().getRecordingState() != RecordingManager.RecordingState.IDLE) {
            Log.w(TAG, "Recording state is not idle. Return false.");
            return false;
        }

        return true;
    }

    @Override
    public boolean onBackKey() {
        // Back closes an open timer or ratio sub-view and consumes the key; otherwise false is
        // returned so the caller handles it.
        if (mView.isTimerSettingViewVisible() || mView.isRatioSettingViewVisible()) {
            mView.hideSubView(true);
            return true;
        }

        return false;
    }

    @Override
    public void onCameraSettingChanged(CameraSettings.Key key, int value) {
        Log.v(TAG, "onCameraSettingChanged : key = " + key.name() + ", value = " + value);
        // Read once; a timer change for the facing that is not active is ignored here, so only the
        // active facing's timer redraws the image.
        int cameraFacing = mCameraSettings.getCameraFacing();

        switch (key) {
            case AR_EMOJI_MODE:
                // In MODE_PLAY the ratio button is disabled, matching handleRatioButtonClicked,
                // which ignores clicks in that mode.
                mView.setRatioImage(mCameraSettings.getPreviewRatio());

                if (value == CameraSettings.MODE_PLAY) {
                    mView.disableRatioButton();
                } else {
                    mView.enableRatioButton();
                }
                break;
            case CAMERA_FACING:
                // The sub-view closes with true only when create mode is off and nothing is
                // recording; all three images are then redrawn because timer, ratio and filter are
                // each stored per facing.
                mView.hideSubView(mCameraSettings.getCreateMode() != CameraSettings.CREATE_MODE_ON && !mCameraContext.isRecording());

                mView.setTimerImage(mCameraSettings.getTimer());
                mView.setRatioImage(mCameraSettings.getPreviewRatio());
                mView.setFilterImage(mCameraSettings.getFilterId());
                break;
            case BACK_TIMER:
                if (cameraFacing == CameraSettings.CAMERA_FACING_BACK) {
                    mView.setTimerImage(value);
                }
                break;
            case FRONT_TIMER:
                if (cameraFacing == CameraSettings.CAMERA_FACING_FRONT) {
                    mView.setTimerImage(value);
                }
                break;
            case CREATE_MODE:
                // Entering create mode hides the bar and sub-view and drops any pending auto-hide;
                // leaving it refreshes the ratio image before the bar is shown.
                if (value == CameraSettings.CREATE_MODE_ON) {
                    mView.hideSubView(false);
                    mView.hideView();
                    mainHandler.removeMessages(MSG_HIDE_SUB_VIEW);
                } else {
                    mView.setRatioImage(mCameraSettings.getPreviewRatio());
                    mView.showView();
                }
                break;
            case FILTER_BACK:
            case FILTER_FRONT:
                mView.setFilterImage(value);
                break;
            case STICKER:
                // With no sticker, the create sticker or a downloadable character, the filter
                // image is forced to FILTER_NONE and its button disabled; otherwise the stored
                // filter id is shown.
                if (value == CameraSettings.STICKER_NONE || value == CameraSettings.STICKER_CREATE || mCameraSettings.isCharacterDownloadable(value)) {
                    mView.setFilterImage(CameraSettings.FILTER_NONE);
                    mView.disableFilterButton();
                } else {
                    mView.enableFilterButton();
                    mView.setFilterImage(mCameraSettings.getFilterId());
                }
                break;
        }
    }

    @Override
    public void onFlexStateChanged(int flexState, Rect rect) {
        Log.v(TAG, "onFlexStateChanged : flexState = " + flexState);
        // Same state again returns before anything is redrawn.
        if (this.flexState == flexState) {
            return;
        }

        this.flexState = flexState;

        // With this feature the view relayouts and every image and enable state is rebuilt,
        // repeating the AR_EMOJI_MODE and STICKER rules from onCameraSettingChanged; keep the two
        // in step.
        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            mView.handleFlexModeChanged(flexState, rect);
            mView.setTimerImage(mCameraSettings.getTimer());
            mView.setRatioImage(mCameraSettings.getPreviewRatio());

            if (mCameraSettings.getArEmojiMode() == CameraSettings.MODE_PLAY) {
                mView.disableRatioButton();
            } else {
                mView.enableRatioButton();
            }

            int stickerId = mCameraSettings.getStickerId();
            if (stickerId == CameraSettings.STICKER_NONE || stickerId == CameraSettings.STICKER_CREATE || mCameraSettings.isCharacterDownloadable(stickerId)) {
                mView.setFilterImage(CameraSettings.FILTER_NONE);
                mView.disableFilterButton();
            } else {
                mView.enableFilterButton();
                mView.setFilterImage(mCameraSettings.getFilterId());
            }
        } else {
            // Without the feature, an unfinished position animation or a hidden bar cancels the
            // animation and sets the layout params directly, true when the state is not NONE; a
            // hidden bar stops there, a visible one goes on to handleFlexModeChanged.
            if (!mView.isQuickSettingPosChangeAnimationFinished() || !mView.isVisible()) {
                Log.v(TAG, "tableModeLayoutChange animation canceled");
                mView.cancelQuickSettingsPosChangeAnimation();
                mView.setQuickSettingLayoutParam(flexState != CameraFlexStateManager.NONE);

                if (!mView.isVisible()) {
                    return;
                }
            }

            mView.handleFlexModeChanged(flexState, rect);
        }
    }

    /**
     * Delivered on the main thread, and only between start() and stop() while registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PresenterEvents.Event event) {
        Log.d(TAG, "Event occurred: " + event);
        switch (event) {
            // Recording panel, capture timer and recording timer all hide the bar and its sub-view
            // and cancel the pending auto-hide.
            case EVENT_SHOW_RECORDING_PANEL:
            case EVENT_CAPTURE_TIMER_STARTED:
            case EVENT_RECORDING_TIMER_STARTED:
                mView.hideSubView(false);
                mView.hideView();
                mainHandler.removeMessages(MSG_HIDE_SUB_VIEW);
                break;
            case EVENT_FILTER_OPEN:
                mView.hideSubView(false);
                mView.hideView();
                mainHandler.removeMessages(MSG_HIDE_SUB_VIEW);
                break;
            // The matching hide, finish, cancel and close events only show the bar again; the
            // sub-view stays closed.
            case EVENT_HIDE_RECORDING_PANEL:
            case EVENT_CAPTURE_TIMER_FINISHED:
            case EVENT_CAPTURE_TIMER_CANCELED:
            case EVENT_RECORDING_TIMER_CANCELED:
            case EVENT_FILTER_CLOSE:
                mView.showView();
                break;
            // A preview touch closes the sub-view (true unless in create mode) and cancels the
            // timer, leaving the bar itself visible.
            case EVENT_PREVIEW_TOUCH:
                mView.hideSubView(mCameraSettings.getCreateMode() != CameraSettings.CREATE_MODE_ON);
                mainHandler.removeMessages(MSG_HIDE_SUB_VIEW);
                break;
        }
    }

    @Override
    public void start() {
        // Registration is per key; the list in stop() must mirror this one.
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.AR_EMOJI_MODE, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.CAMERA_FACING, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.BACK_TIMER, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.FRONT_TIMER, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.BACK_PREVIEW_RATIO, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.FRONT_PREVIEW_RATIO, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.CREATE_MODE, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.FILTER_BACK, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.FILTER_FRONT, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.STICKER, this);

        mCameraContext.getFlexStateManager().registerFlexStateChangedListener(this);
        EventBus.getDefault().register(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(EmojiLocalBroadcastManager.ACTION_UPDATE_CHECK_COMPLETED);
        EmojiLocalBroadcastManager.register(mCameraContext.getContext(), configurationReceiver, filter);

        // Refreshed once here so the view is current before any broadcast arrives.
        mView.updateLayoutDirection();
        mView.updateNewBadge();
    }

    @Override
    public void stop() {
        // Pending messages are removed before unregistering, so no delayed hide fires after
        // stop().
        mView.hideSubView(false);
        mainHandler.removeCallbacksAndMessages(null);

        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.AR_EMOJI_MODE, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.CAMERA_FACING, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.BACK_TIMER, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.FRONT_TIMER, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.BACK_PREVIEW_RATIO, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.FRONT_PREVIEW_RATIO, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.CREATE_MODE, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.FILTER_BACK, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.FILTER_FRONT, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.STICKER, this);

        mCameraContext.getFlexStateManager().unregisterFlexStateChangedListener(this);
        EventBus.getDefault().unregister(this);
        EmojiLocalBroadcastManager.unregister(mCameraContext.getContext(), configurationReceiver);

        // Reset so the next start compares the first configuration broadcast against -1.
        displayRotation = -1;
    }

    /**
     * Holds the presenter through a WeakReference, so a queued hide message does not keep it
     * reachable; once it is collected the message does nothing.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<QuickSettingsPresenter> presenterRef;

        private MainHandler(final QuickSettingsPresenter presenter) {
            // Bound to the main looper so hideSubView always runs on the UI thread, whichever
            // thread sends.
            super(Looper.getMainLooper());

            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "handleMessage :: msg.what = " + msg.what);
            if (presenterRef == null) {
                return;
            }

            QuickSettingsPresenter quickSettingsPresenter = presenterRef.get();
            if (quickSettingsPresenter == null) {
                return;
            }
            if (msg.what == MSG_HIDE_SUB_VIEW) {
                quickSettingsPresenter.mView.hideSubView(true);
            }
        }
    }

    /**
     * Configuration changes update the layout direction only when the rotation differs from the
     * cached one (cached 0, now 1: update and cache 1; now 0 again later: update and cache 0);
     * update-check completion refreshes the new badge.
     */
    BroadcastReceiver configurationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: action = " + action);
            // A null action returns early, since a switch on a null String would throw
            // NullPointerException.
            if (action == null) {
                return;
            }

            switch (action) {
                case EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED:
                    // This local shadows the field; the field is read and written only through the
                    // accessors below.
                    int displayRotation = ScreenUtil.getDisplayRotation(mCameraContext.getActivity());
                    if (getDisplayRotation() != displayRotation) {
                        mView.updateLayoutDirection();
                        setDisplayRotation(displayRotation);
                    }
                    break;
                case EmojiLocalBroadcastManager.ACTION_UPDATE_CHECK_COMPLETED:
                    mView.updateNewBadge();
                    break;
            }
        }
    };

    private int getDisplayRotation() {
        return displayRotation;
    }

    private void setDisplayRotation(int displayRotation) {
        this.displayRotation = displayRotation;
    }
}
