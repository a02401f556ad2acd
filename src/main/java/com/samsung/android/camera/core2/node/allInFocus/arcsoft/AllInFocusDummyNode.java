package com.samsung.android.camera.core2.node.allInFocus.arcsoft;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * Node with id -1 and no native callbacks. It adds no processing of its own.
 */
public class AllInFocusDummyNode extends AllInFocusNodeBase {
    private static final CLog.Tag AIF_DUMMY_TAG = new CLog.Tag("AllInFocusDummyNode");

    @SuppressLint("WrongConstant")
    public AllInFocusDummyNode() {
        super(-1, AIF_DUMMY_TAG, false);
    }
}
