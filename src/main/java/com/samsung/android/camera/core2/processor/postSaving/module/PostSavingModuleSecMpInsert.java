/*
 * Creates the secondary media provider row for a capture, then stores the returned Uri and its
 * ContentValues on the container for later update modules. The draft flag, fixed at construction,
 * decides whether the row describes the fake draft file or the final result file. When the
 * container already holds a secondary Uri, nothing is inserted, so a repeated run does not add a
 * second row.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;

/**
 * The post saving module secmp insert module.
 */
public class PostSavingModuleSecMpInsert extends PostSavingModule {
    /**
     * Fixed at construction; it picks the branch in forwardModule and is also passed to
     * createContentValues as its draft argument.
     */
    private final boolean mIsDraft;

    public PostSavingModuleSecMpInsert() {
        // The no-argument form builds rows for the completed image.
        this(/*isDraft*/false);
    }

    public PostSavingModuleSecMpInsert(boolean isDraft) {
        mIsDraft = isDraft;
    }

    @Override
    public void forwardModule(SavingInfoContainer savingInfoContainer) {
        if (mExtraSavingInfoContainer != null) {
            savingInfoContainer = mExtraSavingInfoContainer;
        }

        if (savingInfoContainer.getSecMpUri() != null) {
            // secMp was already created
            return;
        }
        if (mIsDraft) {
            insertToSecMpForDraft(savingInfoContainer, savingInfoContainer.getImageBuffer());
        } else {
            insertToSecMpForComplete(savingInfoContainer, savingInfoContainer.getImageBuffer(), savingInfoContainer.getExtraBundle());

        }
    }

    /**
     * Draft rows are built from the fake draft file and still name the result file; where the
     * complete variant passes the image size, this one passes null.
     */
    private void insertToSecMpForDraft(SavingInfoContainer savingInfoContainer, ImageBuffer imageBuffer) {
        Context context = savingInfoContainer.getContext();
        File draftFile = savingInfoContainer.getFakeDraftImageFilePath().toFile();
        File resultFile = savingInfoContainer.getResultFile();
        ContentValues cv = PostProcessDBHelper.createContentValues(context, draftFile, imageBuffer.getImageInfo(),
                resultFile, mIsDraft, null, imageBuffer.capacity());
        Uri secMpUri = PostProcessDBHelper.insertToDB(context, SEC_MEDIA_PROVIDER_URI, cv);

        // The Uri is stored even when insertToDB returns null, and a null here lets a later run of
        // this module attempt the insert again.
        savingInfoContainer.setSecMpUri(secMpUri);
        savingInfoContainer.setContentValues(cv);
    }

    private void insertToSecMpForComplete(SavingInfoContainer savingInfoContainer, ImageBuffer imageBuffer, ExtraBundle result) {
        Context context = savingInfoContainer.getContext();
        // The result file fills both file arguments, and the image size is included because the
        // final image is known.
        ContentValues cv = PostProcessDBHelper.createContentValues(context, savingInfoContainer.getResultFile(),
                imageBuffer.getImageInfo(), savingInfoContainer.getResultFile(), mIsDraft, imageBuffer.getImageInfo().getSize(), imageBuffer.capacity());
        Uri secMpUri = PostProcessDBHelper.insertToDB(context, SEC_MEDIA_PROVIDER_URI, cv);

        savingInfoContainer.setSecMpUri(secMpUri);
        savingInfoContainer.setContentValues(cv);
    }

    @Override
    public void backwardModule(SavingInfoContainer savingInfoContainer) {
        // nothing to do
    }

    @Override
    public String getName() {
        return "PostSavingModuleSecMpInsert";
    }
}
