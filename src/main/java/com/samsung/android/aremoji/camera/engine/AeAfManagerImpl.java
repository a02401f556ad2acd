/*
 * Tracks the autofocus mode, state and trigger reported by camera AfInfo callbacks, and uses them
 * to gate the picture-taking flow. startAeAfTrigger may switch continuous-picture focus to AUTO
 * when a timer is set, then queues a prepare request followed by a wait request.
 * waitAeAfTriggerStateChanged blocks its caller on a latch for up to five seconds. onAfInfoChanged
 * releases that latch once focus settles while the trigger state is WAIT_REQUESTED.
 * resetAeAfTrigger undoes the override or cancels a pending trigger. triggerState, the AF fields
 * and the latch are shared between the callback thread and the thread that waits.
 */
package com.samsung.android.aremoji.camera.engine;

import android.hardware.camera2.CameraMetadata;
import android.util.Log;

import com.samsung.android.aremoji.camera.engine.request.RequestId;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.Engine;
import com.samsung.android.aremoji.camera.interfaces.InternalEngine;
import com.samsung.android.aremoji.camera.util.MakerParameter;
import com.samsung.android.camera.core2.CamDevice;
import com.samsung.android.camera.core2.MakerPublicKey;
import com.samsung.android.camera.core2.callback.AfInfoCallback;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class AeAfManagerImpl {
    /**
     * Starts with a count of zero, so the callback's getCount check finds nothing to release until
     * a wait installs a new latch.
     */
    private CountDownLatch aeAfLatch = new CountDownLatch(0);
    private CameraSettings cameraSettings;
    private CommonEngine engine;
    // 4 = CONTINUOUS_PICTURE
    private int afMode = CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE;
    // 0 = INACTIVE
    private int afState = CameraMetadata.CONTROL_AF_STATE_INACTIVE;
    /**
     * The last trigger value seen, compared with each callback to detect a START or CANCEL
     * transition.
     */
    private int afTrigger = CameraMetadata.CONTROL_AF_TRIGGER_IDLE;
    /**
     * True from the focus switch in startAeAfTrigger until a reset. While it is set, isAfFinished
     * requires the reported mode to be AUTO and canTriggerAf always returns true.
     */
    private boolean focusModeOverridden = false;
    /**
     * Set when a wait begins under continuous-picture focus. It is cleared by cancelAutoFocus, by
     * entering CANCEL_REQUESTED and by resetAeAfState.
     */
    private boolean afTriggerPending = false;
    private InternalEngine.AeAfTriggerState triggerState = InternalEngine.AeAfTriggerState.IDLE;
    /**
     * Handed to the maker holder through getAfInfoCallback; each report goes to onAfInfoChanged.
     */
    private AfInfoCallback afInfoCallback = (timestamp, afInfo, camDevice) -> {
        onAfInfoChanged(timestamp, afInfo, camDevice);
    };

    AeAfManagerImpl(CommonEngine engine) {
        this.engine = engine;
        cameraSettings = engine.getCameraContext().getCameraSettings();
    }

    /**
     * The flag is cleared as soon as the cancel is queued, not when the queued request runs.
     */
    private void cancelAutoFocus() {
        engine.getRequestQueue().addRequest(RequestId.CANCEL_AUTO_FOCUS);
        afTriggerPending = false;
    }

    /**
     * Builds a log label that carries the number in brackets. Values 101 to 103 get the labels
     * written here, and any other value prints as just the number. The Integer is unboxed in the
     * switch, so callers must not pass null.
     */
    private static String afModeToString(Integer afMode) {
        switch (afMode) {
            case CameraMetadata.CONTROL_AF_MODE_OFF:
                return "OFF(" + afMode + ")";
            case CameraMetadata.CONTROL_AF_MODE_AUTO:
                return "AUTO(" + afMode + ")";
            case CameraMetadata.CONTROL_AF_MODE_MACRO:
                return "MACRO(" + afMode + ")";
            case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_VIDEO:
                return "CONTINUOUS_VIDEO(" + afMode + ")";
            case CameraMetadata.CONTROL_AF_MODE_CONTINUOUS_PICTURE:
                return "CONTINUOUS_PICTURE(" + afMode + ")";
            case CameraMetadata.CONTROL_AF_MODE_EDOF:
                return "EDOF(" + afMode + ")";
            case 101:
                return "CONTROL_AF_MODE_OBJECT_TRACKING_PICTURE(" + afMode + ")";
            case 102:
                return "CONTROL_AF_MODE_OBJECT_TRACKING_VIDEO(" + afMode + ")";
            case 103:
                return "CONTROL_AF_MODE_CONTROL_AF_MODE_FIXED_FACE(" + afMode + ")";
            default:
                return "(" + afMode + ")";
        }
    }

    private static String afStateToString(Integer afState) {
        switch (afState) {
            case CameraMetadata.CONTROL_AF_STATE_INACTIVE:
                return "INACTIVE(" + afState + ")";
            case CameraMetadata.CONTROL_AF_STATE_PASSIVE_SCAN:
                return "PASSIVE_SCAN(" + afState + ")";
            case CameraMetadata.CONTROL_AF_STATE_PASSIVE_FOCUSED:
                return "PASSIVE_FOCUSED(" + afState + ")";
            case CameraMetadata.CONTROL_AF_STATE_ACTIVE_SCAN:
                return "ACTIVE_SCAN(" + afState + ")";
            case CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED:
                return "FOCUSED_LOCKED(" + afState + ")";
            case CameraMetadata.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED:
                return "NOT_FOCUSED_LOCKED(" + afState + ")";
            case CameraMetadata.CONTROL_AF_STATE_PASSIVE_UNFOCUSED:
                return "PASSIVE_UNFOCUSED(" + afState + ")";
            default:
                return "(" + afState + ")";
        }
    }

    /**
     * AF off counts as finished. When the mode is overridden, the answer stays false until the
     * device reports AUTO. For example, an overridden session that still reports
     * CONTINUOUS_PICTURE with PASSIVE_FOCUSED is not finished. Otherwise focus counts as finished
     * in any passive focused or unfocused state and in either locked state; it does not count
     * during a scan or while inactive.
     */
    private boolean isAfFinished() {
        if (afMode == CameraMetadata.CONTROL_AF_MODE_OFF) {
            return true;
        }
        if (focusModeOverridden && afMode != CameraMetadata.CONTROL_AF_MODE_AUTO) {
            return false;
        }
        return (afState == CameraMetadata.CONTROL_AF_STATE_PASSIVE_FOCUSED
                || afState == CameraMetadata.CONTROL_AF_STATE_FOCUSED_LOCKED
                || afState == CameraMetadata.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED
                || afState == CameraMetadata.CONTROL_AF_STATE_PASSIVE_UNFOCUSED);
    }

    private void onAfInfoChanged(Long timestamp, AfInfoCallback.AfInfo afInfo, CamDevice camDevice) {
        // Drops reports that lack any of the three values; this also keeps the unboxing
        // comparisons below from failing.
        if (afInfo.getAfMode() == null || afInfo.getAfState() == null || afInfo.getAfTrigger() == null) {
            return;
        }

        // A frame that repeats the stored mode, state and trigger does nothing. The latch can
        // therefore only be released on a frame where something changed.
        if (afMode != afInfo.getAfMode()
                || afState != afInfo.getAfState()
                || afTrigger != afInfo.getAfTrigger()) {

            Log.d("AeAfManagerImpl", "onAfInfoChanged : "
                    + "afMode=" + afModeToString(afInfo.getAfMode())
                    + " afState=" + afStateToString(afInfo.getAfState()));

            afMode = afInfo.getAfMode();
            afState = afInfo.getAfState();

            // A new trigger value settles the request that produced it. REQUESTED plus START
            // returns to IDLE, and CANCEL_REQUESTED plus CANCEL does the same. Any other pairing
            // leaves triggerState as it is.
            if (afTrigger != afInfo.getAfTrigger()) {
                // 1 = trigger start, 2 = trigger cancel
                if (triggerState == InternalEngine.AeAfTriggerState.REQUESTED
                        && afInfo.getAfTrigger() == CameraMetadata.CONTROL_AF_TRIGGER_START) {
                    changeAfTriggerState(InternalEngine.AeAfTriggerState.IDLE);
                } else if (triggerState == InternalEngine.AeAfTriggerState.CANCEL_REQUESTED
                        && afInfo.getAfTrigger() == CameraMetadata.CONTROL_AF_TRIGGER_CANCEL) {
                    changeAfTriggerState(InternalEngine.AeAfTriggerState.IDLE);
                }

                afTrigger = afInfo.getAfTrigger();
            }

            // Only a caller already blocked in waitAeAfTriggerStateChanged puts the state in
            // WAIT_REQUESTED. Going to IDLE here and again in that method's finally block is
            // harmless, because changeAfTriggerState ignores a repeat.
            if (triggerState == InternalEngine.AeAfTriggerState.WAIT_REQUESTED && isAfFinished()) {
                changeAfTriggerState(InternalEngine.AeAfTriggerState.IDLE);

                if (aeAfLatch.getCount() > 0) {
                    aeAfLatch.countDown();
                    Log.d("AeAfManagerImpl", "onAfInfoChanged : countdown latch");
                }
            }
        }
    }

    /**
     * Maps the mode through MakerParameter and writes it only if it differs from the current
     * value. The boolean tells applyMakerPublicSettings whether anything changed.
     */
    private static boolean applyAfMode(int afMode, Engine.MakerSettings settings) {
        int value = MakerParameter.getAfMode(afMode);
        if (!settings.equals(MakerPublicKey.REQUEST_CONTROL_AF_MODE, value)) {
            settings.set(MakerPublicKey.REQUEST_CONTROL_AF_MODE, value);
            return true;
        }
        return false;
    }

    private void setAfMode(int afMode) {
        Log.d("AeAfManagerImpl", "setAfMode : value=" + afMode);
        engine.applyMakerPublicSettings((makerSettings -> applyAfMode(afMode, makerSettings)));
    }

    /**
     * Ignores a transition to the current state, so the callback and the waiting thread can both
     * set IDLE. Entering CANCEL_REQUESTED also drops any pending trigger.
     */
    void changeAfTriggerState(InternalEngine.AeAfTriggerState afTriggerState) {
        if (triggerState != afTriggerState) {
            Log.d("AeAfManagerImpl", "changeAfTriggerState : " + triggerState.name() +
                    " -> " + afTriggerState.name());
            triggerState = afTriggerState;
            if (triggerState == InternalEngine.AeAfTriggerState.CANCEL_REQUESTED) {
                afTriggerPending = false;
            }
        }
    }

    /**
     * Returns false when AF is off and true whenever the mode is overridden. Otherwise a trigger
     * is allowed only from INACTIVE or a passive state, never during an active scan or while
     * locked.
     */
    boolean canTriggerAf() {
        if (afMode == CameraMetadata.CONTROL_AF_MODE_OFF) {
            return false;
        }

        if (focusModeOverridden) {
            return true;
        }

        return (afState == CameraMetadata.CONTROL_AF_STATE_INACTIVE
                || afState == CameraMetadata.CONTROL_AF_STATE_PASSIVE_SCAN
                || afState == CameraMetadata.CONTROL_AF_STATE_PASSIVE_FOCUSED
                || afState == CameraMetadata.CONTROL_AF_STATE_PASSIVE_UNFOCUSED);
    }

    /**
     * When the mode was overridden, this restores the focus mode from settings and pushes it to
     * the device. In that branch the pending flag is left as it is. Without an override, a pending
     * trigger is cancelled through the request queue.
     */
    void resetAeAfTrigger() {
        Log.v("AeAfManagerImpl", "resetAeAfTriggerForTakingPicture");

        if (focusModeOverridden) {
            cameraSettings.resetOverriddenFocusMode();
            setAfMode(cameraSettings.getFocusMode());
            focusModeOverridden = false;
        } else {
            if (isAfTriggerPending()) {
                cancelAutoFocus();
            }
        }
    }

    /**
     * Only continuous-picture focus combined with a timer other than TIMER_OFF is switched to
     * AUTO. The prepare request is queued before the wait request, so the wait runs after the
     * prepare step.
     */
    void startAeAfTrigger() {
        Log.v("AeAfManagerImpl", "startAeAfTriggerForTakingPicture");

        if (cameraSettings.getFocusMode() == CameraSettings.FOCUS_MODE_CONTINUOUS_PICTURE
                && cameraSettings.getTimer() != CameraSettings.TIMER_OFF) {
            cameraSettings.overrideFocusMode(CameraSettings.FOCUS_MODE_AUTO);
            setAfMode(cameraSettings.getFocusMode());
            focusModeOverridden = true;
        }

        engine.getRequestQueue().addRequest(RequestId.PREPARE_TAKE_PICTURE);
        engine.getRequestQueue().addRequest(RequestId.WAIT_AE_AF_TRIGGER_STATE_CHANGED);
    }

    /**
     * Clears local state only. Nothing is queued, and the device AF mode is not restored.
     */
    void resetAeAfState() {
        changeAfTriggerState(InternalEngine.AeAfTriggerState.IDLE);
        focusModeOverridden = false;
        afTriggerPending = false;
    }

    /**
     * Blocks only when triggerState is REQUESTED and focus is either unfinished or overridden. For
     * example, REQUESTED with no override and PASSIVE_FOCUSED returns at once without waiting. Any
     * other trigger state skips the wait and leaves triggerState unchanged.
     */
    void waitAeAfTriggerStateChanged() {
        Log.d("AeAfManagerImpl", "waitAeAfTriggerStateChanged : afState=" + afStateToString(afState));

        // Used as a flag: it is nonzero only when a fresh latch was installed above.
        int latchCount = 0;

        if (triggerState == InternalEngine.AeAfTriggerState.REQUESTED) {
            if (cameraSettings.getFocusMode() == CameraSettings.FOCUS_MODE_CONTINUOUS_PICTURE) {
                // Marks the trigger as pending so a later resetAeAfTrigger without an override
                // queues a cancel.
                afTriggerPending = true;
            }

            if (!isAfFinished() || focusModeOverridden) {
                // A fresh latch for each wait, created before the state change so the callback
                // counts down this one when focus settles.
                aeAfLatch = new CountDownLatch(1);
                changeAfTriggerState(InternalEngine.AeAfTriggerState.WAIT_REQUESTED);
                latchCount = 1;
            }
        }

        if (latchCount != 0) {
            try {
                // await returns false on timeout; the method then logs and continues as if focus
                // had settled.
                if (!aeAfLatch.await(5, TimeUnit.SECONDS)) {
                    Log.w("AeAfManagerImpl", "waitAeAfTriggerStateChanged : wait timeout!");
                }
            } catch (InterruptedException e) {
                Log.e("AeAfManagerImpl", "InterruptedException is occurred");
            } finally {
                // Whether focus settled, the wait timed out or the thread was interrupted, the
                // state returns to IDLE, so a later callback does not see WAIT_REQUESTED.
                changeAfTriggerState(InternalEngine.AeAfTriggerState.IDLE);
                Log.d("AeAfManagerImpl", "waitAeAfTriggerStateChanged X");
            }
        }
    }

    AfInfoCallback getAfInfoCallback() {
        return afInfoCallback;
    }

    /**
     * Read by resetAeAfTrigger to decide whether a cancel request is needed.
     */
    boolean isAfTriggerPending() {
        return afTriggerPending;
    }
}
