/*
 * Logs one camera's capability data for diagnosis. A single static method reads a
 * CameraCharacteristics object and writes one log line per value under the tag "Dump", in three
 * labelled sections. The first section holds standard keys, the second holds
 * StreamConfigurationMap queries and the third holds vendor keys. Each value is fetched, formatted
 * and logged in place, in a fixed top-to-bottom order, and the method returns nothing and keeps no
 * state. Plain arrays go through Arrays.toString or deepToString, and encoded vendor
 * configurations go through the CamCapabilityContainer unMarshal decoders. Flat vendor arrays go
 * through ArrayUtils range converters, and byte blobs are reduced to their length.
 */
package com.samsung.android.camera.core2.capability;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.view.SurfaceHolder;

import com.samsung.android.camera.core2.CamCapabilityContainer.HighSpeedVideoStreamConfig;
import com.samsung.android.camera.core2.CamCapabilityContainer.SecStreamConfig;
import com.samsung.android.camera.core2.CamCapabilityContainer.SsmCapability;
import com.samsung.android.camera.core2.CamCapabilityContainer.StreamConfig;
import com.samsung.android.camera.core2.CamCapabilityContainer.VideoStreamConfig;
import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;
import com.samsung.android.camera.core2.util.ArrayUtils;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Arrays;

/**
 * Holds only the static dump method and no fields, so a call needs no instance and nothing carries
 * over from one camera's dump to the next.
 */
public class DumpUtils {
    /**
     * Writes every listed standard key, stream map query and vendor key for one camera to the log,
     * in three fixed sections. cameraId is only printed. All values come from the given
     * characteristics object. The method returns early if the characteristics or their stream
     * configuration map are null. Beyond that, a missing standard key prints as "null".
     */
    public static void dumpCameraCharacteristics(int cameraId, CameraCharacteristics cameraCharacteristics) {
        // A new tag is built on every call, and each line of one dump uses it, including the two
        // failure messages. That way the whole output carries the same tag, "Dump".
        CLog.Tag tag = new CLog.Tag("Dump");
        // Checked before any get call, because every line below dereferences
        // cameraCharacteristics. A null argument yields one error line and no header.
        if (cameraCharacteristics == null) {
            CLog.e(tag, "dumpCameraCharacteristics is failed, cameraCharacteristics is null");
            return;
        }
        // The stream map is fetched and checked before any output. A camera without it therefore
        // produces only an error line, even though sections 1 and 3 never touch the map.
        StreamConfigurationMap streamMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (streamMap == null) {
            CLog.e(tag, "dumpCameraCharacteristics is failed, streamConfigurationMap is null");
            return;
        }

        // The banner and the three section headers are logged with CLog.w, while each key line
        // uses CLog.i. Headers and entries therefore sit at different log levels.
        CLog.w(tag, "********** Dump CameraCharacteristics **********");

        // CameraCharacteristics.get returns null for a key the camera does not list. String
        // concatenation, Arrays.toString and Arrays.deepToString all print null as "null", so one
        // missing key in this section never stops the dump.
        CLog.w(tag, "< 1. Android CameraCharacteristics >");
        // cameraId is only echoed. Nothing checks that it matches the camera these characteristics
        // were read from.
        CLog.i(tag, "CameraID : " + cameraId);
        // The physical id set is printed through the set's own toString. For example, two ids show
        // as a bracketed list such as "[2, 3]", in the set's iteration order.
        CLog.i(tag, "PhysicalID : " + cameraCharacteristics.getPhysicalCameraIds());
        // Session keys come from the vendor helper rather than a platform getter. The result is
        // concatenated as returned, so its own toString decides the format.
        CLog.i(tag, "Samsung Session Keys " + SemCameraCharacteristics.getAvailableSessionKeys(cameraCharacteristics));
        // Concatenating an array directly would print only its type and identity hash. That is why
        // every int[] key goes through Arrays.toString, which prints the raw constants bracketed
        // and comma-separated, for example "[0, 1, 2]", not mode names.
        CLog.i(tag, "COLOR_CORRECTION_AVAILABLE_ABERRATION_MODES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.COLOR_CORRECTION_AVAILABLE_ABERRATION_MODES)));
        CLog.i(tag, "CONTROL_AE_AVAILABLE_ANTIBANDING_MODES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES)));
        CLog.i(tag, "CONTROL_AE_AVAILABLE_MODES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES)));
        // The value is a Range<Integer>[]. deepToString prints the same as toString for elements
        // that are not arrays, so two ranges appear as "[[15, 30], [30, 30]]".
        CLog.i(tag, "CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES : "
                + Arrays.deepToString(cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES)));
        // A single Range is concatenated through its own toString. For example, compensation
        // limits of -8 and 8 appear as "[-8, 8]".
        CLog.i(tag, "CONTROL_AE_COMPENSATION_RANGE : "
                + cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE));
        // The step is a Rational and prints as numerator/denominator, for example "1/6", not as a
        // decimal. Multiply it by an index from the range above to get EV.
        CLog.i(tag, "CONTROL_AE_COMPENSATION_STEP : "
                + cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP));
        // Boolean keys print "true" or "false", or "null" when the key is absent. The same holds
        // for the AWB lock flag and the flash flag further down.
        CLog.i(tag, "CONTROL_AE_LOCK_AVAILABLE : "
                + cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE));
        CLog.i(tag, "CONTROL_AF_AVAILABLE_MODES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)));
        CLog.i(tag, "CONTROL_AVAILABLE_EFFECTS : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS)));
        CLog.i(tag, "CONTROL_AVAILABLE_MODES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_MODES)));
        CLog.i(tag, "CONTROL_AVAILABLE_SCENE_MODES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES)));
        CLog.i(tag, "CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES)));
        CLog.i(tag, "CONTROL_AWB_AVAILABLE_MODES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES)));
        CLog.i(tag, "CONTROL_AWB_LOCK_AVAILABLE : "
                + cameraCharacteristics.get(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE));
        // The three region counts are Integer values concatenated directly, with no Arrays call. A
        // missing count prints "null", not 0.
        CLog.i(tag, "CONTROL_MAX_REGIONS_AE : "
                + cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE));
        CLog.i(tag, "CONTROL_MAX_REGIONS_AF : "
                + cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF));
        CLog.i(tag, "CONTROL_MAX_REGIONS_AWB : "
                + cameraCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB));
        CLog.i(tag, "CONTROL_POST_RAW_SENSITIVITY_BOOST_RANGE : "
                + cameraCharacteristics.get(CameraCharacteristics.CONTROL_POST_RAW_SENSITIVITY_BOOST_RANGE));
        CLog.i(tag, "DEPTH_DEPTH_IS_EXCLUSIVE : "
                + cameraCharacteristics.get(CameraCharacteristics.DEPTH_DEPTH_IS_EXCLUSIVE));
        CLog.i(tag, "EDGE_AVAILABLE_EDGE_MODES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.EDGE_AVAILABLE_EDGE_MODES)));
        CLog.i(tag, "FLASH_INFO_AVAILABLE : "
                + cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
        CLog.i(tag, "HOT_PIXEL_AVAILABLE_HOT_PIXEL_MODES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.HOT_PIXEL_AVAILABLE_HOT_PIXEL_MODES)));
        // Enum-like keys such as this one print the raw integer constant. Reading the log needs
        // the matching CameraMetadata constants for that key.
        CLog.i(tag, "INFO_SUPPORTED_HARDWARE_LEVEL : "
                + cameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
        // This key is a String and prints as its text, not bracketed.
        CLog.i(tag, "INFO_VERSION : "
                + cameraCharacteristics.get(CameraCharacteristics.INFO_VERSION));
        // The thumbnail sizes are a Size[], and each Size prints as width x height. Two entries
        // print as, for example, "[320x240, 640x480]".
        CLog.i(tag, "JPEG_AVAILABLE_THUMBNAIL_SIZES : "
                + Arrays.deepToString(cameraCharacteristics.get(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES)));
        // Prints the facing constant as a number, like the other enum-valued keys in this section.
        CLog.i(tag, "LENS_FACING : "
                + cameraCharacteristics.get(CameraCharacteristics.LENS_FACING));
        // Float-array lens keys print every element in stored order, as float text.
        CLog.i(tag, "LENS_INFO_AVAILABLE_APERTURES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES)));
        CLog.i(tag, "LENS_INFO_AVAILABLE_FILTER_DENSITIES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FILTER_DENSITIES)));
        CLog.i(tag, "LENS_INFO_AVAILABLE_FOCAL_LENGTHS : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)));
        CLog.i(tag, "LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION)));
        CLog.i(tag, "LENS_INFO_FOCUS_DISTANCE_CALIBRATION : "
                + cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION));
        CLog.i(tag, "LENS_INFO_HYPERFOCAL_DISTANCE : "
                + cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_HYPERFOCAL_DISTANCE));
        CLog.i(tag, "LENS_INFO_MINIMUM_FOCUS_DISTANCE : "
                + cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE));
        // Calibration, rotation and translation are float arrays. They print element by element,
        // so their fixed lengths show directly in the output.
        CLog.i(tag, "LENS_INTRINSIC_CALIBRATION : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.LENS_INTRINSIC_CALIBRATION)));
        CLog.i(tag, "LENS_POSE_REFERENCE : "
                + cameraCharacteristics.get(CameraCharacteristics.LENS_POSE_REFERENCE));
        CLog.i(tag, "LENS_POSE_ROTATION : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.LENS_POSE_ROTATION)));
        CLog.i(tag, "LENS_POSE_TRANSLATION : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.LENS_POSE_TRANSLATION)));
        CLog.i(tag, "LOGICAL_MULTI_CAMERA_SENSOR_SYNC_TYPE : "
                + cameraCharacteristics.get(CameraCharacteristics.LOGICAL_MULTI_CAMERA_SENSOR_SYNC_TYPE));
        CLog.i(tag, "NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES)));
        CLog.i(tag, "REPROCESS_MAX_CAPTURE_STALL : "
                + cameraCharacteristics.get(CameraCharacteristics.REPROCESS_MAX_CAPTURE_STALL));
        CLog.i(tag, "REQUEST_AVAILABLE_CAPABILITIES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)));
        CLog.i(tag, "REQUEST_MAX_NUM_INPUT_STREAMS : "
                + cameraCharacteristics.get(CameraCharacteristics.REQUEST_MAX_NUM_INPUT_STREAMS));
        CLog.i(tag, "REQUEST_MAX_NUM_OUTPUT_PROC : "
                + cameraCharacteristics.get(CameraCharacteristics.REQUEST_MAX_NUM_OUTPUT_PROC));
        CLog.i(tag, "REQUEST_MAX_NUM_OUTPUT_PROC_STALLING : "
                + cameraCharacteristics.get(CameraCharacteristics.REQUEST_MAX_NUM_OUTPUT_PROC_STALLING));
        CLog.i(tag, "REQUEST_MAX_NUM_OUTPUT_RAW : "
                + cameraCharacteristics.get(CameraCharacteristics.REQUEST_MAX_NUM_OUTPUT_RAW));
        CLog.i(tag, "REQUEST_PARTIAL_RESULT_COUNT : "
                + cameraCharacteristics.get(CameraCharacteristics.REQUEST_PARTIAL_RESULT_COUNT));
        CLog.i(tag, "REQUEST_PIPELINE_MAX_DEPTH : "
                + cameraCharacteristics.get(CameraCharacteristics.REQUEST_PIPELINE_MAX_DEPTH));
        CLog.i(tag, "SCALER_AVAILABLE_MAX_DIGITAL_ZOOM : "
                + cameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM));
        CLog.i(tag, "SCALER_CROPPING_TYPE : "
                + cameraCharacteristics.get(CameraCharacteristics.SCALER_CROPPING_TYPE));
        CLog.i(tag, "SENSOR_AVAILABLE_TEST_PATTERN_MODES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.SENSOR_AVAILABLE_TEST_PATTERN_MODES)));
        // Object-valued keys such as the black level pattern, the color transforms and the forward
        // matrices have no Arrays call. Their format comes from each platform type's own toString.
        CLog.i(tag, "SENSOR_BLACK_LEVEL_PATTERN : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_BLACK_LEVEL_PATTERN));
        CLog.i(tag, "SENSOR_CALIBRATION_TRANSFORM1 : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_CALIBRATION_TRANSFORM1));
        CLog.i(tag, "SENSOR_CALIBRATION_TRANSFORM2 : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_CALIBRATION_TRANSFORM2));
        CLog.i(tag, "SENSOR_COLOR_TRANSFORM1 : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_COLOR_TRANSFORM1));
        CLog.i(tag, "SENSOR_COLOR_TRANSFORM2 : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_COLOR_TRANSFORM2));
        CLog.i(tag, "SENSOR_FORWARD_MATRIX1 : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_FORWARD_MATRIX1));
        CLog.i(tag, "SENSOR_FORWARD_MATRIX2 : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_FORWARD_MATRIX2));
        // Active-array and pixel-array sizes print through Rect's or Size's toString. Compare
        // these three lines to see how the pre-correction and active areas differ.
        CLog.i(tag, "SENSOR_INFO_ACTIVE_ARRAY_SIZE : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE));
        CLog.i(tag, "SENSOR_INFO_COLOR_FILTER_ARRANGEMENT : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT));
        CLog.i(tag, "SENSOR_INFO_EXPOSURE_TIME_RANGE : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE));
        CLog.i(tag, "SENSOR_INFO_LENS_SHADING_APPLIED : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_LENS_SHADING_APPLIED));
        CLog.i(tag, "SENSOR_INFO_MAX_FRAME_DURATION : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION));
        CLog.i(tag, "SENSOR_INFO_PHYSICAL_SIZE : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE));
        CLog.i(tag, "SENSOR_INFO_PIXEL_ARRAY_SIZE : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE));
        CLog.i(tag, "SENSOR_INFO_PRE_CORRECTION_ACTIVE_ARRAY_SIZE : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PRE_CORRECTION_ACTIVE_ARRAY_SIZE));
        CLog.i(tag, "SENSOR_INFO_SENSITIVITY_RANGE : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE));
        CLog.i(tag, "SENSOR_INFO_TIMESTAMP_SOURCE : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE));
        CLog.i(tag, "SENSOR_INFO_WHITE_LEVEL : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_WHITE_LEVEL));
        CLog.i(tag, "SENSOR_MAX_ANALOG_SENSITIVITY : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_MAX_ANALOG_SENSITIVITY));
        // The optical black regions are a Rect[]. Arrays.toString is needed so each region is
        // listed instead of the array's identity.
        CLog.i(tag, "SENSOR_OPTICAL_BLACK_REGIONS : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.SENSOR_OPTICAL_BLACK_REGIONS)));
        CLog.i(tag, "SENSOR_ORIENTATION : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION));
        CLog.i(tag, "SENSOR_REFERENCE_ILLUMINANT1 : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_REFERENCE_ILLUMINANT1));
        CLog.i(tag, "SENSOR_REFERENCE_ILLUMINANT2 : "
                + cameraCharacteristics.get(CameraCharacteristics.SENSOR_REFERENCE_ILLUMINANT2));
        CLog.i(tag, "SHADING_AVAILABLE_MODES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.SHADING_AVAILABLE_MODES)));
        CLog.i(tag, "STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES)));
        CLog.i(tag, "STATISTICS_INFO_AVAILABLE_HOT_PIXEL_MAP_MODES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_HOT_PIXEL_MAP_MODES)));
        CLog.i(tag, "STATISTICS_INFO_AVAILABLE_LENS_SHADING_MAP_MODES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_LENS_SHADING_MAP_MODES)));
        CLog.i(tag, "STATISTICS_INFO_AVAILABLE_OIS_DATA_MODES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_OIS_DATA_MODES)));
        // The face count and the sync latency are Integer values printed as plain numbers.
        CLog.i(tag, "STATISTICS_INFO_MAX_FACE_COUNT : "
                + cameraCharacteristics.get(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT));
        CLog.i(tag, "SYNC_MAX_LATENCY : "
                + cameraCharacteristics.get(CameraCharacteristics.SYNC_MAX_LATENCY));
        CLog.i(tag, "TONEMAP_AVAILABLE_TONE_MAP_MODES : "
                + Arrays.toString(cameraCharacteristics.get(CameraCharacteristics.TONEMAP_AVAILABLE_TONE_MAP_MODES)));
        // This is the last standard key. Section 2 follows with no further characteristics reads.
        CLog.i(tag, "TONEMAP_MAX_CURVE_POINTS : "
                + cameraCharacteristics.get(CameraCharacteristics.TONEMAP_MAX_CURVE_POINTS));

        // This section queries only the map fetched at the top. Each getter result passes through
        // toString or deepToString, so a null result prints "null" rather than throwing.
        CLog.w(tag, "< 2. Android StreamConfigurationMap >");
        // High-resolution sizes are queried only for JPEG and YUV_420_888. Other formats listed by
        // getOutputFormats below are not expanded.
        CLog.i(tag, "getHighResolutionOutputSizes(JPEG) : "
                + Arrays.deepToString(streamMap.getHighResolutionOutputSizes(ImageFormat.JPEG)));
        CLog.i(tag, "getHighResolutionOutputSizes(YUV_420_888) : "
                + Arrays.deepToString(streamMap.getHighResolutionOutputSizes(ImageFormat.YUV_420_888)));
        // High-speed fps ranges and sizes are listed independently here. Nothing in this line
        // pairs a size with its fps range.
        CLog.i(tag, "getHighSpeedVideoFpsRanges : "
                + Arrays.deepToString(streamMap.getHighSpeedVideoFpsRanges()));
        CLog.i(tag, "getHighSpeedVideoSizes : "
                + Arrays.deepToString(streamMap.getHighSpeedVideoSizes()));
        // Input and output formats are int[] of ImageFormat codes and print as numbers, not format
        // names.
        CLog.i(tag, "getInputFormats : "
                + Arrays.toString(streamMap.getInputFormats()));
        CLog.i(tag, "getOutputFormats : "
                + Arrays.toString(streamMap.getOutputFormats()));
        // These regular output sizes are printed for the same two formats as the high-resolution
        // query above, so the lines can be compared directly.
        CLog.i(tag, "getOutputSizes(JPEG) : "
                + Arrays.deepToString(streamMap.getOutputSizes(ImageFormat.JPEG)));
        CLog.i(tag, "getOutputSizes(YUV_420_888) : "
                + Arrays.deepToString(streamMap.getOutputSizes(ImageFormat.YUV_420_888)));
        // This query takes a class instead of a format code. It lists the sizes the map reports
        // for SurfaceHolder targets.
        CLog.i(tag, "getOutputSizes(SurfaceHolder.class) : "
                + Arrays.deepToString(streamMap.getOutputSizes(SurfaceHolder.class)));

        // Every vendor key is read through SemCameraCharacteristics.get with the same
        // characteristics object. Several keys repeat names from section 1, and the vendor prefix
        // on each label keeps the two lines apart.
        CLog.w(tag, "< 3. Samsung Vendor CameraCharacteristics >");
        // Vendor mode lists use Arrays.toString like section 1, so a missing vendor key also
        // prints "null".
        CLog.i(tag, "SAMSUNG CONTROL_AE_AVAILABLE_MODES : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_AE_AVAILABLE_MODES)));
        CLog.i(tag, "SAMSUNG CONTROL_AF_AVAILABLE_MODES : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_AF_AVAILABLE_MODES)));
        CLog.i(tag, "SAMSUNG CONTROL_AVAILABLE_BURST_SHOT_FPS : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_AVAILABLE_BURST_SHOT_FPS)));
        CLog.i(tag, "SAMSUNG CONTROL_AVAILABLE_EFFECTS : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_AVAILABLE_EFFECTS)));
        // A flat vendor array is turned into a range by ArrayUtils.convertArrayToRange. The class
        // argument names the boxed element type, Integer here, and the result is concatenated
        // through its toString.
        CLog.i(tag, "SAMSUNG CONTROL_AVAILABLE_FACE_LOCK_FPS_RANGE : "
                + ArrayUtils.convertArrayToRange(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_AVAILABLE_FACE_LOCK_FPS_RANGE), Integer.class));
        CLog.i(tag, "SAMSUNG CONTROL_AVAILABLE_HAL_FRC_FPS : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_AVAILABLE_HAL_FRC_FPS)));
        // Passes Float.class, unlike the Integer ranges around it.
        CLog.i(tag, "SAMSUNG CONTROL_AVAILABLE_PHOTO_NIGHT_ZOOM_RATIO_RANGE : "
                + ArrayUtils.convertArrayToRange(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_AVAILABLE_PHOTO_NIGHT_ZOOM_RATIO_RANGE), Float.class));
        // Kept in a local rather than passed inline like its neighbours, because it must be
        // null-checked and sorted before it is printed.
        int[] availableFeatures = SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_AVAILABLE_FEATURES);
        // When the vendor key is absent, the sort is skipped and the entry prints "null", like the
        // other array entries. The sort happens in place on the array that
        // get returned. It puts the features in ascending order no matter what order the key
        // stores them in.
        if (availableFeatures != null) {
            Arrays.sort(availableFeatures);
        }
        // Prints the sorted copy. For example, a stored value of 30, 2, 17 appears as "[2, 17,
        // 30]".
        CLog.i(tag, "SAMSUNG CONTROL_AVAILABLE_FEATURES : "
                + Arrays.toString(availableFeatures));
        CLog.i(tag, "SAMSUNG CONTROL_AWB_AVAILABLE_MODES : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES)));
        CLog.i(tag, "SAMSUNG CONTROL_COLOR_SPACE_AVAILABLE_MODES : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_COLOR_SPACE_AVAILABLE_MODES)));
        CLog.i(tag, "SAMSUNG CONTROL_COLOR_TEMPERATURE_RANGE : "
                + ArrayUtils.convertArrayToRange(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_COLOR_TEMPERATURE_RANGE), Integer.class));
        // The list converter, convertArrayToRangeList, is used only for this key. Every other
        // range in this section goes through the single-range convertArrayToRange.
        CLog.i(tag, "SAMSUNG CONTROL_EFFECT_AE_AVAILABLE_TARGET_FPS_RANGES : "
                + ArrayUtils.convertArrayToRangeList(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_EFFECT_AE_AVAILABLE_TARGET_FPS_RANGES), Integer.class));
        CLog.i(tag, "SAMSUNG CONTROL_HAND_GESTURE_AVAILABLE_TYPES : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_HAND_GESTURE_AVAILABLE_TYPES)));
        CLog.i(tag, "SAMSUNG CONTROL_LENS_DISTORTION_CORRECTION_AVAILABLE_MODES : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_LENS_DISTORTION_CORRECTION_AVAILABLE_MODES)));
        CLog.i(tag, "SAMSUNG CONTROL_LIVE_HDR_AVAILABLE_MODES : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_LIVE_HDR_AVAILABLE_MODES)));
        CLog.i(tag, "SAMSUNG CONTROL_LL_HDR_EV_COMPENSATION_LIST : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_LL_HDR_EV_COMPENSATION_LIST)));
        CLog.i(tag, "SAMSUNG CONTROL_METERING_AVAILABLE_MODES : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_METERING_AVAILABLE_MODES)));
        CLog.i(tag, "SAMSUNG CONTROL_MF_HDR_EV_COMPENSATION_LIST : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_MF_HDR_EV_COMPENSATION_LIST)));
        CLog.i(tag, "SAMSUNG CONTROL_MULTI_AF_AVAILABLE_MODES : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_MULTI_AF_AVAILABLE_MODES)));
        // This is a scalar vendor value concatenated without Arrays.
        CLog.i(tag, "SAMSUNG CONTROL_PAF_AVAILABLE : "
                + SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_PAF_AVAILABLE));
        // The value is an array, so Arrays.toString lists its elements rather than printing one
        // joined value.
        CLog.i(tag, "SAMSUNG CONTROL_PET_DETECTOR_VERSION_INFO : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_PET_DETECTOR_VERSION_INFO)));
        CLog.i(tag, "SAMSUNG CONTROL_RECORDING_MOTION_SPEED_AVAILABLE_MODES : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_RECORDING_MOTION_SPEED_AVAILABLE_MODES)));
        // unMarshal's result is dereferenced directly by toArray, so here it must return a
        // non-null collection even when the key is absent. The array form lets Arrays.toString
        // print each decoded entry.
        CLog.i(tag, "SAMSUNG CONTROL_SSM_RECORDABLE_IMAGE_COUNT : "
                + Arrays.toString(SsmCapability.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_SSM_RECORDABLE_IMAGE_COUNT)).toArray()));
        CLog.i(tag, "SAMSUNG CONTROL_WB_LEVEL_RANGE : "
                + ArrayUtils.convertArrayToRange(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.CONTROL_WB_LEVEL_RANGE), Integer.class));
        // StreamConfig.unMarshal receives true as its second argument only for this depth key.
        // Every other StreamConfig entry below passes false. As with every decoder line, toArray
        // is called directly on the result, so that result must be non-null.
        CLog.i(tag, "SAMSUNG DEPTH_AVAILABLE_DEPTH_STREAM_CONFIGURATIONS : "
                + Arrays.toString(StreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.DEPTH_AVAILABLE_DEPTH_STREAM_CONFIGURATIONS),
                true).toArray()));
        // bytes is reused for all four blob keys in this section, each reassigned just before its
        // own log line. Only the length is logged, keeping blob contents out of the log.
        byte[] bytes = SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.DEPTH_CALIBRATION);
        // The null test must come first, because reading length on a null array would throw and
        // end the dump early. A 2048-byte blob prints "length - 2048".
        CLog.i(tag, "SAMSUNG DEPTH_CALIBRATION : " + (bytes == null ? "null" : ("length - " + bytes.length)));
        // The vendor thumbnail sizes go through deepToString, matching the standard thumbnail key
        // in section 1.
        CLog.i(tag, "SAMSUNG JPEG_AVAILABLE_THUMBNAIL_SIZES : "
                + Arrays.deepToString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES)));
        // This overwrites the depth calibration array, which was already logged. The same
        // null-or-length format follows.
        bytes = SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.JPEG_ICC_PROFILE);
        CLog.i(tag, "SAMSUNG JPEG_ICC_PROFILE : " + (bytes == null ? "null" : ("length - " + bytes.length)));
        CLog.i(tag, "SAMSUNG LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION_OPERATION_MODES : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION_OPERATION_MODES)));
        // The horizontal view angles print element by element through Arrays.toString.
        CLog.i(tag, "SAMSUNG LENS_INFO_HORIZONTAL_VIEW_ANGLES : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.LENS_INFO_HORIZONTAL_VIEW_ANGLES)));
        // This is the third reuse of bytes, with the same null-or-length pattern.
        bytes = SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.LOGICAL_MULTI_CAMERA_DUAL_CALIBRATION);
        CLog.i(tag, "SAMSUNG LOGICAL_MULTI_CAMERA_DUAL_CALIBRATION : " + (bytes == null ? "null" : ("length - " + bytes.length)));
        // A scalar concatenated directly. Compare it with the physical id set printed at the start
        // of section 1.
        CLog.i(tag, "SAMSUNG LOGICAL_MULTI_CAMERA_MAIN_PHYSICAL_ID : "
                + SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.LOGICAL_MULTI_CAMERA_MAIN_PHYSICAL_ID));
        CLog.i(tag, "SAMSUNG LOGICAL_MULTI_CAMERA_PHYSICAL_DEVICES : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.LOGICAL_MULTI_CAMERA_PHYSICAL_DEVICES)));
        // The crop and full picture, preview and tetra configurations all use
        // StreamConfig.unMarshal with false. They differ only in the key they decode.
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_CROP_PICTURE_STREAM_CONFIGURATIONS : "
                + Arrays.toString(StreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_CROP_PICTURE_STREAM_CONFIGURATIONS),
                false).toArray()));
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_CROP_PREVIEW_STREAM_CONFIGURATIONS : "
                + Arrays.toString(StreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_CROP_PREVIEW_STREAM_CONFIGURATIONS),
                false).toArray()));
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_CROP_TETRA_PICTURE_STREAM_CONFIGURATIONS : "
                + Arrays.toString(StreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_CROP_TETRA_PICTURE_STREAM_CONFIGURATIONS),
                false).toArray()));
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_FULL_PICTURE_STREAM_CONFIGURATIONS : "
                + Arrays.toString(StreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_FULL_PICTURE_STREAM_CONFIGURATIONS),
                false).toArray()));
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_FULL_PREVIEW_STREAM_CONFIGURATIONS : "
                + Arrays.toString(StreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_FULL_PREVIEW_STREAM_CONFIGURATIONS),
                false).toArray()));
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_FULL_TETRA_PICTURE_STREAM_CONFIGURATIONS : "
                + Arrays.toString(StreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_FULL_TETRA_PICTURE_STREAM_CONFIGURATIONS),
                false).toArray()));
        // These raw stream configurations go through SecStreamConfig.unMarshal, which takes only
        // the encoded value and no flag. Its result is also dereferenced directly by toArray.
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_HIGHRES_RAW_STREAM_CONFIGURATIONS : "
                + Arrays.toString(SecStreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_HIGHRES_RAW_STREAM_CONFIGURATIONS)).toArray()));
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_EXPERT_RAW_HIGHRES_RAW_STREAM_CONFIGURATIONS : "
                + Arrays.toString(SecStreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_EXPERT_RAW_HIGHRES_RAW_STREAM_CONFIGURATIONS)).toArray()));
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_PRO_RAW_STREAM_CONFIGURATIONS : "
                + Arrays.toString(SecStreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_PRO_RAW_STREAM_CONFIGURATIONS)).toArray()));
        // High-speed video configurations have their own decoder, separate from the standard
        // high-speed queries in section 2.
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_HIGH_SPEED_VIDEO_CONFIGURATIONS : "
                + Arrays.toString(HighSpeedVideoStreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_HIGH_SPEED_VIDEO_CONFIGURATIONS)).toArray()));
        // The vendor maximum and minimum digital zoom are each printed as a scalar here. An array
        // form follows in each matching _LIST key.
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_MAX_DIGITAL_ZOOM : "
                + SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM));
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_MAX_DIGITAL_ZOOM_LIST : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM_LIST)));
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_MIN_DIGITAL_ZOOM : "
                + SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_MIN_DIGITAL_ZOOM));
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_MIN_DIGITAL_ZOOM_LIST : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_MIN_DIGITAL_ZOOM_LIST)));
        // Picture, sub-picture, preview, tetra and thumbnail configurations share the StreamConfig
        // decoder with the false flag.
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_PICTURE_STREAM_CONFIGURATIONS : "
                + Arrays.toString(StreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_PICTURE_STREAM_CONFIGURATIONS),
                false).toArray()));
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_SUB_PICTURE_STREAM_CONFIGURATIONS : "
                + Arrays.toString(StreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_SUB_PICTURE_STREAM_CONFIGURATIONS),
                false).toArray()));
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_PREVIEW_STREAM_CONFIGURATIONS : "
                + Arrays.toString(StreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_PREVIEW_STREAM_CONFIGURATIONS),
                false).toArray()));
        // The remaining raw configuration keys use SecStreamConfig.unMarshal, like the three raw
        // keys above.
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_SUPER_NIGHT_RAW_STREAM_CONFIGURATIONS : "
                + Arrays.toString(SecStreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_SUPER_NIGHT_RAW_STREAM_CONFIGURATIONS)).toArray()));
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_SUPER_RESOLUTION_RAW_STREAM_CONFIGURATIONS : "
                + Arrays.toString(SecStreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_SUPER_RESOLUTION_RAW_STREAM_CONFIGURATIONS)).toArray()));
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_UDC_RAW_STREAM_CONFIGURATIONS : "
                + Arrays.toString(SecStreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_UDC_RAW_STREAM_CONFIGURATIONS)).toArray()));
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_TETRA_PICTURE_STREAM_CONFIGURATIONS : "
                + Arrays.toString(StreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_TETRA_PICTURE_STREAM_CONFIGURATIONS),
                false).toArray()));
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_THUMBNAIL_STREAM_CONFIGURATIONS : "
                + Arrays.toString(StreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_THUMBNAIL_STREAM_CONFIGURATIONS),
                false).toArray()));
        // The video and video beauty configurations share the VideoStreamConfig decoder, and each
        // result is printed as an array.
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_VIDEO_CONFIGURATIONS : "
                + Arrays.toString(VideoStreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_VIDEO_CONFIGURATIONS)).toArray()));
        CLog.i(tag, "SAMSUNG SCALER_AVAILABLE_VIDEO_BEAUTY_CONFIGURATIONS : "
                + Arrays.toString(VideoStreamConfig.unMarshal(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_AVAILABLE_VIDEO_BEAUTY_CONFIGURATIONS)).toArray()));
        // The flip modes are an array and print through Arrays.toString.
        CLog.i(tag, "SAMSUNG SCALER_FLIP_AVAILABLE_MODES : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_FLIP_AVAILABLE_MODES)));
        // The calibration capture size and the zoom map ratio are concatenated as returned, so
        // their own toString sets the format.
        CLog.i(tag, "SAMSUNG SCALER_MULTI_CALIBRATION_CAPTURE_SIZE : "
                + SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_MULTI_CALIBRATION_CAPTURE_SIZE));
        CLog.i(tag, "SAMSUNG SCALER_ZOOM_MAP_RATIO : "
                + SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SCALER_ZOOM_MAP_RATIO));
        // Printed without Arrays, unlike most array-valued vendor keys. Its format depends on the
        // returned type's toString.
        CLog.i(tag, "SAMSUNG SENSOR_BLACK_LEVEL_PATTERN : "
                + SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SENSOR_BLACK_LEVEL_PATTERN));
        CLog.i(tag, "SAMSUNG SENSOR_INFO_PHYSICAL_TYPE : "
                + SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SENSOR_INFO_PHYSICAL_TYPE));
        // The crop and full active array sizes are concatenated directly. Compare them with the
        // standard active array lines in section 1.
        CLog.i(tag, "SAMSUNG SENSOR_INFO_CROP_ACTIVE_ARRAY_SIZE : "
                + SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SENSOR_INFO_CROP_ACTIVE_ARRAY_SIZE));
        // Passes Long.class, the only Long range in this section.
        CLog.i(tag, "SAMSUNG SENSOR_INFO_EXPOSURE_TIME_RANGE : "
                + ArrayUtils.convertArrayToRange(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE), Long.class));
        CLog.i(tag, "SAMSUNG SENSOR_INFO_FULL_ACTIVE_ARRAY_SIZE : "
                + SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SENSOR_INFO_FULL_ACTIVE_ARRAY_SIZE));
        // This is the last reuse of bytes, and again only the length or "null" is logged.
        bytes = SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SENSOR_INFO_INTRINSIC_CALIBRATION);
        CLog.i(tag, "SAMSUNG SENSOR_INFO_INTRINSIC_CALIBRATION : " + (bytes == null ? "null" : ("length - " + bytes.length)));
        // The sensitivity range uses Integer.class, matching the other integer ranges in this
        // section.
        CLog.i(tag, "SAMSUNG SENSOR_INFO_SENSITIVITY_RANGE : "
                + ArrayUtils.convertArrayToRange(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE), Integer.class));
        // Arrays.toString prints each array element separately, bracketed and comma-separated, not
        // joined as one string.
        CLog.i(tag, "SAMSUNG SENSOR_INFO_SENSOR_NAME : "
                + Arrays.toString(SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SENSOR_INFO_SENSOR_NAME)));
        // This is the final entry. The method ends here with no closing banner, so the next log
        // line follows directly.
        CLog.i(tag, "SAMSUNG SENSOR_INFO_WHITE_LEVEL : "
                + SemCameraCharacteristics.get(cameraCharacteristics,
                SemCameraCharacteristics.SENSOR_INFO_WHITE_LEVEL));
    }
}
