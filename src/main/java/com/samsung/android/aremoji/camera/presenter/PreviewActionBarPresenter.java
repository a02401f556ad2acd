/*
 * Keeps the preview action bar's sub-screen button and capture-and-view button in step with camera
 * settings, flex state, timer and recording events, and display rotation. start() registers this
 * presenter with the settings store (per key, behind feature flags), a local configuration
 * broadcast, the flex state manager and the default EventBus. stop() must undo exactly the same
 * registrations. Button clicks flip the stored setting, post a PresenterEvents event and send an
 * analytics log. Visibility is worked out from the current settings, the flex state and the
 * shutter timer each time a callback arrives.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.util.Log;

import com.samsung.android.aremoji.camera.contract.PreviewActionBarContract;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogIdMap;
import com.samsung.android.aremoji.common.logging.SamsungAnalyticsLogUtil;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.samsung.android.camera.feature.Feature;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreviewActionBarPresenter extends AbstractPresenter<PreviewActionBarContract.View> implements
        PreviewActionBarContract.Presenter, CameraSettings.CameraSettingChangedListener,
        CameraFlexStateManager.FlexStateChangedListener {
    private static final String TAG = "PreviewActionBarPresenter";
    /**
     * Cached value from the last onFlexStateChanged; it starts at NONE, so the first callback
     * carrying any other state is processed. The CREATE_MODE branch reads this cache rather than
     * asking the manager.
     */
    private int flexState = CameraFlexStateManager.NONE;
    /**
     * -1 means no rotation seen yet; stop() resets it, so after a restart the first configuration
     * broadcast always counts as a change and refreshes the layout direction.
     */
    private int lastDisplayRotation = -1;

    /**
     * Registered only when SUPPORT_SUB_SCREEN_PRESENTATION is set. It relays out only on a real
     * rotation change: with last 1 and current 3 it updates and stores 3, while a second broadcast
     * at 3 is skipped.
     */
    BroadcastReceiver configurationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.d(TAG, "onReceive: action = " + action);
            if (action == null) {
                return;
            }

            switch (action) {
                case EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED:
                    int currentRotation = ScreenUtil.getDisplayRotation(mCameraContext.getActivity());
                    if (lastDisplayRotation != currentRotation) {
                        mView.updateLayoutDirection();
                        lastDisplayRotation = currentRotation;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public PreviewActionBarPresenter(CameraContext cameraContext, Engine cameraEngine, PreviewActionBarContract.View view) {
        super(cameraContext, cameraEngine, view);
    }

    @Override
    public void handleCaptureAndViewButtonClicked() {
        // ON switches to OFF and logs "0"; any other value switches to ON and logs "1", so the
        // logged value is the new state.
        if (mCameraSettings.getCaptureAndViewMode() == CameraSettings.CAPTURE_AND_VIEW_MODE_ON) {
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_CAPTURE_AND_VIEW_BUTTON, "0");
            mCameraSettings.setCaptureAndViewMode(CameraSettings.CAPTURE_AND_VIEW_MODE_OFF);
        } else {
            SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_CAPTURE_AND_VIEW_BUTTON, "1");
            mCameraSettings.setCaptureAndViewMode(CameraSettings.CAPTURE_AND_VIEW_MODE_ON);
        }
        // The event is posted after the new mode is stored, so subscribers reading the setting see
        // the updated value; the flex manager is notified last.
        PresenterEvents.postEvent(PresenterEvents.Event.EVENT_CAPTURE_VIEW_BUTTON_CLICKED);
        mCameraContext.getFlexStateManager().handleCaptureAndViewButtonClickEvent();

    }

    @Override
    public void handleSubScreenButtonClicked() {
        boolean isSubscreenPresentation = (mCameraSettings.getSubScreenPresentationSetting() == CameraSettings.SUB_SCREEN_PRESENTATION_ON);
        // The icon is set from the negated old value before the write, so it already shows the
        // state being switched to.
        mView.changeSubScreenButtonIcon(!isSubscreenPresentation);
        mCameraSettings.setSubScreenPresentationSetting(isSubscreenPresentation ? CameraSettings.SUB_SCREEN_PRESENTATION_OFF : CameraSettings.SUB_SCREEN_PRESENTATION_ON);
        PresenterEvents.postEvent(PresenterEvents.Event.EVENT_COVER_SCREEN_BUTTON_CLICKED);
        // The setting is read back after the write, so analytics records the new value.
        SamsungAnalyticsLogUtil.sendSALog(SamsungAnalyticsLogIdMap.EVENT_COVER_SCREEN, String.valueOf(mCameraSettings.getSubScreenPresentationSetting()));
    }

    @Override
    public void onCameraSettingChanged(CameraSettings.Key key, int value) {
        Log.v(TAG, "onCameraSettingChanged : key = " + key.name() + ", value = " + value);
        // Only CAMERA_FACING and CREATE_MODE are registered in start(); any other key falls
        // through the switch untouched.
        switch (key) {
            case CAMERA_FACING:
                // Any facing other than back hides the button; back shows it again and restores
                // the icon from the stored presentation setting.
                if (value != CameraSettings.CAMERA_FACING_BACK) {
                    mView.showSubScreenButton(false);
                } else {
                    mView.showSubScreenButton(true);
                    mView.changeSubScreenButtonIcon(mCameraSettings.getSubScreenPresentationSetting() == CameraSettings.SUB_SCREEN_PRESENTATION_ON);
                }
                break;
            case CREATE_MODE:
                // Hidden while the cached flexState is FLEX_MODE or create mode is ON; the flex
                // layout is refreshed with the cached state either way.
                mView.showCaptureAndViewButton((flexState != CameraFlexStateManager.FLEX_MODE) && (value != CameraSettings.CREATE_MODE_ON));
                mView.refreshFlexModeLayout(flexState);
                break;
        }
    }


    @Override
    public void onFlexStateChanged(int flexState, Rect windowLayoutRect) {
        Log.v(TAG, "onFlexStateChanged : flexState = " + flexState);

        // Repeated notifications of the same state are dropped, and the new state is cached before
        // the view is updated.
        if (this.flexState == flexState) {
            return;
        }

        this.flexState = flexState;

        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            mView.handleFlexModeChanged(flexState, windowLayoutRect);
            // The capture-and-view button stays hidden in flex state 2 and in create mode.
            if (mCameraContext.getFlexStateManager().getFlexState() == CameraFlexStateManager.FLEX_MODE
                    || mCameraSettings.getCreateMode() == CameraSettings.CREATE_MODE_ON) {
                mView.showCaptureAndViewButton(false);
            } else if (!mEngine.getShutterTimerManager().isTimerRunning()) {
                mView.showCaptureAndViewButton(true);
            }
        }
    }

    /**
     * Delivered on the main thread, and only between start() and stop(), while this presenter is
     * registered with the default bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PresenterEvents.Event event) {
        Log.d(TAG, "Event occurred: " + event);

        switch (event) {
            case EVENT_SHOW_RECORDING_PANEL:
                // The sub-screen button is touched only for the back camera, because
                // onCameraSettingChanged keeps it hidden for other facings.
                if (mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_BACK) {
                    mView.showSubScreenButton(false);
                }
                break;
            // Each of these endings restores both buttons, except that the capture-and-view button
            // stays hidden while the manager reports FLEX_MODE.
            case EVENT_HIDE_RECORDING_PANEL:
            case EVENT_RECORDING_TIMER_CANCELED:
            case EVENT_CAPTURE_TIMER_CANCELED:
            case EVENT_CAPTURE_TIMER_FINISHED:
                if (mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_BACK) {
                    mView.showSubScreenButton(true);
                }
                if (mCameraContext.getFlexStateManager().getFlexState() != CameraFlexStateManager.FLEX_MODE) {
                    mView.showCaptureAndViewButton(true);
                }
                break;
            // Only the capture-and-view button is restored here; the sub-screen button is left as
            // it is.
            case EVENT_RECORDING_TIMER_FINISHED:
                if (mCameraContext.getFlexStateManager().getFlexState() != CameraFlexStateManager.FLEX_MODE) {
                    mView.showCaptureAndViewButton(true);
                }
                break;
            case EVENT_RECORDING_TIMER_STARTED:
            case EVENT_CAPTURE_TIMER_STARTED:
                if (mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_BACK) {
                    mView.showSubScreenButton(false);
                }
                mView.showCaptureAndViewButton(false);
                break;
        }
    }

    @Override
    public void start() {
        if (Feature.SUPPORT_SUB_SCREEN_PRESENTATION) {
            mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.CAMERA_FACING, this);
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED);
            EmojiLocalBroadcastManager.register(mCameraContext.getContext(), configurationReceiver, intentFilter);
            mView.updateLayoutDirection();
        }
        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.CREATE_MODE, this);
        }
        mCameraContext.getFlexStateManager().registerFlexStateChangedListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void stop() {
        if (Feature.SUPPORT_SUB_SCREEN_PRESENTATION) {
            mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.CAMERA_FACING, this);
            EmojiLocalBroadcastManager.unregister(mCameraContext.getContext(), configurationReceiver);
            lastDisplayRotation = -1;
        }
        if (Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW) {
            mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.CREATE_MODE, this);
        }
        mCameraContext.getFlexStateManager().unregisterFlexStateChangedListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isCreateMode() {
        return (mCameraSettings.getCreateMode() == CameraSettings.CREATE_MODE_ON);
    }


}
