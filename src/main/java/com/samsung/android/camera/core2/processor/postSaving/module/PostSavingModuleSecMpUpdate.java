/*
 * Adds capture details to the ContentValues stored by the secondary insert module and writes them
 * to that module's Uri, but only when addContentValuesForUpdateSecMP returns true. It relies on
 * PostSavingModuleSecMpInsert having run first on the same container, because it reads the Uri and
 * values stored there.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;

/**
 * The post saving module secmp update module.
 */
public class PostSavingModuleSecMpUpdate extends PostSavingModule {
    @Override
    public void forwardModule(SavingInfoContainer savingInfoContainer) {
        // With an extra container, the Uri, values and image all come from it, so a secondary
        // output updates its own row.
        if (mExtraSavingInfoContainer != null) {
            savingInfoContainer = mExtraSavingInfoContainer;
        }

        if (PostProcessDBHelper.addContentValuesForUpdateSecMP(savingInfoContainer.getSequenceId(), savingInfoContainer.getContentValues(),
                savingInfoContainer.getImageBuffer().getImageInfo(), savingInfoContainer.getExtraBundle())) {
            PostProcessDBHelper.updateToDB(savingInfoContainer.getContext(), savingInfoContainer.getSecMpUri(), savingInfoContainer.getContentValues());
        }
    }

    @Override
    public void backwardModule(SavingInfoContainer savingInfoContainer) {
        // nothing to do
    }

    @Override
    public String getName() {
        return "PostSavingModuleSecMpUpdate";
    }
}
