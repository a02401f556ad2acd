package com.samsung.android.camera.core2.processor.postSaving;

/**
 * Told when the post-saving states of a sequence are done.
 */
public interface PostSavingStateCallback {
    void onStateDone(int sequenceId);
}
