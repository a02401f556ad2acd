/*
 * Holds a capture whose draft is saved and finishes it when the final image arrives. runComplete
 * stores the image and bundle on the shared container and runs the completion chain. On success it
 * broadcasts the new picture and reports COMPLETE; on failure it calls recovery, which reports
 * RECOVERY. The DNG option is handled after either outcome, and runDraft does nothing in this
 * state.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import android.content.Intent;
import android.hardware.Camera;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.function.Consumer;

public class PostSavingStateDraft extends PostSavingState {
    private static final CLog.Tag TAG = new CLog.Tag("PostSavingStateDraft");

    public PostSavingStateDraft(SavingInfoContainer savingInfoContainer, PostSavingStateChangedCallback postSavingStateChangedCallback) {
        super(savingInfoContainer, postSavingStateChangedCallback);
    }

    @Override
    public StateType getStateType() {
        return StateType.DRAFT;
    }

    @Override
    public CLog.Tag getTag() {
        return TAG;
    }

    @Override
    public boolean runDraft(ImageBuffer imageBuffer, ExtraBundle result, Consumer<SavingInfoContainer> savingInfoContainerConsumer) {
        // nothing to do
        return false;
    }

    @Override
    public boolean runComplete(ImageBuffer imageBuffer, ExtraBundle extraResult, Consumer<SavingInfoContainer> onCleanupCallback) {

        // These are stored before the chain runs because the modules read the image, the bundle
        // and this flag from the container.
        mSavingInfoContainer.setRunCompleteCalled(true);
        mSavingInfoContainer.setImageBuffer(imageBuffer);
        mSavingInfoContainer.setExtraBundle(extraResult);

        // SEF data is added to the buffer before the image write, and draft file removal is queued
        // last, after the updates.
        addModule(new PostSavingModuleSefInsert());
        addModule(new PostSavingModuleMpInsert());
        addModule(new PostSavingModuleImageWrite());
        addModule(new PostSavingModuleMpUpdate());
        addModule(new PostSavingModuleSecMpUpdate());
        addModule(new PostSavingModuleCore2Update());
        addModule(new PostSavingModuleRemoveTemp());

        boolean result = runModules();
        if (result) {
            // The broadcast carries the container's media Uri as its data.
            Intent intent = new Intent(Camera.ACTION_NEW_PICTURE, mSavingInfoContainer.getMpUri());
            mSavingInfoContainer.getContext().sendBroadcast(intent);
            mPostSavingStateChangedCallback.onStateChanged(StateType.COMPLETE);
        } else {
            recovery();
        }

        // This runs after the main outcome is settled, so the returned value reflects only the
        // main chain.
        if (extraResult.get(ExtraBundle.PRO_EXPERT_SAVE_OPTION) != null) {
            processProExpertSaveOption(extraResult);
        }

        return result;
    }

    /**
     * Each addModuleFirst goes in front, so the queue ends as FakeCreate, SecMpInsert(true),
     * Core2Insert, FakeWrite. backwardModules then undoes them from FakeWrite back to FakeCreate,
     * reversing the draft steps, before the state reports RECOVERY.
     */
    @Override
    public void recovery() {
        // fakeWrite to realDraftFile
        addModuleFirst(new PostSavingModuleFakeWrite());
        // create draft DB(Core2DB)
        addModuleFirst(new PostSavingModuleCore2Insert());
        // create draft DB(secMP)
        addModuleFirst(new PostSavingModuleSecMpInsert(true));
        // create fake file
        addModuleFirst(new PostSavingModuleFakeCreate());
        backwardModules();
        mPostSavingStateChangedCallback.onStateChanged(StateType.RECOVERY);
    }
}
