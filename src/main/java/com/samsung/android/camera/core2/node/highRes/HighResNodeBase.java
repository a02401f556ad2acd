package com.samsung.android.camera.core2.node.highRes;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * provide processin of HighResolutionNode Creation Interface
 */
public abstract class HighResNodeBase extends MultiFrameNodeBase {
    /**
     * Takes a callback flag rather than the max input count the public constructor takes; subclasses
     * choose which form to use.
     */
    protected HighResNodeBase(int nodeId, CLog.Tag nodeTag, boolean useNativeCallback) {
        super(nodeId, nodeTag, useNativeCallback);
    }

    public HighResNodeBase(int nodeId, CLog.Tag tag, int maxInputCount) {
        super(nodeId, tag, maxInputCount);
    }

    /** Depends the result, the node should fire its callback for the main node **/
    public interface NodeCallback {
        void onError(ExtraBundle extra);

        void onProgress(ExtraBundle extra, int percentage);
    }

    /**
     * Picture dumping is off for every high-resolution node unless a subclass overrides this
     * again.
     */
    @Override
    protected boolean needPictureDump() {
        return false;
    }
}
