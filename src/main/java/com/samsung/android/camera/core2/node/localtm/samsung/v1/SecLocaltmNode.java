/*
 * Runs one native Localtm step on a YUV picture in place and returns the same buffer.
 * processPictureYuv reads the picture's TotalCaptureResult and camera capability and chooses the
 * region to process. It fills a LocaltmInitParam with fallbacks wherever a result key is absent
 * and moves face rectangles into image coordinates. It then issues the native command and attaches
 * whatever debug info the registered native callback stored in mDebugInfo. The cached capability
 * comes from the constructor or reconfigure and is used only when the ExtraBundle has none.
 */
package com.samsung.android.camera.core2.node.localtm.samsung.v1;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.node.NativeNode;
import com.samsung.android.camera.core2.node.localtm.LocaltmNodeBase;
import com.samsung.android.camera.core2.util.BufferInfo;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.ImageBuffer;
import com.samsung.android.camera.core2.util.ImageInfo;
import com.samsung.android.camera.core2.util.ImageUtils;

import java.util.Objects;
import java.util.Optional;

public class SecLocaltmNode extends LocaltmNodeBase {
    public SecLocaltmNode(CamCapability camCapability,
                          NodeCallback callback) {
        // Node id 2400100 with native callbacks enabled; the id checks in processPictureYuv
        // compare against this same value.
        super(2400100, SEC_LOCAL_TM_V1_TAG, true);

        // Callback 1 receives debug bytes from native code; a null payload clears mDebugInfo, so
        // stale bytes are not attached to a later picture.
        mNativeCallbacks.put(NATIVE_CALLBACK_DEBUG_INFO,
                new NativeNode.NativeCallback<byte[], Void, Void>() {
                    @Override
                    public void onPostEventFromNative(byte[] debugInfo,
                                                      Void obj2, Void obj3) {
                        if (debugInfo != null) {
                            CLog.i(SEC_LOCAL_TM_V1_TAG,
                                    "mNativeDebugInfoCallback: debugInfo size="
                                            + debugInfo.length);
                            mDebugInfo = debugInfo;
                        } else {
                            CLog.i(SEC_LOCAL_TM_V1_TAG,
                                    "mNativeDebugInfoCallback: debugInfo is null.");
                            mDebugInfo = null;
                        }
                    }
                });

        mCapability = camCapability;
    }

    @Override
    protected void onDeinitialized() {
        super.onDeinitialized();
    }

    private static final CLog.Tag SEC_LOCAL_TM_V1_TAG =
            new CLog.Tag(SecLocaltmNode.class.getSimpleName());
    private static final int NATIVE_CALLBACK_DEBUG_INFO = 1;

    /**
     * Command id 1; its argument types match the order used in nativeCall: buffer, region Rect,
     * then parameters.
     */
    private static final NativeNode.Command<Integer> NATIVE_COMMAND_PROCESS_LOCAL_TM =
            new NativeNode.Command<Integer>(1,
                    BufferInfo.class, Rect.class, LocaltmInitParam.class) {
            };

    /**
     * Written by the native callback and read, then cleared, at the end of processPictureYuv.
     */
    private byte[] mDebugInfo = null;
    private CamCapability mCapability;

    /**
     * Synchronized, so two pictures on this node cannot interleave their use of mDebugInfo.
     */
    @Override
    public synchronized ImageBuffer processPictureYuv(ImageBuffer inputImageBuffer,
                                                      ExtraBundle extraBundle) {
        CLog.i(SEC_LOCAL_TM_V1_TAG, "processPicture E");

        // Get image info
        ImageInfo imageInfo = inputImageBuffer.getImageInfo();
        BufferInfo bufferInfo = new BufferInfo(inputImageBuffer, imageInfo.getSize(),
                imageInfo.getStrideInfo());

        // Get camera capability from execution parameters
        TotalCaptureResult fwkResult = imageInfo.getCaptureResult();
        // A capability in the ExtraBundle overrides the cached one for this picture only.
        CamCapability camCap = Optional.ofNullable(
                        extraBundle.get(ExtraBundle.INFO_CAMCAPABILITY))
                .orElse(mCapability);

        // Get capture type from execution parameters
        Integer captureType = Optional.ofNullable(
                        extraBundle.get(ExtraBundle.INFO_CAPTURE_TYPE))
                .orElse(0);

        Size imageSize = imageInfo.getSize();
        // A missing size ends processing before the native call, and the buffer comes back
        // unchanged.
        if (imageSize == null) {
            CLog.e(SEC_LOCAL_TM_V1_TAG, "processPicture X - fail : Picture Size is null");
            return inputImageBuffer;
        }

        Rect activeImageRect;
        // Types 1 and 3 take the whole frame; for example, a 4000x3000 picture gives Rect(0, 0,
        // 4000, 3000). Other types use the valid region reported in the result and fall back to
        // the same full rect when it is invalid.
        if (captureType == 1 || captureType == 3) {
            // capture types 1 and 3 use the whole buffer
            activeImageRect = new Rect(0, 0, imageSize.getWidth(), imageSize.getHeight());
        } else {
            // Get valid image region from capture result
            activeImageRect = SemCaptureResult.get(fwkResult,
                    SemCaptureResult.SCALER_VALID_IMAGE_REGION);
            if (ImageUtils.isInvalidRect(activeImageRect)) {
                CLog.i(SEC_LOCAL_TM_V1_TAG, "processPicture: Valid Image Region is null or "
                        + "invalid. so, it made by input picture size.");
                activeImageRect = new Rect(0, 0, imageSize.getWidth(), imageSize.getHeight());
            }
        }

        CLog.i(SEC_LOCAL_TM_V1_TAG,
                "processPicture: Picture Size=%s, StrideInfo=%s, CaptureType=%d, Valid Image "
                        + "Region=%s",
                imageSize, imageInfo.getStrideInfo(), captureType, activeImageRect);

        LocaltmInitParam initParam = new LocaltmInitParam();

        // Each result value below falls back to a fixed default when its key is absent, so the
        // native side always receives a filled parameter object.
        initParam.runType = Optional.ofNullable(SemCaptureResult.get(fwkResult,
                        SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT))
                .orElse(0);

        // Setting scene index from scene detection info
        Optional.ofNullable(SemCaptureResult.get(fwkResult,
                        SemCaptureResult.CONTROL_SCENE_DETECTION_INFO))
                .filter(sceneDetectionInfo -> sceneDetectionInfo.length > 1)
                .ifPresent(sceneDetectionInfo -> initParam.sceneIndex = sceneDetectionInfo[1]);

        // Getting drc ratio
        initParam.drcRatio = Optional.ofNullable(SemCaptureResult.get(fwkResult,
                        SemCaptureResult.SENSOR_DRC_RATIO))
                .orElse(0);

        initParam.gain = Optional.ofNullable(SemCaptureResult.get(fwkResult,
                        SemCaptureResult.SENSOR_CAPTURE_TOTAL_GAIN))
                .orElse(0);

        String runningPhysicalId = SemCaptureResult.get(fwkResult,
                SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
        CLog.i(SEC_LOCAL_TM_V1_TAG, "processPicture: runningPhysicalId=%s",
                runningPhysicalId);

        // Uses the physical camera that produced the frame if the result reports one, otherwise
        // the logical camera id.
        initParam.cameraType = Optional.ofNullable(runningPhysicalId)
                .orElse(camCap.getCameraId());

        // The stream type is passed only when the sensor-crop feature is available; otherwise null
        // is passed.
        Rect activeArraySize = camCap.getSensorInfoActiveArraySize(
                camCap.getSamsungFeatureSensorCropAvailable().booleanValue()
                        ? SemCaptureResult.get(fwkResult, SemCaptureResult.SENSOR_STREAM_TYPE)
                        : null);

        // The vendor crop region is preferred over the framework one.
        Rect cropRegion = Optional.ofNullable(SemCaptureResult.get(fwkResult,
                SemCaptureResult.SCALER_CROP_REGION))
                .orElse(SemCaptureResult.get(fwkResult, CaptureResult.SCALER_CROP_REGION));
        // Zoom is the active-array width over the crop width: 4000 / 2000 gives 2.0. A missing
        // active array gives 0, a missing crop gives 0, and a zero crop width gives an infinite or
        // NaN float rather than an exception.
        float currentZoom = Optional.ofNullable(cropRegion)
                .map(rect -> (float) Optional.ofNullable(activeArraySize)
                        .map(Rect::width)
                        .orElse(0) / rect.width())
                .orElse(0.f);
        // A reported zoom ratio takes priority over the value computed from crop sizes.
        initParam.zoomRatio = Optional.ofNullable(SemCaptureResult.get(fwkResult,
                        SemCaptureResult.SCALER_ZOOM_RATIO))
                .orElse(currentZoom);

        initParam.shootingMode = Optional.ofNullable(
                        SemCaptureResult.get(fwkResult, SemCaptureResult.CONTROL_SHOOTING_MODE))
                .orElse(0);

        // Absent light condition becomes -1 rather than 0.
        initParam.lightCondition = Optional.ofNullable(
                        SemCaptureResult.get(fwkResult, SemCaptureResult.CONTROL_LIGHT_CONDITION))
                .orElse(-1);

        initParam.brightnessValue = Optional.ofNullable(
                        SemCaptureResult.get(fwkResult, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE))
                .orElse(0);

        initParam.overHeatHint = Optional.ofNullable(
                        SemCaptureResult.get(fwkResult, SemCaptureResult.CONTROL_OVER_HEAT_HINT))
                .orElse(0);


        // convert face bounds from active array base to image base
        Face[] faces = SemCaptureResult.get(fwkResult, CaptureResult.STATISTICS_FACES);
        // Conversion needs the crop region; without it the face bounds are passed on in
        // active-array coordinates.
        if (faces != null && cropRegion != null) {
            // Flip applies only when more than one flip mode is supported and the result reports
            // mode 1; a null mode compares unequal to 1.
            boolean flipEnabled = camCap.getSamsungScalerFlipAvailableModes().length > 1
                    && Objects.equals(SemCaptureResult.get(fwkResult,
                            SemCaptureResult.SCALER_FLIP_MODE),
                    1);
            for (Face face : faces) {
                if (flipEnabled) {
                    // The flip is done in active-array coordinates, so it must come before the
                    // conversion to image coordinates. Neither call's return value is used, so any
                    // change reaches initParam only through the Rect objects passed in.
                    CalculationUtils.convertRectToHorizontalFlippedRect(
                            face.getBounds(), activeArraySize);
                }
                CalculationUtils.convertRectActiveArrayBaseToImageBase(
                        face.getBounds(), imageSize, activeArraySize, cropRegion);

            }
        }
        initParam.faces = faces;

        initParam.ev = Optional.ofNullable(
                        SemCaptureResult.get(fwkResult, SemCaptureResult.SENSOR_CAPTURE_EV))
                .orElse(0);


        // These fields are filled only for node ids other than 2400100; otherwise specialSceneAe
        // is null and the others keep their defaults.
        initParam.specialSceneAe = (mNodeId != 2400100)
                ? SemCaptureResult.get(fwkResult, SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE)
                : null;

        if (mNodeId != 2400100 && camCap.getSamsungFeaturePersonalPresetAvailable()) {
            initParam.personalPresetIndex =  Optional.ofNullable(
                            SemCaptureResult.get(fwkResult, SemCaptureResult.CONTROL_PERSONAL_PRESET_INDEX))
                    .orElse(0);
        }

        if (mNodeId != 2400100) {
            if (camCap.getSamsungFeature3aExtraInfoAvailable()) {
                initParam.personalizeParams = SemCaptureResult.get(fwkResult,
                        SemCaptureResult.STATISTICS_3A_EXTRA_INFO);
            }

            initParam.colorTemperature = Optional.ofNullable(
                            SemCaptureResult.get(fwkResult, SemCaptureResult.CONTROL_COLOR_TEMPERATURE))
                    .orElse(0);

            initParam.cameraPhysicalType = Optional.ofNullable(
                            SemCaptureResult.get(fwkResult, SemCaptureResult.CONTROL_CAMERA_TYPE))
                    .orElse(-1);

            initParam.jpegOrientation = Optional.ofNullable(
                    SemCaptureResult.get(fwkResult, CaptureResult.JPEG_ORIENTATION))
                    .orElse(0);
        }

        // Native code works on the input buffer itself; no new buffer is created.
        nativeCall(NATIVE_COMMAND_PROCESS_LOCAL_TM, bufferInfo, activeImageRect, initParam);

        // attach debug info to image info
        inputImageBuffer.getImageInfo().setExtraDebugInfoApp4(mDebugInfo);
        mDebugInfo = null;

        CLog.i(SEC_LOCAL_TM_V1_TAG, "processPicture X");
        return inputImageBuffer;
    }

    @Override
    public void reconfigure(CamCapability camCapability) {
        // Later pictures use this capability whenever the ExtraBundle does not supply one.
        mCapability = camCapability;
    }

}
