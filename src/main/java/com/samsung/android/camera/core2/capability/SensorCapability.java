/*
 * Reads sensor and face-statistics values from a logical camera's CameraCharacteristics on first
 * request and keeps each in its own nullable field, so later calls return the stored object
 * without another lookup. Standard keys are read with CameraCharacteristics.get, and vendor keys
 * go through SemCameraCharacteristics.get on the same characteristics object. When a lookup
 * returns null the field stays null, so that lookup runs again on every later call. The
 * face-detect-mode getter is the exception: it stores an empty array instead of null. The last
 * three vendor getters store nothing and read the key on each call, and the per-id color filter
 * getter reads from a map of physical camera characteristics, using the logical value when no
 * entry is found.
 */
package com.samsung.android.camera.core2.capability;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.BlackLevelPattern;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.util.Range;
import android.util.Size;

import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;
import com.samsung.android.camera.core2.util.ArrayUtils;

import java.util.Map;
import java.util.Optional;

/**
 * It provides detail information of the backing sensor
 */
public class SensorCapability {
    /**
     * Source of every cached value except the per-physical-id color filter lookup.
     */
    private final CameraCharacteristics mCameraCharacteristics;
    /**
     * Physical camera characteristics keyed by id; consulted only by
     * getSensorInfoColorFilterArrangement(String).
     */
    private final Map<String, CameraCharacteristics> mPhysicalCameraCharacteristicsMap;

    /**
     * Each cache field below is null until its getter first finds a value; null also means the key
     * returned nothing on the last read.
     */
    private Rect mSamsungSensorInfoCropActiveArraySize = null;
    private Rect mSamsungSensorInfoFullActiveArraySize = null;
    private BlackLevelPattern mSensorBlackLevelPattern = null;
    private BlackLevelPattern mSamsungSensorBlackLevelPattern = null;
    private ColorSpaceTransform mSensorCalibrationTransform1 = null;
    private ColorSpaceTransform mSensorCalibrationTransform2 = null;
    private ColorSpaceTransform mSensorColorTransform1 = null;
    private ColorSpaceTransform mSensorColorTransform2 = null;
    private ColorSpaceTransform mSensorForwardMatrix1 = null;
    private ColorSpaceTransform mSensorForwardMatrix2 = null;
    private Rect mSensorInfoActiveArraySize = null;
    private Integer mSensorInfoColorFilterArrangement = null;
    private Range<Long> mSensorInfoExposureTimeRange = null;
    private Long mSensorInfoMaxFrameDuration = null;
    private Size mSensorInfoPixelArraySize = null;
    private Integer mSensorInfoWhiteLevel = null;
    private Integer mSamsungSensorInfoWhiteLevel = null;
    private Integer mSensorOrientation = null;
    private Integer mSensorReferenceIlluminant1 = null;
    /**
     * Typed Byte because SENSOR_REFERENCE_ILLUMINANT2 is declared as a Byte key, unlike illuminant
     * 1, which is an Integer key.
     */
    private Byte mSensorReferenceIlluminant2 = null;

    /**
     * Never null after the first getter call, since a missing value is replaced by an empty array.
     */
    private int[] mStatisticsInfoAvailableFaceDetectModes = null;
    private Integer mStatisticsInfoMaxFaceCount = null;

    public SensorCapability(CameraCharacteristics cameraCharacteristics,
            Map<String, CameraCharacteristics> physicalCameraCharacteristicsMap) {
        mCameraCharacteristics = cameraCharacteristics;
        mPhysicalCameraCharacteristicsMap = physicalCameraCharacteristicsMap;
    }

    /**
     * Vendor counterpart of getSensorBlackLevelPattern; the two use different keys and different
     * cache fields, so one does not fill the other.
     */
    public BlackLevelPattern getSamsungSensorBlackLevelPattern() {
        if (mSamsungSensorBlackLevelPattern == null) {
            mSamsungSensorBlackLevelPattern = SemCameraCharacteristics.get(mCameraCharacteristics,
                    SemCameraCharacteristics.SENSOR_BLACK_LEVEL_PATTERN);
        }
        return mSamsungSensorBlackLevelPattern;
    }

    /**
     * Lazy read-once pattern used by every cached getter: test the field for null, fill it from
     * the characteristics, return it.
     */
    public Rect getSamsungSensorInfoCropActiveArraySize() {
        if (mSamsungSensorInfoCropActiveArraySize == null) {
            mSamsungSensorInfoCropActiveArraySize = SemCameraCharacteristics.get(mCameraCharacteristics,
                    SemCameraCharacteristics.SENSOR_INFO_CROP_ACTIVE_ARRAY_SIZE);
        }
        return mSamsungSensorInfoCropActiveArraySize;
    }

    public Rect getSamsungSensorInfoFullActiveArraySize() {
        if (mSamsungSensorInfoFullActiveArraySize == null) {
            mSamsungSensorInfoFullActiveArraySize = SemCameraCharacteristics.get(mCameraCharacteristics,
                    SemCameraCharacteristics.SENSOR_INFO_FULL_ACTIVE_ARRAY_SIZE);
        }
        return mSamsungSensorInfoFullActiveArraySize;
    }

    /**
     * Kept apart from getSensorInfoWhiteLevel, which reads the standard key into
     * mSensorInfoWhiteLevel.
     */
    public Integer getSamsungSensorInfoWhiteLevel() {
        if (mSamsungSensorInfoWhiteLevel == null) {
            mSamsungSensorInfoWhiteLevel = SemCameraCharacteristics.get(mCameraCharacteristics,
                    SemCameraCharacteristics.SENSOR_INFO_WHITE_LEVEL);
        }
        return mSamsungSensorInfoWhiteLevel;
    }

    public BlackLevelPattern getSensorBlackLevelPattern() {
        if (mSensorBlackLevelPattern == null) {
            mSensorBlackLevelPattern = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_BLACK_LEVEL_PATTERN);
        }
        return mSensorBlackLevelPattern;
    }

    public ColorSpaceTransform getSensorCalibrationTransform1() {
        if (mSensorCalibrationTransform1 == null) {
            mSensorCalibrationTransform1 = mCameraCharacteristics
                    .get(CameraCharacteristics.SENSOR_CALIBRATION_TRANSFORM1);
        }
        return mSensorCalibrationTransform1;
    }

    public ColorSpaceTransform getSensorCalibrationTransform2() {
        if (mSensorCalibrationTransform2 == null) {
            mSensorCalibrationTransform2 = mCameraCharacteristics
                    .get(CameraCharacteristics.SENSOR_CALIBRATION_TRANSFORM2);
        }
        return mSensorCalibrationTransform2;
    }

    public ColorSpaceTransform getSensorColorTransform1() {
        if (mSensorColorTransform1 == null) {
            mSensorColorTransform1 = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_COLOR_TRANSFORM1);
        }
        return mSensorColorTransform1;
    }

    public ColorSpaceTransform getSensorColorTransform2() {
        if (mSensorColorTransform2 == null) {
            mSensorColorTransform2 = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_COLOR_TRANSFORM2);
        }
        return mSensorColorTransform2;
    }

    public ColorSpaceTransform getSensorForwardMatrix1() {
        if (mSensorForwardMatrix1 == null) {
            mSensorForwardMatrix1 = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_FORWARD_MATRIX1);
        }
        return mSensorForwardMatrix1;
    }

    public ColorSpaceTransform getSensorForwardMatrix2() {
        if (mSensorForwardMatrix2 == null) {
            mSensorForwardMatrix2 = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_FORWARD_MATRIX2);
        }
        return mSensorForwardMatrix2;
    }

    /**
     * Standard active array rectangle; the vendor crop and full active array rectangles come from
     * their own keys through the getters above.
     */
    public Rect getSensorInfoActiveArraySize() {
        if (mSensorInfoActiveArraySize == null) {
            mSensorInfoActiveArraySize = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        }
        return mSensorInfoActiveArraySize;
    }

    public Integer getSensorInfoColorFilterArrangement() {
        if (mSensorInfoColorFilterArrangement == null) {
            mSensorInfoColorFilterArrangement = mCameraCharacteristics
                    .get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
        }
        return mSensorInfoColorFilterArrangement;
    }

    public Range<Long> getSensorInfoExposureTimeRange() {
        if (mSensorInfoExposureTimeRange == null) {
            mSensorInfoExposureTimeRange = mCameraCharacteristics
                    .get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
        }
        return mSensorInfoExposureTimeRange;
    }

    public Long getSensorInfoMaxFrameDuration() {
        if (mSensorInfoMaxFrameDuration == null) {
            mSensorInfoMaxFrameDuration = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_MAX_FRAME_DURATION);
        }
        return mSensorInfoMaxFrameDuration;
    }

    public Size getSensorInfoPixelArraySize() {
        if (mSensorInfoPixelArraySize == null) {
            mSensorInfoPixelArraySize = mCameraCharacteristics
                    .get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
        }
        return mSensorInfoPixelArraySize;
    }

    public Integer getSensorInfoWhiteLevel() {
        if (mSensorInfoWhiteLevel == null) {
            mSensorInfoWhiteLevel = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_WHITE_LEVEL);
        }
        return mSensorInfoWhiteLevel;
    }

    public Integer getSensorOrientation() {
        if (mSensorOrientation == null) {
            mSensorOrientation = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        }
        return mSensorOrientation;
    }

    public Integer getSensorReferenceIlluminant1() {
        if (mSensorReferenceIlluminant1 == null) {
            mSensorReferenceIlluminant1 = mCameraCharacteristics
                    .get(CameraCharacteristics.SENSOR_REFERENCE_ILLUMINANT1);
        }
        return mSensorReferenceIlluminant1;
    }

    public Byte getSensorReferenceIlluminant2() {
        if (mSensorReferenceIlluminant2 == null) {
            mSensorReferenceIlluminant2 = mCameraCharacteristics
                    .get(CameraCharacteristics.SENSOR_REFERENCE_ILLUMINANT2);
        }
        return mSensorReferenceIlluminant2;
    }

    /**
     * Callers receive the cached array itself, so changes to its elements are seen by every later
     * caller.
     */
    public int[] getStatisticsInfoAvailableFaceDetectModes() {
        if (mStatisticsInfoAvailableFaceDetectModes == null) {
            // Optional.ofNullable(...).orElse turns a missing key into an empty array, so callers
            // can loop over the result without a null check and the key is read only once.
            mStatisticsInfoAvailableFaceDetectModes = Optional.ofNullable(
                    mCameraCharacteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES))
                    .orElse(new int[]{});
        }
        return mStatisticsInfoAvailableFaceDetectModes;
    }

    public Integer getStatisticsInfoMaxFaceCount() {
        if (mStatisticsInfoMaxFaceCount == null) {
            mStatisticsInfoMaxFaceCount = mCameraCharacteristics.get(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT);
        }
        return mStatisticsInfoMaxFaceCount;
    }

    /**
     * Looks up the color filter arrangement for one physical camera, falling back to the cached
     * logical value.
     */
    public Integer getSensorInfoColorFilterArrangement(String id) {
        CameraCharacteristics physicalCam = null;
        // A null id skips the map and goes straight to the logical value.
        if (id != null) {
            physicalCam = mPhysicalCameraCharacteristicsMap.get(id);
        }

        // A physical entry that exists but lacks the key returns null here; it does not fall back
        // to the logical value, and the result is never cached.
        if (physicalCam != null) {
            return physicalCam.get(CameraCharacteristics.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT);
        } else {
            return getSensorInfoColorFilterArrangement();
        }
    }

    /**
     * Not cached: each call reads the vendor key again and converts the returned array to a Range
     * of Long through ArrayUtils.convertArrayToRange.
     */
    public Range<Long> getSamsungSensorInfoExposureTimeRange() {
        return ArrayUtils.convertArrayToRange(
                SemCameraCharacteristics.get(mCameraCharacteristics,
                        SemCameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE), Long.class);
    }

    /**
     * Not cached; reads the vendor key on every call.
     */
    public Integer getSamsungSensorInfoPhysicalType() {
        return SemCameraCharacteristics.get(mCameraCharacteristics,
                SemCameraCharacteristics.SENSOR_INFO_PHYSICAL_TYPE);
    }

    /**
     * Same shape as the exposure-time range getter, but builds a Range of Integer from the vendor
     * array.
     */
    public Range<Integer> getSamsungSensorInfoSensitivityRange() {
        return ArrayUtils.convertArrayToRange(
                SemCameraCharacteristics.get(mCameraCharacteristics,
                        SemCameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE), Integer.class);
    }
}
