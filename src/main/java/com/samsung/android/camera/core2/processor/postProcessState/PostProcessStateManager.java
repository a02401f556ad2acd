/*
 * Runs a small state machine that orders post-processing sequences against pause, resume and exit
 * requests. Each public call takes one fair lock and forwards to the current state object. That
 * state may block on a condition of the same lock or switch states through setState; a waiting
 * thread releases the lock, so other callers can get in. Exit happens in two steps: exit() only
 * marks a request, and a later checkExitRequested() turns it into the EXIT state. Resumes can be
 * delayed on a single scheduler thread.
 */
package com.samsung.android.camera.core2.processor.postProcessState;

import com.samsung.android.camera.core2.processor.nodeController.NodeController;
import com.samsung.android.camera.core2.processor.postProcessState.PostProcessState.PostProcessStateName;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class PostProcessStateManager {
    private static final CLog.Tag TAG = new CLog.Tag("PostProcessStateManager");
    /**
     * Holds one state per name; the constructor fills every key, so lookups in setState do not
     * miss.
     */
    private final EnumMap<PostProcessStateName, PostProcessState> mPostProcessStateMap = new EnumMap<>(
            PostProcessStateName.class);
    private final NodeController mNodeController;
    /**
     * The fair lock hands itself to the longest-waiting thread. It guards mCurrentPostProcessState
     * and every field of every state.
     */
    private final ReentrantLock mPostProcessStateLock = new ReentrantLock(true);
    /**
     * A single thread runs the delayed resumes; it is shut down when EXIT is entered.
     */
    private final ScheduledExecutorService mPostProcessStateNotifyThreadPool = Executors.newScheduledThreadPool(1);
    private PostProcessState mCurrentPostProcessState;

    public PostProcessStateManager(NodeController nodeController) {
        mNodeController = nodeController;
        mPostProcessStateMap.put(PostProcessStateName.IDLE, new PostProcessStateIdle(this));
        mPostProcessStateMap.put(PostProcessStateName.PAUSED,
                new PostProcessStatePaused(this, mPostProcessStateLock.newCondition()));
        mPostProcessStateMap.put(PostProcessStateName.PROCESSING,
                new PostProcessStateProcessing(this, mPostProcessStateLock.newCondition()));
        mPostProcessStateMap.put(PostProcessStateName.EXIT, new PostProcessStateExit(this));
        // Fails construction if any enum value has no state object, so setState can rely on the
        // map.
        Arrays.stream(PostProcessStateName.values()).filter(f -> !mPostProcessStateMap.containsKey(f)).findAny()
                .ifPresent(s -> {
                    throw new RuntimeException("mPostProcessStateMap should contain all state's name");
                });
        mCurrentPostProcessState = mPostProcessStateMap.get(PostProcessStateName.IDLE);
    }

    /**
     * Used inline for a zero delay and from the scheduler thread otherwise. It acts on whichever
     * state is current when it runs, not when resume was called.
     */
    private void resumeInternal(long notifyDelay) {
        mPostProcessStateLock.lock();
        try {
            CLog.i(TAG, "resumeInternal call in [%s] state [delay : %d]", mCurrentPostProcessState, notifyDelay);
            mCurrentPostProcessState.resume(notifyDelay);
        } finally {
            mPostProcessStateLock.unlock();
        }
    }

    public boolean cancelExit() {
        mPostProcessStateLock.lock();
        try {
            CLog.i(TAG, "cancelExit call in [%s] state", mCurrentPostProcessState);
            return mCurrentPostProcessState.cancelExit();
        } finally {
            mPostProcessStateLock.unlock();
        }
    }

    /**
     * Returns false while no exit is pending. Once one is pending, it switches to EXIT, then calls
     * shutdownNow so no queued delayed resume runs, and returns true. A call made while already in
     * EXIT logs an error and returns true again.
     */
    public boolean checkExitRequested() {
        mPostProcessStateLock.lock();
        try {
            if (mCurrentPostProcessState.getStateName() == PostProcessStateName.EXIT) {
                CLog.e(TAG, "abnormal case : mCurrentPostProcessState is EXIT");
                return true;
            } else if (!mCurrentPostProcessState.isExitRequested()) {
                return false;
            } else {
                setState(PostProcessStateName.EXIT);
                mPostProcessStateNotifyThreadPool.shutdownNow();
                return true;
            }
        } finally {
            mPostProcessStateLock.unlock();
        }
    }

    void deinitializeNodeController() {
        CLog.i(TAG, "deinitialize NodeController");
        mNodeController.deinitialize();
    }

    public void endSequence() {
        mPostProcessStateLock.lock();
        try {
            CLog.i(TAG, "endSequence call in [%s] state", mCurrentPostProcessState);
            mCurrentPostProcessState.end();
        } finally {
            mPostProcessStateLock.unlock();
        }
    }

    public void exit() {
        mPostProcessStateLock.lock();
        try {
            CLog.i(TAG, "exit call in [%s] state", mCurrentPostProcessState);
            mCurrentPostProcessState.exit();
        } finally {
            mPostProcessStateLock.unlock();
        }
    }

    public PostProcessStateName getCurrentStateName() {
        mPostProcessStateLock.lock();
        try {
            return mCurrentPostProcessState.getStateName();
        } finally {
            mPostProcessStateLock.unlock();
        }
    }

    public boolean isExitRequested() {
        mPostProcessStateLock.lock();
        try {
            return mCurrentPostProcessState.isExitRequested();
        } finally {
            mPostProcessStateLock.unlock();
        }
    }

    public void pause() {
        mPostProcessStateLock.lock();
        try {
            CLog.i(TAG, "pause call in [%s] state", mCurrentPostProcessState);
            mCurrentPostProcessState.pause();
        } finally {
            mPostProcessStateLock.unlock();
        }
    }

    public void processSequence() {
        mPostProcessStateLock.lock();
        try {
            mCurrentPostProcessState.process();
        } finally {
            mPostProcessStateLock.unlock();
        }
    }

    /**
     * Only a delay of exactly 0 runs on the calling thread, and it returns null. Any other value
     * is taken as milliseconds and the future is returned; for example, resume(200) signals the
     * current state about 200 ms later. Once the scheduler has been shut down, a non-zero delay is
     * rejected by the executor.
     */
    public ScheduledFuture<?> resume(long notifyDelay) {
        CLog.i(TAG, "resume call [delay : %d]", notifyDelay);
        if (notifyDelay == 0) {
            resumeInternal(notifyDelay);
            return null;
        }
        return mPostProcessStateNotifyThreadPool.schedule(() -> resumeInternal(notifyDelay), notifyDelay,
                TimeUnit.MILLISECONDS);
    }

    /**
     * Called only from state methods, which already hold the lock. For example, exit() during
     * PROCESSING followed by endSequence() leaves IDLE with isExitRequested true, and PROCESSING
     * is reset for its next use.
     */
    void setState(PostProcessStateName nextPostProcessStateName) {
        PostProcessState nextPostProcessState = mPostProcessStateMap.get(nextPostProcessStateName);
        Objects.requireNonNull(nextPostProcessState, "postProcessState should not be null");
        CLog.i(TAG, "setState %s -> %s | isExitRequested : %s", mCurrentPostProcessState, nextPostProcessState,
                mCurrentPostProcessState.isExitRequested() ? "true" : "false");
        PostProcessState originPostProcessState = mCurrentPostProcessState;
        mCurrentPostProcessState = nextPostProcessState;
        mCurrentPostProcessState.setIsExitRequested(originPostProcessState.isExitRequested());
        originPostProcessState.reset();
    }
}
