/*
 * Tells the native side through Boolean command 106 whether a capture counts as a ZSL type, as a
 * subclass of ArcMfHdrNodeBase. nativeCallSpecificCommand does this only when getCurrentCount() is
 * 1. It maps the CONTROL_DYNAMIC_SHOT_HINT result through DynamicShotUtils.getDsMode and sets the
 * flag from the mode it gets back. On any other count nothing is sent.
 */
package com.samsung.android.camera.core2.node.mfhdr.arcsoft.v3;

import android.hardware.camera2.TotalCaptureResult;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.mfhdr.MfHdrNodeBase;
import com.samsung.android.camera.core2.node.mfhdr.arcsoft.ArcMfHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;

public class ArcMfHdrNode extends ArcMfHdrNodeBase {

    private static final CLog.Tag ARC_MF_HDR_V3_TAG = new CLog.Tag("V3/ArcMfHdrNode");

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_ZSL_TYPE =
            new NativeNode.Command<Void>(106, Boolean.class) {
            };

    /**
     * ArcMfHdrNode constructor
     *
     * @param initParam initParam contains MultiFrameNodeBase.MultiFrameInitParam object
     * @param callback  callback contains MfHdrNodeBase.NodeCallback object
     */
    public ArcMfHdrNode(MultiFrameNodeBase.MultiFrameInitParam initParam, MfHdrNodeBase.NodeCallback callback) {

        // Hands 600300 and the V3 log tag to the base constructor, together with the caller's init
        // parameter and callback.
        super(600300, ARC_MF_HDR_V3_TAG, initParam, callback);
    }

    @Override
    protected void nativeCallSpecificCommand(TotalCaptureResult result) {
        if (getCurrentCount() == 1) {
            int dsMode = DynamicShotUtils.getDsMode(
                    SemCaptureResult.get(result, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));

            // Only modes 20 and 29 give true, and any other mode, such as 21, sends false. The log
            // prints the mode in hex, so 20 appears as 0x14 and 29 as 0x1D.
            boolean isZslType = (dsMode == 20 ||
                    dsMode == 29);
            CLog.i(ARC_MF_HDR_V3_TAG,
                    "NATIVE_COMMAND_SET_ZSL_TYPE: dsMode=0x%X, isZslType=%b", dsMode, isZslType);
            nativeCall(NATIVE_COMMAND_SET_ZSL_TYPE, isZslType);
        }
    }

}
