/*
 * Base for AEB HDR multi-frame nodes. It passes the node id, log tag and native-callback flag to
 * MultiFrameNodeBase and turns picture dumps off. Its NodeCallback interface is how subclasses
 * report merge progress and errors, each against an ExtraBundle.
 */
package com.samsung.android.camera.core2.node.aebHdr;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class AebHdrNodeBase extends MultiFrameNodeBase {
    protected AebHdrNodeBase(int nodeId, CLog.Tag tag,
            boolean useNativeCallback) {
        super(nodeId, tag, useNativeCallback);
    }

    @Override
    protected boolean needPictureDump() {
        return false;
    }

    public interface NodeCallback {
        void onProgress(ExtraBundle lastBundle, int progress);

        void onError(ExtraBundle lastBundle);
    }
}
