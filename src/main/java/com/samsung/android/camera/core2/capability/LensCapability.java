/*
 * Exposes lens and sensor optics for a logical camera, plus per-physical-camera variants that read
 * from the characteristics map supplied at construction. Most getters cache their value in a
 * nullable field on first use. Array getters replace a missing key with an empty array, so they
 * never return null, and the aperture and focal length arrays are sorted ascending. Field of view
 * is computed from the sensor's physical size and a focal length. Horizontal view angles instead
 * come from a vendor array indexed by a supported image aspect ratio.
 */
package com.samsung.android.camera.core2.capability;

import android.hardware.camera2.CameraCharacteristics;
import android.util.SizeF;

import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;
import com.samsung.android.camera.core2.util.CLog;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

public class LensCapability {
    private static final CLog.Tag TAG = new CLog.Tag("LensCapability");
    private final Map<String, CameraCharacteristics> mPhysicalCameraCharacteristicsMap;
    private final CameraCharacteristics mCameraCharacteristics;

    /**
     * As with the other nullable cache fields below, a null read from the characteristics is not
     * remembered, so the lookup repeats until the key yields a value.
     */
    private Integer mLensFacing = null;

    /**
     * Maps an aspect ratio to its slot in the vendor horizontal view angle array: 16:9 gives 0,
     * 4:3 gives 1, 1:1 gives 2, 18.5:9 gives 3 and 19:9 gives 4, with -1 when no candidate is
     * within 0.02. For example, 1.77 is 0.008 from 16/9 (1.778) and gives 0, while 1.5 matches
     * nothing. The candidates are at least 0.05 apart, so at most one of them can match.
     */
    private int getViewAngleIndex(float imageRatio) {
        float threshold = 0.02f;
        int index = -1;
        if (Math.abs(16.0f / 9.0f - imageRatio) < threshold) {
            index = 0;
        } else if (Math.abs(4.0f / 3.0f - imageRatio) < threshold) {
            index = 1;
        } else if (Math.abs(1.0f - imageRatio) < threshold) {
            index = 2;
        } else if (Math.abs(18.5f / 9.0f - imageRatio) < threshold) {
            index = 3;
        } else if (Math.abs(19.0f / 9.0f - imageRatio) < threshold) {
            index = 4;
        }

        return index;
    }

    private float[] mLensInfoAvailableApertures = null;

    private float[] mLensInfoAvailableFocalLengths = null;

    private int[] mLensInfoAvailableOpticalStabilization = null;

    private CamCapabilityContainer.FocusLensInfo mLensInfoFocusLensInfo = null;

    /**
     * Vendor table of horizontal angles indexed by getViewAngleIndex, loaded lazily by the
     * horizontal view angle getter.
     */
    private float[] mLensInfoHorizontalViewAngles = null;

    private Float mLensInfoMinimumFocusDistance = null;
    private Boolean mLensInfoVariableLensApertureAvailable = null;

    private float[] mLensPoseRotation = null;

    private float[] mLensPoseTranslation = null;

    private int[] mSamsungLensInfoAvailableOpticalStabilizationOperationModes = null;

    private SizeF mSensorInfoPhysicalSize = null;

    public LensCapability(CameraCharacteristics cc, Map<String, CameraCharacteristics> physicalCcMap) {
        mCameraCharacteristics = cc;
        mPhysicalCameraCharacteristicsMap = physicalCcMap;
    }

    public Integer getLensFacing() {
        if (mLensFacing == null) {
            mLensFacing = mCameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
        }
        return mLensFacing;
    }

    /**
     * Sorted ascending, so index 0 is the smallest f-number. A missing key is cached as an empty
     * array, so the result is never null.
     */
    public float[] getLensInfoAvailableApertures() {
        if (mLensInfoAvailableApertures == null) {
            float[] apertures = mCameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
            if (apertures != null) {
                Arrays.sort(apertures);
            } else {
                apertures = new float[0];
            }
            mLensInfoAvailableApertures = apertures;
        }
        return mLensInfoAvailableApertures;
    }

    /**
     * Sorted ascending, so element 0 is the shortest focal length; the vertical view angle
     * computation relies on that element.
     */
    public float[] getLensInfoAvailableFocalLengths() {
        if (mLensInfoAvailableFocalLengths == null) {
            float[] focalLengths = mCameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            if (focalLengths != null) {
                Arrays.sort(focalLengths);
            } else {
                focalLengths = new float[0];
            }
            mLensInfoAvailableFocalLengths = focalLengths;
        }
        return mLensInfoAvailableFocalLengths;
    }

    public int[] getLensInfoAvailableOpticalStabilization() {
        if (mLensInfoAvailableOpticalStabilization == null) {
            mLensInfoAvailableOpticalStabilization = Optional.ofNullable(mCameraCharacteristics.get
                    (CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION))
                    .orElse(new int[0]);
        }
        return mLensInfoAvailableOpticalStabilization;
    }

    public CamCapabilityContainer.FocusLensInfo getLensInfoFocusLensInfo() {
        if (mLensInfoFocusLensInfo == null) {
            int[] data = SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics
                    .LENS_INFO_FOCUS_LENS_INFO);
            // If unMarshal yields null for the raw int array, nothing is cached and the read
            // repeats on the next call.
            mLensInfoFocusLensInfo = CamCapabilityContainer.FocusLensInfo.unMarshal(data);
        }
        return mLensInfoFocusLensInfo;
    }

    public Float getLensInfoMinimumFocusDistance() {
        if (mLensInfoMinimumFocusDistance == null) {
            mLensInfoMinimumFocusDistance = mCameraCharacteristics.get(CameraCharacteristics
                    .LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        }
        return mLensInfoMinimumFocusDistance;
    }

    public Boolean getLensInfoVariableLensApertureAvailable() {
        if (mLensInfoVariableLensApertureAvailable == null) {
            // True only when more than one aperture is listed. A fixed-aperture lens has one entry
            // and a missing key gives an empty array, so both cases yield false.
            mLensInfoVariableLensApertureAvailable = getLensInfoAvailableApertures().length > 1;
        }
        return mLensInfoVariableLensApertureAvailable;
    }

    public float[] getLensPoseRotation() {
        if (mLensPoseRotation == null) {
            float[] rotation = mCameraCharacteristics.get(CameraCharacteristics.LENS_POSE_ROTATION);
            if (rotation == null) {
                rotation = new float[0];
            }
            mLensPoseRotation = rotation;
        }
        return mLensPoseRotation;
    }

    public float[] getLensPoseTranslation() {
        if (mLensPoseTranslation == null) {
            float[] translation = mCameraCharacteristics.get(CameraCharacteristics.LENS_POSE_TRANSLATION);
            if (translation == null) {
                translation = new float[0];
            }
            mLensPoseTranslation = translation;
        }
        return mLensPoseTranslation;
    }

    public int[] getSamsungLensInfoAvailableOpticalStabilizationOperationModes() {
        if (mSamsungLensInfoAvailableOpticalStabilizationOperationModes == null) {
            mSamsungLensInfoAvailableOpticalStabilizationOperationModes =
                    Optional.ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics,
                                    SemCameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION_OPERATION_MODES))
                            .orElse(new int[0]);
        }

        return mSamsungLensInfoAvailableOpticalStabilizationOperationModes;
    }

    /**
     * Computes the diagonal field of view in degrees from the first listed focal length as
     * 2·atan(diagonal / (2·f)). With a 6.4 x 4.8 mm sensor the diagonal is 8.0 mm, and at f = 4.0
     * mm atan(1) = 45°, giving 90°. The value is not cached, and the focal lengths are read
     * directly rather than through the sorted getter. It returns 0 when the sensor size or focal
     * lengths are missing.
     */
    public float getSamsungLensInfoFoV() {
        float[] focalLengths = SemCameraCharacteristics.get(mCameraCharacteristics,
                CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        SizeF sensorSize = SemCameraCharacteristics.get(mCameraCharacteristics,
                CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        if (sensorSize != null && focalLengths != null && focalLengths.length >= 1) {
            float width = sensorSize.getWidth();
            float height = sensorSize.getHeight();
            float diagonal = (float) Math.sqrt(width * width + height * height);
            return 2 * (float) Math.toDegrees(Math.atan(diagonal / (2 * focalLengths[0])));
        }
        return 0.0f;
    }

    public SizeF getSensorInfoPhysicalSize() {
        if (mSensorInfoPhysicalSize == null) {
            mSensorInfoPhysicalSize = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        }
        return mSensorInfoPhysicalSize;
    }

    /**
     * For a known physical ID, the raw key value is returned, unsorted and possibly null. A null
     * or unknown ID falls back to the logical camera's sorted, non-null array.
     */
    public float[] getLensInfoAvailableApertures(String physicalCameraId) {
        CameraCharacteristics physicalCc = physicalCameraId != null ?
                mPhysicalCameraCharacteristicsMap.get(physicalCameraId) : null;
        if (physicalCc != null) {
            return physicalCc.get(CameraCharacteristics.LENS_INFO_AVAILABLE_APERTURES);
        } else {
            return getLensInfoAvailableApertures();
        }
    }

    /**
     * A null ID yields 0, but an ID missing from the map falls back to the logical camera's field
     * of view. The physical path uses the same diagonal formula and is not cached.
     */
    public float getSamsungLensInfoFoV(String physicalCameraId) {
        if (physicalCameraId == null) {
            return 0.0f;
        }
        CameraCharacteristics physicalCc = mPhysicalCameraCharacteristicsMap.get(physicalCameraId);
        if (physicalCc == null) {
            return getSamsungLensInfoFoV();
        } else {
            float[] focalLengths = SemCameraCharacteristics.get(physicalCc,
                    CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            SizeF sensorSize = SemCameraCharacteristics.get(physicalCc,
                    CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            if (sensorSize != null && focalLengths != null && focalLengths.length >= 1) {
                float width = sensorSize.getWidth();
                float height = sensorSize.getHeight();
                float diagonal = (float) Math.sqrt(width * width + height * height);
                return 2 * (float) Math.toDegrees(Math.atan(diagonal / (2 * focalLengths[0])));
            } else {
                return 0.0f;
            }
        }
    }

    /**
     * Looks up the precomputed horizontal angle at the ratio's slot. An unsupported ratio logs an
     * error and returns 0, and so does a missing vendor key.
     */
    public float getSamsungLensInfoHorizontalViewAngle(float imageRatio) {
        int index = getViewAngleIndex(imageRatio);
        if (index < 0) {
            CLog.e(TAG, "getSamsungLensInfoHorizontalViewAngle is fail - imageRatio %.3f is not supported",
                    imageRatio);
            return 0.0f;
        } else {
            // The table is loaded only once a supported ratio has been seen. A missing key leaves
            // the field null, so the table is read again on later calls.
            if (mLensInfoHorizontalViewAngles == null) {
                mLensInfoHorizontalViewAngles = SemCameraCharacteristics.get(mCameraCharacteristics,
                        SemCameraCharacteristics.LENS_INFO_HORIZONTAL_VIEW_ANGLES);
            }
            return mLensInfoHorizontalViewAngles != null ? mLensInfoHorizontalViewAngles[index] : 0.0f;
        }
    }

    /**
     * Computes the vertical field of view from sensor height and the shortest focal length rather
     * than from a table. It still accepts only the ratios that getViewAngleIndex supports.
     */
    public float getSamsungLensInfoVerticalViewAngle(float imageRatio) {
        int index = getViewAngleIndex(imageRatio);
        if (index < 0) {
            CLog.e(TAG, "getSamsungLensInfoVerticalViewAngle is fail - imageRatio %.3f is not supported",
                    imageRatio);
            return 0.0f;
        }
        SizeF sensorPhysicalSize = getSensorInfoPhysicalSize();
        if (sensorPhysicalSize == null) {
            CLog.e(TAG, "getSamsungLensInfoVerticalViewAngle is fail - SensorInfoPhysicalSize is null.");
            return 0;
        }
        float heightSize;
        float initRatio = sensorPhysicalSize.getWidth()/sensorPhysicalSize.getHeight();
        // A ratio wider than the sensor by at least 0.02 crops the top and bottom, scaling usable
        // height by initRatio / imageRatio. Equal or narrower ratios crop the sides and keep the
        // full height. Example: a 6.4 x 4.8 mm sensor (ratio 1.333) at 16:9 gives 4.8 x 1.333 /
        // 1.778 = 3.6 mm.
        if (imageRatio > initRatio && (Math.abs(imageRatio - initRatio) >= 0.02f)/* case of fixed ratio */) {
            heightSize = sensorPhysicalSize.getHeight() * (initRatio / imageRatio);
        } else /*initRatio case, vfov follows the full sensor height*/ {
            heightSize = sensorPhysicalSize.getHeight();
        }
        // Continuing the example with f = 4.0 mm: atan(3.6 / 8.0) ≈ 24.2°, which doubles to about
        // 48.5°.
        return (float) Math.toDegrees((float) Math.atan(heightSize / (2 * getLensInfoAvailableFocalLengths()[0])) * 2);
    }


}
