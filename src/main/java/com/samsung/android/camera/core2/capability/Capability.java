/*
 * Wraps one camera's CameraCharacteristics and exposes selected static properties through getters.
 * Each getter reads its key on the first call and keeps the value in a field for later calls.
 * Standard keys are read from CameraCharacteristics directly and vendor keys through
 * SemCameraCharacteristics, while the stream configuration map is fetched once in the constructor
 * for the raw size lookup. Some getters substitute false or an empty array or list when a key is
 * absent, so their result is fixed after the first call. The others return null and query again on
 * every call. The partial-result flag is derived from the partial-result count getter.
 */
package com.samsung.android.camera.core2.capability;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Size;

import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;
import com.samsung.android.camera.core2.util.ArrayUtils;
import com.samsung.android.camera.core2.util.CLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class Capability {
    private static final CLog.Tag TAG = new CLog.Tag(Capability.class.getSimpleName());
    private final CameraCharacteristics mCameraCharacteristics;
    /**
     * Null if the characteristics carry no stream configuration map; getRawPictureSizes handles
     * that case.
     */
    private final StreamConfigurationMap mStreamConfigurationMap;
    /**
     * In every cache field below, null means not read yet, or still absent for getters that supply
     * no default; boxed and array types let that state be told apart from a real value.
     */
    private Boolean mFlashInfoAvailable = null;
    private Integer mInfoSupportedHardwareLevel = null;
    private List<Size> mRawPictureSizes = null;
    private int[] mRawSensorInfo = null;
    private int[] mNoiseReductionAvailableNoiseReductionModes = null;
    private Integer mReprocessMaxCaptureStall = null;
    private Integer mRequestMaxNumInputStreams = null;
    private Integer mRequestMaxNumOutputProc = null;
    private Integer mRequestMaxNumOutputProcStalling = null;
    private Integer mRequestMaxNumOutputRaw = null;
    private Boolean mRequestPartialResultAvailable = null;
    private Integer mRequestPartialResultCount = null;
    private Byte mRequestPipelineMaxDepth = null;
    private byte[] mSamsungJpegIccProfile = null;
    private byte[] mSamsungLogicalMultiCameraDualCalibration = null;
    private String mSamsungLogicalMultiCameraMainPhysicalId = null;
    private String[] mSamsungLogicalMultiCameraPhysicalDevices = null;
    private List<Size> mJpegAvailableThumbnailSizes = null;
    private List<CaptureRequest.Key<?>> mAvailableSamsungSessionKeys;
    private List<String> mAvailableSamsungSessionKeyNames;

    public Capability(CameraCharacteristics cameraCharacteristics) {
        mCameraCharacteristics = cameraCharacteristics;
        // Read eagerly, unlike the other properties, which are loaded on demand by their getters.
        mStreamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
    }

    /**
     * Backs getAvailableSamsungSessionKeyNames; after the first call it never returns null.
     */
    private List<CaptureRequest.Key<?>> getAvailableSamsungSessionKeys() {
        if (mAvailableSamsungSessionKeys == null) {
            try {
                mAvailableSamsungSessionKeys = SemCameraCharacteristics.getAvailableSessionKeys(mCameraCharacteristics);
            } catch (Exception e) {
                CLog.e(TAG, "getAvailableSamsungSessionKeys err" + e);
            }
            // Covers both a thrown exception and a null result, so callers can iterate without a
            // null check. The immutable empty list is cached, so a failed lookup is not retried.
            if (mAvailableSamsungSessionKeys == null) {
                mAvailableSamsungSessionKeys = Collections.emptyList();
            }
        }

        return mAvailableSamsungSessionKeys;
    }

    /**
     * Built once from getAvailableSamsungSessionKeys, in that list's order; an empty key list
     * yields an empty name list that is still cached.
     */
    public List<String> getAvailableSamsungSessionKeyNames() {
        if (mAvailableSamsungSessionKeyNames == null) {
            List<String> availableKeys = new ArrayList<>();
            for (CaptureRequest.Key<?> samsungSessionKey : getAvailableSamsungSessionKeys()) {
                availableKeys.add(samsungSessionKey.getName());
            }
            mAvailableSamsungSessionKeyNames = availableKeys;
        }

        return mAvailableSamsungSessionKeyNames;
    }

    public Boolean getFlashInfoAvailable() {
        if (mFlashInfoAvailable == null) {
            // An absent key becomes FALSE, so the field is set after one call and the
            // characteristics are not queried again.
            mFlashInfoAvailable = Optional.ofNullable(mCameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)).orElse(Boolean.FALSE);
        }
        return mFlashInfoAvailable;
    }

    public Integer getInfoSupportedHardwareLevel() {
        if (mInfoSupportedHardwareLevel == null) {
            // Stays null when the key is absent, so the lookup repeats on each later call.
            mInfoSupportedHardwareLevel = mCameraCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        }
        return mInfoSupportedHardwareLevel;
    }

    public List<Size> getJpegAvailableThumbnailSizes() {
        if (mJpegAvailableThumbnailSizes == null) {
            // The vendor key takes precedence, and the standard key is consulted only when the
            // vendor key yields null. Either array goes through ArrayUtils.sortSizeArray with
            // argument 0 and is wrapped by Arrays.asList, a fixed-size list backed by that array.
            Size[] sizes = SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES);
            if (sizes == null) {
                sizes = mCameraCharacteristics.get(CameraCharacteristics.JPEG_AVAILABLE_THUMBNAIL_SIZES);
                if (sizes == null) {
                    // Neither key present: an empty list is cached, so the two lookups are not
                    // repeated.
                    mJpegAvailableThumbnailSizes = Collections.emptyList();
                } else {
                    mJpegAvailableThumbnailSizes = Arrays.asList(ArrayUtils.sortSizeArray(sizes, 0));
                }
            } else {
                mJpegAvailableThumbnailSizes = Arrays.asList(ArrayUtils.sortSizeArray(sizes, 0));
            }
        }
        return mJpegAvailableThumbnailSizes;
    }

    public int[] getNoiseReductionAvailableNoiseReductionModes() {
        if (mNoiseReductionAvailableNoiseReductionModes == null) {
            // An absent key yields an empty array, so callers can loop over the result without a
            // null check.
            mNoiseReductionAvailableNoiseReductionModes = Optional.ofNullable(mCameraCharacteristics.get(CameraCharacteristics.NOISE_REDUCTION_AVAILABLE_NOISE_REDUCTION_MODES)).orElse(new int[0]);
        }
        return mNoiseReductionAvailableNoiseReductionModes;
    }

    public List<Size> getRawPictureSizes() {
        if (mRawPictureSizes == null) {
            // getOutputSizes returns null for an unsupported format, and Optional.map turns that
            // into an empty Optional. A missing map and missing RAW_SENSOR support therefore both
            // end as an empty list.
            mRawPictureSizes = Arrays.asList(ArrayUtils.sortSizeArray(
                    Optional.ofNullable(mStreamConfigurationMap).map(x -> x.getOutputSizes(ImageFormat.RAW_SENSOR)).orElse(new Size[0]), 0)
            );
        }
        return mRawPictureSizes;
    }

    public int[] getRawSensorInfo() {
        if (mRawSensorInfo == null) {
            // Vendor value returned as read; it may be null, and then the lookup repeats on the
            // next call.
            mRawSensorInfo = SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.SCALER_RAW_SENSOR_INFO);
        }
        return mRawSensorInfo;
    }

    public Integer getReprocessMaxCaptureStall() {
        if (mReprocessMaxCaptureStall == null) {
            // This and the request-limit getters below return null when their key is absent and
            // query again each time.
            mReprocessMaxCaptureStall = mCameraCharacteristics.get(CameraCharacteristics.REPROCESS_MAX_CAPTURE_STALL);
        }
        return mReprocessMaxCaptureStall;
    }

    public Integer getRequestMaxNumInputStreams() {
        if (mRequestMaxNumInputStreams == null) {
            mRequestMaxNumInputStreams = mCameraCharacteristics.get(CameraCharacteristics.REQUEST_MAX_NUM_INPUT_STREAMS);
        }
        return mRequestMaxNumInputStreams;
    }

    public Integer getRequestMaxNumOutputProc() {
        if (mRequestMaxNumOutputProc == null) {
            mRequestMaxNumOutputProc = mCameraCharacteristics.get(CameraCharacteristics.REQUEST_MAX_NUM_OUTPUT_PROC);
        }
        return mRequestMaxNumOutputProc;
    }

    public Integer getRequestMaxNumOutputProcStalling() {
        if (mRequestMaxNumOutputProcStalling == null) {
            mRequestMaxNumOutputProcStalling = mCameraCharacteristics.get(CameraCharacteristics.REQUEST_MAX_NUM_OUTPUT_PROC_STALLING);
        }
        return mRequestMaxNumOutputProcStalling;
    }

    public Integer getRequestMaxNumOutputRaw() {
        if (mRequestMaxNumOutputRaw == null) {
            mRequestMaxNumOutputRaw = mCameraCharacteristics.get(CameraCharacteristics.REQUEST_MAX_NUM_OUTPUT_RAW);
        }
        return mRequestMaxNumOutputRaw;
    }

    public Boolean getRequestPartialResultAvailable() {
        if (mRequestPartialResultAvailable == null) {
            // Set before the count lookup so the flag is never left null, even when the count key
            // is absent.
            mRequestPartialResultAvailable = Boolean.FALSE;
            // Worked values: an absent count leaves false, a count of 1 gives false, and a count
            // of 3 gives true.
            Optional.ofNullable(getRequestPartialResultCount())
                    .ifPresent(x -> mRequestPartialResultAvailable = x > 1);
        }
        return mRequestPartialResultAvailable;
    }

    public Integer getRequestPartialResultCount() {
        if (mRequestPartialResultCount == null) {
            // Also read by getRequestPartialResultAvailable, which shares this cached value.
            mRequestPartialResultCount = mCameraCharacteristics.get(CameraCharacteristics.REQUEST_PARTIAL_RESULT_COUNT);
        }
        return mRequestPartialResultCount;
    }

    public Byte getRequestPipelineMaxDepth() {
        if (mRequestPipelineMaxDepth == null) {
            // Boxed Byte as provided by the characteristics key; null when absent.
            mRequestPipelineMaxDepth = mCameraCharacteristics.get(CameraCharacteristics.REQUEST_PIPELINE_MAX_DEPTH);
        }
        return mRequestPipelineMaxDepth;
    }

    public byte[] getSamsungJpegIccProfile() {
        if (mSamsungJpegIccProfile == null) {
            // This getter and the three vendor getters below return the raw vendor value, null
            // when the key is missing, without copying the array.
            mSamsungJpegIccProfile = SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.JPEG_ICC_PROFILE);
        }
        return mSamsungJpegIccProfile;
    }

    public byte[] getSamsungLogicalMultiCameraDualCalibration() {
        if (mSamsungLogicalMultiCameraDualCalibration == null) {
            mSamsungLogicalMultiCameraDualCalibration = SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.LOGICAL_MULTI_CAMERA_DUAL_CALIBRATION);
        }
        return mSamsungLogicalMultiCameraDualCalibration;
    }

    public String getSamsungLogicalMultiCameraMainPhysicalId() {
        if (mSamsungLogicalMultiCameraMainPhysicalId == null) {
            mSamsungLogicalMultiCameraMainPhysicalId = SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.LOGICAL_MULTI_CAMERA_MAIN_PHYSICAL_ID);
        }
        return mSamsungLogicalMultiCameraMainPhysicalId;
    }

    public String[] getSamsungLogicalMultiCameraPhysicalDevices() {
        if (mSamsungLogicalMultiCameraPhysicalDevices == null) {
            mSamsungLogicalMultiCameraPhysicalDevices = SemCameraCharacteristics.get(mCameraCharacteristics, SemCameraCharacteristics.LOGICAL_MULTI_CAMERA_PHYSICAL_DEVICES);
        }
        return mSamsungLogicalMultiCameraPhysicalDevices;
    }
}
