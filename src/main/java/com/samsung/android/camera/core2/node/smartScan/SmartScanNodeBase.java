/*
 * Defines the common contract of smart-scan nodes on top of the background-preview node, using
 * DirectBuffer frames. Subclasses provide corner get/set and a preview-scan switch, and report
 * results through NodeCallback.
 */
package com.samsung.android.camera.core2.node.smartScan;

import android.util.Size;

import com.samsung.android.camera.core2.node.BackgroundPreviewNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;

public abstract class SmartScanNodeBase extends BackgroundPreviewNodeBase<DirectBuffer> {
    protected SmartScanNodeBase(int nodeId, CLog.Tag nodeTag, boolean useNativeCallback, Size previewSize) {
        // Always passes 0L and DirectBuffer.class, so subclasses choose only id, tag, callback use
        // and preview size.
        super(nodeId, nodeTag, useNativeCallback, previewSize, 0L, DirectBuffer.class);
    }

    public abstract void setCorners(float[] coordinates);
    public abstract float[] getCorners();
    public abstract void enablePreviewScan(boolean enable);

    public interface NodeCallback {
        /**
         * In SrcbSmartScanNodeBase, points arrive already scaled to the range [-1000, 1000].
         */
        void onSmartScanResult(boolean isTextFrame, float[] points);
    }
}
