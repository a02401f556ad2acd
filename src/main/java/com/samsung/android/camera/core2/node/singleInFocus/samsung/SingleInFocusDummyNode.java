/*
 * A do-nothing single in-focus node: initialize and deinitialize only log a dummy-call message
 * through printDummyMethodCallingMessage.
 */
package com.samsung.android.camera.core2.node.singleInFocus.samsung;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

public class SingleInFocusDummyNode extends SingleInFocusNodeBase {
    private static final CLog.Tag SINGLE_AIF_DUMMY_TAG = new CLog.Tag("SingleInFocusDummyNode");

    @SuppressLint("WrongConstant")
    public SingleInFocusDummyNode() {
        // Built with id -1 and no native callbacks.
        super(-1, SINGLE_AIF_DUMMY_TAG, false);
    }

    @Override
    public void initialize(boolean isVideoRecording, boolean doBlockingFunction) {
        // Both flags are ignored and nothing is set up, so deinitialize has nothing to release.
        printDummyMethodCallingMessage("initialize");
    }

    @Override
    public void deinitialize() {
        printDummyMethodCallingMessage("deinitialize");
    }
}
