package com.samsung.android.camera.core2.node.eventDetection;

import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.container.SlowMotionEvent;
import com.samsung.android.camera.core2.node.BackgroundPreviewNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * Event Detection Node Base for Slow Motion
 */
public abstract class EventDetectNodeBase extends BackgroundPreviewNodeBase<byte[]> {
    /**
     * Constructor for concrete implementers.
     *
     * @param nodeId       Unique node ID for this node.
     * @param nodeTag      The node TAG
     * @param useNativeCallback Whether native callbacks are registered for this node.
     * @param previewSize  The preview frame size
     */
    protected EventDetectNodeBase(int nodeId, CLog.Tag nodeTag, boolean useNativeCallback, Size previewSize) {
        // Frames reach processBackgroundPreviewInternal as byte arrays because byte[].class is
        // passed here. The 0L is the same for every subclass.
        super(nodeId, nodeTag, useNativeCallback, previewSize, 0L, byte[].class);
    }

    /**
     * Callback to notify Event Detection result
     */
    public interface NodeCallback {
        /**
         * @param result The array of {@link SlowMotionEvent}
         */
        void onEventDetectionResult(SlowMotionEvent[] result);
    }

    /**
     * Initialize event detection
     */
    public abstract void initEventDetection();

    /**
     * Release event detection
     */
    public abstract void releaseEventDetection();

    /**
     * Request the event detection result.
     */
    public abstract void requestEventDetectionResult();

    /**
     * This holds the inputs a concrete node is built from. SecEventDetectNode reads only
     * mPreviewSize from it. The fields are public and can be reassigned after construction.
     */
    public static class EventDetectionInitParam {
        public Size mPreviewSize;
        public CamCapability mCamCapability;

        /**
         * Constructor
         *
         * @param previewSize   camera preview size
         * @param camCapability camera capability
         */
        public EventDetectionInitParam(Size previewSize, CamCapability camCapability) {
            mPreviewSize = previewSize;
            mCamCapability = camCapability;
        }

        @Override
        public String toString() {
            // This prints only lens facing and sensor orientation from the capability. A null
            // mCamCapability throws NullPointerException here, even though the constructor accepts
            // null.
            return "EventDetectionInitParam{" +
                    "mPreviewSize=" + mPreviewSize +
                    ", mLensFacing=" + mCamCapability.getLensFacing() +
                    ", mSensorOrientation=" + mCamCapability.getSensorOrientation() +
                    '}';
        }
    }
}
