/*
 * Base type for the four post-processing states. PostProcessStateManager keeps one instance per
 * name and forwards each call, under its lock, to whichever state is current. Every hook does
 * nothing by default. The one piece of shared data here is the exit-requested flag, which setState
 * copies into the next state and then clears on the previous one.
 */
package com.samsung.android.camera.core2.processor.postProcessState;

import com.samsung.android.camera.core2.util.CLog;

public abstract class PostProcessState {
    public static final CLog.Tag TAG = new CLog.Tag("PostProcessState");
    protected PostProcessStateManager mPostProcessorStateManager;
    private boolean mIsExitRequested = false;

    public PostProcessState(PostProcessStateManager postProcessStateManager) {
        mPostProcessorStateManager = postProcessStateManager;
    }

    /**
     * Clears a pending exit request and reports success; the EXIT state overrides this and
     * refuses.
     */
    public boolean cancelExit() {
        mIsExitRequested = false;
        return true;
    }

    public void end() {
    }

    public void exit() {
        mIsExitRequested = true;
    }

    public abstract PostProcessStateName getStateName();

    public boolean isExitRequested() {
        return mIsExitRequested;
    }

    public void pause() {
    }

    public void process() {
    }

    public void reset() {
        mIsExitRequested = false;
    }

    public void resume(long notifyDelay) {
    }

    public void setIsExitRequested(boolean exitRequested) {
        mIsExitRequested = exitRequested;
    }

    public String toString() {
        return getStateName().name();
    }

    public enum PostProcessStateName {
        IDLE(0),
        PROCESSING(1),
        PAUSED(2),
        EXIT(3);

        private final int id;

        PostProcessStateName(int stateId) {
            id = stateId;
        }

        public int getId() {
            return id;
        }
    }
}
