package com.samsung.android.camera.core2.node.aebHdr.arcsoft.v1;

import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.aebHdr.AebHdrNodeBase;
import com.samsung.android.camera.core2.node.aebHdr.arcsoft.ArcAebHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public class ArcAebHdrNode extends ArcAebHdrNodeBase {
    private static final CLog.Tag ARC_AEB_HDR_V1_TAG = new CLog.Tag("V1/ArcAebHdrNode");

    /**
     * Creates the v1 ArcSoft AEB HDR node.
     * @param config Instance of MultiFrameInitParam
     * @param nodeCallback Instance of AebHdrNodeBase.NodeCallback
     */
    public ArcAebHdrNode(MultiFrameNodeBase.MultiFrameInitParam config, AebHdrNodeBase.NodeCallback nodeCallback) {
        // Passes a fixed node id and a v1-specific log tag; config and callback go to the shared
        // ArcSoft base unchanged.
        super(4400100, ARC_AEB_HDR_V1_TAG, config, nodeCallback);
    }
}
