/*
 * Holds everything known about one capture sequence while it is post-saved: the fixed context and
 * sequence id, the result file, the image buffer, media Uris, content values, draft image data and
 * progress flags. One instance is shared by all state objects of a PostSavingStateManager, which
 * read and update it through plain getters and setters. Only the image buffer has ownership rules:
 * the container releases the buffer it holds whenever that buffer is replaced or cleared.
 */
package com.samsung.android.camera.core2.processor.postSaving;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.io.File;
import java.nio.file.Path;
import java.util.HashSet;

public class SavingInfoContainer {
    private static final CLog.Tag TAG = new CLog.Tag("SavingInfoContainer");

    private final Context context;
    private final int sequenceId;

    /**
     * Both flags start false and change only through their setters.
     */
    private boolean isFileWriteDone;
    private boolean isRunCompleteCalled;
    private ImageBuffer imageBuffer;
    /**
     * A set, so adding the same SEF file type twice keeps a single entry.
     */
    private HashSet<Integer> mSefFileTypeSet = new HashSet<>();
    private ExtraBundle extraBundle;
    private File resultFile;
    private Uri core2Uri;
    private ContentValues contentValues;
    private ImageInfo draftImageInfo;
    private Path realDraftImageFilePath;
    private Path fakeDraftImageFilePath;
    private Uri mpUri;
    private Uri secMpUri;

    public SavingInfoContainer(Context context, int sequenceId, File resultFile) {
        this.context = context;
        this.sequenceId = sequenceId;
        this.resultFile = resultFile;
    }

    /**
     * Nulls the field after release, so a second call or a later setImageBuffer does not release
     * the same buffer again.
     */
    public void clearImageBuffer() {
        if (imageBuffer != null) {
            PLog.i(TAG, "clearImageBuffer");
            imageBuffer.release();
            imageBuffer = null;
        }
    }

    /**
     * Builds a comma-wrapped list in which every entry, the first and last included, has a comma
     * on both sides. An empty set gives "," and types 3 and 7 give ",3,7," or ",7,3,", because
     * HashSet order is not fixed.
     */
    public String getSefFileTypes() {
        StringBuilder sefFileTypes = new StringBuilder(",");
        mSefFileTypeSet.forEach(sefFileType -> sefFileTypes.append(sefFileType).append(","));
        return sefFileTypes.toString();
    }

    public void setImageBuffer(ImageBuffer buffer) {
        // Storing the buffer already held must not release it, or the container would keep a
        // released buffer.
        if (imageBuffer == buffer) {
            return;
        }

        // A different previous buffer is released first, so the container holds at most one buffer
        // at a time; passing null just releases the current one.
        clearImageBuffer();
        PLog.i(TAG, "setImageBuffer");
        imageBuffer = buffer;
    }

    public void addSefFileType(int sefFileType) {
        mSefFileTypeSet.add(sefFileType);
    }

    public void clearSefFileTypes() {
        mSefFileTypeSet.clear();
    }

    public ContentValues getContentValues() {
        return contentValues;
    }

    public Context getContext() {
        return context;
    }

    public Uri getCore2Uri() {
        return core2Uri;
    }

    public ImageInfo getDraftImageInfo() {
        return draftImageInfo;
    }

    public ExtraBundle getExtraBundle() {
        return extraBundle;
    }

    public Path getFakeDraftImageFilePath() {
        return fakeDraftImageFilePath;
    }

    public ImageBuffer getImageBuffer() {
        return imageBuffer;
    }

    public Uri getMpUri() {
        return mpUri;
    }

    public Path getRealDraftImageFilePath() {
        return realDraftImageFilePath;
    }

    public File getResultFile() {
        return resultFile;
    }

    public Uri getSecMpUri() {
        return secMpUri;
    }

    public int getSequenceId() {
        return sequenceId;
    }

    public boolean isFileWriteDone() {
        return isFileWriteDone;
    }

    public boolean isRunCompleteCalled() {
        return isRunCompleteCalled;
    }

    public void removeSefFileType(int sefFileType) {
        mSefFileTypeSet.remove(sefFileType);
    }

    public void setContentValues(ContentValues contentValues) {
        this.contentValues = contentValues;
    }

    public void setCore2Uri(Uri core2Uri) {
        this.core2Uri = core2Uri;
    }

    public void setDraftImageInfo(ImageInfo draftImageInfo) {
        this.draftImageInfo = draftImageInfo;
    }

    public void setExtraBundle(ExtraBundle extraBundle) {
        this.extraBundle = extraBundle;
    }

    public void setFakeDraftImageFilePath(Path fakeDraftImageFilePath) {
        this.fakeDraftImageFilePath = fakeDraftImageFilePath;
    }

    public void setFileWriteDone(boolean fileWriteDone) {
        isFileWriteDone = fileWriteDone;
    }

    public void setMpUri(Uri mpUri) {
        this.mpUri = mpUri;
    }

    public void setRealDraftImageFilePath(Path realDraftImageFilePath) {
        this.realDraftImageFilePath = realDraftImageFilePath;
    }

    /**
     * resultFile is the only constructor argument that can be replaced later; context and
     * sequenceId are final.
     */
    public void setResultFile(File resultFile) {
        this.resultFile = resultFile;
    }

    public void setRunCompleteCalled(boolean runCompleteCalled) {
        isRunCompleteCalled = runCompleteCalled;
    }

    public void setSecMpUri(Uri secMpUri) {
        this.secMpUri = secMpUri;
    }
}
