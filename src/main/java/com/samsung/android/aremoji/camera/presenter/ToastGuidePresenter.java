/*
 * Drives the toast guide view from camera activity by turning each incoming signal into a show,
 * hide or layout call on the view. The signals are setting changes, EventBus messages,
 * multi-avatar support changes, flex state changes, preview layout and transition changes, and
 * configuration broadcasts. start() registers every one of these sources and stop() removes the
 * same set, so the two must be called in pairs. A second start() without stop() would make the
 * greenrobot EventBus registration throw, because the subscriber is already registered.
 * lastRotation is shared between the configuration receiver and stop().
 */
package com.samsung.android.aremoji.camera.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.util.Log;

import com.samsung.android.aremoji.camera.contract.ToastGuideContract;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.PreviewLayoutManager;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.samsung.android.camera.feature.Feature;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ToastGuidePresenter extends AbstractPresenter<ToastGuideContract.View> implements ToastGuideContract.Presenter,
        CameraSettings.CameraSettingChangedListener, CameraFlexStateManager.FlexStateChangedListener,
        PreviewLayoutManager.PreviewLayoutChangedListener, PreviewLayoutManager.PreviewTransitionStateListener,
        Engine.MultiAvatarStateListener {
    private static final String TAG = "ToastGuidePresenter";
    /**
     * A value of -1 means no configuration broadcast has been handled since the last stop(), so
     * the first broadcast with any other rotation refreshes the layout direction.
     */
    private int lastRotation = -1;

    public ToastGuidePresenter(CameraContext cameraContext, Engine engine, ToastGuideContract.View view) {
        super(cameraContext, engine, view);
    }

    /**
     * Reads a boolean preference that defaults to false. If the flag is still unset, shows the
     * tips toast and then stores true, so each later call does nothing. The toast is shown before
     * the flag is saved.
     */
    private void showMultiAvatarTipsOnce() {
        if (!SharedPreferencesHelper.loadPreferences(mCameraContext.getContext(),
                Constants.PREF_KEY_MULTI_AVATAR_POPUP_GUIDE_FIRST_RECOG, false)) {
            mView.showCameraToastGuide(ToastGuideContract.ToastGuideType.MULTI_AVATAR_TIPS_TOAST_GUIDE);
            SharedPreferencesHelper.savePreferences(mCameraContext.getContext(),
                    Constants.PREF_KEY_MULTI_AVATAR_POPUP_GUIDE_FIRST_RECOG, true);
        }
    }

    @Override
    public void onCameraSettingChanged(CameraSettings.Key key, int value) {
        Log.d(TAG, "onCameraSettingChanged : key = " + key.name() + ", value = " + value);
        switch (key) {
            case AR_EMOJI_MODE, STICKER -> {
                // A mode or sticker change closes the manually closed toast only while the tips
                // toast is on screen; a facing change hides every guide.
                if (mView.isTipsToastGuideShown()) {
                    mView.hideManualCloseToastGuide();
                }
            }
            case CAMERA_FACING -> mView.hideAllCameraToastGuide();
            default -> {
            }
        }
    }

    /**
     * MAIN thread mode makes every view call below run on the main thread, whatever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PresenterEvents.Event event) {
        Log.d(TAG, "Event occurred: " + event);
        switch (event) {
            // Any capture timer, recording, filter or preview-touch event clears all guides so
            // they don't overlay the action.
            case EVENT_CAPTURE_TIMER_STARTED, EVENT_RECORDING_TIMER_STARTED, EVENT_SHOW_RECORDING_PANEL, EVENT_FILTER_OPEN,
                 EVENT_PREVIEW_TOUCH -> mView.hideAllCameraToastGuide();

            case EVENT_COVER_SCREEN_BUTTON_CLICKED -> {
                // The cover-screen toast appears only when create mode is off, and its ON or OFF
                // variant follows the sub-screen presentation setting.
                if (mCameraSettings.getCreateMode() == CameraSettings.CREATE_MODE_OFF) {
                    mView.showCameraToastGuide(mCameraSettings.getSubScreenPresentationSetting() == CameraSettings.SUB_SCREEN_PRESENTATION_ON ?
                            ToastGuideContract.ToastGuideType.COVER_SCREEN_TOAST_GUIDE_ON :
                            ToastGuideContract.ToastGuideType.COVER_SCREEN_TOAST_GUIDE_OFF);
                }
            }
            default -> {
            }
        }
    }

    @Override
    public void onMultiAvatarModeChanged(boolean isSupported) {
        // Skips while recording, while the shutter timer runs, or when a tips toast is already
        // visible. In these cases the preference stays unset, so the tips can still appear on a
        // later call.
        if (mCameraContext.isRecording() || mEngine.getShutterTimerManager().isTimerRunning()
                || mView.isTipsToastGuideShown()) {
            return;
        }

        if (isSupported) {
            showMultiAvatarTipsOnce();
        }
    }

    @Override
    public void onPreviewTransitionState(PreviewLayoutManager.TransitionState transitionState,
                                         Rect src, Rect dst) {
        // Only the TRANSIT state is forwarded, and the view gets the source rect; every other
        // state is ignored.
        if (transitionState.equals(PreviewLayoutManager.TransitionState.TRANSIT)) {
            mView.onPreviewLayoutChanged(src);
        }
    }

    @Override
    public void start() {
        // Listeners are all registered before updateLayoutDirection(), so the view's first layout
        // pass is not missed by a change arriving in between.
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.AR_EMOJI_MODE, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.STICKER, this);
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.CAMERA_FACING, this);
        mCameraContext.getFlexStateManager().registerFlexStateChangedListener(this);
        mCameraContext.getPreviewManager().registerPreviewLayoutChangedListener(this);
        mCameraContext.getPreviewManager().registerPreviewTransitionStateListener(this);

        EventBus.getDefault().register(this);

        // The multi-avatar listener is attached only when the feature flag is set, and stop()
        // checks the same flag before detaching it.
        if (Feature.SUPPORT_MULTI_AVATAR) {
            mEngine.registerMultiAvatarStateListener(this);
        }

        IntentFilter configurationFilter = new IntentFilter();
        configurationFilter.addAction(EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED);
        EmojiLocalBroadcastManager.register(mCameraContext.getContext(), configurationReceiver, configurationFilter);

        mView.updateLayoutDirection();
    }

    @Override
    public void stop() {
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.AR_EMOJI_MODE, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.STICKER, this);
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.CAMERA_FACING, this);
        mCameraContext.getFlexStateManager().unregisterFlexStateChangedListener(this);
        mCameraContext.getPreviewManager().unregisterPreviewLayoutChangedListener(this);
        mCameraContext.getPreviewManager().unregisterPreviewTransitionStateListener(this);

        EventBus.getDefault().unregister(this);

        if (Feature.SUPPORT_MULTI_AVATAR) {
            mEngine.unregisterMultiAvatarStateListener(this);
        }

        EmojiLocalBroadcastManager.unregister(mCameraContext.getContext(), configurationReceiver);
        // Resetting here makes the next start's first broadcast compare against -1 rather than a
        // stale rotation.
        lastRotation = -1;
    }

    /**
     * The same receiver instance is used by both register and unregister, which is what lets
     * stop() detach it.
     */
    BroadcastReceiver configurationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: action = " + action);
            // A broadcast without an action is ignored.
            if (action == null) {
                return;
            }
            if (action.equals(EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED)) {
                int rotation = ScreenUtil.getDisplayRotation(mCameraContext.getActivity());
                // Only a rotation change triggers a refresh. For example, with lastRotation -1 and
                // rotation 1 the view updates and 1 is stored, and a later broadcast that still
                // reads 1 is skipped.
                if (lastRotation != rotation) {
                    mView.updateLayoutDirection();
                    lastRotation = rotation;
                }
            }
        }
    };

    @Override
    public Rect getCameraPreviewRect() {
        return mCameraContext.getPreviewManager().calculatePreviewLayoutRect(
                mCameraContext.getCameraSettings().getPreviewRatio());
    }

    @Override
    public void onFlexStateChanged(int flexState, Rect previewRect) {
        mView.handleFlexModeChanged(flexState, previewRect);
    }

    /**
     * Layout changes carry no rect, so a fresh one is computed from the current preview ratio.
     */
    @Override
    public void onPreviewLayoutChanged() {
        mView.onPreviewLayoutChanged(getCameraPreviewRect());
    }
}
