/*
 * Deletes a capture's fake and real draft image files ten seconds after forwardModule is called,
 * on the Timer's background thread; backwardModule does nothing.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.FileUtils;

import java.nio.file.Path;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The post saving module for cleanup temp files.
 */
public class PostSavingModuleRemoveTemp extends PostSavingModule {
    /**
     * 10000 ms is a 10 second delay before the draft files are removed.
     */
    public static final int DRAFT_FILE_DELETE_DELAY_MILLIS = 10000;
    /**
     * The timer is cancelled when its task runs, and after that any further schedule call on this
     * instance throws IllegalStateException.
     */
    private final Timer mDraftImageFileDeleteTimer = new Timer();

    @Override
    public void forwardModule(SavingInfoContainer savingInfoContainer) {
        mDraftImageFileDeleteTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mDraftImageFileDeleteTimer.cancel();
                // The paths are read when the task runs, not when it is scheduled, so changes made
                // to the container in the meantime are picked up.
                Path fakeDraftImageFilePath = savingInfoContainer.getFakeDraftImageFilePath();
                Path realDraftImageFilePath = savingInfoContainer.getRealDraftImageFilePath();
                PLog.i(TAG, "PostSavingModuleRemoveTemp - delete draftFiles(%s, %s)",
                        fakeDraftImageFilePath, realDraftImageFilePath);
                FileUtils.deleteFiles(fakeDraftImageFilePath, realDraftImageFilePath);
            }
        }, DRAFT_FILE_DELETE_DELAY_MILLIS);
    }

    @Override
    public void backwardModule(SavingInfoContainer savingInfoContainer) {
        // nothing to do
    }

    @Override
    public String getName() {
        return "PostSavingModuleRemoveTemp";
    }
}
