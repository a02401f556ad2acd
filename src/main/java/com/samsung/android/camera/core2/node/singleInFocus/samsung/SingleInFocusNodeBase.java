/*
 * Abstract base for single in-focus nodes that passes id, tag and native-callback flag straight to
 * Node.
 */
package com.samsung.android.camera.core2.node.singleInFocus.samsung;

import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;

public abstract class SingleInFocusNodeBase extends Node {
    protected SingleInFocusNodeBase(int nodeId, CLog.Tag tag, boolean useNativeCallback) {
        super(nodeId, tag, useNativeCallback);
    }
}
