/*
 * Abstract base for the HifiLls nodes, which passes the id, tag and native-callback flag to
 * MultiFrameNodeBase and declares the callback through which a node reports errors and progress.
 */
package com.samsung.android.camera.core2.node.hifills;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class HifiLlsNodeBase extends MultiFrameNodeBase {

    protected HifiLlsNodeBase(int nodeId, CLog.Tag tag, boolean useNativeCallback) {
        super(nodeId, tag, useNativeCallback);
    }

    public interface NodeCallback {

        void onError(ExtraBundle extraBundle);
        void onProgress(ExtraBundle extraBundle, int progress);
    }
}
