package com.samsung.android.camera.core2.node.fusionHighRes;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/*
 * Dummy node that do nothing
 */
public class FusionHighResDummyNode extends FusionHighResNodeBase {
    private static final CLog.Tag FUSION_HIGH_RES_DUMMY_TAG = new CLog.Tag("FusionHighResDummyNode");

    @SuppressLint("WrongConstant")
    public FusionHighResDummyNode() {
        // WrongConstant is suppressed because -1 is passed as the node id; native callbacks are off.
        super(-1, FUSION_HIGH_RES_DUMMY_TAG, false);
    }
}
