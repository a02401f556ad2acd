/*
 * Satisfies the smart-scan node contract without doing any scanning, so callers can hold it where
 * a SmartScanNodeBase is expected.
 */
package com.samsung.android.camera.core2.node.smartScan;

import android.annotation.SuppressLint;
import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

/**
 * Placeholder node with no native callbacks, id -1 and a 0x0 preview size. Each override only logs
 * that it was called.
 */
public class SmartScanDummyNode extends SmartScanNodeBase {
    private static final CLog.Tag SMART_SCAN_DUMMY_TAG = new CLog.Tag("SmartScanDummyNode");

    @SuppressLint("WrongConstant")
    public SmartScanDummyNode() {
        // Passes false for native callbacks and a zero preview size to the background-preview
        // base, so no native events are registered.
        super(-1, SMART_SCAN_DUMMY_TAG, false, new Size(0, 0));
    }

    @Override
    protected void processBackgroundPreviewInternal(DirectBuffer dummyBuffer, ImageInfo inputInfo, ExtraBundle extraBundle) {
        printDummyMethodCallingMessage("processBackgroundPreviewInternal");
    }

    @Override
    public void setCorners(float[] coordinates) {
        printDummyMethodCallingMessage("setCorners");
    }

    @Override
    public float[] getCorners() {
        printDummyMethodCallingMessage("getCorners");
        // Callers must handle null here, as they must for a real node that has detected no text.
        return null;
    }

    @Override
    public void enablePreviewScan(boolean enable) {
        printDummyMethodCallingMessage("enablePreviewScan");
    }
}
