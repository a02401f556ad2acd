package com.samsung.android.camera.core2.node.mfhdr;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * MfHdrNodeBase: This class is base class which represents mfhdr node
 */

public abstract class MfHdrNodeBase extends MultiFrameNodeBase {

    /**
     * Subclasses choose the node id, log tag and whether errors are notified. All three go
     * unchanged to MultiFrameNodeBase.
     */
    protected MfHdrNodeBase(int nodeId, CLog.Tag nodeTag, boolean needNotifyError) {
        super(nodeId, nodeTag, needNotifyError);
    }

    /**
     * NodeCallback.
     */
    public interface NodeCallback {
        /**
         * onError.
         *
         * @param bundle extra bundle
         */
        void onError(ExtraBundle bundle);

        /**
         * onProgress.
         *
         * @param bundle   extra bundle.
         * @param progress progress value.
         */
        void onProgress(ExtraBundle bundle, int progress);
    }
}
