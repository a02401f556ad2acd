/*
 * Gathers camera2 metadata keys under one constant namespace: every field aliases an existing key
 * object from the framework CaptureRequest and CaptureResult classes or from the vendor
 * SemCaptureRequest and SemCaptureResult classes. Because each constant holds the same Key
 * reference as its source, passing it to a CaptureRequest.Builder set, a CaptureRequest get or a
 * CaptureResult get behaves exactly as passing the source key would. No state is kept and no call
 * order applies, since all members are static finals fixed at class load. Framework keys come
 * first, then vendor keys, then vendor trigger keys, then one list that sets a key apart.
 */
package com.samsung.android.camera.core2;

import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.location.Location;
import android.util.Range;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;

import java.util.Collections;
import java.util.List;

/**
 * Declared final with a private constructor, so it cannot be extended and is not instantiated
 * outside this class; callers reach every member through the class name.
 */
public final class MakerPublicKey extends PublicMetadata {

    /**
     * The only framework result key here; every other framework alias below is a request key. Its
     * value is the start-of-exposure time in nanoseconds, boxed as Long.
     */
    public static final CaptureResult.Key<Long> RESULT_SENSOR_TIMESTAMP =
            CaptureResult.SENSOR_TIMESTAMP;

    /**
     * A Boolean request key; when true, the framework allows the camera device to serve still
     * captures from frames it has already captured rather than only new ones.
     */
    public static final CaptureRequest.Key<Boolean> REQUEST_CONTROL_ENABLE_ZSL =
            CaptureRequest.CONTROL_ENABLE_ZSL;

    public static final CaptureRequest.Key<Integer> REQUEST_COLOR_CORRECTION_MODE =
            CaptureRequest.COLOR_CORRECTION_MODE;
    public static final CaptureRequest.Key<Integer> REQUEST_CONTROL_AE_ANTIBANDING_MODE =
            CaptureRequest.CONTROL_AE_ANTIBANDING_MODE;
    /**
     * Counted in exposure-compensation steps rather than EV, so a value of 2 with a step of 1/3 EV
     * means a +2/3 EV shift.
     */
    public static final CaptureRequest.Key<Integer> REQUEST_CONTROL_AE_EXPOSURE_COMPENSATION =
            CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION;
    public static final CaptureRequest.Key<Boolean> REQUEST_CONTROL_AE_LOCK =
            CaptureRequest.CONTROL_AE_LOCK;
    public static final CaptureRequest.Key<Integer> REQUEST_CONTROL_AE_MODE =
            CaptureRequest.CONTROL_AE_MODE;
    /**
     * Region keys take MeteringRectangle arrays; each rectangle carries its own weight, and how
     * many the device honors is limited by its advertised maximum for that 3A routine.
     */
    public static final CaptureRequest.Key<MeteringRectangle[]> REQUEST_CONTROL_AE_REGIONS =
            CaptureRequest.CONTROL_AE_REGIONS;
    /**
     * Typed as Range of Integer, so a fixed 30 fps preview is set as a range whose lower and upper
     * bounds are both 30.
     */
    public static final CaptureRequest.Key<Range<Integer>> REQUEST_CONTROL_AE_TARGET_FPS_RANGE =
            CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE;
    public static final CaptureRequest.Key<Integer> REQUEST_CONTROL_AF_MODE =
            CaptureRequest.CONTROL_AF_MODE;
    public static final CaptureRequest.Key<MeteringRectangle[]> REQUEST_CONTROL_AF_REGIONS =
            CaptureRequest.CONTROL_AF_REGIONS;
    public static final CaptureRequest.Key<Boolean> REQUEST_CONTROL_AWB_LOCK =
            CaptureRequest.CONTROL_AWB_LOCK;
    public static final CaptureRequest.Key<Integer> REQUEST_CONTROL_AWB_MODE =
            CaptureRequest.CONTROL_AWB_MODE;
    public static final CaptureRequest.Key<MeteringRectangle[]> REQUEST_CONTROL_AWB_REGIONS =
            CaptureRequest.CONTROL_AWB_REGIONS;

    public static final CaptureRequest.Key<Integer> REQUEST_CONTROL_EFFECT_MODE =
            CaptureRequest.CONTROL_EFFECT_MODE;
    /**
     * The overall 3A control mode; the per-routine AE, AF and AWB modes above apply according to
     * its value.
     */
    public static final CaptureRequest.Key<Integer> REQUEST_CONTROL_MODE = CaptureRequest.CONTROL_MODE;
    public static final CaptureRequest.Key<Integer> REQUEST_CONTROL_SCENE_MODE =
            CaptureRequest.CONTROL_SCENE_MODE;

    public static final CaptureRequest.Key<Integer> REQUEST_CONTROL_VIDEO_STABILIZATION_MODE =
            CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE;
    public static final CaptureRequest.Key<Integer> REQUEST_EDGE_MODE = CaptureRequest.EDGE_MODE;
    public static final CaptureRequest.Key<Integer> REQUEST_FLASH_MODE = CaptureRequest.FLASH_MODE;

    /**
     * Location-typed key; it is also the one element of SECURE_MAKER_PUBLIC_REQUEST_KEY at the end
     * of this class.
     */
    public static final CaptureRequest.Key<Location> REQUEST_JPEG_GPS_LOCATION =
            CaptureRequest.JPEG_GPS_LOCATION;
    /**
     * Orientation in degrees, limited by the framework to multiples of 90.
     */
    public static final CaptureRequest.Key<Integer> REQUEST_JPEG_ORIENTATION =
            CaptureRequest.JPEG_ORIENTATION;
    /**
     * Both JPEG quality keys take a Byte, so an int literal must be cast when setting, for example
     * (byte) 95; the framework range is 1 to 100.
     */
    public static final CaptureRequest.Key<Byte> REQUEST_JPEG_QUALITY = CaptureRequest.JPEG_QUALITY;
    public static final CaptureRequest.Key<Byte> REQUEST_JPEG_THUMBNAIL_QUALITY =
            CaptureRequest.JPEG_THUMBNAIL_QUALITY;
    public static final CaptureRequest.Key<Float> REQUEST_LENS_APERTURE =
            CaptureRequest.LENS_APERTURE;
    public static final CaptureRequest.Key<Float> REQUEST_LENS_FOCAL_LENGTH =
            CaptureRequest.LENS_FOCAL_LENGTH;
    /**
     * Distance is in diopters, the reciprocal of meters, so 0 means infinity and 2.0 means half a
     * meter.
     */
    public static final CaptureRequest.Key<Float> REQUEST_LENS_FOCUS_DISTANCE =
            CaptureRequest.LENS_FOCUS_DISTANCE;
    public static final CaptureRequest.Key<Integer> REQUEST_LENS_OPTICAL_STABILIZATION_MODE =
            CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE;

    public static final CaptureRequest.Key<Integer> REQUEST_NOISE_REDUCTION_MODE =
            CaptureRequest.NOISE_REDUCTION_MODE;
    /**
     * The crop rectangle is given in sensor active-array coordinates, not in output-image pixels.
     */
    public static final CaptureRequest.Key<Rect> REQUEST_SCALER_CROP_REGION =
            CaptureRequest.SCALER_CROP_REGION;
    /**
     * Exposure time in nanoseconds as a Long; 1/60 s is written as 16,666,667.
     */
    public static final CaptureRequest.Key<Long> REQUEST_SENSOR_EXPOSURE_TIME =
            CaptureRequest.SENSOR_EXPOSURE_TIME;
    /**
     * Frame duration is also in nanoseconds; 30 fps corresponds to about 33,333,333.
     */
    public static final CaptureRequest.Key<Long> REQUEST_SENSOR_FRAME_DURATION =
            CaptureRequest.SENSOR_FRAME_DURATION;
    /**
     * Sensitivity is the ISO value as an Integer, for example 100 or 800.
     */
    public static final CaptureRequest.Key<Integer> REQUEST_SENSOR_SENSITIVITY =
            CaptureRequest.SENSOR_SENSITIVITY;

    public static final CaptureRequest.Key<Integer> REQUEST_STATISTICS_FACE_DETECT_MODE =
            CaptureRequest.STATISTICS_FACE_DETECT_MODE;

    /**
     * The only vendor result key here; everything else drawn from the vendor classes is a request
     * key.
     */
    public static final CaptureResult.Key<Integer> SEM_RESULT_CONTROL_BOKEH_STATE =
            SemCaptureResult.CONTROL_BOKEH_STATE;

    /**
     * Vendor request keys begin here; each is typed by its declaration in SemCaptureRequest, and a
     * value of another boxed type will not compile against the Key generic.
     */
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_ADAPTIVE_LENS_MODE =
            SemCaptureRequest.CONTROL_ADAPTIVE_LENS_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_AE_EXTRA_MODE =
            SemCaptureRequest.CONTROL_AE_EXTRA_MODE;
    /**
     * Like the framework region keys, this and the other MeteringRectangle array vendor keys take
     * whole arrays, so replacing one rectangle means setting a new array.
     */
    public static final CaptureRequest.Key<MeteringRectangle[]>
            SEM_REQUEST_CONTROL_AUTO_FRAMING_MANUAL_TRACKING_REGIONS =
            SemCaptureRequest.CONTROL_AUTO_FRAMING_MANUAL_TRACKING_REGIONS;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_BEAUTY_FACE_RETOUCH_LEVEL =
            SemCaptureRequest.CONTROL_BEAUTY_FACE_RETOUCH_LEVEL;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_BEAUTY_FACE_SKIN_COLOR =
            SemCaptureRequest.CONTROL_BEAUTY_FACE_SKIN_COLOR;
    /**
     * Array-valued keys such as this int array are stored as given; changing the array after
     * setting it does not pass through any check in this class.
     */
    public static final CaptureRequest.Key<int[]> SEM_REQUEST_CONTROL_BODY_BEAUTY_PARAMETERS =
            SemCaptureRequest.CONTROL_BODY_BEAUTY_PARAMETERS;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_BOKEH_BLUR_STRENGTH =
            SemCaptureRequest.CONTROL_BOKEH_BLUR_STRENGTH;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_BOKEH_RELIGHT_LEVEL =
            SemCaptureRequest.CONTROL_BOKEH_RELIGHT_LEVEL;
    public static final CaptureRequest.Key<int[]> SEM_REQUEST_CONTROL_BOKEH_SPECIAL_EFFECT_INFO =
            SemCaptureRequest.CONTROL_BOKEH_SPECIAL_EFFECT_INFO;
    /**
     * The one String-valued key in the class.
     */
    public static final CaptureRequest.Key<String> SEM_REQUEST_CONTROL_BRAND_NAME =
            SemCaptureRequest.CONTROL_BRAND_NAME;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_CAPTURE_HINT =
            SemCaptureRequest.CONTROL_CAPTURE_HINT;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_COLOR_TEMPERATURE =
            SemCaptureRequest.CONTROL_COLOR_TEMPERATURE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_COMPOSITION_GUIDE_MODE =
            SemCaptureRequest.CONTROL_COMPOSITION_GUIDE_MODE;
    public static final CaptureRequest.Key<Boolean> SEM_REQUEST_CONTROL_DUAL_CAMERA_DISABLE =
            SemCaptureRequest.CONTROL_DUAL_CAMERA_DISABLE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_EVENT_FINDER_MODE =
            SemCaptureRequest.CONTROL_EVENT_FINDER_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_HAND_GESTURE_MODE =
            SemCaptureRequest.CONTROL_HAND_GESTURE_MODE;
    public static final CaptureRequest.Key<Integer>
            SEM_REQUEST_CONTROL_LENS_DISTORTION_CORRECTION_MODE =
            SemCaptureRequest.CONTROL_LENS_DISTORTION_CORRECTION_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_LIGHT_CONDITION_ENABLE_MODE =
            SemCaptureRequest.CONTROL_LIGHT_CONDITION_ENABLE_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_LIVE_HDR_MODE =
            SemCaptureRequest.CONTROL_LIVE_HDR_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_METERING_MODE =
            SemCaptureRequest.CONTROL_METERING_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_MULTI_AF_MODE =
            SemCaptureRequest.CONTROL_MULTI_AF_MODE;
    public static final CaptureRequest.Key<MeteringRectangle[]> SEM_REQUEST_CONTROL_MULTIVIEW_CROP_ROI =
            SemCaptureRequest.CONTROL_MULTIVIEW_CROP_ROI;
    public static final CaptureRequest.Key<MeteringRectangle[]>
            SEM_REQUEST_CONTROL_NATURAL_BLUR_MANUAL_TRACKING_REGIONS =
            SemCaptureRequest.CONTROL_NATURAL_BLUR_MANUAL_TRACKING_REGIONS;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_OVER_HEAT_HINT =
            SemCaptureRequest.CONTROL_OVER_HEAT_HINT;
    /**
     * The constant name differs from the vendor field it aliases, CONTROL_PAF_MODE, so searches
     * for either name find only half of the uses.
     */
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_PHASE_AF_MODE =
            SemCaptureRequest.CONTROL_PAF_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_PERSONAL_PRESET_INDEX =
            SemCaptureRequest.CONTROL_PERSONAL_PRESET_INDEX;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_RECORDING_MOTION_MODE =
            SemCaptureRequest.CONTROL_RECORDING_MOTION_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_RECORDING_MOTION_SPEED_MODE =
            SemCaptureRequest.CONTROL_RECORDING_MOTION_SPEED_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_REPEATING_REQUEST_HINT =
            SemCaptureRequest.CONTROL_REPEATING_REQUEST_HINT;
    /**
     * Carries a long array, the only long-array key here.
     */
    public static final CaptureRequest.Key<long[]> SEM_REQUEST_CONTROL_SCENE_DETECTION_INFO =
            SemCaptureRequest.CONTROL_SCENE_DETECTION_INFO;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_SSRM_HINT =
            SemCaptureRequest.CONTROL_SSRM_HINT;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_SUPER_NIGHT_SHOT_MODE =
            SemCaptureRequest.CONTROL_SUPER_NIGHT_SHOT_MODE;
    public static final CaptureRequest.Key<MeteringRectangle[]>
            SEM_REQUEST_CONTROL_SUPER_SLOW_MOTION_AUTO_DETECT_REGIONS =
            SemCaptureRequest.CONTROL_SUPER_SLOW_MOTION_AUTO_DETECT_REGIONS;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_SUPER_SLOW_MOTION_MODE =
            SemCaptureRequest.CONTROL_SUPER_SLOW_MOTION_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_TRANSIENT_ACTION =
            SemCaptureRequest.CONTROL_TRANSIENT_ACTION;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_TRANSIENT_CAPTURE_ACTION =
            SemCaptureRequest.CONTROL_TRANSIENT_CAPTURE_ACTION;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_CONTROL_WB_LEVEL =
            SemCaptureRequest.CONTROL_WB_LEVEL;
    /**
     * Ratio keys such as this and the scaler zoom ratio below take Float, so a literal needs the f
     * suffix, for example 2.0f.
     */
    public static final CaptureRequest.Key<Float> SEM_REQUEST_CONTROL_ZOOM_JUMP_TARGET_RATIO =
            SemCaptureRequest.CONTROL_ZOOM_JUMP_TARGET_RATIO;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_EDGE_MODE =
            SemCaptureRequest.EDGE_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_LENS_FOCUS_LENS_POS =
            SemCaptureRequest.LENS_FOCUS_LENS_POS;
    public static final CaptureRequest.Key<Integer>
            SEM_REQUEST_LENS_OPTICAL_STABILIZATION_OPERATION_MODE =
            SemCaptureRequest.LENS_OPTICAL_STABILIZATION_OPERATION_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_SCALER_FLIP_MODE =
            SemCaptureRequest.SCALER_FLIP_MODE;
    public static final CaptureRequest.Key<Float> SEM_REQUEST_SCALER_ZOOM_RATIO =
            SemCaptureRequest.SCALER_ZOOM_RATIO;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_SENSOR_SENSOR_FLIP_MODE =
            SemCaptureRequest.SENSOR_SENSOR_FLIP_MODE;
    public static final CaptureRequest.Key<Integer> SEM_REQUEST_SENSOR_STREAM_TYPE =
            SemCaptureRequest.SENSOR_STREAM_TYPE;

    /**
     * Keys prefixed SEM_TRIGGER_ are grouped apart from the plain vendor request keys but are
     * built the same way, as CaptureRequest keys from SemCaptureRequest.
     */
    public static final CaptureRequest.Key<Integer>
            SEM_TRIGGER_REQUEST_CONTROL_COMPOSITION_GUIDE_TRIGGER =
            SemCaptureRequest.CONTROL_COMPOSITION_GUIDE_TRIGGER;
    public static final CaptureRequest.Key<Integer> SEM_TRIGGER_REQUEST_CONTROL_HYPERLAPSE_TRIGGER =
            SemCaptureRequest.CONTROL_HYPERLAPSE_TRIGGER;
    /**
     * Unlike the other trigger keys, which take Integer, this one takes a MeteringRectangle array.
     */
    public static final CaptureRequest.Key<MeteringRectangle[]>
            SEM_TRIGGER_REQUEST_CONTROL_OBJECT_DETECTION_TRIGGER =
            SemCaptureRequest.CONTROL_OBJECT_DETECTION_TRIGGER;
    public static final CaptureRequest.Key<Integer> SEM_TRIGGER_REQUEST_CONTROL_RECORDING_TRIGGER =
            SemCaptureRequest.CONTROL_RECORDING_TRIGGER;
    public static final CaptureRequest.Key<Integer>
            SEM_TRIGGER_REQUEST_CONTROL_SUPER_SLOW_MOTION_TRIGGER =
            SemCaptureRequest.CONTROL_SUPER_SLOW_MOTION_TRIGGER;
    public static final CaptureRequest.Key<Integer> SEM_TRIGGER_REQUEST_CONTROL_ZOOM_LOCK_TRIGGER =
            SemCaptureRequest.CONTROL_ZOOM_LOCK_TRIGGER;

    /**
     * Built with Collections.singletonList, so it holds exactly one key and any add or remove
     * throws UnsupportedOperationException. Typed as List of wildcard, elements come back as
     * Object and need a cast to CaptureRequest.Key before use; contains with
     * REQUEST_JPEG_GPS_LOCATION or with CaptureRequest.JPEG_GPS_LOCATION returns true since both
     * name the same object.
     */
    public static final List<?> SECURE_MAKER_PUBLIC_REQUEST_KEY =
            Collections.singletonList(REQUEST_JPEG_GPS_LOCATION);

    /**
     * Private and empty so no instance can be created; the class is only a holder of static
     * constants.
     */
    private MakerPublicKey() {
    }
}
