/*
 * Creates the media store row for the result file, which the image-write step then opens by its
 * Uri. It builds non-draft values from the result path and the image buffer. It inserts them into
 * the external images collection, passing that Uri through replacedUri with an SD-card flag and
 * handing over the secure media Uri. It then stores the new media Uri and the values in the
 * container, replacing any values the container held before.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.SDCardStorageVolManager;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.nio.file.Path;

public class PostSavingModuleMpInsert extends PostSavingModule {
    private void insertMp(SavingInfoContainer infoContainer,
                          ImageBuffer inputImageBuffer,
                          ExtraBundle extraBundle) {
        final Context context = infoContainer.getContext();
        final Path imagePath = infoContainer.getResultFile().toPath();
        final ContentValues contentValues = PostProcessDBHelper.createContentValues(context,
                imagePath.toFile(),
                inputImageBuffer.getImageInfo(),
                imagePath.toFile(),
                false,
                inputImageBuffer.getImageInfo().getSize(),
                inputImageBuffer.capacity()
        );
        // The SD-card check on the result path decides which volume's images Uri receives the row.
        final boolean isSdCardStorage = SDCardStorageVolManager.getInstance().isSDCardStoragePath(context, imagePath);
        final Uri mpUri = PostProcessDBHelper.insertMediaDB(context,
                contentValues,
                PostProcessDBHelper.replacedUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, isSdCardStorage),
                infoContainer.getSecMpUri()
        );

        infoContainer.setMpUri(mpUri);
        infoContainer.setContentValues(contentValues);
    }

    @Override
    public void forwardModule(SavingInfoContainer infoContainer) {
        final SavingInfoContainer target = (mExtraSavingInfoContainer != null) ? mExtraSavingInfoContainer : infoContainer;

        insertMp(target, target.getImageBuffer(), target.getExtraBundle());
    }

    @Override
    public void backwardModule(SavingInfoContainer infoContainer) {
        // necessary nothing
    }

    @Override
    public String getName() {
        return PostSavingModuleMpInsert.class.getSimpleName();
    }
}
