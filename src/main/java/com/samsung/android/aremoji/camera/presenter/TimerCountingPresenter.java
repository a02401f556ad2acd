/*
 * Drives the on-screen countdown for capture and recording timers. Per-second events update the
 * timer image and play tick sounds. State changes show or hide the view, start the progress wheel
 * and post the matching `PresenterEvents` event. Flex-state changes and local configuration
 * broadcasts are relayed to the view as layout updates. `start` registers with the timer manager,
 * the flex state manager and the local broadcast manager, and `stop` undoes all of it.
 * `onSecondTimerEvent`, `onTimerCanceled` and `stop` share `tickSoundPlayed`.
 */
package com.samsung.android.aremoji.camera.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.util.Log;

import com.samsung.android.aremoji.camera.contract.TimerCountingContract;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.SoundManager;
import com.samsung.android.aremoji.common.ScreenUtil;
import com.samsung.android.aremoji.common.manager.EmojiLocalBroadcastManager;

public class TimerCountingPresenter extends AbstractPresenter<TimerCountingContract.View>
        implements TimerCountingContract.Presenter,
        Engine.ShutterTimerManager.TimerEventListener,
        Engine.ShutterTimerManager.ShutterTimerStateListener,
        CameraFlexStateManager.FlexStateChangedListener {

    private static final String TAG = "TimerCountingPresenter";

    /**
     * -1 matches no real rotation, so the first configuration broadcast after `start` always
     * refreshes the layout.
     */
    private int lastDisplayRotation = -1;

    /**
     * Set once the countdown falls below 3 s, so the 2-second tick sound starts at most once per
     * countdown. It is set even when the sound was not played.
     */
    private boolean tickSoundPlayed;

    public TimerCountingPresenter(CameraContext context, Engine engine, TimerCountingContract.View view) {
        super(context, engine, view);
    }

    @Override
    public void onSecondTimerEvent(int millisUntilFinished) {
        // Trace: 5000 ms gives 5 and plays `TIMER_TICK`. 2999 gives 2, plays `TIMER_TICK_2SEC`
        // once and sets the flag. 1999 gives 1 and plays nothing. 0 clears the flag.
        int sec = millisUntilFinished / 1000;
        mView.changeTimerImage(sec);

        // For front shutter sound
        boolean isBackFacing = mCameraContext.getCameraSettings().getCameraFacing() != CameraSettings.CAMERA_FACING_FRONT;
        boolean isOnOnShutterSound = mCameraContext.getCameraSettings().getShutterSound() != CameraSettings.SHUTTER_SOUND_OFF;
        // True only when the camera facing is not front and the shutter sound setting is not off.
        boolean needPlayForFront = isBackFacing && isOnOnShutterSound;

        if (sec < 3) {
            // Only play tick sound once for the last 3 seconds
            if (!tickSoundPlayed) {
                if (needPlayForFront) {
                    mCameraContext.getSoundManager().playSound(SoundManager.SoundId.TIMER_TICK_2SEC, 0);
                }
                tickSoundPlayed = true;
            }

            // Reset tick sound flag when timer reaches zero
            if (sec == 0) {
                tickSoundPlayed = false;
            }
        } else {
            if (needPlayForFront) {
                mCameraContext.getSoundManager().playSound(SoundManager.SoundId.TIMER_TICK, 0);
            }
        }
    }

    @Override
    public void onShutterTimerStateChanged(int state, int timeRemaining) {
        // Only the cancel states hide the view; finished states just post their event, leaving the
        // view as it is.
        switch (state) {
            case CAPTURE_TIMER_STARTED:
                Log.d(TAG, "CAPTURE_TIMER_STARTED");
                mView.showView();
                // A remaining time of exactly 1500 shows the view without the progress wheel
                // animation; RECORDING_TIMER_STARTED uses the same rule.
                if (timeRemaining != Engine.ShutterTimerManager.TIMER_ONESHOT) {
                    mView.startProgressWheelAnimation(timeRemaining);
                }
                PresenterEvents.postEvent(PresenterEvents.Event.EVENT_CAPTURE_TIMER_STARTED);
                break;

            case CAPTURE_TIMER_FINISHED:
                Log.d(TAG, "CAPTURE_TIMER_FINISHED");
                PresenterEvents.postEvent(PresenterEvents.Event.EVENT_CAPTURE_TIMER_FINISHED);
                break;

            case CAPTURE_TIMER_CANCELED:
                Log.d(TAG, "CAPTURE_TIMER_CANCELED");
                mView.hideView();
                PresenterEvents.postEvent(PresenterEvents.Event.EVENT_CAPTURE_TIMER_CANCELED);
                break;

            case RECORDING_TIMER_STARTED:
                Log.d(TAG, "RECORDING_TIMER_STARTED");
                mView.showView();
                if (timeRemaining != Engine.ShutterTimerManager.TIMER_ONESHOT) {
                    mView.startProgressWheelAnimation(timeRemaining);
                }
                PresenterEvents.postEvent(PresenterEvents.Event.EVENT_RECORDING_TIMER_STARTED);
                break;

            case RECORDING_TIMER_FINISHED:
                Log.d(TAG, "RECORDING_TIMER_FINISHED");
                PresenterEvents.postEvent(PresenterEvents.Event.EVENT_RECORDING_TIMER_FINISHED);
                break;

            case RECORDING_TIMER_CANCELED:
                Log.d(TAG, "RECORDING_TIMER_CANCELED");
                mView.hideView();
                PresenterEvents.postEvent(PresenterEvents.Event.EVENT_RECORDING_TIMER_CANCELED);
                break;
        }
    }

    /**
     * Stops the 2-second sound only if it may have started, then clears the flag so the next
     * countdown can play it again.
     */
    @Override
    public void onTimerCanceled() {
        /* Stop front shutter sound */
        if (tickSoundPlayed) {
            mCameraContext.getSoundManager().stopSound(SoundManager.SoundId.TIMER_TICK_2SEC);
        }
        tickSoundPlayed = false;
    }

    @Override
    public void start() {
        mEngine.getShutterTimerManager().registerTimerEventListener(this);
        mEngine.getShutterTimerManager().registerShutterTimerStateListener(this);
        mCameraContext.getFlexStateManager().registerFlexStateChangedListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED);
        // The receiver is registered through the app's local broadcast manager and must be
        // unregistered in `stop` with the same context.
        EmojiLocalBroadcastManager.register(mCameraContext.getContext(),
                configurationReceiver, intentFilter);
    }

    @Override
    public void stop() {
        mView.hideView();

        /* Stop front shutter sound */
        if (tickSoundPlayed) {
            mCameraContext.getSoundManager().stopSound(SoundManager.SoundId.TIMER_TICK_2SEC);
        }
        tickSoundPlayed = false;

        mEngine.getShutterTimerManager().unregisterTimerEventListener(this);
        mEngine.getShutterTimerManager().unregisterShutterTimerStateListener(this);
        mCameraContext.getFlexStateManager().unregisterFlexStateChangedListener(this);
        EmojiLocalBroadcastManager.unregister(mCameraContext.getContext(), configurationReceiver);
        // Resetting the rotation makes the first configuration broadcast after the next `start`
        // refresh the layout, even if the rotation is unchanged.
        lastDisplayRotation = -1;
    }

    /**
     * Refreshes the layout only when the rotation differs from the last one seen. For example, 0
     * then 1 refreshes, while repeated broadcasts at 1 are ignored.
     */
    BroadcastReceiver configurationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "onReceive: action = " + action);
            if (action == null) {
                return;
            }

            switch (action) {
                case EmojiLocalBroadcastManager.ACTION_CONFIGURATION_CHANGED:
                    int displayRotation =
                            ScreenUtil.getDisplayRotation(mCameraContext.getActivity());
                    if (lastDisplayRotation != displayRotation) {
                        mView.refreshTimerLayout(ScreenUtil.isDeviceLandscape(
                                mCameraContext.getContext()));
                        lastDisplayRotation = displayRotation;
                    }
                    break;
            }
        }
    };

    @Override
    public void onFlexStateChanged(int newFlexState, Rect hingeArea) {
        // Passes the new flex state and hinge area straight to the view without filtering.
        mView.handleFlexModeChanged(newFlexState, hingeArea);
    }

    /**
     * One shot timer start
     */
    @Override
    public void onOneShotTimerEvent(int millisUntilFinished) {
        // Unlike second events, the remaining milliseconds are passed through without being
        // reduced to seconds.
        mView.startOneShotTimerAnimation(millisUntilFinished);
    }
}
