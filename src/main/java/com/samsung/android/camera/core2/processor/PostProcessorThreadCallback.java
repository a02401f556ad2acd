/*
 * Callbacks a post-processor thread makes to its owner: thread start and end, the prepare,
 * process, completion, error and end stages of each sequence, and an empty request stack.
 * onSequenceProcessing returns the result for a request.
 */
package com.samsung.android.camera.core2.processor;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.io.File;

public interface PostProcessorThreadCallback {
    void onThreadStarted();

    void onThreadEnded();

    void onSequencePrepared(PostProcessRequest postProcessRequest);

    ProcessResult<ImageBuffer> onSequenceProcessing(PostProcessRequest ppRequest);

    void onSequenceCompleted(File resultImage,
                             CamCapability camCapability,
                             ProcessResult<ImageBuffer> result,
                             int sequenceId);

    void onSequenceError(int sequenceId);

    void onSequenceEnded(int sequenceId);

    void onRequestStackEmpty();
}
