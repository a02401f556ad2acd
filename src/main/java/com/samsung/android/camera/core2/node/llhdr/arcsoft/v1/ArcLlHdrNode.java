/*
 * Configures the first ArcSoft low-light HDR node on top of the shared ArcSoft base. The
 * constructor passes node id 1100100 and this class's log tag to the base. Initialization sends
 * the lens facing with the base's init command. On the first frame of each burst, the reference
 * frame index is read from the representing capture result, stored in the inherited field and
 * forwarded to native code.
 */
package com.samsung.android.camera.core2.node.llhdr.arcsoft.v1;

import android.hardware.camera2.TotalCaptureResult;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.llhdr.LlHdrNodeBase;
import com.samsung.android.camera.core2.node.llhdr.arcsoft.ArcLlHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;

/**
 * Auto HDR node(ArcSoft version1) implementation.
 */
public class ArcLlHdrNode extends ArcLlHdrNodeBase {
    private static final CLog.Tag ARC_LL_HDR_V1_TAG = new CLog.Tag("V1/ArcLlHdrNode");
    /**
     * Native command 107 takes one Integer argument and returns nothing.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_REF_FRAME_INDEX = new NativeNode.Command<Void>(107, Integer.class) {};

    @Override
    protected void nativeCallSpecificCommand(TotalCaptureResult representingCaptureResult) {
        // Runs only for the first frame (count 1), so the reference index is set once per burst
        // rather than on every input.
        if (getCurrentCount() == 1) {
            Integer refFrameIndex = SemCaptureResult.get(representingCaptureResult, SemCaptureResult.CONTROL_REF_FRAME_INDEX);
            if (refFrameIndex != null) {
                mRefFrameIndex = refFrameIndex;
                CLog.i(getNodeTag(), "nativeCallSpecificCommand: RefFrameIndex = %d", mRefFrameIndex);
                nativeCall(NATIVE_COMMAND_SET_REF_FRAME_INDEX, mRefFrameIndex);
            } else {
                // With no reference index in the result, the field falls back to 0, but native
                // code is told -1 instead of that 0.
                mRefFrameIndex = 0;
                nativeCall(NATIVE_COMMAND_SET_REF_FRAME_INDEX, -1);
            }
        }
    }

    public ArcLlHdrNode(MultiFrameNodeBase.MultiFrameInitParam initParam, LlHdrNodeBase.NodeCallback callback) {
        // 1100100 is the node id this node is registered under.
        super(1100100, ARC_LL_HDR_V1_TAG, initParam, callback);
    }

    @Override
    protected void nativeCallCommandInit() {
        nativeCall(NATIVE_COMMAND_INIT, mLensFacing);
    }
}
