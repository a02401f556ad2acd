/*
 * Corrects ultra-wide lens distortion in still YUV pictures. The image is copied into an input
 * array, the correction engine writes into a separate output array, and that output is copied back
 * into the image. The engine is initialized in onInitialized and released in onDeinitialized. When
 * the engine is not initialized or the size or stride info is missing, processPictureYuv only logs
 * a warning and returns the picture untouched. On success it ORs the value 1 into
 * INFO_PROCESSED_OPTION in the extra bundle, keeping any bits already set. A capability carried in
 * the extra bundle replaces the stored one, as reconfigure does.
 */
package com.samsung.android.camera.core2.node;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.StrideInfo;
import com.sec.android.vsw.uwdistortioncorrection.solution.UWDistortionCorrectionEngine;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class UwDistortionCorrectionNode extends Node {
    private static final CLog.Tag UW_DISTORTION_CORRECTION_TAG = new CLog.Tag("UwDistortionCorrectionNode");
    private final Context mContext;
    private CamCapability mCapability;
    /**
     * True between engine init and release; processPictureYuv skips correction while it is false.
     */
    private boolean mInit;
    /**
     * Input and output arrays sized to the image capacity; they are reused across pictures of
     * equal capacity and dropped on deinitialization.
     */
    private byte[] mBuffer;
    private byte[] mOutBuffer;

    /**
     * UW distortion correction node's callback
     */
    public interface NodeCallback {
        /**
         * Callback when error is occurred
         *
         * @param errorId error id
         */
        void onError(int errorId);
    }

    /**
     * UwDistortionCorrectionNode's constructor
     *
     * @param capability A capability of camera device
     * @param context    Application's context
     * @param callback   {@link NodeCallback}
     */
    public UwDistortionCorrectionNode(CamCapability capability, Context context, NodeCallback callback) {
        super(2600100, UW_DISTORTION_CORRECTION_TAG, false);
        mContext = context;
        mCapability = capability;
    }

    /**
     * Releases the engine only if it was initialized and drops both arrays, so the next run after
     * initialization allocates them again.
     */
    @Override
    protected synchronized void onDeinitialized() {
        super.onDeinitialized();
        if (mInit) {
            UWDistortionCorrectionEngine.release();
            mInit = false;
        }

        mBuffer = null;
        mOutBuffer = null;
    }

    /**
     * The engine is initialized with the context before the base initialization; the flag keeps a
     * repeated call from initializing it twice.
     */
    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> initialParams) {
        if (!mInit) {
            UWDistortionCorrectionEngine.init(mContext);
            mInit = true;
        }

        super.onInitialized(initialParams);
    }

    @Override
    public synchronized ImageBuffer processPictureYuv(ImageBuffer image, ExtraBundle extra) {
        CLog.i(UW_DISTORTION_CORRECTION_TAG, "processPicture E");
        Size size = image.getImageInfo().getSize();
        StrideInfo strideInfo = image.getImageInfo().getStrideInfo();

        if (!mInit || size == null || strideInfo == null) {
            CLog.w(UW_DISTORTION_CORRECTION_TAG, "processPicture - need Initialize");
        } else {
            TotalCaptureResult result = image.getImageInfo().getCaptureResult();
            // A capability carried with the picture wins and stays stored for later pictures.
            if (extra.get(ExtraBundle.INFO_CAMCAPABILITY) != null) {
                mCapability = extra.get(ExtraBundle.INFO_CAMCAPABILITY);
            }

            // Allocates again only when the capacity changes; e.g. two pictures of the same
            // capacity in a row share both arrays.
            if (mBuffer == null || mBuffer.length != image.capacity()) {
                mBuffer = new byte[image.capacity()];
            }

            if (mOutBuffer == null || mOutBuffer.length != image.capacity()) {
                mOutBuffer = new byte[image.capacity()];
            }

            // Rewinding resets the image position, so the later put writes the output from the
            // start.
            image.get(mBuffer);
            image.rewind();

            Face[] faces = SemCaptureResult.get(result, CaptureResult.STATISTICS_FACES);
            Integer sensorStreamType = SemCaptureResult.get(result, SemCaptureResult.SENSOR_STREAM_TYPE);
            // The stream type is always passed when looking up the active array; a null result
            // aborts with NullPointerException before the engine runs.
            Rect activeArraySize = Objects.requireNonNull(mCapability.getSensorInfoActiveArraySize(sensorStreamType));
            // Prefers the vendor crop region and falls back to the standard SCALER_CROP_REGION
            // when the vendor value is null.
            Rect scalerCrop = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SCALER_CROP_REGION))
                    .orElse(SemCaptureResult.get(result, CaptureResult.SCALER_CROP_REGION));
            // A missing zoom ratio is passed as 0, and a missing JPEG orientation below is also
            // passed as 0.
            float scalerZoomRatio = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SCALER_ZOOM_RATIO)).orElse(0f);

            String cameraId = SemCaptureResult.get(result, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
            float cameraIDFOV = mCapability.getSamsungLensInfoFoV(cameraId);
            int jpegOrientation = Optional.ofNullable(SemCaptureResult.get(result, CaptureResult.JPEG_ORIENTATION)).orElse(0);

            CLog.i(UW_DISTORTION_CORRECTION_TAG, "processPicture - cameraId : " + cameraId
                    + ", zoomRatio : " + scalerZoomRatio
                    + ", fov : " + cameraIDFOV
                    + ", activeArraySize : " + activeArraySize
                    + ", strideInfo : " + strideInfo);

            // setImgInfo and setFaceInfo run before DistortionCorrection for every picture, so the
            // engine corrects with this picture's geometry and faces; the field of view is
            // truncated to int.
            UWDistortionCorrectionEngine.setImgInfo(strideInfo.getRowStride(), strideInfo.getHeightSlice(), size.getWidth(), size.getHeight(),
                    activeArraySize.width(), activeArraySize.height(), activeArraySize,
                    scalerCrop, mCapability.getSamsungRearDualPoraitSecondDualCalibration(), (int) cameraIDFOV, scalerZoomRatio, jpegOrientation);
            // When no faces are reported, the count passed is 0 alongside a null array.
            UWDistortionCorrectionEngine.setFaceInfo(faces, faces != null ? faces.length : 0, 60);
            UWDistortionCorrectionEngine.DistortionCorrection(mBuffer, mOutBuffer, 0);

            // The output array, not the input copy, is written back into the caller's image.
            image.put(mOutBuffer);
            image.rewind();

            // Mark the picture as processed by UW distortion correction
            extra.put(ExtraBundle.INFO_PROCESSED_OPTION, Optional.ofNullable(extra.get(ExtraBundle.INFO_PROCESSED_OPTION)).orElse(0)
                    | 1);
        }

        CLog.i(UW_DISTORTION_CORRECTION_TAG, "processPicture X");
        return image;
    }

    /**
     * Takes effect from the next picture unless that picture carries its own capability in the
     * extra bundle.
     */
    public synchronized void reconfigure(CamCapability capability) {
        mCapability = capability;
    }
}
