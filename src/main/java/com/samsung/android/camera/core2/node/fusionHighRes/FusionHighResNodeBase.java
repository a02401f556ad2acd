/*
 * Abstract base for the fusion high-resolution nodes. It passes both constructor forms straight to
 * the multi-frame node base, turns off picture dumping by having needPictureDump return false, and
 * declares the callback that reports progress and errors together with the capture's bundle.
 */
package com.samsung.android.camera.core2.node.fusionHighRes;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class FusionHighResNodeBase extends MultiFrameNodeBase {
    protected FusionHighResNodeBase(int nodeId, CLog.Tag tag, boolean useNativeCallback) {
        super(nodeId, tag, useNativeCallback);
    }

    public FusionHighResNodeBase(int nodeId, CLog.Tag tag, int maxInputCount) {
        super(nodeId, tag, maxInputCount);
    }

    @Override
    protected boolean needPictureDump() {
        return false;
    }

    public interface NodeCallback {
        void onProgress(ExtraBundle bundle, int progress);
        void onError(ExtraBundle bundle);
    }
}
