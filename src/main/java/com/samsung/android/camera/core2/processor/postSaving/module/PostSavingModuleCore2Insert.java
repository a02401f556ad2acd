/*
 * Records a saved image in the core2 files table and can undo that record. The forward step builds
 * row values from the fake draft file, the image buffer and the result file. It adds the SEF types
 * and the secure-media id, inserts the row, and keeps the returned core2 Uri and the values in the
 * container for later steps. The fake draft path must already be set, so the fake-create step has
 * to run first.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

import com.samsung.android.camera.core2.database.DatabaseHelper;
import com.samsung.android.camera.core2.database.tables.FilesTable;
import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;

public class PostSavingModuleCore2Insert extends PostSavingModule {
    private void insertCore2DB(SavingInfoContainer infoContainer) {
        ContentValues contentValues = PostProcessDBHelper.createContentValues(infoContainer.getContext(),
                infoContainer.getFakeDraftImageFilePath().toFile(),
                infoContainer.getImageBuffer().getImageInfo(),
                infoContainer.getResultFile(),
                true,
                null,
                infoContainer.getImageBuffer().capacity()
        );

        contentValues.put(FilesTable.SEF_FILE_TYPES, infoContainer.getSefFileTypes());
        contentValues.put(FilesTable.SEC_MEDIA_ID,
                (infoContainer.getSecMpUri() != null) ? ContentUris.parseId(infoContainer.getSecMpUri()) : -1L);

        Uri core2Uri = PostProcessDBHelper.insertToDB(infoContainer.getContext(),
                DatabaseHelper.CORE2_FILES_TABLE_URI,
                contentValues
        );

        infoContainer.setCore2Uri(core2Uri);
        infoContainer.setContentValues(contentValues);
    }

    @Override
    public void forwardModule(SavingInfoContainer infoContainer) {
        final SavingInfoContainer target = (mExtraSavingInfoContainer != null) ? mExtraSavingInfoContainer : infoContainer;

        insertCore2DB(target);
    }

    @Override
    public void backwardModule(SavingInfoContainer infoContainer) {
        final SavingInfoContainer target = (mExtraSavingInfoContainer != null) ? mExtraSavingInfoContainer : infoContainer;

        // Either nothing was inserted or the row was already removed, so there is nothing to
        // delete.
        if (target.getCore2Uri() == null) {
            return;
        }

        PostProcessDBHelper.deleteToDB(target.getContext(),
                target.getCore2Uri()
        );

        // Clearing the Uri makes a second backward call return early instead of deleting again.
        target.setCore2Uri(null);
    }

    @Override
    public String getName() {
        return PostSavingModuleCore2Insert.class.getSimpleName();
    }
}
