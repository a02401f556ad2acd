/*
 * Provides an MFRP node that does no processing: getEVList passes its own name to
 * printDummyMethodCallingMessage and returns an empty EV list, while repeating capture results are
 * dropped.
 */
package com.samsung.android.camera.core2.node.mfrp;

import android.annotation.SuppressLint;
import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.util.CLog;

/**
 * Dummy MFRP node whose methods only report that they were called.
 */
public class MfrpDummyNode extends MfrpNodeBase {
    private static final CLog.Tag MFRP_DUMMY_TAG = new CLog.Tag("MfrpDummyNode");

    /**
     * Constructs an instance.
     */
    @SuppressLint("WrongConstant")
    public MfrpDummyNode() {
        // Passes node id -1 and false for the internal-callback flag.
        super(-1, MFRP_DUMMY_TAG, false);
    }

    @Override
    public byte[] getEVList() {
        printDummyMethodCallingMessage("getEVList");

        // Returns a zero-length array rather than null.
        return new byte[0];
    }

    /**
     * Keeps nothing from the result.
     */
    @Override
    public void setLatestRepeatingCaptureResult(CaptureResult captureResult) {

    }
}
