/*
 * Merges a burst of YUV frames into one higher-resolution picture through a native library, taking
 * one frame per processPictureYuv call. Each call first hands its capture values to the base
 * class. The first frame then gets the base first-frame handling plus an HDR flag, and the second
 * frame gets a bundle of extra capture info. Frames before the last are queued natively and yield
 * null. The frame for which isMaxInputCount holds triggers the merge, and on success that buffer
 * comes back carrying the stored representing capture result and debug info.
 */
package com.samsung.android.camera.core2.node.highRes.arcsoft.v2;

import android.graphics.Rect;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.container.ExtraCaptureInfo;
import com.samsung.android.camera.core2.exception.InvalidOperationException;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.highRes.HighResNodeBase;
import com.samsung.android.camera.core2.node.highRes.arcsoft.ArcHighResNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DynamicShotUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.Objects;
import java.util.Optional;

public class ArcHighResNode extends ArcHighResNodeBase {
    private static final CLog.Tag ARC_HIGH_RES_V2_TAG = new CLog.Tag("V2/ArcHighResNode");

    /**
     * Each native command pairs a command number with the argument types the native side expects;
     * SET_INPUT_DATA and MAKE_HIGH_RES both take the frame buffer, the valid image region and the
     * capture EV.
     */
    protected static final NativeNode.Command<Boolean> NATIVE_COMMAND_SET_INPUT_DATA = new NativeNode.Command<Boolean>(102,
            BufferInfo.class, Rect.class, Integer.class) {
    };
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO = new NativeNode.Command<Void>(104, ExtraCaptureInfo.class) {
    };
    protected static final NativeNode.Command<Boolean> NATIVE_COMMAND_MAKE_HIGH_RES = new NativeNode.Command<Boolean>(105,
            BufferInfo.class, Rect.class, Integer.class) {
    };
    protected static final NativeNode.Command<Void> NATIVE_COMMAND_SET_HDR_MODE = new NativeNode.Command<Void>(106, Boolean.class) {
    };

    /**
     * Sends this frame to native code, either as queued input or, on the final frame, as the merge
     * trigger, and returns a buffer only after a successful merge; every other path returns null.
     */
    private ImageBuffer makeHighRes(@NonNull ImageBuffer imageBuffer, @NonNull ExtraBundle extraBundle) {
        ImageInfo imageInfo = imageBuffer.getImageInfo();
        // A missing capture result throws NullPointerException here, which the caller's catch of
        // InvalidOperationException does not intercept.
        TotalCaptureResult totalCaptureResult = Objects.requireNonNull(imageInfo.getCaptureResult());
        BufferInfo bufferInfo = new BufferInfo(imageBuffer, imageInfo.getSize(), mInputStrideInfo);
        // A frame whose result lacks the capture EV key is sent with EV 0.
        int captureEv = Optional.ofNullable(SemCaptureResult.get(totalCaptureResult, SemCaptureResult.SENSOR_CAPTURE_EV)).orElse(0);

        ImageBuffer resultBuffer;
        if (isMaxInputCount()) {
            CLog.i(ARC_HIGH_RES_V2_TAG, "[processPicture] makeHighRes E");
            boolean wasSuccess = nativeCall(NATIVE_COMMAND_MAKE_HIGH_RES, bufferInfo, mValidImgRegion, captureEv);
            CLog.i(ARC_HIGH_RES_V2_TAG, "[processPicture] makeHighRes X");

            if (!wasSuccess) {
                CLog.e(getNodeTag(), "[processPicture] makeHighRes X: failed to make high resolution.");
                // A failed merge is reported through onError and yields null. The representing
                // result is left in place; the debug info is cleared so the next capture cannot
                // pick it up.
                mDebugInfo = null;
                mNodeCallback.onError(extraBundle);
                resultBuffer = null;
            } else {
                // The buffer handed to native is returned as the result, with its capture result
                // replaced by the stored representing one and the debug info attached.
                imageInfo = imageBuffer.getImageInfo();
                imageInfo.setCaptureResult(mRepresentingCaptureResult);
                imageInfo.setExtraDebugInfoApp4(mDebugInfo);
                // Both fields are cleared once attached so they cannot end up on the result of a
                // later burst.
                mRepresentingCaptureResult = null;
                mDebugInfo = null;
                CLog.i(getNodeTag(), "processPicture X");
                resultBuffer = imageBuffer;
            }
        } else {
            CLog.i(ARC_HIGH_RES_V2_TAG, "[processPicture] makeHighRes E");
            boolean wasSuccess = nativeCall(NATIVE_COMMAND_SET_INPUT_DATA, bufferInfo, mValidImgRegion, captureEv);
            CLog.i(ARC_HIGH_RES_V2_TAG, "[processPicture] makeHighRes X");

            // A failed queueing is reported through onError, yet this call still returns null just
            // like a successful one.
            if (!wasSuccess) {
                CLog.e(getNodeTag(), "[processPicture] makeHighRes X: failed to set input data");
                mNodeCallback.onError(extraBundle);
            }

            CLog.i(getNodeTag(), "processPicture X");
            resultBuffer = null;
        }
        return resultBuffer;
    }

    /**
     * Collects DRC gain, WDR sensitivity and exposure time, JPEG orientation and capture EV from
     * the result and bundle, and passes them to native in one command; processPictureYuv calls it
     * only for the second frame.
     */
    private void setExtraCaptureInfo(@NonNull TotalCaptureResult totalCaptureResult, @NonNull ExtraBundle extraBundle) {
        ExtraCaptureInfo extraCaptureInfo = new ExtraCaptureInfo.Builder(ARC_HIGH_RES_V2_TAG, totalCaptureResult, extraBundle)
                .setDrcGain()
                .setWdrSensitivity()
                .setWdrExposureTime()
                .setJpegOrientation()
                .setCaptureEv()
                .build();
        nativeCall(NATIVE_COMMAND_SET_EXTRA_CAPTURE_INFO, extraCaptureInfo);
    }

    /**
     * Maps the frame's dynamic-shot hint, which may be absent, to a DS mode and sends native a
     * single flag saying whether that mode is the HDR one.
     */
    private void setHdrMode(@NonNull TotalCaptureResult totalCaptureResult) {
        Integer capturedDynamicShotHint = SemCaptureResult.get(totalCaptureResult, SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT);
        final int dsMode = DynamicShotUtils.getDsMode(capturedDynamicShotHint);
        CLog.i(ARC_HIGH_RES_V2_TAG, "NATIVE_COMMAND_SET_HDR_MODE: dsMode = 0x%X", dsMode);
        // dsMode 91 selects the HDR mode in the native library
        boolean isHdrMode = (dsMode == 91);
        nativeCall(NATIVE_COMMAND_SET_HDR_MODE, isHdrMode);
    }


    /**
     * Runs the base first-frame handling before sending the HDR flag, which is derived from the
     * first frame's own capture result.
     */
    @Override
    protected void processFirstPicture(@NonNull ImageInfo imageInfo, ExtraBundle extraBundle) {
        super.processFirstPicture(imageInfo, extraBundle);

        TotalCaptureResult totalCaptureResult = Objects.requireNonNull(imageInfo.getCaptureResult());
        setHdrMode(totalCaptureResult);
    }

    /* YUV call */
    @Override
    public ImageBuffer processPictureYuv(@NonNull ImageBuffer imageBuffer, @NonNull ExtraBundle extraBundle) {
        CLog.i(ARC_HIGH_RES_V2_TAG, "processPicture E");
        ImageBuffer resultBuffer;
        try {
            ImageInfo imageInfo = imageBuffer.getImageInfo();
            TotalCaptureResult totalCaptureResult = Objects.requireNonNull(imageInfo.getCaptureResult());
            setInputValue(totalCaptureResult, imageInfo, extraBundle);

            // Example for a burst where isMaxInputCount first holds on frame 3: frame 1 gets HDR
            // setup and is queued, frame 2 gets extra capture info and is queued, both returning
            // null; frame 3 is merged and its buffer returned.
            if (getCurrentCount() == 1) { //First Image
                processFirstPicture(imageInfo, extraBundle);
            } else if (getCurrentCount() == 2) {
                setExtraCaptureInfo(totalCaptureResult, extraBundle);
            }
            resultBuffer = makeHighRes(imageBuffer, extraBundle);
        } catch (InvalidOperationException e) {

            // An InvalidOperationException from any step above ends this frame with onError and a
            // null result.
            CLog.e(getNodeTag(), "processPicture X: fail - " + e);
            mNodeCallback.onError(extraBundle);
            resultBuffer = null;
        }
        return resultBuffer;
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    /////      Public         ////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////

    public ArcHighResNode(@NonNull MultiFrameNodeBase.MultiFrameInitParam initParam, @NonNull HighResNodeBase.NodeCallback nodeCallback) {
        // Same base setup as the v1 node, differing only in the numeric value and the log tag.
        super(3000200, ARC_HIGH_RES_V2_TAG, initParam, nodeCallback);
    }
}
