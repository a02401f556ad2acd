/*
 * Base for the ultra-wide distortion nodes. It forwards the node id, log tag and native-callback
 * flag to Node, and it gives reconfigure as a hook that does nothing unless a subclass overrides
 * it to take a new capability. It also defines UwDistortionParam, which carries the picture size,
 * stride info and zoom ratio to native processing.
 */
package com.samsung.android.camera.core2.node.uwDistortion;

import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.StrideInfo;

public abstract class UwDistortionNodeBase extends Node {
    protected UwDistortionNodeBase(int nodeId, CLog.Tag nodeTag, boolean useNativeCallback) {
        super(nodeId, nodeTag, useNativeCallback);
    }

    public void reconfigure(CamCapability camCapability) {
    }


    public static class UwDistortionParam {
        public Size pictureSize;
        public StrideInfo strideInfo;
        public float zoomRatio;

        /**
         * The no-argument form leaves zoomRatio at 0.0f until the caller sets it.
         */
        public UwDistortionParam() {
            this.pictureSize = null;
            this.strideInfo = null;
        }

        public UwDistortionParam(Size pictureSize, StrideInfo strideInfo, float zoomRatio) {
            this.pictureSize = pictureSize;
            this.strideInfo = strideInfo;
            this.zoomRatio = zoomRatio;
        }
    }
}
