package com.samsung.android.camera.core2.node.llhdr;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

public class LlHdrDummyNode extends LlHdrNodeBase {
    private static final CLog.Tag LL_HDR_DUMMY_TAG = new CLog.Tag(LlHdrDummyNode.class.getSimpleName());

    /**
     * Suppresses the constant check on the -1 node id passed below, with no native callbacks.
     */
    @SuppressLint("WrongConstant")
    public LlHdrDummyNode() {
        super(-1, LL_HDR_DUMMY_TAG, false);
    }
}
