/*
 * Refreshes the core2 row made by the insert step. It writes the current SEF file types into the
 * stored values, then pushes them, with the media Uri, to the row at the core2 Uri.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import com.samsung.android.camera.core2.database.tables.FilesTable;
import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;

public class PostSavingModuleCore2Update extends PostSavingModule{
    @Override
    public void forwardModule(SavingInfoContainer infoContainer) {
        final SavingInfoContainer target = (mExtraSavingInfoContainer != null) ? mExtraSavingInfoContainer : infoContainer;

        // The stored values are changed in place, so later readers of the container also see the
        // new SEF types.
        target.getContentValues().put(FilesTable.SEF_FILE_TYPES, target.getSefFileTypes());

        PostProcessDBHelper.updateCore2DB(target.getContext(),
                target.getCore2Uri(),
                target.getContentValues(),
                target.getMpUri()
        );
    }

    @Override
    public void backwardModule(SavingInfoContainer infoContainer) {
        // necessary nothing
    }

    @Override
    public String getName() {
        return PostSavingModuleCore2Update.class.getSimpleName();
    }
}
