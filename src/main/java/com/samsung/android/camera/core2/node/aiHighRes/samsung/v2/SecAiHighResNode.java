/*
 * Adds format and JPEG metadata handling to the shared AI high-res base. Before processing, it
 * tells the native side which image format the result should have and sends it JPEG metadata
 * loaded from the capture result. It also takes back the output format that the native side
 * reports and stores it in mOutputImageFormat.
 */
package com.samsung.android.camera.core2.node.aiHighRes.samsung.v2;

import android.graphics.ImageFormat;

import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.aiHighRes.AiHighResNodeBase;
import com.samsung.android.camera.core2.node.aiHighRes.samsung.SecAiHighResNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImgFormat;
import com.samsung.android.camera.core2.util.JpegUtils;

import java.util.Optional;

public class SecAiHighResNode extends SecAiHighResNodeBase {
    private static final CLog.Tag SEC_AI_HIGH_RES_V2_TAG = new CLog.Tag("V2/SecAiHighResNode");

    // Command to native node
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_RESULT_IMAGE_FORMAT
            = new NativeNode.Command<Void>(111, Integer.class) {};
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_JPEG_METADATA
            = new NativeNode.Command<Void>(112, JpegUtils.JpegMetadata.class) {};

    // Command from native node
    private static final int NATIVE_CALLBACK_OUTPUT_TYPE_INFO = 2;

    public SecAiHighResNode(MultiFrameNodeBase.MultiFrameInitParam initParam, AiHighResNodeBase.NodeCallback nodeCallback) {
        super(4300200, SEC_AI_HIGH_RES_V2_TAG, initParam, nodeCallback);

        // Set output format callback
        mNativeCallbacks.put(NATIVE_CALLBACK_OUTPUT_TYPE_INFO,
                new NativeNode.NativeCallback<Integer, Void, Void>() {
                    @Override
                    public void onPostEventFromNative(Integer nativeFormat, Void param1, Void param2) {
                        // A native value that ImgFormat maps to UNKNOWN falls back to YUV_420_888,
                        // so this callback never leaves mOutputImageFormat as UNKNOWN.
                        mOutputImageFormat = ImgFormat.valueOf(nativeFormat);
                        if (ImgFormat.UNKNOWN == mOutputImageFormat) {
                            mOutputImageFormat = ImgFormat.YUV_420_888;
                        }
                        CLog.i(getNodeTag(), "NATIVE_CALLBACK_OUTPUT_TYPE_INFO: " + mOutputImageFormat);
                    }
                });
    }

    @Override
    protected void setJpegMetadata(ImageInfo imgInfo, ExtraBundle extra) {
        // The running physical camera id goes to the capability builder, so the AE compensation
        // step and available apertures are taken for that physical camera.
        String physicalId = SemCaptureResult.get(imgInfo.getCaptureResult(), SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
        // With no format in the bundle, JPEG is assumed. setResultImageFormat uses the same
        // default, so both native commands see the same format.
        int resultImgFormat = Optional.ofNullable(extra.get(ExtraBundle.INFO_RESULT_IMAGE_FORMAT)).orElse(ImageFormat.JPEG);

        // When mCamCapability is null, no capability is built and loadJpegMetadata receives null
        // for it.
        JpegUtils.JpegCamCapability jpegCamCapability = Optional.ofNullable(mCamCapability).map(
                        camCapability -> new JpegUtils.JpegCamCapability.Builder(camCapability).setAeCompensationStep(physicalId).setAvailableApertures(physicalId)
                                .setIccProfile().build()).orElse(null);
        // The last flag is true only when the result format is JPEG.
        JpegUtils.JpegMetadata metadata = JpegUtils.loadJpegMetadata(imgInfo, jpegCamCapability,
                null, resultImgFormat == ImageFormat.JPEG);
        nativeCall(NATIVE_COMMAND_SET_JPEG_METADATA, metadata);
    }

    @Override
    protected void setResultImageFormat(ExtraBundle extra) {
        int resultImgFormat = Optional.ofNullable(extra.get(ExtraBundle.INFO_RESULT_IMAGE_FORMAT)).orElse(ImageFormat.JPEG);
        // The format is logged both by name and in hex; for example, ImageFormat.JPEG shows as
        // 0x100.
        CLog.i(getNodeTag(), "[processPicture] setResultImageFormat: format = %s(0x%X)", ImgFormat.valueOf(resultImgFormat), resultImgFormat);
        nativeCall(NATIVE_COMMAND_SET_RESULT_IMAGE_FORMAT, resultImgFormat);
    }
}
