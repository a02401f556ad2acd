/*
 * Connects the shared AI high-res node base to a fixed number and the V1 log tag, and adds no
 * behaviour of its own.
 */
package com.samsung.android.camera.core2.node.aiHighRes.samsung.v1;

import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.aiHighRes.AiHighResNodeBase;
import com.samsung.android.camera.core2.node.aiHighRes.samsung.SecAiHighResNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public class SecAiHighResNode extends SecAiHighResNodeBase {
    private static final CLog.Tag SEC_AI_HIGH_RES_V1_TAG = new CLog.Tag("V1/SecAiHighResNode");

    public SecAiHighResNode(MultiFrameNodeBase.MultiFrameInitParam initParam, AiHighResNodeBase.NodeCallback nodeCallback) {
        // Unlike the V2 node, this node registers no native callback and overrides no format or
        // metadata step.
        super(4300100, SEC_AI_HIGH_RES_V1_TAG, initParam, nodeCallback);
    }
}
