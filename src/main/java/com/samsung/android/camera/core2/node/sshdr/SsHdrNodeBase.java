package com.samsung.android.camera.core2.node.sshdr;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * Shared base for SsHdr multi-frame nodes; implementations report progress and errors through
 * NodeCallback.
 */
public abstract class SsHdrNodeBase extends MultiFrameNodeBase {
    protected SsHdrNodeBase(int nodeId, CLog.Tag tag, boolean useNativeCallback) {
        super(nodeId, tag, useNativeCallback);
    }

    public SsHdrNodeBase(int nodeId, CLog.Tag tag, int maxInputCount) {
        super(nodeId, tag, maxInputCount);
    }

    /**
     * Interface to notify the result of SsHdr components.
     */
    public interface NodeCallback {
        /**
         * Invoked to report the progress of the SsHdr processing.
         *
         * @param extraBundle Data structure containing info related to current pipeline operation.
         */
        void onProgress(ExtraBundle extraBundle, int progress);

        /**
         * Pipeline will invoke this method in error situation.
         *
         * @param extraBundle Data structure containing info related to current pipeline operation.
         */
        void onError(ExtraBundle extraBundle);
    }

    /**
     * Picture dumps are turned off for every SsHdr node unless a subclass overrides this.
     */
    @Override
    protected boolean needPictureDump() {
        return false;
    }
}
