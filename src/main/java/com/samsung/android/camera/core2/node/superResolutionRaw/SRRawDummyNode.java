/*
 * Raw super-resolution node with no behavior of its own: it passes node id -1 and turns native
 * callbacks off, relying entirely on SRRawNodeBase.
 */
package com.samsung.android.camera.core2.node.superResolutionRaw;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

public class SRRawDummyNode extends SRRawNodeBase {
    private static final CLog.Tag SUPER_RESOLUTION_RAW_DUMMY_TAG = new CLog.Tag("SRRawDummyNode");

    @SuppressLint("WrongConstant")
    public SRRawDummyNode() {
        // This node runs without native callbacks.
        super(-1, SUPER_RESOLUTION_RAW_DUMMY_TAG, false);
    }
}
