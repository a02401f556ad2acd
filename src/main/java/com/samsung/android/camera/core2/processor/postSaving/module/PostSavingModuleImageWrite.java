/*
 * Writes the image buffer into the media store entry and prepares the row values for it. Forward
 * builds the values from the result file and the buffer, using the draft flag given at
 * construction. It opens the entry at the container's media Uri for read and write, copies the
 * buffer into it, and lets a motion photo be stored when that is enabled for the capture's
 * sequence id. The values are then saved to the container for the media update step. The media Uri
 * must already be set by the insert step.
 */
package com.samsung.android.camera.core2.processor.postSaving.module;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.processor.MotionPhotoManager;
import com.samsung.android.camera.core2.processor.PostProcessDBHelper;
import com.samsung.android.camera.core2.processor.postSaving.SavingInfoContainer;
import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.IOException;

public class PostSavingModuleImageWrite extends PostSavingModule {
    /**
     * False for the no-argument constructor; it is passed to the row values as the draft flag.
     */
    private final boolean mIsDraft;

    public PostSavingModuleImageWrite() {
        this(false);
    }

    public PostSavingModuleImageWrite(boolean isDraft) {
        mIsDraft = isDraft;
    }

    private void writeImage(SavingInfoContainer infoContainer, ImageBuffer bufferToURingBuffer, Context context, ContentValues contentValues) {
        // The descriptor is closed when the block ends, after the motion photo step has used it.
        try (ParcelFileDescriptor openFileDescriptor = context.getContentResolver().openFileDescriptor(infoContainer.getMpUri(), "rw")) {
            if (writeImageToFile(openFileDescriptor, bufferToURingBuffer)) {
                storeMotionPhoto(infoContainer.getSequenceId(), openFileDescriptor, contentValues);
                return;
            }
            // Reached when the resolver returns no descriptor.
            throw new InvalidOperationException("writeImage is failed - openFileDescriptor is null");
        } catch (NullPointerException | IOException e) {
            PLog.e(TAG, "writeImage - exception occur : " + e);

            throw new InvalidOperationException("writeImage is failed - " + e.getMessage());
        }
    }

    private boolean writeImageToFile(ParcelFileDescriptor pfd, ImageBuffer bufferToURingBuffer) {
        // The rewind happens even when the descriptor is null, so the buffer is reset either way.
        bufferToURingBuffer.rewind();

        if (pfd == null) {
            return false;
        }

        bufferToURingBuffer.get(pfd);

        return true;
    }

    @Override
    public void forwardModule(SavingInfoContainer infoContainer) {
        final SavingInfoContainer target = (mExtraSavingInfoContainer != null) ? mExtraSavingInfoContainer : infoContainer;

        final Context context = target.getContext();
        final ImageBuffer bufferToURingBuffer = target.getImageBuffer();

        final ContentValues contentValues = PostProcessDBHelper.createContentValues(context,
                target.getResultFile(),
                bufferToURingBuffer.getImageInfo(),
                target.getResultFile(),
                mIsDraft,
                bufferToURingBuffer.getImageInfo().getSize(),
                bufferToURingBuffer.capacity()
        );

        writeImage(target, bufferToURingBuffer, context, contentValues);

        target.setContentValues(contentValues);
    }

    @Override
    public void backwardModule(SavingInfoContainer infoContainer) {
        // necessary nothing
    }

    /**
     * Does nothing unless motion photo is enabled for this sequence id and a descriptor exists.
     */
    void storeMotionPhoto(int sequenceId, ParcelFileDescriptor pfd, ContentValues cv) {
        if (!MotionPhotoManager.getInstance().isMotionPhotoEnabled(sequenceId)) {
            return;
        }
        if (pfd == null) {
            PLog.e(TAG, "storeMotionPhoto - pfd is null");
            return;
        }

        CLog.i(TAG, "storeMotionPhoto - pfd size : " + pfd.getStatSize());
        Bundle bundle = new Bundle();
        bundle.putParcelable("pfd", pfd);

        MotionPhotoManager.getInstance().store(sequenceId, cv, bundle);
        // This is set after the store call, so the size column holds the file's size once the
        // motion photo step has run.
        cv.put(MediaStore.Images.ImageColumns.SIZE, pfd.getStatSize());
    }

    @Override
    public String getName() {
        return PostSavingModuleImageWrite.class.getSimpleName();
    }
}
