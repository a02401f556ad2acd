/*
 * Sets up the shared ArcHighResNodeBase processing with a fixed numeric value and its own log tag.
 * It adds no behaviour of its own, so the base class handles every frame.
 */
package com.samsung.android.camera.core2.node.highRes.arcsoft.v1;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.highRes.HighResNodeBase;
import com.samsung.android.camera.core2.node.highRes.arcsoft.ArcHighResNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public class ArcHighResNode extends ArcHighResNodeBase {
    private static final CLog.Tag ARC_HIGH_RES_V1_TAG = new CLog.Tag("V1/ArcHighResNode");

    public ArcHighResNode(@NonNull MultiFrameNodeBase.MultiFrameInitParam initParam, @NonNull HighResNodeBase.NodeCallback nodeCallback) {
        super(3000100, ARC_HIGH_RES_V1_TAG, initParam, nodeCallback);
    }

}
