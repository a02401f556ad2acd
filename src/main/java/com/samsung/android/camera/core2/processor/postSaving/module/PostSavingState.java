/*
 * Base of a state machine for saving captures. Each state queues PostSavingModule steps and runs
 * them as a chain over one shared SavingInfoContainer. runModules forwards the queued modules in
 * order and records each one before it runs; if any of them throws, the recorded ones, including
 * the one that failed, are backed out in reverse. The queue is empty after every run, whether it
 * succeeded or failed, so each run builds its own module list. processProExpertSaveOption uses the
 * same machinery with a second container to save a DNG next to the main image.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Optional;
import java.util.function.Consumer;

public abstract class PostSavingState {
    /**
     * Shared by every module run from this state, except modules that carry their own extra
     * container.
     */
    protected final SavingInfoContainer mSavingInfoContainer;
    protected final PostSavingStateChangedCallback mPostSavingStateChangedCallback;

    public enum StateType {
        IDLE,
        DRAFT,
        COMPLETE,
        RECOVERY,
    }

    /**
     * Modules queued for the next run, in execution order; forwardModules, backwardModules and
     * runModules each empty it.
     */
    protected final LinkedList<PostSavingModule> mPostSavingModuleStore = new LinkedList<>();

    public PostSavingState(SavingInfoContainer savingInfoContainer, PostSavingStateChangedCallback postSavingStateChangedCallback) {
        mSavingInfoContainer = savingInfoContainer;
        mPostSavingStateChangedCallback = postSavingStateChangedCallback;
    }

    public abstract StateType getStateType();

    public abstract CLog.Tag getTag();

    public abstract boolean runDraft(ImageBuffer imageBuffer, ExtraBundle result,
            Consumer<SavingInfoContainer> onCleanupCallback);
    public abstract boolean runComplete(ImageBuffer imageBuffer, ExtraBundle result,
            Consumer<SavingInfoContainer> onCleanupCallback);

    /**
     * Callback when state has some error cause
     */
    public abstract void recovery();

    /**
     * Walks the queue from last to first, so steps are undone in the reverse of the order they
     * ran, and then empties it. An exception thrown by a module stops the walk before the clear.
     */
    protected void backwardModules() {
        PLog.i(getTag(), "backwardModules");
        Iterator<PostSavingModule> iter = mPostSavingModuleStore.descendingIterator();
        while (iter.hasNext()) {
            PostSavingModule module = iter.next();
            module.backwardModule(mSavingInfoContainer);
            PLog.i(getTag(), module.getName() + " - backwardModule");
        }
        mPostSavingModuleStore.clear();
    }

    /**
     * Each module is recorded in oldModules before forwardModule runs, so a module that throws is
     * still part of the later backward pass; a null list only skips the recording.
     */
    protected void forwardModules(LinkedList<PostSavingModule> oldModules) {
        PLog.i(getTag(), "forwardModules");
        for (PostSavingModule module : mPostSavingModuleStore) {
            Optional.ofNullable(oldModules).ifPresent(modules -> modules.add(module));
            module.forwardModule(mSavingInfoContainer);
            PLog.i(getTag(), module.getName() + " - forwardModule");
        }
        mPostSavingModuleStore.clear();
    }

    protected boolean runModules() {
        PLog.i(getTag(), "runModules");
        boolean isSuccess = false;
        LinkedList<PostSavingModule> oldModules = new LinkedList<>();
        try {
            forwardModules(oldModules);
            isSuccess = true;
        } catch (Exception e) {
            PLog.i(getTag(), "runModules is failed - recovery start");
            mPostSavingModuleStore.clear(); // forwarding was failed so remove all stores
            mPostSavingModuleStore.addAll(oldModules);
            backwardModules();
        } finally {
            // Clearing in finally also covers an exception thrown from backwardModules, which
            // would otherwise leave modules queued.
            oldModules.clear();
            mPostSavingModuleStore.clear();
        }
        return isSuccess;
    }

    protected void addModule(PostSavingModule postSavingModule) {
        mPostSavingModuleStore.add(postSavingModule);
    }

    /**
     * Lets a sequence be built backwards: each call goes in front of the modules already queued.
     */
    protected void addModuleFirst(PostSavingModule postSavingModule) {
        mPostSavingModuleStore.addFirst(postSavingModule);
    }

    /**
     * Job to run post-processing by the extra result from processed result.
     */
    protected void processProExpertSaveOption(ExtraBundle extraResult) {
        // Only option value 3 saves a DNG; any other value makes this method do nothing.
        if (extraResult.get(ExtraBundle.PRO_EXPERT_SAVE_OPTION) == 3) {
            // The DNG path is the result path with its extension changed to .dng, renamed if that
            // file exists. For example, shot.jpg becomes shot.dng, or a regenerated name when
            // shot.dng is already present.
            File originalResultFile = new File(FileUtils.regenerateFileNameIfExists(
                    FileUtils.convertFileExtension(
                                mSavingInfoContainer.getResultFile().toPath(),
                                ".dng")
                            .toString()
            ));

            // A separate container keeps the DNG's buffer, Uris and ContentValues apart from the
            // main image's, while sharing its context and sequence id.
            SavingInfoContainer savingInfoContainer = new SavingInfoContainer(mSavingInfoContainer.getContext(),
                    mSavingInfoContainer.getSequenceId(), originalResultFile);
            savingInfoContainer.setImageBuffer(extraResult.get(ExtraBundle.DNG_RESULT_DNG));
            savingInfoContainer.setExtraBundle(extraResult);

            // Every module gets the extra container, so these steps leave the state's own
            // container alone.
            addModule(new PostSavingModuleSefInsert().setExtraSavingInfoContainer(savingInfoContainer));
            addModule(new PostSavingModuleSecMpInsert().setExtraSavingInfoContainer(savingInfoContainer));
            addModule(new PostSavingModuleMpInsert().setExtraSavingInfoContainer(savingInfoContainer));
            addModule(new PostSavingModuleImageWrite().setExtraSavingInfoContainer(savingInfoContainer));
            addModule(new PostSavingModuleMpUpdate().setExtraSavingInfoContainer(savingInfoContainer));
            addModule(new PostSavingModuleSecMpUpdate().setExtraSavingInfoContainer(savingInfoContainer));

            // A failed run has already been backed out and its queue cleared, so the recovery
            // module runs alone as a new chain.
            if (!runModules()) {
                addModule(new PostSavingModuleRecovery().setExtraSavingInfoContainer(savingInfoContainer));
                runModules();
            }

            // The DNG is removed from the bundle and the container's buffer is cleared whether or
            // not saving succeeded.
            extraResult.remove(ExtraBundle.DNG_RESULT_DNG);
            savingInfoContainer.clearImageBuffer();
        }
    }

}
