package com.samsung.android.camera.core2.processor.postSaving.module;

import android.net.Uri;

import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.FileUtils;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Base of every post-saving step: forwardModule() does the step's work, and backwardModule()
 * undoes it when the step has anything to undo.
 */
public abstract class PostSavingModule {
    protected static final CLog.Tag TAG = new CLog.Tag(PostSavingModule.class.getSimpleName());

    /**
     * The real and fake draft files are created in this directory.
     */
    protected static final Path SECURE_DIRECTORY_PATH = Paths.get(FileUtils.ROOT_SECURE_DIRECTORY_PATH + "/camera");
    protected static final Uri SEC_MEDIA_PROVIDER_URI = Uri.parse("content://secmedia/media");

    protected SavingInfoContainer mExtraSavingInfoContainer; // use instead of infoContainer when need to revert or process module's logic

    protected abstract void forwardModule(SavingInfoContainer infoContainer); // process main routine of module
    protected abstract void backwardModule(SavingInfoContainer infoContainer); // revert to forward event
    public abstract String getName();

    /**
     * Returns this so the call can chain straight into forwardModule() or backwardModule(). The
     * value stays set until it is replaced, so later calls on the same instance also use it.
     */
    protected PostSavingModule setExtraSavingInfoContainer(SavingInfoContainer extraSavingInfoContainer) {
        // used when control revert logic and process module's original logic
        // this function must be called right before forwardModule() and backwardModule() calling
        mExtraSavingInfoContainer = extraSavingInfoContainer;
        return this;
    }
}
