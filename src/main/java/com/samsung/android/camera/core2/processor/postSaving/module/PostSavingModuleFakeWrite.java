/*
 * Fills the fake draft file with one UTF-8 line of Uris and paths joined by ||, among them the
 * secure media Uri, the real draft path, the result file path and the core2 Uri. It needs the file
 * from the fake-create step and reads the core2 Uri, so it belongs after the core2 insert. Errors
 * are only logged, so a failed write does not stop the chain.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Locale;

public class PostSavingModuleFakeWrite extends PostSavingModule {
    private void writeFakeDraftImage(SavingInfoContainer infoContainer) {
        try {
            // String.format prints a null value as the text null, so an unset Uri still keeps
            // every field in its place.
            String fakeDraftImageFileData = String.format(Locale.UK,
                    "%s||%s||%s||%s||%s||%s",
                    infoContainer.getSecMpUri(),
                    null,
                    infoContainer.getRealDraftImageFilePath(),
                    infoContainer.getResultFile().toPath(),
                    infoContainer.getCore2Uri(),
                    infoContainer.getSecMpUri()
            );

            PLog.v(TAG, "writeFakeDraftImage - fakeDraftImageFileData : " + fakeDraftImageFileData);

            // With WRITE alone and no CREATE, the file must already exist; a missing file ends in
            // the logged exception.
            Files.write(
                    infoContainer.getFakeDraftImageFilePath(),
                    fakeDraftImageFileData.getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.WRITE
            );
        } catch (Exception e) {
            PLog.e(TAG, "writeFakeDraftImage is failed during writing fakeDraftImageFile : " + e);
        }
    }

    @Override
    public void forwardModule(SavingInfoContainer infoContainer) {
        final SavingInfoContainer target = (mExtraSavingInfoContainer != null) ? mExtraSavingInfoContainer : infoContainer;

        writeFakeDraftImage(target);
    }

    @Override
    public void backwardModule(SavingInfoContainer infoContainer) {
        // necessary nothing
    }

    @Override
    public String getName() {
        return PostSavingModuleFakeWrite.class.getSimpleName();
    }
}
