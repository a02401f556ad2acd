/*
 * Version-3 human tracking node that only configures the shared Arc base, passing a fixed integer,
 * a V3 log tag and the caller's init parameters and callback.
 */
package com.samsung.android.camera.core2.node.humanTracking.arcsoft.v3;

import com.samsung.android.camera.core2.node.humanTracking.HumanTrackingNodeBase;
import com.samsung.android.camera.core2.node.humanTracking.arcsoft.ArcHumanTrackingNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public class ArcHumanTrackingNode extends ArcHumanTrackingNodeBase {
    private static final CLog.Tag ARC_HUMAN_TRACKING_V3_TAG = new CLog.Tag("V3/ArcHumanTrackingNode");

    public ArcHumanTrackingNode(HumanTrackingNodeBase.HumanTrackingInitParam param, HumanTrackingNodeBase.NodeCallback callback) {
        // Everything else, including preview processing, comes unchanged from the base.
        super(700300, ARC_HUMAN_TRACKING_V3_TAG, param, callback);
    }
}
