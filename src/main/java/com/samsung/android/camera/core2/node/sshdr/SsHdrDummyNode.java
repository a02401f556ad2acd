package com.samsung.android.camera.core2.node.sshdr;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

public class SsHdrDummyNode extends SsHdrNodeBase {
    private static final CLog.Tag SS_HDR_DUMMY_TAG = new CLog.Tag("SsHdrDummyNode");

    /**
     * Suppresses the lint constant check, since this node passes node id -1 to the base.
     */
    @SuppressLint("WrongConstant")
    public SsHdrDummyNode() {
        super(-1, SS_HDR_DUMMY_TAG, false);
    }
}
