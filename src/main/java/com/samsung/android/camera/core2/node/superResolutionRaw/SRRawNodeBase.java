/*
 * Common base for raw super-resolution nodes: it turns off picture dumps for every subclass and
 * declares the callback through which nodes report progress percentages and errors, each with an
 * ExtraBundle.
 */
package com.samsung.android.camera.core2.node.superResolutionRaw;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract  class SRRawNodeBase extends MultiFrameNodeBase {
    @Override
    protected boolean needPictureDump() {
        return false;
    }

    protected SRRawNodeBase(int nodeId, CLog.Tag nodeTag, boolean useNativeCallback) {
        super(nodeId, nodeTag, useNativeCallback);
    }

    public interface NodeCallback {
        void onProgress(ExtraBundle extBundle, int percent);

        void onError(ExtraBundle extraBundle);
    }
}
