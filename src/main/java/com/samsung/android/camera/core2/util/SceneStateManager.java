/*
 * Runs a scene state machine driven by repeating capture results, deciding when a frame task
 * should analyze the preview and when the scene has changed enough to need analysis again. run()
 * moves from IDLE to WAITING. WAITING moves to ANALYZING once the break time has passed and AE has
 * converged with AF settled. A caller-submitted Task runs on a single worker thread, and its start
 * restarts both timers. When the task's future is done, ANALYZING moves to MONITORING. MONITORING
 * returns to WAITING on interval timeout, a large brightness change, an AF scan or AE searching,
 * depending on the check flags.
 */
package com.samsung.android.camera.core2.util;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class SceneStateManager {
    public static int AF_CHECK = 1 << 0;
    public static int AE_CHECK = 1 << 1;

    /**
     * A brightness change must exceed this to count. With an analyzed value of 100, a current
     * value of 176 differs by 76 and triggers WAITING, while 175 does not.
     */
    private static final int BRIGHTNESS_VALUE_THRESHOLD = 75;

    private final TimeChecker mBreakTimeChecker;
    private final TimeChecker mIntervalTimeChecker;
    private final Object mStateLock = new Object();
    private final CLog.Tag TAG;
    private final StateChangedCallback mStateChangedCallback;
    private int mCheckFlag;
    private final ExecutorServiceEx mThreadPool = new ExecutorServiceEx(Executors.newSingleThreadExecutor());

    private final TaskCallback mTaskCallback;
    private final Object mFutureLock = new Object();
    private Future<?> mFuture;
    private State mCurrentState = State.IDLE;
    private boolean mIsTaskStarted;
    /**
     * Baseline brightness, recorded on each WAITING to ANALYZING step and compared against while
     * MONITORING.
     */
    private int mAnalyzedBrightnessValue = Integer.MIN_VALUE;

    public SceneStateManager(CLog.Tag tag, long breakTime, long interval, StateChangedCallback callback, int checkFlag) {
        mBreakTimeChecker = new TimeChecker(breakTime, TimeUnit.MILLISECONDS);
        mIntervalTimeChecker = new TimeChecker(interval, TimeUnit.MILLISECONDS);
        TAG = new CLog.Tag(tag + "/SceneStateManager");

        mStateChangedCallback = callback;
        mCheckFlag = checkFlag;
        mTaskCallback = new TaskCallback() {
            @Override
            public void onTaskStarted() {
                CLog.i(TAG, "TaskCallback onTaskStarted");
                // Runs on the worker thread. The flag lets the ANALYZING step tell a task that has
                // actually started apart from an old completed future, and the timer restarts make
                // the interval and break time count from the start of analysis.
                mIsTaskStarted = true;
                mIntervalTimeChecker.checkTime();
                mBreakTimeChecker.checkTime();
            }

            @Override
            public void onTaskFinished() {
                CLog.i(TAG, "TaskCallback onTaskFinished");
            }
        };
    }

    private void processAnalyzingState() {
        synchronized (mFutureLock) {
            // Both conditions are needed: the task must have begun under this callback, and its
            // future must report done.
            if (mIsTaskStarted && mFuture != null && mFuture.isDone()) {
                CLog.i(TAG, "ANALYZING - done");
                stateChange(State.MONITORING);
                mIsTaskStarted = false;
            }
        }
    }

    private void processMonitoringState() {
        synchronized (mFutureLock) {
            // An interval of zero disables this timeout. A still-running task or an AE+AF lock
            // also keeps the manager in MONITORING.
            if (mIntervalTimeChecker.getElapseTime(TimeUnit.MILLISECONDS) != 0 && mIntervalTimeChecker.isElapsed() &&
                    (mFuture == null || mFuture.isDone()) && !mCurrentState.isAeAfLocked()) {
                CLog.i(TAG, "MONITORING - max time");
                stateChange(State.WAITING);
                return;
            }
        }

        // If both flags are set, only the AF branch is evaluated, so AE searching is never
        // checked.
        if (AF_CHECK == (mCheckFlag & AF_CHECK)) {
            if (mCurrentState.isInactiveAfStatus()) {
                // AF is inactive, so watch brightness changes instead
                if (mCurrentState.isBrightnessValueChanged(mAnalyzedBrightnessValue)) {
                    CLog.i(TAG, "MONITORING - change brightness Value");
                    stateChange(State.WAITING);
                }
                // With inactive AF, AF scan states are not considered at all.
                return;
            }
            if (mCurrentState.isAfScanStarted()) {
                CLog.i(TAG, "MONITORING - af scan");
                stateChange(State.WAITING);
                return;
            }
        } else if (AE_CHECK == (mCheckFlag & AE_CHECK)) {
            if (mCurrentState.isAeSearchingStarted()) {
                CLog.i(TAG, "MONITORING - ae searching");
                stateChange(State.WAITING);
            }
        }
    }

    private void processWaitingState(boolean focusReady) {
        // A break time of zero means no wait. Otherwise WAITING holds until the break-time
        // checker, restarted when a task starts, reports elapsed.
        if (mBreakTimeChecker.getElapseTime(TimeUnit.MILLISECONDS) != 0 && !mBreakTimeChecker.isElapsed()) {
            return;
        }

        // AE counts as converged in CONVERGED or FLASH_REQUIRED. AF counts as settled when it is
        // inactive or in PASSIVE_FOCUSED or FOCUSED_LOCKED.
        if (focusReady && (mCurrentState.isInactiveAfStatus() || mCurrentState.isAfScanCompleted()) && mCurrentState.isAeConverged()) {
            CLog.i(TAG, "WAITING - converged and focused");
            mAnalyzedBrightnessValue = mCurrentState.getBrightnessValue();
            stateChange(State.ANALYZING);
        }
    }

    private void stateChange(State newState) {
        synchronized (mStateLock) {
            // Setting the same state again is ignored, so listeners hear each transition only
            // once.
            if (mCurrentState == newState) {
                return;
            }

            CLog.i(TAG, "stateChange(" + mCurrentState + " -> " + newState + ")");
            mCurrentState = newState;
            if (mStateChangedCallback != null) {
                // The callback runs on the caller's thread while mStateLock is held, so a listener
                // that blocks stalls result processing and getCurrentState().
                mStateChangedCallback.onStateChanged(newState);
            }
        }
    }

    public State getCurrentState() {
        synchronized (mStateLock) {
            return mCurrentState;
        }
    }

    public void onRepeatingCaptureResult(CaptureResult result, boolean focusReady) {
        synchronized (mStateLock) {
            // The camera values are written into the current enum constant before dispatch, so
            // every state check below reads the values from this result. Brightness falls back to
            // 0 when the vendor key is absent.
            mCurrentState.setAfMode(result.get(CaptureResult.CONTROL_AF_MODE));
            mCurrentState.setAfState(result.get(CaptureResult.CONTROL_AF_STATE));
            mCurrentState.setAeState(result.get(CaptureResult.CONTROL_AE_STATE));
            mCurrentState.setBrightnessValue(Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE)).orElse(0));

            // IDLE has no case, so results are ignored until run() is called.
            switch (mCurrentState) {
                case MONITORING:
                    processMonitoringState();
                    break;
                case WAITING:
                    processWaitingState(focusReady);
                    break;
                case ANALYZING:
                    processAnalyzingState();
                    break;
            }
        }
    }

    public void release() {
        // The worker pool is shut down first, then the state goes back to IDLE so later capture
        // results do nothing.
        mThreadPool.shutdownSafely(TAG, 3L);

        synchronized (mStateLock) {
            mCurrentState = State.IDLE;
        }

        mCheckFlag = 0;
        mAnalyzedBrightnessValue = Integer.MIN_VALUE;
    }

    public void run() {
        synchronized (mStateLock) {
            // Only the state is set here. Whether WAITING must pause first depends on the
            // break-time checker.
            mCurrentState = State.WAITING;
        }
    }

    public void submitTask(Task task) {
        synchronized (mFutureLock) {
            // Only one task runs at a time. A task offered while the previous future is unfinished
            // is dropped without being submitted or reported.
            if (mFuture == null || mFuture.isDone()) {
                task.setTaskCallback(mTaskCallback);
                mFuture = mThreadPool.submit(task);
            }
        }
    }

    public long getInterval() {
        return mIntervalTimeChecker.getElapseTime(TimeUnit.MILLISECONDS);
    }

    public void setBreakTime(long millis) {
        mBreakTimeChecker.setElapseTime(millis, TimeUnit.MILLISECONDS);
    }

    public void setInterval(long millis) {
        mIntervalTimeChecker.setElapseTime(millis, TimeUnit.MILLISECONDS);
    }

    public interface StateChangedCallback {
        void onStateChanged(State state);
    }

    public interface TaskCallback {
        void onTaskStarted();
        void onTaskFinished();
    }

    /**
     * Subclasses put their work in process(). run() brackets it with the manager's callback, and
     * onTaskStarted is what restarts the timers and marks the task as begun.
     */
    public static class Task implements Runnable {
        protected final ByteBuffer previewBuffer;
        protected long timestamp;
        protected TaskCallback mCallback;

        public Task(ByteBuffer buffer, long timestamp) {
            previewBuffer = buffer;
            this.timestamp = timestamp;
        }

        public void process() {
        }

        @Override
        public void run() {
            if (mCallback != null) {
                mCallback.onTaskStarted();
            }

            process();

            if (mCallback != null) {
                mCallback.onTaskFinished();
            }
        }

        protected void setTaskCallback(TaskCallback cb) {
            mCallback = cb;
        }
    }

    /**
     * Each constant also carries the most recent AF mode, AF state, AE state and brightness. These
     * are enum singletons, so the values are shared by every manager instance in the process.
     */
    public enum State {
        IDLE,
        MONITORING,
        WAITING,
        ANALYZING;

        private Integer afMode;
        private Integer afState;
        private Integer aeState;
        private Integer brightnessValue;

        public boolean isAeAfLocked() {
            // Both conditions must hold: AF must be in one of its locked states and AE must be
            // LOCKED.
            return (Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED) ||
                    Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED)) &&
                    Objects.equals(aeState, CaptureResult.CONTROL_AE_STATE_LOCKED);
        }

        public boolean isAeConverged() {
            return Objects.equals(aeState, CaptureResult.CONTROL_AE_STATE_CONVERGED) ||
                    Objects.equals(aeState, CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED);
        }

        public boolean isAfScanCompleted() {
            return Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED) ||
                    Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED);
        }

        public boolean isAfScanStarted() {
            return Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN) ||
                    Objects.equals(afState, CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN);
        }

        public boolean isInactiveAfStatus() {
            return Objects.equals(afMode, CaptureResult.CONTROL_AF_MODE_OFF) ||
                    Objects.equals(afState, 101);
        }

        public Integer getBrightnessValue() {
            return brightnessValue;
        }
        public boolean isAeSearchingStarted() {
            return Objects.equals(aeState, CaptureResult.CONTROL_AE_STATE_SEARCHING);
        }

        public boolean isBrightnessValueChanged(int analyzedBrightnessValue) {
            // brightnessValue is unboxed here. It is non-null for the current state once a capture
            // result has been applied, because of the fallback to 0.
            return Math.abs(brightnessValue - analyzedBrightnessValue) > BRIGHTNESS_VALUE_THRESHOLD;
        }

        public void setAeState(Integer state) {
            aeState = state;
        }

        public void setAfMode(Integer mode) {
            afMode = mode;
        }

        public void setAfState(Integer state) {
            afState = state;
        }

        public void setBrightnessValue(Integer brightnessValue) {
            this.brightnessValue = brightnessValue;
        }
    }
}
