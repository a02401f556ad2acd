/*
 * Abstract base for dual-camera bokeh nodes, built on MultiFrameNodeBase. It declares the level,
 * orientation, camera id and metadata accessors that each subclass implements, since the base
 * stores none of them. It also defines the callback subclasses report progress, error codes and
 * SEF data through, and the init parameter pairing capability with context.
 */
package com.samsung.android.camera.core2.node.dualBokeh;

import android.content.Context;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Locale;
import java.util.Map;

/**
 * Base of the dual-camera bokeh nodes: the bokeh, relight and beauty levels they keep, and the
 * callback that reports progress, errors and SEF data. The main and sub camera pictures of a capture
 * are counted as multi-frame input (the YUV count against MULTI_PICTURE_INFO_REQUIRED_YUV_INPUT_COUNT).
 */
public abstract class DualBokehNodeBase extends MultiFrameNodeBase {

    /**
     * Passes the id, tag and native-callback flag unchanged to MultiFrameNodeBase.
     */
    protected DualBokehNodeBase(int nodeId, CLog.Tag tag, boolean useNativeCallback) {
        super(nodeId, tag, useNativeCallback);
    }

    public interface NodeCallback {
        void onProgress(ExtraBundle extraBundle, int progress);

        void onError(int errorCode);

        /**
         * SEF data arrives keyed by Integer, unlike the SefNodeParam keys that SefNode reads from
         * the bundle.
         */
        void onSefData(Map<Integer, byte[]> sefMap);
    }

    /**
     * Both fields are final and keep the references they are given; neither is null-checked.
     */
    public static class DualBokehInitParam {
        public final CamCapability camCapability;
        public final Context context;

        public DualBokehInitParam(CamCapability camCapability, Context context) {
            this.camCapability = camCapability;
            this.context = context;
        }

        @Override
        public String toString() {
            // Prints the capability's identity hash in hex instead of its own string, and omits
            // the context. Locale.UK keeps the format fixed whatever the default locale is. For an
            // identity hash of 255 the result is "DualBokehInitParam - camCapability(ff)".
            return String.format(Locale.UK, "DualBokehInitParam - camCapability(%s)",
                    Integer.toHexString(System.identityHashCode(camCapability)));
        }
    }

    /**
     * Each getter pairs with a setter below. A subclass must return what was last set, or its own
     * default before any set.
     */
    public abstract int getBokehBlurLevel();

    public abstract int getBokehEffectLevel();

    public abstract int getBokehEffectType();

    public abstract int getBokehRelightLevel();

    public abstract int getDeviceOrientation();

    public abstract int getFaceColorLevel();

    public abstract int getSkinSoftenLevel();

    public abstract void setBokehBlurLevel(int level);

    public abstract void setBokehEffectLevel(int level);

    public abstract void setBokehEffectType(int type);

    public abstract void setBokehRelightLevel(int level);

    /**
     * State, camera id, flip mode and preview metadata are write-only here, with no matching
     * getter.
     */
    public abstract void setBokehState(int state);

    public abstract void setCameraId(int cameraId);

    public abstract void setDeviceOrientation(int orientation);

    public abstract void setFaceColorLevel(int level);

    public abstract void setFlipMode(int flipMode);

    /**
     * Preview result metadata is passed as raw bytes, and how it is parsed is left to the
     * subclass.
     */
    public abstract void setPreviewResultMeta(byte[] meta);

    public abstract void setSkinSoftenLevel(int level);
}
