/*
 * Declares Samsung vendor keys for capture requests, each a CaptureRequest.Key that pairs a
 * samsung.android. tag name with its value class. Static helpers read and write these keys on
 * request builders. Builders sit in maps keyed by a Pair of camera id and a set of physical camera
 * ids, where a null set marks a camera's logical builder. A read by camera id goes only to that
 * logical builder. A write by camera id reaches every builder of the camera, plus each physical
 * camera listed in its key. An IllegalArgumentException from the framework is caught: reads then
 * give null, and writes log a warning.
 */
package com.samsung.android.camera.core2.local.vendorkey;

import android.hardware.camera2.CaptureRequest;
import android.util.Pair;
import android.graphics.Rect;
import android.hardware.camera2.params.BlackLevelPattern;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.Size;

import com.samsung.android.camera.core2.util.CLog;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Samsung vendor keys of capture requests, and helpers that read and write them on request
 * builders. Builders are kept in maps keyed by (camera id, physical camera ids or null).
 */
public final class SemCaptureRequest {
    /**
     * Logging tag for the warning set emits when the builder rejects a key.
     */
    private static final CLog.Tag TAG = new CLog.Tag("SemCaptureRequest");

    /**
     * The tag string decides which setting a request carries, and the field name only mirrors it.
     * The class argument fixes the type T that get returns and that set demands for its value.
     */
    public static final CaptureRequest.Key<Integer> CONTROL_ADAPTIVE_LENS_MODE =
            new CaptureRequest.Key<>("samsung.android.control.adaptiveLensMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_AE_EXTRA_MODE =
            new CaptureRequest.Key<>("samsung.android.control.aeExtraMode", Integer.class);
    /**
     * Array-typed keys like this MeteringRectangle[] one are written as a single value. set puts
     * that same value on the logical request and on each listed physical camera.
     */
    public static final CaptureRequest.Key<MeteringRectangle[]> CONTROL_AUTO_FRAMING_MANUAL_TRACKING_REGIONS =
            new CaptureRequest.Key<>("samsung.android.control.autoFramingManualTrackingRegions", MeteringRectangle[].class);
    public static final CaptureRequest.Key<Integer> CONTROL_BEAUTY_FACE_RETOUCH_LEVEL =
            new CaptureRequest.Key<>("samsung.android.control.beautyFaceRetouchLevel", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_BEAUTY_FACE_SKIN_COLOR =
            new CaptureRequest.Key<>("samsung.android.control.beautyFaceSkinColor", Integer.class);
    /**
     * The int array is passed to the builder as given, and this class checks neither its length
     * nor its entries.
     */
    public static final CaptureRequest.Key<int[]> CONTROL_BODY_BEAUTY_PARAMETERS =
            new CaptureRequest.Key<>("samsung.android.control.bodyBeautyParameters", int[].class);
    public static final CaptureRequest.Key<Integer> CONTROL_BOKEH_BLUR_STRENGTH =
            new CaptureRequest.Key<>("samsung.android.control.bokehBlurStrength", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_BOKEH_RELIGHT_LEVEL =
            new CaptureRequest.Key<>("samsung.android.control.bokehRelightLevel", Integer.class);
    public static final CaptureRequest.Key<int[]> CONTROL_BOKEH_SPECIAL_EFFECT_INFO =
            new CaptureRequest.Key<>("samsung.android.control.bokehSpecialEffectInfo", int[].class);
    /**
     * A String value, for which get returns null both when the key is unset and when the lookup is
     * rejected.
     */
    public static final CaptureRequest.Key<String> CONTROL_BRAND_NAME =
            new CaptureRequest.Key<>("samsung.android.control.brandName", String.class);
    public static final CaptureRequest.Key<Integer> CONTROL_BURST_SHOT_FPS =
            new CaptureRequest.Key<>("samsung.android.control.burstShotFps", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_CAMERA_CLIENT =
            new CaptureRequest.Key<>("samsung.android.control.cameraClient", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_CAMERA_CLIENT_HINT =
            new CaptureRequest.Key<>("samsung.android.control.cameraClientHint", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_CAPTURE_HINT =
            new CaptureRequest.Key<>("samsung.android.control.captureHint", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_CAPTURE_PHYSICAL_ID =
            new CaptureRequest.Key<>("samsung.android.control.capturePhysicalId", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_COLOR_SPACE_MODE =
            new CaptureRequest.Key<>("samsung.android.control.colorSpaceMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_COLOR_TEMPERATURE =
            new CaptureRequest.Key<>("samsung.android.control.colorTemperature", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_COMPOSITION_GUIDE_MODE =
            new CaptureRequest.Key<>("samsung.android.control.compositionGuideMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_COMPOSITION_GUIDE_TRIGGER =
            new CaptureRequest.Key<>("samsung.android.control.compositionGuideTrigger", Integer.class);
    /**
     * A boxed Boolean whose read may be null, so it needs a null check before unboxing.
     */
    public static final CaptureRequest.Key<Boolean> CONTROL_DUAL_CAMERA_DISABLE =
            new CaptureRequest.Key<>("samsung.android.control.dualCameraDisable", Boolean.class);
    /**
     * T is inferred from the key as Long, so writing this key needs a long value such as 5L. A
     * plain int literal does not compile as the value argument of set, because int boxes to
     * Integer.
     */
    public static final CaptureRequest.Key<Long> CONTROL_DYNAMIC_SHOT_DEVICE_INFO =
            new CaptureRequest.Key<>("samsung.android.control.dynamicShotDeviceInfo", Long.class);
    public static final CaptureRequest.Key<Integer> CONTROL_DYNAMIC_SHOT_EXTRA_INFO =
            new CaptureRequest.Key<>("samsung.android.control.dynamicShotExtraInfo", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_DYNAMIC_SHOT_HINT =
            new CaptureRequest.Key<>("samsung.android.control.dynamicShotHint", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_EVENT_FINDER_MODE =
            new CaptureRequest.Key<>("samsung.android.control.eventFinderMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_EXPOSURE_TABLE =
            new CaptureRequest.Key<>("samsung.android.control.exposureTable", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_EXTERNAL_DEVICE_CONNECTED =
            new CaptureRequest.Key<>("samsung.android.control.externalDeviceConnected", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_FAST_CAPTURE_OPTION =
            new CaptureRequest.Key<>("samsung.android.control.fastCaptureOption", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_HAND_GESTURE_MODE =
            new CaptureRequest.Key<>("samsung.android.control.handGestureMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_HYPERLAPSE_TRIGGER =
            new CaptureRequest.Key<>("samsung.android.control.hyperlapseTrigger", Integer.class);
    /**
     * A Float key, so a write needs a float such as 1.5f. A double literal like 1.5 does not
     * convert to Float in a method call.
     */
    public static final CaptureRequest.Key<Float> CONTROL_INITIAL_ZOOM_RATIO =
            new CaptureRequest.Key<>("samsung.android.control.initialZoomRatio", Float.class);
    public static final CaptureRequest.Key<Long> CONTROL_LATEST_PREVIEW_TIMESTAMP =
            new CaptureRequest.Key<>("samsung.android.control.latestPreviewTimestamp", Long.class);
    public static final CaptureRequest.Key<Integer> CONTROL_LENS_DISTORTION_CORRECTION_MODE =
            new CaptureRequest.Key<>("samsung.android.control.lensDistortionCorrectionMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_LIGHT_CONDITION_ENABLE_MODE =
            new CaptureRequest.Key<>("samsung.android.control.lightConditionEnableMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_LIVE_HDR_MODE =
            new CaptureRequest.Key<>("samsung.android.control.liveHdrMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_METERING_MODE =
            new CaptureRequest.Key<>("samsung.android.control.meteringMode", Integer.class);
    public static final CaptureRequest.Key<MeteringRectangle[]> CONTROL_MULTIVIEW_CROP_ROI =
            new CaptureRequest.Key<>("samsung.android.control.multiviewCropRoi", MeteringRectangle[].class);
    public static final CaptureRequest.Key<Integer> CONTROL_MULTI_AF_MODE =
            new CaptureRequest.Key<>("samsung.android.control.multiAfMode", Integer.class);
    /**
     * A raw byte array, which the helpers here pass through unchanged.
     */
    public static final CaptureRequest.Key<byte[]> CONTROL_MULTI_FRAME_EV_LIST =
            new CaptureRequest.Key<>("samsung.android.control.multiFrameEvList", byte[].class);
    public static final CaptureRequest.Key<MeteringRectangle[]> CONTROL_NATURAL_BLUR_MANUAL_TRACKING_REGIONS =
            new CaptureRequest.Key<>("samsung.android.control.naturalBlurManualTrackingRegions", MeteringRectangle[].class);
    public static final CaptureRequest.Key<MeteringRectangle[]> CONTROL_OBJECT_DETECTION_TRIGGER =
            new CaptureRequest.Key<>("samsung.android.control.objectDetectionTrigger", MeteringRectangle[].class);
    public static final CaptureRequest.Key<Integer> CONTROL_OVER_HEAT_HINT =
            new CaptureRequest.Key<>("samsung.android.control.overHeatHint", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_PAF_MODE =
            new CaptureRequest.Key<>("samsung.android.control.pafMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_PERSONAL_PRESET_INDEX =
            new CaptureRequest.Key<>("samsung.android.control.personalPresetIndex", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_RANGE_SENSOR_MODE =
            new CaptureRequest.Key<>("samsung.android.control.rangeSensorMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_RECORDING_DR_MODE =
            new CaptureRequest.Key<>("samsung.android.control.recordingDrMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_RECORDING_EXTRA_MODE =
            new CaptureRequest.Key<>("samsung.android.control.recordingExtraMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_RECORDING_MAX_FPS =
            new CaptureRequest.Key<>("samsung.android.control.recordingMaxFps", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_RECORDING_MIN_FPS =
            new CaptureRequest.Key<>("samsung.android.control.recordingMinFps", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_RECORDING_MOTION_MODE =
            new CaptureRequest.Key<>("samsung.android.control.recordingMotionMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_RECORDING_MOTION_SPEED_MODE =
            new CaptureRequest.Key<>("samsung.android.control.recordingMotionSpeedMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_RECORDING_TRIGGER =
            new CaptureRequest.Key<>("samsung.android.control.recordingTrigger", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_REPEATING_REQUEST_HINT =
            new CaptureRequest.Key<>("samsung.android.control.repeatingRequestHint", Integer.class);
    public static final CaptureRequest.Key<Long> CONTROL_REQUEST_BUILD_NUMBER =
            new CaptureRequest.Key<>("samsung.android.control.requestBuildNumber", Long.class);
    public static final CaptureRequest.Key<Integer> CONTROL_REQUEST_HINT =
            new CaptureRequest.Key<>("samsung.android.control.requestHint", Integer.class);
    /**
     * A long array, unlike the single-Long keys around it, so set needs a long[] built by the
     * caller.
     */
    public static final CaptureRequest.Key<long[]> CONTROL_SCENE_DETECTION_INFO =
            new CaptureRequest.Key<>("samsung.android.control.sceneDetectionInfo", long[].class);
    public static final CaptureRequest.Key<Integer> CONTROL_SET_BARCODE_APP =
            new CaptureRequest.Key<>("samsung.android.control.setBarcodeApp", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_SHOOTING_MODE =
            new CaptureRequest.Key<>("samsung.android.control.shootingMode", Integer.class);
    public static final CaptureRequest.Key<Long> CONTROL_SPECIAL_IMAGE_QUALITY_POLICY =
            new CaptureRequest.Key<>("samsung.android.control.specialImageQualityPolicy", Long.class);
    public static final CaptureRequest.Key<Integer> CONTROL_SSM_SHOT_MODE =
            new CaptureRequest.Key<>("samsung.android.control.ssmShotMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_SSRM_HINT =
            new CaptureRequest.Key<>("samsung.android.control.ssrmHint", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_SUPER_NIGHT_SHOT_MODE =
            new CaptureRequest.Key<>("samsung.android.control.superNightShotMode", Integer.class);
    public static final CaptureRequest.Key<MeteringRectangle[]> CONTROL_SUPER_SLOW_MOTION_AUTO_DETECT_REGIONS =
            new CaptureRequest.Key<>("samsung.android.control.superSlowMotionAutoDetectRegions", MeteringRectangle[].class);
    public static final CaptureRequest.Key<Integer> CONTROL_SUPER_SLOW_MOTION_MODE =
            new CaptureRequest.Key<>("samsung.android.control.superSlowMotionMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_SUPER_SLOW_MOTION_TRIGGER =
            new CaptureRequest.Key<>("samsung.android.control.superSlowMotionTrigger", Integer.class);
    public static final CaptureRequest.Key<Boolean> CONTROL_SW_SUPER_VIDEO_STABILIZATION =
            new CaptureRequest.Key<>("samsung.android.control.swSuperVideoStabilization", Boolean.class);
    /**
     * Unlike the Boolean key just above it, this one is a Byte, so a write needs a byte value such
     * as (byte) 1. An int literal is rejected at compile time, because int boxes to Integer, not
     * Byte.
     */
    public static final CaptureRequest.Key<Byte> CONTROL_SW_VIDEO_STABILIZATION =
            new CaptureRequest.Key<>("samsung.android.control.swVideoStabilization", Byte.class);
    public static final CaptureRequest.Key<Integer> CONTROL_TRANSIENT_ACTION =
            new CaptureRequest.Key<>("samsung.android.control.transientAction", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_TRANSIENT_CAPTURE_ACTION =
            new CaptureRequest.Key<>("samsung.android.control.transientCaptureAction", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_UNIHAL_ENABLE_MODE =
            new CaptureRequest.Key<>("samsung.android.control.unihalEnableMode", Integer.class);
    public static final CaptureRequest.Key<Boolean> CONTROL_VIDEO_BEAUTY_FACE =
            new CaptureRequest.Key<>("samsung.android.control.videoBeautyFace", Boolean.class);
    public static final CaptureRequest.Key<Integer> CONTROL_WB_LEVEL =
            new CaptureRequest.Key<>("samsung.android.control.wbLevel", Integer.class);
    /**
     * Another Float key, so the same f-suffix rule applies as for CONTROL_INITIAL_ZOOM_RATIO.
     */
    public static final CaptureRequest.Key<Float> CONTROL_ZOOM_JUMP_TARGET_RATIO =
            new CaptureRequest.Key<>("samsung.android.control.zoomJumpTargetRatio", Float.class);
    public static final CaptureRequest.Key<Integer> CONTROL_ZOOM_LOCK_TRIGGER =
            new CaptureRequest.Key<>("samsung.android.control.zoomLockTrigger", Integer.class);
    /**
     * The keys from here on live under other tag sections than control, but they are read and
     * written through the same helpers with the same rules.
     */
    public static final CaptureRequest.Key<Integer> DEPTH_FILTER_TYPE =
            new CaptureRequest.Key<>("samsung.android.depth.filterType", Integer.class);
    public static final CaptureRequest.Key<Integer> EDGE_MODE =
            new CaptureRequest.Key<>("samsung.android.edge.mode", Integer.class);
    public static final CaptureRequest.Key<Integer> LENS_FOCUS_LENS_POS =
            new CaptureRequest.Key<>("samsung.android.lens.focusLensPos", Integer.class);
    public static final CaptureRequest.Key<Integer> LENS_FOCUS_LENS_POS_STALL =
            new CaptureRequest.Key<>("samsung.android.lens.focusLensPosStall", Integer.class);
    public static final CaptureRequest.Key<Integer> LENS_OPTICAL_STABILIZATION_OPERATION_MODE =
            new CaptureRequest.Key<>("samsung.android.lens.opticalStabilizationOperationMode", Integer.class);
    public static final CaptureRequest.Key<Integer> SCALER_FLIP_MODE =
            new CaptureRequest.Key<>("samsung.android.scaler.flipMode", Integer.class);
    public static final CaptureRequest.Key<Float> SCALER_ZOOM_RATIO =
            new CaptureRequest.Key<>("samsung.android.scaler.zoomRatio", Float.class);
    /**
     * Integer-valued like most keys here: reads are boxed and null when unset, and writes accept
     * an int literal.
     */
    public static final CaptureRequest.Key<Integer> SENSOR_GAIN =
            new CaptureRequest.Key<>("samsung.android.sensor.gain", Integer.class);
    public static final CaptureRequest.Key<Integer> SENSOR_SENSOR_FLIP_MODE =
            new CaptureRequest.Key<>("samsung.android.sensor.sensorFlipMode", Integer.class);
    public static final CaptureRequest.Key<Integer> SENSOR_STREAM_TYPE =
            new CaptureRequest.Key<>("samsung.android.sensor.streamType", Integer.class);
    public static final CaptureRequest.Key<Integer> UNIHAL_VIDEO_AUTO_FRAMING_MODE =
            new CaptureRequest.Key<>("samsung.android.unihal.videoAutoFramingMode", Integer.class);
    public static final CaptureRequest.Key<Integer> UNIHAL_VIDEO_BEAUTY_LEVEL =
            new CaptureRequest.Key<>("samsung.android.unihal.videoBeautyLevel", Integer.class);
    public static final CaptureRequest.Key<Integer> UNIHAL_VIDEO_BOKEH_LEVEL =
            new CaptureRequest.Key<>("samsung.android.unihal.videoBokehLevel", Integer.class);
    public static final CaptureRequest.Key<Integer> UNIHAL_VIDEO_BOKEH_MODE =
            new CaptureRequest.Key<>("samsung.android.unihal.videoBokehMode", Integer.class);
    public static final CaptureRequest.Key<Integer> UNIHAL_VIDEO_MODE =
            new CaptureRequest.Key<>("samsung.android.unihal.videoMode", Integer.class);
    public static final CaptureRequest.Key<Integer> UNIHAL_VIDEO_SEGMENTATION_BG_IMG_NUM =
            new CaptureRequest.Key<>("samsung.android.unihal.videoSegmentationBgImgNum", Integer.class);
    public static final CaptureRequest.Key<Integer> UNIHAL_VIDEO_SEGMENTATION_BLUR_LEVEL =
            new CaptureRequest.Key<>("samsung.android.unihal.videoSegmentationBlurLevel", Integer.class);
    public static final CaptureRequest.Key<Integer> UNIHAL_VIDEO_SEGMENTATION_MODE =
            new CaptureRequest.Key<>("samsung.android.unihal.videoSegmentationMode", Integer.class);
    public static final CaptureRequest.Key<Integer> UNIHAL_VIDEO_SEGMENTATION_RGB_VALUE =
            new CaptureRequest.Key<>("samsung.android.unihal.videoSegmentationRgbValue", Integer.class);
    public static final CaptureRequest.Key<Integer> UNIHAL_VIDEO_VDIS_MODE =
            new CaptureRequest.Key<>("samsung.android.unihal.videoVdisMode", Integer.class);

    /**
     * Private, because the class only holds constants and static helpers.
     */
    private SemCaptureRequest() {
    }

    /**
     * The builder of the map stored under the key; null when there is none.
     */
    public static CaptureRequest.Builder findBuilder(Map<Pair<String, Set<String>>, CaptureRequest.Builder> builderMap,
                                                     Pair<String, Set<String>> key) {
        // A null map gives null rather than throwing. get and set then treat a null builder as
        // nothing to read or write, so the whole chain tolerates a missing map.
        if (builderMap == null) {
            return null;
        }
        // The lookup relies on Pair equality, which compares both members with Objects.equals. The
        // physical set in the key must equal the stored set in content, and a null set matches
        // only an entry stored with null. An absent entry gives null.
        return builderMap.get(key);
    }

    /**
     * The value of the key in the builder; null when it is not set or the camera does not define it.
     */
    public static <T> T get(CaptureRequest.Builder builder, CaptureRequest.Key<T> key) {
        // A null builder, such as findBuilder returns for an absent entry, reads as null.
        if (builder == null) {
            return null;
        }
        // An IllegalArgumentException from the builder lookup is mapped to null, the same value an
        // unset key gives. A null result therefore only means that no value could be read, not
        // which of the two cases happened. Other exception types are not caught.
        try {
            return builder.get(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The value of the key in the logical builder of the camera.
     */
    public static <T> T get(Map<Pair<String, Set<String>>, CaptureRequest.Builder> builderMap, String cameraId,
                            CaptureRequest.Key<T> key) {
        // The lookup key has a null physical set, so only the camera's logical builder is read.
        // Take a map with ("0", null) -> A and ("0", {"2"}) -> B. get(map, "0", key) reads A and
        // never B. It returns null when there is no ("0", null) entry, even if physical builders
        // exist.
        return get(findBuilder(builderMap, new Pair<>(cameraId, null)), key);
    }

    /**
     * Sets the key on the builder, and on each of the given physical cameras of it.
     */
    public static <T> void set(CaptureRequest.Builder builder, Set<String> physicalIds, CaptureRequest.Key<T> key,
                               T value) {
        // Nothing is written when there is no builder, so callers can pass findBuilder's result
        // straight in.
        if (builder == null) {
            return;
        }
        // The logical value is written first. If a later setPhysicalCameraKey call throws, that
        // value stays set and the remaining physical ids in the loop are skipped.
        try {
            builder.set(key, value);
            // A null set writes only the logical request, and so does an empty one. With ids
            // {"2","3"}, the same value is also written into this builder's settings for physical
            // cameras "2" and "3", in the set's iteration order.
            if (physicalIds != null) {
                for (String physicalId : physicalIds) {
                    builder.setPhysicalCameraKey(key, value, physicalId);
                }
            }
        } catch (IllegalArgumentException e) {
            // The exception is logged with the key name and its message and is not rethrown. The
            // caller is not told that the write failed or stopped part way.
            CLog.w(TAG, "set - %s is not supported: %s", key.getName(), e.getMessage());
        }
    }

    /**
     * Sets the key on every builder of the camera in the map.
     */
    public static <T> void set(Map<Pair<String, Set<String>>, CaptureRequest.Builder> builderMap, String cameraId,
                               CaptureRequest.Key<T> key, T value) {
        // A null map means there are no builders to update.
        if (builderMap == null) {
            return;
        }
        // Every entry is visited without an early exit, because one camera id can own several
        // builders, each keyed by a different physical set.
        for (Map.Entry<Pair<String, Set<String>>, CaptureRequest.Builder> entry : builderMap.entrySet()) {
            // Objects.equals lets a null cameraId match entries whose id is null. Each matching
            // builder receives its own physical set from the key. For example, take ("0", null) ->
            // A, ("0", {"2","3"}) -> B and ("1", null) -> C. set(map, "0", key, v) writes v into
            // A, into B and into B's physical cameras "2" and "3", and leaves C untouched.
            if (Objects.equals(entry.getKey().first, cameraId)) {
                set(entry.getValue(), entry.getKey().second, key, value);
            }
        }
    }
}
