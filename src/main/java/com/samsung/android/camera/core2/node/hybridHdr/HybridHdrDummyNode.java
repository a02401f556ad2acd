/*
 * Placeholder hybrid HDR node that passes -1, its own tag and a bypass flag of false to the base,
 * and adds no processing.
 */
package com.samsung.android.camera.core2.node.hybridHdr;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

public class HybridHdrDummyNode extends HybridHdrNodeBase {
    private static final CLog.Tag HYBRID_HDR_DUMMY_TAG = new CLog.Tag("HybridHdrDummyNode");

    @SuppressLint("WrongConstant")
    public HybridHdrDummyNode() {
        super(-1, HYBRID_HDR_DUMMY_TAG, false);
    }

}
