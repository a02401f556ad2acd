/*
 * Concrete fusion high-res node that adds only a fixed numeric identifier and its own log tag, and
 * hands the init parameters and callback unchanged to the shared base constructor.
 */
package com.samsung.android.camera.core2.node.fusionHighRes.arcsoft.v1;

import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.fusionHighRes.FusionHighResNodeBase;
import com.samsung.android.camera.core2.node.fusionHighRes.arcsoft.ArcFusionHighResNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public class ArcFusionHighResNode extends ArcFusionHighResNodeBase {

    private static final CLog.Tag ARC_FUSION_HIGH_RES_V1_TAG = new CLog.Tag("V1/ArcFusionHighResNode");

    public ArcFusionHighResNode(MultiFrameNodeBase.MultiFrameInitParam param,
            FusionHighResNodeBase.NodeCallback callback) {
        super(3100100, ARC_FUSION_HIGH_RES_V1_TAG, param, callback);
    }
}
