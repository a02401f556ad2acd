/*
 * Recovers a capture whose image was not written by writing the image buffer into a new media
 * store entry, and falls back to moving the draft file into place when that fails. forwardModule
 * uses the extra container when one is attached, and returns early when the file write is already
 * marked done. It then matches the result file's extension to the image format and builds
 * ContentValues from that file. If the insert or the write fails, moveRealDraftFileToRealPath runs
 * and then invalidateDBUri, so the file reaches its result path before the database entries are
 * deleted or hidden.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.processor.util.SDCardStorageVolManager;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Objects;

/**
 * The post saving module recover module.
 */
public class PostSavingModuleRecovery extends PostSavingModule {
    @Override
    public void forwardModule(SavingInfoContainer savingInfoContainer) {
        // An attached extra container replaces the passed one, so this module can act on a
        // secondary output such as the DNG set up in PostSavingState.processProExpertSaveOption.
        if (mExtraSavingInfoContainer != null) {
            savingInfoContainer = mExtraSavingInfoContainer;
        }

        // Skips all work once the write step has finished, so a completed capture is not inserted
        // a second time.
        if (savingInfoContainer.isFileWriteDone()) {
            PLog.i(TAG, "PostSavingModuleRecovery : already saved");
            return;
        }

        Context context = savingInfoContainer.getContext();
        File resultFile = savingInfoContainer.getResultFile();
        Uri secMpUri = savingInfoContainer.getSecMpUri();
        ImageBuffer imageBuffer = savingInfoContainer.getImageBuffer();

        try {
            // The comparison includes the leading dot. For example, if the format's extension were
            // "jpg" and the path ended in ".heic", the name would drop ".heic" and gain ".jpg",
            // and the container would get the renamed file.
            String imageFileExtension = "." + FileUtils.getImageFileExtension(imageBuffer.getImageInfo().getFormat());
            String inputFileExtension = FileUtils.getFileExtension(resultFile.toPath());
            if (!Objects.equals(imageFileExtension, inputFileExtension)) {
                PLog.i(TAG, "PostSavingModuleRecovery : resultFile(%s) is not a %s file. so, it will be changed to %s file.",
                        inputFileExtension, imageFileExtension, imageFileExtension);
                String outputResultFileName = FileUtils.getFileNameWithoutExtension(resultFile.toPath().toString()) + imageFileExtension;
                resultFile = new File(outputResultFileName);
                savingInfoContainer.setResultFile(resultFile);
            }
        } catch (Exception e) {
            PLog.w(TAG, "PostSavingModuleRecovery : changing extension is failed : " + e);
        }


        // The values are built from the possibly renamed file, so the media entry names the
        // extension that is actually written.
        ContentValues cv = PostProcessDBHelper.createContentValues(context, resultFile, imageBuffer.getImageInfo(),
                resultFile, false, null, imageBuffer.capacity());

        try {
            // insertMediaDB and updateMpDB both receive this copy, not cv itself.
            ContentValues cvCloned = new ContentValues(cv);
            // The base Uri is the external images content Uri, passed through replacedUri with a
            // flag that says whether the result file lies on SD card storage.
            Uri mpUri = PostProcessDBHelper.insertMediaDB(context, cvCloned, PostProcessDBHelper.replacedUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    SDCardStorageVolManager.getInstance().isSDCardStoragePath(context, resultFile.toPath())), secMpUri);
            // A null Uri becomes an exception so that it takes the same fallback path as a failed
            // write.
            if (mpUri == null) {
                throw new IllegalStateException();
            }
            FileUtils.saveFromImageBufferToUri(context, imageBuffer, mpUri);

            PLog.i(TAG, "PostSavingModuleRecovery : recovery is done");
            // The media entry is updated only after the bytes have been written to mpUri.
            PostProcessDBHelper.updateMpDB(context, mpUri, secMpUri, cvCloned);
        } catch (Exception e) {
            // Order matters: the draft file is moved to the result path first, and only then are
            // the media entries dropped or invalidated.
            moveRealDraftFileToRealPath(savingInfoContainer);
            invalidateDBUri(savingInfoContainer);
        }
    }

    /**
     * Deletes the media store entry and sets the secondary entry's media type to 0 rather than
     * deleting it. Each step is skipped when its Uri is null, and it acts on whichever container
     * forwardModule ended up using.
     */
    private void invalidateDBUri(SavingInfoContainer savingInfoContainer) {
        if (savingInfoContainer.getMpUri() != null) {
            PostProcessDBHelper.deleteToDB(savingInfoContainer.getContext(), savingInfoContainer.getMpUri());
        }
        if (savingInfoContainer.getSecMpUri() != null) {
            ContentValues secMpUpdateCv = new ContentValues();
            secMpUpdateCv.put(MediaStore.Files.FileColumns.MEDIA_TYPE, "0"); // invalidate
            PostProcessDBHelper.updateToDB(savingInfoContainer.getContext(), savingInfoContainer.getSecMpUri(), secMpUpdateCv);
        }
    }

    /**
     * Moves the real draft image onto the result path, replacing any existing file, and then asks
     * the media scanner to index it. A null draft path or result file fails checkNotNull, and that
     * failure, like any move or scan error, is only logged and never reaches the caller.
     */
    private void moveRealDraftFileToRealPath(SavingInfoContainer savingInfoContainer) {
        try {
            ConditionChecker.checkNotNull(savingInfoContainer.getRealDraftImageFilePath(),
                    "ReadlDraftImageFilePath");
            ConditionChecker.checkNotNull(savingInfoContainer.getResultFile(),
                    "ResultFile");
            Files.move(savingInfoContainer.getRealDraftImageFilePath(),
                    savingInfoContainer.getResultFile().toPath(), StandardCopyOption.REPLACE_EXISTING);

            // The scan uses the application context, and its callback only logs the scanned path
            // and Uri.
            MediaScannerConnection.scanFile(savingInfoContainer.getContext().getApplicationContext(),
                    new String[]{savingInfoContainer.getResultFile().toString()}, null,
                    (path, uri) -> PLog.i(TAG, path + " - " + uri + " was scanned successfully."));
        } catch (Exception e) {
            PLog.e(TAG, "Critical error occurred in PostSavingModule!! - " + e);
        }
    }

    @Override
    public void backwardModule(SavingInfoContainer savingInfoContainer) {
        // nothing to do
    }

    @Override
    public String getName() {
        return "PostSavingModuleRecovery";
    }
}
