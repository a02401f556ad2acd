/*
 * Drives a front-camera display-cutout animation: a timer animation while a capture or recording
 * countdown runs, a switch effect when the camera flips to front, and a layout refresh when the
 * screen rotates. start() checks device support once and, only if supported, registers for
 * camera-facing changes, EventBus presenter events and local configuration broadcasts. stop() uses
 * the EventBus registration as its flag, so it tears down only after a start() that actually
 * registered. Rear-camera events are ignored.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.util.SparseIntArray;

import com.samsung.android.aremoji.camera.contract.DisplayCutoutAnimationContract;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.util.CameraUtil;
import com.samsung.android.aremoji.common.FoldUtil;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;
import com.samsung.android.camera.feature.Feature;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class DisplayCutoutAnimationPresenter extends AbstractPresenter<DisplayCutoutAnimationContract.View>
        implements DisplayCutoutAnimationContract.Presenter, CameraSettings.CameraSettingChangedListener {
    private static final String TAG = "DisplayCutoutAnimationPresenter";

    /**
     * Timer setting value to the duration handed to startTimerAnimation; filled once in the
     * constructor and only read afterwards.
     */
    private final SparseIntArray timerDurations = new SparseIntArray();
    /**
     * Last display rotation acted on; -1 matches no real rotation, so the first configuration
     * broadcast after start always refreshes the layout.
     */
    private int lastRotation = -1;

    /**
     * Listens for configuration changes and refreshes the cutout layout only when the display
     * rotation really changed, so other configuration changes cause no relayout.
     */
    BroadcastReceiver configurationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: action = " + action);
            if (action == null) return;

            switch (action) {
                case EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED:
                    int currentRotation = ScreenUtil.getDisplayRotation(mCameraContext.getActivity());
                    // For example, with lastRotation 0, a broadcast at rotation 0 does nothing,
                    // while rotation 1 refreshes the layout and stores 1.
                    if (lastRotation != currentRotation) {
                        mView.refreshDisplayCutoutLayout(ScreenUtil.isDeviceLandscape(mCameraContext.getContext()));
                        lastRotation = currentRotation;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public DisplayCutoutAnimationPresenter(CameraContext cameraContext,
                                           Engine engine,
                                           DisplayCutoutAnimationContract.View view) {
        super(cameraContext, engine, view);
        // animation duration per timer setting value
        timerDurations.append(CameraSettings.TIMER_OFF, 1500);
        timerDurations.append(CameraSettings.TIMER_2S, 2000);
        timerDurations.append(CameraSettings.TIMER_5S, 5000);
        timerDurations.append(CameraSettings.TIMER_10S, 10000);
    }

    /**
     * Checks run in order and the first match wins: feature flag off or one-hand mode means
     * unsupported, an under-display camera off the sub display means supported, and otherwise the
     * display's cutout decides.
     */
    private boolean isCutoutAnimationSupported() {
        if (!Feature.SUPPORT_DISPLAY_CUTOUT_ANIMATION) return false;
        if (CameraUtil.isOneHandMode(mCameraContext.getContext())) return false;
        if (Feature.SUPPORT_UNDER_DISPLAY_CAMERA && !FoldUtil.isSubDisplay(mCameraContext.getContext()))
            return true;
        // A null display is treated as supported; only a display present without a cutout rejects.
        return mCameraContext.getActivity().getDisplay() == null ||
                mCameraContext.getActivity().getDisplay().getCutout() != null;
    }

    @Override
    public void onCameraSettingChanged(CameraSettings.Key key, int value) {
        Log.v(TAG, "onCameraSettingChanged : key = " + key.name() + ", value = " + value);
        switch (key) {
            case CAMERA_FACING:
                // Only a flip to the front camera shows the view; flipping to the back does
                // nothing here.
                if (value == CameraSettings.CAMERA_FACING_FRONT) {
                    mView.showView();
                    mView.startSwitchEffectAnimation();
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PresenterEvents.Event event) {
        Log.d(TAG, "Event occurred: " + event);
        // Rear-camera events are dropped, because the animation is front-camera only.
        if (mCameraSettings.getCameraFacing() == CameraSettings.CAMERA_FACING_BACK) {
            return;
        }
        switch (event) {
            case EVENT_CAPTURE_TIMER_STARTED:
            case EVENT_RECORDING_TIMER_STARTED:
                mView.showView();
                // SparseIntArray.get returns 0 for a timer value not added in the constructor, so
                // an unknown setting starts a zero-length animation.
                mView.startTimerAnimation(timerDurations.get(mCameraSettings.getTimer()));
                break;
            case EVENT_CAPTURE_TIMER_CANCELED:
            case EVENT_RECORDING_TIMER_CANCELED:
                mView.hideView();
                mView.stopTimerAnimation();
                break;
        }
    }

    @Override
    public void start() {
        // When unsupported nothing is registered, and stop() later sees no EventBus registration
        // and returns early.
        if (!isCutoutAnimationSupported()) return;
        mCameraSettings.registerCameraSettingChangedListener(CameraSettings.Key.CAMERA_FACING, this);
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED);
        EmojiLocalBroadcastManager.register(mCameraContext.getContext(), configurationReceiver, intentFilter);
    }

    @Override
    public void stop() {
        // Only undoes what start() registered; lastRotation goes back to -1 so the next start refreshes again.
        if (!EventBus.getDefault().isRegistered(this)) return;
        mView.hideView();
        mCameraSettings.unregisterCameraSettingChangedListener(CameraSettings.Key.CAMERA_FACING, this);
        EventBus.getDefault().unregister(this);
        EmojiLocalBroadcastManager.unregister(mCameraContext.getContext(), configurationReceiver);
        lastRotation = -1;
    }
}
