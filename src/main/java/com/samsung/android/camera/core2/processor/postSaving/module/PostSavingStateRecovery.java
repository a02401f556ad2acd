/*
 * Recovers a post-saving job by rebuilding a module chain from the shared SavingInfoContainer and
 * then moving to the COMPLETE state. recovery() first makes sure an image is present, reloading
 * the draft temp file if the buffer was released. It then chooses a chain from the save option and
 * image format: either it drops the database rows a failed run created, or it reprocesses and
 * re-saves the image. The temp file is removed in both cases. runComplete and runDraft do nothing
 * here and return false, so this state is driven only through recovery().
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.NodeChainAccessorInterface;
import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.io.File;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * The Recovery state of post saving
 */
public class PostSavingStateRecovery extends PostSavingState {
    private static final CLog.Tag TAG = new CLog.Tag("PostSavingStateRecovery");

    /**
     * Used only when the job never reached runComplete, meaning only the draft chain ran.
     */
    private final NodeChainAccessorInterface mDraftRecoveryNodeChainAccessor;

    /**
     * The constructor.
     * @param savingInfoContainer  The SavingInfoContainer which have information share with modules
     * @param postSavingStateChangedCallback The callback be called from state when the state moves to next state.
     * @param draftRecoveryNodeChainAccessor The node chain accessor used to process the draft image on recovery.
     */
    public PostSavingStateRecovery(SavingInfoContainer savingInfoContainer, PostSavingStateChangedCallback postSavingStateChangedCallback, NodeChainAccessorInterface draftRecoveryNodeChainAccessor) {
        super(savingInfoContainer, postSavingStateChangedCallback);
        mDraftRecoveryNodeChainAccessor = draftRecoveryNodeChainAccessor;
    }

    /**
     * Undoes the media database entries of a failed run. The row at the MP Uri is deleted, while
     * the row at the SEC MP Uri is kept but its MEDIA_TYPE is set to 0 (MediaStore's
     * MEDIA_TYPE_NONE). Each Uri is touched only when it is non-null, so a run that failed before
     * any insert changes nothing.
     */
    private void invalidateDBUri(SavingInfoContainer savingInfoContainer) {
        if (savingInfoContainer.getMpUri() != null) {
            PostProcessDBHelper.deleteToDB(savingInfoContainer.getContext(), savingInfoContainer.getMpUri());
        }
        if (savingInfoContainer.getSecMpUri() != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Files.FileColumns.MEDIA_TYPE, "0");
            PostProcessDBHelper.updateToDB(savingInfoContainer.getContext(), savingInfoContainer.getSecMpUri(), contentValues);
        }
    }

    /**
     * Rebuilds the image from the draft temp file when the in-memory buffer is gone; the idle
     * state's runDraft clears it after a successful draft. Returns null, with a log line, when the
     * path or draft ImageInfo is missing, the file does not exist, or reading throws. The buffer
     * is sized to the file length and rewound so readers start at offset 0.
     */
    private ImageBuffer loadFromTempFile() {
        if (mSavingInfoContainer.getRealDraftImageFilePath() == null) {
            PLog.w(TAG, "loadFromTempFile is failed : RealDraftImageFilePath is null");
            return null;
        }
        if (mSavingInfoContainer.getDraftImageInfo() == null) {
            PLog.w(TAG, "loadFromTempFile is failed : getDraftImageInfo is null");
            return null;
        }

        File tempFile = mSavingInfoContainer.getRealDraftImageFilePath().toFile();
        if (!tempFile.exists()) {
            PLog.w(TAG, "loadFromTempFile is failed : tempFile is not exists");
            return null;
        }
        ImageBuffer imageBuffer = ImageBuffer.allocate((int) tempFile.length(), mSavingInfoContainer.getDraftImageInfo());

        try {
            imageBuffer.put(tempFile);
            imageBuffer.rewind();
        } catch (Exception e) {
            CLog.e(TAG, "loadFromFile is failed : " + e);
            return null;
        }

        CLog.i(TAG, "loadFromTempFile : " + imageBuffer);
        return imageBuffer;
    }

    /**
     * Rebuilds chain when recovery.
     */
    @Override
    public void recovery() {
        ExtraBundle extraBundle = mSavingInfoContainer.getExtraBundle();
        // Without a save option in the extras the value defaults to 1, so only an explicit 2 can
        // select the invalidate path below.
        int saveOption = Optional.ofNullable(extraBundle.get(ExtraBundle.PRO_EXPERT_SAVE_OPTION))
                .orElse(1);

        if (mSavingInfoContainer.getImageBuffer() == null) {
            ImageBuffer imageBuffer = loadFromTempFile();
            if (imageBuffer != null) {
                mSavingInfoContainer.setImageBuffer(imageBuffer);
            } else {
                PLog.e(TAG, "recovery is failed : RealDraftImageFilePath is null and ImageBuffer is null");
                // Returning here skips the state change, so no COMPLETE callback is sent when no
                // image can be found.
                return;
            }
        }

        ImgFormat imgFormat = mSavingInfoContainer.getImageBuffer().getImageInfo().getFormat();

        // Option 2 with a JPEG invalidates the rows instead of rebuilding the image. Option 1, or
        // option 2 with any non-JPEG format, goes through the recovery module.
        if (saveOption == 2 && imgFormat == ImgFormat.JPEG) {
            invalidateDBUri(mSavingInfoContainer);
        } else {
            // If runComplete was never called, only the draft chain ran, so the draft image is
            // processed before the recovery module runs.
            if (!mSavingInfoContainer.isRunCompleteCalled()) {
                addModule(new PostSavingModuleDraftRecoveryProcess(mDraftRecoveryNodeChainAccessor));
            }
            addModule(new PostSavingModuleRecovery());
        }

        addModule(new PostSavingModuleRemoveTemp());

        // Ignore result
        forwardModules(null);
        // Reached whether or not the modules succeeded, since their result is ignored.
        mPostSavingStateChangedCallback.onStateChanged(StateType.COMPLETE);
    }

    /**
     * Gets the StateType.
     * @return the StateType.RECOVERY.
     */
    @Override
    public StateType getStateType() {
        return StateType.RECOVERY;
    }

    /**
     * Gets tag.
     * @return the tag.
     */
    @Override
    public CLog.Tag getTag() {
        return TAG;
    }

    /**
     * Not used in this state.
     * @return always false.
     */
    @Override
    public boolean runComplete(ImageBuffer imageBuffer, ExtraBundle extras, Consumer<SavingInfoContainer> saveCompleteCallback) {
        return false;
    }

    /**
     * Not used in this state.
     * @return always false.
     */
    @Override
    public boolean runDraft(ImageBuffer imageBuffer, ExtraBundle extras, Consumer<SavingInfoContainer> saveCompleteCallback) {
        return false;
    }
}
