/*
 * Applies native distortion correction to ultra-wide YUV pictures, in place on the buffer it is
 * given. setActivate(true) sends the native init command and sets mInit; setActivate(false) or
 * onDeinitialized sends deinit once and clears it. processPictureYuv works only while mInit is
 * set: it reads the zoom ratio, sends face, active-array and crop data, runs the process command
 * and, on success, ORs 1 into the processed-option flags of the bundle. mCapability comes from the
 * constructor, reconfigure or the picture's bundle, and it chooses the active array.
 */
package com.samsung.android.camera.core2.node.uwDistortion.samsung.v1;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.uwDistortion.UwDistortionNodeBase;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.DirectBuffer;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;

import java.util.Map;
import java.util.Optional;

public class UwDistortionNode extends UwDistortionNodeBase {
    private static final CLog.Tag SEC_UW_DISTORTION_V1_TAG = new CLog.Tag("UwDistortionNode");

    /**
     * Each command pairs a native id with its return type and the classes of its arguments.
     */
    private static final NativeNode.Command<Void> NATIVE_COMMAND_INIT =
            new NativeNode.Command<Void>(1) {};

    private static final NativeNode.Command<Void> NATIVE_COMMAND_DEINIT =
            new NativeNode.Command<Void>(2) {};

    private static final NativeNode.Command<Boolean> NATIVE_COMMAND_PROCESS =
            new NativeNode.Command<Boolean>(3, DirectBuffer.class, UwDistortionParam.class) {};


    private static final NativeNode.Command<Void> NATIVE_COMMAND_FACE_INFO =
            new NativeNode.Command<Void>(4, Face[].class, Rect.class, Rect.class) {};

    private CamCapability mCapability;
    /**
     * True between the native init and deinit commands. It stops either command from being sent
     * twice and stops pictures from being processed before init.
     */
    private boolean mInit;

    public UwDistortionNode(CamCapability camCapability) {
        super(2600100, SEC_UW_DISTORTION_V1_TAG, true);
        this.mCapability = camCapability;
    }

    /**
     * Synchronized like processPictureYuv, so native deinit can't run while a picture is being
     * processed; after setActivate(false) the mInit check makes this a no-op.
     */
    @Override
    protected synchronized void onDeinitialized() {
        super.onDeinitialized();
        if (mInit) {
            nativeCall(NATIVE_COMMAND_DEINIT);
            mInit = false;
        }
    }

    @Override
    protected synchronized void onInitialized(Map<NativeNode.Command<?>, Object[]> initCommands) {
        super.onInitialized(initCommands);
    }

    @Override
    public synchronized ImageBuffer processPictureYuv(ImageBuffer buffer, ExtraBundle extra) {
        CLog.i(SEC_UW_DISTORTION_V1_TAG, "processPicture E");

        if(mInit) {
            ImageInfo totalInfo = buffer.getImageInfo();
            TotalCaptureResult captureResult = totalInfo.getCaptureResult();
            // Null when the result lacks the vendor zoom key; then the whole native step below is
            // skipped and the buffer goes out unchanged.
            Float zoomRatio =  SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_ZOOM_RATIO);

            // A capability in the bundle replaces the stored one and stays in use for later
            // pictures.
            if(extra.get(ExtraBundle.INFO_CAMCAPABILITY) != null) {
                mCapability = extra.get(ExtraBundle.INFO_CAMCAPABILITY);
            }

            Optional.ofNullable(zoomRatio).ifPresent((ratio) -> {
                Face[] faces = SemCaptureResult.get(captureResult, CaptureResult.STATISTICS_FACES);
                // The stream type is read only when the sensor supports crop; otherwise null is
                // passed when looking up the active array.
                Integer type = mCapability.getSamsungFeatureSensorCropAvailable() ? SemCaptureResult.get(captureResult, SemCaptureResult.SENSOR_STREAM_TYPE) : null;

                Rect activeArray = mCapability.getSensorInfoActiveArraySize(type);

                // The vendor crop region is preferred, with the standard CaptureResult key as the
                // fallback.
                Rect cropRegion = Optional.ofNullable(
                        SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_CROP_REGION))
                        .orElse(SemCaptureResult.get(captureResult, CaptureResult.SCALER_CROP_REGION));

                // Face info is sent for every picture, just before the process command.
                nativeCall(
                        NATIVE_COMMAND_FACE_INFO,
                        faces,
                        activeArray,
                        cropRegion);

                UwDistortionParam param = new UwDistortionParam();
                param.pictureSize = totalInfo.getSize();
                param.strideInfo = totalInfo.getStrideInfo();
                param.zoomRatio = ratio;

                final Boolean result = nativeCall(NATIVE_COMMAND_PROCESS, buffer, param);
                if(result) {
                    Integer option = extra.get(ExtraBundle.INFO_PROCESSED_OPTION);
                    // Keeps any bits already set: an existing 4 becomes 5, and a missing value
                    // becomes 1.
                    extra.put(ExtraBundle.INFO_PROCESSED_OPTION, (option == null) ? 1 : (option | 1));
                }
            });
        } else {
            CLog.w(SEC_UW_DISTORTION_V1_TAG, "processPicture - need Initialize");
        }

        CLog.i(SEC_UW_DISTORTION_V1_TAG, "processPicture X");
        // The same buffer is returned whether or not processing ran.
        return buffer;
    }

    @Override
    public void setActivate(boolean isActivate) {
        super.setActivate(isActivate);
        if (isActivate) {
            // Repeated activation sends init only once.
            if (!mInit) {
                nativeCall(NATIVE_COMMAND_INIT);
                mInit = true;
            }
        } else {
            // Only deinit takes the node's lock, so it waits for a picture being processed. Init
            // stays outside it: initialize() calls setActivate(true) with mStateLock held, and
            // processPictureYuv takes mStateLock inside the node's lock.
            synchronized (this) {
                if (mInit) {
                    nativeCall(NATIVE_COMMAND_DEINIT);
                    mInit = false;
                }
            }
        }
    }

    @Override
    public void reconfigure(CamCapability camCapability) {
        // Not synchronized; the next picture uses this capability unless its own bundle carries
        // one.
        this.mCapability = camCapability;
    }
}
