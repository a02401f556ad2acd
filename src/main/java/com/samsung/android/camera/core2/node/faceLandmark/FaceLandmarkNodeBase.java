/*
 * Defines the contract shared by face landmark nodes. Each is a background-preview node over
 * DirectBuffer input, with two ImageBuffer output ports, CUSTOM_FA and CUSTOM_FR, and abstract
 * setters and getters for mode, device orientation, calculation type and the latest repeating
 * capture result. Subclasses choose the id, log tag, native-callback use and preview size, and the
 * constructor always fills the remaining BackgroundPreviewNodeBase arguments with 0 and
 * DirectBuffer.class. NodeCallback hands landmark bytes to the client, and FaceLandmarkInitParam
 * bundles the preview size and camera capability a concrete node needs.
 */
package com.samsung.android.camera.core2.node.faceLandmark;

import android.hardware.camera2.CaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.BackgroundPreviewNodeBase;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.Locale;

public abstract class FaceLandmarkNodeBase extends BackgroundPreviewNodeBase<DirectBuffer> {

    /**
     * The port types are instance fields, so each node owns its own CUSTOM_FA and CUSTOM_FR port
     * objects, and subclasses publish results through the public output ports.
     */
    private final Node.PortType<ImageBuffer> PORT_TYPE_CUSTOM_FA = new Node.PortType<ImageBuffer>("CUSTOM_FA"){};
    public final Node.OutputPort<ImageBuffer> OUTPUTPORT_CUSTOM_FA = new Node.OutputPort<>(PORT_TYPE_CUSTOM_FA);

    private final Node.PortType<ImageBuffer> PORT_TYPE_CUSTOM_FR = new Node.PortType<ImageBuffer>("CUSTOM_FR"){};
    public final Node.OutputPort<ImageBuffer> OUTPUTPORT_CUSTOM_FR = new Node.OutputPort<>(PORT_TYPE_CUSTOM_FR);

    protected FaceLandmarkNodeBase(int id, CLog.Tag tag, boolean useNativeCallback, Size previewSize) {
        super(id, tag, useNativeCallback, previewSize, 0, DirectBuffer.class);
    }

    public abstract void setFaceLandmarkMode(int mode);
    public abstract int getFaceLandmarkMode();
    public abstract void setDeviceOrientation(int deviceOrientation);
    public abstract int getDeviceOrientation();
    public abstract void setFaceLandmarkType(int calculationType);
    public abstract int getFaceLandmarkType();
    public abstract void setLatestRepeatingCaptureResult(CaptureResult result);

    /**
     * Callback used to get face landmark data.
     */
    public interface NodeCallback {
        /**
         * In the shown subclass, this receives the byte array from the native landmark event
         * unchanged.
         */
        void onFaceLandmarkData(byte[] data);
    }

    public static class FaceLandmarkInitParam {
        public Size previewSize;
        public CamCapability camCapability;

        public FaceLandmarkInitParam(Size previewSize, CamCapability camCapability) {
            this.previewSize = previewSize;
            this.camCapability = camCapability;
        }

        /**
         * camCapability is printed only as its identity hash in hex, so two params look alike in
         * the log only when they hold the same instance. Locale.UK keeps the formatting
         * independent of the device locale.
         */
        @Override
        public String toString() {
            return String.format(Locale.UK, "FaceLandmarkInitParam - previewSize %s, camCapability(%s)",
                    previewSize, Integer.toHexString(System.identityHashCode(camCapability)));
        }
    }
}
