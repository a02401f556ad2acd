/*
 * Declares Samsung vendor keys of camera characteristics. Each key is a CameraCharacteristics.Key
 * that pairs a dotted tag name under samsung.android. with the Java class its value is read as.
 * The constants only name values, and reading goes through get. get turns a null characteristics
 * object, or a lookup the framework rejects, into null, so every caller takes one fallback path.
 * getAvailableSessionKeys works on a different list, the CaptureRequest keys the device reports as
 * session keys. It keeps only those whose name carries the same vendor prefix.
 */
package com.samsung.android.camera.core2.local.vendorkey;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.graphics.Rect;
import android.hardware.camera2.params.BlackLevelPattern;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * Samsung vendor keys of camera characteristics.
 * A camera that does not report a key gives null through get, so callers take their fallback.
 */
public final class SemCameraCharacteristics {
    /**
     * Compared case-sensitively against the start of each session key name in
     * getAvailableSessionKeys. The trailing dot matters: without it, a name that merely starts
     * with samsung.android followed by more letters would also pass. Every tag string declared in
     * this class begins with this prefix as well.
     */
    private static final String VENDOR_KEY_PREFIX = "samsung.android.";

    /**
     * The tag string is what the camera looks up. The constant name only mirrors it, so
     * control.aeAvailableModes becomes CONTROL_AE_AVAILABLE_MODES. Editing the string changes what
     * is read, while renaming the field does not. The class argument fixes the type T that get
     * returns for this key.
     */
    public static final CameraCharacteristics.Key<int[]> CONTROL_AE_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.aeAvailableModes", int[].class);
    /**
     * For int[] keys like this one, get returns the array as reported, with no length or content
     * check in this class. An absent key gives null rather than an empty array, so callers must
     * test for null before reading its length.
     */
    public static final CameraCharacteristics.Key<int[]> CONTROL_AF_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.afAvailableModes", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_AVAILABLE_BURST_SHOT_FPS =
            new CameraCharacteristics.Key<>("samsung.android.control.availableBurstShotFps", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_AVAILABLE_CALLBACK_STREAM_FPS =
            new CameraCharacteristics.Key<>("samsung.android.control.availableCallbackStreamFps", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_AVAILABLE_EFFECTS =
            new CameraCharacteristics.Key<>("samsung.android.control.availableEffects", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_AVAILABLE_FACE_LOCK_FPS_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.control.availableFaceLockFpsRange", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_AVAILABLE_FEATURES =
            new CameraCharacteristics.Key<>("samsung.android.control.availableFeatures", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_AVAILABLE_HAL_FRC_FPS =
            new CameraCharacteristics.Key<>("samsung.android.control.availableHalFrcFps", int[].class);
    /**
     * A float[] key: reading it yields float entries. It is a separate tag from any int[] key with
     * a similar name, so each must be declared with the class the device stores it in.
     */
    public static final CameraCharacteristics.Key<float[]> CONTROL_AVAILABLE_PHOTO_NIGHT_ZOOM_RATIO_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.control.availablePhotoNightZoomRatioRange", float[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_AWB_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.awbAvailableModes", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_COLOR_SPACE_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.colorSpaceAvailableModes", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_COLOR_TEMPERATURE_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.control.colorTemperatureRange", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_EFFECT_AE_AVAILABLE_TARGET_FPS_RANGES =
            new CameraCharacteristics.Key<>("samsung.android.control.effectAeAvailableTargetFpsRanges", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_HAND_GESTURE_AVAILABLE_TYPES =
            new CameraCharacteristics.Key<>("samsung.android.control.handGestureAvailableTypes", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_LENS_DISTORTION_CORRECTION_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.lensDistortionCorrectionAvailableModes", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_LIVE_HDR_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.liveHdrAvailableModes", int[].class);
    public static final CameraCharacteristics.Key<float[]> CONTROL_LL_HDR_EV_COMPENSATION_LIST =
            new CameraCharacteristics.Key<>("samsung.android.control.llHdrEvCompensationList", float[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_METERING_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.meteringAvailableModes", int[].class);
    public static final CameraCharacteristics.Key<float[]> CONTROL_MF_HDR_EV_COMPENSATION_LIST =
            new CameraCharacteristics.Key<>("samsung.android.control.mfHdrEvCompensationList", float[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_MULTI_AF_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.multiAfAvailableModes", int[].class);
    /**
     * Read as a boxed Boolean, and an absent key gives null from get. Unboxing that result
     * straight into a boolean would throw NullPointerException. Boolean.TRUE.equals(result) treats
     * null as false.
     */
    public static final CameraCharacteristics.Key<Boolean> CONTROL_PAF_AVAILABLE =
            new CameraCharacteristics.Key<>("samsung.android.control.pafAvailable", Boolean.class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_PET_DETECTOR_VERSION_INFO =
            new CameraCharacteristics.Key<>("samsung.android.control.petDetectorVersionInfo", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_RECORDING_MOTION_SPEED_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.control.recordingMotionSpeedAvailableModes", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_SPECIAL_FUNCTIONS_AVAILABLE_FPS_RANGES =
            new CameraCharacteristics.Key<>("samsung.android.control.specialFunctionsAvailableFpsRanges", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_SSM_RECORDABLE_IMAGE_COUNT =
            new CameraCharacteristics.Key<>("samsung.android.control.ssmRecordableImageCount", int[].class);
    public static final CameraCharacteristics.Key<int[]> CONTROL_WB_LEVEL_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.control.wbLevelRange", int[].class);
    public static final CameraCharacteristics.Key<int[]> DEPTH_AVAILABLE_DEPTH_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.depth.availableDepthStreamConfigurations", int[].class);
    /**
     * A raw byte array that is handed back unparsed. Any layout inside it is left to the code that
     * consumes it.
     */
    public static final CameraCharacteristics.Key<byte[]> DEPTH_CALIBRATION =
            new CameraCharacteristics.Key<>("samsung.android.depth.calibration", byte[].class);
    /**
     * Typed Size[], so the framework unmarshals the entries into Size objects instead of a flat
     * int array. The caller gets width and height pairs already grouped.
     */
    public static final CameraCharacteristics.Key<Size[]> JPEG_AVAILABLE_THUMBNAIL_SIZES =
            new CameraCharacteristics.Key<>("samsung.android.jpeg.availableThumbnailSizes", Size[].class);
    public static final CameraCharacteristics.Key<byte[]> JPEG_ICC_PROFILE =
            new CameraCharacteristics.Key<>("samsung.android.jpeg.iccProfile", byte[].class);
    public static final CameraCharacteristics.Key<int[]> LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION_OPERATION_MODES =
            new CameraCharacteristics.Key<>("samsung.android.lens.info.availableOpticalStabilizationOperationModes", int[].class);
    public static final CameraCharacteristics.Key<int[]> LENS_INFO_FOCUS_LENS_INFO =
            new CameraCharacteristics.Key<>("samsung.android.lens.info.focusLensInfo", int[].class);
    public static final CameraCharacteristics.Key<float[]> LENS_INFO_HORIZONTAL_VIEW_ANGLES =
            new CameraCharacteristics.Key<>("samsung.android.lens.info.horizontalViewAngles", float[].class);
    public static final CameraCharacteristics.Key<byte[]> LOGICAL_MULTI_CAMERA_DUAL_CALIBRATION =
            new CameraCharacteristics.Key<>("samsung.android.logicalMultiCamera.dualCalibration", byte[].class);
    /**
     * A single String, whereas physicalDevices two lines below is a String array. Both are read
     * independently and are null when the camera does not report them.
     */
    public static final CameraCharacteristics.Key<String> LOGICAL_MULTI_CAMERA_MAIN_PHYSICAL_ID =
            new CameraCharacteristics.Key<>("samsung.android.logicalMultiCamera.mainPhysicalId", String.class);
    public static final CameraCharacteristics.Key<String[]> LOGICAL_MULTI_CAMERA_PHYSICAL_DEVICES =
            new CameraCharacteristics.Key<>("samsung.android.logicalMultiCamera.physicalDevices", String[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_CROP_PICTURE_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableCropPictureStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_CROP_PREVIEW_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableCropPreviewStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_CROP_TETRA_PICTURE_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableCropTetraPictureStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_EXPERT_RAW_HIGHRES_RAW_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableExpertRawHighresRawStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_FULL_PICTURE_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableFullPictureStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_FULL_PREVIEW_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableFullPreviewStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_FULL_TETRA_PICTURE_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableFullTetraPictureStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_FUSION_HIGHRES_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableFusionHighresStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_HIGHRES_RAW_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableHighresRawStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_HIGH_SPEED_VIDEO_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableHighSpeedVideoConfigurations", int[].class);
    /**
     * A single boxed Float, unlike the float[] list key that follows it. A null from get must be
     * checked before unboxing, as with the other boxed single-value keys here.
     */
    public static final CameraCharacteristics.Key<Float> SCALER_AVAILABLE_MAX_DIGITAL_ZOOM =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableMaxDigitalZoom", Float.class);
    public static final CameraCharacteristics.Key<float[]> SCALER_AVAILABLE_MAX_DIGITAL_ZOOM_LIST =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableMaxDigitalZoomList", float[].class);
    public static final CameraCharacteristics.Key<Float> SCALER_AVAILABLE_MIN_DIGITAL_ZOOM =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableMinDigitalZoom", Float.class);
    public static final CameraCharacteristics.Key<float[]> SCALER_AVAILABLE_MIN_DIGITAL_ZOOM_LIST =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableMinDigitalZoomList", float[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_PICTURE_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availablePictureStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_PREVIEW_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availablePreviewStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_PRO_RAW_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableProRawStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_SUB_PICTURE_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableSubPictureStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_SUPER_NIGHT_RAW_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableSuperNightRawStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_SUPER_RESOLUTION_RAW_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableSuperResolutionRawStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_TETRA_PICTURE_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableTetraPictureStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_THUMBNAIL_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableThumbnailStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_UDC_RAW_STREAM_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableUdcRawStreamConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_VIDEO_BEAUTY_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableVideoBeautyConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_AVAILABLE_VIDEO_CONFIGURATIONS =
            new CameraCharacteristics.Key<>("samsung.android.scaler.availableVideoConfigurations", int[].class);
    public static final CameraCharacteristics.Key<int[]> SCALER_FLIP_AVAILABLE_MODES =
            new CameraCharacteristics.Key<>("samsung.android.scaler.flipAvailableModes", int[].class);
    /**
     * A single Size, not an array, so get returns one Size object or null.
     */
    public static final CameraCharacteristics.Key<Size> SCALER_MULTI_CALIBRATION_CAPTURE_SIZE =
            new CameraCharacteristics.Key<>("samsung.android.scaler.multiCalibrationCaptureSize", Size.class);
    public static final CameraCharacteristics.Key<int[]> SCALER_RAW_SENSOR_INFO =
            new CameraCharacteristics.Key<>("samsung.android.scaler.rawSensorInfo", int[].class);
    public static final CameraCharacteristics.Key<Float> SCALER_ZOOM_MAP_RATIO =
            new CameraCharacteristics.Key<>("samsung.android.scaler.zoomMapRatio", Float.class);
    /**
     * Uses the framework's BlackLevelPattern type, so the value arrives as that object and not as
     * a raw int array.
     */
    public static final CameraCharacteristics.Key<BlackLevelPattern> SENSOR_BLACK_LEVEL_PATTERN =
            new CameraCharacteristics.Key<>("samsung.android.sensor.blackLevelPattern", BlackLevelPattern.class);
    /**
     * Rect-typed, so get returns a Rect or null. This crop key and the fullActiveArraySize key two
     * entries below are separate tags and are read independently.
     */
    public static final CameraCharacteristics.Key<Rect> SENSOR_INFO_CROP_ACTIVE_ARRAY_SIZE =
            new CameraCharacteristics.Key<>("samsung.android.sensor.info.cropActiveArraySize", Rect.class);
    /**
     * Typed long[], so code reading it indexes a long array. As with every array key here, an
     * absent tag yields null and not an empty array.
     */
    public static final CameraCharacteristics.Key<long[]> SENSOR_INFO_EXPOSURE_TIME_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.sensor.info.exposureTimeRange", long[].class);
    public static final CameraCharacteristics.Key<Rect> SENSOR_INFO_FULL_ACTIVE_ARRAY_SIZE =
            new CameraCharacteristics.Key<>("samsung.android.sensor.info.fullActiveArraySize", Rect.class);
    public static final CameraCharacteristics.Key<byte[]> SENSOR_INFO_INTRINSIC_CALIBRATION =
            new CameraCharacteristics.Key<>("samsung.android.sensor.info.intrinsicCalibration", byte[].class);
    /**
     * A boxed Integer that is null when absent. Compare values with equals or after unboxing: ==
     * on two Integer objects compares references.
     */
    public static final CameraCharacteristics.Key<Integer> SENSOR_INFO_PHYSICAL_TYPE =
            new CameraCharacteristics.Key<>("samsung.android.sensor.info.physicalType", Integer.class);
    public static final CameraCharacteristics.Key<int[]> SENSOR_INFO_SENSITIVITY_RANGE =
            new CameraCharacteristics.Key<>("samsung.android.sensor.info.sensitivityRange", int[].class);
    /**
     * A String array, so get returns every entry the camera reports, in its order.
     */
    public static final CameraCharacteristics.Key<String[]> SENSOR_INFO_SENSOR_NAME =
            new CameraCharacteristics.Key<>("samsung.android.sensor.info.sensorName", String[].class);
    public static final CameraCharacteristics.Key<Integer> SENSOR_INFO_WHITE_LEVEL =
            new CameraCharacteristics.Key<>("samsung.android.sensor.info.whiteLevel", Integer.class);

    /**
     * Private, since the class only holds static keys and helpers and is never instantiated.
     */
    private SemCameraCharacteristics() {
    }

    /**
     * The value of a key; null when the characteristics are null or do not hold the key.
     */
    public static <T> T get(CameraCharacteristics characteristics, CameraCharacteristics.Key<T> key) {
        // A null characteristics object returns null before any lookup. A caller that has no
        // characteristics therefore takes the same fallback as for an unreported key. For example,
        // get(null, CONTROL_PAF_AVAILABLE) gives null.
        if (characteristics == null) {
            return null;
        }
        // The framework lookup is wrapped so that an IllegalArgumentException becomes null, the
        // same value an unreported key gives. Callers cannot tell a rejected key from a missing
        // one, and both lead to their fallback. Only IllegalArgumentException is caught, so any
        // other exception from the lookup still propagates.
        try {
            return characteristics.get(key);
        } catch (IllegalArgumentException e) {
            // The camera does not define this vendor key.
            return null;
        }
    }

    /**
     * The Samsung vendor keys among the session keys the camera reports; null when it reports none.
     */
    public static List<CaptureRequest.Key<?>> getAvailableSessionKeys(CameraCharacteristics characteristics) {
        // Unlike get, this method does not test characteristics for null, so the caller must pass
        // a non-null object. The framework call returns the CaptureRequest keys the device lists
        // as session keys.
        List<CaptureRequest.Key<?>> sessionKeys = characteristics.getAvailableSessionKeys();
        // A null list from the framework is passed through as null. The caller can then tell "no
        // session keys reported" apart from the empty list returned below when keys exist but none
        // carries the vendor prefix.
        if (sessionKeys == null) {
            return null;
        }
        // A new list collects the matches, so the result is a separate ArrayList and the caller
        // may change it.
        List<CaptureRequest.Key<?>> samsungKeys = new ArrayList<>();
        // Keys are visited in the framework's order, and matches are added in that same order.
        for (CaptureRequest.Key<?> key : sessionKeys) {
            // For example, with session keys android.control.aeTargetFpsRange and
            // samsung.android.control.shootingMode, only the second starts with the prefix, so the
            // result holds just that one key. The test uses the full key name, including its
            // section.
            if (key.getName().startsWith(VENDOR_KEY_PREFIX)) {
                samsungKeys.add(key);
            }
        }
        // May be empty but is never null once the framework reported a list.
        return samsungKeys;
    }
}
