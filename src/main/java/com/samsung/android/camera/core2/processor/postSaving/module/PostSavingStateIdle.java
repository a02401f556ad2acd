package com.samsung.android.camera.core2.processor.postSaving.module;

import android.content.Intent;
import android.hardware.Camera;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.function.Consumer;

/**
 * The starting state of all state.
 */
public class PostSavingStateIdle extends PostSavingState {
    private static final CLog.Tag TAG = new CLog.Tag("PostSavingStateIdle");
    /**
     * Set by recovery(). Only runDraft checks it, through forceRecovery; runComplete ignores it,
     * and nothing here clears it.
     */
    boolean mNeedRecovery;

    /**
     * force recovery if we need to recovery.
     * @param imageBuffer  The ImageBuffer which need to get stored.
     * @param extras The ExtraBundle.
     * @return return true if we have already requested recovery before.
     */
    private boolean forceRecovery(ImageBuffer imageBuffer, ExtraBundle extras) {
        // The buffer and extras are stored first so the recovery state finds them in the shared
        // container when it takes over.
        if (mNeedRecovery) {
            mSavingInfoContainer.setImageBuffer(imageBuffer);
            mSavingInfoContainer.setExtraBundle(extras);
            mPostSavingStateChangedCallback.onStateChanged(StateType.RECOVERY);
            return true;
        }
        return false;
    }

    /**
     * Runs complete module chain.
     * @param imageBuffer  The ImageBuffer which need to get stored.
     * @param extras The ExtraBundle.
     * @param saveCompleteCallback The call back be called when image store is completed.
     * @return false when recovery is done (it needs to recovery).
     */
    @Override
    public boolean runComplete(ImageBuffer imageBuffer, ExtraBundle extras, Consumer<SavingInfoContainer> saveCompleteCallback) {
        // The recovery state reads this flag and skips its draft recovery processing once the
        // complete chain has started.
        mSavingInfoContainer.setRunCompleteCalled(true);
        mSavingInfoContainer.setImageBuffer(imageBuffer);
        mSavingInfoContainer.setExtraBundle(extras);

        addModule(new PostSavingModuleSefInsert());
        addModule(new PostSavingModuleDraftWrite());

        addModule(new PostSavingModuleFakeCreate());
        addModule(new PostSavingModuleSecMpInsert(true));
        addModule(new PostSavingModuleCore2Insert());
        addModule(new PostSavingModuleFakeWrite());

        // The callback is queued after the draft and fake entries are written but before the media
        // insert and the final image write, so the caller hears back before the full image is
        // stored.
        addModule(new PostSavingModuleCallback(saveCompleteCallback));

        addModule(new PostSavingModuleMpInsert());
        addModule(new PostSavingModuleImageWrite());
        addModule(new PostSavingModuleMpUpdate());
        addModule(new PostSavingModuleSecMpUpdate());

        addModule(new PostSavingModuleCore2Update());
        addModule(new PostSavingModuleRemoveTemp());

        // On success the new picture is announced with the media URI before the move to COMPLETE;
        // on failure the chain hands over to RECOVERY.
        boolean result = runModules();
        if (result) {
            mSavingInfoContainer.getContext().sendBroadcast(new Intent(Camera.ACTION_NEW_PICTURE, mSavingInfoContainer.getMpUri()));
            mPostSavingStateChangedCallback.onStateChanged(StateType.COMPLETE);
        } else {
            mPostSavingStateChangedCallback.onStateChanged(StateType.RECOVERY);
        }
        // Runs whatever the chain result was, after the state change. extras must not be null
        // here.
        if (extras.get(ExtraBundle.PRO_EXPERT_SAVE_OPTION) != null) {
            processProExpertSaveOption(extras);
        }
        return result;
    }

    /**
     * Runs draft module chain.
     * @param imageBuffer  The ImageBuffer which need to get stored.
     * @param extras The ExtraBundle.
     * @param saveCompleteCallback The call back be called when image store is completed. (called at draft module)
     * @return false when recovery is done (it needs to recovery).
     */
    @Override
    public boolean runDraft(ImageBuffer imageBuffer, ExtraBundle extras, Consumer<SavingInfoContainer> saveCompleteCallback) {
        // A pending recovery request is honoured before any draft work, and this call then reports
        // false.
        if (forceRecovery(imageBuffer, extras)) {
            return false;
        }

        mSavingInfoContainer.setImageBuffer(imageBuffer);
        // Kept so that recovery can rebuild the buffer from the temp file after the buffer is
        // cleared below.
        mSavingInfoContainer.setDraftImageInfo(imageBuffer.getImageInfo());
        mSavingInfoContainer.setExtraBundle(extras);

        addModule(new PostSavingModuleSefInsert());
        addModule(new PostSavingModuleDraftWrite());

        addModule(new PostSavingModuleFakeCreate());
        addModule(new PostSavingModuleSecMpInsert(true));
        addModule(new PostSavingModuleCore2Insert());
        addModule(new PostSavingModuleFakeWrite());

        addModule(new PostSavingModuleCallback(saveCompleteCallback));

        boolean result = runModules();
        if (result) {
            // Once the draft is stored the buffer is dropped, so recovery later reloads it from
            // the draft temp file.
            mSavingInfoContainer.clearImageBuffer();
            mPostSavingStateChangedCallback.onStateChanged(StateType.DRAFT);
        } else {
            mPostSavingStateChangedCallback.onStateChanged(StateType.RECOVERY);
        }
        return result;
    }

    /**
     * The constructor.
     * @param savingInfoContainer  The SavingInfoContainer which have information share with modules.
     * @param postSavingStateChangedCallback The callback be called from state when the state moves to next state.
     */
    public PostSavingStateIdle(SavingInfoContainer savingInfoContainer, PostSavingStateChangedCallback postSavingStateChangedCallback) {
        super(savingInfoContainer, postSavingStateChangedCallback);
    }

    /**
     * Gets the state type of this state.
     * @return returns StateType.IDLE
     */
    @Override
    public StateType getStateType() {
        return StateType.IDLE;
    }

    @Override
    public CLog.Tag getTag() {
        return TAG;
    }

    /**
     * Puts the signal to this state to recovery when post saving executed.
     */
    @Override
    public void recovery() {
        // Only raises the flag. The switch to RECOVERY happens on the next runDraft.
        mNeedRecovery = true;
    }
}
