package com.samsung.android.camera.core2.node.faceRestoration;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

/**
 * The dummy implementation of {@link FaceRestoNodeBase}.
 */
public class FaceRestoDummyNode extends FaceRestoNodeBase {
    public static final CLog.Tag FACE_RESTORATION_DUMMY_TAG = new CLog.Tag(FaceRestoDummyNode.class.getSimpleName());

    @SuppressLint("WrongConstant")
    public FaceRestoDummyNode() {
        // Registers with id -1 as a non-reprocessing node.
        super(-1, FACE_RESTORATION_DUMMY_TAG, false);
    }

    @Override
    public void setDeviceOrientation(int deviceOrientation) {
        // Only logs the call; the orientation is not stored.
        printDummyMethodCallingMessage("setDeviceOrientation");
    }
}
