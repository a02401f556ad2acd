/*
 * Abstract base for FR tracking nodes. It fixes the registerFace entry point, the callback shape
 * through which subclasses hand back inference results together with human-tracking data and
 * normalized face and body rectangles, and the parameter holder for preview size and camera
 * capability.
 */
package com.samsung.android.camera.core2.node.fRTracking;

import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Locale;

public abstract class FRTrackingNodeBase extends Node {
    public FRTrackingNodeBase(int captureNodeId, CLog.Tag tag, boolean startAfterInit) {
        super(captureNodeId, tag, startAfterInit);
    }

    public abstract void registerFace(int faceId);

    /**
     * Receives the inference result array along with the human-tracking bytes and normalized
     * rectangles that the implementation used for the same frame.
     */
    public interface NodeCallback {
        void onFRTrackingData(int[] inferenceResultArray, byte[] humanTrackingInfo,
                              Rect[] normalizedFaceRects, Rect[] normalizedBodyRects);
    }

    public static class FRTrackingInitParam {
        public Size previewSize;
        public CamCapability camCapability;

        public FRTrackingInitParam(Size previewSize, CamCapability camCapability) {
            this.previewSize = previewSize;
            this.camCapability = camCapability;
        }

        /**
         * Prints the capability's identity hash in hex rather than its contents, which is enough
         * to tell whether two params share one capability object.
         */
        @Override
        public String toString() {
            return String.format(Locale.UK,
                    "FRTrackingInitParam - previewSize(%s), camCapability(%s)",
                    previewSize, Integer.toHexString(System.identityHashCode(camCapability)));
        }
    }
}
