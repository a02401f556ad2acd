package com.samsung.android.camera.core2.node.superResolution;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * Placeholder super-resolution node with node id -1 and no native callbacks.
 */
public class SRDummyNode extends SRNodeBase {
    private static final CLog.Tag SUPER_RESOLUTION_DUMMY_TAG = new CLog.Tag("SRDummyNode");

    @SuppressLint("WrongConstant")
    public SRDummyNode(){
        super(-1, SUPER_RESOLUTION_DUMMY_TAG, false);
    }
}
