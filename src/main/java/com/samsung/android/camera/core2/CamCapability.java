/*
 * Wraps the camera2 characteristics of one camera id and serves capability values from them,
 * mostly by forwarding each getter to one of seven section objects. The constructor fetches the
 * logical characteristics once. For a logical multi-camera it also fetches the characteristics of
 * every physical camera into a shared map, and only then builds the sections. Five sections get
 * that same map instance; the other two get only the logical characteristics. A few values are
 * worked out here on first use and cached in nullable fields: the capabilities array, the logical
 * multi-camera flag, sensor names and a calibration blob. The overloads that take sensorCropMode
 * pick the full or crop variant of a value and fall back to the mode-independent one.
 */
package com.samsung.android.camera.core2;

import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.params.BlackLevelPattern;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;

import com.samsung.android.camera.core2.capability.Capability;
import com.samsung.android.camera.core2.capability.ControlCapability;
import com.samsung.android.camera.core2.capability.DepthCapability;
import com.samsung.android.camera.core2.capability.DumpUtils;
import com.samsung.android.camera.core2.capability.FeatureCapability;
import com.samsung.android.camera.core2.capability.LensCapability;
import com.samsung.android.camera.core2.capability.ScalerCapability;
import com.samsung.android.camera.core2.capability.SensorCapability;
import com.samsung.android.camera.core2.exception.CamAccessException;
import com.samsung.android.camera.core2.local.vendorkey.SemCameraCharacteristics;
import com.samsung.android.camera.core2.util.ArrayUtils;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.ConditionChecker;
import com.sec.android.app.TraceWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Camera Capability class wrapping CameraCharacteristics and pre-processing information.
 */
public class CamCapability {

    /**
     * Camera id given to the constructor; it selects the characteristics read below, and
     * dumpCameraCharacteristics parses it as an integer.
     */
    private final String mCameraId;
    /**
     * Kept after construction so getSamsungRearDualPoraitSecondDualCalibration can fetch the
     * characteristics of another camera id on demand.
     */
    private final CameraManager mCameraManager;
    /**
     * Characteristics of mCameraId, fetched once in the constructor and shared with every section
     * object; each lazy getter in this class reads from it.
     */
    private final CameraCharacteristics mCameraCharacteristics;
    /**
     * Physical ids reported by the logical characteristics; used here only to fill the physical
     * map and the sensor-name map when the camera is a logical multi-camera.
     */
    private final Set<String> mPhysicalCameraIds;
    /**
     * Maps physical id to characteristics and is filled in the constructor before any section is
     * built. The same instance goes to five sections, so they all see the same entries. It stays
     * empty for a camera that is not a logical multi-camera, and as a ConcurrentHashMap it rejects
     * null keys and values.
     */
    private final Map<String, CameraCharacteristics> mPhysicalCameraCharacteristicsMap =
                                                                    new ConcurrentHashMap<>();
    /**
     * Log tag with the camera id appended, e.g. "CamCapability-0" for id "0", so log lines from
     * several instances can be told apart.
     */
    private final CLog.Tag TAG;

    /**
     * Section objects, each built from the same logical characteristics; most public getters below
     * only forward to one of them. Capability and FeatureCapability take only the logical
     * characteristics; the other five also take the physical map.
     */
    private final Capability mCapability;
    private final FeatureCapability mFeatureCapability;
    private final ControlCapability mControlCapability;
    private final ScalerCapability mScalerCapability;
    private final SensorCapability mSensorCapability;
    private final LensCapability mLensCapability;
    private final DepthCapability mDepthCapability;

    /**
     * Cached result of getSamsungRearDualPoraitSecondDualCalibration. It is null both before the
     * first lookup and after a lookup that found nothing, so a null value triggers the lookup
     * again on the next call.
     */
    private byte[] mSamsungRearDualPortraitSecondDualCalibration = null;

   //For logic relation null value means not checked.
    private Boolean mCapabilityLogicalMultiCamera = null;
    //pre-processing information
    private String[] mSamsungSensorInfoSensorName = null;
    /**
     * Maps a physical or single camera id to its first sensor name. Built on the first
     * getSamsungSensorInfoSensorName(String) call; null until then, and never replaced afterwards.
     */
    private Map<String, String> mSamsungSensorInfoSensorNameMap = null;
    /**
     * Cached capabilities array; null until first read, then never null because a missing key is
     * stored as an empty array.
     */
    private int[] mRequestAvailableCapabilities = null;


    /**
     * Integer.parseInt throws NumberFormatException for an id that is not a decimal integer, so
     * such an id fails before anything is dumped.
     */
    public void dumpCameraCharacteristics() {
        dumpCameraCharacteristics(Integer.parseInt(mCameraId), mCameraCharacteristics);
    }

    /**
     * Reads the sensor-name vendor key on the first call and caches it; a missing key is stored as
     * an empty array, so callers check length without a null test. Later calls return the same
     * array instance.
     */
    private String[] getSamsungSensorInfoSensorName() {
        if (mSamsungSensorInfoSensorName == null) {
            mSamsungSensorInfoSensorName = Optional.ofNullable(
                    SemCameraCharacteristics.get(mCameraCharacteristics,
                            SemCameraCharacteristics.SENSOR_INFO_SENSOR_NAME)
            ).orElse(new String[]{});
        }
        return mSamsungSensorInfoSensorName;
    }

    /**
     * CamCapability constructor.
     *
     * @param cameraManager the provided android.hardware.camera2.CameraManager
     * @param cameraId the camera id indicating sensor
     * @throws CamAccessException when the device is in use or finds disconnected camera device.
     */
    public CamCapability(CameraManager cameraManager, String cameraId)
            throws CamAccessException {
        // The tag is built before anything else so the entry log line can already carry the camera
        // id.
        TAG = new CLog.Tag(CamCapability.class.getSimpleName() + "-"
                + cameraId);
        CLog.i(TAG, "[CAMFWKPI] CamCapability E - " + cameraId);
        // Start time for the elapsed-time log at the end; e.g. a start at 1000 ms and a finish at
        // 1042 ms logs "42 ms". Only successful construction reaches that log, because the
        // exceptions below leave the constructor first.
        long startTime = System.currentTimeMillis();

        // These checks run before traceBegin and outside the try, so a failing check never leaves
        // a trace section open.
        ConditionChecker.checkNotNull(cameraManager, "cameraManager");
        ConditionChecker.checkNotNull(cameraId, "cameraId");
        // Opens the trace section that the finally block closes; the work in between is the timed
        // creation.
        TraceWrapper.traceBegin("CreateCamCapability");

        mCameraId = cameraId;
        mCameraManager = cameraManager;
        try {
            // This must stay first in the try. getCapabilityLogicalMultiCamera below reads
            // mCameraCharacteristics through getRequestAvailableCapabilities, and would see an
            // unassigned final field if it ran earlier.
            mCameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            CLog.i(TAG, "CamCapability - getCameraCharacteristics is done");
            // The set is read even for a camera that is not logical; the sensor-name lookup
            // iterates it later, but only in the logical case.
            mPhysicalCameraIds = mCameraCharacteristics.getPhysicalCameraIds();
            // This first call fills both lazy caches, the capabilities array and the logical flag,
            // so later callers reuse them. Physical characteristics are fetched only when the flag
            // is true.
            if (getCapabilityLogicalMultiCamera()) {
                //Get Physical Camera Capabilities prior to access time.
                for (String id:mPhysicalCameraIds) {
                    // Each physical id costs its own CameraManager call; a CameraAccessException
                    // from any of them ends construction through the catch below.
                    mPhysicalCameraCharacteristicsMap.put(id,
                                                    cameraManager.getCameraCharacteristics(id));
                }
            }

            // The sections are built only after the physical map is filled, so the map handed to
            // the last five already holds every physical camera.
            mCapability = new Capability(mCameraCharacteristics);
            mFeatureCapability = new FeatureCapability(mCameraCharacteristics);
            mControlCapability = new ControlCapability(mCameraCharacteristics,
                                                    mPhysicalCameraCharacteristicsMap);
            mScalerCapability = new ScalerCapability(mCameraCharacteristics,
                                                    mPhysicalCameraCharacteristicsMap);
            mSensorCapability = new SensorCapability(mCameraCharacteristics,
                                                    mPhysicalCameraCharacteristicsMap);
            mLensCapability = new LensCapability(mCameraCharacteristics,
                                                    mPhysicalCameraCharacteristicsMap);
            mDepthCapability = new DepthCapability(mCameraCharacteristics,
                                                    mPhysicalCameraCharacteristicsMap);

        } catch (CameraAccessException ce) {
            // Camera access errors and permission failures are both wrapped in the library's
            // CamAccessException, so callers handle one exception type; no object is returned in
            // either case.
            throw new CamAccessException(ce);
        } catch (SecurityException e) {
            throw new CamAccessException(e);
        } finally {
            // The trace section is closed on every path out of the try.
            TraceWrapper.traceEnd();
        }
        // Reached only when every fetch and section build succeeded.
        long dispatchTime = System.currentTimeMillis();
        CLog.i(TAG, "[CAMFWKPI] CamCapability X - %s - %d ms", cameraId,
                (dispatchTime - startTime));
    }

    /**
     * Static, so the dump depends only on the id and characteristics passed in, not on any
     * instance state.
     */
    private static void dumpCameraCharacteristics(int id, CameraCharacteristics characteristics) {
        DumpUtils.dumpCameraCharacteristics(id, characteristics);
    }

    /**
     * Returns the id exactly as passed to the constructor and logs it at verbose level on every
     * call.
     */
    public String getCameraId() {
        CLog.v(TAG, "getCameraId : " + mCameraId);
        return mCameraId;
    }

    /**
     * Returns the set obtained from the logical characteristics, not a copy made here; camera2
     * gives an empty set for a camera without physical sub-cameras.
     */
    public Set<String> getPhysicalCameraIds() {
        CLog.v(TAG, "getPhysicalCameraIds : " + mPhysicalCameraIds);
        return mPhysicalCameraIds;
    }

    /**
     * A device that reports no capabilities key yields an empty array, so ArrayUtils.contains and
     * other callers never receive null. The array is computed once, and every caller gets the same
     * instance.
     */
    public int[] getRequestAvailableCapabilities() {
        if (mRequestAvailableCapabilities == null) {
            mRequestAvailableCapabilities = Optional.ofNullable(mCameraCharacteristics.get(
                    CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)
            ).orElse(new int[]{});
        }
        return mRequestAvailableCapabilities;
    }

    /**
     * The boxed result is cached after the first call; a null field means not yet checked. For
     * example, an array holding BACKWARD_COMPATIBLE and LOGICAL_MULTI_CAMERA gives true, while one
     * holding only BACKWARD_COMPATIBLE, or the empty array from a missing key, gives false.
     */
    public Boolean getCapabilityLogicalMultiCamera() {
        if (mCapabilityLogicalMultiCamera == null) {
            mCapabilityLogicalMultiCamera = ArrayUtils.contains(getRequestAvailableCapabilities(),
                    CameraMetadata.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA);
        }
        return mCapabilityLogicalMultiCamera;
    }

    /**
     * Lens-section value for this camera; the overload below forwards a caller-given id unchanged.
     */
    public float getSamsungLensInfoFoV() {
        return mLensCapability.getSamsungLensInfoFoV();
    }

    public float getSamsungLensInfoFoV(String id) {
        return mLensCapability.getSamsungLensInfoFoV(id);
    }

    /**
     * Both depth calibration getters forward to the depth section; the id form passes the id
     * through unchanged.
     */
    public byte[] getSamsungDepthCalibration() {
        return mDepthCapability.getSamsungDepthCalibration();
    }

    public byte[] getSamsungDepthCalibration(String id) {
        return mDepthCapability.getSamsungDepthCalibration(id);
    }

    /**
     * Output sizes for an image format constant; the overload below asks by consumer class
     * instead, e.g. SurfaceTexture.class. The scaler section answers both.
     */
    public List<Size> getScalerAvailableOutputSizes(int fmt) {
        return mScalerCapability.getScalerAvailableOutputSizes(fmt);
    }

    public <T> List<Size> getScalerAvailableOutputSizes(Class<T> klass) {
        return mScalerCapability.getScalerAvailableOutputSizes(klass);
    }

    /**
     * Raw sensor info, hardware level and the ICC profile below come from the general section
     * rather than the sensor section.
     */
    public int[] getRawSensorInfo() {
        return mCapability.getRawSensorInfo();
    }

    public Integer getSensorOrientation() {
        return mSensorCapability.getSensorOrientation();
    }

    public Integer getInfoSupportedHardwareLevel() {
        return mCapability.getInfoSupportedHardwareLevel();
    }

    /**
     * Nullable Float from the lens section; no default is supplied here.
     */
    public Float getLensInfoMinimumFocusDistance() {
        return mLensCapability.getLensInfoMinimumFocusDistance();
    }

    /**
     * Single minimum zoom value; the list form below comes from the same scaler section.
     */
    public Float getSamsungScalerAvailableMinDigitalZoom() {
        return mScalerCapability.getSamsungScalerAvailableMinDigitalZoom();
    }

    public float[] getSamsungScalerAvailableMinDigitalZoomList() {
        return mScalerCapability.getSamsungScalerAvailableMinDigitalZoomList();
    }

    public byte[] getSamsungJpegIccProfile() { return mCapability.getSamsungJpegIccProfile(); }

    public int[] getSamsungScalerFlipAvailableModes() {
        return mScalerCapability.getSamsungScalerFlipAvailableModes();
    }

    /**
     * Returns a list of available SessionKey name.
     *
     * @return A list of available SessionKey name
     */
    public List<String> getAvailableSamsungSessionKeyNames() {
        // Delegates to the general section, which was built from the logical characteristics only.
        return mCapability.getAvailableSamsungSessionKeyNames();
    }

    /**
     * Calibration for this camera from the general section; the rear dual variant below reads
     * another camera id instead.
     */
    public byte[] getSamsungLogicalMultiCameraDualCalibration() {
        return mCapability.getSamsungLogicalMultiCameraDualCalibration();
    }

    public byte[] getSamsungRearDualPoraitSecondDualCalibration() {
        // The lookup runs only while nothing is cached, and only for a logical multi-camera that
        // reports dual zoom but not bokeh. Otherwise the cached value is returned, which stays
        // null unless an earlier call succeeded. Short-circuit order means the capabilities check
        // runs before either feature flag is read.
        if(mSamsungRearDualPortraitSecondDualCalibration == null &&
                getCapabilityLogicalMultiCamera() &&
                getSamsungFeatureDualZoomAvailable() &&
                (!getSamsungFeatureBokehAvailable())) {
            try {
                // Fetches the characteristics of the fixed id "23", not those of this camera.
                CameraCharacteristics secondCameraCharacteristics =
                        mCameraManager.getCameraCharacteristics("23");
                mSamsungRearDualPortraitSecondDualCalibration = SemCameraCharacteristics.get(
                        secondCameraCharacteristics,
                        SemCameraCharacteristics.LOGICAL_MULTI_CAMERA_DUAL_CALIBRATION);
            } catch (Exception ignore) {

            }

            // The length is logged only when a value was obtained.
            if (mSamsungRearDualPortraitSecondDualCalibration != null) {
                CLog.i(TAG, "getSamsungRearDualPoraitSecondDualCalibration %s %d", this.mCameraId,
                        mSamsungRearDualPortraitSecondDualCalibration.length);
            }
        }
        return mSamsungRearDualPortraitSecondDualCalibration;
    }

    /**
     * The map is built from every known id on the first call and only read afterwards. A later
     * call with an unknown id, or with an id that had no sensor name, returns null.
     */
    public String getSamsungSensorInfoSensorName(String id) {
        if (mSamsungSensorInfoSensorNameMap == null) {
            Map<String, String> map = new HashMap<>();
            // For a logical multi-camera, entries come from each physical camera's characteristics
            // and are keyed by physical id; the logical id itself gets no entry.
            if (getCapabilityLogicalMultiCamera()) {
                for (String physicalId : mPhysicalCameraIds) {
                    CameraCharacteristics subId = mPhysicalCameraCharacteristicsMap.get(physicalId);
                    String[] sensorNameArray = SemCameraCharacteristics.get(subId,
                            SemCameraCharacteristics.SENSOR_INFO_SENSOR_NAME);
                    // Only the first name in each array is kept; a missing or empty array leaves
                    // that id out of the map.
                    if (sensorNameArray != null && sensorNameArray.length > 0) {
                        map.put(physicalId, sensorNameArray[0]);
                    }
                }
            } else {
                // Single camera: this reuses the cached array, which is never null, so only its
                // length is checked; the entry is keyed by mCameraId.
                String[] sensorNameArray = getSamsungSensorInfoSensorName();
                if (sensorNameArray.length > 0) {
                    map.put(mCameraId, sensorNameArray[0]);
                }
            }
            // The field is assigned only after the map is complete, so the null check above sees
            // either no map or the full one.
            mSamsungSensorInfoSensorNameMap = map;
        }

        return mSamsungSensorInfoSensorNameMap.get(id);
    }

    /**
     * When sensor crop or dynamic FoV is available, a sensorCropMode of 0 selects the full sizes
     * and 1 selects the crop sizes. Any other value, including null, goes to the default list;
     * Objects.equals keeps a null Integer from being unboxed. Example: mode 1 with an empty crop
     * list falls back to getSamsungScalerAvailableJpegPictureSizes().
     */
    public List<Size> getSamsungScalerAvailableJpegPictureSizes(Integer sensorCropMode) {
        List<Size> sizes = null;
        if (getSamsungFeatureSensorCropAvailable() || getSamsungFeatureDynamicFovAvailable()) {
            if (Objects.equals(sensorCropMode, 0)) {
                sizes = getSamsungScalerAvailableFullJpegPictureSizes();
            } else if (Objects.equals(sensorCropMode, 1)) {
                sizes = getSamsungScalerAvailableCropJpegPictureSizes();
            }
        }
        // A null list and an empty list are treated the same: both return the mode-independent
        // list.
        return sizes == null || sizes.isEmpty() ?
                getSamsungScalerAvailableJpegPictureSizes() :
                sizes;
    }

    /**
     * Same selection as the JPEG variant: 0 picks full sizes, 1 picks crop sizes, and anything
     * else, or an empty result, picks the default preview sizes.
     */
    public List<Size> getSamsungScalerAvailablePreviewSizes(Integer sensorCropMode) {
        List<Size> sizes = null;
        if (getSamsungFeatureSensorCropAvailable() || getSamsungFeatureDynamicFovAvailable()) {
            if (Objects.equals(sensorCropMode, 0)) {
                sizes = getSamsungScalerAvailableFullPreviewSizes();
            } else if (Objects.equals(sensorCropMode, 1)) {
                sizes = getSamsungScalerAvailableCropPreviewSizes();
            }
        }
        return sizes == null || sizes.isEmpty() ? getSamsungScalerAvailablePreviewSizes() : sizes;
    }

    /**
     * Same mode rule for the active array. For example, mode 0 on a device with sensor crop
     * returns the full active array. Unlike the size lists there is no emptiness test: only a null
     * rect falls back to getSensorInfoActiveArraySize().
     */
    public Rect getSensorInfoActiveArraySize(Integer sensorCropMode) {
        Rect rect = null;
        if (getSamsungFeatureSensorCropAvailable() || getSamsungFeatureDynamicFovAvailable()) {
            if (Objects.equals(sensorCropMode, 0)) {
                rect = getSamsungSensorInfoFullActiveArraySize();
            } else if (Objects.equals(sensorCropMode, 1)) {
                rect = getSamsungSensorInfoCropActiveArraySize();
            }
        }
        return rect == null ? getSensorInfoActiveArraySize() : rect;
    }

    /**
     * Lens pose rotation and translation both come from the lens section as float arrays.
     */
    public float[] getLensPoseRotation() {
        return mLensCapability.getLensPoseRotation();
    }

    public float[] getLensPoseTranslation() {
        return mLensCapability.getLensPoseTranslation();
    }

    public float[] getLensInfoAvailableFocalLengths() {
        return mLensCapability.getLensInfoAvailableFocalLengths();
    }

    public int[] getLensInfoAvailableOpticalStabilization() {
        return mLensCapability.getLensInfoAvailableOpticalStabilization();
    }

    public Boolean getFlashInfoAvailable() {
        return mCapability.getFlashInfoAvailable();
    }

    /**
     * Returns a CamCapabilityContainer.FocusLensInfo built by the lens section.
     */
    public CamCapabilityContainer.FocusLensInfo getLensInfoFocusLensInfo() {
        return mLensCapability.getLensInfoFocusLensInfo();
    }

    /**
     * Illuminant 1 is an Integer while illuminant 2 is a Byte, matching the types of the camera2
     * keys SENSOR_REFERENCE_ILLUMINANT1 and SENSOR_REFERENCE_ILLUMINANT2.
     */
    public Integer getSensorReferenceIlluminant1() {
        return mSensorCapability.getSensorReferenceIlluminant1();
    }

    public Byte getSensorReferenceIlluminant2() {
        return mSensorCapability.getSensorReferenceIlluminant2();
    }

    /**
     * Calibration, color and forward matrices come in pairs numbered 1 and 2, one for each
     * reference illuminant above; all are read from the sensor section.
     */
    public ColorSpaceTransform getSensorCalibrationTransform1() {
        return mSensorCapability.getSensorCalibrationTransform1();
    }

    public ColorSpaceTransform getSensorCalibrationTransform2() {
        return mSensorCapability.getSensorCalibrationTransform2();
    }

    public ColorSpaceTransform getSensorColorTransform1() {
        return mSensorCapability.getSensorColorTransform1();
    }

    public ColorSpaceTransform getSensorColorTransform2() {
        return mSensorCapability.getSensorColorTransform2();
    }

    public ColorSpaceTransform getSensorForwardMatrix1() {
        return mSensorCapability.getSensorForwardMatrix1();
    }

    public ColorSpaceTransform getSensorForwardMatrix2() {
        return mSensorCapability.getSensorForwardMatrix2();
    }

    public Integer getSensorInfoColorFilterArrangement() {
        return mSensorCapability.getSensorInfoColorFilterArrangement();
    }

    /**
     * Forwards the id unchanged, for asking about one camera instead of this one.
     */
    public Integer getSensorInfoColorFilterArrangement(String id) {
        return mSensorCapability.getSensorInfoColorFilterArrangement(id);
    }

    public Long getSensorInfoMaxFrameDuration() {
        return mSensorCapability.getSensorInfoMaxFrameDuration();
    }

    public Size getSensorInfoPixelArraySize() {
        return mSensorCapability.getSensorInfoPixelArraySize();
    }

    /**
     * Physical sensor size is served by the lens section, unlike the other sensor-info getters
     * here, which use the sensor section.
     */
    public SizeF getSensorInfoPhysicalSize() {
        return mLensCapability.getSensorInfoPhysicalSize();
    }

    public Integer getSensorInfoWhiteLevel() {
        return mSensorCapability.getSensorInfoWhiteLevel();
    }

    public Integer getLensFacing() {
        return mLensCapability.getLensFacing();
    }

    /**
     * Returns a primitive int, while getControlAeCompensationStep returns the Rational step; both
     * come from the control section.
     */
    public int getControlAeCompensationStepReciprocal() {
        return mControlCapability.getControlAeCompensationStepReciprocal();
    }

    public int[] getControlAvailableEffects() {
        return mControlCapability.getControlAvailableEffects();
    }

    public int[] getControlAvailableSceneModes() {
        return mControlCapability.getControlAvailableSceneModes();
    }

    public int[] getControlAvailableModes() {
        return mControlCapability.getControlAvailableModes();
    }

    public int[] getControlAeAvailableModes() {
        return mControlCapability.getControlAeAvailableModes();
    }

    public Range<Integer> getControlAeCompensationRange() {
        return mControlCapability.getControlAeCompensationRange();
    }

    public Integer getControlMaxRegionsAe() {
        return mControlCapability.getControlMaxRegionsAe();
    }

    public Integer getControlMaxRegionsAwb() {
        return mControlCapability.getControlMaxRegionsAwb();
    }

    /**
     * Noise reduction modes come from the general section, not the control section.
     */
    public int[] getNoiseReductionAvailableNoiseReductionModes() {
        return mCapability.getNoiseReductionAvailableNoiseReductionModes();
    }

    public int[] getControlAeAvailableAntiBandingModes() {
        return mControlCapability.getControlAeAvailableAntiBandingModes();
    }

    public int[] getControlAfAvailableModes() {
        return mControlCapability.getControlAfAvailableModes();
    }

    public Boolean getControlAeLockAvailable() {
        return mControlCapability.getControlAeLockAvailable();
    }

    public Boolean getControlAwbLockAvailable() {
        return mControlCapability.getControlAwbLockAvailable();
    }

    /**
     * Byte-typed, matching the camera2 key REQUEST_PIPELINE_MAX_DEPTH.
     */
    public Byte getRequestPipelineMaxDepth() {
        return mCapability.getRequestPipelineMaxDepth();
    }

    public List<Range<Integer>> getControlAeAvailableTargetFpsRanges() {
        return mControlCapability.getControlAeAvailableTargetFpsRanges();
    }

    /**
     * Raw picture sizes and thumbnail sizes come from the general section; the vendor thumbnail
     * list further down comes from the scaler section.
     */
    public List<Size> getRawPictureSizes() {
        return mCapability.getRawPictureSizes();
    }

    public List<Size> getJpegAvailableThumbnailSizes() {
        return mCapability.getJpegAvailableThumbnailSizes();
    }

    /**
     * The exposure compensation step for this camera; the overload below forwards a caller-given
     * id.
     */
    public Rational getControlAeCompensationStep() {
        return mControlCapability.getControlAeCompensationStep();
    }

    public Rational getControlAeCompensationStep(String id) {
        return mControlCapability.getControlAeCompensationStep(id);
    }

    public float[] getLensInfoAvailableApertures() {
        return mLensCapability.getLensInfoAvailableApertures();
    }

    /**
     * Forwards the id unchanged to the lens section.
     */
    public float[] getLensInfoAvailableApertures(String id) {
        return mLensCapability.getLensInfoAvailableApertures(id);
    }

    public Boolean getLensInfoVariableLensApertureAvailable() {
        return mLensCapability.getLensInfoVariableLensApertureAvailable();
    }

    /**
     * Input formats and per-format input sizes, used by camera2 reprocessing, come from the scaler
     * section.
     */
    public int[] getScalerAvailableInputFormats() {
        return mScalerCapability.getScalerAvailableInputFormats();
    }

    public Size[] getScalerAvailableInputSizes(int fmt) {
        return mScalerCapability.getScalerAvailableInputSizes(fmt);
    }

    public int[] getScalerAvailableOutputFormats() {
        return mScalerCapability.getScalerAvailableOutputFormats();
    }

    public Float getScalerAvailableMaxDigitalZoom() {
        return mScalerCapability.getScalerAvailableMaxDigitalZoom();
    }

    public Integer getScalerCroppingType() {
        return mScalerCapability.getScalerCroppingType();
    }

    public List<Range<Integer>> getScalerAvailableHighSpeedVideoFpsRanges() {
        return mScalerCapability.getScalerAvailableHighSpeedVideoFpsRanges();
    }

    /**
     * High-speed lookups work in both directions: the fps ranges for a size, and below, the sizes
     * for an fps range.
     */
    public List<Range<Integer>> getScalerAvailableHighSpeedVideoFpsRangesFor(Size size) {
        return mScalerCapability.getScalerAvailableHighSpeedVideoFpsRangesFor(size);
    }

    public List<Size> getScalerAvailableHighSpeedVideoSizes() {
        return mScalerCapability.getScalerAvailableHighSpeedVideoSizes();
    }

    public List<Size> getScalerAvailableHighSpeedVideoSizesFor(Range<Integer> range) {
        return mScalerCapability.getScalerAvailableHighSpeedVideoSizesFor(range);
    }

    /**
     * The default active array, which is also the fallback of the sensorCropMode overload above.
     */
    public Rect getSensorInfoActiveArraySize() {
        return mSensorCapability.getSensorInfoActiveArraySize();
    }

    public int[] getStatisticsInfoAvailableFaceDetectModes() {
        return mSensorCapability.getStatisticsInfoAvailableFaceDetectModes();
    }

    public Integer getStatisticsInfoMaxFaceCount() {
        return mSensorCapability.getStatisticsInfoMaxFaceCount();
    }

    /**
     * Reprocess stall and the request limits below all come from the general section.
     */
    public Integer getReprocessMaxCaptureStall() {
        return mCapability.getReprocessMaxCaptureStall();
    }

    public Integer getRequestPartialResultCount() {
        return mCapability.getRequestPartialResultCount();
    }

    public Boolean getRequestPartialResultAvailable() {
        return mCapability.getRequestPartialResultAvailable();
    }

    public Integer getRequestMaxNumOutputProc() {
        return mCapability.getRequestMaxNumOutputProc();
    }

    public Integer getRequestMaxNumOutputProcStalling() {
        return mCapability.getRequestMaxNumOutputProcStalling();
    }

    public Integer getRequestMaxNumInputStreams() {
        return mCapability.getRequestMaxNumInputStreams();
    }

    public Integer getRequestMaxNumOutputRaw() {
        return mCapability.getRequestMaxNumOutputRaw();
    }

    /* Control overlap capability */

    public int[] getControlAwbAvailableModes() {
        // Control section, like the other control getters.
        return mControlCapability.getControlAwbAvailableModes();
    }

    public int[] getControlAvailableVideoStabilizationModes() {
        return mControlCapability.getControlAvailableVideoStabilizationModes();
    }

    /**
     * Comes from the lens section despite sitting among control values.
     */
    public int[] getSamsungLensInfoAvailableOpticalStabilizationOperationModes() {
        return mLensCapability.getSamsungLensInfoAvailableOpticalStabilizationOperationModes();
    }

    public Integer getControlMaxRegionsAf() {
        return mControlCapability.getControlMaxRegionsAf();
    }

    public Integer getSamsungSensorInfoWhiteLevel() {
        return mSensorCapability.getSamsungSensorInfoWhiteLevel();
    }

    /**
     * Standard exposure-time range; the vendor range below comes from the same sensor section.
     */
    public Range<Long> getSensorInfoExposureTimeRange() {
        return mSensorCapability.getSensorInfoExposureTimeRange();
    }

    public Range<Long> getSamsungSensorInfoExposureTimeRange() {
        return mSensorCapability.getSamsungSensorInfoExposureTimeRange();
    }

    public Range<Integer> getSamsungSensorInfoSensitivityRange() {
        return mSensorCapability.getSamsungSensorInfoSensitivityRange();
    }

    public BlackLevelPattern getSensorBlackLevelPattern() {
        return mSensorCapability.getSensorBlackLevelPattern();
    }

    /**
     * Vendor black level pattern, kept apart from the standard one above.
     */
    public BlackLevelPattern getSamsungSensorBlackLevelPattern() {
        return mSensorCapability.getSamsungSensorBlackLevelPattern();
    }

    /**
     * Forwards the int argument unchanged to the scaler section.
     */
    public List<Size> getScalerAvailableHighResolutionOutputSizes(int klass) {
        return mScalerCapability.getScalerAvailableHighResolutionOutputSizes(klass);
    }

    /**
     * Private full and crop active arrays, reached only through
     * getSensorInfoActiveArraySize(Integer).
     */
    private Rect getSamsungSensorInfoFullActiveArraySize() {
        return mSensorCapability.getSamsungSensorInfoFullActiveArraySize();
    }

    private Rect getSamsungSensorInfoCropActiveArraySize() {
        return mSensorCapability.getSamsungSensorInfoCropActiveArraySize();
    }

    /**
     * Private full and crop size lists, reached only through the sensorCropMode overloads above.
     */
    private List<Size> getSamsungScalerAvailableFullJpegPictureSizes() {
        return mScalerCapability.getSamsungScalerAvailableFullJpegPictureSizes();
    }

    private List<Size> getSamsungScalerAvailableFullPreviewSizes() {
        return mScalerCapability.getSamsungScalerAvailableFullPreviewSizes();
    }

    private List<Size> getSamsungScalerAvailableCropJpegPictureSizes() {
        return mScalerCapability.getSamsungScalerAvailableCropJpegPictureSizes();
    }

    private List<Size> getSamsungScalerAvailableCropPreviewSizes() {
        return mScalerCapability.getSamsungScalerAvailableCropPreviewSizes();
    }

    /**
     * Mode-independent JPEG sizes, public in their own right and also the fallback when a
     * mode-specific list is null or empty.
     */
    public List<Size> getSamsungScalerAvailableJpegPictureSizes() {
        return mScalerCapability.getSamsungScalerAvailableJpegPictureSizes();
    }

    /**
     * Mode-independent preview sizes, the fallback for
     * getSamsungScalerAvailablePreviewSizes(Integer).
     */
    public List<Size> getSamsungScalerAvailablePreviewSizes() {
        return mScalerCapability.getSamsungScalerAvailablePreviewSizes();
    }

    public List<CamCapabilityContainer.SecStreamConfig>
    getSamsungScalerAvailableHighresRawStreamConfigs() {
        // Stream configurations returned as CamCapabilityContainer.SecStreamConfig entries from
        // the scaler section.
        return mScalerCapability.getSamsungScalerAvailableHighresRawStreamConfigs();
    }

    public List<CamCapabilityContainer.SecStreamConfig>
    getSamsungScalerAvailableProRawStreamConfigs() {
        return mScalerCapability.getSamsungScalerAvailableProRawStreamConfigs();
    }

    /**
     * Logical Multi Camera
     */
    public String getSamsungLogicalMultiCameraMainPhysicalId() {
        // The main physical id and the physical device list both come from the general section,
        // not from mPhysicalCameraIds.
        return mCapability.getSamsungLogicalMultiCameraMainPhysicalId();
    }

    public String[] getSamsungLogicalMultiCameraPhysicalDevices() {
        return mCapability.getSamsungLogicalMultiCameraPhysicalDevices();
    }

    /* samsung feature capability */

    public Boolean getSamsungFeatureMaxRawSizeOnly() {
        // Feature flags come from the feature section as boxed Booleans, so callers may receive
        // null.
        return mFeatureCapability.getSamsungFeatureMaxRawSizeOnly();
    }

    public Boolean getSamsungFeatureCompositionGuideInHal() {
        return mFeatureCapability.getSamsungFeatureCompositionGuideInHal();
    }

    /* samsung control capability */

    public int[] getSamsungControlMultiAfAvailableModes() {
        // Vendor control values come from the control section, built with the physical map.
        return mControlCapability.getSamsungControlMultiAfAvailableModes();
    }

    public int[] getSamsungControlMeteringAvailableModes() {
        return mControlCapability.getSamsungControlMeteringAvailableModes();
    }

    public int[] getSamsungControlRecordingMotionSpeedAvailableModes() {
        return mControlCapability.getSamsungControlRecordingMotionSpeedAvailableModes();
    }

    public List<CamCapabilityContainer.SpecialFunctionsFpsRange>
    getSamsungControlSpecialFunctionsAvailableFpsRanges() {
        // Returns CamCapabilityContainer.SpecialFunctionsFpsRange entries; the single-range getter
        // further down uses the same type.
        return mControlCapability.getSamsungControlSpecialFunctionsAvailableFpsRanges();
    }

    public Range<Integer> getSamsungControlWbLevelRange() {
        return mControlCapability.getSamsungControlWbLevelRange();
    }

    public int[] getSamsungControlHandGestureAvailableTypes() {
        return mControlCapability.getSamsungControlHandGestureAvailableTypes();
    }

    public Boolean getSamsungControlPafAvailable() {
        return mControlCapability.getSamsungControlPafAvailable();
    }

    public Boolean getSamsungControlLiveHdrAvailable() {
        return mControlCapability.getSamsungControlLiveHdrAvailable();
    }

    public int[] getSamsungControlLiveHdrAvailableModes() {
        return mControlCapability.getSamsungControlLiveHdrAvailableModes();
    }

    public int[] getSamsungControlColorSpaceAvailableModes() {
        return mControlCapability.getSamsungControlColorSpaceAvailableModes();
    }

    public int[] getSamsungControlLensDistortionCorrectionAvailableModes() {
        return mControlCapability.getSamsungControlLensDistortionCorrectionAvailableModes();
    }

    /**
     * Two EV compensation lists from the control section, for LlHdr and MfHdr.
     */
    public float[] getSamsungControlLlHdrEvCompensationList() {
        return mControlCapability.getSamsungControlLlHdrEvCompensationList();
    }

    public float[] getSamsungControlMfHdrEvCompensationList() {
        return mControlCapability.getSamsungControlMfHdrEvCompensationList();
    }

    public List<CamCapabilityContainer.SsmCapability> getSamsungControlSsmRecordableImageCount() {
        return mControlCapability.getSamsungControlSsmRecordableImageCount();
    }

    public int[] getSamsungControlAvailableBurstShotFps() {
        return mControlCapability.getSamsungControlAvailableBurstShotFps();
    }

    /**
     * Fps lists as int arrays; the SM preview callback value below is a single boxed Integer
     * instead.
     */
    public int[] getSamsungControlAvailableHalFrcFps() {
        return mControlCapability.getSamsungControlAvailableHalFrcFps();
    }

    public int[] getSamsungControlAvailableCallbackStreamFps() {
        return mControlCapability.getSamsungControlAvailableCallbackStreamFps();
    }

    public Integer getSamsungControlAvailableSMPreviewCallbackStreamFps() {
        return mControlCapability.getSamsungControlAvailableSMPreviewCallbackStreamFps();
    }

    public CamCapabilityContainer.SpecialFunctionsFpsRange getSamsungControlSMPreviewAvailableFpsRange() {
        return mControlCapability.getSamsungControlSMPreviewAvailableFpsRange();
    }

    public Range<Integer> getSamsungControlColorTemperatureRange() {
        return mControlCapability.getSamsungControlColorTemperatureRange();
    }

    public List<Range<Integer>> getSamsungControlEffectAeAvailableTargetFpsRanges() {
        return mControlCapability.getSamsungControlEffectAeAvailableTargetFpsRanges();
    }

    /**
     * A primitive int, unlike the array of burst fps values above.
     */
    public int getSamsungControlMaxBurstShotFps() {
        return mControlCapability.getSamsungControlMaxBurstShotFps();
    }

    /* samsung sensor capability */

    public Integer getSamsungSensorInfoPhysicalType() {
        // Boxed sensor type from the sensor section.
        return mSensorCapability.getSamsungSensorInfoPhysicalType();
    }

    /**
     * The crop ratio is forwarded unchanged; the vertical variant below takes the same argument.
     */
    public float getSamsungLensInfoHorizontalViewAngle(final float cropRatio) {
        return mLensCapability.getSamsungLensInfoHorizontalViewAngle(cropRatio);
    }

    public float getSamsungLensInfoVerticalViewAngle(final float cropRatio) {
        return mLensCapability.getSamsungLensInfoVerticalViewAngle(cropRatio);
    }

    /* samsung scaler capability */

    public List<Size> getSamsungScalerAvailableThumbnailSizes() {
        // Vendor thumbnail sizes from the scaler section.
        return mScalerCapability.getSamsungScalerAvailableThumbnailSizes();
    }

    /**
     * Nullable Float from the scaler section.
     */
    public Float getSamsungScalerZoomMapRatio() {
        return mScalerCapability.getSamsungScalerZoomMapRatio();
    }

    /**
     * Depth sizes for a format on this camera, or for a given id and format below.
     */
    public List<Size> getSamsungDepthAvailableDepthSizes(int fmt) {
        return mDepthCapability.getSamsungDepthAvailableDepthSizes(fmt);
    }

    public List<Size> getSamsungDepthAvailableDepthSizes(String id, int fmt) {
        return mDepthCapability.getSamsungDepthAvailableDepthSizes(id, fmt);
    }

    /**
     * Depth exclusivity flag from the depth section.
     */
    public Boolean getDepthDepthIsExclusive() {
        return mDepthCapability.getDepthDepthIsExclusive();
    }

    /**
     * Each of these raw and highres getters returns its own SecStreamConfig list from the scaler
     * section.
     */
    public List< CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableFusionHighresStreamConfigs() {
        return mScalerCapability.getSamsungScalerAvailableFusionHighresStreamConfigs();
    }

    public List<CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableExpertRawHighresRawStreamConfigs() {
        return mScalerCapability.getSamsungScalerAvailableExpertRawHighresRawStreamConfigs();
    }

    public List<CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableSuperNightRawStreamConfigs() {
        return mScalerCapability.getSamsungScalerAvailableSuperNightRawStreamConfigs();
    }

    public List<CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableSuperResolutionRawStreamConfigs() {
        return mScalerCapability.getSamsungScalerAvailableSuperResolutionRawStreamConfigs();
    }

    public List<CamCapabilityContainer.SecStreamConfig> getSamsungScalerAvailableUdcRawStreamConfigs() {
        return mScalerCapability.getSamsungScalerAvailableUdcRawStreamConfigs();
    }

    /* samsung scaler capability */

    public float[] getSamsungScalerAvailableMaxDigitalZoomList() {
        // Maximum zoom list, the counterpart of the minimum zoom list above.
        return mScalerCapability.getSamsungScalerAvailableMaxDigitalZoomList();
    }

    public List<CamCapabilityContainer.VideoStreamConfig> getSamsungScalerAvailableVideoBeautyConfigurations() {
        return mScalerCapability.getSamsungScalerAvailableVideoBeautyConfigurations();
    }

    /**
     * Video configurations as CamCapabilityContainer.VideoStreamConfig entries; the beauty variant
     * above uses the same type.
     */
    public List<CamCapabilityContainer.VideoStreamConfig> getSamsungScalerAvailableVideoConfigurations() {
        return mScalerCapability.getSamsungScalerAvailableVideoConfigurations();
    }

    /**
     * Together with the bokeh flag below, this flag gates the rear dual calibration lookup: dual
     * zoom must be true.
     */
    public Boolean getSamsungFeatureDualZoomAvailable() {
        return mFeatureCapability.getSamsungFeatureDualZoomAvailable();
    }

    public Boolean getSamsungFeatureBeautyFaceAvailable() {
        return mFeatureCapability.getSamsungFeatureBeautyFaceAvailable();
    }

    /**
     * A true bokeh flag stops the rear dual calibration lookup above.
     */
    public Boolean getSamsungFeatureBokehAvailable() {
        return mFeatureCapability.getSamsungFeatureBokehAvailable();
    }

    public Boolean getSamsungFeatureObjectDetectorAvailable() {
        return mFeatureCapability.getSamsungFeatureObjectDetectorAvailable();
    }

    public Boolean getSamsungFeatureBokehRelightAvailable() {
        return mFeatureCapability.getSamsungFeatureBokehRelightAvailable();
    }

    public Range<Float> getSamsungControlAvailablePhotoNightZoomRatioRange() {
        // Zoom ratio range as Range<Float> from the control section.
        return mControlCapability.getSamsungControlAvailablePhotoNightZoomRatioRange();
    }

    public List<CamCapabilityContainer.HighSpeedVideoStreamConfig> getSamsungScalerAvailableHighSpeedVideoConfigurations() {
        // High-speed configurations as HighSpeedVideoStreamConfig entries.
        return mScalerCapability.getSamsungScalerAvailableHighSpeedVideoConfigurations();
    }

    public Boolean getSamsungFeatureBokehSpecialEffectAvailable() {
        return mFeatureCapability.getSamsungFeatureBokehSpecialEffectAvailable();
    }

    public Boolean getSamsungFeatureBokehNightAvailable() {
        return mFeatureCapability.getSamsungFeatureBokehNightAvailable();
    }

    public Boolean getSamsungFeatureVideoBokehAvailable() {
        return mFeatureCapability.getSamsungFeatureVideoBokehAvailable();
    }

    public Boolean getSamsungFeatureNaturalBlurAvailable() {
        return mFeatureCapability.getSamsungFeatureNaturalBlurAvailable();
    }

    public Boolean getSamsungFeatureSuperSlowMotionAvailable() {
        // SuperSlowMotion flags come from the feature section, like every other getSamsungFeature
        // getter.
        return mFeatureCapability.getSamsungFeatureSuperSlowMotionAvailable();
    }

    public Boolean getSamsungFeatureSuperSlowMotionGmcAvailable() {
        return mFeatureCapability.getSamsungFeatureSuperSlowMotionGmcAvailable();
    }

    public Boolean getSamsungFeatureSuperSlowMotionNeedSyncCancelInAutoMode() {
        return mFeatureCapability.getSamsungFeatureSuperSlowMotionNeedSyncCancelInAutoMode();
    }

    public Boolean getSamsungFeatureLensSuggestionAvailable() {
        return mFeatureCapability.getSamsungFeatureLensSuggestionAvailable();
    }

    public Boolean getSamsungFeatureUdcAvailable() {
        return mFeatureCapability.getSamsungFeatureUdcAvailable();
    }

    public Boolean getSamsungFeatureAutoFramingAvailable() {
        return mFeatureCapability.getSamsungFeatureAutoFramingAvailable();
    }

    public Boolean getSamsungFeatureSwSuperVideoStabilizationAvailable() {
        return mFeatureCapability.getSamsungFeatureSwSuperVideoStabilizationAvailable();
    }

    public List<Size> getSamsungScalerAvailableSubJpegPictureSizes() {
        // Sub JPEG sizes have no sensorCropMode overload, unlike the main JPEG sizes.
        return mScalerCapability.getSamsungScalerAvailableSubJpegPictureSizes();
    }

    public Size getSamsungScalerMultiCalibrationCaptureSize() {
        // A single Size, not a list.
        return mScalerCapability.getSamsungScalerMultiCalibrationCaptureSize();
    }

    public List<Size> getSamsungScalerAvailableTetraFirstJpegPictureSizes(String id,
                                                                          Integer sensorCropMode) {
        // Both the id and the crop mode are forwarded unchanged, unlike the sensorCropMode
        // overloads above, which pick the variant in this class.
        return mScalerCapability.getSamsungScalerAvailableTetraFirstJpegPictureSizes(id, sensorCropMode);
    }

    public Boolean getSamsungFeatureShutterNotiTimestampAvailable() {
        return mFeatureCapability.getSamsungFeatureShutterNotiTimestampAvailable();
    }

    public Boolean getSamsungFeatureVideoPreviewCb() {
        return mFeatureCapability.getSamsungFeatureVideoPreviewCb();
    }

    public Boolean getSamsungFeatureSensorCropAvailable() {
        // Either this flag or the dynamic FoV flag below turns on the sensorCropMode selection in
        // the overloads above.
        return mFeatureCapability.getSamsungFeatureSensorCropAvailable();
    }

    public Boolean getSamsungFeatureSingleCamSupportMultiRawStream() {
        return mFeatureCapability.getSamsungFeatureSingleCamSupportMultiRawStream();
    }

    public Boolean getSamsungFeatureDynamicFovAvailable() {
        // The second flag that enables the full and crop variants.
        return mFeatureCapability.getSamsungFeatureDynamicFovAvailable();
    }

    public Boolean getSamsungFeature3aExtraInfoAvailable() {
        return mFeatureCapability.getSamsungFeature3aExtraInfoAvailable();
    }

    public Boolean getSamsungFeatureChsDisablePreviewCb() {
        return mFeatureCapability.getSamsungFeatureChsDisablePreviewCb();
    }

    public Boolean getSamsungFeatureShutterNotificationAvailable() {
        return mFeatureCapability.getSamsungFeatureShutterNotificationAvailable();
    }

    public Boolean getSamsungFeatureNeedRecordingTrigger() {
        return mFeatureCapability.getSamsungFeatureNeedRecordingTrigger();
    }

    public Boolean getSamsungFeatureDynamicShotInfoAvailable() {
        return mFeatureCapability.getSamsungFeatureDynamicShotInfoAvailable();
    }

    public Boolean getSamsungFeatureDynamicShotDeviceInfoAvailable() {
        return mFeatureCapability.getSamsungFeatureDynamicShotDeviceInfoAvailable();
    }

    public Boolean getSamsungFeatureRawSuperResolutionAvailable() {
        return mFeatureCapability.getSamsungFeatureRawSuperResolutionAvailable();
    }

    public Boolean getSamsungFeatureSuperNightShotAvailable() {
        return mFeatureCapability.getSamsungFeatureSuperNightShotAvailable();
    }

    public Boolean getSamsungFeatureSuperNightPPPAvailable() {
        // Night-shot flags from the feature section.
        return mFeatureCapability.getSamsungFeatureSuperNightPPPAvailable();
    }
    
    public Boolean getSamsungFeatureRemoveRecordSurfaceDuringSsmEncoding() {
        return mFeatureCapability.getSamsungFeatureRemoveRecordSurfaceDuringSsmEncoding();
    }

    public Boolean getSamsungFeatureStpSupportYuvCaptureOnly() {
        return mFeatureCapability.getSamsungFeatureStpSupportYuvCaptureOnly();
    }

    public Boolean getSamsungFeatureStillCaptureAnalysisAvailable() {
        return mFeatureCapability.getSamsungFeatureStillCaptureAnalysisAvailable();
    }

    public Boolean getSamsungFeatureSupportLiteNightInAutoMode() {
        return mFeatureCapability.getSamsungFeatureSupportLiteNightInAutoMode();
    }

    public Boolean getSamsungFeatureSupportLiteNightInSelfieMode() {
        return mFeatureCapability.getSamsungFeatureSupportLiteNightInSelfieMode();
    }

    public Boolean getSamsungFeatureEventFinderAvailable() {
        // Sub preview callback flags come in a pair: one for availability, one for request
        // sampling.
        return mFeatureCapability.getSamsungFeatureEventFinderAvailable();
    }

    public Boolean getSamsungFeatureSubPreviewCbAvailable() {
        return mFeatureCapability.getSamsungFeatureSubPreviewCbAvailable();
    }

    public Boolean getSamsungFeatureSubPreviewCbUseRequestSampling() {
        return mFeatureCapability.getSamsungFeatureSubPreviewCbUseRequestSampling();
    }

    public Boolean getSamsungFeatureVideoBeautyFaceAvailable() {
        return mFeatureCapability.getSamsungFeatureVideoBeautyFaceAvailable();
    }

    public Boolean getSamsungFeatureVideoBeautySnapNotSupport() {
        return mFeatureCapability.getSamsungFeatureVideoBeautySnapNotSupport();
    }

    public Boolean getSamsungFeatureNoPreviewVideoSnap() {
        return mFeatureCapability.getSamsungFeatureNoPreviewVideoSnap();
    }

    public Boolean getSamsungFeatureNoFirstSetParam() {
        return mFeatureCapability.getSamsungFeatureNoFirstSetParam();
    }

    public Boolean getSamsungFeatureNeedRecordPreAlloc() {
        return mFeatureCapability.getSamsungFeatureNeedRecordPreAlloc();
    }

    public Boolean getSamsungFeatureAePriorityModeAvailable() {
        return mFeatureCapability.getSamsungFeatureAePriorityModeAvailable();
    }

    public Boolean getSamsungFeatureFocusEnhancerAvailable() {
        return mFeatureCapability.getSamsungFeatureFocusEnhancerAvailable();
    }

    public Boolean getSamsungFeaturePersonalPresetAvailable() {
        return mFeatureCapability.getSamsungFeaturePersonalPresetAvailable();
    }

    public Boolean getSamsungFeatureFoldable() {
        // Boxed device-level flag from the feature section.
        return mFeatureCapability.getSamsungFeatureFoldable();
    }

    public Boolean getSamsungFeatureSunDetectionAvailable() {
        return mFeatureCapability.getSamsungFeatureSunDetectionAvailable();
    }

    public Boolean getSamsungFeatureHDR10RecordingAvailable() {
        return mFeatureCapability.getSamsungFeatureHDR10RecordingAvailable();
    }

    public Boolean getSamsungFeatureHandGestureAvailable() {
        return mFeatureCapability.getSamsungFeatureHandGestureAvailable();
    }

    public Boolean getSamsungFeatureFrcSsmAvailable() {
        return mFeatureCapability.getSamsungFeatureFrcSsmAvailable();
    }

    public Boolean getSamsungFeatureDsInfoSupportPartialResult() {
        return mFeatureCapability.getSamsungFeatureDsInfoSupportPartialResult();
    }

    public Boolean getSamsungFeatureValidImageRegionPriority() {
        return mFeatureCapability.getSamsungFeatureValidImageRegionPriority();
    }

    public Boolean getSamsungFeatureZoomLockAvailable() {
        return mFeatureCapability.getSamsungFeatureZoomLockAvailable();
    }

    public Boolean getSamsungFeatureSmoothZoomAvailable() {
        return mFeatureCapability.getSamsungFeatureSmoothZoomAvailable();
    }

    public Boolean getSamsungFeatureSecondPictureConfigAvailable() {
        // The second and third picture config flags are separate keys in the feature section.
        return mFeatureCapability.getSamsungFeatureSecondPictureConfigAvailable();
    }

    public Boolean getSamsungFeatureThirdPictureConfigAvailable() {
        return mFeatureCapability.getSamsungFeatureThirdPictureConfigAvailable();
    }

    public Boolean getSamsungFeatureSystemTransientZoomingAvailable() {
        return mFeatureCapability.getSamsungFeatureSystemTransientZoomingAvailable();
    }

    public Boolean getSamsungFeatureSceneDetectInHal() {
        return mFeatureCapability.getSamsungFeatureSceneDetectInHal();
    }

    public Boolean getSamsungFeatureZslCaptureAvailable() {
        // The last two getters forward to the feature section as well.
        return mFeatureCapability.getSamsungFeatureZslCaptureAvailable();
    }

    public Boolean getSamsungFeatureActionShotResultAvailable() {
        return mFeatureCapability.getSamsungFeatureActionShotResultAvailable();
    }
}
