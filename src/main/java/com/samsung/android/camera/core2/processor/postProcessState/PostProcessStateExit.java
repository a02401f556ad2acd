/*
 * Final state, entered by checkExitRequested once an exit is pending. It keeps the base no-op
 * hooks and refuses cancelExit by returning false.
 */
package com.samsung.android.camera.core2.processor.postProcessState;

class PostProcessStateExit extends PostProcessState {
    public PostProcessStateExit(PostProcessStateManager postProcessStateManager) {
        super(postProcessStateManager);
    }

    public boolean cancelExit() {
        return false;
    }

    public PostProcessStateName getStateName() {
        return PostProcessStateName.EXIT;
    }
}
