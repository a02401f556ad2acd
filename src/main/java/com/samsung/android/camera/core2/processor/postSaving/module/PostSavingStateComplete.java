/*
 * Final state: runDraft and runComplete do nothing and return false, and recovery does nothing, so
 * a capture that reached this state is not processed again through it.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.function.Consumer;

public class PostSavingStateComplete extends PostSavingState {
    private static final CLog.Tag TAG = new CLog.Tag("PostSavingStateDraft");

    public PostSavingStateComplete(SavingInfoContainer savingInfoContainer, PostSavingStateChangedCallback postSavingStateChangedCallback) {
        super(savingInfoContainer, postSavingStateChangedCallback);
    }

    @Override
    public StateType getStateType() {
        return StateType.COMPLETE;
    }

    @Override
    public CLog.Tag getTag() {
        return TAG;
    }

    /**
     * Returning false tells the caller that no modules were run.
     */
    @Override
    public boolean runDraft(ImageBuffer imageBuffer, ExtraBundle result, Consumer<SavingInfoContainer> savingInfoContainerConsumer) {
        // nothing to do
        return false;
    }

    @Override
    public boolean runComplete(ImageBuffer imageBuffer, ExtraBundle result, Consumer<SavingInfoContainer> onCleanupCallback) {
        // nothing to do

        return false;
    }

    @Override
    public void recovery() {
        // nothing to do
    }
}
