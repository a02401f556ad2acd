/*
 * Declares the shared pieces of the restoration nodes: the restoration types a node can run, the
 * parameter object that carries a capability and a type, and the callback for progress and errors.
 * Subclasses pass node id, log tag and native-callback flag through to MultiFrameNodeBase, and may
 * override reconfigure to take new parameters.
 */
package com.samsung.android.camera.core2.node.udc.samsung;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Locale;

public abstract class SecUdcNodeBase extends MultiFrameNodeBase {
    /**
     * Each constant carries an int that SecUdcNode sends to native code through getValue, for
     * example MULTI_RAW_FRAME_RESTORATION_TYPE_1 sends 0 and SINGLE_YUV_FRAME_RESTORATION_TYPE_1
     * sends 10.
     */
    public enum RestorationType {
        MULTI_RAW_FRAME_RESTORATION_TYPE_1(0x00),
        MULTI_YUV_FRAME_RESTORATION_TYPE_2(0x01),
        MULTI_YUV_FRAME_RESTORATION_TYPE_3(0x02),

        SINGLE_YUV_FRAME_RESTORATION_TYPE_1(0x0A),

        REALTIME_RESTORATION_TYPE_1(0x14),
        REALTIME_RESTORATION_TYPE_2(0x15),
        /**
         * MAXIMAL is 22, one above the largest other value, 0x15 = 21.
         */
        MAXIMAL(22),;

        int value;

        RestorationType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static class SecUdcInitParam {
        private final CamCapability camCapability;
        private final RestorationType restorationType;

        public SecUdcInitParam(CamCapability camCapability, RestorationType restorationType) {
            this.camCapability = camCapability;
            this.restorationType = restorationType;
        }

        @Override
        public String toString() {
            // Logs the capability by identity hash in hex, not its contents; restorationType must
            // be non-null or name() throws.
            return String.format(Locale.UK,
                    "SecUdcInitParam - camCapability(%s), restorationType(%s)",
                    Integer.toHexString(System.identityHashCode(camCapability)),
                    restorationType.name());
        }

        public CamCapability getCamCapability() {
            return camCapability;
        }

        public RestorationType getRstorationType() {
            return restorationType;
        }
    }

    public interface NodeCallback {
        void onProgress(final ExtraBundle bundle, int progress);

        void onError(final ExtraBundle bundle);
    }

    protected SecUdcNodeBase(int nodeId, CLog.Tag tag, boolean useNativeCallback) {
        super(nodeId, tag, useNativeCallback);
    }

    /**
     * Does nothing here, so a node that does not override it ignores new parameters.
     */
    public void reconfigure(SecUdcInitParam secUdcInitParam) { }
}
