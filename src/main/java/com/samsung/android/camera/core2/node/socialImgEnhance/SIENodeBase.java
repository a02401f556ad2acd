/*
 * Abstract base for SIE nodes built on the multi-frame node base. Its constructors pass either a
 * substream flag or a maximum input count to the parent. It turns picture dumping off and declares
 * the progress/error callback and the init parameter holder that subclasses use.
 */
package com.samsung.android.camera.core2.node.socialImgEnhance;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Locale;

public abstract class SIENodeBase extends MultiFrameNodeBase {
    protected SIENodeBase(int id, CLog.Tag tag, boolean isSubStream) {
        super(id, tag, isSubStream );
    }

    public SIENodeBase(int nodeId, CLog.Tag tag, int maxInput) {
        super( nodeId, tag, maxInput);
    }

    @Override
    protected boolean needPictureDump() {
        // Returning false keeps every SIE subclass from dumping pictures unless the subclass
        // overrides this.
        return false;
    }

    /**
     * Progress and errors are reported with the ExtraBundle of the frame concerned, which may be
     * null.
     */
    public interface NodeCallback {
        void onProgress(ExtraBundle extra, int progress);

        void onError(ExtraBundle extra);
    }

    static public class SIEInitParam {
        public CamCapability camCapability;

        public SIEInitParam(CamCapability camCapability) {
            this.camCapability = camCapability;
        }

        @Override
        public String toString() {
            // Logs only the identity hash of the capability object, in hex, not its contents.
            return String.format(Locale.UK,
                    "SIEInitParam - camCapability(%s)",
                    Integer.toHexString(System.identityHashCode(camCapability)));
        }
    }
}
