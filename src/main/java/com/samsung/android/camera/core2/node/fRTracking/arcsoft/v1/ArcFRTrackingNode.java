/*
 * A face-recognition tracking node that only sets its node id and log tag. ArcFRTrackingNodeBase
 * supplies all of its behavior and receives the caller's init parameters and callback unchanged.
 */
package com.samsung.android.camera.core2.node.fRTracking.arcsoft.v1;

import com.samsung.android.camera.core2.node.fRTracking.FRTrackingNodeBase;
import com.samsung.android.camera.core2.node.fRTracking.arcsoft.ArcFRTrackingNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public class ArcFRTrackingNode extends ArcFRTrackingNodeBase {
    private static final CLog.Tag ARC_FR_TRACKING_V1_TAG = new CLog.Tag("V1/ArcFRTrackingNode");
    public ArcFRTrackingNode(FRTrackingNodeBase.FRTrackingInitParam params, FRTrackingNodeBase.NodeCallback callback) {
        super(220100, ARC_FR_TRACKING_V1_TAG, params, callback);
    }
}
