/*
 * Abstract base for multi-frame LL HDR nodes. NodeCallback carries error and progress reports.
 * Both constructors forward to MultiFrameNodeBase: one sets whether native callbacks are used, and
 * the other sets the maximum input count.
 */
package com.samsung.android.camera.core2.node.llhdr;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class LlHdrNodeBase extends MultiFrameNodeBase {

    public interface NodeCallback {
        void onError(ExtraBundle bundle);
        void onProgress(ExtraBundle bundle, int progress);
    }

    /**
     * Node that receives native callbacks when the flag is set.
     */
    protected LlHdrNodeBase(int nodeId, CLog.Tag nodeTag, boolean useNativeCallback) {
        super(nodeId, nodeTag, useNativeCallback);
    }

    public LlHdrNodeBase(int nodeId, CLog.Tag nodeTag, int maxInputCount) {
        super(nodeId, nodeTag, maxInputCount);
    }
}
