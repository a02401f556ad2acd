/*
 * Holds callers of process() while paused and releases them on resume or exit. A blocked process()
 * sets mIsWaitSignal, so the transition goes back to PROCESSING and the held sequence continues.
 * With nobody waiting, the state falls back to IDLE.
 */
package com.samsung.android.camera.core2.processor.postProcessState;

import com.samsung.android.camera.core2.util.CLog;

import java.util.concurrent.locks.Condition;

class PostProcessStatePaused extends PostProcessState {
    private final Condition mPauseCond;
    private boolean mIsWaitSignal = false;

    public PostProcessStatePaused(PostProcessStateManager postProcessStateManager, Condition pauseCond) {
        super(postProcessStateManager);
        mPauseCond = pauseCond;
    }

    // Goes back to PROCESSING if a process() call is waiting, otherwise to IDLE
    private void transactionState() {
        if (mIsWaitSignal) {
            mPostProcessorStateManager.setState(PostProcessStateName.PROCESSING);
        } else {
            mPostProcessorStateManager.setState(PostProcessStateName.IDLE);
        }
        // setState runs before the signal, so woken callers find the new state when they reacquire
        // the lock.
        mPauseCond.signalAll();
    }

    public void exit() {
        super.exit();
        transactionState();
    }

    public PostProcessStateName getStateName() {
        return PostProcessStateName.PAUSED;
    }

    public void process() {
        CLog.i(TAG, "[PostProcessState] wait in state [%s].process() E", this);
        // Must be set before waiting: awaiting releases the manager lock, and a resume or exit can
        // then run transactionState.
        mIsWaitSignal = true;
        mPauseCond.awaitUninterruptibly();
        mIsWaitSignal = false;
        CLog.i(TAG, "[PostProcessState] wait in state [%s].process() X", this);
    }

    public void reset() {
        super.reset();
        mIsWaitSignal = false;
    }

    public void resume(long notifyDelay) {
        transactionState();
    }
}
