/*
 * Configures the third ArcSoft low-light HDR node on top of the shared ArcSoft base. The
 * constructor passes node id 1100300 and this class's tag to the base. Initialization sends the
 * lens facing with the base init command. On the first frame of each burst, the dynamic shot hint
 * is reduced to a mode, and native code is told whether that mode is a ZSL-type capture.
 */
package com.samsung.android.camera.core2.node.llhdr.arcsoft.v3;

import android.hardware.camera2.TotalCaptureResult;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.llhdr.LlHdrNodeBase;
import com.samsung.android.camera.core2.node.llhdr.arcsoft.ArcLlHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;

/**
 * Auto HDR node(ArcSoft version3) implementation.
 */
public class ArcLlHdrNode extends ArcLlHdrNodeBase {

    private static final CLog.Tag ARC_LL_HDR_V3_TAG = new CLog.Tag("V3/ArcLlHdrNode");

    /**
     * Native command 106 takes one Boolean flag and returns nothing.
     */
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_ZSL_TYPE = new NativeNode.Command<Void>(106, Boolean.class) {};

    @Override
    protected void nativeCallSpecificCommand(TotalCaptureResult representingCaptureResult) {
        // Only the first frame (count 1) sends the flag, once per burst.
        if (getCurrentCount() == 1) {
            // The mode comes from the dynamic shot hint through DynamicShotUtils, for example a
            // hint mapping to 30 sets isZslType true.
            int dsMode = DynamicShotUtils.getDsMode(SemCaptureResult.get(
                    representingCaptureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));

            // Dynamic shot modes 30 and 39 use the ZSL type.
            final boolean isZslType = dsMode == 30 || dsMode == 39;
            CLog.i(ARC_LL_HDR_V3_TAG, "NATIVE_COMMAND_SET_ZSL_TYPE: dsMode=0x%X, isZslType=%b", dsMode, isZslType);
            nativeCall(NATIVE_COMMAND_SET_ZSL_TYPE, isZslType);
        }
    }

    public ArcLlHdrNode(MultiFrameNodeBase.MultiFrameInitParam initParam, LlHdrNodeBase.NodeCallback callback) {
        // 1100300 is the node id handed to the base for this node.
        super(1100300, ARC_LL_HDR_V3_TAG, initParam, callback);
    }

    @Override
    protected void nativeCallCommandInit() {
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }
}
