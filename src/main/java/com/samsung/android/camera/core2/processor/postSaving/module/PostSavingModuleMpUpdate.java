package com.samsung.android.camera.core2.processor.postSaving.module;

import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;

import java.nio.file.Path;

/**
 * Final media store update for the result file; afterwards the container is marked as written.
 */
public class PostSavingModuleMpUpdate extends PostSavingModule {
    @Override
    public void forwardModule(SavingInfoContainer infoContainer) {
        final SavingInfoContainer target = (mExtraSavingInfoContainer != null) ? mExtraSavingInfoContainer : infoContainer;

        final Path imagePath = target.getResultFile().toPath();

        // The written result file's data goes into the ContentValues first, so the row gets it
        // too, and so do later readers of the container.
        PostProcessDBHelper.putResultFileDataToContentValues(imagePath,
                target.getContentValues()
        );
        PostProcessDBHelper.updateMpDB(target.getContext(),
                target.getMpUri(),
                target.getSecMpUri(),
                target.getContentValues()
        );

        // Reached only when both calls above return without throwing.
        target.setFileWriteDone(true);
    }

    @Override
    public void backwardModule(SavingInfoContainer infoContainer) {
        // necessary nothing
    }

    @Override
    public String getName() {
        return PostSavingModuleMpUpdate.class.getSimpleName();
    }
}
