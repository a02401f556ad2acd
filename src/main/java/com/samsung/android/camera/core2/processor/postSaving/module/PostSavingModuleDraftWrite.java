/*
 * Saves a copy of the image buffer as a draft file in the secure camera directory. Forward first
 * makes sure the directory exists. It then derives a new file from the result file's name with a
 * _temp suffix and an extension that matches the buffer's format, records that path as the real
 * draft path, and writes the buffer into it. If the directory or the file cannot be made, it
 * throws InvalidOperationException. The fake-create step later builds its own name from the path
 * recorded here.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.io.File;
import java.nio.file.Path;
import java.util.Locale;

public class PostSavingModuleDraftWrite extends PostSavingModule {
    private void generateRealDraftImageFile(SavingInfoContainer infoContainer,
                                            File originalFile,
                                            ImageBuffer bufferToURingBuffer) {
        try {
            FileUtils.createDirectories(SECURE_DIRECTORY_PATH);
        } catch (Exception e) {
            PLog.e(TAG, "prepareDraftImage - creating secure directory is failed : " + e);
            throw new InvalidOperationException("can't create secureDirectory");
        }

        // Only HEIC buffers get a heic extension; every other format is named jpg.
        final String draftExt = (bufferToURingBuffer.getImageInfo().getFormat() == ImgFormat.HEIC)
                ? "heic"
                : "jpg";

        final Path realDraftImageFilePath;

        try {
            // The file is readable and writable by its owner and group only. On failure, the
            // working folder status is dumped for diagnosis before the exception is thrown.
            realDraftImageFilePath = FileUtils.regeneratePathIfExistsAndCreate(
                    SECURE_DIRECTORY_PATH.resolve(String.format(Locale.UK,
                            "%s_temp.%s",
                            FileUtils.getFileName(originalFile.toPath()),
                            draftExt)),
                    "rw-rw----"
            );
        } catch (Exception e) {
            PLog.e(TAG, "PostSavingModuleDraftWrite - realDraftImageFile's regenerate file path is failed : " + e);
            FileUtils.dumpWorkingFolderStatus();

            throw new InvalidOperationException("can't create realDraftImageFilePath");
        }

        infoContainer.setRealDraftImageFilePath(realDraftImageFilePath);
    }

    private void writeRealDraftImage(SavingInfoContainer infoContainer,
                                     ImageBuffer inputImageBuffer) {
        // Rewinding before and after leaves the buffer at position zero, so later modules that use
        // the same buffer start from its beginning.
        inputImageBuffer.rewind();
        inputImageBuffer.get(infoContainer.getRealDraftImageFilePath().toFile());
        inputImageBuffer.rewind(); // for recover state

    }

    @Override
    public void forwardModule(SavingInfoContainer infoContainer) {
        final SavingInfoContainer target = (mExtraSavingInfoContainer != null) ? mExtraSavingInfoContainer : infoContainer;

        generateRealDraftImageFile(target, target.getResultFile(), target.getImageBuffer());
        writeRealDraftImage(target, target.getImageBuffer());
    }

    @Override
    public void backwardModule(SavingInfoContainer infoContainer) {
        // necessary nothing
    }

    @Override
    public String getName() {
        return PostSavingModuleDraftWrite.class.getSimpleName();
    }
}
