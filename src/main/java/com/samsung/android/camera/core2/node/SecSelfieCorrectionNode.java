/*
 * Corrects face distortion in a still YUV picture in place. The picture is copied into a reusable
 * byte array, the selfie correction engine runs on that array with capture metadata, and the
 * result is written back into the same image. processPictureYuv initializes the native engine when
 * the first picture arrives, and initializes it again whenever the picture size or NV21 buffer
 * length changes, so the engine's dimensions follow the current buffer. onDeinitialized releases
 * the engine and drops the cached size and buffer. Processing, deinitialization and reconfigure
 * share the node lock, so the capability cannot be swapped while a picture is being corrected.
 */
package com.samsung.android.camera.core2.node;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageUtils;
import com.sec.android.hq.vsw.selfiecorrection.solution.SelfieCorrectionEngine;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class SecSelfieCorrectionNode extends Node {
    private static final CLog.Tag SEC_SELFIE_CORRECTION_TAG = new CLog.Tag("SecSelfieCorrectionNode");
    private final Context mContext;
    private CamCapability mCamCapability;
    /**
     * True while the native engine holds an InitNative initialization; ReleaseNative is called
     * only when this is set.
     */
    private boolean mInit;
    /**
     * Size and NV21 length of the last picture; together with mPictureBuffer they decide whether
     * the next picture can reuse the array and the engine initialization.
     */
    private Size mPictureSize;
    private int mBufferLength;
    private byte[] mPictureBuffer;

    /**
     * Selfie correction node's callback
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
     * SecSelfieCorrectionNode's constructor
     *
     * @param camCapability A capability of camera device
     * @param context       Application's context
     */
    public SecSelfieCorrectionNode(CamCapability camCapability, Context context) {
        super(310, SEC_SELFIE_CORRECTION_TAG, false);
        mCamCapability = camCapability;
        mContext = context;
    }

    /**
     * Releases the engine only if it was initialized and clears the cached size and buffer, so the
     * next processPictureYuv call allocates again and runs InitNative.
     */
    @Override
    protected synchronized void onDeinitialized() {
        super.onDeinitialized();
        if (mInit) {
            SelfieCorrectionEngine.ReleaseNative();
            mInit = false;
        }

        if (mPictureBuffer != null) {
            mPictureBuffer = null;
        }

        mPictureSize = null;
    }

    @Override
    public synchronized ImageBuffer processPictureYuv(ImageBuffer image, ExtraBundle extra) {
        CLog.i(SEC_SELFIE_CORRECTION_TAG, "processPicture E");

        Size size = image.getImageInfo().getSize();
        // The size drives the buffer length and the engine initialization below, so a null size
        // fails here with NullPointerException.
        Objects.requireNonNull(size);
        Integer stride = image.getImageInfo().getStrideInfo().getRowStride();
        Integer heightSlice = image.getImageInfo().getStrideInfo().getHeightSlice();
        Integer softwareRotation = SemCaptureResult.get(image.getImageInfo().getCaptureResult(), CaptureResult.JPEG_ORIENTATION);

        int captureOrientation = 0;
        // Maps the rotation in degrees to the engine's orientation code: 90 gives 0, 180 gives 3,
        // 270 gives 2, and 0, a missing value or any other value gives 1, because the default
        // label falls through into the case 0 body.
        switch (Optional.ofNullable(softwareRotation).orElse(0)) {
            case 90:
                captureOrientation = 0;
                break;
            case 180:
                captureOrientation = 3;
                break;
            case 270:
                captureOrientation = 2;
                break;
            default:
            case 0:
                captureOrientation = 1;
                break;
        }

        CLog.i(SEC_SELFIE_CORRECTION_TAG, "processPicture - captureOrientation : " + captureOrientation +
               ", size : " + size +
               ",stride : " + stride +
               ", height slice : " + heightSlice);

        // The length comes from the stride info as well as the size, so padded rows or slices give
        // a larger array than width times height alone.
        int bufferLength = ImageUtils.getNV21BufferSize(size, image.getImageInfo().getStrideInfo());

        // Any change triggers a new array and a new engine initialization; e.g. going from
        // 4000x3000 to 3000x3000 allocates the new NV21 length and calls InitNative with 3000 and
        // 3000.
        if (mPictureSize == null || !mPictureSize.equals(size) || bufferLength != mBufferLength || mPictureBuffer == null) {
            CLog.i(SEC_SELFIE_CORRECTION_TAG, "processPicture - allocate : " + bufferLength);
            mPictureSize = size;
            mBufferLength = bufferLength;
            mPictureBuffer = new byte[mBufferLength];

            // The earlier initialization is released first, so the engine holds only one at a
            // time.
            if (mInit) {
                SelfieCorrectionEngine.ReleaseNative();
            }
            SelfieCorrectionEngine.InitNative(mPictureSize.getWidth(), mPictureSize.getHeight());
            SelfieCorrectionEngine.setContext(mContext);
            mInit = true;
        }

        TotalCaptureResult result = image.getImageInfo().getCaptureResult();
        // The stream type is read only when the capability reports sensor crop support; otherwise
        // null is passed when looking up the active array size below.
        Integer sensorCropRegionMode = mCamCapability.getSamsungFeatureSensorCropAvailable() ?
                                       SemCaptureResult.get(result, SemCaptureResult.SENSOR_STREAM_TYPE) : null;

        String cameraID = SemCaptureResult.get(result, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
        float cameraIDFOV = mCamCapability.getSamsungLensInfoFoV(cameraID);

        // Rewinding after the copy resets the image position, so the put after correction writes
        // from the start.
        image.get(mPictureBuffer);
        image.rewind();

        CLog.i(SEC_SELFIE_CORRECTION_TAG, "processPicture -  cameraId : " + cameraID +
               ", fov : " + cameraIDFOV);

        // Prefers the vendor crop region and falls back to the standard SCALER_CROP_REGION when
        // the vendor value is null.
        Rect scalerCrop = Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.SCALER_CROP_REGION))
                                  .orElse(SemCaptureResult.get(result, CaptureResult.SCALER_CROP_REGION));

        // The engine corrects mPictureBuffer in place; the field of view is truncated to int, e.g.
        // 78.6 is passed as 78, and a null active array aborts with NullPointerException before
        // the engine runs.
        SelfieCorrectionEngine.RunFaceUndistortionWithPadding(mPictureBuffer, mCamCapability.getSamsungRearDualPoraitSecondDualCalibration(),
                mPictureSize.getWidth(), mPictureSize.getHeight(), stride, heightSlice, captureOrientation,
                Objects.requireNonNull(mCamCapability.getSensorInfoActiveArraySize(sensorCropRegionMode)),
                scalerCrop, (android.hardware.camera2.params.Face[]) SemCaptureResult.get(result, CaptureResult.STATISTICS_FACES),
                (int) cameraIDFOV);

        // The corrected bytes go back into the caller's image, which is returned as the result.
        image.put(mPictureBuffer);
        image.rewind();

        CLog.i(SEC_SELFIE_CORRECTION_TAG, "processPicture X");
        return image;
    }

    @Override
    protected void onInitialized(Map<NativeNode.Command<?>, Object[]> initialParams) {
        super.onInitialized(initialParams);
    }

    /**
     * Takes effect from the next picture; the lock keeps the capability from changing during a
     * correction.
     */
    public synchronized void reconfigure(CamCapability camCapability) {
        mCamCapability = camCapability;
    }
}
