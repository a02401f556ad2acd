/*
 * Starting state. process() moves straight to PROCESSING without blocking. pause() moves to PAUSED
 * and deinitializes the NodeController at once, unlike PROCESSING, which first blocks the caller.
 */
package com.samsung.android.camera.core2.processor.postProcessState;

class PostProcessStateIdle extends PostProcessState {
    public PostProcessStateIdle(PostProcessStateManager postProcessStateManager) {
        super(postProcessStateManager);
    }

    public PostProcessStateName getStateName() {
        return PostProcessStateName.IDLE;
    }

    public void pause() {
        mPostProcessorStateManager.setState(PostProcessStateName.PAUSED);
        mPostProcessorStateManager.deinitializeNodeController();
    }

    public void process() {
        mPostProcessorStateManager.setState(PostProcessStateName.PROCESSING);
    }
}
