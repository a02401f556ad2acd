package com.samsung.android.camera.core2.node.llhdr;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class LlHdrNodeBase extends MultiFrameNodeBase {

    /**
     * Implementations receive the bundle of the frame being handled; progress is the value the
     * native side reports.
     */
    public interface NodeCallback {
        void onError(ExtraBundle bundle);
        void onProgress(ExtraBundle bundle, int progress);
    }

    /**
     * Node whose input is taken through the input DMA path when the flag is set.
     */
    protected LlHdrNodeBase(int inputPortId, CLog.Tag nodeTag, boolean inputDmaNode) {
        super(inputPortId, nodeTag, inputDmaNode);
    }

    public LlHdrNodeBase(int inputPortId, CLog.Tag nodeTag, int separateStreamId) {
        super(inputPortId, nodeTag, separateStreamId);
    }
}
