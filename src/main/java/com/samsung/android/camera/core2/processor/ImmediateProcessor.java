/*
 * Runs capture requests through an IPP node chain built once at construction, configuring that
 * chain on the first request of each sequence and handing the processing itself to ProcessorBase.
 * Aborting a sequence records its id so that later process calls for it throw
 * AbortProcessException, and in super night modes it also stops the super night node's picture.
 * process, resetErrorSequence and isInvalidSequence are synchronized, but abortProcess is not, so
 * it can mark a sequence while a process call is running.
 */
package com.samsung.android.camera.core2.processor;

import android.content.Context;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.container.DynamicShotMode;
import com.samsung.android.camera.core2.exception.AbortProcessException;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.node.superNight.SuperNightNodeBase;
import com.samsung.android.camera.core2.processor.nodeController.IppNodeController;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.MemoryUtils;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

public class ImmediateProcessor extends ProcessorBase {

    /**
     * Holds only the latest aborted sequence id, starting at -1, and each abort overwrites it. It
     * is atomic because abortProcess writes it without the object lock.
     */
    private final AtomicInteger mLastAbortedSequenceId = new AtomicInteger(-1);

    public ImmediateProcessor(CamCapability camCapability, Context context) {
        super(new IppNodeController(context));
        CLog.i(CLog.PERFORMANCE_TAG, "ImmediateProcessor - DeviceMemoryLevel : " + MemoryUtils.getDeviceMemoryLevel());
        mNodeController.createNodeChain(null, 35, null, camCapability);
    }

    public void abortProcess(ProcessRequest<ImageBuffer> request) {
        mLastAbortedSequenceId.set(request.getSequenceId());

        if (DynamicShotUtils.isSuperNightDsMode(request.getMode())) {
            try {
                // A null super night chain means there is nothing to abort, and an
                // InvalidOperationException here is ignored so endSequence still runs.
                Optional.ofNullable(mNodeController.getSuperNightNodeChain())
                        .ifPresent(chain -> chain.getNode(SuperNightNodeBase.class).abortProcessPicture());
            } catch (InvalidOperationException ignore) {
            }
        }

        endSequence();
    }

    public synchronized ProcessResult<ImageBuffer> process(ProcessRequest<ImageBuffer> request) {
        int sequenceId = request.getSequenceId();
        // Example: once sequence 7 is aborted, every later request of sequence 7 throws here,
        // while sequence 8 passes.
        if (mLastAbortedSequenceId.get() == sequenceId) {
            throw new AbortProcessException(String.format(Locale.UK,
                    "get process request(sequenceId %d, processCount %d/%d, mode %s) which belongs to aborted sequence",
                    request.getSequenceId(), request.getCurrentProcessCount(), request.getTotalProcessCount(),
                    DynamicShotMode.getDsModeName(request.getMode())));
        }

        NodeChain.Key nodeChainKey = mNodeController.getNodeChainKey(request.getMode());
        // The chain is configured once per sequence, on the request with process count 1;
        // error-usage requests skip this and use the chain as it stands.
        if (request.getUsage() != ProcessRequest.Usage.ERROR && request.getCurrentProcessCount() == 1) {
            mNodeController.configureNodeChain(nodeChainKey, request.getResultFormat(), request.getData().getImageInfo(), request.getCamCapability(), request.getExtraBundle());
        }

        CLog.Tag TAG = CLog.PERFORMANCE_TAG;
        CLog.i(TAG, "Capture - ImmediateProcessor Process(sequenceId %d, processCount %d/%d, mode %s) : Start[%d]",
                request.getSequenceId(), request.getCurrentProcessCount(), request.getTotalProcessCount(),
                DynamicShotMode.getDsModeName(request.getMode()), System.currentTimeMillis());
        ProcessResult<ImageBuffer> result = super.process(nodeChainKey, request, ImageBuffer.class);
        CLog.i(TAG, "Capture - ImmediateProcessor Process : End[%d]", System.currentTimeMillis());
        return result;
    }

    public synchronized void resetErrorSequence(ProcessRequest<ImageBuffer> request) {
        CLog.i(CLog.PERFORMANCE_TAG, "resetErrorSequence - mode, : " + request.getMode() + ", id :" + request.getSequenceId());
        NodeChain.Key nodeChainKey = mNodeController.getNodeChainKey(request.getMode());
        mNodeController.deinitialize(nodeChainKey);
        endSequence();
    }

    public synchronized boolean isInvalidSequence(int sequenceId) {
        // True only when there is no active sequence (id -1) and the id is not 1: with no active
        // sequence, 3 gives true and 1 gives false.
        return (getCurrentSequenceId() == -1) && (sequenceId != 1);
    }
}
