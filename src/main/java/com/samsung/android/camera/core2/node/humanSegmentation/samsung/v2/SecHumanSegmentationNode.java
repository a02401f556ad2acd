/*
 * Defines a human segmentation node that adds no behavior of its own beyond picking its node type
 * and log tag.
 */
package com.samsung.android.camera.core2.node.humanSegmentation.samsung.v2;

import com.samsung.android.camera.core2.node.humanSegmentation.HumanSegmentationNodeBase;
import com.samsung.android.camera.core2.node.humanSegmentation.samsung.SecHumanSegmentationNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public class SecHumanSegmentationNode extends SecHumanSegmentationNodeBase {
    private static final CLog.Tag SEC_HUMAN_SEGMENTATION_V2_TAG = new CLog.Tag("V2/SecHumanSegmentationNode");

    public SecHumanSegmentationNode(HumanSegmentationNodeBase.HumanSegmentationInitParam initParam,
            HumanSegmentationNodeBase.NodeCallback callback) {
        // Node type 3200200 and this tag are all that set this subclass apart, since the init
        // parameters and callback pass through to the base untouched.
        super(3200200, SEC_HUMAN_SEGMENTATION_V2_TAG, initParam, callback);
    }
}
