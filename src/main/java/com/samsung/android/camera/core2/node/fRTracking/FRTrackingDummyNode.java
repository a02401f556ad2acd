package com.samsung.android.camera.core2.node.fRTracking;

import android.annotation.SuppressLint;

import com.samsung.android.camera.core2.util.CLog;

public class FRTrackingDummyNode extends FRTrackingNodeBase {
    private static final CLog.Tag FR_TRACKING_DUMMY_TAG = new CLog.Tag("FRTrackingDummyNode");

    @SuppressLint("WrongConstant")
    public FRTrackingDummyNode() {
        // Uses -1 as the node id and false for startAfterInit.
        super(-1, FR_TRACKING_DUMMY_TAG, false);
    }

    @Override
    public void registerFace(int faceID) {
        printDummyMethodCallingMessage("registerFace");
    }

}
