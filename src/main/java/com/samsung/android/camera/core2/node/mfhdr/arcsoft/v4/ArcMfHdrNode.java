/*
 * Sends three kinds of native commands from capture results as a subclass of ArcMfHdrNodeBase.
 * When getCurrentCount() is 1, it first sends the ZSL flag through command 106, set for dynamic
 * shot modes 20 and 29. It then sends the reference frame index through command 108 and keeps it
 * in the inherited mRefFrameIndex. On every call, whatever the count, it also sends the integer
 * sensor capture EV through command 107.
 */
package com.samsung.android.camera.core2.node.mfhdr.arcsoft.v4;

import android.hardware.camera2.TotalCaptureResult;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.mfhdr.MfHdrNodeBase;
import com.samsung.android.camera.core2.node.mfhdr.arcsoft.ArcMfHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;

import java.util.Optional;

public class ArcMfHdrNode extends ArcMfHdrNodeBase {
    private static final CLog.Tag ARC_MFHDR_V4_TAG = new CLog.Tag("V4/ArcMfHdrNode");
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_ZSL_TYPE =
            new NativeNode.Command<Void>(106, Boolean.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EV =
            new NativeNode.Command<Void>(107, Integer.class) {
            };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_REF_FRAME_INDEX =
            new NativeNode.Command<Void>(108, Integer.class) {
            };

    public ArcMfHdrNode(MultiFrameNodeBase.MultiFrameInitParam initParam, MfHdrNodeBase.NodeCallback callback) {

        // Hands 600400 and the V4 log tag to the base constructor, together with the caller's init
        // parameter and callback.
        super(600400, ARC_MFHDR_V4_TAG, initParam, callback);
    }

    @Override
    protected void nativeCallSpecificCommand(TotalCaptureResult result) {
        int ev;
        if (getCurrentCount() == 1) {
            int dsMode = DynamicShotUtils.getDsMode(
                    SemCaptureResult.get(result, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT));
            // Only modes 20 and 29 give true. For example, mode 29 is logged as 0x1D and sends
            // true, while any other mode sends false.
            boolean isZslType = (dsMode == 20 ||
                    dsMode == 29);
            CLog.i(ARC_MFHDR_V4_TAG, "NATIVE_COMMAND_SET_ZSL_TYPE: dsMode=0x%X, isZslType=%b", dsMode, isZslType);
            nativeCall(NATIVE_COMMAND_SET_ZSL_TYPE, isZslType);
            // A missing key both stores and sends 0, so the native side sees the same value for an
            // absent index as for a real index of 0.
            mRefFrameIndex = Optional.ofNullable(
                    SemCaptureResult.get(result, SemCaptureResult.CONTROL_REF_FRAME_INDEX)).orElse(0);
            nativeCall(NATIVE_COMMAND_SET_REF_FRAME_INDEX, mRefFrameIndex);
        }
        // This runs on every call, not only when the count is 1. A missing SENSOR_CAPTURE_EV is
        // sent as 0, and any value read is passed on unchanged as an Integer.
        ev = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SENSOR_CAPTURE_EV)).orElse(0);
        CLog.i(ARC_MFHDR_V4_TAG, "processPicture: ev=%d", ev);
        nativeCall(NATIVE_COMMAND_SET_EV, ev);
    }

}
