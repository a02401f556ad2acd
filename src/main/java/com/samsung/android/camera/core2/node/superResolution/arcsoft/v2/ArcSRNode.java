/*
 * Super-resolution node variant that, for each capture result handed to its
 * nativeCallSpecificCommand override, reads two sensor values and sends them to the native library
 * as one extra command. Missing keys fall back to fixed defaults, so the command is still sent.
 */
package com.samsung.android.camera.core2.node.superResolution.arcsoft.v2;

import android.hardware.camera2.CaptureResult;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.superResolution.SRNodeBase;
import com.samsung.android.camera.core2.node.superResolution.arcsoft.ArcSRNodeBase;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Optional;

public class ArcSRNode extends ArcSRNodeBase {
    private static final CLog.Tag ARC_SUPER_RESOLUTION_V2_TAG = new CLog.Tag("V2/ArcSRNode");
    /**
     * Command id 106 declares an int[] followed by an int, and the call below must pass the
     * arguments in that order.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO =
            new NativeNode.Command<Void>(106, int[].class, int.class) {
            };

    public ArcSRNode(MultiFrameNodeBase.MultiFrameInitParam initParam, SRNodeBase.NodeCallback callback) {
        super(2900200, ARC_SUPER_RESOLUTION_V2_TAG, initParam, callback);
    }

    @Override
    protected void nativeCallSpecificCommand(CaptureResult result) {
        // When the vendor key is absent from the result, the exposure value falls back to 0 rather
        // than failing.
        int captureEv = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SENSOR_CAPTURE_EV)).orElse(0);
        // A missing WDR sensitivity is replaced by a fixed two-element array, so the native
        // command gets a non-null array even without the key.
        int[] wdrSensitivity = Optional.ofNullable(SemCaptureResult.get(result,
                SemCaptureResult.SENSOR_WDR_SENSITIVITY)).orElse(new int[]{99, 99});
        nativeCall(NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO, wdrSensitivity, captureEv);
    }
}
