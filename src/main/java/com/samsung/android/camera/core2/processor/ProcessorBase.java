/*
 * Runs a request's data through the node chain that the NodeController returns for a key, allowing
 * only one sequence id to be in progress at a time. The first request of a sequence claims
 * mCurrentSequenceId; a request with another id throws until the sequence ends. It ends when a
 * request's current count reaches its total, or when a subclass calls endSequence. process is
 * synchronized, so processing is serialized on the instance.
 */
package com.samsung.android.camera.core2.processor;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.node.NodeChain;
import com.samsung.android.camera.core2.processor.nodeController.NodeController;

import java.util.Locale;

public class ProcessorBase {

    protected final NodeController mNodeController;
    /**
     * Marks that no sequence has claimed the processor.
     */
    protected static final int EMPTY_SEQUENCE_ID = -1;

    private int mCurrentSequenceId = EMPTY_SEQUENCE_ID;

    protected ProcessorBase(NodeController nodeController) {
        mNodeController = nodeController;
    }

    protected synchronized void endSequence() {
        mCurrentSequenceId = EMPTY_SEQUENCE_ID;
    }

    protected synchronized <InputData_T, OutputData_T, ReturnData_T>
    ProcessResult<ReturnData_T> process(NodeChain.Key<InputData_T, OutputData_T> key,
                                        ProcessRequest<InputData_T> request,
                                        Class<ReturnData_T> cls) {
        int sequenceId = request.getSequenceId();
        boolean claimed = false;
        if (mCurrentSequenceId == EMPTY_SEQUENCE_ID) {
            mCurrentSequenceId = sequenceId;
            claimed = true;
        }

        if (mCurrentSequenceId != sequenceId) {
            throw new InvalidOperationException(String.format(Locale.UK,
                    "already current sequence(id %d) is running, new sequence(id %d) can't be started",
                    mCurrentSequenceId, sequenceId));
        }

        NodeChain<InputData_T, OutputData_T> nodeChain = mNodeController.getNodeChain(key);
        if (nodeChain == null) {
            // Only a claim made by this call is released, so an unsupported key does not clear a
            // sequence that was already in progress.
            if (claimed) {
                endSequence();
            }
            throw new InvalidOperationException(String.format(Locale.UK,
                    "process of key(id %d) is not supported in this processor", key.getId()));
        }

        ExtraBundle extraBundle = request.getExtraBundle();
        // A bundle is obtained when the request carries none, and that same bundle is returned in
        // the result.
        if (extraBundle == null) {
            extraBundle = ExtraBundle.obtain();
        }

        // Nodes can read the sequence id only during processFull; if processFull throws, the id
        // stays in the bundle and the sequence claim stays set.
        putProcessSequenceId(extraBundle, sequenceId);
        ReturnData_T returnData = nodeChain.processFull(cls, request.getData(), extraBundle);
        removeProcessSequenceId(extraBundle);
        int processCount = request.getCurrentProcessCount();
        int totalProcessCount = request.getTotalProcessCount();
        ProcessResult<ReturnData_T> result = new ProcessResult<>(key, returnData, extraBundle,
                sequenceId, processCount, totalProcessCount);
        // E.g. count 3 of total 3 ends the sequence; count 2 of 3 keeps the claim, so the next
        // request must carry the same id.
        if (processCount >= totalProcessCount) {
            endSequence();
        }
        return result;
    }

    private static void putProcessSequenceId(ExtraBundle extraBundle, int sequenceId) {
        if (extraBundle != null) {
            extraBundle.put(ExtraBundle.MULTI_PICTURE_INFO_SEQUENCE_ID, sequenceId);
        }
    }

    private static void removeProcessSequenceId(ExtraBundle extraBundle) {
        if (extraBundle != null) {
            extraBundle.remove(ExtraBundle.MULTI_PICTURE_INFO_SEQUENCE_ID);
        }
    }

    protected synchronized int getCurrentSequenceId() {
        return mCurrentSequenceId;
    }

    public void releaseNodeChain() {
        mNodeController.release();
    }
}
