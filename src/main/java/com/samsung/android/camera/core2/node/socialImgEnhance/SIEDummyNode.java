/*
 * Placeholder SIE node that only builds its base with node id -1, its own log tag and the
 * substream flag off.
 */
package com.samsung.android.camera.core2.node.socialImgEnhance;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * Dummy SIE Node
 */
public class SIEDummyNode extends SIENodeBase {
    private static final CLog.Tag SIE_DUMMY_TAG = new CLog.Tag("SIEDummyNode");
    @SuppressLint("WrongConstant")
    public SIEDummyNode() {
        super(-1, SIE_DUMMY_TAG, false);
    }
}
