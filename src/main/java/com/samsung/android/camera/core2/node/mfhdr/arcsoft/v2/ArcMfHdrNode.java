/*
 * Turns capture results into native commands as a subclass of ArcMfHdrNodeBase. When
 * getCurrentCount() is 1, nativeCallSpecificCommand sends the reference frame index through
 * command 108 and keeps it in the inherited mRefFrameIndex. On every call, whatever the count, it
 * also works out the exposure compensation in EV and sends it through command 105. It computes
 * this from the result and the camera capability's step size each time, so it is never cached
 * between calls.
 */
package com.samsung.android.camera.core2.node.mfhdr.arcsoft.v2;

import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Rational;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.mfhdr.MfHdrNodeBase;
import com.samsung.android.camera.core2.node.mfhdr.arcsoft.ArcMfHdrNodeBase;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Objects;
import java.util.Optional;

public class ArcMfHdrNode extends ArcMfHdrNodeBase {

    private static final CLog.Tag ARC_MF_HDR_V2_TAG = new CLog.Tag("V2/ArcMfHdrNode");

    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EV_COMPENSATION =
            new NativeNode.Command<Void>(105, Float.class) {
            };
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

        // Hands 600200 and the V2 log tag to the base constructor, together with the caller's init
        // parameter and callback.
        super(600200, ARC_MF_HDR_V2_TAG, initParam, callback);
    }

    @Override
    protected void nativeCallSpecificCommand(TotalCaptureResult result) {
        if (getCurrentCount() == 1) {
            Integer refFrameIndex =
                    SemCaptureResult.get(result, SemCaptureResult.CONTROL_REF_FRAME_INDEX);
            // When the key is absent, the field becomes 0 while the native side receives -1, so it
            // can tell a missing index from an index of 0.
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

        // This runs on every call, not only when the count is 1. A result without
        // CONTROL_AE_EXPOSURE_COMPENSATION counts as 0 steps, which makes 0.0 EV the value sent.
        int exposureCompensation = Optional.ofNullable(
                SemCaptureResult.get(result, CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION)).orElse(0);
        // requireNonNull throws NullPointerException when the capability reports no compensation
        // step. That ends the call before command 105, after any reference index for this call has
        // already been sent.
        Rational ev = Objects.requireNonNull(mCamCapability.getControlAeCompensationStep());
        float exposureCompensationStep = ev.floatValue();
        CLog.i(ARC_MF_HDR_V2_TAG,
                "processPicture: exposureCompensation=%d, exposureCompensationStep=%f", exposureCompensation,
                exposureCompensationStep);
        // Steps times step size gives the EV value. For example, -2 steps with a 1/3 step sends
        // about -0.667f, and 3 steps with a 1/2 step sends 1.5f.
        nativeCall(NATIVE_COMMAND_SET_EV_COMPENSATION, exposureCompensation * exposureCompensationStep);
    }

}
