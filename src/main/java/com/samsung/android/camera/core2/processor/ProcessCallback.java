/*
 * Listener that PostProcessor hands to its thread; PostProcessor itself calls only
 * onProcessCompleted, with the result and the result file, from its thread callback.
 */
package com.samsung.android.camera.core2.processor;

import android.net.Uri;

import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;

/**
 * Progress and results of the post processing of a capture sequence.
 */
public interface ProcessCallback {
    void onDraftPictureSaved(int sequenceId, Uri uri, File file);

    void onRequestCollectionCompleted(int sequenceId);

    void onRequestCollectionStopped(int sequenceId);

    void onProcessProgress(ProcessResult<ImageBuffer> processResult, int progress);

    void onProcessCompleted(ProcessResult<ImageBuffer> processResult, File resultFile);

    void onProcessError(int sequenceId);
}
