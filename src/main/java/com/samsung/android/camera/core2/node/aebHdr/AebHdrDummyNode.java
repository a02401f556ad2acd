package com.samsung.android.camera.core2.node.aebHdr;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

public class AebHdrDummyNode extends AebHdrNodeBase {
    private static final CLog.Tag AEB_HDR_DUMMY_TAG = new CLog.Tag("AebHdrDummyNode");

    /**
     * The lint suppression covers passing -1 as the node id, which the constant check would
     * otherwise flag.
     */
    @SuppressLint("WrongConstant")
    public AebHdrDummyNode() {
        super(-1, AEB_HDR_DUMMY_TAG, false);
    }
}
