/*
 * Gathers per-capture camera metadata into one value object: exposure, gains, color correction,
 * lens shading, crop and zoom, and sensor identity. A Builder wraps a TotalCaptureResult plus a
 * CamCapability, which is either passed in directly or taken from an ExtraBundle. Each of its set
 * methods reads one or a few keys through SemCaptureResult, substitutes a fixed fallback when a
 * key is absent, and writes the value into a private working instance through the package-level
 * static setters. build() then copies that working instance, cloning every array and the crop
 * Rect, so each built object is a separate snapshot. Fields whose set method never runs keep the
 * defaults declared on the fields.
 */
package com.samsung.android.camera.core2.container;

import android.graphics.Rect;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.LensShadingMap;
import android.util.Rational;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;
import com.samsung.android.camera.core2.util.CLog;
import com.samsung.android.camera.core2.util.CalculationUtils;
import com.samsung.android.camera.core2.util.StrideInfo;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

public class ExtraCaptureInfo {
    private int hdrMode;
    private int sensitivity;
    /**
     * Array fields start as empty arrays rather than null, so the copy constructor can clone them
     * and toString can print them even when the matching Builder method was never called.
     */
    private int[] wdrSensitivity = new int[0];
    private int brightnessValue;
    private long exposureTime;
    private long[] wdrExposureTime = new long[0];
    private float exposureCompensation;
    /**
     * Starts at 1, the same value setZoomRatio stores when neither a zoom ratio nor a crop region
     * is reported.
     */
    private float zoomRatio = 1f;
    private int sensorGyroState;
    private int jpegOrientation;
    /**
     * Holds the running physical camera id, or the capability's camera id when the result has
     * none; it is exposed through getRunningPhysicalId and read back by setSensorName.
     */
    private String cameraId;
    private String sensorName;
    private int faceToneWeight;
    /**
     * Stays at -1 unless the scene-detection array in the result has at least two entries.
     */
    private long sceneDetectionInfo = -1L;
    /**
     * The default matches the fallback in setNoiseIndex, so an unset value and an absent key look
     * the same.
     */
    private float noiseIndex = -1f;
    private float[] blackLevel = new float[0];
    private int sensorGain;
    private int drcGain;
    private float[] awbGain = new float[0];
    private double[] ccm = new double[0];
    private int rowStride;
    private int heightSlice;
    private int bayerType;
    private int[] rawSensorInfo = new int[0];
    /**
     * After setLensShading runs, this holds four slots in this order: shading map mode, gain
     * factor count, column count and row count.
     */
    private int[] lensShadingMapInfo = new int[0];
    /**
     * Fixed-size gain buffer installed by setLensShading; it stays all zeros unless the map mode
     * is ON and the gain factor count fits.
     */
    private float[] lensShadingMap = new float[0];
    private int captureType;
    private int processType;
    /**
     * Holds the capture EV written by setCaptureEv, kept apart from exposureCompensation.
     */
    private int ev;
    private float lensFocusDistance;
    private Rect cropRegion;
    private int cameraType;
    /**
     * Filled only when the capability reports sun detection; otherwise it keeps its zero-length
     * default.
     */
    private int[] lightSourceInfo = new int[0];
    private int postRawSensitivityBoost;

    /**
     * Splits the dump into three lines, each prefixed with the class name, and prints arrays
     * element by element through Arrays.toString; after setLensShading the shading buffer alone
     * adds 884 values.
     */
    @Override
    public String toString() {
        return "ExtraCaptureInfo: hdrMode=" + hdrMode + ", sensitivity=" + sensitivity + ", wdrSensitivity=" + Arrays.toString(wdrSensitivity)
                + ", brightnessValue=" + brightnessValue + ", exposureTime=" + exposureTime + ", wdrExposureTime=" + Arrays.toString(wdrExposureTime)
                + ", exposureCompensation=" + exposureCompensation
                + "\nExtraCaptureInfo: zoomRatio=" + zoomRatio + ", sensorGyroState=" + sensorGyroState + ", jpegOrientation=" + jpegOrientation
                + ", cameraId='" + cameraId + '\'' + ", sensorName='" + sensorName + '\''
                + ", faceToneWeight=" + faceToneWeight + ", sceneDetectionInfo=" + sceneDetectionInfo + ", noiseIndex=" + noiseIndex
                + "\nExtraCaptureInfo: blackLevel=" + Arrays.toString(blackLevel) + ", sensorGain=" + sensorGain + ", drcGain=" + drcGain + ", awbGain=" + Arrays.toString(awbGain)
                + ", ccm=" + Arrays.toString(ccm) + ", rowStride=" + rowStride + ", heightSlice=" + heightSlice + ", bayerType=" + bayerType + ", rawSensorInfo=" + Arrays.toString(rawSensorInfo)
                + ", lensShadingMapInfo=" + Arrays.toString(lensShadingMapInfo) + ", lensShadingMap=" + Arrays.toString(lensShadingMap)
                + ", captureType=" + captureType + ", processType=" + processType + ", ev=" + ev
                + ", lensFocusDistance=" + lensFocusDistance + ", cropRegion=" + cropRegion
                + ", cameraType=" + cameraType + ", lightSourceInfo=" + Arrays.toString(lightSourceInfo) + ", postRawSensitivityBoost=" + postRawSensitivityBoost;
    }

    /**
     * Shared log tag returned by getTag(); setCropRegion and setZoomRatio log under it instead of
     * the tag passed to the Builder.
     */
    private static final CLog.Tag TAG = new CLog.Tag("ExtraCaptureInfo");

    /**
     * Reached only from the Builder, whose working object therefore starts with the field
     * defaults.
     */
    private ExtraCaptureInfo() {
        // It should be created from Builder.
    }

    /**
     * Called only by build(). Scalars and Strings are assigned directly, while every array is
     * cloned and the crop Rect is rebuilt. As a result, the built object shares no array with the
     * working instance, including arrays taken straight from the capture result or the capability.
     */
    private ExtraCaptureInfo(ExtraCaptureInfo extraCaptureInfo) {
        this.hdrMode = extraCaptureInfo.hdrMode;
        this.sensitivity = extraCaptureInfo.sensitivity;
        this.wdrSensitivity = extraCaptureInfo.wdrSensitivity.clone();
        this.brightnessValue = extraCaptureInfo.brightnessValue;
        this.exposureTime = extraCaptureInfo.exposureTime;
        this.wdrExposureTime = extraCaptureInfo.wdrExposureTime.clone();
        this.exposureCompensation = extraCaptureInfo.exposureCompensation;
        this.zoomRatio = extraCaptureInfo.zoomRatio;
        this.sensorGyroState = extraCaptureInfo.sensorGyroState;
        this.jpegOrientation = extraCaptureInfo.jpegOrientation;
        this.cameraId = extraCaptureInfo.cameraId;
        this.sensorName = extraCaptureInfo.sensorName;
        this.faceToneWeight = extraCaptureInfo.faceToneWeight;
        this.sceneDetectionInfo = extraCaptureInfo.sceneDetectionInfo;
        this.noiseIndex = extraCaptureInfo.noiseIndex;
        this.blackLevel = extraCaptureInfo.blackLevel.clone();
        this.sensorGain = extraCaptureInfo.sensorGain;
        this.drcGain = extraCaptureInfo.drcGain;
        this.awbGain = extraCaptureInfo.awbGain.clone();
        this.ccm = extraCaptureInfo.ccm.clone();
        this.rowStride = extraCaptureInfo.rowStride;
        this.heightSlice = extraCaptureInfo.heightSlice;
        this.bayerType = extraCaptureInfo.bayerType;
        this.rawSensorInfo = extraCaptureInfo.rawSensorInfo.clone();
        this.lensShadingMapInfo = extraCaptureInfo.lensShadingMapInfo.clone();
        this.lensShadingMap = extraCaptureInfo.lensShadingMap.clone();
        this.captureType = extraCaptureInfo.captureType;
        this.processType = extraCaptureInfo.processType;
        this.ev = extraCaptureInfo.ev;
        this.lensFocusDistance = extraCaptureInfo.lensFocusDistance;
        this.cropRegion = new Rect(extraCaptureInfo.cropRegion);
        this.cameraType = extraCaptureInfo.cameraType;
        this.lightSourceInfo = extraCaptureInfo.lightSourceInfo.clone();
        this.postRawSensitivityBoost = extraCaptureInfo.postRawSensitivityBoost;
    }

    /**
     * Accumulates values in one working ExtraCaptureInfo and returns itself from every set method
     * for chaining. Any subset of set methods may run in any order, and a repeated call overwrites
     * the earlier value. Two calls depend on setup: setSensorName reuses the camera id only if
     * setRunningPhysicalId ran first, and setProcessType needs a builder made with a bundle.
     */
    public static final class Builder {
        private final TotalCaptureResult captureResult;
        private final CLog.Tag tag;
        private final ExtraCaptureInfo extraCaptureInfo;
        private final ExtraBundle bundle;
        private final CamCapability camCapability;

        /**
         * Takes the capability out of the bundle under INFO_CAMCAPABILITY and keeps the bundle for
         * setProcessType.
         */
        public Builder(CLog.Tag tag, TotalCaptureResult captureResult, ExtraBundle bundle) {
            this.tag = tag;
            this.captureResult = captureResult;
            this.bundle = bundle;
            this.camCapability = bundle.get(ExtraBundle.INFO_CAMCAPABILITY);
            this.extraCaptureInfo = new ExtraCaptureInfo();
        }

        /**
         * Leaves the bundle null, so setProcessType throws NullPointerException on a builder made
         * here; every other set method needs at most the result and the capability.
         */
        public Builder(CLog.Tag tag, TotalCaptureResult captureResult, CamCapability camCapability) {
            this.tag = tag;
            this.captureResult = captureResult;
            this.bundle = null;
            this.camCapability = camCapability;
            this.extraCaptureInfo = new ExtraCaptureInfo();
        }

        /**
         * The HDR mode comes only from the vendor key; an absent key stores 0, which is also the
         * field default.
         */
        public Builder setHdrMode() {
            ExtraCaptureInfo.setHdrMode(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(this.captureResult, SemCaptureResult.CONTROL_LIVE_HDR_MODE)).orElse(0));
            return this;
        }

        public Builder setSensitivity() {
            ExtraCaptureInfo.setSensitivity(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(this.captureResult, CaptureResult.SENSOR_SENSITIVITY)).orElse(0));
            return this;
        }

        public Builder setWdrSensitivity() {
            // An absent vendor key stores the fixed two-element fallback instead of leaving the
            // field empty; a present array is stored as returned, whatever its length.
            ExtraCaptureInfo.setWdrSensitivity(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(this.captureResult, SemCaptureResult.SENSOR_WDR_SENSITIVITY)).orElse(new int[]{99, 99}));
            return this;
        }

        public Builder setBrightnessValue() {
            ExtraCaptureInfo.setBrightnessValue(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(this.captureResult, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE)).orElse(0));
            return this;
        }

        public Builder setExposureTime() {
            ExtraCaptureInfo.setExposureTime(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(this.captureResult, CaptureResult.SENSOR_EXPOSURE_TIME)).orElse(0L));
            return this;
        }

        public Builder setWdrExposureTime() {
            // Same pattern as setWdrSensitivity: a present array is stored as returned, and an
            // absent key stores the fixed two-element fallback.
            ExtraCaptureInfo.setWdrExposureTime(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(this.captureResult, SemCaptureResult.SENSOR_WDR_EXPOSURE_TIME)).orElse(new long[]{9999999, 9999999}));
            return this;
        }

        /**
         * Converts the standard compensation, which is counted in AE steps, to EV by multiplying
         * by the capability's step size. For example, a step of 1/3 and a result value of 3 store
         * 1.0. The step is fetched and required before the key is checked, so a capability without
         * one throws NullPointerException even when the result has no compensation. An absent
         * compensation stores 0.
         */
        public Builder setExposureCompensation() {
            Rational evStep = camCapability.getControlAeCompensationStep();
            Objects.requireNonNull(evStep);
            float evStepValue = evStep.floatValue();
            ExtraCaptureInfo.setExposureCompensation(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(this.captureResult, CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION))
                    .map(ev -> ev * evStepValue).orElse(0f));
            return this;
        }

        /**
         * Prefers the vendor multi-frame EV, which is stored unconverted after widening to float.
         * Only when that key is absent does it use the same steps-times-step-size conversion as
         * setExposureCompensation. Both methods write the same field, so whichever runs last wins.
         */
        public Builder setMultiFrameEv() {
            Integer samsungEv = SemCaptureResult.get(this.captureResult, SemCaptureResult.SENSOR_MULTI_FRAME_EV);
            if (samsungEv != null) {
                ExtraCaptureInfo.setExposureCompensation(this.extraCaptureInfo, samsungEv);
            } else {
                Rational evStep = camCapability.getControlAeCompensationStep();
                Objects.requireNonNull(evStep);
                ExtraCaptureInfo.setExposureCompensation(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(this.captureResult, CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION))
                        .map(ev -> (float) ev * evStep.getNumerator() / evStep.getDenominator()).orElse(0f));
            }

            return this;
        }

        /**
         * The value comes from the caller, not from the capture result.
         */
        public Builder setCaptureType(int captureType) {
            ExtraCaptureInfo.setCaptureType(this.extraCaptureInfo, captureType);
            return this;
        }

        /**
         * An absent gyro state stores -1, which differs from the field default of 0.
         */
        public Builder setSensorGyroState() {
            ExtraCaptureInfo.setSensorGyroState(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(this.captureResult, SemCaptureResult.SENSOR_GYRO_STATE)).orElse(-1));
            return this;
        }

        public Builder setJpegOrientation() {
            ExtraCaptureInfo.setJpegOrientation(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(this.captureResult, CaptureResult.JPEG_ORIENTATION)).orElse(0));
            return this;
        }

        /**
         * Stores the physical camera actually running, or the capability's camera id as a
         * fallback. The log shows the raw result value, which is null whenever the fallback was
         * used.
         */
        public Builder setRunningPhysicalId() {
            String physicalCameraId = SemCaptureResult.get(this.captureResult, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID);
            ExtraCaptureInfo.setCameraId(this.extraCaptureInfo, Optional.ofNullable(physicalCameraId).orElse(this.camCapability.getCameraId()));
            CLog.i(tag, "RunningPhysicalId = %s, CameraDevice Id = %s", physicalCameraId, this.camCapability.getCameraId());
            return this;
        }

        /**
         * Reuses the camera id stored by setRunningPhysicalId when that ran earlier; otherwise it
         * resolves the id the same way but does not store it. The capability maps that id to a
         * sensor name, and a null answer stores "UNKNOWN".
         */
        public Builder setSensorName() {
            String runningPhysicalId = getCameraId(this.extraCaptureInfo);
            if (runningPhysicalId == null) {
                runningPhysicalId = Optional.ofNullable(SemCaptureResult.get(this.captureResult, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID)).orElse(this.camCapability.getCameraId());
            }
            ExtraCaptureInfo.setSensorName(this.extraCaptureInfo, Optional.ofNullable(this.camCapability.getSamsungSensorInfoSensorName(runningPhysicalId)).orElse("UNKNOWN"));
            CLog.i(tag, "sensorName = %s", getSensorName(this.extraCaptureInfo));
            return this;
        }

        public Builder setFaceToneWeight() {
            ExtraCaptureInfo.setFaceToneWeight(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(this.captureResult, SemCaptureResult.CONTROL_FACE_TONE_WEIGHT)).orElse(-1));
            return this;
        }

        /**
         * Keeps only the second element of the vendor array, and only when the array has at least
         * two entries. A missing or shorter array leaves the field at -1, or at whatever an
         * earlier call stored.
         */
        public Builder setSceneDetectionInfo() {
            Optional.ofNullable(SemCaptureResult.get(this.captureResult, SemCaptureResult.CONTROL_SCENE_DETECTION_INFO))
                    .filter(sceneDetectionInfo -> sceneDetectionInfo.length > 1)
                    .ifPresent(sceneDetectionInfo -> ExtraCaptureInfo.setSceneDetectionInfo(this.extraCaptureInfo, sceneDetectionInfo[1]));
            return this;
        }

        public Builder setNoiseIndex() {
            ExtraCaptureInfo.setNoiseIndex(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(this.captureResult, SemCaptureResult.CONTROL_NOISE_INDEX)).orElse(-1f));
            return this;
        }

        /**
         * The standard dynamic black level holds one value per color channel; when the key is
         * absent, four zeros are stored.
         */
        public Builder setBlackLevel() {
            ExtraCaptureInfo.setBlackLevel(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(this.captureResult, CaptureResult.SENSOR_DYNAMIC_BLACK_LEVEL)).orElse(new float[]{0f, 0f, 0f, 0f}));
            return this;
        }

        /**
         * An absent total gain stores 0, the same as the field default.
         */
        public Builder setSensorGain() {
            ExtraCaptureInfo.setSensorGain(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(this.captureResult, SemCaptureResult.SENSOR_CAPTURE_TOTAL_GAIN)).orElse(0));
            return this;
        }

        /**
         * An absent DRC ratio stores 0, the same as the field default.
         */
        public Builder setDrcGain() {
            ExtraCaptureInfo.setDrcGain(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(this.captureResult, SemCaptureResult.SENSOR_DRC_RATIO)).orElse(0));
            return this;
        }

        /**
         * Starts from four zeros and lets RggbChannelVector.copyTo fill them in red, even-row
         * green, odd-row green and blue order. When the result has no gains, the zeros are logged
         * and stored anyway.
         */
        public Builder setAwbGain() {
            float[] awbGain = new float[4];
            Optional.ofNullable(SemCaptureResult.get(this.captureResult, CaptureResult.COLOR_CORRECTION_GAINS))
                    .ifPresent(rggbChannelVector -> rggbChannelVector.copyTo(awbGain, 0));
            CLog.i(tag, "awbGain[%f, %f, %f, %f]", awbGain[0], awbGain[1], awbGain[2], awbGain[3]);
            ExtraCaptureInfo.setAwbGain(this.extraCaptureInfo, awbGain);
            return this;
        }

        /**
         * Flattens the 3x3 color correction transform into nine doubles, in the row-major order
         * that copyElements writes, converting each Rational. Without the key, all nine entries
         * stay 0.
         */
        public Builder setCcm() {
            double[] ccm = new double[9];
            Optional.ofNullable(SemCaptureResult.get(this.captureResult, CaptureResult.COLOR_CORRECTION_TRANSFORM))
                    .ifPresent(colorSpaceTransform -> {
                        Rational[] elements = new Rational[9];
                        colorSpaceTransform.copyElements(elements, 0);
                        for (int i = 0; i < 9; i++) {
                            ccm[i] = elements[i].doubleValue();
                        }
                    });
            CLog.i(tag, "ccm = " + Arrays.toString(ccm));
            ExtraCaptureInfo.setCcm(this.extraCaptureInfo, ccm);
            return this;
        }

        /**
         * Copies row stride and height slice from the caller's StrideInfo and reads nothing from
         * the result; a null argument throws NullPointerException.
         */
        public Builder setStrideInfo(StrideInfo strideInfo) {
            ExtraCaptureInfo.setRowStride(this.extraCaptureInfo, strideInfo.getRowStride());
            ExtraCaptureInfo.setHeightSlice(this.extraCaptureInfo, strideInfo.getHeightSlice());
            CLog.i(tag, "rowStride = %d, heightSlice = %d", getRowStride(this.extraCaptureInfo), getHeightSlice(this.extraCaptureInfo));
            return this;
        }

        /**
         * Resolves the camera id from the result itself instead of reading the stored cameraId, so
         * it works without setRunningPhysicalId. The capability then gives the color filter
         * arrangement for that id.
         */
        public Builder setBayerType() {
            String physicalCameraId = Optional.ofNullable(SemCaptureResult.get(this.captureResult, SemCaptureResult.CONTROL_RUNNING_PHYSICAL_ID))
                    .orElse(this.camCapability.getCameraId());

            ExtraCaptureInfo.setBayerType(this.extraCaptureInfo, this.camCapability.getSensorInfoColorFilterArrangement(physicalCameraId));
            CLog.i(tag, "bayerType = %d", getBayerType(this.extraCaptureInfo));
            return this;
        }

        public Builder setRawSensorInfo() {
            // The raw sensor info comes from the capability, not the result; a null answer stores
            // the two-zero fallback.
            ExtraCaptureInfo.setRawSensorInfo(this.extraCaptureInfo, Optional.ofNullable(this.camCapability.getRawSensorInfo()).orElse(new int[]{0, 0}));
            return this;
        }

        /**
         * Rebuilds both lens shading arrays on every call. The info array receives the map mode in
         * slot 0, or 0 when the mode is absent, and a zeroed 884-float buffer is installed before
         * anything else. This way every early exit still leaves a four-slot info array and a
         * zeroed buffer.
         */
        public Builder setLensShading() {
            ExtraCaptureInfo.setLensShadingMapInfo(this.extraCaptureInfo, new int[4]);
            getLensShadingMapInfo(this.extraCaptureInfo)[0] = Optional.ofNullable(SemCaptureResult
                    .get(this.captureResult, CaptureResult.STATISTICS_LENS_SHADING_MAP_MODE)).orElse(0);

            ExtraCaptureInfo.setLensShadingMap(this.extraCaptureInfo, new float[884]);
            // Only the ON mode reads the correction map; any other mode leaves slots 1 to 3 and
            // the gain buffer at zero.
            if (getLensShadingMapInfo(this.extraCaptureInfo)[0] == CameraMetadata.STATISTICS_LENS_SHADING_MAP_MODE_ON) {
                LensShadingMap lensShadingMap = SemCaptureResult.get(this.captureResult, CaptureResult.STATISTICS_LENS_SHADING_CORRECTION_MAP);
                // The mode can be ON while the map itself is missing; returning here keeps the
                // mode recorded with zero counts.
                if (lensShadingMap == null) {
                    return this;
                }

                // The counts are recorded before the size check, so slots 1 to 3 hold the map's
                // real dimensions even when its gains are not copied.
                getLensShadingMapInfo(this.extraCaptureInfo)[1] = lensShadingMap.getGainFactorCount();
                getLensShadingMapInfo(this.extraCaptureInfo)[2] = lensShadingMap.getColumnCount();
                getLensShadingMapInfo(this.extraCaptureInfo)[3] = lensShadingMap.getRowCount();
                CLog.i(tag, "lensShadingMapInfo = " + Arrays.toString(getLensShadingMapInfo(this.extraCaptureInfo)));

                // Copy only when the gain factors fit into the fixed-size buffer
                if (getLensShadingMapInfo(this.extraCaptureInfo)[1] > 0 && getLensShadingMapInfo(this.extraCaptureInfo)[1] <= 884) {
                    // With a gain factor count of 1000 the copy is skipped, and the buffer stays
                    // zero while slot 1 still reads 1000. With a count of 400, the first 400
                    // entries are filled and the rest stay zero.
                    lensShadingMap.copyGainFactors(getLensShadingMap(this.extraCaptureInfo), 0);
                }
            }
            return this;
        }

        public Builder setLensFocusDistance() {
            // An absent focus distance stores 1, not the field default of 0.
            ExtraCaptureInfo.setLensFocusDistance(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(this.captureResult, CaptureResult.LENS_FOCUS_DISTANCE)).orElse(1f));
            return this;
        }

        /**
         * Chooses the crop region by the standard zoom ratio, treating an absent ratio as 1. At
         * exactly 1, it takes the vendor crop region if present, otherwise the standard
         * SCALER_CROP_REGION, which may itself be null and is stored as it is. Any other ratio
         * ignores the reported regions and derives one from the ratio and the active array through
         * CalculationUtils. The capability must then report an active array size, or this throws
         * NullPointerException.
         */
        public Builder setCropRegion() {
            Float androidZoomRatio = Optional.ofNullable(SemCaptureResult.get(this.captureResult, CaptureResult.CONTROL_ZOOM_RATIO)).orElse(1f);

            // Float.compare tests exact equality, so a ratio such as 1.0001 takes the computed
            // branch.
            if (Float.compare(androidZoomRatio, 1f) == 0) {
                ExtraCaptureInfo.setCropRegion(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.<Rect>get(captureResult, SemCaptureResult.SCALER_CROP_REGION))
                        .orElse(SemCaptureResult.get(this.captureResult, CaptureResult.SCALER_CROP_REGION)));
            } else {
                Rect activeArraySize = this.camCapability.getSensorInfoActiveArraySize();
                Objects.requireNonNull(activeArraySize);
                ExtraCaptureInfo.setCropRegion(this.extraCaptureInfo, CalculationUtils.getScalerCropRegion(androidZoomRatio, activeArraySize));

                CLog.i(getTag(), "setCropRegion - using android zoom ratio %f, crop region %s, active array %s",
                        androidZoomRatio, getCropRegion(extraCaptureInfo), activeArraySize);
            }
            return this;
        }

        public Builder setCameraType() {
            // An absent camera type stores 0.
            ExtraCaptureInfo.setCameraType(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_CAMERA_TYPE)).orElse(0));
            return this;
        }

        /**
         * Without the sun-detection capability the field keeps its empty default, so
         * getLightSourceInfo returns a zero-length array rather than the six-zero fallback used
         * when only the key is missing.
         */
        public Builder setLightSourceInfo() {
            if (this.camCapability.getSamsungFeatureSunDetectionAvailable()) {
                ExtraCaptureInfo.setLightSourceInfo(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_SUN_DETECTION_INFO)).orElse(new int[]{0, 0, 0, 0, 0, 0}));
            }
            return this;
        }

        public Builder setPostRawSensitivityBoost() {
            // An absent boost key stores 100; the stored value is then read back for the log.
            ExtraCaptureInfo.setPostRawSensitivityBoost(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(this.captureResult, CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST)).orElse(100));
            CLog.i(tag, "postRawSensitivityBoost = " + getPostRawSensitivityBoost(this.extraCaptureInfo));
            return this;
        }

        /**
         * The process type comes from the bundle, not the capture result; an absent entry stores
         * PROCESS_TYPE_IMMEDIATE_PROCESS.
         */
        public Builder setProcessType() {
            Objects.requireNonNull(this.bundle);
            ExtraCaptureInfo.setProcessType(this.extraCaptureInfo, Optional.ofNullable(this.bundle.get(ExtraBundle.PROCESSOR_INFO_PROCESS_TYPE))
                    .orElse(ExtraBundle.PROCESS_TYPE_IMMEDIATE_PROCESS));
            return this;
        }

        public Builder setCaptureEv() {
            // Stores the vendor capture EV into the ev field, or 0 when the key is absent.
            ExtraCaptureInfo.setCaptureEv(this.extraCaptureInfo, Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.SENSOR_CAPTURE_EV)).orElse(0));
            return this;
        }

        /**
         * Derives brightness by subtracting 1280 from the vendor capture EV, so a capture EV of
         * 1500 stores 220. Only when the capture EV is absent does it keep the
         * CONTROL_BRIGHTNESS_VALUE reading, or 0; that key is read up front either way. This
         * writes the same field as setBrightnessValue, so whichever runs later wins.
         */
        public Builder setBrightnessValueFromCaptureEv() {
            int brightnessValue = Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_BRIGHTNESS_VALUE)).orElse(0);

            ExtraCaptureInfo.setBrightnessValue(this.extraCaptureInfo,
                    Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.SENSOR_CAPTURE_EV))
                            .map(captureEv -> captureEv - 1280)
                            .orElse(brightnessValue));
            return this;
        }

        /**
         * Picks the zoom ratio in priority order. The vendor zoom ratio wins whenever it is
         * present, even at 1. Next comes the standard ratio, but only when present and not exactly
         * 1. Otherwise the active array width is divided by the crop width, and the ratio is 1
         * when no crop region exists either.
         */
        public Builder setZoomRatio() {
            Rect scalerCropRegion = Optional.ofNullable(SemCaptureResult.<Rect>get(captureResult, SemCaptureResult.SCALER_CROP_REGION))
                    .orElse(SemCaptureResult.get(this.captureResult, CaptureResult.SCALER_CROP_REGION));
            Float samsungZoomRatio = SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_ZOOM_RATIO);
            Float androidZoomRatio = SemCaptureResult.get(captureResult, CaptureResult.CONTROL_ZOOM_RATIO);

            if (samsungZoomRatio != null) {
                ExtraCaptureInfo.setZoomRatio(this.extraCaptureInfo, samsungZoomRatio);
                CLog.i(getTag(), "setZoomRatio - using samsung zoom ratio %f", samsungZoomRatio);
            } else if (androidZoomRatio != null && Float.compare(androidZoomRatio, 1f) != 0) {
                ExtraCaptureInfo.setZoomRatio(this.extraCaptureInfo, androidZoomRatio);
                CLog.i(getTag(), "setZoomRatio - using android zoom ratio %f", androidZoomRatio);
            } else if (scalerCropRegion != null) {
                // The stream type is read only when the capability reports sensor crop support;
                // otherwise the active-array lookup receives null.
                Integer streamType = null;
                if (this.camCapability.getSamsungFeatureSensorCropAvailable()) {
                    streamType = SemCaptureResult.get(captureResult, SemCaptureResult.SENSOR_STREAM_TYPE);
                }
                Rect activeArraySize = this.camCapability.getSensorInfoActiveArraySize(streamType);
                Objects.requireNonNull(activeArraySize);
                // The float cast before dividing keeps the fraction: an active width of 4000 over
                // a crop width of 3000 gives 1.333 instead of 1. Only widths are compared, so the
                // height of the crop plays no part.
                ExtraCaptureInfo.setZoomRatio(this.extraCaptureInfo, (float) activeArraySize.width() / scalerCropRegion.width());
            } else {
                ExtraCaptureInfo.setZoomRatio(this.extraCaptureInfo, 1f);
            }

            return this;
        }

        /**
         * Returns a copy, so this builder can keep being filled or built again, and each built
         * object keeps the values held at the moment of the call.
         */
        public ExtraCaptureInfo build() {
            return new ExtraCaptureInfo(this.extraCaptureInfo);
        }
    }


    public int getHdrMode() {
        return this.hdrMode;
    }

    public int getSensitivity() {
        return this.sensitivity;
    }

    public int getBrightnessValue() {
        return this.brightnessValue;
    }

    public long getExposureTime() {
        return this.exposureTime;
    }

    /**
     * Holds either the EV from setExposureCompensation or the unconverted vendor value from
     * setMultiFrameEv, whichever ran last; it is 0 when neither ran.
     */
    public float getExposureCompensation() {
        return this.exposureCompensation;
    }

    public float getZoomRatio() {
        return this.zoomRatio;
    }

    public int getSensorGyroState() {
        return this.sensorGyroState;
    }

    public int getJpegOrientation() {
        return this.jpegOrientation;
    }

    /**
     * Returns the cameraId field: the running physical id, the capability's camera id fallback, or
     * null if setRunningPhysicalId never ran.
     */
    public String getRunningPhysicalId() {
        return this.cameraId;
    }

    public int getFaceToneWeight() {
        return this.faceToneWeight;
    }

    public long getSceneDetectionInfo() {
        return this.sceneDetectionInfo;
    }

    public float getNoiseIndex() {
        return this.noiseIndex;
    }

    /**
     * Like the other array getters, this returns the object's own array rather than a copy, so
     * writes through it change this object.
     */
    public float[] getBlackLevel() {
        return this.blackLevel;
    }

    public int getSensorGain() {
        return this.sensorGain;
    }

    public int getDrcGain() {
        return this.drcGain;
    }

    /**
     * Holds the red, even-row green, odd-row green and blue gains; they are four zeros when the
     * result lacked gains, and the array is empty if setAwbGain never ran.
     */
    public float[] getAwbGain() {
        return this.awbGain;
    }

    /**
     * Holds nine row-major entries of the 3x3 transform, or an empty array if setCcm never ran.
     */
    public double[] getCcm() {
        return this.ccm;
    }

    public int getRowStride() {
        return this.rowStride;
    }

    public int getHeightSlice() {
        return this.heightSlice;
    }

    public int getBayerType() {
        return this.bayerType;
    }

    public float[] getLensShadingMap() {
        return this.lensShadingMap;
    }

    public float getLensFocusDistance() {
        return this.lensFocusDistance;
    }

    public Rect getCropRegion() {
        return this.cropRegion;
    }

    public String getSensorName() {
        return this.sensorName;
    }

    public int[] getRawSensorInfo() {
        return this.rawSensorInfo;
    }

    /**
     * The slots hold mode, gain factor count, columns and rows; the counts are zero unless the
     * mode is ON and a map was present.
     */
    public int[] getLensShadingMapInfo() {
        return this.lensShadingMapInfo;
    }

    /**
     * The static accessors from here on are package-private and take the target instance
     * explicitly. The Builder writes every field through the setters and reads back through the
     * getters only the values it logs or reuses.
     */
    static CLog.Tag getTag() {
        return TAG;
    }

    static int getBayerType(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.bayerType;
    }

    static String getCameraId(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.cameraId;
    }

    static Rect getCropRegion(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.cropRegion;
    }

    static int getHeightSlice(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.heightSlice;
    }

    static float[] getLensShadingMap(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.lensShadingMap;
    }

    static int[] getLensShadingMapInfo(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.lensShadingMapInfo;
    }

    static int getPostRawSensitivityBoost(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.postRawSensitivityBoost;
    }

    static int getRowStride(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.rowStride;
    }

    static String getSensorName(ExtraCaptureInfo extraCaptureInfo) {
        return extraCaptureInfo.sensorName;
    }

    /**
     * The setters store arrays by reference without copying; only the clone in build() separates a
     * built object from arrays handed in here.
     */
    static void setSensitivity(ExtraCaptureInfo extraCaptureInfo, int sensitivity) {
        extraCaptureInfo.sensitivity = sensitivity;
    }

    static void setWdrSensitivity(ExtraCaptureInfo extraCaptureInfo, int[] wdrSensitivity) {
        extraCaptureInfo.wdrSensitivity = wdrSensitivity;
    }

    static void setBrightnessValue(ExtraCaptureInfo extraCaptureInfo, int brightnessValue) {
        extraCaptureInfo.brightnessValue = brightnessValue;
    }

    static void setExposureTime(ExtraCaptureInfo extraCaptureInfo, long exposureTime) {
        extraCaptureInfo.exposureTime = exposureTime;
    }

    static void setWdrExposureTime(ExtraCaptureInfo extraCaptureInfo, long[] wdrExposureTime) {
        extraCaptureInfo.wdrExposureTime = wdrExposureTime;
    }

    static void setExposureCompensation(ExtraCaptureInfo extraCaptureInfo, float exposureCompensation) {
        extraCaptureInfo.exposureCompensation = exposureCompensation;
    }

    static void setZoomRatio(ExtraCaptureInfo extraCaptureInfo, float zoomRatio) {
        extraCaptureInfo.zoomRatio = zoomRatio;
    }

    static void setSensorGyroState(ExtraCaptureInfo extraCaptureInfo, int sensorGyroState) {
        extraCaptureInfo.sensorGyroState = sensorGyroState;
    }

    static void setJpegOrientation(ExtraCaptureInfo extraCaptureInfo, int jpegOrientation) {
        extraCaptureInfo.jpegOrientation = jpegOrientation;
    }

    /**
     * The value passed as runningPhysicalId lands in cameraId, which getCameraId and
     * getRunningPhysicalId both return.
     */
    static void setCameraId(ExtraCaptureInfo extraCaptureInfo, String runningPhysicalId) {
        extraCaptureInfo.cameraId = runningPhysicalId;
    }

    static void setSensorName(ExtraCaptureInfo extraCaptureInfo, String sensorName) {
        extraCaptureInfo.sensorName = sensorName;
    }

    static void setFaceToneWeight(ExtraCaptureInfo extraCaptureInfo, int faceToneWeight) {
        extraCaptureInfo.faceToneWeight = faceToneWeight;
    }

    static void setSceneDetectionInfo(ExtraCaptureInfo extraCaptureInfo, long sceneDetectionInfo) {
        extraCaptureInfo.sceneDetectionInfo = sceneDetectionInfo;
    }

    static void setNoiseIndex(ExtraCaptureInfo extraCaptureInfo, float noiseIndex) {
        extraCaptureInfo.noiseIndex = noiseIndex;
    }

    static void setBlackLevel(ExtraCaptureInfo extraCaptureInfo, float[] blackLevel) {
        extraCaptureInfo.blackLevel = blackLevel;
    }

    static void setSensorGain(ExtraCaptureInfo extraCaptureInfo, int sensorGain) {
        extraCaptureInfo.sensorGain = sensorGain;
    }

    static void setDrcGain(ExtraCaptureInfo extraCaptureInfo, int drcGain) {
        extraCaptureInfo.drcGain = drcGain;
    }

    static void setAwbGain(ExtraCaptureInfo extraCaptureInfo, float[] awbGain) {
        extraCaptureInfo.awbGain = awbGain;
    }

    static void setCcm(ExtraCaptureInfo extraCaptureInfo, double[] ccm) {
        extraCaptureInfo.ccm = ccm;
    }

    static void setRowStride(ExtraCaptureInfo extraCaptureInfo, int rowStride) {
        extraCaptureInfo.rowStride = rowStride;
    }

    static void setHeightSlice(ExtraCaptureInfo extraCaptureInfo, int heightSlice) {
        extraCaptureInfo.heightSlice = heightSlice;
    }

    static void setBayerType(ExtraCaptureInfo extraCaptureInfo, int bayerType) {
        extraCaptureInfo.bayerType = bayerType;
    }

    static void setRawSensorInfo(ExtraCaptureInfo extraCaptureInfo, int[] rawSensorInfo) {
        extraCaptureInfo.rawSensorInfo = rawSensorInfo;
    }

    static void setLensShadingMapInfo(ExtraCaptureInfo extraCaptureInfo, int[] lensShadingMapInfo) {
        extraCaptureInfo.lensShadingMapInfo = lensShadingMapInfo;
    }

    static void setLensShadingMap(ExtraCaptureInfo extraCaptureInfo, float[] lensShadingMap) {
        extraCaptureInfo.lensShadingMap = lensShadingMap;
    }

    static void setHdrMode(ExtraCaptureInfo extraCaptureInfo, int hdrMode) {
        extraCaptureInfo.hdrMode = hdrMode;
    }

    static void setCaptureType(ExtraCaptureInfo extraCaptureInfo, int captureType) {
        extraCaptureInfo.captureType = captureType;
    }

    static void setProcessType(ExtraCaptureInfo extraCaptureInfo, int processType) {
        extraCaptureInfo.processType = processType;
    }

    /**
     * Stored in the ev field and exposed through getCaptureEv.
     */
    static void setCaptureEv(ExtraCaptureInfo extraCaptureInfo, int ev) {
        extraCaptureInfo.ev = ev;
    }

    static void setLensFocusDistance(ExtraCaptureInfo extraCaptureInfo, float lensFocusDistance) {
        extraCaptureInfo.lensFocusDistance = lensFocusDistance;
    }

    /**
     * Stores whatever Rect it is given, including null when setCropRegion found neither crop key.
     */
    static void setCropRegion(ExtraCaptureInfo extraCaptureInfo, Rect cropRegion) {
        extraCaptureInfo.cropRegion = cropRegion;
    }

    static void setCameraType(ExtraCaptureInfo extraCaptureInfo, int cameraType) {
        extraCaptureInfo.cameraType = cameraType;
    }

    /**
     * The Builder calls this only when the capability reports sun detection.
     */
    static void setLightSourceInfo(ExtraCaptureInfo extraCaptureInfo, int[] lightSourceInfo) {
        extraCaptureInfo.lightSourceInfo = lightSourceInfo;
    }

    public int getCaptureType() {
        return this.captureType;
    }

    public int getProcessType() {
        return this.processType;
    }

    /**
     * Returns the value stored by setCaptureEv, or 0 if it never ran;
     * setBrightnessValueFromCaptureEv reads the same vendor key but writes only brightnessValue.
     */
    public int getCaptureEv() {
        return this.ev;
    }

    public int[] getLightSourceInfo() {
        return this.lightSourceInfo;
    }

    /**
     * Holds a two-element fallback when the key was absent, or is empty when setWdrSensitivity
     * never ran.
     */
    public int[] getWdrSensitivity() {
        return this.wdrSensitivity;
    }

    /**
     * Holds a two-element fallback when the key was absent, or is empty when setWdrExposureTime
     * never ran.
     */
    public long[] getWdrExposureTime() {
        return this.wdrExposureTime;
    }

    public int getCameraType() {
        return this.cameraType;
    }

    /**
     * Returns 100 when the result lacked the key, or 0 when setPostRawSensitivityBoost never ran.
     */
    public int getPostRawSensitivityBoost() {
        return this.postRawSensitivityBoost;
    }

    /**
     * Used only by setPostRawSensitivityBoost, which logs the stored value through
     * getPostRawSensitivityBoost right after.
     */
    static void setPostRawSensitivityBoost(ExtraCaptureInfo extraCaptureInfo, int postRawSensitivityBoost) {
        extraCaptureInfo.postRawSensitivityBoost = postRawSensitivityBoost;
    }
}
