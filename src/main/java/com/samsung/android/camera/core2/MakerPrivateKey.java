/*
 * Defines a fixed set of typed keys for private camera metadata, each pairing a string name with a
 * constant of the nested ID enum that carries an integer code. Because the class is final and its
 * constructor private, the static constants declared here are the only instances. Callers pick a
 * key by constant, then read its name with getName, its enum with getID and its integer code with
 * getID().getValue(). The type parameter names the kind of value a key stands for but is never
 * stored, so it guides callers only at compile time. Equality and hashing both use the name and
 * the ID together.
 */
package com.samsung.android.camera.core2;

import android.graphics.Point;
import android.graphics.PointF;
import android.util.Pair;

import com.samsung.android.camera.core2.container.FrameRate;

import java.util.Locale;
import java.util.Objects;

/**
 * T is erased at run time, so keys cannot be told apart by value type. What keeps them apart is
 * the name and ID each one is built with. Code that stores or reads values should follow the
 * declared T of the constant, for example Integer for BEAUTY_RELIGHT_LEVEL and Point for
 * BEAUTY_RELIGHT_DIRECTION.
 */
public final class MakerPrivateKey<T> implements PrivateMetadata {
    /**
     * Each constant names its ID explicitly, so the order of these declarations can differ from
     * the enum's order without changing any key's integer code. For example,
     * ASTRO_CAPTURE_DURATION is listed first here but maps to code 300.
     */
    public static final MakerPrivateKey<Integer> ASTRO_CAPTURE_DURATION = new MakerPrivateKey<>(
            "astro_capture_duration", ID.ASTRO_CAPTURE_DURATION);
    /**
     * The beauty keys below map into the ID block from 10 to 31, for example BEAUTY_BRIGHTEN_LEVEL
     * to 10 and BEAUTY_SELFIE_TONE_MODE to 31.
     */
    public static final MakerPrivateKey<Integer> BEAUTY_BRIGHTEN_LEVEL = new MakerPrivateKey<>(
            "beauty_brighten_level", ID.BEAUTY_BRIGHTEN_LEVEL);
    public static final MakerPrivateKey<Boolean> BEAUTY_EFFECT_IGNORE = new MakerPrivateKey<>(
            "beauty_effect_ignore", ID.BEAUTY_EFFECT_IGNORE);
    public static final MakerPrivateKey<Integer> BEAUTY_EYE_ENLARGE_LEVEL= new MakerPrivateKey<>(
            "beauty_eye_enlarge_level", ID.BEAUTY_EYE_ENLARGE_LEVEL);
    public static final MakerPrivateKey<Integer> BEAUTY_FACE_COLOR_LEVEL = new MakerPrivateKey<>(
            "beauty_face_color_level", ID.BEAUTY_FACE_COLOR_LEVEL);
    public static final MakerPrivateKey<Integer> BEAUTY_FACE_RETOUCH_LEVEL = new MakerPrivateKey<>(
            "beauty_face_retouch_level", ID.BEAUTY_FACE_RETOUCH_LEVEL);
    /**
     * Unlike the level keys around it, this key carries an android.graphics.Point, so its value is
     * a pair of integer coordinates rather than a single number.
     */
    public static final MakerPrivateKey<Point> BEAUTY_RELIGHT_DIRECTION = new MakerPrivateKey<>(
            "beauty_relight_direction", ID.BEAUTY_RELIGHT_DIRECTION);
    public static final MakerPrivateKey<Integer> BEAUTY_RELIGHT_LEVEL = new MakerPrivateKey<>(
            "beauty_relight_level", ID.BEAUTY_RELIGHT_LEVEL);
    public static final MakerPrivateKey<Integer> BEAUTY_RESHAPE_AUTO_SUPPORT = new MakerPrivateKey<>(
            "beauty_reshape_auto_support", ID.BEAUTY_RESHAPE_AUTO_SUPPORT);
    public static final MakerPrivateKey<Integer> BEAUTY_RESHAPE_CHEEK_LEVEL = new MakerPrivateKey<>(
            "beauty_reshape_cheek_level", ID.BEAUTY_RESHAPE_CHEEK_LEVEL);
    public static final MakerPrivateKey<Integer> BEAUTY_RESHAPE_CHIN_LEVEL = new MakerPrivateKey<>(
            "beauty_reshape_chin_level", ID.BEAUTY_RESHAPE_CHIN_LEVEL);
    public static final MakerPrivateKey<Integer> BEAUTY_RESHAPE_EYE_LEVEL = new MakerPrivateKey<>(
            "beauty_reshape_eye_level", ID.BEAUTY_RESHAPE_EYE_LEVEL);
    public static final MakerPrivateKey<Integer> BEAUTY_RESHAPE_LIP_LEVEL = new MakerPrivateKey<>(
            "beauty_reshape_lip_level", ID.BEAUTY_RESHAPE_LIP_LEVEL);
    public static final MakerPrivateKey<Integer> BEAUTY_RESHAPE_NOSE_LEVEL = new MakerPrivateKey<>(
            "beauty_reshape_nose_level", ID.BEAUTY_RESHAPE_NOSE_LEVEL);
    public static final MakerPrivateKey<Integer> BEAUTY_SLIM_FACE_LEVEL = new MakerPrivateKey<>(
            "beauty_slim_face_level", ID.BEAUTY_SLIM_FACE_LEVEL);
    public static final MakerPrivateKey<Integer> BEAUTY_SMOOTHNESS_LEVEL = new MakerPrivateKey<>(
            "beauty_smoothness_level", ID.BEAUTY_SMOOTHNESS_LEVEL);
    public static final MakerPrivateKey<Integer> BEAUTY_SELFIE_TONE_MODE = new MakerPrivateKey<>(
            "beauty_selfie_tone_mode",
            ID.BEAUTY_SELFIE_TONE_MODE);
    /**
     * The composition guide keys mix value types. ACTIVATE is a Boolean, while COMMAND and MODE
     * carry the CompositionGuideCommand and CompositionGuideMode types; their codes are 52, 50 and
     * 51.
     */
    public static final MakerPrivateKey<Boolean> COMPOSITION_GUIDE_ACTIVATE = new MakerPrivateKey<>(
            "composition_guide_activate", ID.COMPOSITION_GUIDE_ACTIVATE);
    public static final MakerPrivateKey<CompositionGuideCommand> COMPOSITION_GUIDE_COMMAND = new MakerPrivateKey<>(
            "composition_guide_command", ID.COMPOSITION_GUIDE_COMMAND);
    public static final MakerPrivateKey<CompositionGuideMode> COMPOSITION_GUIDE_MODE = new MakerPrivateKey<>(
            "composition_guide_mode", ID.COMPOSITION_GUIDE_MODE);
    public static final MakerPrivateKey<Integer> DEVICE_ORIENTATION = new MakerPrivateKey<>(
            "device_orientation", ID.DEVICE_ORIENTATION);
    public static final MakerPrivateKey<Boolean> DISABLE_PREVIEW_SURFACE_UPDATING = new MakerPrivateKey<>(
            "disable_preview_surface_updating", ID.DISABLE_PREVIEW_SURFACE_UPDATING);
    public static final MakerPrivateKey<Boolean> ENABLE_BEAUTY_BYPASS = new MakerPrivateKey<>(
            "enable_beauty_bypass", ID.ENABLE_BEAUTY_BYPASS);
    public static final MakerPrivateKey<Boolean> ENABLE_BEAUTY_STR = new MakerPrivateKey<>(
            "enable_beauty_str", ID.ENABLE_BEAUTY_STR);
    public static final MakerPrivateKey<Boolean> ENABLE_CROPPED_QR_IMG_CB = new MakerPrivateKey<>(
            "enable_cropped_qr_img_cb", ID.ENABLE_CROPPED_QR_IMG_CB);
    public static final MakerPrivateKey<Boolean> ENABLE_FACE_ALIGNMENT = new MakerPrivateKey<>(
            "enable_face_alignment", ID.ENABLE_FACE_ALIGNMENT);
    public static final MakerPrivateKey<Boolean> ENABLE_FACE_LANDMARK = new MakerPrivateKey<>(
            "enable_face_landmark", ID.ENABLE_FACE_LANDMARK);
    public static final MakerPrivateKey<Boolean> ENABLE_FR_TRACKING = new MakerPrivateKey<>(
            "enable_fr_tracking", ID.ENABLE_FR_TRACKING);
    /**
     * Registering a face takes an Integer, while the matching switch ENABLE_FR_TRACKING takes a
     * Boolean; they sit together in the 270 block as 271 and 270.
     */
    public static final MakerPrivateKey<Integer> FR_TRACKING_REGISTER_FACE = new MakerPrivateKey<>(
            "fr_tracking_register_face", ID.FR_TRACKING_REGISTER_FACE);
    public static final MakerPrivateKey<Boolean> ENABLE_FACE_SHAPE_CORRECTION = new MakerPrivateKey<>(
            "enable_face_shape_correction", ID.ENABLE_FACE_SHAPE_CORRECTION);
    public static final MakerPrivateKey<Boolean> ENABLE_FACIAL_ATTRIBUTE = new MakerPrivateKey<>(
            "enable_facial_attribute", ID.ENABLE_FACIAL_ATTRIBUTE);
    public static final MakerPrivateKey<Boolean> ENABLE_HUMAN_TRACKING = new MakerPrivateKey<>(
            "enable_human_tracking", ID.ENABLE_HUMAN_TRACKING);
    public static final MakerPrivateKey<Boolean> ENABLE_MOTION_PHOTO_PPP = new MakerPrivateKey<>(
            "enable_motion_photo_ppp", ID.ENABLE_MOTION_PHOTO_PPP);
    public static final MakerPrivateKey<Boolean> ENABLE_MOTION_STITCHING = new MakerPrivateKey<>(
            "enable_motion_stitching", ID.ENABLE_MOTION_STITCHING);
    public static final MakerPrivateKey<Boolean> ENABLE_PALM_DETECTION = new MakerPrivateKey<>(
            "enable_palm_detection", ID.ENABLE_PALM_DETECTION);
    public static final MakerPrivateKey<Boolean> ENABLE_QR_CODE_DETECTION = new MakerPrivateKey<>(
            "enable_qr_code_detection", ID.ENABLE_QR_CODE_DETECTION);
    public static final MakerPrivateKey<Boolean> ENABLE_RELIGHT_BEAUTY = new MakerPrivateKey<>(
            "enable_relight_beauty", ID.ENABLE_RELIGHT_BEAUTY);
    public static final MakerPrivateKey<Boolean> ENABLE_SLOWMOTION_EVENT_DETECT = new MakerPrivateKey<>(
            "enable_slowmotion_detect", ID.ENABLE_SLOWMOTION_EVENT_DETECT);
    public static final MakerPrivateKey<Boolean> ENABLE_SMART_BEAUTY = new MakerPrivateKey<>(
            "enable_smart_beauty", ID.ENABLE_SMART_BEAUTY);
    public static final MakerPrivateKey<Boolean> ENABLE_SW_FACE_DETECTION = new MakerPrivateKey<>(
            "enable_sw_face_detection", ID.ENABLE_SW_FACE_DETECTION);
    public static final MakerPrivateKey<Boolean> ENABLE_WATERMARK = new MakerPrivateKey<>(
            "enable_water_mark", ID.ENABLE_WATERMARK);
    public static final MakerPrivateKey<Boolean> DISABLE_NON_DESTRUCTION = new MakerPrivateKey<>(
            "disable_non_destruction", ID.DISABLE_NON_DESTRUCTION);
    public static final MakerPrivateKey<Integer> MFRP_HDR_MODE = new MakerPrivateKey<>(
            "mfrp_hdr_mode", ID.MFRP_HDR_MODE);
    /**
     * Carries a DngLinearCompressionMode value rather than a raw number and maps to code 310.
     */
    public static final MakerPrivateKey<DngLinearCompressionMode> DNG_LINEAR_COMPRESSION_MODE = new MakerPrivateKey<>(
            "dng_linear_compression_mode", ID.DNG_LINEAR_COMPRESSION_MODE);
    /**
     * The value is a FrameRate from the container package, not a number. The name here is spelled
     * in upper case, and since equals compares names exactly, only this spelling matches.
     */
    public static final MakerPrivateKey<FrameRate> EXTRA_SURFACE_UPDATING_RATE = new MakerPrivateKey<>(
            "EXTRA_SURFACE_UPDATING_RATE", ID.EXTRA_SURFACE_UPDATING_RATE);
    public static final MakerPrivateKey<Integer> FACE_ALIGNMENT_TYPE = new MakerPrivateKey<>(
            "face_alignment_type", ID.FACE_ALIGNMENT_TYPE);
    public static final MakerPrivateKey<Integer> FACE_LANDMARK_MODE = new MakerPrivateKey<>(
            "face_landmark_mode", ID.FACE_LANDMARK_MODE);
    public static final MakerPrivateKey<Integer> FACE_LANDMARK_TYPE = new MakerPrivateKey<>(
            "face_landmark_type", ID.FACE_LANDMARK_TYPE);
    /**
     * This mode key takes a Boolean, while FACE_LANDMARK_MODE and PALM_DETECTION_MODE take Integer
     * values.
     */
    public static final MakerPrivateKey<Boolean> FACIAL_ATTRIBUTE_EXPRESSION_MODE =
            new MakerPrivateKey<>("facial_attribute_expression_mode",
                    ID.FACIAL_ATTRIBUTE_EXPRESSION_MODE);
    /**
     * The interval keys, here and for palm detection, QR code detection and smart scan, carry Long
     * values rather than Integer.
     */
    public static final MakerPrivateKey<Long> FACIAL_ATTRIBUTE_INTERVAL = new MakerPrivateKey<>(
            "facial_attribute_interval", ID.FACIAL_ATTRIBUTE_INTERVAL);
    /**
     * The value is an android.util.Pair of two strings. Pair.equals compares both elements, so two
     * filter values are equal only when both strings match.
     */
    public static final MakerPrivateKey<Pair<String, String>> FILTER_ID = new MakerPrivateKey<>(
            "filter_id", ID.FILTER_ID);
    public static final MakerPrivateKey<Integer> FILTER_INTENSITY = new MakerPrivateKey<>(
            "filter_intensity", ID.FILTER_INTENSITY);
    public static final MakerPrivateKey<Integer> FILTER_MODE = new MakerPrivateKey<>(
            "filter_mode", ID.FILTER_MODE);
    public static final MakerPrivateKey<PointF> FOOD_SHOT_FOCUS_POSITION = new MakerPrivateKey<>(
            "food_shot_focus_position", ID.FOOD_SHOT_FOCUS_POSITION);
    public static final MakerPrivateKey<Integer> HUMAN_TRACKING_MODE = new MakerPrivateKey<>(
            "human_tracking_mode", ID.HUMAN_TRACKING_MODE);
    public static final MakerPrivateKey<LabsCaptureMode> LABS_CAPTURE_MODE = new MakerPrivateKey<>(
            "labs_capture_mode", ID.LABS_CAPTURE_MODE);
    /**
     * LOCATION_CITY carries a Long while LOCATION_WEATHER carries an Integer; their codes are 210
     * and 211.
     */
    public static final MakerPrivateKey<Long> LOCATION_CITY = new MakerPrivateKey<>(
            "location_city", ID.LOCATION_CITY);
    public static final MakerPrivateKey<Integer> LOCATION_WEATHER = new MakerPrivateKey<>(
            "location_weather", ID.LOCATION_WEATHER);
    public static final MakerPrivateKey<Integer> MULTI_EXPOSURE_BLEND_MODE =
            new MakerPrivateKey<>("multi_exposure_blend_mode", ID.MULTI_EXPOSURE_BLEND_MODE);
    public static final MakerPrivateKey<Long> PALM_DETECTION_INTERVAL = new MakerPrivateKey<>(
            "palm_detection_interval", ID.PALM_DETECTION_INTERVAL);
    public static final MakerPrivateKey<Integer> PALM_DETECTION_MODE = new MakerPrivateKey<>(
            "palm_detection_mode", ID.PALM_DETECTION_MODE);
    /**
     * The two panorama view-angle factors are Float values with adjacent codes 200 and 201.
     */
    public static final MakerPrivateKey<Float> PANORAMA_HORIZONTAL_VIEW_ANGLE_FACTOR =
            new MakerPrivateKey<>("panorama_horizontal_view_angle_factor",
                    ID.PANORAMA_HORIZONTAL_VIEW_ANGLE_FACTOR);

    public static final MakerPrivateKey<Float> PANORAMA_VERTICAL_VIEW_ANGLE_FACTOR =
            new MakerPrivateKey<>("panorama_vertical_view_angle_factor",
                    ID.PANORAMA_VERTICAL_VIEW_ANGLE_FACTOR);

    public static final MakerPrivateKey<Integer> PRO_EXPERT_SAVE_OPTION =
            new MakerPrivateKey<>("pro_expert_save_option", ID.PRO_EXPERT_SAVE_OPTION);

    public static final MakerPrivateKey<Long> QR_CODE_DETECTION_INTERVAL = new MakerPrivateKey<>(
            "qr_code_detection_interval", ID.QR_CODE_DETECTION_INTERVAL);
    public static final MakerPrivateKey<Integer> QR_CODE_DETECTION_MODE = new MakerPrivateKey<>(
            "qr_code_detection_mode", ID.QR_CODE_DETECTION_MODE);
    public static final MakerPrivateKey<Integer> SCENE_DETECTION_MODE = new MakerPrivateKey<>(
            "scene_detection_mode", ID.SCENE_DETECTION_MODE);
    public static final MakerPrivateKey<Boolean> SET_SENSOR_LANDSCAPE = new MakerPrivateKey<>(
            "set_sensor_landscape", ID.SET_SENSOR_LANDSCAPE);
    public static final MakerPrivateKey<Integer> SINGLE_BOKEH_RELIGHT_LEVEL = new MakerPrivateKey<>(
            "single_bokeh_relight_level", ID.SINGLE_BOKEH_RELIGHT_LEVEL);
    /**
     * Carries a Pair of two Integers and maps to 171, next to SINGLE_BOKEH_RELIGHT_LEVEL at 172.
     */
    public static final MakerPrivateKey<Pair<Integer, Integer>> SINGLE_BOKEH_SPECIAL_EFFECT_INFO =
            new MakerPrivateKey<>("single_bokeh_special_effect_info",
                    ID.SINGLE_BOKEH_SPECIAL_EFFECT_INFO);
    public static final MakerPrivateKey<Boolean> SLOWMOTION_EVENT_DETECT_MODE = new MakerPrivateKey<>(
            "slowmotion_detect mode", ID.SLOWMOTION_EVENT_DETECT_MODE);
    public static final MakerPrivateKey<Integer> SMART_BEAUTY_LEVEL = new MakerPrivateKey<>(
            "smart_beauty_level", ID.SMART_BEAUTY_LEVEL);
    /**
     * The value is a float array. Java arrays use identity for equals, so comparing two corner
     * values needs Arrays.equals.
     */
    public static final MakerPrivateKey<float[]> SMART_SCAN_CORNER = new MakerPrivateKey<>(
            "set_smart_scan_corner", ID.SMART_SCAN_CORNER);
    public static final MakerPrivateKey<Long> SMART_SCAN_INTERVAL = new MakerPrivateKey<>(
            "smart_scan_interval", ID.SMART_SCAN_INTERVAL);
    /**
     * The value is an int array, so the same identity rule applies: compare contents with
     * Arrays.equals, not equals.
     */
    public static final MakerPrivateKey<int[]> SUPPORTED_SCENE_MODE = new MakerPrivateKey<>(
            "supported_scene_mode", ID.SUPPORTED_SCENE_MODE);
    /**
     * The text identity of the key, returned by getName and printed by toString. It takes part in
     * both equals and hashCode.
     */
    private final String mKeyName;

    /**
     * The enum identity of the key; its getValue gives the integer code that goes with the name.
     */
    private final ID mKeyID;

    /**
     * Private, so only the constants above exist. Neither argument is checked for null; equals and
     * hashCode use the Objects helpers, which accept null fields.
     */
    private MakerPrivateKey(String name, ID keyID) {
        mKeyName = name;
        mKeyID = keyID;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals is Object's reference check, so a key always equals itself without
        // comparing fields. Otherwise the argument must be a MakerPrivateKey with the same name
        // and ID; null fails instanceof, giving false. The cast is to the raw type, so T is never
        // compared. Since each constant here has its own name and its own ID, two distinct
        // constants never compare equal.
        return super.equals(o) || ((o instanceof MakerPrivateKey)
                && Objects.equals(((MakerPrivateKey) o).mKeyName, mKeyName)
                && Objects.equals(((MakerPrivateKey) o).mKeyID, mKeyID));
    }

    /**
     * Returns the enum constant; callers needing the integer code go on to getValue. For example,
     * DEVICE_ORIENTATION gives ID.DEVICE_ORIENTATION and then 0.
     */
    public ID getID() {
        return mKeyID;
    }

    public String getName() {
        return mKeyName;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys get equal hash codes, as
        // hash-based maps and sets require. The argument order differs from equals, which does not
        // affect that rule.
        return Objects.hash(mKeyID, mKeyName);
    }

    @Override
    public String toString() {
        // A fixed locale keeps the output independent of the device's default locale. Only the
        // name is shown, not the ID, so BEAUTY_RELIGHT_LEVEL prints as
        // MakerPrivateKey(beauty_relight_level).
        return String.format(Locale.UK, "MakerPrivateKey(%s)", mKeyName);
    }

    /**
     * Integer codes are grouped in blocks by feature with gaps, such as 2, 32 to 39 and 90, so a
     * code is not the enum's ordinal. For example, DISABLE_PREVIEW_SURFACE_UPDATING has ordinal 2
     * but value 3. Code that sends a key's number must use getValue, not ordinal(). The compiler
     * does not require distinct values; each value listed here is distinct, and nothing checks
     * that a new one is unused.
     */
    public enum ID {
        DEVICE_ORIENTATION(0),
        LABS_CAPTURE_MODE(1),
        DISABLE_PREVIEW_SURFACE_UPDATING(3),
        EXTRA_SURFACE_UPDATING_RATE(4),

        BEAUTY_BRIGHTEN_LEVEL(10),
        BEAUTY_EFFECT_IGNORE(11),
        BEAUTY_EYE_ENLARGE_LEVEL(12),
        BEAUTY_FACE_COLOR_LEVEL(13),
        BEAUTY_FACE_RETOUCH_LEVEL(14),
        BEAUTY_RELIGHT_DIRECTION(15),
        BEAUTY_RELIGHT_LEVEL(16),
        BEAUTY_RESHAPE_AUTO_SUPPORT(17),
        BEAUTY_RESHAPE_CHEEK_LEVEL(18),
        BEAUTY_RESHAPE_CHIN_LEVEL(19),
        BEAUTY_RESHAPE_EYE_LEVEL(20),
        BEAUTY_RESHAPE_LIP_LEVEL(21),
        BEAUTY_RESHAPE_NOSE_LEVEL(22),
        BEAUTY_SLIM_FACE_LEVEL(23),
        BEAUTY_SMOOTHNESS_LEVEL(24),
        ENABLE_BEAUTY_BYPASS(25),
        ENABLE_BEAUTY_STR(26),
        ENABLE_RELIGHT_BEAUTY(27),
        ENABLE_SMART_BEAUTY(28),
        ENABLE_SW_FACE_DETECTION(29),
        SMART_BEAUTY_LEVEL(30),
        BEAUTY_SELFIE_TONE_MODE(31),

        FOOD_SHOT_FOCUS_POSITION(40),

        COMPOSITION_GUIDE_COMMAND(50),
        COMPOSITION_GUIDE_MODE(51),
        COMPOSITION_GUIDE_ACTIVATE(52),

        DUAL_BOKEH_SPECIAL_EFFECT_INFO(60),
        DUAL_BOKEH_SPECIAL_EFFECT_TYPE(61),

        ENABLE_SLOWMOTION_EVENT_DETECT(70),
        SLOWMOTION_EVENT_DETECT_MODE(71),

        ENABLE_FACE_ALIGNMENT(80),
        ENABLE_FACE_SHAPE_CORRECTION(81),
        FACE_ALIGNMENT_TYPE(82),

        ENABLE_MOTION_STITCHING(91),

        ENABLE_PALM_DETECTION(110),
        PALM_DETECTION_INTERVAL(111),
        PALM_DETECTION_MODE(112),

        ENABLE_FACIAL_ATTRIBUTE(120),
        FACIAL_ATTRIBUTE_EXPRESSION_MODE(121),
        FACIAL_ATTRIBUTE_INTERVAL(122),

        ENABLE_HUMAN_TRACKING(140),
        HUMAN_TRACKING_MODE(141),

        ENABLE_QR_CODE_DETECTION(150),
        QR_CODE_DETECTION_INTERVAL(151),
        QR_CODE_DETECTION_MODE(152),
        ENABLE_CROPPED_QR_IMG_CB(153),

        SCENE_DETECTION_MODE(160),
        SUPPORTED_SCENE_MODE(161),

        SET_SENSOR_LANDSCAPE(170),

        SINGLE_BOKEH_SPECIAL_EFFECT_INFO(171),
        SINGLE_BOKEH_RELIGHT_LEVEL(172),

        SMART_SCAN_CORNER(180),
        SMART_SCAN_INTERVAL(181),

        ENABLE_WATERMARK(190),
        PANORAMA_HORIZONTAL_VIEW_ANGLE_FACTOR(200),
        PANORAMA_VERTICAL_VIEW_ANGLE_FACTOR(201),

        LOCATION_CITY(210),
        LOCATION_WEATHER(211),

        ANTI_FOG_STRENGTH(220),

        SMART_FILTER_PROCESS_INTERVAL(230),

        ENABLE_FACE_LANDMARK(240),
        FACE_LANDMARK_TYPE(241),
        FACE_LANDMARK_MODE(242),

        ENABLE_MOTION_PHOTO_PPP(250),

        ENABLE_FR_TRACKING(270),
        FR_TRACKING_REGISTER_FACE(271),

        FILTER_ID(280),
        FILTER_INTENSITY(281),
        FILTER_MODE(282),

        MULTI_EXPOSURE_BLEND_MODE(290),

        ASTRO_CAPTURE_DURATION(300),

        DNG_LINEAR_COMPRESSION_MODE(310),

        MFRP_HDR_MODE(320),

        PRO_EXPERT_SAVE_OPTION(330),

        DISABLE_NON_DESTRUCTION(400),
        /**
         * The semicolon ends the constant list. It is needed because a field, a constructor and a
         * method follow, and the trailing comma before it is legal.
         */
        ;

        /**
         * The numeric code for this constant, fixed when the constant is created.
         */
        private final int value;

        /**
         * Enum constructors are implicitly private, and each constant passes its code here once
         * during class initialization.
         */
        ID(int val) {
            value = val;
        }

        /**
         * Returns the code given in the constant's declaration, for example 240 for
         * ENABLE_FACE_LANDMARK or 400 for DISABLE_NON_DESTRUCTION.
         */
        public int getValue() {
            return value;
        }
    }
}
