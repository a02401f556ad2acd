/*
 * Concrete SS-HDR node. It passes a fixed node id, a log tag prefixed with "V1/", the init
 * parameter and the callback to ArcSsHdrNodeBase, and changes only how the native init command is
 * called.
 */
package com.samsung.android.camera.core2.node.sshdr.arcsoft.v1;

import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.sshdr.SsHdrNodeBase;
import com.samsung.android.camera.core2.node.sshdr.arcsoft.ArcSsHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public class ArcSsHdrNode extends ArcSsHdrNodeBase {

    private static final CLog.Tag ARC_SS_HDR_V1_TAG = new CLog.Tag("V1/" + ArcSsHdrNode.class.getSimpleName());

    public ArcSsHdrNode(MultiFrameNodeBase.MultiFrameInitParam param, SsHdrNodeBase.NodeCallback callback) {
        super(3700100, ARC_SS_HDR_V1_TAG, param, callback);
    }

    @Override
    protected void nativeCallCommandInit() {
        // The init command here carries just mLensFacing as its single argument.
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }
}
