/*
 * Exposes a camera's scaler capabilities, drawn from a logical CameraCharacteristics, its
 * StreamConfigurationMap and per-physical-camera characteristics, as lists, arrays and boxed
 * values. Most getters load on first call and cache the result in a field, where null means not
 * yet read. A missing key is usually cached as an empty list or array so that it is not queried
 * again. Stream configuration keys arrive as int arrays that CamCapabilityContainer unmarshals,
 * and the size getters keep one format, drop duplicates and sort. Per-format queries cache in
 * concurrent maps keyed by their argument, while the tetra picture lookup and the two high-speed
 * "For" queries are recomputed on every call.
 */
package com.samsung.android.camera.core2.capability;

import static com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics.*;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.util.Range;
import android.util.Size;

import com.samsung.android.camera.core2.CamCapabilityContainer;
import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;
import com.samsung.android.camera.core2.util.ArrayUtils;
import com.samsung.android.camera.core2.util.CLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hal capability -> "Scaler"
 */
public class ScalerCapability {
    private static final CLog.Tag TAG = new CLog.Tag("ScalerCapability");

    /**
     * Source for all keys that are not per-physical-camera; the constructor takes the stream map
     * from it once.
     */
    private final CameraCharacteristics mCameraCharacteristics;
    /**
     * Read once in the constructor and may be null when the characteristics lack the key;
     * getScalerAvailableHighResolutionOutputSizes wraps it in Optional before use.
     */
    private final StreamConfigurationMap mStreamConfigurationMap;
    /**
     * Keyed by physical camera id and read only by
     * getSamsungScalerAvailableTetraFirstJpegPictureSizes; the map passed to the constructor is
     * stored by reference.
     */
    private final Map<String, CameraCharacteristics> mPhysicalCameraCharacteristicsMap;

    /**
     * Per-format caches: each entry is filled on the first call for that format and holds an empty
     * list or array when the stream map has nothing for it.
     */
    private final Map<Integer, List<Size>> mScalerAvailableHighResolutionOutputSizes = new ConcurrentHashMap<>();
    private final Map<Integer, Size[]> mScalerAvailableInputSizes = new ConcurrentHashMap<>();
    /**
     * Keyed by Object so that one map serves both the int-format overload (boxed Integer keys) and
     * the Class overload; an Integer never equals a Class, so the two kinds of entry cannot
     * overwrite each other.
     */
    private final Map<Object, List<Size>> mScalerAvailableOutputSizes = new ConcurrentHashMap<>();

    /**
     * Lazily loaded caches where null means the key has not been read yet. Getters that substitute
     * an empty list, empty array or default for a missing key need only one read, while those that
     * can store null again re-read the characteristics on each call until a value appears.
     */
    private List<Size> mSamsungScalerAvailableCropJpegPictureSizes = null;
    private List<Size> mSamsungScalerAvailableCropPreviewSizes = null;
    private List<Size> mSamsungScalerAvailableFullJpegPictureSizes = null;
    private List<Size> mSamsungScalerAvailableFullPreviewSizes = null;
    private List<CamCapabilityContainer.SecStreamConfig> mSamsungScalerAvailableFusionHighresStreamConfigs = null;
    private List<CamCapabilityContainer.SecStreamConfig> mSamsungScalerAvailableHighresRawStreamConfigs = null;
    private List<CamCapabilityContainer.SecStreamConfig> mSamsungScalerAvailableExpertRawHighresRawStreamConfigs = null;
    private List<CamCapabilityContainer.SecStreamConfig> mSamsungScalerAvailableProRawStreamConfigs = null;
    private List<CamCapabilityContainer.HighSpeedVideoStreamConfig> mSamsungScalerAvailableHighSpeedVideoConfigurations = null;
    private List<Size> mSamsungScalerAvailableJpegPictureSizes = null;
    private List<Size> mSamsungScalerAvailableSubJpegPictureSizes = null;
    private Float mScalerAvailableMaxDigitalZoom = null;
    private float[] mSamsungScalerAvailableMaxDigitalZoomList = null;
    private Float mSamsungScalerAvailableMinDigitalZoom = null;
    private float[] mSamsungScalerAvailableMinDigitalZoomList = null;
    private List<Size> mSamsungScalerAvailablePreviewSizes = null;
    private List<CamCapabilityContainer.SecStreamConfig> mSamsungScalerAvailableSuperNightRawStreamConfigs = null;
    private List<CamCapabilityContainer.SecStreamConfig> mSamsungScalerAvailableSuperResolutionRawStreamConfigs = null;
    private List<CamCapabilityContainer.SecStreamConfig> mSamsungScalerAvailableUdcRawStreamConfigs = null;
    private List<Size> mSamsungScalerAvailableThumbnailSizes = null;
    private List<CamCapabilityContainer.VideoStreamConfig> mSamsungScalerAvailableVideoBeautyConfigurations = null;
    private List<CamCapabilityContainer.VideoStreamConfig> mSamsungScalerAvailableVideoConfigurations = null;
    private int[] mSamsungScalerFlipAvailableModes = null;
    private Size mSamsungScalerMultiCalibrationCaptureSize = null;

    /**
     * Same null-means-unread rule, here for values taken from the stream map and from standard
     * keys.
     */
    private List<Range<Integer>> mScalerAvailableHighSpeedVideoFpsRanges = null;
    private List<Size> mScalerAvailableHighSpeedVideoSizes = null;
    private int[] mScalerAvailableInputFormats = null;
    private int[] mScalerAvailableOutputFormats = null;
    private Integer mScalerCroppingType = null;

    /**
     * Filled by getSamsungScalerZoomMapRatio; no default is substituted, so a missing key leaves
     * it null.
     */
    private Float mScalerZoomMapRatio = null;

    /**
     * Constructor
     */
    public ScalerCapability(
            CameraCharacteristics cameraCharacteristics,
            Map<String, CameraCharacteristics> physicalCameraCharacteristicsMap
    ) {
        mCameraCharacteristics = cameraCharacteristics;
        // Extracted once here so that every stream getter below shares one map instance; a null
        // result is kept as is.
        mStreamConfigurationMap = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        mPhysicalCameraCharacteristicsMap = physicalCameraCharacteristicsMap;
    }

    /***********************************************************************************************
     * Additional parameter
     **********************************************************************************************/
    public List<Size> getSamsungScalerAvailableCropJpegPictureSizes() {
        // Unmarshals the raw int array, keeps only JPEG entries, and lets the HashSet collapse a
        // size listed by several entries into one before sorting. Example: entries for 4000x3000
        // JPEG twice and 1920x1080 YUV yield just 4000x3000.
        if (mSamsungScalerAvailableCropJpegPictureSizes == null) {
            int[] rawConfigs = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_CROP_PICTURE_STREAM_CONFIGURATIONS);
            final List<CamCapabilityContainer.StreamConfig> configs;

            if (rawConfigs != null) {
                configs = CamCapabilityContainer.StreamConfig.unMarshal(rawConfigs, false);

                Set<Size> sizeSet = new HashSet<>();
                for (CamCapabilityContainer.StreamConfig config : configs) {
                    if (config.getFormat() == ImageFormat.JPEG) {
                        sizeSet.add(config.getSize());
                    }
                }
                // The set is copied into a new list, ordered by ArrayUtils.sortSizeList with
                // argument 0, and wrapped unmodifiable so callers cannot alter the cached list.
                mSamsungScalerAvailableCropJpegPictureSizes = Collections.unmodifiableList(ArrayUtils.sortSizeList(new ArrayList<>(sizeSet), 0));
            } else {
                // A missing key caches an immutable empty list, so later calls return without
                // reading again.
                mSamsungScalerAvailableCropJpegPictureSizes = Collections.emptyList();
            }
        }
        return mSamsungScalerAvailableCropJpegPictureSizes;
    }

    /**
     * Same pipeline as the crop picture getter, but it keeps ImageFormat.PRIVATE entries instead
     * of JPEG ones.
     */
    public List<Size> getSamsungScalerAvailableCropPreviewSizes() {
        if (mSamsungScalerAvailableCropPreviewSizes == null) {
            int[] rawConfigs = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_CROP_PREVIEW_STREAM_CONFIGURATIONS);
            final List<CamCapabilityContainer.StreamConfig> configs;

            if (rawConfigs != null) {
                configs = CamCapabilityContainer.StreamConfig.unMarshal(rawConfigs, false);

                Set<Size> sizeSet = new HashSet<>();
                for (CamCapabilityContainer.StreamConfig config : configs) {
                    if (config.getFormat() == ImageFormat.PRIVATE) {
                        sizeSet.add(config.getSize());
                    }
                }
                mSamsungScalerAvailableCropPreviewSizes = Collections.unmodifiableList(ArrayUtils.sortSizeList(new ArrayList<>(sizeSet), 0));
            } else {
                mSamsungScalerAvailableCropPreviewSizes = Collections.emptyList();
            }
        }
        return mSamsungScalerAvailableCropPreviewSizes;
    }

    /**
     * The SecStreamConfig list from unMarshal is cached and returned as is, with no format filter,
     * sorting or unmodifiable wrapper, so every caller receives the same list instance.
     */
    public List<CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableExpertRawHighresRawStreamConfigs() {
        if (mSamsungScalerAvailableExpertRawHighresRawStreamConfigs == null) {
            int[] configs = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_EXPERT_RAW_HIGHRES_RAW_STREAM_CONFIGURATIONS);
            if (configs != null) {
                mSamsungScalerAvailableExpertRawHighresRawStreamConfigs = CamCapabilityContainer.SecStreamConfig.unMarshal(configs);
            } else {
                mSamsungScalerAvailableExpertRawHighresRawStreamConfigs = Collections.emptyList();
            }
        }
        return mSamsungScalerAvailableExpertRawHighresRawStreamConfigs;
    }

    /**
     * Reads the full picture key of this logical camera; JPEG entries only, deduplicated and
     * sorted as in the crop variant. The tetra lookup reads the same key from a physical camera's
     * characteristics instead.
     */
    public List<Size> getSamsungScalerAvailableFullJpegPictureSizes() {
        if (mSamsungScalerAvailableFullJpegPictureSizes == null) {
            int[] rawConfigs = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_FULL_PICTURE_STREAM_CONFIGURATIONS);
            final List<CamCapabilityContainer.StreamConfig> configs;

            if (rawConfigs != null) {
                configs = CamCapabilityContainer.StreamConfig.unMarshal(rawConfigs, false);

                Set<Size> sizeSet = new HashSet<>();
                for (CamCapabilityContainer.StreamConfig config : configs) {
                    if (config.getFormat() == ImageFormat.JPEG) {
                        sizeSet.add(config.getSize());
                    }
                }
                mSamsungScalerAvailableFullJpegPictureSizes = Collections.unmodifiableList(ArrayUtils.sortSizeList(new ArrayList<>(sizeSet), 0));
            } else {
                mSamsungScalerAvailableFullJpegPictureSizes = Collections.emptyList();
            }
        }
        return mSamsungScalerAvailableFullJpegPictureSizes;
    }

    /**
     * Full-picture counterpart of the crop preview getter: PRIVATE entries only, deduplicated,
     * sorted and cached unmodifiable.
     */
    public List<Size> getSamsungScalerAvailableFullPreviewSizes() {
        if (mSamsungScalerAvailableFullPreviewSizes == null) {
            int[] rawConfigs = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_FULL_PREVIEW_STREAM_CONFIGURATIONS);
            final List<CamCapabilityContainer.StreamConfig> configs;

            if (rawConfigs != null) {
                configs = CamCapabilityContainer.StreamConfig.unMarshal(rawConfigs, false);

                Set<Size> sizeSet = new HashSet<>();
                for (CamCapabilityContainer.StreamConfig config : configs) {
                    if (config.getFormat() == ImageFormat.PRIVATE) {
                        sizeSet.add(config.getSize());
                    }
                }
                mSamsungScalerAvailableFullPreviewSizes = Collections.unmodifiableList(ArrayUtils.sortSizeList(new ArrayList<>(sizeSet), 0));
            } else {
                mSamsungScalerAvailableFullPreviewSizes = Collections.emptyList();
            }
        }
        return mSamsungScalerAvailableFullPreviewSizes;
    }

    /**
     * Same unmarshal-and-cache pattern as the other SecStreamConfig getters; an absent key gives
     * an immutable empty list.
     */
    public List<CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableFusionHighresStreamConfigs() {
        if (mSamsungScalerAvailableFusionHighresStreamConfigs == null) {
            int[] configs = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_FUSION_HIGHRES_STREAM_CONFIGURATIONS);
            if (configs != null) {
                mSamsungScalerAvailableFusionHighresStreamConfigs = CamCapabilityContainer.SecStreamConfig.unMarshal(configs);
            } else {
                mSamsungScalerAvailableFusionHighresStreamConfigs = Collections.emptyList();
            }
        }
        return mSamsungScalerAvailableFusionHighresStreamConfigs;
    }

    /**
     * Sorted by HighSpeedVideoStreamConfig's natural ordering while the list is still the fresh
     * unmarshalled one; the sort has to come before the unmodifiable wrap, because
     * Collections.sort on the wrapper would throw.
     */
    public List<CamCapabilityContainer.HighSpeedVideoStreamConfig> getSamsungScalerAvailableHighSpeedVideoConfigurations() {
        if (mSamsungScalerAvailableHighSpeedVideoConfigurations == null) {
            int[] configs = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_HIGH_SPEED_VIDEO_CONFIGURATIONS);
            if (configs != null) {
                List<CamCapabilityContainer.HighSpeedVideoStreamConfig> unMarshaledConfigs = CamCapabilityContainer.HighSpeedVideoStreamConfig.unMarshal(configs);
                Collections.sort(unMarshaledConfigs);
                mSamsungScalerAvailableHighSpeedVideoConfigurations = Collections.unmodifiableList(unMarshaledConfigs);
            } else {
                mSamsungScalerAvailableHighSpeedVideoConfigurations = Collections.emptyList();
            }
        }
        return mSamsungScalerAvailableHighSpeedVideoConfigurations;
    }

    /**
     * Unmarshalled list cached without filtering or sorting; a missing key caches an immutable
     * empty list.
     */
    public List<CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableHighresRawStreamConfigs() {
        if (mSamsungScalerAvailableHighresRawStreamConfigs == null) {
            int[] configs = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_HIGHRES_RAW_STREAM_CONFIGURATIONS);
            if (configs != null) {
                mSamsungScalerAvailableHighresRawStreamConfigs = CamCapabilityContainer.SecStreamConfig.unMarshal(configs);
            } else {
                mSamsungScalerAvailableHighresRawStreamConfigs = Collections.emptyList();
            }
        }
        return mSamsungScalerAvailableHighresRawStreamConfigs;
    }

    /**
     * General JPEG picture sizes, which also serve as the last fallback of the tetra lookup, so
     * that method can return this very cached unmodifiable list.
     */
    public List<Size> getSamsungScalerAvailableJpegPictureSizes() {
        if (mSamsungScalerAvailableJpegPictureSizes == null) {
            int[] rawConfigs = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_PICTURE_STREAM_CONFIGURATIONS);
            final List<CamCapabilityContainer.StreamConfig> configs;

            if (rawConfigs != null) {
                configs = CamCapabilityContainer.StreamConfig.unMarshal(rawConfigs, false);

                Set<Size> sizeSet = new HashSet<>();
                for (CamCapabilityContainer.StreamConfig config : configs) {
                    if (config.getFormat() == ImageFormat.JPEG) {
                        sizeSet.add(config.getSize());
                    }
                }
                mSamsungScalerAvailableJpegPictureSizes = Collections.unmodifiableList(ArrayUtils.sortSizeList(new ArrayList<>(sizeSet), 0));
            } else {
                mSamsungScalerAvailableJpegPictureSizes = Collections.emptyList();
            }
        }
        return mSamsungScalerAvailableJpegPictureSizes;
    }

    /**
     * The array itself is cached and returned, so every caller receives the same array instance; a
     * missing key caches a zero-length array.
     */
    public float[] getSamsungScalerAvailableMaxDigitalZoomList() {
        if (mSamsungScalerAvailableMaxDigitalZoomList == null) {
            mSamsungScalerAvailableMaxDigitalZoomList = Optional.<float[]>ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_MAX_DIGITAL_ZOOM_LIST)).orElse(new float[0]);
        }
        return mSamsungScalerAvailableMaxDigitalZoomList;
    }

    public Float getSamsungScalerAvailableMinDigitalZoom() {
        if (mSamsungScalerAvailableMinDigitalZoom == null) {
            // A missing key yields 1f, which is cached, so this getter never returns null.
            mSamsungScalerAvailableMinDigitalZoom = Optional.ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_MIN_DIGITAL_ZOOM)).orElse(1f);
        }
        return mSamsungScalerAvailableMinDigitalZoom;
    }

    /**
     * Same caching as the max list: the stored array is handed out directly, zero-length when the
     * key is absent.
     */
    public float[] getSamsungScalerAvailableMinDigitalZoomList() {
        if (mSamsungScalerAvailableMinDigitalZoomList == null) {
            mSamsungScalerAvailableMinDigitalZoomList = Optional.<float[]>ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_MIN_DIGITAL_ZOOM_LIST)).orElse(new float[0]);
        }
        return mSamsungScalerAvailableMinDigitalZoomList;
    }

    /**
     * PRIVATE entries of the general preview key, deduplicated through the set and sorted like the
     * crop and full preview sizes.
     */
    public List<Size> getSamsungScalerAvailablePreviewSizes() {
        if (mSamsungScalerAvailablePreviewSizes == null) {
            int[] rawConfigs = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_PREVIEW_STREAM_CONFIGURATIONS);
            final List<CamCapabilityContainer.StreamConfig> configs;

            if (rawConfigs != null) {
                configs = CamCapabilityContainer.StreamConfig.unMarshal(rawConfigs, false);

                Set<Size> sizeSet = new HashSet<>();
                for (CamCapabilityContainer.StreamConfig config : configs) {
                    if (config.getFormat() == ImageFormat.PRIVATE) {
                        sizeSet.add(config.getSize());
                    }
                }
                mSamsungScalerAvailablePreviewSizes = Collections.unmodifiableList(ArrayUtils.sortSizeList(new ArrayList<>(sizeSet), 0));
            } else {
                mSamsungScalerAvailablePreviewSizes = Collections.emptyList();
            }
        }
        return mSamsungScalerAvailablePreviewSizes;
    }

    /**
     * Unmarshalled once and shared; no sorting is applied, so order is whatever unMarshal
     * produces.
     */
    public List<CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableProRawStreamConfigs() {
        if (mSamsungScalerAvailableProRawStreamConfigs == null) {
            int[] configs = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_PRO_RAW_STREAM_CONFIGURATIONS);
            if (configs != null) {
                mSamsungScalerAvailableProRawStreamConfigs = CamCapabilityContainer.SecStreamConfig.unMarshal(configs);
            } else {
                mSamsungScalerAvailableProRawStreamConfigs = Collections.emptyList();
            }
        }
        return mSamsungScalerAvailableProRawStreamConfigs;
    }

    /**
     * JPEG entries of the sub picture key, deduplicated and sorted; a missing key caches an
     * immutable empty list.
     */
    public List<Size> getSamsungScalerAvailableSubJpegPictureSizes() {
        if (mSamsungScalerAvailableSubJpegPictureSizes == null) {
            int[] rawConfigs = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_SUB_PICTURE_STREAM_CONFIGURATIONS);
            final List<CamCapabilityContainer.StreamConfig> configs;

            if (rawConfigs != null) {
                configs = CamCapabilityContainer.StreamConfig.unMarshal(rawConfigs, false);

                Set<Size> sizeSet = new HashSet<>();
                for (CamCapabilityContainer.StreamConfig config : configs) {
                    if (config.getFormat() == ImageFormat.JPEG) {
                        sizeSet.add(config.getSize());
                    }
                }
                mSamsungScalerAvailableSubJpegPictureSizes = Collections.unmodifiableList(ArrayUtils.sortSizeList(new ArrayList<>(sizeSet), 0));
            } else {
                mSamsungScalerAvailableSubJpegPictureSizes = Collections.emptyList();
            }
        }
        return mSamsungScalerAvailableSubJpegPictureSizes;
    }

    /**
     * Same SecStreamConfig pattern: cached on first call, empty immutable list when the key is
     * missing.
     */
    public List<CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableSuperNightRawStreamConfigs() {
        if (mSamsungScalerAvailableSuperNightRawStreamConfigs == null) {
            int[] configs = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_SUPER_NIGHT_RAW_STREAM_CONFIGURATIONS);
            if (configs != null) {
                mSamsungScalerAvailableSuperNightRawStreamConfigs = CamCapabilityContainer.SecStreamConfig.unMarshal(configs);
            } else {
                mSamsungScalerAvailableSuperNightRawStreamConfigs = Collections.emptyList();
            }
        }
        return mSamsungScalerAvailableSuperNightRawStreamConfigs;
    }

    /**
     * Unmarshalled list cached and returned unchanged on later calls.
     */
    public List<CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableSuperResolutionRawStreamConfigs() {
        if (mSamsungScalerAvailableSuperResolutionRawStreamConfigs == null) {
            int[] configs = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_SUPER_RESOLUTION_RAW_STREAM_CONFIGURATIONS);
            if (configs != null) {
                mSamsungScalerAvailableSuperResolutionRawStreamConfigs = CamCapabilityContainer.SecStreamConfig.unMarshal(configs);
            } else {
                mSamsungScalerAvailableSuperResolutionRawStreamConfigs = Collections.emptyList();
            }
        }
        return mSamsungScalerAvailableSuperResolutionRawStreamConfigs;
    }

    /**
     * Not cached: each call reads the physical camera's characteristics and logs its choice. Key
     * order: if feature 15 is listed, stream type 0 tries full tetra then full picture, and type 1
     * tries crop tetra then crop picture. Any other type, or a missing feature, goes to the tetra
     * picture key and then the plain picture key.
     */
    public List<Size> getSamsungScalerAvailableTetraFirstJpegPictureSizes(String physicalCameraId, Integer streamType) {
        CLog.v(TAG, "getSamsungScalerAvailableTetraFirstJpegPictureSizes -  physicalCameraId : " + physicalCameraId + ", streamType : " + streamType);
        final CameraCharacteristics physicalCameraCharacteristics = mPhysicalCameraCharacteristicsMap.get(physicalCameraId);
        // A missing feature list becomes an empty array, so the contains check is false and only
        // the generic keys are tried.
        int[] featureList = Optional.<int[]>ofNullable(SemCameraCharacteristics.get(physicalCameraCharacteristics, SemCameraCharacteristics.CONTROL_AVAILABLE_FEATURES)).orElse(new int[]{});
        int[] rawConfigs = null;
        if (ArrayUtils.contains(featureList, 15)) {
            // Objects.equals copes with a null streamType, which matches neither 0 nor 1 and
            // leaves rawConfigs null.
            if (Objects.equals(streamType, 0)) { // Full size
                rawConfigs = SemCameraCharacteristics.get(physicalCameraCharacteristics, SCALER_AVAILABLE_FULL_TETRA_PICTURE_STREAM_CONFIGURATIONS);
                if (rawConfigs == null) {
                    rawConfigs = SemCameraCharacteristics.get(physicalCameraCharacteristics, SCALER_AVAILABLE_FULL_PICTURE_STREAM_CONFIGURATIONS);
                    // The logged count divides the int array length by four, counting four ints
                    // per entry; a null array logs 0.
                    CLog.v(TAG, "Getting pictureStreamConfiguration from SCALER_AVAILABLE_FULL_PICTURE_STREAM_CONFIGURATIONS with list size = " + (rawConfigs == null ? 0 : rawConfigs.length / 4));
                } else {
                    CLog.v(TAG, "Getting pictureStreamConfiguration from SCALER_AVAILABLE_FULL_TETRA_PICTURE_STREAM_CONFIGURATIONS with list size = " + rawConfigs.length / 4);
                }
            } else if (Objects.equals(streamType, 1)) {
                rawConfigs = SemCameraCharacteristics.get(physicalCameraCharacteristics, SCALER_AVAILABLE_CROP_TETRA_PICTURE_STREAM_CONFIGURATIONS);
                if (rawConfigs == null) {
                    rawConfigs = SemCameraCharacteristics.get(physicalCameraCharacteristics, SCALER_AVAILABLE_CROP_PICTURE_STREAM_CONFIGURATIONS);
                    CLog.v(TAG, "Getting pictureStreamConfiguration from SCALER_AVAILABLE_CROP_PICTURE_STREAM_CONFIGURATIONS with list size = " + (rawConfigs == null ? 0 : rawConfigs.length / 4));
                } else {
                    CLog.v(TAG, "Getting pictureStreamConfiguration from SCALER_AVAILABLE_CROP_TETRA_PICTURE_STREAM_CONFIGURATIONS with list size = " + rawConfigs.length / 4);
                }
            }
        }
        // Reached when the feature is absent, the stream type is not 0 or 1, or both mode-specific
        // keys were missing. A non-null array from a mode-specific key skips these generic keys
        // even if it holds no JPEG entries.
        if (rawConfigs == null) {
            rawConfigs = SemCameraCharacteristics.get(physicalCameraCharacteristics, SCALER_AVAILABLE_TETRA_PICTURE_STREAM_CONFIGURATIONS);
            if (rawConfigs == null) {
                rawConfigs = SemCameraCharacteristics.get(physicalCameraCharacteristics, SCALER_AVAILABLE_PICTURE_STREAM_CONFIGURATIONS);
                CLog.v(TAG, "Getting pictureStreamConfiguration from SCALER_AVAILABLE_PICTURE_STREAM_CONFIGURATIONS with list size = " + (rawConfigs == null ? 0 : rawConfigs.length / 4));
            } else {
                CLog.v(TAG, "Getting pictureStreamConfiguration from SCALER_AVAILABLE_TETRA_PICTURE_STREAM_CONFIGURATIONS with list size = " + rawConfigs.length / 4);
            }
        }
        final List<CamCapabilityContainer.StreamConfig> configs;
        List<Size> selectedSizes = null;
        if (rawConfigs != null) {
            // JPEG filtering, deduplication and sorting match the cached getters, but the result
            // lives only in this local variable.
            configs = CamCapabilityContainer.StreamConfig.unMarshal(rawConfigs, false);
            Set<Size> sizeSet = new HashSet<>();
            for (CamCapabilityContainer.StreamConfig config : configs) {
                if (config.getFormat() == ImageFormat.JPEG) {
                    sizeSet.add(config.getSize());
                }
            }
            selectedSizes = Collections.unmodifiableList(ArrayUtils.sortSizeList(new ArrayList<>(sizeSet), 0));
        }
        // Both a missing array and an array without JPEG entries end here. Example: for stream
        // type 1 with no crop tetra key and a crop picture key listing only YUV sizes, the set
        // stays empty, so the logical camera's JPEG sizes are returned.
        if (selectedSizes == null || selectedSizes.isEmpty()) {
            selectedSizes = getSamsungScalerAvailableJpegPictureSizes();
            CLog.v(TAG, "Getting pictureStreamConfiguration from SamsungScalerAvailableJpegPictureSizes with list size = " + selectedSizes.size());
        }
        // Logs every selected size on every call, including when the fallback list was used.
        for (Size size : selectedSizes) {
            CLog.v(TAG, "selectedSizes - physicalCameraId : " + physicalCameraId + ", size : " + size);
        }
        return selectedSizes;
    }

    /**
     * Keeps YUV_420_888 entries rather than JPEG or PRIVATE, then deduplicates, sorts and caches
     * like the other size getters.
     */
    public List<Size> getSamsungScalerAvailableThumbnailSizes() {
        if (mSamsungScalerAvailableThumbnailSizes == null) {
            int[] rawConfigs = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_THUMBNAIL_STREAM_CONFIGURATIONS);
            final List<CamCapabilityContainer.StreamConfig> configs;

            if (rawConfigs != null) {
                configs = CamCapabilityContainer.StreamConfig.unMarshal(rawConfigs, false);

                Set<Size> sizeSet = new HashSet<>();
                for (CamCapabilityContainer.StreamConfig config : configs) {
                    if (config.getFormat() == ImageFormat.YUV_420_888) {
                        sizeSet.add(config.getSize());
                    }
                }
                mSamsungScalerAvailableThumbnailSizes = Collections.unmodifiableList(ArrayUtils.sortSizeList(new ArrayList<>(sizeSet), 0));
            } else {
                mSamsungScalerAvailableThumbnailSizes = Collections.emptyList();
            }
        }
        return mSamsungScalerAvailableThumbnailSizes;
    }

    /**
     * Cached unmarshalled list, shared by all callers; an absent key caches an immutable empty
     * list.
     */
    public List<CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableUdcRawStreamConfigs() {
        if (mSamsungScalerAvailableUdcRawStreamConfigs == null) {
            int[] configs = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_UDC_RAW_STREAM_CONFIGURATIONS);
            if (configs != null) {
                mSamsungScalerAvailableUdcRawStreamConfigs = CamCapabilityContainer.SecStreamConfig.unMarshal(configs);
            } else {
                mSamsungScalerAvailableUdcRawStreamConfigs = Collections.emptyList();
            }
        }
        return mSamsungScalerAvailableUdcRawStreamConfigs;
    }

    /**
     * Sorted by VideoStreamConfig's natural ordering before the unmodifiable wrap, for the same
     * reason as the high-speed list.
     */
    public List<CamCapabilityContainer.VideoStreamConfig> getSamsungScalerAvailableVideoBeautyConfigurations() {
        if (mSamsungScalerAvailableVideoBeautyConfigurations == null) {
            int[] configs = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_VIDEO_BEAUTY_CONFIGURATIONS);
            if (configs != null) {
                List<CamCapabilityContainer.VideoStreamConfig> unMarshaledConfigs = CamCapabilityContainer.VideoStreamConfig.unMarshal(configs);
                Collections.sort(unMarshaledConfigs);
                mSamsungScalerAvailableVideoBeautyConfigurations = Collections.unmodifiableList(unMarshaledConfigs);
            } else {
                mSamsungScalerAvailableVideoBeautyConfigurations = Collections.emptyList();
            }
        }
        return mSamsungScalerAvailableVideoBeautyConfigurations;
    }

    /**
     * Same sort-then-wrap order as the beauty variant, applied to the general video configuration
     * key.
     */
    public List<CamCapabilityContainer.VideoStreamConfig> getSamsungScalerAvailableVideoConfigurations() {
        if (mSamsungScalerAvailableVideoConfigurations == null) {
            int[] configs = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_VIDEO_CONFIGURATIONS);
            if (configs != null) {
                List<CamCapabilityContainer.VideoStreamConfig> unMarshaledConfigs = CamCapabilityContainer.VideoStreamConfig.unMarshal(configs);
                Collections.sort(unMarshaledConfigs);
                mSamsungScalerAvailableVideoConfigurations = Collections.unmodifiableList(unMarshaledConfigs);
            } else {
                mSamsungScalerAvailableVideoConfigurations = Collections.emptyList();
            }
        }
        return mSamsungScalerAvailableVideoConfigurations;
    }

    public int[] getSamsungScalerFlipAvailableModes() {
        if (mSamsungScalerFlipAvailableModes == null) {
            // A missing key caches a zero-length array; the cached array is returned directly to
            // every caller.
            mSamsungScalerFlipAvailableModes = Optional.<int[]>ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_FLIP_AVAILABLE_MODES)).orElse(new int[0]);
        }
        return mSamsungScalerFlipAvailableModes;
    }

    public Size getSamsungScalerMultiCalibrationCaptureSize() {
        if (mSamsungScalerMultiCalibrationCaptureSize == null) {
            // orElse(null) leaves the field null when the key is missing, so the key is read again
            // on each later call and callers must handle a null size.
            mSamsungScalerMultiCalibrationCaptureSize = Optional.<Size>ofNullable(SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_MULTI_CALIBRATION_CAPTURE_SIZE)).orElse(null);
        }
        return mSamsungScalerMultiCalibrationCaptureSize;
    }

    public Float getSamsungScalerZoomMapRatio() {
        if (mScalerZoomMapRatio == null) {
            // No fallback: a missing key returns null and the key is read again on the next call.
            mScalerZoomMapRatio = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_ZOOM_MAP_RATIO);
        }
        return mScalerZoomMapRatio;
    }

    /***********************************************************************************************
     * Camera2 default
     **********************************************************************************************/
    public List<Size> getScalerAvailableHighResolutionOutputSizes(int format) {
        // Cached per format. Optional short-circuits to null when the stream map itself is null,
        // and both that and a null size array cache an empty list.
        List<Size> sizes = mScalerAvailableHighResolutionOutputSizes.get(format);
        if (sizes == null) {
            Size[] rawSizes = Optional.ofNullable(mStreamConfigurationMap)
                    .map(stream -> stream.getHighResolutionOutputSizes(format))
                    .orElse(null);
            if (rawSizes != null) {
                // Arrays.asList gives a fixed-size list over the sorted array: set works, but add
                // and remove throw.
                sizes = Arrays.asList(ArrayUtils.sortSizeArray(rawSizes, 0));
            } else {
                sizes = Collections.emptyList();
            }
            // The empty-list substitution above is required here, because ConcurrentHashMap.put
            // throws on a null value.
            mScalerAvailableHighResolutionOutputSizes.put(format, sizes);
        }
        return sizes;
    }

    public List<Range<Integer>> getScalerAvailableHighSpeedVideoFpsRanges() {
        if (mScalerAvailableHighSpeedVideoFpsRanges == null) {
            // Cached after the first call as a fixed-size list over the sorted range array.
            mScalerAvailableHighSpeedVideoFpsRanges = Arrays.asList(ArrayUtils.sortIntegerRangeArray(mStreamConfigurationMap.getHighSpeedVideoFpsRanges(), 0));
        }
        return mScalerAvailableHighSpeedVideoFpsRanges;
    }

    /**
     * Not cached, since the result depends on the size. StreamConfigurationMap throws
     * IllegalArgumentException for a size that is not a supported high-speed size; that is logged
     * and reported as an immutable empty list.
     */
    public List<Range<Integer>> getScalerAvailableHighSpeedVideoFpsRangesFor(Size size) {
        try {
            Range<Integer>[] rawRanges = mStreamConfigurationMap.getHighSpeedVideoFpsRangesFor(size);
            return Arrays.asList(ArrayUtils.sortIntegerRangeArray(rawRanges, 0));
        } catch (IllegalArgumentException e) {
            CLog.e(TAG, "getScalerAvailableHighSpeedVideoFpsRangesFor is fail - " + e);
            return Collections.emptyList();
        }
    }

    public List<Size> getScalerAvailableHighSpeedVideoSizes() {
        if (mScalerAvailableHighSpeedVideoSizes == null) {
            // Sorted once and cached as a fixed-size list; later calls skip the stream map.
            mScalerAvailableHighSpeedVideoSizes = Arrays.asList(ArrayUtils.sortSizeArray(mStreamConfigurationMap.getHighSpeedVideoSizes(), 0));
        }
        return mScalerAvailableHighSpeedVideoSizes;
    }

    /**
     * Not cached, since the result depends on the range. An unsupported range's
     * IllegalArgumentException is caught, and this fallback returns a new mutable ArrayList,
     * unlike the immutable empty list of the fps-ranges variant.
     */
    public List<Size> getScalerAvailableHighSpeedVideoSizesFor(Range<Integer> range) {
        try {
            Size[] rawSizes = mStreamConfigurationMap.getHighSpeedVideoSizesFor(range);
            return Arrays.asList(ArrayUtils.sortSizeArray(rawSizes, 0));
        } catch (IllegalArgumentException e) {
            CLog.e(TAG, "getScalerAvailableHighSpeedVideoSizesFor is fail - " + e);
            return new ArrayList<>();
        }
    }

    public int[] getScalerAvailableInputFormats() {
        if (mScalerAvailableInputFormats == null) {
            // The stream map's array is cached and returned directly on every later call.
            mScalerAvailableInputFormats = mStreamConfigurationMap.getInputFormats();
        }
        return mScalerAvailableInputFormats;
    }

    public Size[] getScalerAvailableInputSizes(int format) {
        Size[] sizes = mScalerAvailableInputSizes.get(format);
        if (sizes == null) {
            // A null from getInputSizes is replaced by a zero-length array before caching, which
            // also keeps a null value out of the ConcurrentHashMap, which would reject it.
            sizes = Optional.<Size[]>ofNullable(mStreamConfigurationMap.getInputSizes(format)).orElse(new Size[0]);
            mScalerAvailableInputSizes.put(format, sizes);
        }
        return sizes;
    }

    public Float getScalerAvailableMaxDigitalZoom() {
        // Prefers the statically imported SemCameraCharacteristics key of the same name and falls
        // back to the standard CameraCharacteristics key. If both are null the field stays null,
        // and both are read again on the next call.
        if (mScalerAvailableMaxDigitalZoom == null) {
            mScalerAvailableMaxDigitalZoom = SemCameraCharacteristics.get(mCameraCharacteristics, SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            if (mScalerAvailableMaxDigitalZoom == null) {
                mScalerAvailableMaxDigitalZoom = mCameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            }
        }
        return mScalerAvailableMaxDigitalZoom;
    }

    public int[] getScalerAvailableOutputFormats() {
        if (mScalerAvailableOutputFormats == null) {
            // Cached on first call; the same array is handed to every caller.
            mScalerAvailableOutputFormats = mStreamConfigurationMap.getOutputFormats();
        }
        return mScalerAvailableOutputFormats;
    }

    /**
     * Integer-format overload: the int argument is boxed to an Integer key in the map shared with
     * the Class overload.
     */
    public List<Size> getScalerAvailableOutputSizes(int format) {
        List<Size> sizes = mScalerAvailableOutputSizes.get(format);
        if (sizes == null) {
            Size[] rawSizes = mStreamConfigurationMap.getOutputSizes(format);
            if (rawSizes != null) {
                sizes = Arrays.asList(ArrayUtils.sortSizeArray(rawSizes, 0));
            } else {
                sizes = Collections.emptyList();
            }
            // Caching the empty list rather than null is required, since ConcurrentHashMap.put
            // throws on a null value.
            mScalerAvailableOutputSizes.put(format, sizes);
        }
        return sizes;
    }

    public Integer getScalerCroppingType() {
        if (mScalerCroppingType == null) {
            // Read from the standard key; a null result is not replaced, so it is looked up again
            // on each call.
            mScalerCroppingType = mCameraCharacteristics.get(CameraCharacteristics.SCALER_CROPPING_TYPE);
        }
        return mScalerCroppingType;
    }

    /**
     * Class overload: uses the Class object itself as the cache key and caches an empty list when
     * getOutputSizes returns null for that class.
     */
    public <T> List<Size> getScalerAvailableOutputSizes(Class<T> klass) {
        List<Size> sizes = mScalerAvailableOutputSizes.get(klass);
        if (sizes == null) {
            Size[] rawSizes = mStreamConfigurationMap.getOutputSizes(klass);
            if (rawSizes != null) {
                sizes = Arrays.asList(ArrayUtils.sortSizeArray(rawSizes, 0));
            } else {
                sizes = Collections.emptyList();
            }
            mScalerAvailableOutputSizes.put(klass, sizes);
        }
        return sizes;
    }
}
