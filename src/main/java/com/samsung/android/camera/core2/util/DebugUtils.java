/*
 * Collects the camera layer's debug switches and its metadata dump helpers. DebugMode pairs each
 * switch with a system property name and a default, and the isXxxEnabled helpers read those
 * properties again on every call, so a changed property takes effect on the next call. Two lists,
 * filled once while the class loads, fix which capture request and capture result keys
 * dumpCaptureRequest and dumpCaptureResult log, one line per key and in list order.
 * BOOT_DEBUG_LEVEL is read once from the boot property and mapped to a DebugLevel.
 * isDebugModeEnabled and isShipMode combine the build type with the product-dev flag from
 * SemWrapper.
 */
package com.samsung.android.camera.core2.util;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Build;
import android.os.SemSystemProperties;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  System property utility
 */
public class DebugUtils {

    /**
     * Each constant pairs a system property name with the string used when that property is unset.
     * The defaults come in two kinds: letter flags ("D", "F") and numbers ("0", "-10"). A caller
     * must pick the accessor that fits the constant's kind, because only the numeric defaults
     * survive getDebugIntValue.
     */
    public enum DebugMode {
        /**
         * The only constant whose default is "D". Every other letter flag defaults to "F".
         */
        CAMERA_LOG_LEVEL ("sec.camera.LOG_LEVEL", "D"),
        CAMERA_LOG_TIME ("sec.camera.LOG_TIME", "F"),
        CAMERA_PREVIEW_DUMP ("sec.camera.PREVIEW_DUMP", "F"),
        CAMERA_CAPTURE_DUMP ("sec.camera.CAPTURE_DUMP", "F"),
        CAMERA_PPP_DUMP ("sec.camera.PPP_DUMP", "F"),
        CAMERA_PPP_LOGGING("sec.camera.PPP_LOGGING", "F"),
        CAMERA_PPP_WORKER_DUMP ("sec.camera.PPP_WORKER_DUMP", "F"),
        /**
         * Numeric default, so this constant can be read through getDebugIntValue and yields 0 when
         * the property is unset.
         */
        CAMERA_AIF_DUMP ("sec.camera.AIF_DUMP", "0"),
        /**
         * Defaults to -10 rather than 0, so an unset property reads back as a value distinct from
         * 0. The next constant does the same.
         */
        CAMERA_INJECT_DS_CONDITION ("sec.camera.INJECT_DS_CONDITION", "-10"),
        CAMERA_INJECT_DS_EXTRA_INFO ("sec.camera.INJECT_DS_EXTRA_INFO", "-10"),
        CAMERA_INJECT_PREVIEW_FRAMES ("sec.camera.INJECT_PREVIEW_FRAMES", "0");

        /**
         * Holds the system property key that is looked up, not a log tag.
         */
        private final String tag;
        /**
         * Kept as a string so the same field can serve getDebugValue directly. getDebugIntValue
         * parses it again on each call.
         */
        private final String defaultValue;

        DebugMode(String tag, String defaultValue) {
            this.tag = tag;
            this.defaultValue = defaultValue;
        }

        /**
         * Integer.parseInt runs on the default before the property is consulted. This is therefore
         * only usable on constants whose default is numeric: AIF_DUMP, INJECT_DS_CONDITION,
         * INJECT_DS_EXTRA_INFO and INJECT_PREVIEW_FRAMES. On a letter default such as "F", it
         * throws NumberFormatException whatever the property holds. Example: with
         * INJECT_DS_CONDITION unset, the parsed default -10 is passed in as the fallback and
         * returned.
         */
        public int getDebugIntValue() {
            return SemSystemProperties.getInt(tag, Integer.parseInt(defaultValue));
        }

        /**
         * Returns the raw string with no trimming or case folding. Callers interpret it
         * themselves, as the isXxxEnabled helpers below do when they compare against "T" and "t".
         */
        public String getDebugValue() {
            return SemSystemProperties.get(tag, defaultValue);
        }
    }

    /**
     * Sets the order in which dumpCaptureResult logs result keys. It is private, and the shown
     * code fills it only in the static block below, so its contents are fixed once the class has
     * loaded.
     */
    private static final List<CaptureResult.Key<?>> KeysToCaptureResultDump;
    /**
     * Sets the order in which dumpCaptureRequest logs request keys. Like the result list, it is
     * filled only during class loading.
     */
    private static final List<CaptureRequest.Key<?>> KeysToCaptureRequestDump;

    static {
        // Arrays.asList alone returns a fixed-size list, so the add calls after this literal would
        // throw UnsupportedOperationException. Copying it into an ArrayList is what lets them
        // append. Framework keys come first and vendor keys after, and the dump output follows
        // this same order.
        KeysToCaptureResultDump = new ArrayList<>(Arrays.asList(
                CaptureResult.BLACK_LEVEL_LOCK,
                CaptureResult.COLOR_CORRECTION_ABERRATION_MODE,
                CaptureResult.COLOR_CORRECTION_GAINS,
                CaptureResult.COLOR_CORRECTION_MODE,
                CaptureResult.COLOR_CORRECTION_TRANSFORM,
                CaptureResult.CONTROL_AE_ANTIBANDING_MODE,
                CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION,
                CaptureResult.CONTROL_AE_LOCK,
                CaptureResult.CONTROL_AE_MODE,
                CaptureResult.CONTROL_AE_PRECAPTURE_TRIGGER,
                CaptureResult.CONTROL_AE_REGIONS,
                CaptureResult.CONTROL_AE_STATE,
                CaptureResult.CONTROL_AE_TARGET_FPS_RANGE,
                CaptureResult.CONTROL_AF_MODE,
                CaptureResult.CONTROL_AF_REGIONS,
                CaptureResult.CONTROL_AF_STATE,
                CaptureResult.CONTROL_AF_TRIGGER,
                CaptureResult.CONTROL_AWB_LOCK,
                CaptureResult.CONTROL_AWB_MODE,
                CaptureResult.CONTROL_AWB_REGIONS,
                CaptureResult.CONTROL_AWB_STATE,
                CaptureResult.CONTROL_CAPTURE_INTENT,
                CaptureResult.CONTROL_EFFECT_MODE,
                CaptureResult.CONTROL_ENABLE_ZSL,
                CaptureResult.CONTROL_MODE,
                CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST,
                CaptureResult.CONTROL_SCENE_MODE,
                CaptureResult.CONTROL_VIDEO_STABILIZATION_MODE,
                CaptureResult.EDGE_MODE,
                CaptureResult.FLASH_MODE,
                CaptureResult.FLASH_STATE,
                CaptureResult.HOT_PIXEL_MODE,
                CaptureResult.JPEG_GPS_LOCATION,
                CaptureResult.JPEG_ORIENTATION,
                CaptureResult.JPEG_QUALITY,
                CaptureResult.JPEG_THUMBNAIL_QUALITY,
                CaptureResult.JPEG_THUMBNAIL_SIZE,
                CaptureResult.LENS_APERTURE,
                CaptureResult.LENS_FILTER_DENSITY,
                CaptureResult.LENS_FOCAL_LENGTH,
                CaptureResult.LENS_FOCUS_DISTANCE,
                CaptureResult.LENS_FOCUS_RANGE,
                CaptureResult.LENS_INTRINSIC_CALIBRATION,
                CaptureResult.LENS_OPTICAL_STABILIZATION_MODE,
                CaptureResult.LENS_POSE_ROTATION,
                CaptureResult.LENS_POSE_TRANSLATION,
                CaptureResult.LENS_STATE,
                CaptureResult.NOISE_REDUCTION_MODE,
                CaptureResult.REPROCESS_EFFECTIVE_EXPOSURE_FACTOR,
                CaptureResult.REQUEST_PIPELINE_DEPTH,
                CaptureResult.SCALER_CROP_REGION,
                CaptureResult.SENSOR_DYNAMIC_BLACK_LEVEL,
                CaptureResult.SENSOR_DYNAMIC_WHITE_LEVEL,
                CaptureResult.SENSOR_EXPOSURE_TIME,
                CaptureResult.SENSOR_FRAME_DURATION,
                CaptureResult.SENSOR_GREEN_SPLIT,
                CaptureResult.SENSOR_NEUTRAL_COLOR_POINT,
                CaptureResult.SENSOR_NOISE_PROFILE,
                CaptureResult.SENSOR_ROLLING_SHUTTER_SKEW,
                CaptureResult.SENSOR_SENSITIVITY,
                CaptureResult.SENSOR_TEST_PATTERN_DATA,
                CaptureResult.SENSOR_TEST_PATTERN_MODE,
                CaptureResult.SENSOR_TIMESTAMP,
                CaptureResult.SHADING_MODE,
                CaptureResult.STATISTICS_FACES,
                CaptureResult.STATISTICS_FACE_DETECT_MODE,
                CaptureResult.STATISTICS_HOT_PIXEL_MAP,
                CaptureResult.STATISTICS_HOT_PIXEL_MAP_MODE,
                CaptureResult.STATISTICS_LENS_SHADING_CORRECTION_MAP,
                CaptureResult.STATISTICS_LENS_SHADING_MAP_MODE,
                CaptureResult.STATISTICS_SCENE_FLICKER,
                CaptureResult.TONEMAP_CURVE,
                CaptureResult.TONEMAP_GAMMA,
                CaptureResult.TONEMAP_MODE,
                CaptureResult.TONEMAP_PRESET_CURVE,
                // Samsung Vendor keys
                SemCaptureResult.CONTROL_ACTION_SHOT_RESULT,
                SemCaptureResult.CONTROL_ADAPTIVE_LENS_CONDITION,
                SemCaptureResult.CONTROL_ADAPTIVE_LENS_MODE,
                SemCaptureResult.CONTROL_ADAPTIVE_LENS_MODE_STATE,
                SemCaptureResult.CONTROL_AE_EXTRA_MODE,
                SemCaptureResult.CONTROL_AI_DENOISER_DEBUG_INFO,
                SemCaptureResult.CONTROL_AUTO_FRAMING_MANUAL_TRACKING_REGIONS,
                SemCaptureResult.CONTROL_AUTO_FRAMING_MANUAL_TRACKING_STATE,
                SemCaptureResult.CONTROL_AUTO_FRAMING_TRACKING_REGIONS,
                SemCaptureResult.CONTROL_BEAUTY_FACE_RETOUCH_LEVEL,
                SemCaptureResult.CONTROL_BEAUTY_FACE_SKIN_COLOR,
                SemCaptureResult.CONTROL_BODY_BEAUTY_PARAMETERS,
                SemCaptureResult.CONTROL_BOKEH_BLUR_STRENGTH,
                SemCaptureResult.CONTROL_BOKEH_DUAL_PREVIEW_INFO,
                SemCaptureResult.CONTROL_BOKEH_FOCUSED_RECTS,
                SemCaptureResult.CONTROL_BOKEH_RELIGHT_LEVEL,
                SemCaptureResult.CONTROL_BOKEH_SPECIAL_EFFECT_INFO,
                SemCaptureResult.CONTROL_BOKEH_STATE,
                SemCaptureResult.CONTROL_BRAND_NAME,
                SemCaptureResult.CONTROL_BRIGHTNESS_VALUE,
                SemCaptureResult.CONTROL_BURST_SHOT_FPS,
                SemCaptureResult.CONTROL_CAMERA_CLIENT,
                SemCaptureResult.CONTROL_CAMERA_CLIENT_HINT,
                SemCaptureResult.CONTROL_CAMERA_TYPE,
                SemCaptureResult.CONTROL_CAMERA_RUNNING_DEBUG_INFO,
                SemCaptureResult.CONTROL_CAPTURE_HINT,
                SemCaptureResult.CONTROL_CAPTURE_PHYSICAL_ID,
                SemCaptureResult.CONTROL_COLOR_TEMPERATURE,
                SemCaptureResult.CONTROL_COMPOSITION_GUIDE_MODE,
                SemCaptureResult.CONTROL_COMPOSITION_GUIDE_RESULT,
                SemCaptureResult.CONTROL_COMPOSITION_GUIDE_STATUS,
                SemCaptureResult.CONTROL_COMPOSITION_GUIDE_TRIGGER,
                SemCaptureResult.CONTROL_DEVICE_STATE,
                SemCaptureResult.CONTROL_DOF_MULTI_DATA,
                SemCaptureResult.CONTROL_DOF_MULTI_INFO,
                SemCaptureResult.CONTROL_DUAL_CAMERA_DISABLE,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_CAPTURE_DURATION,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_CONDITION,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_DEVICE_INFO,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_EXTRA_INFO,
                SemCaptureResult.CONTROL_DYNAMIC_SHOT_HINT,
                SemCaptureResult.CONTROL_EV_COMPENSATION_VALUE,
                SemCaptureResult.CONTROL_EVENT_FINDER_MODE,
                SemCaptureResult.CONTROL_EVENT_FINDER_RESULT,
                SemCaptureResult.CONTROL_EXPOSURE_TABLE,
                SemCaptureResult.CONTROL_EXTERNAL_DEVICE_CONNECTED,
                SemCaptureResult.CONTROL_FACE_TONE_WEIGHT,
                SemCaptureResult.CONTROL_FACTORY_DRAM_TEST_STATE,
                SemCaptureResult.CONTROL_FAST_CAPTURE_OPTION,
                SemCaptureResult.CONTROL_HAND_GESTURE_MODE,
                SemCaptureResult.CONTROL_HAND_GESTURE_RESULT,
                SemCaptureResult.CONTROL_INITIAL_ZOOM_RATIO,
                SemCaptureResult.CONTROL_ISP_TUNING_META_FOR_RAW,
                SemCaptureResult.CONTROL_LATEST_PREVIEW_TIMESTAMP,
                SemCaptureResult.CONTROL_LENS_DIRTY_DETECT,
                SemCaptureResult.CONTROL_LENS_DISTORTION_CORRECTION_MODE,
                SemCaptureResult.CONTROL_LENS_SUGGESTION,
                SemCaptureResult.CONTROL_LIGHT_CONDITION,
                SemCaptureResult.CONTROL_LIGHT_CONDITION_ENABLE_MODE,
                SemCaptureResult.CONTROL_LIVE_HDR_MODE,
                SemCaptureResult.CONTROL_LIVE_HDR_STATE,
                SemCaptureResult.CONTROL_METERING_MODE,
                SemCaptureResult.CONTROL_MULTI_AF_MODE,
                SemCaptureResult.CONTROL_MULTI_FRAME_EV_LIST,
                SemCaptureResult.CONTROL_MULTIVIEW_CROP_ROI,
                SemCaptureResult.CONTROL_NATURAL_BLUR_MANUAL_TRACKING_REGIONS,
                SemCaptureResult.CONTROL_NATURAL_BLUR_TRACKING_REGIONS,
                SemCaptureResult.CONTROL_NATURAL_BLUR_TRACKING_STATE,
                SemCaptureResult.CONTROL_NOISE_INDEX,
                SemCaptureResult.CONTROL_OBJECT_DETECTION_RESULT,
                SemCaptureResult.CONTROL_OBJECT_DETECTION_TRIGGER,
                SemCaptureResult.CONTROL_OBJECT_TRACKING_REGIONS,
                SemCaptureResult.CONTROL_OBJECT_TRACKING_STATE,
                SemCaptureResult.CONTROL_OVER_HEAT_HINT,
                SemCaptureResult.CONTROL_PAF_MODE,
                SemCaptureResult.CONTROL_PERSONAL_PRESET_INDEX,
                SemCaptureResult.CONTROL_RANGE_SENSOR_MODE,
                SemCaptureResult.CONTROL_RECORDING_SUGGESTED_MOTION_SPEED_MODE,
                SemCaptureResult.CONTROL_RECORDING_DR_MODE,
                SemCaptureResult.CONTROL_RECORDING_EXTRA_MODE,
                SemCaptureResult.CONTROL_RECORDING_MAX_FPS,
                SemCaptureResult.CONTROL_RECORDING_MIN_FPS,
                SemCaptureResult.CONTROL_RECORDING_MOTION_MODE,
                SemCaptureResult.CONTROL_RECORDING_MOTION_SPEED_MODE,
                SemCaptureResult.CONTROL_RECORDING_TRIGGER,
                SemCaptureResult.CONTROL_REF_FRAME_INDEX,
                SemCaptureResult.CONTROL_REPEATING_REQUEST_HINT,
                SemCaptureResult.CONTROL_REQUEST_BUILD_NUMBER,
                SemCaptureResult.CONTROL_REQUEST_HINT,
                SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID,
                SemCaptureResult.CONTROL_SCENE_DETECTION_INFO,
                SemCaptureResult.CONTROL_SHOOTING_MODE,
                SemCaptureResult.CONTROL_SHUTTER_NOTIFICATION,
                SemCaptureResult.CONTROL_SPECIAL_IMAGE_QUALITY_POLICY,
                SemCaptureResult.CONTROL_SSM_SHOT_MODE,
                SemCaptureResult.CONTROL_SSRM_HINT,
                SemCaptureResult.CONTROL_STILL_CAPTURE_PROGRESS,
                SemCaptureResult.CONTROL_STILL_CAPTURE_ANALYSIS,
                SemCaptureResult.CONTROL_SUN_DETECTION_INFO,
                SemCaptureResult.CONTROL_SUPER_NIGHT_SHOT_MODE,
                SemCaptureResult.CONTROL_SUPER_SLOW_MOTION_AUTO_DETECT_REGIONS,
                SemCaptureResult.CONTROL_SUPER_SLOW_MOTION_MODE,
                SemCaptureResult.CONTROL_SUPER_SLOW_MOTION_STATE,
                SemCaptureResult.CONTROL_SUPER_SLOW_MOTION_TRIGGER,
                SemCaptureResult.CONTROL_SW_SUPER_VIDEO_STABILIZATION,
                SemCaptureResult.CONTROL_SW_VIDEO_STABILIZATION,
                SemCaptureResult.CONTROL_TOUCH_AE_STATE,
                SemCaptureResult.CONTROL_TRANSIENT_ACTION,
                SemCaptureResult.CONTROL_TRANSIENT_CAPTURE_ACTION,
                SemCaptureResult.CONTROL_UNIHAL_ENABLE_MODE,
                SemCaptureResult.CONTROL_VIDEO_BEAUTY_FACE,
                SemCaptureResult.CONTROL_WB_LEVEL,
                SemCaptureResult.CONTROL_ZOOM_JUMP_TARGET_RATIO,
                SemCaptureResult.CONTROL_ZOOM_LOCK_STATE,
                SemCaptureResult.CONTROL_ZOOM_LOCK_TRIGGER,
                SemCaptureResult.DEPTH_FILTER_TYPE,
                SemCaptureResult.DEPTH_INFO,
                SemCaptureResult.EDGE_MODE,
                SemCaptureResult.JPEG_IMAGE_DEBUG_INFO_APP4,
                SemCaptureResult.JPEG_IMAGE_DEBUG_INFO_APP5,
                SemCaptureResult.JPEG_IMAGE_UNIQUE_ID,
                SemCaptureResult.LENS_FOCUS_LENS_POS,
                SemCaptureResult.LENS_FOCUS_LENS_POS_STALL,
                SemCaptureResult.LENS_INFO_CURRENT_INFO,
                SemCaptureResult.LENS_INFO_FOCAL_LENGTH_IN_35MM_FILM,
                SemCaptureResult.LENS_OPTICAL_STABILIZATION_OPERATION_MODE,
                SemCaptureResult.SCALER_BASE_IMAGE_COORDINATES,
                SemCaptureResult.SCALER_FLIP_MODE,
                SemCaptureResult.SCALER_CROP_REGION,
                SemCaptureResult.SCALER_VALID_IMAGE_REGION,
                SemCaptureResult.SCALER_ZOOM_RATIO,
                SemCaptureResult.SENSOR_CAPTURE_EV,
                SemCaptureResult.SENSOR_CAPTURE_TOTAL_GAIN,
                SemCaptureResult.SENSOR_DRC_RATIO,
                SemCaptureResult.SENSOR_GYRO_STATE,
                SemCaptureResult.SENSOR_MULTI_FRAME_EV,
                SemCaptureResult.SENSOR_PHOTO_DIODE_MONITORING_VALUE,
                SemCaptureResult.SENSOR_MULTI_LUMINANCES,
                SemCaptureResult.SENSOR_SENSOR_FLIP_MODE,
                SemCaptureResult.SENSOR_SINGLE_LUMINANCE,
                SemCaptureResult.SENSOR_SSHDR_EV,
                SemCaptureResult.SENSOR_STREAM_TYPE,
                SemCaptureResult.SENSOR_TIMESTAMP,
                SemCaptureResult.SENSOR_WDR_EXPOSURE_TIME,
                SemCaptureResult.SENSOR_WDR_SENSITIVITY,
                SemCaptureResult.STATISTICS_SPECIAL_SCENE_AE,
                SemCaptureResult.STATISTICS_3A_EXTRA_INFO,
                SemCaptureResult.UNIHAL_VIDEO_AUTO_FRAMING_MODE,
                SemCaptureResult.UNIHAL_VIDEO_BEAUTY_LEVEL,
                SemCaptureResult.UNIHAL_VIDEO_BOKEH_LEVEL,
                SemCaptureResult.UNIHAL_VIDEO_BOKEH_MODE,
                SemCaptureResult.UNIHAL_VIDEO_MODE,
                SemCaptureResult.UNIHAL_VIDEO_SEGMENTATION_BG_IMG_NUM,
                SemCaptureResult.UNIHAL_VIDEO_SEGMENTATION_BLUR_LEVEL,
                SemCaptureResult.UNIHAL_VIDEO_SEGMENTATION_MODE,
                SemCaptureResult.UNIHAL_VIDEO_SEGMENTATION_RGB_VALUE,
                SemCaptureResult.UNIHAL_VIDEO_VDIS_MODE
        ));

        // These five framework keys are appended after the literal rather than placed in it, so
        // they land at the end. In a dump they are logged after the last vendor key,
        // UNIHAL_VIDEO_VDIS_MODE, not next to their alphabetical neighbours.
        KeysToCaptureResultDump.add(CaptureResult.CONTROL_AF_SCENE_CHANGE);
        KeysToCaptureResultDump.add(CaptureResult.DISTORTION_CORRECTION_MODE);
        KeysToCaptureResultDump.add(CaptureResult.LENS_DISTORTION);
        KeysToCaptureResultDump.add(CaptureResult.STATISTICS_OIS_DATA_MODE);
        KeysToCaptureResultDump.add(CaptureResult.STATISTICS_OIS_SAMPLES);
    }

    static {
        // The ArrayList copy serves the same purpose as in the result block: it allows the two add
        // calls below. The order is again framework keys, then vendor keys, and dumpCaptureRequest
        // walks them in that order.
        KeysToCaptureRequestDump = new ArrayList<>(Arrays.asList(
                CaptureRequest.BLACK_LEVEL_LOCK,
                CaptureRequest.COLOR_CORRECTION_ABERRATION_MODE,
                CaptureRequest.COLOR_CORRECTION_GAINS,
                CaptureRequest.COLOR_CORRECTION_MODE,
                CaptureRequest.COLOR_CORRECTION_TRANSFORM,
                CaptureRequest.CONTROL_AE_ANTIBANDING_MODE,
                CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION,
                CaptureRequest.CONTROL_AE_LOCK ,
                CaptureRequest.CONTROL_AE_MODE ,
                CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER ,
                CaptureRequest.CONTROL_AE_REGIONS ,
                CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_REGIONS,
                CaptureRequest.CONTROL_AF_TRIGGER,
                CaptureRequest.CONTROL_AWB_LOCK,
                CaptureRequest.CONTROL_AWB_MODE,
                CaptureRequest.CONTROL_AWB_REGIONS,
                CaptureRequest.CONTROL_CAPTURE_INTENT,
                CaptureRequest.CONTROL_EFFECT_MODE,
                CaptureRequest.CONTROL_ENABLE_ZSL,
                CaptureRequest.CONTROL_MODE,
                CaptureRequest.CONTROL_POST_RAW_SENSITIVITY_BOOST,
                CaptureRequest.CONTROL_SCENE_MODE,
                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                CaptureRequest.EDGE_MODE,
                CaptureRequest.FLASH_MODE,
                CaptureRequest.HOT_PIXEL_MODE,
                CaptureRequest.JPEG_GPS_LOCATION,
                CaptureRequest.JPEG_ORIENTATION,
                CaptureRequest.JPEG_QUALITY,
                CaptureRequest.JPEG_THUMBNAIL_QUALITY,
                CaptureRequest.JPEG_THUMBNAIL_SIZE,
                CaptureRequest.LENS_APERTURE,
                CaptureRequest.LENS_FILTER_DENSITY,
                CaptureRequest.LENS_FOCAL_LENGTH,
                CaptureRequest.LENS_FOCUS_DISTANCE,
                CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,
                CaptureRequest.NOISE_REDUCTION_MODE,
                CaptureRequest.REPROCESS_EFFECTIVE_EXPOSURE_FACTOR,
                CaptureRequest.SCALER_CROP_REGION,
                CaptureRequest.SENSOR_EXPOSURE_TIME,
                CaptureRequest.SENSOR_FRAME_DURATION,
                CaptureRequest.SENSOR_SENSITIVITY,
                CaptureRequest.SENSOR_TEST_PATTERN_DATA,
                CaptureRequest.SENSOR_TEST_PATTERN_MODE,
                CaptureRequest.SHADING_MODE,
                CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                CaptureRequest.STATISTICS_HOT_PIXEL_MAP_MODE,
                CaptureRequest.STATISTICS_LENS_SHADING_MAP_MODE,
                CaptureRequest.TONEMAP_CURVE,
                CaptureRequest.TONEMAP_GAMMA,
                CaptureRequest.TONEMAP_MODE,
                CaptureRequest.TONEMAP_PRESET_CURVE,
                // Samsung Vendor keys
                SemCaptureRequest.CONTROL_ADAPTIVE_LENS_MODE,
                SemCaptureRequest.CONTROL_AE_EXTRA_MODE,
                SemCaptureRequest.CONTROL_AUTO_FRAMING_MANUAL_TRACKING_REGIONS,
                SemCaptureRequest.CONTROL_BEAUTY_FACE_RETOUCH_LEVEL,
                SemCaptureRequest.CONTROL_BEAUTY_FACE_SKIN_COLOR,
                SemCaptureRequest.CONTROL_BODY_BEAUTY_PARAMETERS,
                SemCaptureRequest.CONTROL_BOKEH_BLUR_STRENGTH,
                SemCaptureRequest.CONTROL_BOKEH_RELIGHT_LEVEL,
                SemCaptureRequest.CONTROL_BOKEH_SPECIAL_EFFECT_INFO,
                SemCaptureRequest.CONTROL_BRAND_NAME,
                SemCaptureRequest.CONTROL_BURST_SHOT_FPS,
                SemCaptureRequest.CONTROL_CAMERA_CLIENT,
                SemCaptureRequest.CONTROL_CAMERA_CLIENT_HINT,
                SemCaptureRequest.CONTROL_CAPTURE_HINT,
                SemCaptureRequest.CONTROL_CAPTURE_PHYSICAL_ID,
                SemCaptureRequest.CONTROL_COLOR_TEMPERATURE,
                SemCaptureRequest.CONTROL_COMPOSITION_GUIDE_MODE,
                SemCaptureRequest.CONTROL_COMPOSITION_GUIDE_TRIGGER,
                SemCaptureRequest.CONTROL_DUAL_CAMERA_DISABLE,
                SemCaptureRequest.CONTROL_DYNAMIC_SHOT_DEVICE_INFO,
                SemCaptureRequest.CONTROL_DYNAMIC_SHOT_EXTRA_INFO,
                SemCaptureRequest.CONTROL_DYNAMIC_SHOT_HINT,
                SemCaptureRequest.CONTROL_EVENT_FINDER_MODE,
                SemCaptureRequest.CONTROL_EXPOSURE_TABLE,
                SemCaptureRequest.CONTROL_EXTERNAL_DEVICE_CONNECTED,
                SemCaptureRequest.CONTROL_FAST_CAPTURE_OPTION,
                SemCaptureRequest.CONTROL_HAND_GESTURE_MODE,
                SemCaptureRequest.CONTROL_INITIAL_ZOOM_RATIO,
                SemCaptureRequest.CONTROL_LATEST_PREVIEW_TIMESTAMP,
                SemCaptureRequest.CONTROL_LENS_DISTORTION_CORRECTION_MODE,
                SemCaptureRequest.CONTROL_LIGHT_CONDITION_ENABLE_MODE,
                SemCaptureRequest.CONTROL_LIVE_HDR_MODE,
                SemCaptureRequest.CONTROL_METERING_MODE,
                SemCaptureRequest.CONTROL_MULTI_AF_MODE,
                SemCaptureRequest.CONTROL_MULTI_FRAME_EV_LIST,
                SemCaptureRequest.CONTROL_MULTIVIEW_CROP_ROI,
                SemCaptureRequest.CONTROL_NATURAL_BLUR_MANUAL_TRACKING_REGIONS,
                SemCaptureRequest.CONTROL_OBJECT_DETECTION_TRIGGER,
                SemCaptureRequest.CONTROL_OVER_HEAT_HINT,
                SemCaptureRequest.CONTROL_PAF_MODE,
                SemCaptureRequest.CONTROL_PERSONAL_PRESET_INDEX,
                SemCaptureRequest.CONTROL_RANGE_SENSOR_MODE,
                SemCaptureRequest.CONTROL_RECORDING_DR_MODE,
                SemCaptureRequest.CONTROL_RECORDING_EXTRA_MODE,
                SemCaptureRequest.CONTROL_RECORDING_MAX_FPS,
                SemCaptureRequest.CONTROL_RECORDING_MIN_FPS,
                SemCaptureRequest.CONTROL_RECORDING_MOTION_MODE,
                SemCaptureRequest.CONTROL_RECORDING_MOTION_SPEED_MODE,
                SemCaptureRequest.CONTROL_RECORDING_TRIGGER,
                SemCaptureRequest.CONTROL_REPEATING_REQUEST_HINT,
                SemCaptureRequest.CONTROL_REQUEST_BUILD_NUMBER,
                SemCaptureRequest.CONTROL_REQUEST_HINT,
                SemCaptureRequest.CONTROL_SCENE_DETECTION_INFO,
                SemCaptureRequest.CONTROL_SET_BARCODE_APP,
                SemCaptureRequest.CONTROL_SHOOTING_MODE,
                SemCaptureRequest.CONTROL_SPECIAL_IMAGE_QUALITY_POLICY,
                SemCaptureRequest.CONTROL_SSM_SHOT_MODE,
                SemCaptureRequest.CONTROL_SSRM_HINT,
                SemCaptureRequest.CONTROL_SUPER_NIGHT_SHOT_MODE,
                SemCaptureRequest.CONTROL_SUPER_SLOW_MOTION_AUTO_DETECT_REGIONS,
                SemCaptureRequest.CONTROL_SUPER_SLOW_MOTION_MODE,
                SemCaptureRequest.CONTROL_SUPER_SLOW_MOTION_TRIGGER,
                SemCaptureRequest.CONTROL_SW_SUPER_VIDEO_STABILIZATION,
                SemCaptureRequest.CONTROL_SW_VIDEO_STABILIZATION,
                SemCaptureRequest.CONTROL_TRANSIENT_ACTION,
                SemCaptureRequest.CONTROL_TRANSIENT_CAPTURE_ACTION,
                SemCaptureRequest.CONTROL_UNIHAL_ENABLE_MODE,
                SemCaptureRequest.CONTROL_VIDEO_BEAUTY_FACE,
                SemCaptureRequest.CONTROL_WB_LEVEL,
                SemCaptureRequest.CONTROL_ZOOM_JUMP_TARGET_RATIO,
                SemCaptureRequest.CONTROL_ZOOM_LOCK_TRIGGER,
                SemCaptureRequest.DEPTH_FILTER_TYPE,
                SemCaptureRequest.EDGE_MODE,
                SemCaptureRequest.LENS_FOCUS_LENS_POS,
                SemCaptureRequest.LENS_FOCUS_LENS_POS_STALL,
                SemCaptureRequest.LENS_OPTICAL_STABILIZATION_OPERATION_MODE,
                SemCaptureRequest.SCALER_FLIP_MODE,
                SemCaptureRequest.SCALER_ZOOM_RATIO,
                SemCaptureRequest.SENSOR_GAIN,
                SemCaptureRequest.SENSOR_SENSOR_FLIP_MODE,
                SemCaptureRequest.SENSOR_STREAM_TYPE,
                SemCaptureRequest.UNIHAL_VIDEO_AUTO_FRAMING_MODE,
                SemCaptureRequest.UNIHAL_VIDEO_BEAUTY_LEVEL,
                SemCaptureRequest.UNIHAL_VIDEO_BOKEH_LEVEL,
                SemCaptureRequest.UNIHAL_VIDEO_BOKEH_MODE,
                SemCaptureRequest.UNIHAL_VIDEO_MODE,
                SemCaptureRequest.UNIHAL_VIDEO_SEGMENTATION_BG_IMG_NUM,
                SemCaptureRequest.UNIHAL_VIDEO_SEGMENTATION_BLUR_LEVEL,
                SemCaptureRequest.UNIHAL_VIDEO_SEGMENTATION_MODE,
                SemCaptureRequest.UNIHAL_VIDEO_SEGMENTATION_RGB_VALUE,
                SemCaptureRequest.UNIHAL_VIDEO_VDIS_MODE
        ));

        // Appended at the end of the list, so these two keys are logged after all vendor request
        // keys. The request list gets only these two extra keys, while the result list gets five,
        // because the two lists are kept separately.
        KeysToCaptureRequestDump.add(CaptureRequest.DISTORTION_CORRECTION_MODE);
        KeysToCaptureRequestDump.add(CaptureRequest.STATISTICS_OIS_DATA_MODE);
    }

    /**
     * Fixed when the class loads. A later change to the boot property is not seen until the
     * process restarts and the class loads again.
     */
    public static final DebugLevel BOOT_DEBUG_LEVEL;
    static {
        // The fallback of 0 matches NONE's code, so an unset property gives NONE. A set property
        // whose value matches no code also gives NONE, through the lookup's fallback. Example:
        // 0x494D maps to MID, while 5 maps to NONE.
        BOOT_DEBUG_LEVEL = DebugLevel.valueOf(SemSystemProperties.getInt("ro.boot.debug_level", 0));
    }
    /**
     * Each constant carries the integer code expected in the boot property. Codes are matched only
     * by exact equality, so no ordering or range between the levels is used anywhere in this
     * class.
     */
    public enum DebugLevel {
        /** debug_level = 0, NONE */
        NONE(0),
        /** debug_level = 0x4F4C, LOW */
        LOW(0x4F4C),
        /** debug_level = 0x494D, MID */
        MID(0x494D),
        /** debug_level = 0x4948, HIGH */
        HIGH(0x4948);

        private final int levelCode;

        /**
         * Stores the code that valueOf(int) compares against. Each of the four constants passes a
         * different code.
         */
        private DebugLevel(int code) {
            this.levelCode = code;
        }

        /**
         * Overloads the enum's generated valueOf(String) with a lookup by code. It scans values()
         * in declaration order and returns the first constant whose code equals levelCode. Because
         * the four codes are distinct, at most one can match. Any other code, including a negative
         * one, falls back to NONE instead of throwing, unlike valueOf(String) with an unknown
         * name.
         */
        public static DebugLevel valueOf(int levelCode) {
            return Arrays.stream(DebugLevel.values()).filter(debugLevel -> debugLevel.getLevelCode() == levelCode).findFirst().orElse(NONE);
        }

        public int getLevelCode() {
            return this.levelCode;
        }
    }

    /**
     * Logs one header line, then one info line per key in KeysToCaptureRequestDump, giving the key
     * name and the value as rendered by StringUtils.deepToString. CaptureRequest.get returns null
     * for a key the request does not carry, so unset keys are still passed on and logged rather
     * than skipped.
     */
    public static void dumpCaptureRequest(CaptureRequest request) {
        // A new tag object is made on each call, and every line of one dump shares it.
        CLog.Tag TAG = new CLog.Tag("Dump");

        CLog.i(TAG, "dumpCaptureRequest");
        for (CaptureRequest.Key<?> key : KeysToCaptureRequestDump) {
            // The try sits inside the loop, so an exception while reading or formatting one key is
            // logged and the loop moves on to the next key. If the try were outside the loop, the
            // first failure would end the whole dump.
            try {
                CLog.i(TAG, "dumpCaptureRequest - %s : %s", key.getName(), StringUtils.deepToString(request.get(key)));
            } catch (Exception e) {
                // The error line holds the exception's text but not the key name. The failing key
                // has to be inferred from its position between the neighbouring info lines in list
                // order.
                CLog.e(TAG, "dumpCaptureRequest fail - " + e);
            }
        }
    }

    /**
     * Mirrors dumpCaptureRequest but walks KeysToCaptureResultDump and reads from a CaptureResult.
     * A key absent from the result comes back from get as null and is still passed on for logging.
     */
    public static void dumpCaptureResult(CaptureResult result) {
        // A fresh tag is made on each call, with the same "Dump" name the request dump uses, so
        // both dumps show up under one tag in the log.
        CLog.Tag TAG = new CLog.Tag("Dump");

        CLog.i(TAG, "dumpCaptureResult");
        for (CaptureResult.Key<?> key : KeysToCaptureResultDump) {
            // Catching per key keeps one bad entry from cutting the dump short. The remaining keys
            // in list order are still logged.
            try {
                CLog.i(TAG, "dumpCaptureResult - %s : %s", key.getName(), StringUtils.deepToString(result.get(key)));
            } catch (Exception e) {
                // As in the request dump, the key name is not included. Its position in the
                // sequence of info lines identifies which key failed.
                CLog.e(TAG, "dumpCaptureResult fail - " + e);
            }
        }
    }

    /**
     * Enabled only when the property is exactly "T" or "t". An unset property yields the default
     * "F" and so false. Values such as "true", "1" or " T" also yield false, because the
     * comparison is against the whole string. The property is read again on each call.
     */
    public static boolean isCameraPppDumpEnabled() {
        String value = DebugMode.CAMERA_PPP_DUMP.getDebugValue();
        return value.equals("T") || value.equals("t");
    }

    /**
     * Uses the same "T"/"t" rule on the worker dump property. It is independent of
     * isCameraPppDumpEnabled, so either flag can be on without the other.
     */
    public static boolean isCameraPppWorkerDumpEnabled() {
        String value = DebugMode.CAMERA_PPP_WORKER_DUMP.getDebugValue();
        return value.equals("T") || value.equals("t");
    }

    /**
     * The same whole-string "T"/"t" test, applied to the logging property. An unset property falls
     * back to "F" and returns false.
     */
    public static boolean isPostProcessorLoggingEnabled() {
        String value = DebugMode.CAMERA_PPP_LOGGING.getDebugValue();
        return value.equals("T") || value.equals("t");
    }

    /**
     * On a build whose Build.TYPE is anything but "user", such as "userdebug" or "eng", this
     * returns true without consulting SemWrapper, because the && short-circuits. On a "user" build
     * it returns true only when semIsProductDev() is true. The build type comparison is
     * case-sensitive.
     */
    public static boolean isDebugModeEnabled() {
        return !(Build.TYPE.equals("user") && !SemWrapper.semIsProductDev());
    }

    /**
     * Depends only on the product-dev flag, not on the build type. A non-user build can therefore
     * report ship mode and debug mode at the same time. On a "user" build the two results are
     * always opposites, since both come from the same flag.
     */
    public static boolean isShipMode() {
        return !SemWrapper.semIsProductDev();
    }

}
