package com.samsung.android.camera.core2.node.proRgbConversion;

import android.content.Context;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Locale;

/**
 * This is an abstract base class for pro RGB conversion nodes.
 */
public abstract class ProRgbConversionNodeBase extends MultiFrameNodeBase {
    protected ProRgbConversionNodeBase(int type, CLog.Tag tag, boolean isExclusive) {
        super(type, tag, isExclusive);
    }

    public interface NodeCallback {
        /**
         * Invoked when an error is occurred and error code is passed with the metadata
         *
         * @param resultMetadata result metadata
         */
        void onError(ExtraBundle resultMetadata);

        /**
         * Notifies the node's progress to its callback
         *
         * @param resultMetadata meta data
         * @param progress       node's process ratio
         */
        void onProgress(ExtraBundle resultMetadata, int progress);
    }

    /**
     * Immutable holder of the capability and context passed to a pro RGB conversion node at
     * initialization; either may be null, as nothing here checks them.
     */
    public static class ProRgbConversionInitParam {
        private final CamCapability camCapability;
        private final Context context;

        public ProRgbConversionInitParam(CamCapability camCapability, Context context) {
            this.camCapability = camCapability;
            this.context = context;
        }

        @Override
        public String toString() {
            // Prints identity hash codes in hex instead of the objects' own strings, so the log
            // identifies instances without calling their toString. Locale.UK keeps the formatting
            // independent of device locale.
            return String.format(Locale.UK, "ProRgbConversionInitParam - camCapability(%s), context(%s)",
                    Integer.toHexString(System.identityHashCode(camCapability)),
                    Integer.toHexString(System.identityHashCode(context)));
        }

        /**
         * Gets the camera capability
         *
         * @return The camera capability
         */
        public CamCapability getCamCapability() {
            return camCapability;
        }

        public Context getContext() {
            return context;
        }
    }

    @Override
    protected String getBaseClassName() {
        // Fully qualified name held as a literal, so it must be updated by hand if this class is
        // moved or renamed.
        return "com.samsung.android.camera.core2.node.proRgbConversion.ProRgbConversionNodeBase";
    }

}
