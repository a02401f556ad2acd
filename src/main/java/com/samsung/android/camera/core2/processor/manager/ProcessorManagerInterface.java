/*
 * Declares the operations a processor manager offers to camera clients. Clients set up the
 * immediate and post processors, submit and abort requests, pause and resume post-processing, and
 * register three kinds of callback. It also declares the callback types those clients implement.
 */
package com.samsung.android.camera.core2.processor.manager;

import android.content.Context;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.processor.ProcessCallback;
import com.samsung.android.camera.core2.processor.ProcessRequest;
import com.samsung.android.camera.core2.processor.ProcessResult;
import com.samsung.android.camera.core2.processor.ProcessorStatusCallback;
import com.samsung.android.camera.core2.util.ImageBuffer;

public interface ProcessorManagerInterface {
    /**
     * In PictureProcessorManager, these methods are invoked on the thread that called process.
     */
    public interface ImmediateProcessCallback {
        void onProcessProgress(ProcessResult<ImageBuffer> processResult, int percentage);

        void onProcessCompleted(ProcessResult<ImageBuffer> processResult);

        void onProcessError(int sequenceId);
    }

    /**
     * Typed subinterfaces, so client callbacks are set through distinct setters.
     */
    public interface PostProcessCallback extends ProcessCallback {}

    public interface PPPStatusCallback extends ProcessorStatusCallback {}

    void initialize(CamCapability camCapability, Context context);

    void initializePPP(Context context);

    boolean isPPPInitialized();

    void enqueuePppRecoveryDraftImageWork(Context context);

    void deinitializePPP();

    void deinitialize();

    void process(ProcessRequest<ImageBuffer> processRequest, Context context);

    void abortProcess(ProcessRequest<ImageBuffer> processRequest);

    void setImmediateProcessCallback(ImmediateProcessCallback callback);

    void setPostProcessCallback(PostProcessCallback callback);

    void setPPPStatusCallback(PPPStatusCallback callback);

    void setOverHeatHint(int degree);

    void prepareMotionPhotoPPP(int requestId, long timestamp, int sequenceId);

    void pausePPP();

    void resumePPP();

    int getCurrentPostProcessState();

    int getNumberOfPostProcessorSequenceStacked();
}
