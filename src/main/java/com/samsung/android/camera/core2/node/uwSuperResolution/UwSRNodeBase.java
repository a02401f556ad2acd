/*
 * Base for the ultra-wide super-resolution nodes, built on MultiFrameNodeBase. It reports its
 * fully qualified class name and turns picture dumps off. It also declares NodeCallback, through
 * which subclasses report errors and progress together with the request's ExtraBundle.
 */
package com.samsung.android.camera.core2.node.uwSuperResolution;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class UwSRNodeBase extends MultiFrameNodeBase {
    public static final int DEFAULT_VALUE = 0;

    protected UwSRNodeBase(int nodeId, CLog.Tag tag, boolean useNativeCallback) {
        super(nodeId, tag, useNativeCallback);
    }

    @Override
    protected String getBaseClassName() {
        return "com.samsung.android.camera.core2.node.uwSuperResolution.UwSRNodeBase";
    }

    @Override
    protected boolean needPictureDump() {
        return false;
    }

    public interface NodeCallback {
        void onError(ExtraBundle extra);

        void onProgress(ExtraBundle extra, int progress);
    }
}
