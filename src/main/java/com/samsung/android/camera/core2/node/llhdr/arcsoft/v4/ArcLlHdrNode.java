/*
 * Configures the fourth ArcSoft low-light HDR node on top of the shared ArcSoft base. The
 * constructor passes node id 1100400 and this class's tag to the base. Initialization sends the
 * lens facing. On the first frame of each burst, two native commands are sent in order: the
 * ZSL-type flag derived from the dynamic shot mode, then the reference frame index from the
 * representing capture result.
 */
package com.samsung.android.camera.core2.node.llhdr.arcsoft.v4;

import android.hardware.camera2.TotalCaptureResult;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.llhdr.LlHdrNodeBase;
import com.samsung.android.camera.core2.node.llhdr.arcsoft.ArcLlHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;

import java.util.Optional;

/**
 * Auto HDR node(ArcSoft version4) implementation.
 */
public class ArcLlHdrNode extends ArcLlHdrNodeBase {
    private static final CLog.Tag ARC_LLHDR_V4_TAG = new CLog.Tag("V4/ArcLlHdrNode");

    /**
     * Command 106 carries the ZSL-type Boolean.
     */
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_ZSL_TYPE = new NativeNode.Command<Void>(106, Boolean.class) {};
    /**
     * Command 107 carries the reference frame index as an Integer.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_REF_FRAME_INDEX = new NativeNode.Command<Void>(107, Integer.class) {};

    @Override
    protected void nativeCallSpecificCommand(TotalCaptureResult representingCaptureResult) {
        // Every frame after the first returns here, so both commands are issued once per burst.
        if (getCurrentCount() != 1) {
            return;
        }

        int dsMode = DynamicShotUtils.getDsMode(SemCaptureResult.get(
                representingCaptureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));

        // Dynamic shot modes 30 and 39 use the ZSL type.
        final boolean isZslType = dsMode == 30 || dsMode == 39;
        CLog.i(ARC_LLHDR_V4_TAG, "nativeCallSpecificCommand: dsMode = 0x%X, isZslType = %b", dsMode, isZslType);
        nativeCall(NATIVE_COMMAND_SET_ZSL_TYPE, isZslType);

        // A missing reference index becomes 0, and that same 0 is both stored and sent, so native
        // code always receives a non-negative value here.
        mRefFrameIndex = Optional.ofNullable(SemCaptureResult.get(representingCaptureResult,
                SemCaptureResult.CONTROL_REF_FRAME_INDEX)).orElse(0);
        CLog.i(getNodeTag(), "nativeCallSpecificCommand: RefFrameIndex = %d", mRefFrameIndex);
        nativeCall(NATIVE_COMMAND_SET_REF_FRAME_INDEX, mRefFrameIndex);
    }

    public ArcLlHdrNode(MultiFrameNodeBase.MultiFrameInitParam initParam, LlHdrNodeBase.NodeCallback callback) {
        // 1100400 is the node id given to the base.
        super(1100400, ARC_LLHDR_V4_TAG, initParam, callback);
    }

    @Override
    protected void nativeCallCommandInit() {
        nativeCall(ArcLlHdrNodeBase.NATIVE_COMMAND_INIT, mLensFacing);
    }
}
