/*
 * Specialises the shared ArcSoft hybrid HDR node base with a fixed node id and its own log tag,
 * passing the multi-frame init parameters and callback to the base constructor unchanged.
 */
package com.samsung.android.camera.core2.node.hybridHdr.arcsoft.v1;

import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.hybridHdr.HybridHdrNodeBase;
import com.samsung.android.camera.core2.node.hybridHdr.arcsoft.ArcHybridHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public class ArcHybridHdrNode extends ArcHybridHdrNodeBase {

    private static final CLog.Tag ARC_HYBRID_HDR_V1_TAG = new CLog.Tag("V1/ArcHybridHdrNode");

    public ArcHybridHdrNode(MultiFrameNodeBase.MultiFrameInitParam initParam, HybridHdrNodeBase.NodeCallback callback) {
        super(4200100, ARC_HYBRID_HDR_V1_TAG, initParam, callback);
    }
}
