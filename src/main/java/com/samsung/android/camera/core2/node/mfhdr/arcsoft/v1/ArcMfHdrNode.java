/*
 * Sends a reference frame index from the capture results to the native side as a subclass of
 * ArcMfHdrNodeBase. nativeCallSpecificCommand acts only when getCurrentCount() is 1. It reads
 * CONTROL_REF_FRAME_INDEX, stores it in the inherited mRefFrameIndex and passes it on through
 * native command 108. On any other count it sends nothing.
 */
package com.samsung.android.camera.core2.node.mfhdr.arcsoft.v1;

import android.hardware.camera2.TotalCaptureResult;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.mfhdr.MfHdrNodeBase;
import com.samsung.android.camera.core2.node.mfhdr.arcsoft.ArcMfHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;

public class ArcMfHdrNode extends ArcMfHdrNodeBase {

    private static final CLog.Tag ARC_MF_HDR_V1_TAG = new CLog.Tag("V1/ArcMfHdrNode");

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_REF_FRAME_INDEX =
            new NativeNode.Command<Void>(108, Integer.class) {
            };

    /**
     * ArcMfHdrNode constructor
     *
     * @param initParam initParam contains MultiFrameNodeBase.MultiFrameInitParam object
     * @param callback  callback contains MfHdrNodeBase.NodeCallback object
     */
    public ArcMfHdrNode(MultiFrameNodeBase.MultiFrameInitParam initParam, MfHdrNodeBase.NodeCallback callback) {

        // Hands 600100 and the V1 log tag to the base constructor, together with the caller's init
        // parameter and callback.
        super(600100, ARC_MF_HDR_V1_TAG, initParam, callback);
    }

    @Override
    protected void nativeCallSpecificCommand(TotalCaptureResult result) {
        if (getCurrentCount() == 1) {
            Integer refFrameIndex =
                    SemCaptureResult.get(result, SemCaptureResult.CONTROL_REF_FRAME_INDEX);
            // A missing key is kept apart from a real index. The field falls back to 0, but the
            // native side receives -1, so an absent key and an index of 0 reach it as different
            // values.
            if (refFrameIndex != null) {
                mRefFrameIndex = refFrameIndex;
                CLog.i(getNodeTag(),
                        "nativeCallSpecificCommand: RefFrameIndex = %d", mRefFrameIndex);
                nativeCall(NATIVE_COMMAND_SET_REF_FRAME_INDEX, mRefFrameIndex);
            } else {
                mRefFrameIndex = 0;
                nativeCall(NATIVE_COMMAND_SET_REF_FRAME_INDEX, -1);
            }
        }
    }
}
