/*
 * Abstract base for hybrid HDR multi-frame nodes. It forwards the node id, tag and bypass flag to
 * MultiFrameNodeBase and declares a callback for errors and progress. It also turns off picture
 * dumps.
 */
package com.samsung.android.camera.core2.node.hybridHdr;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class HybridHdrNodeBase extends MultiFrameNodeBase {

    /**
     * Each callback receives an ExtraBundle; onProgress also passes a remaining count.
     */
    public interface NodeCallback {
        void onError(ExtraBundle extra);

        void onProgress(ExtraBundle extra, int remainCount);
    }

    public static final int NONE = 0;

    protected HybridHdrNodeBase(int nodeId, CLog.Tag tag, boolean isBypassed) {
        super(nodeId, tag, isBypassed);
    }

    @Override
    protected boolean needPictureDump() {
        return false;
    }
}
