/*
 * Declares typed keys for Samsung vendor tags in camera2 capture results, plus one static helper
 * to read them. Each constant pairs a tag name under the samsung.android namespace with the Java
 * class its value is read as. A read through get therefore returns that type without a cast. get
 * returns null for a null result and otherwise delegates to CaptureResult.get, turning an
 * IllegalArgumentException into null. So unset and undefined tags both reach the caller as null.
 * The keys are static final, built once at class initialization; nothing else is shared, and calls
 * need no particular order.
 */
package com.samsung.android.camera.core2.local.vendorkey;

import android.hardware.camera2.CaptureResult;
import android.graphics.Rect;
import android.hardware.camera2.params.BlackLevelPattern;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Size;

/**
 * Samsung vendor keys of capture results.
 * A camera that does not report a key gives null through get, so callers take their fallback.
 */
public final class SemCaptureResult {
    /**
     * The name string and the class together make up the key, and the camera must define a tag
     * under exactly this name, or the read ends in the IllegalArgumentException branch of get. The
     * long[] type fixes only the element type, not the length, so callers check length before
     * indexing.
     */
    public static final CaptureResult.Key<long[]> CONTROL_ACTION_SHOT_RESULT =
            new CaptureResult.Key<>("samsung.android.control.actionShotResult", long[].class);
    /**
     * The three adaptive-lens keys are separate tags, and get reads each one on its own. A result
     * can therefore hold the condition while the mode or mode state comes back null.
     */
    public static final CaptureResult.Key<Integer> CONTROL_ADAPTIVE_LENS_CONDITION =
            new CaptureResult.Key<>("samsung.android.control.adaptiveLensCondition", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_ADAPTIVE_LENS_MODE =
            new CaptureResult.Key<>("samsung.android.control.adaptiveLensMode", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_ADAPTIVE_LENS_MODE_STATE =
            new CaptureResult.Key<>("samsung.android.control.adaptiveLensModeState", Integer.class);
    /**
     * Integer keys come back boxed. Writing int x = get(result, CONTROL_AE_EXTRA_MODE) throws
     * NullPointerException whenever get returns null, so keep the Integer and test it before
     * unboxing.
     */
    public static final CaptureResult.Key<Integer> CONTROL_AE_EXTRA_MODE =
            new CaptureResult.Key<>("samsung.android.control.aeExtraMode", Integer.class);
    /**
     * Debug-info tags are handed back as raw byte arrays. This class does no parsing, and the byte
     * layout is not described here.
     */
    public static final CaptureResult.Key<byte[]> CONTROL_AI_DENOISER_DEBUG_INFO =
            new CaptureResult.Key<>("samsung.android.control.aiDenoiserDebugInfo", byte[].class);
    /**
     * Region keys use MeteringRectangle[], whose elements each carry x, y, width, height and a
     * metering weight. A null value and an empty array are different cases: only null means the
     * tag was unset or undefined.
     */
    public static final CaptureResult.Key<MeteringRectangle[]> CONTROL_AUTO_FRAMING_MANUAL_TRACKING_REGIONS =
            new CaptureResult.Key<>("samsung.android.control.autoFramingManualTrackingRegions", MeteringRectangle[].class);
    /**
     * The auto-framing state sits between the manual and non-manual region keys, but all three are
     * independent tags and any of them may be null on its own.
     */
    public static final CaptureResult.Key<Integer> CONTROL_AUTO_FRAMING_MANUAL_TRACKING_STATE =
            new CaptureResult.Key<>("samsung.android.control.autoFramingManualTrackingState", Integer.class);
    public static final CaptureResult.Key<MeteringRectangle[]> CONTROL_AUTO_FRAMING_TRACKING_REGIONS =
            new CaptureResult.Key<>("samsung.android.control.autoFramingTrackingRegions", MeteringRectangle[].class);
    /**
     * Both beauty-face values are read as Integer; a retouch level of 0 is a real value, distinct
     * from a null that means no value was reported.
     */
    public static final CaptureResult.Key<Integer> CONTROL_BEAUTY_FACE_RETOUCH_LEVEL =
            new CaptureResult.Key<>("samsung.android.control.beautyFaceRetouchLevel", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_BEAUTY_FACE_SKIN_COLOR =
            new CaptureResult.Key<>("samsung.android.control.beautyFaceSkinColor", Integer.class);
    /**
     * The body-beauty parameters arrive as an int[] whose element count the key does not fix.
     */
    public static final CaptureResult.Key<int[]> CONTROL_BODY_BEAUTY_PARAMETERS =
            new CaptureResult.Key<>("samsung.android.control.bodyBeautyParameters", int[].class);
    /**
     * Bokeh tags span four Java types: Integer for blur strength, relight level and state, byte[]
     * for dual preview info, MeteringRectangle[] for focused rects and int[] for special-effect
     * info. Each read must use the matching constant to get the right type back.
     */
    public static final CaptureResult.Key<Integer> CONTROL_BOKEH_BLUR_STRENGTH =
            new CaptureResult.Key<>("samsung.android.control.bokehBlurStrength", Integer.class);
    public static final CaptureResult.Key<byte[]> CONTROL_BOKEH_DUAL_PREVIEW_INFO =
            new CaptureResult.Key<>("samsung.android.control.bokehDualPreviewInfo", byte[].class);
    public static final CaptureResult.Key<MeteringRectangle[]> CONTROL_BOKEH_FOCUSED_RECTS =
            new CaptureResult.Key<>("samsung.android.control.bokehFocusedRects", MeteringRectangle[].class);
    public static final CaptureResult.Key<Integer> CONTROL_BOKEH_RELIGHT_LEVEL =
            new CaptureResult.Key<>("samsung.android.control.bokehRelightLevel", Integer.class);
    public static final CaptureResult.Key<int[]> CONTROL_BOKEH_SPECIAL_EFFECT_INFO =
            new CaptureResult.Key<>("samsung.android.control.bokehSpecialEffectInfo", int[].class);
    public static final CaptureResult.Key<Integer> CONTROL_BOKEH_STATE =
            new CaptureResult.Key<>("samsung.android.control.bokehState", Integer.class);
    /**
     * One of three String keys in this class, with CONTROL_RUNNING_PHYSICAL_ID and
     * JPEG_IMAGE_UNIQUE_ID. The value is returned as is, with no trimming or parsing here.
     */
    public static final CaptureResult.Key<String> CONTROL_BRAND_NAME =
            new CaptureResult.Key<>("samsung.android.control.brandName", String.class);
    public static final CaptureResult.Key<Integer> CONTROL_BRIGHTNESS_VALUE =
            new CaptureResult.Key<>("samsung.android.control.brightnessValue", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_BURST_SHOT_FPS =
            new CaptureResult.Key<>("samsung.android.control.burstShotFps", Integer.class);
    /**
     * CONTROL_CAMERA_CLIENT and CONTROL_CAMERA_CLIENT_HINT are different tag names, so reading one
     * never yields the other's value.
     */
    public static final CaptureResult.Key<Integer> CONTROL_CAMERA_CLIENT =
            new CaptureResult.Key<>("samsung.android.control.cameraClient", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_CAMERA_CLIENT_HINT =
            new CaptureResult.Key<>("samsung.android.control.cameraClientHint", Integer.class);
    public static final CaptureResult.Key<byte[]> CONTROL_CAMERA_RUNNING_DEBUG_INFO =
            new CaptureResult.Key<>("samsung.android.control.cameraRunningDebugInfo", byte[].class);
    public static final CaptureResult.Key<Integer> CONTROL_CAMERA_TYPE =
            new CaptureResult.Key<>("samsung.android.control.cameraType", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_CAPTURE_HINT =
            new CaptureResult.Key<>("samsung.android.control.captureHint", Integer.class);
    /**
     * This physical id is an Integer, while CONTROL_RUNNING_PHYSICAL_ID is a String. Comparing
     * them needs an explicit conversion; Integer.equals on a String is always false.
     */
    public static final CaptureResult.Key<Integer> CONTROL_CAPTURE_PHYSICAL_ID =
            new CaptureResult.Key<>("samsung.android.control.capturePhysicalId", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_COLOR_SPACE_MODE =
            new CaptureResult.Key<>("samsung.android.control.colorSpaceMode", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_COLOR_TEMPERATURE =
            new CaptureResult.Key<>("samsung.android.control.colorTemperature", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_COMPOSITION_GUIDE_MODE =
            new CaptureResult.Key<>("samsung.android.control.compositionGuideMode", Integer.class);
    /**
     * The only float[] key here; its length is not fixed by the key.
     */
    public static final CaptureResult.Key<float[]> CONTROL_COMPOSITION_GUIDE_RESULT =
            new CaptureResult.Key<>("samsung.android.control.compositionGuideResult", float[].class);
    public static final CaptureResult.Key<Integer> CONTROL_COMPOSITION_GUIDE_STATUS =
            new CaptureResult.Key<>("samsung.android.control.compositionGuideStatus", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_COMPOSITION_GUIDE_TRIGGER =
            new CaptureResult.Key<>("samsung.android.control.compositionGuideTrigger", Integer.class);
    /**
     * Long keys unbox to long with the same risk: long s = get(result, CONTROL_DEVICE_STATE)
     * throws NullPointerException when the tag is absent.
     */
    public static final CaptureResult.Key<Long> CONTROL_DEVICE_STATE =
            new CaptureResult.Key<>("samsung.android.control.deviceState", Long.class);
    /**
     * DOF multi data and DOF multi info are two int[] tags read separately. Callers that pair
     * their elements should check both arrays for null and length first.
     */
    public static final CaptureResult.Key<int[]> CONTROL_DOF_MULTI_DATA =
            new CaptureResult.Key<>("samsung.android.control.dofMultiData", int[].class);
    public static final CaptureResult.Key<int[]> CONTROL_DOF_MULTI_INFO =
            new CaptureResult.Key<>("samsung.android.control.dofMultiInfo", int[].class);
    /**
     * Boolean keys have three outcomes: TRUE, FALSE and null. Boolean.TRUE.equals(get(result,
     * CONTROL_DUAL_CAMERA_DISABLE)) folds null into false, while unboxing null throws
     * NullPointerException.
     */
    public static final CaptureResult.Key<Boolean> CONTROL_DUAL_CAMERA_DISABLE =
            new CaptureResult.Key<>("samsung.android.control.dualCameraDisable", Boolean.class);
    /**
     * The dynamic-shot family mixes types: the device info is a Long, while duration, condition,
     * extra info and hint are Integer.
     */
    public static final CaptureResult.Key<Integer> CONTROL_DYNAMIC_SHOT_CAPTURE_DURATION =
            new CaptureResult.Key<>("samsung.android.control.dynamicShotCaptureDuration", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_DYNAMIC_SHOT_CONDITION =
            new CaptureResult.Key<>("samsung.android.control.dynamicShotCondition", Integer.class);
    public static final CaptureResult.Key<Long> CONTROL_DYNAMIC_SHOT_DEVICE_INFO =
            new CaptureResult.Key<>("samsung.android.control.dynamicShotDeviceInfo", Long.class);
    public static final CaptureResult.Key<Integer> CONTROL_DYNAMIC_SHOT_EXTRA_INFO =
            new CaptureResult.Key<>("samsung.android.control.dynamicShotExtraInfo", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_DYNAMIC_SHOT_HINT =
            new CaptureResult.Key<>("samsung.android.control.dynamicShotHint", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_EVENT_FINDER_MODE =
            new CaptureResult.Key<>("samsung.android.control.eventFinderMode", Integer.class);
    /**
     * The event-finder mode is an Integer, but its result is an opaque byte[] with no parsing
     * here.
     */
    public static final CaptureResult.Key<byte[]> CONTROL_EVENT_FINDER_RESULT =
            new CaptureResult.Key<>("samsung.android.control.eventFinderResult", byte[].class);
    public static final CaptureResult.Key<Integer> CONTROL_EV_COMPENSATION_VALUE =
            new CaptureResult.Key<>("samsung.android.control.evCompensationValue", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_EXPOSURE_TABLE =
            new CaptureResult.Key<>("samsung.android.control.exposureTable", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_EXTERNAL_DEVICE_CONNECTED =
            new CaptureResult.Key<>("samsung.android.control.externalDeviceConnected", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_FACE_TONE_WEIGHT =
            new CaptureResult.Key<>("samsung.android.control.faceToneWeight", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_FACTORY_DRAM_TEST_STATE =
            new CaptureResult.Key<>("samsung.android.control.factoryDramTestState", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_FAST_CAPTURE_OPTION =
            new CaptureResult.Key<>("samsung.android.control.fastCaptureOption", Integer.class);
    /**
     * Read as a long[] whose length the key does not fix.
     */
    public static final CaptureResult.Key<long[]> CONTROL_HAL_FRC_RESULTS =
            new CaptureResult.Key<>("samsung.android.control.halFrcResults", long[].class);
    public static final CaptureResult.Key<Integer> CONTROL_HAND_GESTURE_MODE =
            new CaptureResult.Key<>("samsung.android.control.handGestureMode", Integer.class);
    /**
     * The hand-gesture result is an int[], separate from the Integer mode above it.
     */
    public static final CaptureResult.Key<int[]> CONTROL_HAND_GESTURE_RESULT =
            new CaptureResult.Key<>("samsung.android.control.handGestureResult", int[].class);
    /**
     * Hyperlapse state and trigger are separate Integer tags, so one may be present without the
     * other.
     */
    public static final CaptureResult.Key<Integer> CONTROL_HYPERLAPSE_STATE =
            new CaptureResult.Key<>("samsung.android.control.hyperlapseState", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_HYPERLAPSE_TRIGGER =
            new CaptureResult.Key<>("samsung.android.control.hyperlapseTrigger", Integer.class);
    /**
     * Float keys unbox to float only when non-null. This ratio is a vendor tag and is not the
     * framework's own zoom-ratio result key.
     */
    public static final CaptureResult.Key<Float> CONTROL_INITIAL_ZOOM_RATIO =
            new CaptureResult.Key<>("samsung.android.control.initialZoomRatio", Float.class);
    /**
     * Raw tuning bytes for RAW output, returned unparsed.
     */
    public static final CaptureResult.Key<byte[]> CONTROL_ISP_TUNING_META_FOR_RAW =
            new CaptureResult.Key<>("samsung.android.control.ispTuningMetaForRaw", byte[].class);
    /**
     * A Long timestamp, independent of SENSOR_TIMESTAMP and CONTROL_SUB_STREAM_TIMESTAMP, which
     * are different tags.
     */
    public static final CaptureResult.Key<Long> CONTROL_LATEST_PREVIEW_TIMESTAMP =
            new CaptureResult.Key<>("samsung.android.control.latestPreviewTimestamp", Long.class);
    public static final CaptureResult.Key<Boolean> CONTROL_LENS_DIRTY_DETECT =
            new CaptureResult.Key<>("samsung.android.control.lensDirtyDetect", Boolean.class);
    public static final CaptureResult.Key<Integer> CONTROL_LENS_DISTORTION_CORRECTION_MODE =
            new CaptureResult.Key<>("samsung.android.control.lensDistortionCorrectionMode", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_LENS_SUGGESTION =
            new CaptureResult.Key<>("samsung.android.control.lensSuggestion", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_LIGHT_CONDITION =
            new CaptureResult.Key<>("samsung.android.control.lightCondition", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_LIGHT_CONDITION_ENABLE_MODE =
            new CaptureResult.Key<>("samsung.android.control.lightConditionEnableMode", Integer.class);
    /**
     * Live HDR mode and state are separate Integer tags.
     */
    public static final CaptureResult.Key<Integer> CONTROL_LIVE_HDR_MODE =
            new CaptureResult.Key<>("samsung.android.control.liveHdrMode", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_LIVE_HDR_STATE =
            new CaptureResult.Key<>("samsung.android.control.liveHdrState", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_METERING_MODE =
            new CaptureResult.Key<>("samsung.android.control.meteringMode", Integer.class);
    /**
     * The multiview crop ROI is reported as MeteringRectangle[], so each crop carries a weight
     * field besides its bounds.
     */
    public static final CaptureResult.Key<MeteringRectangle[]> CONTROL_MULTIVIEW_CROP_ROI =
            new CaptureResult.Key<>("samsung.android.control.multiviewCropRoi", MeteringRectangle[].class);
    public static final CaptureResult.Key<Integer> CONTROL_MULTI_AF_MODE =
            new CaptureResult.Key<>("samsung.android.control.multiAfMode", Integer.class);
    /**
     * A byte[] list, distinct from SENSOR_MULTI_FRAME_EV, which is a single Integer under the
     * sensor section.
     */
    public static final CaptureResult.Key<byte[]> CONTROL_MULTI_FRAME_EV_LIST =
            new CaptureResult.Key<>("samsung.android.control.multiFrameEvList", byte[].class);
    public static final CaptureResult.Key<MeteringRectangle[]> CONTROL_NATURAL_BLUR_MANUAL_TRACKING_REGIONS =
            new CaptureResult.Key<>("samsung.android.control.naturalBlurManualTrackingRegions", MeteringRectangle[].class);
    public static final CaptureResult.Key<MeteringRectangle[]> CONTROL_NATURAL_BLUR_TRACKING_REGIONS =
            new CaptureResult.Key<>("samsung.android.control.naturalBlurTrackingRegions", MeteringRectangle[].class);
    public static final CaptureResult.Key<Integer> CONTROL_NATURAL_BLUR_TRACKING_STATE =
            new CaptureResult.Key<>("samsung.android.control.naturalBlurTrackingState", Integer.class);
    /**
     * The noise index is read as a Float; test it for null before unboxing.
     */
    public static final CaptureResult.Key<Float> CONTROL_NOISE_INDEX =
            new CaptureResult.Key<>("samsung.android.control.noiseIndex", Float.class);
    /**
     * Both the detection result and the detection trigger are region arrays under different tag
     * names.
     */
    public static final CaptureResult.Key<MeteringRectangle[]> CONTROL_OBJECT_DETECTION_RESULT =
            new CaptureResult.Key<>("samsung.android.control.objectDetectionResult", MeteringRectangle[].class);
    public static final CaptureResult.Key<MeteringRectangle[]> CONTROL_OBJECT_DETECTION_TRIGGER =
            new CaptureResult.Key<>("samsung.android.control.objectDetectionTrigger", MeteringRectangle[].class);
    public static final CaptureResult.Key<MeteringRectangle[]> CONTROL_OBJECT_TRACKING_REGIONS =
            new CaptureResult.Key<>("samsung.android.control.objectTrackingRegions", MeteringRectangle[].class);
    public static final CaptureResult.Key<Integer> CONTROL_OBJECT_TRACKING_STATE =
            new CaptureResult.Key<>("samsung.android.control.objectTrackingState", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_OVER_HEAT_HINT =
            new CaptureResult.Key<>("samsung.android.control.overHeatHint", Integer.class);
    /**
     * Read as an Integer under the name pafMode.
     */
    public static final CaptureResult.Key<Integer> CONTROL_PAF_MODE =
            new CaptureResult.Key<>("samsung.android.control.pafMode", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_PERSONAL_PRESET_INDEX =
            new CaptureResult.Key<>("samsung.android.control.personalPresetIndex", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_RANGE_SENSOR_MODE =
            new CaptureResult.Key<>("samsung.android.control.rangeSensorMode", Integer.class);
    /**
     * The recording keys are independent. For example, if CONTROL_RECORDING_MIN_FPS gives 30 and
     * CONTROL_RECORDING_MAX_FPS gives null, a caller building an fps range has only one bound and
     * must choose its own fallback.
     */
    public static final CaptureResult.Key<Integer> CONTROL_RECORDING_DR_MODE =
            new CaptureResult.Key<>("samsung.android.control.recordingDrMode", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_RECORDING_EXTRA_MODE =
            new CaptureResult.Key<>("samsung.android.control.recordingExtraMode", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_RECORDING_MAX_FPS =
            new CaptureResult.Key<>("samsung.android.control.recordingMaxFps", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_RECORDING_MIN_FPS =
            new CaptureResult.Key<>("samsung.android.control.recordingMinFps", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_RECORDING_MOTION_MODE =
            new CaptureResult.Key<>("samsung.android.control.recordingMotionMode", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_RECORDING_MOTION_SPEED_MODE =
            new CaptureResult.Key<>("samsung.android.control.recordingMotionSpeedMode", Integer.class);
    /**
     * The suggested motion speed mode and the motion speed mode above are different tags, so the
     * suggestion can differ from or be missing beside the current value.
     */
    public static final CaptureResult.Key<Integer> CONTROL_RECORDING_SUGGESTED_MOTION_SPEED_MODE =
            new CaptureResult.Key<>("samsung.android.control.recordingSuggestedMotionSpeedMode", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_RECORDING_TRIGGER =
            new CaptureResult.Key<>("samsung.android.control.recordingTrigger", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_REF_FRAME_INDEX =
            new CaptureResult.Key<>("samsung.android.control.refFrameIndex", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_REPEATING_REQUEST_HINT =
            new CaptureResult.Key<>("samsung.android.control.repeatingRequestHint", Integer.class);
    /**
     * A Long, so the same unboxing care applies as for the other Long keys.
     */
    public static final CaptureResult.Key<Long> CONTROL_REQUEST_BUILD_NUMBER =
            new CaptureResult.Key<>("samsung.android.control.requestBuildNumber", Long.class);
    public static final CaptureResult.Key<Integer> CONTROL_REQUEST_HINT =
            new CaptureResult.Key<>("samsung.android.control.requestHint", Integer.class);
    /**
     * A String physical id; see CONTROL_CAPTURE_PHYSICAL_ID, which is an Integer.
     */
    public static final CaptureResult.Key<String> CONTROL_RUNNING_PHYSICAL_ID =
            new CaptureResult.Key<>("samsung.android.control.runningPhysicalId", String.class);
    /**
     * Scene detection info arrives as long[], not int[], so elements are 64-bit.
     */
    public static final CaptureResult.Key<long[]> CONTROL_SCENE_DETECTION_INFO =
            new CaptureResult.Key<>("samsung.android.control.sceneDetectionInfo", long[].class);
    public static final CaptureResult.Key<Integer> CONTROL_SHOOTING_MODE =
            new CaptureResult.Key<>("samsung.android.control.shootingMode", Integer.class);
    public static final CaptureResult.Key<Boolean> CONTROL_SHUTTER_NOTIFICATION =
            new CaptureResult.Key<>("samsung.android.control.shutterNotification", Boolean.class);
    /**
     * The image-quality policy is a Long; its bits are not interpreted in this class.
     */
    public static final CaptureResult.Key<Long> CONTROL_SPECIAL_IMAGE_QUALITY_POLICY =
            new CaptureResult.Key<>("samsung.android.control.specialImageQualityPolicy", Long.class);
    /**
     * CONTROL_SSM_SHOT_MODE and CONTROL_SSRM_HINT are separate Integer tags whose names differ by
     * one letter; pick the constant with care.
     */
    public static final CaptureResult.Key<Integer> CONTROL_SSM_SHOT_MODE =
            new CaptureResult.Key<>("samsung.android.control.ssmShotMode", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_SSRM_HINT =
            new CaptureResult.Key<>("samsung.android.control.ssrmHint", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_STILL_CAPTURE_ANALYSIS =
            new CaptureResult.Key<>("samsung.android.control.stillCaptureAnalysis", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_STILL_CAPTURE_PROGRESS =
            new CaptureResult.Key<>("samsung.android.control.stillCaptureProgress", Integer.class);
    /**
     * A Long timestamp kept under its own tag, separate from the sensor-section timestamp.
     */
    public static final CaptureResult.Key<Long> CONTROL_SUB_STREAM_TIMESTAMP =
            new CaptureResult.Key<>("samsung.android.control.subStreamTimestamp", Long.class);
    /**
     * Sun detection info is an int[] whose length is set by the frame, not by the key.
     */
    public static final CaptureResult.Key<int[]> CONTROL_SUN_DETECTION_INFO =
            new CaptureResult.Key<>("samsung.android.control.sunDetectionInfo", int[].class);
    public static final CaptureResult.Key<Integer> CONTROL_SUPER_NIGHT_SHOT_MODE =
            new CaptureResult.Key<>("samsung.android.control.superNightShotMode", Integer.class);
    /**
     * The super-slow-motion family has regions as MeteringRectangle[] plus Integer mode, state and
     * trigger, each read on its own.
     */
    public static final CaptureResult.Key<MeteringRectangle[]> CONTROL_SUPER_SLOW_MOTION_AUTO_DETECT_REGIONS =
            new CaptureResult.Key<>("samsung.android.control.superSlowMotionAutoDetectRegions", MeteringRectangle[].class);
    public static final CaptureResult.Key<Integer> CONTROL_SUPER_SLOW_MOTION_MODE =
            new CaptureResult.Key<>("samsung.android.control.superSlowMotionMode", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_SUPER_SLOW_MOTION_STATE =
            new CaptureResult.Key<>("samsung.android.control.superSlowMotionState", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_SUPER_SLOW_MOTION_TRIGGER =
            new CaptureResult.Key<>("samsung.android.control.superSlowMotionTrigger", Integer.class);
    public static final CaptureResult.Key<Boolean> CONTROL_SW_SUPER_VIDEO_STABILIZATION =
            new CaptureResult.Key<>("samsung.android.control.swSuperVideoStabilization", Boolean.class);
    /**
     * The only Byte key in this class, while its sibling CONTROL_SW_SUPER_VIDEO_STABILIZATION is a
     * Boolean, so the two are not read the same way.
     */
    public static final CaptureResult.Key<Byte> CONTROL_SW_VIDEO_STABILIZATION =
            new CaptureResult.Key<>("samsung.android.control.swVideoStabilization", Byte.class);
    public static final CaptureResult.Key<Integer> CONTROL_TOUCH_AE_STATE =
            new CaptureResult.Key<>("samsung.android.control.touchAeState", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_TRANSIENT_ACTION =
            new CaptureResult.Key<>("samsung.android.control.transientAction", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_TRANSIENT_CAPTURE_ACTION =
            new CaptureResult.Key<>("samsung.android.control.transientCaptureAction", Integer.class);
    /**
     * This enable mode lives in the control section, unlike the UNIHAL_ keys at the end, which use
     * the samsung.android.unihal section.
     */
    public static final CaptureResult.Key<Integer> CONTROL_UNIHAL_ENABLE_MODE =
            new CaptureResult.Key<>("samsung.android.control.unihalEnableMode", Integer.class);
    public static final CaptureResult.Key<Boolean> CONTROL_VIDEO_BEAUTY_FACE =
            new CaptureResult.Key<>("samsung.android.control.videoBeautyFace", Boolean.class);
    public static final CaptureResult.Key<Integer> CONTROL_WB_LEVEL =
            new CaptureResult.Key<>("samsung.android.control.wbLevel", Integer.class);
    /**
     * The zoom-jump target ratio is a Float; test it for null before using it as a float.
     */
    public static final CaptureResult.Key<Float> CONTROL_ZOOM_JUMP_TARGET_RATIO =
            new CaptureResult.Key<>("samsung.android.control.zoomJumpTargetRatio", Float.class);
    /**
     * Zoom-lock state and trigger are separate Integer tags.
     */
    public static final CaptureResult.Key<Integer> CONTROL_ZOOM_LOCK_STATE =
            new CaptureResult.Key<>("samsung.android.control.zoomLockState", Integer.class);
    public static final CaptureResult.Key<Integer> CONTROL_ZOOM_LOCK_TRIGGER =
            new CaptureResult.Key<>("samsung.android.control.zoomLockTrigger", Integer.class);
    /**
     * The depth section holds an Integer filter type and an int[] info array.
     */
    public static final CaptureResult.Key<Integer> DEPTH_FILTER_TYPE =
            new CaptureResult.Key<>("samsung.android.depth.filterType", Integer.class);
    public static final CaptureResult.Key<int[]> DEPTH_INFO =
            new CaptureResult.Key<>("samsung.android.depth.info", int[].class);
    /**
     * A vendor tag named samsung.android.edge.mode. It is a different key from the framework's
     * CaptureResult.EDGE_MODE, so neither read returns the other's value.
     */
    public static final CaptureResult.Key<Integer> EDGE_MODE =
            new CaptureResult.Key<>("samsung.android.edge.mode", Integer.class);
    /**
     * APP4 and APP5 debug info are two byte[] tags returned unparsed.
     */
    public static final CaptureResult.Key<byte[]> JPEG_IMAGE_DEBUG_INFO_APP4 =
            new CaptureResult.Key<>("samsung.android.jpeg.imageDebugInfoApp4", byte[].class);
    public static final CaptureResult.Key<byte[]> JPEG_IMAGE_DEBUG_INFO_APP5 =
            new CaptureResult.Key<>("samsung.android.jpeg.imageDebugInfoApp5", byte[].class);
    /**
     * The image unique id is a String returned as is.
     */
    public static final CaptureResult.Key<String> JPEG_IMAGE_UNIQUE_ID =
            new CaptureResult.Key<>("samsung.android.jpeg.imageUniqueId", String.class);
    /**
     * The focus lens position and its stall variant are two Integer tags, each possibly null on
     * its own.
     */
    public static final CaptureResult.Key<Integer> LENS_FOCUS_LENS_POS =
            new CaptureResult.Key<>("samsung.android.lens.focusLensPos", Integer.class);
    public static final CaptureResult.Key<Integer> LENS_FOCUS_LENS_POS_STALL =
            new CaptureResult.Key<>("samsung.android.lens.focusLensPosStall", Integer.class);
    /**
     * The LENS_INFO_ keys use the nested samsung.android.lens.info section in their tag names.
     */
    public static final CaptureResult.Key<int[]> LENS_INFO_CURRENT_INFO =
            new CaptureResult.Key<>("samsung.android.lens.info.currentInfo", int[].class);
    public static final CaptureResult.Key<Integer> LENS_INFO_FOCAL_LENGTH_IN_35MM_FILM =
            new CaptureResult.Key<>("samsung.android.lens.info.focalLengthIn35mmFilm", Integer.class);
    public static final CaptureResult.Key<Integer> LENS_OPTICAL_STABILIZATION_OPERATION_MODE =
            new CaptureResult.Key<>("samsung.android.lens.opticalStabilizationOperationMode", Integer.class);
    /**
     * One of three Rect keys, all in the scaler section.
     */
    public static final CaptureResult.Key<Rect> SCALER_BASE_IMAGE_COORDINATES =
            new CaptureResult.Key<>("samsung.android.scaler.baseImageCoordinates", Rect.class);
    /**
     * Named samsung.android.scaler.cropRegion, so it is not the framework's
     * CaptureResult.SCALER_CROP_REGION; code that needs one must read that exact key.
     */
    public static final CaptureResult.Key<Rect> SCALER_CROP_REGION =
            new CaptureResult.Key<>("samsung.android.scaler.cropRegion", Rect.class);
    /**
     * SCALER_FLIP_MODE and SENSOR_SENSOR_FLIP_MODE are different tags in different sections.
     */
    public static final CaptureResult.Key<Integer> SCALER_FLIP_MODE =
            new CaptureResult.Key<>("samsung.android.scaler.flipMode", Integer.class);
    public static final CaptureResult.Key<Rect> SCALER_VALID_IMAGE_REGION =
            new CaptureResult.Key<>("samsung.android.scaler.validImageRegion", Rect.class);
    /**
     * The scaler zoom ratio is a Float vendor tag, read separately from CONTROL_INITIAL_ZOOM_RATIO
     * and CONTROL_ZOOM_JUMP_TARGET_RATIO.
     */
    public static final CaptureResult.Key<Float> SCALER_ZOOM_RATIO =
            new CaptureResult.Key<>("samsung.android.scaler.zoomRatio", Float.class);
    /**
     * The sensor-section keys from here to SENSOR_WDR_SENSITIVITY mix Integer, int[], Long and
     * long[].
     */
    public static final CaptureResult.Key<Integer> SENSOR_CAPTURE_EV =
            new CaptureResult.Key<>("samsung.android.sensor.captureEv", Integer.class);
    public static final CaptureResult.Key<Integer> SENSOR_CAPTURE_TOTAL_GAIN =
            new CaptureResult.Key<>("samsung.android.sensor.captureTotalGain", Integer.class);
    public static final CaptureResult.Key<Integer> SENSOR_DRC_RATIO =
            new CaptureResult.Key<>("samsung.android.sensor.drcRatio", Integer.class);
    public static final CaptureResult.Key<Integer> SENSOR_GYRO_STATE =
            new CaptureResult.Key<>("samsung.android.sensor.gyroState", Integer.class);
    /**
     * A single Integer, unlike CONTROL_MULTI_FRAME_EV_LIST, which is a byte[].
     */
    public static final CaptureResult.Key<Integer> SENSOR_MULTI_FRAME_EV =
            new CaptureResult.Key<>("samsung.android.sensor.multiFrameEv", Integer.class);
    public static final CaptureResult.Key<Integer> SENSOR_MULTI_LUMINANCES =
            new CaptureResult.Key<>("samsung.android.sensor.multiLuminances", Integer.class);
    public static final CaptureResult.Key<Integer> SENSOR_PHOTO_DIODE_MONITORING_VALUE =
            new CaptureResult.Key<>("samsung.android.sensor.photoDiodeMonitoringValue", Integer.class);
    /**
     * The doubled word is in the constant only; the tag name is sensor.sensorFlipMode.
     */
    public static final CaptureResult.Key<Integer> SENSOR_SENSOR_FLIP_MODE =
            new CaptureResult.Key<>("samsung.android.sensor.sensorFlipMode", Integer.class);
    /**
     * Single luminance and multi luminances are both plain Integer tags, not arrays.
     */
    public static final CaptureResult.Key<Integer> SENSOR_SINGLE_LUMINANCE =
            new CaptureResult.Key<>("samsung.android.sensor.singleLuminance", Integer.class);
    /**
     * The SSHDR EV values arrive as an int[] of unfixed length.
     */
    public static final CaptureResult.Key<int[]> SENSOR_SSHDR_EV =
            new CaptureResult.Key<>("samsung.android.sensor.sshdrEv", int[].class);
    public static final CaptureResult.Key<Integer> SENSOR_STREAM_TYPE =
            new CaptureResult.Key<>("samsung.android.sensor.streamType", Integer.class);
    /**
     * Named samsung.android.sensor.timestamp, so it is distinct from the framework's
     * CaptureResult.SENSOR_TIMESTAMP.
     */
    public static final CaptureResult.Key<Long> SENSOR_TIMESTAMP =
            new CaptureResult.Key<>("samsung.android.sensor.timestamp", Long.class);
    /**
     * The WDR exposure times are long[] and the WDR sensitivities are int[]. Code that pairs them
     * by index should check both for null and equal length.
     */
    public static final CaptureResult.Key<long[]> SENSOR_WDR_EXPOSURE_TIME =
            new CaptureResult.Key<>("samsung.android.sensor.wdrExposureTime", long[].class);
    public static final CaptureResult.Key<int[]> SENSOR_WDR_SENSITIVITY =
            new CaptureResult.Key<>("samsung.android.sensor.wdrSensitivity", int[].class);
    /**
     * The tag segment begins with a digit, which a Java identifier cannot, so the constant is
     * prefixed with STATISTICS_.
     */
    public static final CaptureResult.Key<int[]> STATISTICS_3A_EXTRA_INFO =
            new CaptureResult.Key<>("samsung.android.statistics.3aExtraInfo", int[].class);
    public static final CaptureResult.Key<int[]> STATISTICS_SPECIAL_SCENE_AE =
            new CaptureResult.Key<>("samsung.android.statistics.specialSceneAe", int[].class);
    /**
     * All nine UNIHAL_ keys from here to the end are Integer values under the
     * samsung.android.unihal section.
     */
    public static final CaptureResult.Key<Integer> UNIHAL_VIDEO_AUTO_FRAMING_MODE =
            new CaptureResult.Key<>("samsung.android.unihal.videoAutoFramingMode", Integer.class);
    public static final CaptureResult.Key<Integer> UNIHAL_VIDEO_BEAUTY_LEVEL =
            new CaptureResult.Key<>("samsung.android.unihal.videoBeautyLevel", Integer.class);
    public static final CaptureResult.Key<Integer> UNIHAL_VIDEO_BOKEH_LEVEL =
            new CaptureResult.Key<>("samsung.android.unihal.videoBokehLevel", Integer.class);
    public static final CaptureResult.Key<Integer> UNIHAL_VIDEO_BOKEH_MODE =
            new CaptureResult.Key<>("samsung.android.unihal.videoBokehMode", Integer.class);
    public static final CaptureResult.Key<Integer> UNIHAL_VIDEO_MODE =
            new CaptureResult.Key<>("samsung.android.unihal.videoMode", Integer.class);
    /**
     * The segmentation keys cover background image count, blur level, mode and RGB value as
     * separate tags.
     */
    public static final CaptureResult.Key<Integer> UNIHAL_VIDEO_SEGMENTATION_BG_IMG_NUM =
            new CaptureResult.Key<>("samsung.android.unihal.videoSegmentationBgImgNum", Integer.class);
    public static final CaptureResult.Key<Integer> UNIHAL_VIDEO_SEGMENTATION_BLUR_LEVEL =
            new CaptureResult.Key<>("samsung.android.unihal.videoSegmentationBlurLevel", Integer.class);
    public static final CaptureResult.Key<Integer> UNIHAL_VIDEO_SEGMENTATION_MODE =
            new CaptureResult.Key<>("samsung.android.unihal.videoSegmentationMode", Integer.class);
    public static final CaptureResult.Key<Integer> UNIHAL_VIDEO_SEGMENTATION_RGB_VALUE =
            new CaptureResult.Key<>("samsung.android.unihal.videoSegmentationRgbValue", Integer.class);
    /**
     * The last key; add new ones with a matching tag name and class, or reads of them end in the
     * IllegalArgumentException branch of get.
     */
    public static final CaptureResult.Key<Integer> UNIHAL_VIDEO_VDIS_MODE =
            new CaptureResult.Key<>("samsung.android.unihal.videoVdisMode", Integer.class);

    /**
     * The private constructor stops instantiation, so the class serves only as a holder for static
     * keys and the static helper.
     */
    private SemCaptureResult() {
    }

    /**
     * The value of a key in the result; null when the result is null or does not hold the key.
     */
    public static <T> T get(CaptureResult result, CaptureResult.Key<T> key) {
        // A null result is answered before result.get is touched, so get(null, EDGE_MODE) returns
        // null without looking at the key.
        if (result == null) {
            return null;
        }
        // Only IllegalArgumentException is caught; any other runtime exception from result.get
        // reaches the caller.
        try {
            // T is inferred from the key, so get(result, SENSOR_TIMESTAMP) yields a Long with no
            // cast. A tag the camera defines but did not set in this frame gives null here.
            return result.get(key);
        } catch (IllegalArgumentException e) {
            // The camera does not define this vendor key.
            return null;
        }
    }
}
