/*
 * Base for preview nodes that read facial attributes (expression, age, gender), selected by a bit
 * mask. The mask is built from the FACIAL_* flags. A CUSTOM_FA input port hands each ImageBuffer
 * to processCustom and asks needProcessCustom whether to run, then forwards to
 * OUTPUT_PORT_CUSTOM_FA. Subclasses supply the mode setters and getters. Results and errors go out
 * through NodeCallback.
 */
package com.samsung.android.camera.core2.node.facialAttribute;

import android.util.Size;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.CustomPreviewNodeBase;
import com.samsung.android.camera.core2.node.Node;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;

public abstract class FacialAttrNodeBase extends CustomPreviewNodeBase {
    /**
     * Single-bit flags meant to be OR-ed into one mode mask, e.g. expression plus gender gives 1 |
     * 4 = 5.
     */
    protected static final int FACIAL_EXPRESS = 1;
    protected static final int FACIAL_AGE = 2;
    protected static final int FACIAL_GENDER = 4;

    /**
     * The empty braces make an anonymous subclass, so the ImageBuffer type argument is kept in its
     * class signature.
     */
    private final Node.PortType<ImageBuffer> PORT_TYPE_CUSTOM_FA = new Node.PortType<ImageBuffer>("CUSTOM_FA") {
    };

    public final Node.OutputPort<ImageBuffer> OUTPUT_PORT_CUSTOM_FA = new Node.OutputPort<>(PORT_TYPE_CUSTOM_FA);
    /**
     * Input and output share PORT_TYPE_CUSTOM_FA, and the output port is passed as this input's
     * target.
     */
    public Node.InputPort<ImageBuffer> INPUT_PORT_CUSTOM_FA = new Node.InputPort<>(PORT_TYPE_CUSTOM_FA, new Node.CoreInterface<ImageBuffer>() {
        @Override
        public Object process(ImageBuffer data, ExtraBundle extra) {
            // Both methods delegate to CustomPreviewNodeBase, so port traffic goes through the
            // base class's custom preview path.
            return processCustom(data, extra);
        }

        @Override
        public boolean needProcess() {
            return needProcessCustom();
        }
    }, OUTPUT_PORT_CUSTOM_FA);

    public FacialAttrNodeBase(int id, CLog.Tag tag, boolean useNativeCallback, Size previewSize) {
        super(id, tag, useNativeCallback, previewSize, 0L);
    }

    /**
     * Each setter turns one attribute on or off, and the matching getter reports whether it is on.
     */
    public abstract void setFacialAgeMode(boolean enable);
    public abstract void setFacialExpressionMode(boolean enable);
    public abstract void setFacialGenderMode(boolean enable);
    public abstract boolean getFacialAgeMode();
    public abstract boolean getFacialExpressionMode();
    public abstract boolean getFacialGenderMode();

    public interface NodeCallback {
        /*
         *  FA callback Interface to receive FA result as byte array.
         */
        void onFacialAttributeResult(long frameNumber, byte[] result);

        /*
         * - should provide callback for error
         */
        void onError(int errorCode);
    }
}
