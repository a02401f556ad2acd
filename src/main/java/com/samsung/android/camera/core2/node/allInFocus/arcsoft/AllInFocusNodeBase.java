/*
 * Shared base for all-in-focus multi-frame nodes. It gives subclasses what they need to set up
 * native processing: a runtime type chosen from the request's process type, and a holder for the
 * per-capture values that go to the native side.
 */
package com.samsung.android.camera.core2.node.allInFocus.arcsoft;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public abstract class AllInFocusNodeBase extends MultiFrameNodeBase {

    protected AllInFocusNodeBase(int nodeId, CLog.Tag nodeTag, boolean useNativeCallback) {
        super(nodeId, nodeTag, useNativeCallback);
    }

    /**
     * Callers send the typeId to the native side, so NORMAL arrives as 0 and LITE as 1.
     */
    public enum RuntimeType {
        NORMAL(0),
        LITE(1);

        private final int typeId;

        RuntimeType(int typeId) {
            this.typeId = typeId;
        }

        public int getTypeId() {
            return typeId;
        }
    }

    /**
     * Only PROCESS_TYPE_POST_PROCESS gives NORMAL; any other value, including an unknown one,
     * gives LITE.
     */
    protected RuntimeType getRuntimeType(int procType) {
        if (procType == ExtraBundle.PROCESS_TYPE_POST_PROCESS) {
            return RuntimeType.NORMAL;
        } else {
            return RuntimeType.LITE;
        }
    }

    /**
     * Plain mutable holder with public fields. The no-argument constructor leaves every field at
     * 0, and ArcAllInFocusNode then fills the fields one by one.
     */
    public static class AllInFocusCaptureParam {
        public int jpegOrientation;
        public int centerDepth;
        public int planeAngle;
        public long firstTimeStamp;

        public AllInFocusCaptureParam() {}

        public AllInFocusCaptureParam(int orientation, int centerDepth,
                               int planeAngle, long timeStamp) {
            this.jpegOrientation = orientation;
            this.centerDepth = centerDepth;
            this.planeAngle = planeAngle;
            this.firstTimeStamp = timeStamp;
        }

        @Override
        public String toString() {
            return "AllInFocusCaptureParam{" +
                    "jpegOrientation=" + jpegOrientation +
                    ", centerDepth=" + centerDepth +
                    ", planeAngle=" + planeAngle +
                    ", firstTimeStamp=" + firstTimeStamp +
                    '}';
        }
    }

    public interface NodeCallback {
        void onError(ExtraBundle extraBundle);
    }
}
