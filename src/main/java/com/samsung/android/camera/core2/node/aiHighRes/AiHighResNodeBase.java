/*
 * Base for AI high resolution nodes: it forwards id, tag and picture-node flag to the multi-frame
 * base, gives loadDummyModel a no-op default, and declares the callback contract.
 */
package com.samsung.android.camera.core2.node.aiHighRes;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class AiHighResNodeBase extends MultiFrameNodeBase {

    protected AiHighResNodeBase(int nodeId, CLog.Tag nodeTag, boolean isPictureNode) {
        super(nodeId, nodeTag, isPictureNode);
    }

    public void loadDummyModel() {
        // do nothing
    }

    /**
     * Receivers get progress updates and error reports, each tied to the ExtraBundle of the
     * request concerned.
     */
    public interface NodeCallback {
        void onProgress(ExtraBundle extraBundle, int progress);
        void onError(ExtraBundle extraBundle);
    }
}
