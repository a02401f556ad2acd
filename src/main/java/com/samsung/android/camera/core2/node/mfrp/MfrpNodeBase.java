package com.samsung.android.camera.core2.node.mfrp;

import android.content.Context;
import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Locale;

/**
 * Base of MFRP nodes.
 */
public abstract class MfrpNodeBase extends MultiFrameNodeBase {
    /**
     * Constructs an instance.
     *
     * @param nodeId              the node id
     * @param tag                 the tag
     * @param useInternalCallback flag for using internal callback
     */
    protected MfrpNodeBase(int nodeId, CLog.Tag tag, boolean useInternalCallback) {
        super(nodeId, tag, useInternalCallback);
    }

    @Override
    protected String getBaseClassName() {
        // Returns this class's name rather than the runtime subclass's, so every MFRP node reports
        // the same base name unless it overrides this.
        return MfrpNodeBase.class.getName();
    }

    /**
     * Get EV list.
     *
     * @return the EV list
     */
    public abstract byte[] getEVList();

    /**
     * Call this when CaptureResult frame available.
     *
     * @param captureResult the capture result
     */
    public abstract void setLatestRepeatingCaptureResult(CaptureResult captureResult);

    @Override
    protected boolean needPictureDump() {
        // MFRP nodes never request a picture dump unless a subclass overrides this.
        return false;
    }

    /**
     * MFRP initial parameter.
     */
    public static class MfrpInitParam {
        /**
         * Immutable: every field is final and set only by the constructor. Null arguments are
         * accepted as given.
         */
        private final CamCapability camCapability;
        private final Context context;
        private final boolean isHighResMode;

        public MfrpInitParam(CamCapability camCapability, Context context,
                             boolean isHighResMode) {
            this.camCapability = camCapability;
            this.context = context;
            this.isHighResMode = isHighResMode;
        }

        @Override
        public String toString() {
            // Logs identity hashes of the capability and the context instead of their contents,
            // and a null reference prints as 0. isHighResMode is not part of the output.
            return String.format(Locale.UK, "MfrpInitParam - camCapability(%s), context(%s)",
                    Integer.toHexString(System.identityHashCode(camCapability)),
                    Integer.toHexString(System.identityHashCode(context)));
        }

        public CamCapability getCamCapability() {
            return camCapability;
        }

        public Context getContext() {
            return context;
        }

        public boolean isHighResMode() {
            return isHighResMode;
        }
    }

    /**
     * Callback for post event from mfrp node.
     */
    public interface NodeCallback {
        /**
         * Callback for capture progress.<br>
         *
         * @param extraBundle the extra bundle
         * @param extra       the extra
         */
        void onProgress(ExtraBundle extraBundle, int extra);

        /**
         * Callback for capture error.<br>
         *
         * @param extraBundle the extra bundle
         */
        void onError(ExtraBundle extraBundle);
    }
}
