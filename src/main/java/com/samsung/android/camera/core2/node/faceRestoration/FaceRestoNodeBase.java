package com.samsung.android.camera.core2.node.faceRestoration;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;

/**
 * Face restoration node skeleton.
 */
public abstract class FaceRestoNodeBase extends Node {
    protected FaceRestoNodeBase(int nodeId, CLog.Tag loggingTag, boolean isReprocessingNode) {
        super(nodeId, loggingTag, isReprocessingNode);
    }

    /**
     * Subclasses decide how to convert and keep the orientation before it is used in processing.
     */
    public abstract void setDeviceOrientation(int deviceOrientation);

    /**
     * Reconfigure the node.
     *
     * @param newCamCapability new camera capability data
     */
    public void reconfigure(CamCapability newCamCapability) {
        // default do nothing
    }

    /**
     * ArcFaceRestoNode calls onError when a native command fails during picture processing. It
     * does not call onError when the picture size is missing.
     */
    public interface NodeCallback {
        /**
         * Notify the progress of the process.
         * @param extraBundle the object that needs to track the result of the process and any additional data.
         */
        void onProgress(ExtraBundle extraBundle, int progress);

        /**
         * Treat the failure of process as an error.
         * @param extraBundle the object that needs to track the result of the process and any additional data.
         */
        void onError(ExtraBundle extraBundle);
    }
}
