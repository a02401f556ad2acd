/*
 * Represents a running sequence. A pause() call here blocks until the sequence ends or an exit or
 * resume signals it. end() then goes to PAUSED and deinitializes the NodeController if a pause is
 * waiting, and to IDLE otherwise. Both paths wake the waiters.
 */
package com.samsung.android.camera.core2.processor.postProcessState;

import com.samsung.android.camera.core2.util.CLog;

import java.util.concurrent.locks.Condition;

class PostProcessStateProcessing extends PostProcessState {
    private boolean mIsWaitSignal = false;
    private final Condition mProcessingCond;

    public PostProcessStateProcessing(PostProcessStateManager postProcessStateManager, Condition processingCond) {
        super(postProcessStateManager);
        mProcessingCond = processingCond;
    }

    public void end() {
        if (mIsWaitSignal) {
            mPostProcessorStateManager.setState(PostProcessStateName.PAUSED);
            mPostProcessorStateManager.deinitializeNodeController();
        } else {
            mPostProcessorStateManager.setState(PostProcessStateName.IDLE);
        }
        mProcessingCond.signalAll();
    }

    public void exit() {
        super.exit();
        mProcessingCond.signalAll();
    }

    public PostProcessStateName getStateName() {
        return PostProcessStateName.PROCESSING;
    }

    public void pause() {
        CLog.i(TAG, "[PostProcessState] wait in state [%s].pause() E", this);
        mIsWaitSignal = true;
        // Waiting releases the manager lock, which lets endSequence, exit and resume run. After a
        // resume or exit signal, the caller returns while the state is still PROCESSING.
        mProcessingCond.awaitUninterruptibly();
        mIsWaitSignal = false;
        CLog.i(TAG, "[PostProcessState] wait in state [%s].pause() X", this);
    }

    public void reset() {
        super.reset();
        mIsWaitSignal = false;
    }

    public void resume(long notifyDelay) {
        mProcessingCond.signalAll();
    }
}
