/*
 * Runs the shutter countdown on the main thread. When the countdown ends, it either calls the
 * capture trigger listener or asks CommonEngine to take a picture or start recording, as
 * shutterMode selects. startShutterTimer posts a first message whose what is the timer mode and
 * whose arg1 is the elapsed time. The handler sends what 1500 to a single 1.5 s wait, and any
 * other what to a countdown that reposts itself every 1000 ms. State listeners get started,
 * finished and canceled events in capture or recording form, and event listeners get tick,
 * one-shot and cancel callbacks. cancelShutterTimer clears queued messages and any queued start
 * request.
 */
package com.samsung.android.aremoji.camera.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.samsung.android.aremoji.camera.engine.request.RequestId;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.Engine;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class ShutterTimerManagerImpl implements Engine.ShutterTimerManager {
    private static final String TAG = "ShutterTimerManager";

    /**
     * Used three ways on the one-shot path: as the message what that selects it, as the 1500 ms
     * delay, and as the arg1 value that marks its end.
     */
    private static final int MSG_TIMER_EVENT_ONE_SHOT = 1500;
    /**
     * Delay between countdown ticks and the amount added to arg1 on each tick, both in
     * milliseconds.
     */
    private static final int MSG_TIMER_EVENT_SECOND = 1000;

    /**
     * Bound to the main looper, so every tick and the finish step run on the main thread. The weak
     * reference lets the manager be collected while messages are still queued; such messages are
     * then dropped.
     */
    private static class TimerHandler extends Handler {
        private final WeakReference<ShutterTimerManagerImpl> managerRef;

        private TimerHandler(ShutterTimerManagerImpl manager) {
            super(Looper.getMainLooper());
            managerRef = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            final ShutterTimerManagerImpl manager = managerRef.get();
            if (manager == null) {
                return;
            }
            // Any what other than 1500 is treated as a countdown length, because startShutterTimer
            // uses the timer mode as the what.
            if (msg.what == MSG_TIMER_EVENT_ONE_SHOT) {
                dispatchOneShotMessage(manager, msg);
                return;
            }
            dispatchSecondMessage(manager, msg);
        }
    }

    private static void dispatchOneShotMessage(
            ShutterTimerManagerImpl manager,
            Message msg) {
        manager.handleOneShotMessage(msg);
    }

    private static void dispatchSecondMessage(
            ShutterTimerManagerImpl manager,
            Message msg) {
        manager.handleSecondMessage(msg);
    }

    private CommonEngine commonEngine;
    private TimerHandler timerHandler;

    /**
     * Copy-on-write lists let a listener register or unregister from inside a callback without
     * breaking the loop, which iterates a snapshot.
     */
    private List<Engine.ShutterTimerManager.TimerEventListener> timerEventListeners
            = new CopyOnWriteArrayList<>();
    /**
     * When set, this replaces the engine capture or recording request at the end of the timer.
     */
    private Engine.ShutterTimerManager.ShutterTimerCaptureTriggerListener captureTriggerListener;
    private final List<Engine.ShutterTimerManager.ShutterTimerStateListener> stateListeners =
            new CopyOnWriteArrayList<>();

    /**
     * Read when the timer finishes, not when it starts, so a change during the countdown takes
     * effect.
     */
    private CameraContext.CaptureMethod captureMethod;
    /**
     * Set by startShutterTimer and cleared on finish or cancel; isTimerRunning also checks the
     * request queue.
     */
    private boolean timerRunning = false;
    // 0 means picture capture, any other value means recording
    private int shutterMode = CAPTURE_TIMER;

    ShutterTimerManagerImpl(CommonEngine commonEngine) {
        this.commonEngine = commonEngine;
        timerHandler = new TimerHandler(this);
    }

    /**
     * Notifies all cancel listeners even when no timer is running; cancelIfRunning is the guarded
     * form. Removing every handler message stops any queued tick, so no finish step follows from
     * it.
     */
    @Override
    public void cancelShutterTimer() {
        Log.d(TAG, "cancelShutterTimer");
        // Drops a start request still waiting in the queue, so it does not run after this cancel.
        commonEngine.getRequestQueue().removeRequest(RequestId.START_SHUTTER_TIMER);
        timerHandler.removeCallbacksAndMessages(null);
        timerRunning = false;
        for (Engine.ShutterTimerManager.ShutterTimerStateListener listener : stateListeners) {
            if (listener != null) {
                if (shutterMode == CAPTURE_TIMER) {
                    listener.onShutterTimerStateChanged(ShutterTimerStateListener.CAPTURE_TIMER_CANCELED, 0);
                } else {
                    listener.onShutterTimerStateChanged(ShutterTimerStateListener.RECORDING_TIMER_CANCELED, 0);
                }
            }
        }
        for (Engine.ShutterTimerManager.TimerEventListener listener : timerEventListeners) {
            if (listener != null) {
                listener.onTimerCanceled();
            }
        }
        commonEngine.cancelShutterTimerCapture();
    }

    void cancelIfRunning() {
        if (this.isTimerRunning()) {
            this.cancelShutterTimer();
        }
    }

    /**
     * One-shot path. arg1 0 sends the started events and the 1500 one-shot event, then reposts
     * with arg1 1500 after 1500 ms; that second message finishes the timer. Example: start at t=0,
     * finish at t=1.5 s.
     */
    private void handleOneShotMessage(Message msg) {
        boolean finished = false;
        int sendTime = msg.arg1;
        if (sendTime == 0) {
            int timerMode = msg.what;
            for (ShutterTimerStateListener listener : stateListeners) {
                if (shutterMode == CAPTURE_TIMER) {
                    listener.onShutterTimerStateChanged(ShutterTimerStateListener.CAPTURE_TIMER_STARTED,
                            timerMode);
                } else {
                    listener.onShutterTimerStateChanged(ShutterTimerStateListener.RECORDING_TIMER_STARTED,
                            timerMode);
                }
            }
            for (TimerEventListener listener : timerEventListeners) {
                if (listener != null) {
                    listener.onOneShotTimerEvent(MSG_TIMER_EVENT_ONE_SHOT);
                }
            }
        } else if (sendTime == MSG_TIMER_EVENT_ONE_SHOT) {
            // finished
            finished = true;
        }
        if (!finished) {
            timerHandler.sendMessageDelayed(Message.obtain(timerHandler, MSG_TIMER_EVENT_ONE_SHOT,
                    sendTime + MSG_TIMER_EVENT_ONE_SHOT, 0, null), MSG_TIMER_EVENT_ONE_SHOT);
        } else {
            handleTimerFinished();
        }
    }

    /**
     * Countdown path, with timerMode as the total in ms. Example for 3000: ticks at arg1 0, 1000,
     * 2000 and 3000 report remaining 3000, 2000, 1000 and 0, and the 3000 tick finishes. The end
     * is detected only when arg1 equals timerMode, which the 1000 ms steps reach when timerMode is
     * a multiple of 1000.
     */
    private void handleSecondMessage(Message msg) {
        boolean finished = false;
        int timerMode = msg.what;
        int sendTime = msg.arg1;
        if (sendTime == 0) {
            for (ShutterTimerStateListener listener : stateListeners) {
                if (shutterMode == CAPTURE_TIMER) {
                    listener.onShutterTimerStateChanged(ShutterTimerStateListener.CAPTURE_TIMER_STARTED,
                            timerMode);
                } else {
                    listener.onShutterTimerStateChanged(ShutterTimerStateListener.RECORDING_TIMER_STARTED,
                            timerMode);
                }
            }
        } else if (sendTime == timerMode) {
            // finished
            finished = true;
        }
        // Equals timerMode minus sendTime, the milliseconds left.
        int remaining = (sendTime - timerMode) * (-1);
        for (TimerEventListener listener : timerEventListeners) {
            if (listener != null) {
                listener.onSecondTimerEvent(remaining);
            }
        }
        if (!finished) {
            timerHandler.sendMessageDelayed(Message.obtain(timerHandler, timerMode,
                    sendTime + MSG_TIMER_EVENT_SECOND, 0, null), MSG_TIMER_EVENT_SECOND);
        } else {
            handleTimerFinished();
        }
    }

    /**
     * Finished events go out first. Then a trigger listener, if set, takes the place of the engine
     * request; only one of the two is invoked.
     */
    private void handleTimerFinished() {
        Log.d(TAG, "handleTimerFinished");
        for (ShutterTimerStateListener listener : stateListeners) {
            if (listener != null) {
                if (shutterMode == CAPTURE_TIMER) {
                    listener.onShutterTimerStateChanged(ShutterTimerStateListener.CAPTURE_TIMER_FINISHED, 0);
                } else {
                    listener.onShutterTimerStateChanged(ShutterTimerStateListener.RECORDING_TIMER_FINISHED,
                            0);
                }
            }
        }
        if (captureTriggerListener != null) {
            captureTriggerListener.onShutterTimerCaptureTriggered();
        } else {
            if (shutterMode == CAPTURE_TIMER) {
                commonEngine.requestShutterTimerCapture(captureMethod);
            } else {
                commonEngine.requestShutterTimerRecording(captureMethod);
            }
        }
        timerRunning = false;
    }

    @Override
    public CameraContext.CaptureMethod getCaptureMethod() {
        return captureMethod;
    }

    /**
     * Also true while a START_SHUTTER_TIMER request is still queued, so callers see the timer as
     * busy from the moment it is requested.
     */
    @Override
    public boolean isTimerRunning() {
        return timerRunning
                || commonEngine.getRequestQueue().isRequested(RequestId.START_SHUTTER_TIMER);
    }

    @Override
    public void registerShutterTimerStateListener(ShutterTimerStateListener listener) {
        Log.v(TAG, "register : " + listener);
        // The contains check skips duplicates, so a listener registered twice gets each event
        // once.
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    @Override
    public void registerTimerEventListener(Engine.ShutterTimerManager.TimerEventListener listener) {
        if (!timerEventListeners.contains(listener)) {
            timerEventListeners.add(listener);
        }
    }

    @Override
    public void setCaptureMethod(CameraContext.CaptureMethod captureMethod) {
        this.captureMethod = captureMethod;
    }

    @Override
    public void setShutterMode(int mode) {
        this.shutterMode = mode;
    }

    @Override
    public void setShutterTimerCaptureTriggerListener(
            Engine.ShutterTimerManager.ShutterTimerCaptureTriggerListener listener) {
        this.captureTriggerListener = listener;
    }

    @Override
    public void startShutterTimer(int timerMode) {
        Log.d(TAG, "startShutterTimer - Mode : " + timerMode);
        timerRunning = true;
        // what carries the timer mode and arg1 starts at 0 as the elapsed time; the handler picks
        // the one-shot or countdown path from what.
        timerHandler.sendMessage(Message.obtain(timerHandler, timerMode, 0, 0, captureMethod));
    }

    @Override
    public void unregisterShutterTimerStateListener(ShutterTimerStateListener listener) {
        stateListeners.remove(listener);
    }

    @Override
    public void unregisterTimerEventListener(
            Engine.ShutterTimerManager.TimerEventListener listener) {
        timerEventListeners.remove(listener);
    }
}
