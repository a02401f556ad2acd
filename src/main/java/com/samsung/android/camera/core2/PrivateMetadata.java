/*
 * Collects the integer codes used in private camera metadata, grouped by feature. The groups cover
 * panorama errors and direction flags, post-process states, face landmark and alignment settings,
 * facial attribute and QR detection errors and modes, bokeh states and effects, and filter, save,
 * scene, human tracking, blend, labs capture, composition guide and DNG compression settings.
 * Interface fields are implicitly public static final, so callers read them as constants. Most
 * values are literals, but the post-process and human tracking values are copied from enums in
 * other packages when the interface initializes. Four nested enums wrap some of the same codes and
 * expose each number through getValue.
 */
package com.samsung.android.camera.core2;

import com.samsung.android.camera.core2.node.humanTracking.HumanTrackingMode;
import com.samsung.android.camera.core2.processor.postProcessState.PostProcessState;

public interface PrivateMetadata {

    /**
     * Panorama errors use -1 for unknown, then 0 through 4 for specific causes, so 0 is an error
     * value here and not a success.
     */
    int PANORAMA_ERROR_UNKNOWN = -1;
    int PANORAMA_ERROR_STITCHING = 0;
    int PANORAMA_ERROR_NO_DIRECTION = 1;
    int PANORAMA_ERROR_TRACING = 2;
    int PANORAMA_ERROR_REACHED_MAX_FRAME_COUNT = 3;
    int PANORAMA_ERROR_NOT_ENOUGH_STORAGE = 4;


    /**
     * Directions are single bits (1, 2, 4, 8), so they combine with OR and are tested with AND.
     * For example, RIGHT | UP gives 5, and 5 & LEFT is 0. UNKNOWN is 0, so an AND test can never
     * detect it.
     */
    int PANORAMA_DIRECTION_UNKNOWN = 0;
    int PANORAMA_DIRECTION_RIGHT = 1;
    int PANORAMA_DIRECTION_LEFT = 1 << 1;
    int PANORAMA_DIRECTION_UP = 1 << 2;
    int PANORAMA_DIRECTION_DOWN = 1 << 3;

    /**
     * Apart from UNKNOWN, these take their values from PostProcessStateName ids when the interface
     * initializes. Because the initializers call methods, they are not compile-time constants and
     * cannot appear as switch case labels.
     */
    int POST_PROCESS_STATE_UNKNOWN = -1;
    int POST_PROCESS_STATE_IDLE = PostProcessState.PostProcessStateName.IDLE.getId();
    int POST_PROCESS_STATE_PROCESSING = PostProcessState.PostProcessStateName.PROCESSING.getId();
    int POST_PROCESS_STATE_PAUSED = PostProcessState.PostProcessStateName.PAUSED.getId();
    int POST_PROCESS_STATE_EXIT = PostProcessState.PostProcessStateName.EXIT.getId();

    /**
     * Landmark types and alignment types share the same encoding, 0 for 2D and 1 for 3D, so a bare
     * value does not tell which of the two groups it belongs to.
     */
    int FACE_LANDMARK_TYPE_2D = 0x00;
    int FACE_LANDMARK_TYPE_3D = 0x01;

    int FACE_ALIGNMENT_TYPE_2D = 0x00;
    int FACE_ALIGNMENT_TYPE_3D = 0x01;

    int FACE_LANDMARK_MODE_EMOJI = 0x00;
    int FACE_LANDMARK_MODE_DOODLE = 0x01;
    int FACE_LANDMARK_MODE_BEAUTY_PREV = 0x02;
    int FACE_LANDMARK_MODE_BEAUTY_CAPT = 0x03;
    int FACE_LANDMARK_MODE_FACE_CLUSTER = 0x04;
    int FACE_LANDMARK_MODE_STICKER = 0x05;
    int FACE_LANDMARK_MODE_BESTPHOTO = 0x06;
    int FACE_LANDMARK_MODE_FACE_CLUSTER_122PT = 0x07;
    int FACE_LANDMARK_MODE_BESTPHOTO_TRACKING = 0x08;
    int FACE_LANDMARK_MODE_FACE_CLUSTER_122PT_TRACKING = 0x09;

    /**
     * Facial attribute and QR detection errors are all negative. Both groups start with -1 for
     * engine failure, but after that they diverge: -2 means unrecognized mode for facial
     * attributes and correction failed for QR.
     */
    int FACIAL_ATTRIBUTE_ERROR_ENGINE_FAIL = -0x01;
    int FACIAL_ATTRIBUTE_ERROR_UNRECOGNIZED_MODE = -0x02;
    int FACIAL_ATTRIBUTE_ERROR_INCOMPATIBLE_IMAGE_BUFFER = -0x03;

    int QR_CODE_DETECTION_ERROR_ENGINE_FAIL = -0x01;
    int QR_CODE_DETECTION_ERROR_CORRECTION_FAILED = -0x02;
    int QR_CODE_DETECTION_ERROR_UNRECOGNIZED_MODE = -0x03;
    int QR_CODE_DETECTION_ERROR_UNRECOGNIZED_FORMAT = -0x04;
    int QR_CODE_DETECTION_ERROR_UNRECOGNIZED_VERSION = -0x05;
    int QR_CODE_DETECTION_ERROR_INCOMPATIBLE_IMAGE_BUFFER = -0x06;
    int QR_CODE_DETECTION_ERROR_INCOMPATIBLE_CANT_DECODE = -0x07;

    int QR_CODE_DETECTION_MODE_BARCODE_AND_QR = 0x00;
    int QR_CODE_DETECTION_MODE_BARCODE = 0x01;
    int QR_CODE_DETECTION_MODE_QR = 0x02;
    int QR_CODE_DETECTION_MODE_QR_AND_DMC = 0x03;

    int PALM_DETECTION_MODE_OFF = 0;
    int PALM_DETECTION_MODE_IDLE = 1;
    int PALM_DETECTION_MODE_ACTIVE = 2;

    /**
     * Bokeh states are grouped by tens: 0 is success, 1 is invalid depth, 11 and 12 are distance,
     * 21 is lens cover, 31 is low light and 41 is no face. The 100s report capture processing
     * results.
     */
    int CONTROL_BOKEH_STATE_SUCCESS = 0;
    int CONTROL_BOKEH_STATE_ERROR_INVALID_DEPTH = 1;

    int CONTROL_BOKEH_STATE_ERROR_DISTANCE_TOO_FAR = 11;
    int CONTROL_BOKEH_STATE_ERROR_DISTANCE_TOO_CLOSE = 12;
    int CONTROL_BOKEH_STATE_ERROR_LENS_PARTIALLY_COVERED = 21;
    int CONTROL_BOKEH_STATE_ERROR_LOW_LIGHT_CONDITION = 31;
    int CONTROL_BOKEH_STATE_ERROR_NO_FACE_DETECTED = 41;

    int CONTROL_BOKEH_STATE_CAPTURE_PROCESSING_SUCCESS = 100;
    int CONTROL_BOKEH_STATE_CAPTURE_PROCESSING_FAIL = 101;

    /**
     * Filter values are not contiguous (0, 100 and 102), so they cannot be used directly as array
     * indexes.
     */
    int FILTER_MODE_NONE = 0;

    int FILTER_MODE_BASIC = 100;
    int FILTER_MODE_USER_GENERATED = 102;

    int PRO_EXPERT_SAVE_OPTION_LEGACY = 0;
    int PRO_EXPERT_SAVE_OPTION_JPEG = 1;
    int PRO_EXPERT_SAVE_OPTION_RAW = 2;
    int PRO_EXPERT_SAVE_OPTION_RAW_JPEG = 3;

    /**
     * Effect values skip 7 and 12 through 19, so a lookup by value needs a map rather than a dense
     * array.
     */
    int SINGLE_BOKEH_SPECIAL_EFFECT_BOKEH_LENS = 0;
    int SINGLE_BOKEH_SPECIAL_EFFECT_BOKEH_SPIN = 1;
    int SINGLE_BOKEH_SPECIAL_EFFECT_BOKEH_ZOOM = 2;
    int SINGLE_BOKEH_SPECIAL_EFFECT_VINTAGE_LIGHT = 3;
    int SINGLE_BOKEH_SPECIAL_EFFECT_STAGE_LIGHT = 4;
    int SINGLE_BOKEH_SPECIAL_EFFECT_MONO_TONE = 5;
    int SINGLE_BOKEH_SPECIAL_EFFECT_COLOR_POP = 6;
    int SINGLE_BOKEH_SPECIAL_EFFECT_GLITCH = 8;
    int SINGLE_BOKEH_SPECIAL_EFFECT_ARTIFY_PICASSO = 9;
    int SINGLE_BOKEH_SPECIAL_EFFECT_BIG_BOKEH = 10;
    int SINGLE_BOKEH_SPECIAL_EFFECT_STUDIO_LIGHT = 11;
    int SINGLE_BOKEH_SPECIAL_EFFECT_COLOR_PICKER = 20;
    int SINGLE_BOKEH_SPECIAL_EFFECT_HIGHLOW_KEY = 21;
    int SINGLE_BOKEH_SPECIAL_EFFECT_HIGH_KEY = 22;
    int SINGLE_BOKEH_SPECIAL_EFFECT_LOW_KEY = 23;
    int SINGLE_BOKEH_SPECIAL_EFFECT_NATURAL_BLUR = 24;

    /**
     * Single bokeh errors start at 1 and reuse numbers that also name effects, so a value's
     * meaning depends on which field carries it.
     */
    int SINGLE_BOKEH_ERROR_UNKNOWN = 1;
    int SINGLE_BOKEH_ERROR_NO_FACE = 2;

    int SCENE_DETECTION_MODE_OFF = 0;
    int SCENE_DETECTION_MODE_NORMAL = 1;
    int SCENE_DETECTION_MODE_LITE = 2;
    int SCENE_DETECTION_MODE_FUSION = 3;

    /**
     * Copied from HumanTrackingMode values when the interface initializes; like the post-process
     * states, these are not compile-time constants.
     */
    int HUMAN_TRACKING_MODE_FACE = HumanTrackingMode.FACE.getValue();
    int HUMAN_TRACKING_MODE_BODY = HumanTrackingMode.BODY.getValue();
    int HUMAN_TRACKING_MODE_HAND = HumanTrackingMode.HAND.getValue();
    int HUMAN_TRACKING_MODE_SEGMENT = HumanTrackingMode.SEGMENT.getValue();
    int HUMAN_TRACKING_MODE_GESTURE = HumanTrackingMode.GESTURE.getValue();
    int HUMAN_TRACKING_MODE_TRS = HumanTrackingMode.TRS.getValue();
    int HUMAN_TRACKING_MODE_MOUTH = HumanTrackingMode.MOUTH.getValue();
    int HUMAN_TRACKING_MODE_FACE2D = HumanTrackingMode.FACE2D.getValue();

    int MULTI_EXPOSURE_BLEND_MODE_ADD_FRAMES = 0;
    int MULTI_EXPOSURE_BLEND_MODE_MIN_FRAMES = 1;
    int MULTI_EXPOSURE_BLEND_MODE_MAX_FRAMES = 2;
    int MULTI_EXPOSURE_BLEND_MODE_AVG_FRAMES = 3;

    int LABS_CAPTURE_MODE_NONE = 0;
    /**
     * LabsCaptureMode.MODE_STAR_EFFECT below carries the same value, 1.
     */
    @Deprecated
    int LABS_CAPTURE_MODE_STAR_EFFECT = 1;
    int LABS_CAPTURE_MODE_SMART_SCAN = 2;

    /**
     * Guide modes use -1 for none and match CompositionGuideMode below value for value.
     */
    int COMPOSITION_GUIDE_MODE_NONE = -1;
    int COMPOSITION_GUIDE_MODE_LITE = 0;
    int COMPOSITION_GUIDE_MODE_NORMAL = 1;

    int COMPOSITION_GUIDE_COMMAND_RESET = 1;
    int COMPOSITION_GUIDE_COMMAND_CHECK_STABLE_TO_RESET = 2;

    int DNG_LINEAR_COMPRESSION_MODE_DEFAULT = 0;
    int DNG_LINEAR_COMPRESSION_MODE_NON_LINEAR_12BIT = 1;
    int DNG_LINEAR_COMPRESSION_MODE_LINEAR_12BIT = 2;

    /**
     * Typed counterpart of the LABS_CAPTURE_MODE constants; getValue returns the matching int,
     * which here equals ordinal() only because of declaration order.
     */
    enum LabsCaptureMode {
        MODE_NONE(0),
        MODE_STAR_EFFECT(1),
        MODE_SMART_SCAN(2);

        private final int value;
        LabsCaptureMode(final int newValue) {
            value = newValue;
        }

        public int getValue() { return value; }
    }

    /**
     * getValue and ordinal() differ here: MODE_NONE has ordinal 0 but value -1, and MODE_LITE has
     * ordinal 1 but value 0. Convert through getValue, never through ordinal.
     */
    enum CompositionGuideMode {
        MODE_NONE(-1),
        MODE_LITE(0),
        MODE_NORMAL(1);
        private final int value;
        CompositionGuideMode(final int newValue) {
            value = newValue;
        }

        public int getValue() { return value; }
    }

    /**
     * Values start at 1, so COMMAND_RESET has ordinal 0 but value 1.
     */
    enum CompositionGuideCommand {
        COMMAND_RESET(1),
        COMMAND_CHECK_STABLE_TO_RESET(2);
        private final int value;
        CompositionGuideCommand(final int newValue) {
            value = newValue;
        }

        public int getValue() { return value; }
    }

    /**
     * Mirrors the DNG_LINEAR_COMPRESSION_MODE constants. No method here maps an int back to a
     * constant, so that direction needs a search over values().
     */
    public enum DngLinearCompressionMode {
        DEFAULT(0x00),
        NON_LINEAR_12BIT(0X01),
        LINEAR_12BIT(0x02);

        private final int value;

        DngLinearCompressionMode(@SuppressWarnings("SameParameterValue") final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }

}
