package com.samsung.android.camera.core2.node.hifills;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * A dummy node not to use HifiLlsNodeV1.
 */
public class HifiLlsDummyNode extends HifiLlsNodeBase {

    private static final CLog.Tag HIFILLS_DUMMY_TAG = new CLog.Tag("HifiLlsDummyNode");

    @SuppressLint("WrongConstant")
    public HifiLlsDummyNode() {
        // Node id -1 is outside the usual id constants, hence the WrongConstant suppression;
        // native callbacks are off.
        super(-1, HIFILLS_DUMMY_TAG, false);
    }
}
