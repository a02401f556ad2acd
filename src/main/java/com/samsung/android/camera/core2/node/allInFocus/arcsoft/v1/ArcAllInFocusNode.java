/*
 * Fuses a burst of YUV frames into one all-in-focus image through a native node. processPictureYuv
 * runs once per frame while getCurrentCount() goes from 1 to getMaxInputCount(). The first call
 * initializes the native side, and every call before the last hands over its frame. The
 * second-to-last call also sends face and depth info and runs the processing, and the last call
 * only fetches the result buffer. The debug callback and the fields mFirstImageInfo,
 * mIsSuccessAifProcess and mNeedDump carry state between calls, and reconfigure refreshes the
 * capability and lens facing read in the constructor.
 */
package com.samsung.android.camera.core2.node.allInFocus.arcsoft.v1;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.MultiFrameNodeBase;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.allInFocus.arcsoft.AllInFocusNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.DebugUtils;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.FileUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.Optional;

public class ArcAllInFocusNode extends AllInFocusNodeBase {
    private static final CLog.Tag ARC_AIF_V1_TAG = new CLog.Tag("V1/ArcAllInFocusNode");

    /**
     * Command to native node
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT = new NativeNode.Command<Void>(
            100, Integer.class, Integer.class) {
    };
    /**
     * Takes the frame buffer, its size and stride info, and the 1-based frame count as the index;
     * it is sent for every frame except the last.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_IMAGE = new NativeNode.Command<Void>(
            101, DirectBuffer.class, BufferInfo.class, Integer.class) {
    };
    private static final NativeNode.Command<Void> NATIVE_COMMAND_SET_INFO = new NativeNode.Command<Void>(
            102, Rect[].class, AllInFocusNodeBase.AllInFocusCaptureParam.class) {
    };
    /**
     * Runs the fusion on the frames already set and returns whether it succeeded; it is called
     * once, on the second-to-last frame.
     */
    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS_AIF
            = new NativeNode.Command<Boolean>(103) {
    };
    /**
     * Called only on the last frame; the buffer it returns becomes the data of the result image.
     */
    private static final NativeNode.Command<DirectBuffer> NATIVE_COMMAND_GET_RESULT_BUFFER
            = new NativeNode.Command<DirectBuffer>(104){
    };

    /**
     * Command from native node
     */
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 2;

    /**
     * Image info of frame 1. It is used for dump file names, for the first timestamp sent to the
     * native side, and as the result's metadata when processing fails.
     */
    private ImageInfo mFirstImageInfo;
    /**
     * Latest debug bytes posted by the native side; they are attached to the result image and are
     * null when none were sent.
     */
    private byte[] mDebugInfo = null;
    /**
     * Read again from the AIF dump debug mode on every frame; only the value 1 turns on the input
     * and output dumps.
     */
    private int mNeedDump = 0;
    private CamCapability mCamCapability;
    private int mLensFacing;
    /**
     * Set on the second-to-last frame and read on the last, so a failed run still produces a
     * result that carries the first frame's info and a failure flag.
     */
    private Boolean mIsSuccessAifProcess;

    public ArcAllInFocusNode(MultiFrameNodeBase.MultiFrameInitParam initParam) {
        super(3400100, ARC_AIF_V1_TAG, true);
        // Set debug info callback
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO,
                new NativeNode.NativeCallback<byte[], Void, Void>() {
                    @Override
                    public void onPostEventFromNative(byte[] debugInfo, Void param1, Void param2) {
                        // The array is copied, so mDebugInfo keeps its own bytes; a null event
                        // clears earlier debug info so that stale bytes are not attached to the
                        // result.
                        if (debugInfo != null) {
                            CLog.i(getNodeTag(), "AIFDebugInfoNativeCallback: debugInfo size=" + debugInfo.length);
                            mDebugInfo = new byte[debugInfo.length];
                            System.arraycopy(debugInfo, 0, mDebugInfo, 0, debugInfo.length);
                        } else {
                            CLog.i(getNodeTag(), "AIFDebugInfoNativeCallback: debugInfo is null.");
                            mDebugInfo = null;
                        }
                    }
                });
        mCamCapability = initParam.getCamCapability();

        Integer facing = mCamCapability.getLensFacing();
        // Construction throws NullPointerException when the capability reports no lens facing,
        // because the value is unboxed and later sent to native at init.
        Objects.requireNonNull(facing);
        mLensFacing = facing;
    }

    /**
     * Returns null for every frame but the last, and also on the second-to-last frame when native
     * processing fails. For example, with 5 inputs, frames 1 to 4 are set into native and
     * processing runs on frame 4. Frame 5 only fetches the result: its pixels never reach native,
     * but its ImageInfo becomes the result's metadata on success.
     */
    @Override
    public ImageBuffer processPictureYuv(ImageBuffer inputImage, ExtraBundle extraBundle) {
        CLog.i(ARC_AIF_V1_TAG, "processPicture E - (cur = %d, total = %d)",
                getCurrentCount(), getMaxInputCount());

        ImageInfo imgInfo = inputImage.getImageInfo();
        TotalCaptureResult captureResult = imgInfo.getCaptureResult();

        // 1. first image process
        if (getCurrentCount() == 1) {
            mFirstImageInfo = imgInfo;
            // Without a process type in the bundle, immediate processing is assumed;
            // getRuntimeType gives NORMAL only for post-processing and LITE otherwise.
            int processType = Optional.ofNullable(extraBundle.get(ExtraBundle.PROCESSOR_INFO_PROCESS_TYPE))
                    .orElse(ExtraBundle.PROCESS_TYPE_IMMEDIATE_PROCESS);
            nativeCall(NATIVE_COMMAND_INIT, mLensFacing, getRuntimeType(processType).getTypeId());
        }

        // dump input image for dump
        dumpAifInputImage(inputImage);

        // log lens state and lens_pos_stall info
        Integer lensPosState = SemCaptureResult.get(captureResult, CaptureResult.LENS_STATE);
        Integer lensPosStall = SemCaptureResult.get(captureResult, SemCaptureResult.LENS_FOCUS_LENS_POS_STALL);
        CLog.i(ARC_AIF_V1_TAG, "processPicture - LENS_STATE : " + lensPosState + ", LENS_POS_STALL = " + lensPosStall);

        // 3. every image process
        if (getCurrentCount() != getMaxInputCount()) {
            // Skipped on the last frame, which is used only to fetch the result.
            BufferInfo bufInfo = new BufferInfo(inputImage, imgInfo.getSize(), imgInfo.getStrideInfo());
            nativeCall(NATIVE_COMMAND_SET_IMAGE, inputImage, bufInfo, getCurrentCount());
        }

        // 4. last image process
        if (getCurrentCount() == getMaxInputCount() - 1) {
            // set capture info(face, jpegOrientation, depth) to native
            setAllInFocusCaptureInfo(imgInfo, captureResult);

            // process all in focus
            mIsSuccessAifProcess = nativeCall(NATIVE_COMMAND_PROCESS_AIF);
            // Returning here leaves mIsSuccessAifProcess false, so the last frame still builds a
            // result but takes the first frame's info and sets PROCESS_FAIL_INFO.
            if (!mIsSuccessAifProcess.booleanValue()) {
                CLog.i(ARC_AIF_V1_TAG, "processPicture - processAif failed");
                return null;
            }
        }

        if (getCurrentCount() == getMaxInputCount()) {
            DirectBuffer resultBuffer = nativeCall(NATIVE_COMMAND_GET_RESULT_BUFFER);
            // Uses the dump flag read by dumpAifInputImage for this same frame; rewinding
            // afterwards lets the wrapped result be read from its start.
            if (mNeedDump == 1) {
                FileUtils.dumpToFile(resultBuffer, mFirstImageInfo.getTimestamp() + "_"
                        + "output_" + imgInfo.getSize() + ".nv21");
                resultBuffer.rewind();
            }

            ImageInfo resultImageInfo = ImageInfo.create();
            if (mIsSuccessAifProcess.booleanValue()) {
                // If processAif success, put general ImageInfo to result imageinfo.
                resultImageInfo.copyFrom(imgInfo);
            } else {
                // If processAif is fail, put first captured ImageInfo to result imageinfo
                resultImageInfo.copyFrom(mFirstImageInfo);
                CLog.i(ARC_AIF_V1_TAG, "processPicture - put PROCESS_FAIL_AIF info into extraBundle");
                extraBundle.put(ExtraBundle.PROCESS_FAIL_INFO, 1);
            }

            ImageBuffer resultImage = ImageBuffer.wrap(resultBuffer, resultImageInfo);
            // Attaches whatever debug info native last posted, which may be null.
            resultImage.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
            CLog.i(ARC_AIF_V1_TAG, "processPicture X");
            return resultImage;
        }

        CLog.i(ARC_AIF_V1_TAG, "processPicture X");
        return null;
    }

    @Override
    public void reconfigure(Object initParamObj) {
        super.reconfigure(initParamObj);
        // initParamObj must be a MultiFrameInitParam, otherwise the cast throws ClassCastException.
        MultiFrameNodeBase.MultiFrameInitParam initParam = (MultiFrameNodeBase.MultiFrameInitParam) initParamObj;
        CLog.i(ARC_AIF_V1_TAG, "reconfigure - %s", initParam);

        // Refreshed the same way as in the constructor, with the same NullPointerException when
        // the lens facing is missing.
        mCamCapability = initParam.getCamCapability();
        Integer facing = mCamCapability.getLensFacing();
        Objects.requireNonNull(facing);
        mLensFacing = facing;
    }

    @Override
    public void deinitialize() {
        super.deinitialize();
    }

    private void setAllInFocusCaptureInfo(ImageInfo imageInfo, TotalCaptureResult capture) {
        CLog.i(ARC_AIF_V1_TAG, "processPicture - setAllInFocusCaptureInfo");

        // Extract orientation and depth information from the captured result metadata
        AllInFocusNodeBase.AllInFocusCaptureParam captureInfo = new AllInFocusNodeBase.AllInFocusCaptureParam();
        // The timestamp always comes from frame 1, while orientation (0 when absent) and depth
        // come from the frame that triggers processing.
        captureInfo.firstTimeStamp = mFirstImageInfo.getTimestamp();
        captureInfo.jpegOrientation = Optional.ofNullable(
                SemCaptureResult.get(capture, CaptureResult.JPEG_ORIENTATION)).orElse(0);

        // DEPTH_INFO needs at least three entries: index 0 is the center depth, index 2 the plane
        // angle, and index 1 is unused. For example, {120, 7, 15} gives centerDepth 120 and
        // planeAngle 15, while {120, 7} or a missing value gives 0 for both.
        int[] depthInfo = Optional.ofNullable(SemCaptureResult.get(capture, SemCaptureResult.DEPTH_INFO))
                .filter(info -> info.length > 2).orElse(new int[]{0, 0, 0});
        captureInfo.centerDepth = depthInfo[0];
        captureInfo.planeAngle = depthInfo[2];

        CLog.i(ARC_AIF_V1_TAG, captureInfo.toString());
        // The face rects are null when the result has no face list, and that null is passed to
        // native as it is.
        nativeCall(NATIVE_COMMAND_SET_INFO, getFaceInfo(capture, Objects.requireNonNull(imageInfo.getSize())), captureInfo);
    }

    // Debug code: dumps input images when AIF dump mode is enabled
    private void dumpAifInputImage(ImageBuffer inputImage) {
        try {
            // If reading the debug mode throws, mNeedDump keeps its previous value.
            mNeedDump = DebugUtils.DebugMode.CAMERA_AIF_DUMP.getDebugIntValue();
        } catch (Exception e) {
        }
        if (1 == mNeedDump) {
            // Rewinding before and after the dump means the buffer is read from its start both
            // here and by the SET_IMAGE call that follows.
            inputImage.rewind();
            ByteBuffer output = inputImage.rentByteBuffer();
            FileUtils.dumpToFile(output,
                    mFirstImageInfo.getTimestamp() + "_"
                            + "dump_" + getCurrentCount() + "_"
                            + inputImage.getImageInfo().getSize() + "_"
                            + inputImage.getImageInfo().getTimestamp() + ".nv21");
            inputImage.returnByteBuffer(output);
            inputImage.rewind();
        }
    }

    /**
     * Converts face bounds from sensor active-array coordinates into the image's coordinates. It
     * returns null when the result carries no face list, and an empty array when the list has no
     * faces.
     */
    private Rect[] getFaceInfo(CaptureResult capture, Size imageSize) {
        CLog.i(ARC_AIF_V1_TAG, "getFaceInfo");

        Face[] faces = SemCaptureResult.get(capture, CaptureResult.STATISTICS_FACES);
        if (null == faces) {
            CLog.w(ARC_AIF_V1_TAG, "getFaceInfo - faces is null");
            return null;
        }

        boolean mirrorFlip = false;
        // Mirroring is considered only when more than one flip mode is available, and then only
        // when SCALER_FLIP_MODE is 1.
        if (mCamCapability.getSamsungScalerFlipAvailableModes().length > 1) {
            mirrorFlip = Objects.equals(SemCaptureResult.get(capture, SemCaptureResult.SCALER_FLIP_MODE),
                    Integer.valueOf(1));
        }

        Integer sensorStreamType = null;
        // Without sensor crop support, null is passed as the stream type when looking up the
        // active array.
        if (mCamCapability.getSamsungFeatureSensorCropAvailable()) {
            sensorStreamType = SemCaptureResult.get(capture, SemCaptureResult.SENSOR_STREAM_TYPE);
        }

        Rect activeArrayRect = mCamCapability.getSensorInfoActiveArraySize(sensorStreamType);
        Objects.requireNonNull(activeArrayRect);

        // The vendor crop region is preferred, and the standard key is the fallback.
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(capture, SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(capture, CaptureResult.SCALER_CROP_REGION));
        final int faceLen = faces.length;
        Rect[] rect = new Rect[faceLen];

        CLog.i(ARC_AIF_V1_TAG, "getFaceInfo: face num=" + faces.length);

        for (int i = 0; i < faceLen; i++) {
            rect[i] = faces[i].getBounds();
            // The flip works within the active-array size, so it has to run before the conversion
            // to image coordinates.
            if (mirrorFlip) {
                CalculationUtils.convertRectToHorizontalFlippedRect(rect[i], new Size(activeArrayRect.width(), activeArrayRect.height()));
            }
            CalculationUtils.convertRectActiveArrayBaseToImageBase(rect[i], imageSize, activeArrayRect, cropRegion);
        }

        return rect;
    }
}
