/*
 * An abstract base for face-alignment nodes that analyse background preview frames held in
 * DirectBuffer. It fixes the buffer type that BackgroundPreviewNodeBase works with. It exposes one
 * custom output port that carries ImageBuffer results, and it requires subclasses to keep a device
 * orientation and an alignment type. FaceAlignmentInitParam bundles the preview size and camera
 * capability that a subclass reads when it is built. A subclass hands raw outline bytes back to
 * its owner through NodeCallback.
 */
package com.samsung.android.camera.core2.node.faceAlignment;

import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.node.BackgroundPreviewNodeBase;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;

import java.util.Locale;

public abstract class FaceAlignmentNodeBase extends BackgroundPreviewNodeBase<DirectBuffer> {
    /**
     * Each node instance gets its own port type named CUSTOM_FA, and the public output port is
     * bound to it. Subclasses publish their results with Node.set on OUTPUT_PORT_CUSTOM_FA.
     */
    private final Node.PortType<ImageBuffer> PORT_TYPE_CUSTOM_FA = new Node.PortType<ImageBuffer>("CUSTOM_FA") {};
    public final Node.OutputPort<ImageBuffer> OUTPUT_PORT_CUSTOM_FA = new Node.OutputPort<>(PORT_TYPE_CUSTOM_FA);

    protected FaceAlignmentNodeBase(int nodeId, CLog.Tag tag, boolean useNativeCallback, Size previewSize) {
        // The 0 and DirectBuffer.class arguments are the same for every face-alignment node. Only
        // id, tag, native callback flag and size vary.
        super(nodeId, tag, useNativeCallback, previewSize, 0, DirectBuffer.class);
    }

    /**
     * Subclasses receive the raw device orientation here. Any conversion to an image orientation
     * is left to them, and the getter returns the raw value.
     */
    public abstract void setDeviceOrientation(int deviceOrientation);

    public abstract int getDeviceOrientation();

    public abstract void setFaceAlignmentType(int type);

    public abstract int getFaceAlignmentType();

    /**
     * Delivers the raw outline bytes the implementation produces. The array is passed through as
     * received.
     */
    public interface NodeCallback {
        void onFaceAlignmentData(byte[] outline);
    }

    /**
     * Fields are public and mutable, and the constructor accepts nulls without checking them.
     * Subclasses that need non-null values check them themselves.
     */
    public static class FaceAlignmentInitParam {
        public Size previewSize;
        public CamCapability camCapability;

        public FaceAlignmentInitParam(Size previewSize, CamCapability camCapability) {
            this.previewSize = previewSize;
            this.camCapability = camCapability;
        }

        @Override
        public String toString() {
            // camCapability is printed as its identity hash in hex rather than by its own
            // toString, so the log names the instance without dumping its contents. A null
            // capability prints 0. Locale.UK keeps the formatting independent of the device
            // locale.
            return String.format(Locale.UK, "FaceAlignmentInitParam - previewSize %s, camCapability(%s)",
                    previewSize, Integer.toHexString(System.identityHashCode(camCapability)));
        }
    }
}
