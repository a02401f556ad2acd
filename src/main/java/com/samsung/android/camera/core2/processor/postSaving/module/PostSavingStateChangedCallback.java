package com.samsung.android.camera.core2.processor.postSaving.module;

/**
 * Told when a post-saving state hands over to the next state.
 */
public interface PostSavingStateChangedCallback {
    void onStateChanged(PostSavingState.StateType type);
}
