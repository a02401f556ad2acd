/*
 * A placeholder ultra-wide super-resolution node: it passes id -1, its own log tag and no native
 * callback to UwSRNodeBase and adds nothing else.
 */
package com.samsung.android.camera.core2.node.uwSuperResolution;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

public class UwSRDummyNode extends UwSRNodeBase {
    private static final CLog.Tag UW_SUPER_RESOLUTION_DUMMY_TAG = new CLog.Tag("UwSRDummyNode");
    @SuppressLint("WrongConstant")
    public UwSRDummyNode() {
        super(-1, UW_SUPER_RESOLUTION_DUMMY_TAG, false);
    }
}
