/*
 * Concrete smart-scan node that only fixes the node id and the "V2/SrcbSmartScanNode" log tag. All
 * native work is left to SrcbSmartScanNodeBase.
 */
package com.samsung.android.camera.core2.node.smartScan.samsung.v2;

import android.util.Size;

import com.samsung.android.camera.core2.node.smartScan.SmartScanNodeBase;
import com.samsung.android.camera.core2.node.smartScan.samsung.SrcbSmartScanNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public class SrcbSmartScanNode extends SrcbSmartScanNodeBase {
    private static final CLog.Tag SRIB_SMART_SCAN_V2_TAG = new CLog.Tag(
            "V2/SrcbSmartScanNode");


    public SrcbSmartScanNode(Size previewSize,
                             SmartScanNodeBase.NodeCallback callback) {
        // The base always enables native callbacks and rejects a null previewSize or callback.
        super(2500200, SRIB_SMART_SCAN_V2_TAG,
                previewSize, callback);
    }

}
