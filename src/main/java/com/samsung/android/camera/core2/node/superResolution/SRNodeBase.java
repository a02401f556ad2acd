/*
 * Abstract base for super-resolution nodes on top of MultiFrameNodeBase. Subclasses pass their
 * node id, log tag and native-callback flag up unchanged; the base names itself as the base class
 * and turns picture dumps off.
 */
package com.samsung.android.camera.core2.node.superResolution;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

abstract public class SRNodeBase extends MultiFrameNodeBase {

    public interface NodeCallback {
        void onProgress(ExtraBundle bundle, int percent);
        void onError(ExtraBundle bundle);
    }

    public static final int DEFAULT_VALUE = 0;

    protected SRNodeBase(int nodeId, CLog.Tag tag, boolean useNativeCallback) {
        super(nodeId, tag, useNativeCallback);
    }

    @Override
    protected String getBaseClassName() {
        return SRNodeBase.class.getName();
    }

    @Override
    protected boolean needPictureDump() {
        return false;
    }
}
