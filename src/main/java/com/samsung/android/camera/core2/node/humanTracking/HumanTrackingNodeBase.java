/*
 * Sets the contract shared by human tracking nodes. Subclasses store and report device orientation
 * and a mode bit mask, toggle setFrTrackingActivated, and hand results to a NodeCallback. They are
 * built from a HumanTrackingInitParam that carries the preview size and camera capability.
 */
package com.samsung.android.camera.core2.node.humanTracking;

import android.graphics.Rect;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Locale;

public abstract class HumanTrackingNodeBase extends Node {
    protected HumanTrackingNodeBase(int nodeType, CLog.Tag nodeTag, boolean useNativeCallback) {
        super(nodeType, nodeTag, useNativeCallback);
    }

    public abstract int getDeviceOrientation();

    public abstract int getModeConfig();

    public abstract void setDeviceOrientation(int deviceOrientation);

    public abstract void setFrTrackingActivated(boolean active);

    /**
     * humanTrackingMode is a mask of HumanTrackingMode bits, not a single enum ordinal.
     */
    public abstract void setModeConfig(int humanTrackingMode);

    public interface NodeCallback {

        /**
         * Receives the raw human info bytes together with face and body rectangles, as delivered
         * by the node's native side.
         */
        void onHumanTrackingData(byte[] humanInfo, Rect[] normalizedFaces, Rect[] normalizedBodies);
    }

    public static class HumanTrackingInitParam {
        public Size previewSize;
        public CamCapability camCapability;

        public HumanTrackingInitParam(Size previewSize, CamCapability camCapability) {
            this.previewSize = previewSize;
            this.camCapability = camCapability;
        }

        @Override
        public String toString() {
            // Prints the capability by its identity hash in hex rather than by its contents, so
            // the log shows which object was passed.
            return String.format(Locale.UK, "HumanTrackingInitParam - previewSize %s, camCapability(%s)",
                previewSize, Integer.toHexString(System.identityHashCode(camCapability)));
        }
    }
}
