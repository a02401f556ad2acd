/*
 * Creates an empty companion file in the secure camera directory, named with a fixed prefix
 * followed by the real draft file's name, and stores its path as the fake draft path. It reads the
 * real draft path, so the draft-write step must run first; the fake-write step fills the file
 * later. If the directory or the file cannot be made, it throws InvalidOperationException.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.FileUtils;

import java.nio.file.Path;
import java.util.Locale;

public class PostSavingModuleFakeCreate extends PostSavingModule {
    private void generateFakeDraftImageFile(SavingInfoContainer infoContainer) {
        try {
            FileUtils.createDirectories(SECURE_DIRECTORY_PATH);
        } catch (Exception e) {
            PLog.e(TAG, "prepareDraftImage - creating secure directory is failed : " + e);

            throw new InvalidOperationException("can't create secureDirectory");
        }

        final Path fakeDraftImageFilePath;

        try {
            // The file gets owner and group read-write permissions, the same as the real draft
            // file.
            fakeDraftImageFilePath = FileUtils.createFile(
                    SECURE_DIRECTORY_PATH.resolve(String.format(Locale.UK,
                            "!@#$%%^%s",
                            infoContainer.getRealDraftImageFilePath().getFileName())),
                    "rw-rw----"
            );
        } catch (Exception e) {
            PLog.e(TAG, "saveDraftImageTask - fakeDraftImageFile's createFile is failed : " + e);

            throw new InvalidOperationException("can't create fakeDraftImageFilePath");
        }

        infoContainer.setFakeDraftImageFilePath(fakeDraftImageFilePath);
    }

    @Override
    public void forwardModule(SavingInfoContainer infoContainer) {
        final SavingInfoContainer target = (mExtraSavingInfoContainer != null) ? mExtraSavingInfoContainer : infoContainer;

        generateFakeDraftImageFile(target);
    }

    @Override
    public void backwardModule(SavingInfoContainer infoContainer) {
        // necessary nothing
    }

    @Override
    public String getName() {
        return PostSavingModuleFakeCreate.class.getSimpleName();
    }
}
