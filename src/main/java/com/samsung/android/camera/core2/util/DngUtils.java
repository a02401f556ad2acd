/*
 * Builds the DNG metadata record for a raw capture from three inputs: the per-frame
 * TotalCaptureResult, the static sensor properties in CamCapability, and the output size.
 * getDngMetadataFromCaptureResult creates a fresh DngMetadata, sets the image and crop size, then
 * runs every step in SET_DNG_METADATA_EXECUTOR_MAP. Each step reads one item, turns it into
 * integer or rational arrays, and stores it through DngMetadata's static accessors. A step returns
 * false when a required item is missing, and the whole build then yields null. The map is a
 * HashMap, so the steps run in hash order, and each step reads only its inputs, never another
 * step's output.
 */
package com.samsung.android.camera.core2.util;

import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.BlackLevelPattern;
import android.hardware.camera2.params.ColorSpaceTransform;
import android.location.Location;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.util.Pair;
import android.util.Rational;
import android.util.Size;
import android.util.SparseIntArray;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;

import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class DngUtils {
    /**
     * Each constant carries a fixed int code, returned by getValue, so the stored value does not
     * depend on ordinal() or on the order of declaration.
     */
    public enum ThumbnailType {
        LOW_RESOLUTION_YUV(0),
        FULL_RESOLUTION_JPEG(1);

        private final int mValue;

        private ThumbnailType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Immutable holder of static sensor properties, passed into every step. Any field may be null.
     * The step that needs a field checks it and fails the build when it is null.
     * colorFilterArrangement is read by two steps, the CFA step and the noise-profile step, and
     * each of them checks it separately.
     */
    public static class CamCapability {
        /**
         * Common part
         */
        private final BlackLevelPattern blackLevelPattern;
        private final Integer whiteLevel;

        /**
         * Color Correction Part
         */
        private final ColorSpaceTransform colorTransform1;
        private final ColorSpaceTransform colorTransform2;

        /**
         * Calibration Part
         */
        private final ColorSpaceTransform calibrationTransform1;
        private final ColorSpaceTransform calibrationTransform2;
        private final Integer referenceIlluminant1;
        private final Byte referenceIlluminant2;

        /**
         * Forward Matrix Part
         */
        private final ColorSpaceTransform forwardMatrix1;
        private final ColorSpaceTransform forwardMatrix2;

        /**
         * NoiseProfile Part
         */
        private final Integer colorFilterArrangement;

        /**
         * Stores each reference exactly as given and does no validation, so nulls reach the steps
         * and are rejected there.
         */
        public CamCapability(BlackLevelPattern blackLevelPattern,
                             Integer whiteLevel,
                             ColorSpaceTransform colorTransform1,
                             ColorSpaceTransform colorTransform2,
                             ColorSpaceTransform calibrationTransform1,
                             ColorSpaceTransform calibrationTransform2,
                             Integer referenceIlluminant1,
                             Byte referenceIlluminant2,
                             ColorSpaceTransform forwardMatrix1,
                             ColorSpaceTransform forwardMatrix2,
                             Integer colorFilterArrangement) {
            this.blackLevelPattern = blackLevelPattern;
            this.whiteLevel = whiteLevel;
            this.colorTransform1 = colorTransform1;
            this.colorTransform2 = colorTransform2;
            this.calibrationTransform1 = calibrationTransform1;
            this.calibrationTransform2 = calibrationTransform2;
            this.referenceIlluminant1 = referenceIlluminant1;
            this.referenceIlluminant2 = referenceIlluminant2;
            this.forwardMatrix1 = forwardMatrix1;
            this.forwardMatrix2 = forwardMatrix2;
            this.colorFilterArrangement = colorFilterArrangement;
        }

        public BlackLevelPattern getBlackLevelPattern() {
            return blackLevelPattern;
        }

        public ColorSpaceTransform getCalibrationTransform1() {
            return calibrationTransform1;
        }

        public ColorSpaceTransform getCalibrationTransform2() {
            return calibrationTransform2;
        }

        public Integer getColorFilterArrangement() {
            return colorFilterArrangement;
        }

        public ColorSpaceTransform getColorTransform1() {
            return colorTransform1;
        }

        public ColorSpaceTransform getColorTransform2() {
            return colorTransform2;
        }

        public ColorSpaceTransform getForwardMatrix1() {
            return forwardMatrix1;
        }

        public ColorSpaceTransform getForwardMatrix2() {
            return forwardMatrix2;
        }

        public Integer getReferenceIlluminant1() {
            return referenceIlluminant1;
        }

        public Byte getReferenceIlluminant2() {
            return referenceIlluminant2;
        }

        public Integer getWhiteLevel() {
            return whiteLevel;
        }
    }

    /**
     * Mutable output record. Private fields are written only through the static accessors that
     * take the instance as their first argument. Public fields are assigned directly. Int fields
     * use Integer.MIN_VALUE to mean "not set", and array fields stay null until their step fills
     * them.
     */
    public static class DngMetadata {
        // EXIF orientation code
        public int orientation = getDngOrientation().get(0);

        // Device Name
        public String deviceName;

        // Calibration Matrix (Common Regs)
        private int[] black_level_repeat;
        private int image_width = 0;
        private int image_height = 0;
        /**
         * Stays at Integer.MIN_VALUE unless setWhiteLevel copies the sensor's white level into it.
         */
        private int white_level = Integer.MIN_VALUE;

        // Calibration Matrix
        private int calibration_illuminant1 = Integer.MIN_VALUE;
        /**
         * Holds the Byte reference illuminant from CamCapability, widened to int by setIlluminati.
         */
        private int calibration_illuminant2 = Integer.MIN_VALUE;
        /**
         * SENSOR_INFO_COLOR_FILTER_ARRANGEMENT
         * RGGB(0), GRBG(1), GBRG(2), BGGR(3), RGB(4)
         */
        private int cfa_pattern = Integer.MIN_VALUE;
        /**
         * Each matrix array holds 18 ints, which is 9 numerator/denominator pairs of a 3x3
         * ColorSpaceTransform, filled by copyElements.
         */
        private int[] color_matrix1;
        private int[] color_matrix2;
        private int[] camera_calibration1;
        private int[] camera_calibration2;
        private int[] forward_matrix1;
        private int[] forward_matrix2;

        // User-specific Capture Part
        private int fnumber = Integer.MIN_VALUE;
        /**
         * The raw SENSOR_SENSITIVITY value. setSensorSensitivity only ever stores a positive value
         * here.
         */
        private int iso = Integer.MIN_VALUE;
        /**
         * Focal length scaled by 100, as is fnumber. For example, 4.3 mm becomes about 430 and
         * f/1.8 becomes about 180.
         */
        private int focal_length = Integer.MIN_VALUE;

        // User-specific GPS Part
        private double latitude = 0.0;
        /**
         * The GPS fields keep 0.0 when the capture has no location, so a missing fix reads the
         * same as a real position at 0,0 with altitude 0.
         */
        private double longitude = 0.0;
        private double altitude = 0.0;

        // User-specific thumbnail Part
        public int thumbnail_image_width = 0;
        /**
         * None of the steps set the thumbnail fields, so they keep their 0 defaults after
         * getDngMetadataFromCaptureResult.
         */
        public int thumbnail_image_height = 0;
        public int thumbnail_size = 0;
        public int thumbnail_jpeg_width = 0;
        public int thumbnail_jpeg_height = 0;
        public int thumbnail_type = 0;

        /**
         * Set to {width, height} of the output size, so the crop always covers the whole image.
         */
        private int[] crop_size;
        /**
         * Six doubles: a (first, second) noise coefficient pair for each of the R, G and B planes,
         * in that order.
         */
        private double[] noise_profile;
        /**
         * Two ints per neutral-point channel, numerator then denominator, so three channels give
         * six entries.
         */
        private int[] as_shot_neutral;

        public byte[] dng_extra_metadata;

        /**
         * Image capture time related tags
         * date_time    -> "yyyy:MM:dd HH:mm:ss"
         * sub_sec_time -> milliseconds part of the capture time
         */
        public String date_time;
        /**
         * Both time strings stay null when SENSOR_TIMESTAMP is missing, but the build fails in
         * that case anyway.
         */
        public String sub_sec_time;

        /**
         * Common Part
         */
        static void setImageWidth(DngMetadata metaInfo, int value) {
            // The width and height are set directly from the output size in
            // getDngMetadataFromCaptureResult, not by a step.
            metaInfo.image_width = value;
        }

        static void setImageHeight(DngMetadata metaInfo, int value) {
            metaInfo.image_height = value;
        }

        /**
         * Returns the stored array itself, not a copy. setBlackLevelRepeat depends on this: it
         * installs a new array and then fills it in place through this getter.
         */
        static int[] getBlackLevelRepeat(DngMetadata metaInfo) {
            return metaInfo.black_level_repeat;
        }

        static void setBlackLevelRepeat2(DngMetadata metaInfo, int[] value) {
            metaInfo.black_level_repeat = value;
        }

        static void setWhiteLevel2(DngMetadata metaInfo, int value) {
            metaInfo.white_level = value;
        }

        /**
         * Calibration Part
         */
        static void setCalibrationIlluminant1(DngMetadata metaInfo, int value) {
            metaInfo.calibration_illuminant1 = value;
        }

        static void setCalibrationIlluminant2(DngMetadata metaInfo, int value) {
            metaInfo.calibration_illuminant2 = value;
        }

        static void setCfaPattern(DngMetadata metaInfo, int value) {
            metaInfo.cfa_pattern = value;
        }

        static void setColorMatrix1(DngMetadata metaInfo, int[] value) {
            metaInfo.color_matrix1 = value;
        }

        static void setColorMatrix2(DngMetadata metaInfo, int[] value) {
            metaInfo.color_matrix2 = value;
        }

        /**
         * The matrix getters return the stored arrays, so copyElements on the returned array fills
         * the record's own data.
         */
        static int[] getColorMatrix1(DngMetadata metaInfo) {
            return metaInfo.color_matrix1;
        }

        static int[] getColorMatrix2(DngMetadata metaInfo) {
            return metaInfo.color_matrix2;
        }

        static void setCameraCalibration1(DngMetadata metaInfo, int[] value) {
            metaInfo.camera_calibration1 = value;
        }

        static void setCameraCalibration2(DngMetadata metaInfo, int[] value) {
            metaInfo.camera_calibration2 = value;
        }

        static int[] getCameraCalibration1(DngMetadata metaInfo) {
            return metaInfo.camera_calibration1;
        }

        static int[] getCameraCalibration2(DngMetadata metaInfo) {
            return metaInfo.camera_calibration2;
        }

        static void setForwardMatrix1(DngMetadata metaInfo, int[] value) {
            metaInfo.forward_matrix1 = value;
        }

        static void setForwardMatrix2(DngMetadata metaInfo, int[] value) {
            metaInfo.forward_matrix2 = value;
        }

        static int[] getForwardMatrix1(DngMetadata metaInfo) {
            return metaInfo.forward_matrix1;
        }

        static int[] getForwardMatrix2(DngMetadata metaInfo) {
            return metaInfo.forward_matrix2;
        }

        /**
         * Camera Part
         */
        static void setIso(DngMetadata metaInfo, int value) {
            metaInfo.iso = value;
        }

        static void setFnumber2(DngMetadata metaInfo, int value) {
            metaInfo.fnumber = value;
        }

        static void setFocalLength2(DngMetadata metaInfo, int value) {
            metaInfo.focal_length = value;
        }

        /**
         * GPS Part
         */
        static void setLatitude2(DngMetadata metaInfo, double value) {
            metaInfo.latitude = value;
        }

        static void setLongitude(DngMetadata metaInfo, double value) {
            metaInfo.longitude = value;
        }

        static void setAltitude(DngMetadata metaInfo, double value) {
            metaInfo.altitude = value;
        }

        static void setNoiseProfile2(DngMetadata metaInfo, double[] value) {
            metaInfo.noise_profile = value;
        }

        static void setAsShotNeutral(DngMetadata metaInfo, int[] value) {
            metaInfo.as_shot_neutral = value;
        }

        static void setCropSize(DngMetadata metaInfo, int[] value) {
            metaInfo.crop_size = value;
        }

        /**
         * Returns the live array. setExposureTime writes the numerator and denominator into it
         * after installing a new int[2].
         */
        static int[] getExposureTime(DngMetadata metaInfo) {
            return metaInfo.exposureTime;
        }

        static void setExposureTime3(DngMetadata metaInfo, int[] value) {
            metaInfo.exposureTime = value;
        }

        /**
         * Exposure time as a rational in seconds: {numerator, denominator}.
         */
        private int[] exposureTime;

        /**
         * The returned buffer is passed to generateNoiseProfile as its output, so that method
         * writes the coefficients straight into the record.
         */
        static double[] getNoiseProfile(DngMetadata dngMetaInfo) {
            return dngMetaInfo.noise_profile;
        }

        static int[] getAsShotNeutral(DngMetadata dngMetaInfo) {
            return dngMetaInfo.as_shot_neutral;
        }
    }

    private static final CLog.Tag TAG = new CLog.Tag("DngUtils");
    /**
     * A 3x3 matrix has 9 entries, and each is stored as a numerator/denominator pair, giving 18
     * ints.
     */
    private static final int COLOR_SPACE_SIZE = 18;
    /**
     * Read once when the class loads. When it is true, setDngOrientation ignores the flip mode and
     * uses plain rotation codes.
     */
    private static final boolean SUPPORT_PRO_RGB_CONVERSION = FloatingFeatureUtils
            .getFeatureBoolean(
                    "SEC_FLOATING_FEATURE_CAMERA_SUPPORT_PRO_RGB_CONVERSION");

    /**
     * One metadata step. It returns false to abort the whole build, after which
     * getDngMetadataFromCaptureResult returns null.
     */
    @FunctionalInterface
    private interface SetDngMetadataExecutor {
        boolean execute(TotalCaptureResult captureResult, CamCapability camCapability,
                        DngMetadata dngMetaInfo);
    }

    /**
     * Maps a rotation in degrees to an EXIF orientation code. SparseIntArray.get returns 0 for any
     * key not listed, so an angle such as 45 yields 0.
     */
    private static final SparseIntArray DNG_ORIENTATION = new SparseIntArray();
    /**
     * Used for horizontally flipped frames. Each entry combines the rotation with a mirror into
     * one EXIF code.
     */
    private static final SparseIntArray DNG_HORIZONTAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION =
            new SparseIntArray();
    private static final SparseIntArray DNG_VERTICAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION =
            new SparseIntArray();
    /**
     * A double-brace anonymous HashMap subclass, filled by its instance initializer. Its iteration
     * order follows the key hashes, not the order of the put calls, and the first step that
     * returns false stops the steps after it.
     */
    private static final Map<String, SetDngMetadataExecutor>
            SET_DNG_METADATA_EXECUTOR_MAP = new HashMap<String, SetDngMetadataExecutor>() {
        {
            // Steps that always return true: deviceName, orientation and latitude. Whatever they
            // find, or fail to find, they never abort the build.
            put("deviceName", (captureResult, camCapability, dngMetaInfo)
                    -> applyDeviceName(captureResult, dngMetaInfo));

            put("orientation", (captureResult, camCapability, dngMetaInfo)
                    -> applyDngOrientation(captureResult, dngMetaInfo));

            put("captureTime", (captureResult, camCapability, dngMetaInfo)
                    -> applyCaptureTime(captureResult, dngMetaInfo));

            put("blackLevel", (captureResult, camCapability, dngMetaInfo)
                    -> applyBlackLevelRepeat(camCapability, dngMetaInfo));

            put("whiteLevel", (captureResult, camCapability, dngMetaInfo)
                    -> applyWhiteLevel(camCapability, dngMetaInfo));

            put("colorMatrix", (captureResult, camCapability, dngMetaInfo)
                    -> applyColorMatrix(camCapability, dngMetaInfo));

            put("colorCalibration", (captureResult, camCapability, dngMetaInfo)
                    -> applyColorCalibration(camCapability, dngMetaInfo));

            put("neutralColorPoint", (captureResult, camCapability, dngMetaInfo)
                    -> applyNeutralColorPoint(captureResult, dngMetaInfo));

            // Fails the build if either reference illuminant is missing.
            put("illuminati", (captureResult, camCapability, dngMetaInfo)
                    -> applyIlluminati(camCapability, dngMetaInfo));

            put("forwardTransform", (captureResult, camCapability, dngMetaInfo)
                    -> applyForwardTransform(camCapability, dngMetaInfo));

            // Reads the CFA arrangement from camCapability rather than from cfa_pattern, so it
            // does not matter whether it runs before or after the colorFilterArrangement step.
            put("noiseProfile", (captureResult, camCapability, dngMetaInfo)
                    -> applyNoiseProfile(captureResult, camCapability, dngMetaInfo));

            // Fails the build if SENSOR_EXPOSURE_TIME is missing.
            put("exposureTime", (captureResult, camCapability, dngMetaInfo)
                    -> applyExposureTime(captureResult, dngMetaInfo));

            put("colorFilterArrangement",
                    (captureResult, camCapability, dngMetaInfo)
                            -> applyColorFilterArrangement(camCapability, dngMetaInfo));

            put("fNumber", (captureResult, camCapability, dngMetaInfo)
                    -> applyFnumber(captureResult, dngMetaInfo));

            put("iso", (captureResult, camCapability, dngMetaInfo)
                    -> applySensorSensitivity(captureResult, dngMetaInfo));

            put("focalLength", (captureResult, camCapability, dngMetaInfo)
                    -> applyFocalLength(captureResult, dngMetaInfo));

            // GPS is optional: a missing JPEG_GPS_LOCATION leaves the 0.0 defaults and does not
            // fail the build.
            put("latitude", (captureResult, camCapability, dngMetaInfo)
                    -> applyLatitude(captureResult, dngMetaInfo));
        }
    };

    // Values are EXIF orientation codes
    static {
        // Plain rotations map one-to-one onto EXIF codes. For example, 90 maps to
        // ORIENTATION_ROTATE_90.
        DNG_ORIENTATION.append(0, ExifInterface.ORIENTATION_NORMAL);
        DNG_ORIENTATION.append(90, ExifInterface.ORIENTATION_ROTATE_90);
        DNG_ORIENTATION.append(180, ExifInterface.ORIENTATION_ROTATE_180);
        DNG_ORIENTATION.append(270, ExifInterface.ORIENTATION_ROTATE_270);

        // A horizontal mirror plus a rotation. Since a 180 rotation composed with a horizontal
        // flip equals a vertical flip, 180 maps to ORIENTATION_FLIP_VERTICAL.
        DNG_HORIZONTAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION.append(0, ExifInterface.ORIENTATION_FLIP_HORIZONTAL);
        DNG_HORIZONTAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION.append(90, ExifInterface.ORIENTATION_TRANSVERSE);
        DNG_HORIZONTAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION.append(180, ExifInterface.ORIENTATION_FLIP_VERTICAL);
        DNG_HORIZONTAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION.append(270, ExifInterface.ORIENTATION_TRANSPOSE);

        // The vertical-flip table mirrors the horizontal one. For example, a vertical flip plus a
        // 180 rotation equals a horizontal flip, so 180 maps to ORIENTATION_FLIP_HORIZONTAL.
        DNG_VERTICAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION.append(0, ExifInterface.ORIENTATION_FLIP_VERTICAL);
        DNG_VERTICAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION.append(90, ExifInterface.ORIENTATION_TRANSPOSE);
        DNG_VERTICAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION.append(180, ExifInterface.ORIENTATION_FLIP_HORIZONTAL);
        DNG_VERTICAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION.append(270, ExifInterface.ORIENTATION_TRANSVERSE);
    }

    /**
     * Picks the flipped-orientation table by flip mode. Any mode other than 1 or 2 leaves
     * orientation unchanged, which on a fresh record is the ORIENTATION_NORMAL default. An angle
     * missing from the table gives 0.
     */
    private static void adjustDngOrientation(int flipMode, DngMetadata dngMetaInfo,
                                             Integer jpegOrientation) {
        // 1: horizontal flip, 2: vertical flip
        if (flipMode == 1) {
            dngMetaInfo.orientation = DNG_HORIZONTAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION
                    .get(jpegOrientation);
        } else if (flipMode == 2) {
            dngMetaInfo.orientation = DNG_VERTICAL_FLIP_NOT_SUPPORT_REVISED_ORIENTATION
                    .get(jpegOrientation);
        }
    }

    /**
     * Converts a camera2 color-filter arrangement into the four 2x2 CFA codes in row-major order
     * (top-left, top-right, bottom-left, bottom-right), with 0 = R, 1 = G and 2 = B. For example,
     * GRBG gives {1, 0, 2, 1}.
     */
    private static byte[] convertCFA(int cfaPattern) {
        byte[] cfaPatternArray = new byte[4];
        switch (cfaPattern) {
            case CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_RGGB:
                cfaPatternArray[0] = 0;
                cfaPatternArray[1] = 1;
                cfaPatternArray[2] = 1;
                cfaPatternArray[3] = 2;
                break;
            case CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_GRBG:
                cfaPatternArray[0] = 1;
                cfaPatternArray[1] = 0;
                cfaPatternArray[2] = 2;
                cfaPatternArray[3] = 1;
                break;
            case CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_GBRG:
                cfaPatternArray[0] = 1;
                cfaPatternArray[1] = 2;
                cfaPatternArray[2] = 0;
                cfaPatternArray[3] = 1;
                break;
            case CameraMetadata.SENSOR_INFO_COLOR_FILTER_ARRANGEMENT_BGGR:
                cfaPatternArray[0] = 2;
                cfaPatternArray[1] = 1;
                cfaPatternArray[2] = 1;
                cfaPatternArray[3] = 0;
                break;
            default:
                // Arrangements without a 2x2 Bayer layout, such as RGB, return null, and
                // setNoiseProfile then fails the build.
                return null;
        }

        return cfaPatternArray;
    }

    /**
     * NoiseProfile
     * <p>
     * Check and set the NoiseProfile coefficients.
     * Key: 0 1 1 2 Value: R G G B
     * For each color plane, the coefficient pair with the highest first coefficient is selected.
     */
    private static void generateNoiseProfile(Pair<Double, Double>[] noiseProfilePair,
                                             byte[] cfaPattern, int numPairs,
                                             int maxNumPlanes,
                                             double[] estimatedNoiseBuf) {
        // Plane index 0, 1 or 2 is matched against the CFA code of the same value, so plane 1
        // collects the pairs at both green positions.
        byte[] colorPlane = new byte[]{0, 1, 2};

        /* Checking each color plane isn't robust, but should do the job */
        for (int plane = 0; plane < maxNumPlanes; plane++) {
            // Both slots start at 0, so only a pair whose first coefficient is positive can be
            // chosen. With RGGB and green pairs (2e-5, 1e-6) and (3e-5, 2e-6), plane 1 ends with
            // (3e-5, 2e-6).
            estimatedNoiseBuf[plane * 2] = 0;
            estimatedNoiseBuf[plane * 2 + 1] = 0;
            boolean noValidCfa = true;
            for (int cfa = 0; cfa < numPairs; cfa++) {
                // noiseProfilePair is indexed by CFA position, so it must hold at least numPairs
                // (4) entries.
                if (cfaPattern[cfa] == colorPlane[plane] && noiseProfilePair[cfa].first
                        > estimatedNoiseBuf[plane * 2]) {
                    noValidCfa = false;
                    estimatedNoiseBuf[plane * 2] = noiseProfilePair[cfa].first;
                    estimatedNoiseBuf[plane * 2 + 1] = noiseProfilePair[cfa].second;
                }
            }

            // No valid NoiseProfile coefficients for color plane
            if (noValidCfa) {
                // Only logs. The plane keeps (0, 0), and the step still reports success.
                CLog.e(TAG, "No valid NoiseProfile coefficients for color plane");
            }
        }
    }

    /**
     * Entry point. It returns a complete record, or null as soon as any step reports missing data.
     * outputSize must not be null, because its width and height are read before any step runs.
     */
    public static DngMetadata getDngMetadataFromCaptureResult(TotalCaptureResult captureResult,
                                                              CamCapability camCapability,
                                                              Size outputSize) {
        CLog.d(TAG, "getDngMetadataFromCaptureResult");
        DngMetadata dngMetaInfo = new DngMetadata();
        DngMetadata.setImageWidth(dngMetaInfo, outputSize.getWidth());
        DngMetadata.setImageHeight(dngMetaInfo, outputSize.getHeight());
        // The crop size starts equal to the full output size, and no step changes it.
        DngMetadata.setCropSize(dngMetaInfo, new int[]{outputSize.getWidth(),
                outputSize.getHeight()});

        for (Map.Entry<String, SetDngMetadataExecutor> entry :
                SET_DNG_METADATA_EXECUTOR_MAP.entrySet()) {
            // A failing step discards the partly filled record. Steps that already ran leave no
            // trace outside it.
            if (!entry.getValue().execute(captureResult, camCapability, dngMetaInfo)) {
                return null;
            }
        }

        return dngMetaInfo;
    }

    /**
     * The apply methods only adapt the private setters to the lambdas in the map, each passing on
     * the arguments that setter needs.
     */
    static boolean applyDeviceName(TotalCaptureResult captureResult, DngMetadata dngMetaInfo) {
        return setDeviceName(captureResult, dngMetaInfo);
    }

    static boolean applyDngOrientation(TotalCaptureResult captureResult,
                                       DngMetadata dngMetaInfo) {
        return setDngOrientation(captureResult, dngMetaInfo);
    }

    static boolean applyCaptureTime(TotalCaptureResult captureResult, DngMetadata dngMetaInfo) {
        return setCaptureTime(captureResult, dngMetaInfo);
    }

    static boolean applyBlackLevelRepeat(CamCapability camCapability, DngMetadata dngMetaInfo) {
        return setBlackLevelRepeat(camCapability, dngMetaInfo);
    }

    static boolean applyWhiteLevel(CamCapability camCapability, DngMetadata dngMetaInfo) {
        return setWhiteLevel(camCapability, dngMetaInfo);
    }

    static boolean applyColorMatrix(CamCapability camCapability, DngMetadata dngMetaInfo) {
        return setColorMatrix(camCapability, dngMetaInfo);
    }

    static boolean applyColorCalibration(CamCapability camCapability, DngMetadata dngMetaInfo) {
        return setColorCalibration(camCapability, dngMetaInfo);
    }

    static boolean applyNeutralColorPoint(TotalCaptureResult captureResult,
                                          DngMetadata dngMetaInfo) {
        return setNeutralColorPoint(captureResult, dngMetaInfo);
    }

    static boolean applyIlluminati(CamCapability camCapability, DngMetadata dngMetaInfo) {
        return setIlluminati(camCapability, dngMetaInfo);
    }

    static boolean applyForwardTransform(CamCapability camCapability, DngMetadata dngMetaInfo) {
        return setForwardTransform(camCapability, dngMetaInfo);
    }

    static boolean applyNoiseProfile(TotalCaptureResult captureResult, CamCapability camCapability,
                                     DngMetadata dngMetaInfo) {
        return setNoiseProfile(captureResult, camCapability, dngMetaInfo);
    }

    static boolean applyExposureTime(TotalCaptureResult captureResult, DngMetadata dngMetaInfo) {
        return setExposureTime(captureResult, dngMetaInfo);
    }

    static boolean applyColorFilterArrangement(CamCapability camCapability,
                                               DngMetadata dngMetaInfo) {
        return setColorFilterArrangement(camCapability, dngMetaInfo);
    }

    static boolean applyFnumber(TotalCaptureResult captureResult, DngMetadata dngMetaInfo) {
        return setFnumber(captureResult, dngMetaInfo);
    }

    static boolean applySensorSensitivity(TotalCaptureResult captureResult,
                                          DngMetadata dngMetaInfo) {
        return setSensorSensitivity(captureResult, dngMetaInfo);
    }

    static boolean applyFocalLength(TotalCaptureResult captureResult, DngMetadata dngMetaInfo) {
        return setFocalLength(captureResult, dngMetaInfo);
    }

    static boolean applyLatitude(TotalCaptureResult captureResult, DngMetadata dngMetaInfo) {
        return setLatitude(captureResult, dngMetaInfo);
    }

    /**
     * Returns the shared static table itself, not a copy. The DngMetadata field initializer reads
     * key 0 from it to get ORIENTATION_NORMAL.
     */
    static SparseIntArray getDngOrientation() {
        return DNG_ORIENTATION;
    }

    /**
     * The test !(fNumber > 0) rejects null, zero, negative values and NaN. The value is stored
     * scaled by 100, so f/2.4 is stored as about 240.
     */
    private static boolean setFnumber(TotalCaptureResult captureResult, DngMetadata dngMetaInfo) {
        Float fNumber = SemCaptureResult.get(captureResult, CaptureResult.LENS_APERTURE);
        if (fNumber == null || !(fNumber > 0)) {
            CLog.e(TAG, "LENS_APERTURE is null");
            return false;
        }
        DngMetadata.setFnumber2(dngMetaInfo, CalculationUtils.multiply(fNumber, 100).intValue());
        return true;
    }

    private static boolean setSensorSensitivity(TotalCaptureResult captureResult,
                                                DngMetadata dngMetaInfo) {
        Integer sensitivity = SemCaptureResult
                .get(captureResult, CaptureResult.SENSOR_SENSITIVITY);
        // A zero or negative sensitivity is treated the same as a missing one.
        if (sensitivity == null || sensitivity <= 0) {
            CLog.e(TAG, "SENSOR_SENSITIVITY is null");
            return false;
        }
        DngMetadata.setIso(dngMetaInfo, sensitivity);
        return true;
    }

    private static boolean setDeviceName(TotalCaptureResult captureResult,
                                         DngMetadata dngMetaInfo) {
        // Always succeeds. It stores whatever JpegUtils.getDeviceName returns.
        dngMetaInfo.deviceName = JpegUtils.getDeviceName(captureResult);
        return true;
    }

    private static boolean setDngOrientation(TotalCaptureResult captureResult,
                                             DngMetadata dngMetaInfo) {
        Integer jpegOrientation = SemCaptureResult
                .get(captureResult, CaptureResult.JPEG_ORIENTATION);
        if (jpegOrientation != null) {
            // A missing flip-mode vendor key counts as 0, meaning no flip.
            int flipMode = Optional.ofNullable(SemCaptureResult
                    .get(captureResult, SemCaptureResult.SCALER_FLIP_MODE)).orElse(0);

            // The plain rotation table is used when pro RGB conversion is enabled or when nothing
            // is flipped. Otherwise, a rotation of 90 with flip mode 1 gives
            // ORIENTATION_TRANSVERSE.
            if (SUPPORT_PRO_RGB_CONVERSION || flipMode == 0) {
                dngMetaInfo.orientation = DNG_ORIENTATION
                        .get(jpegOrientation);
            } else {
                adjustDngOrientation(flipMode, dngMetaInfo, jpegOrientation);
            }
        } else {
            // Without JPEG_ORIENTATION the code is 0, not ORIENTATION_NORMAL, and the step still
            // succeeds.
            dngMetaInfo.orientation = 0;
        }
        return true;
    }

    /**
     * Treats SENSOR_TIMESTAMP as nanoseconds on the elapsedRealtime clock and shifts it onto
     * wall-clock time with the current offset between the two clocks.
     */
    private static boolean setCaptureTime(TotalCaptureResult captureResult,
                                          DngMetadata dngMetaInfo) {
        Long timestamp = SemCaptureResult
                .get(captureResult, CaptureResult.SENSOR_TIMESTAMP);
        if (timestamp != null) {
            // Offset between wall clock time and time since boot
            final long is24 = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            DateFormat dfFull = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.UK);
            // For example, an offset of 1,699,999,000,000 ms plus a timestamp of 1,000,123,000,000
            // ns (1,000,123 ms) gives 1,700,000,000,123 ms.
            long millis = is24 + TimeUnit.MILLISECONDS
                    .convert(timestamp, TimeUnit.NANOSECONDS);
            // SimpleDateFormat uses the device's default time zone, so date_time is local time.
            // Locale.UK only fixes the digits and separators.
            dngMetaInfo.date_time = dfFull.format(new Date(millis));
            // This holds only the millisecond remainder, e.g. 1,700,000,000,123 ms gives "123".
            // The value is zero-padded to three digits, so 7 ms gives "007".
            dngMetaInfo.sub_sec_time = String.format(Locale.UK, "%03d", millis
                    % TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS));
            return true;
        }
        CLog.e(TAG, "SENSOR_TIMESTAMP is null");
        return false;
    }

    /**
     * The white level is required: a null value fails the build.
     */
    private static boolean setWhiteLevel(CamCapability camCapability, DngMetadata dngMetaInfo) {
        Integer whiteLevel = camCapability.getWhiteLevel();
        if (whiteLevel != null) {
            DngMetadata.setWhiteLevel2(dngMetaInfo, whiteLevel);
            return true;
        }
        CLog.e(TAG, "SENSOR_INFO_WHITE_LEVEL is null");
        return false;
    }

    /**
     * Black levels are copied as four ints, one for each position of the 2x2 CFA block, in the
     * order copyTo writes them.
     */
    private static boolean setBlackLevelRepeat(CamCapability camCapability,
                                               DngMetadata dngMetaInfo) {
        BlackLevelPattern blackLevelPattern = camCapability.getBlackLevelPattern();
        if (blackLevelPattern != null) {
            // The array must be stored first, because the following line fills it through the
            // getter.
            DngMetadata.setBlackLevelRepeat2(dngMetaInfo, new int[4]);
            blackLevelPattern.copyTo(DngMetadata.getBlackLevelRepeat(dngMetaInfo), 0);
            return true;
        }
        CLog.e(TAG, "SENSOR_BLACK_LEVEL_PATTERN is null");
        return false;
    }

    private static boolean setColorFilterArrangement(CamCapability camCapability,
                                                     DngMetadata dngMetaInfo) {
        Integer colorFilterArrangement = camCapability.getColorFilterArrangement();
        // This tag is essential
        if (colorFilterArrangement == null || colorFilterArrangement < 0) {
            CLog.e(TAG, "getColorFilterArrangement is null");
            return false;
        }
        DngMetadata.setCfaPattern(dngMetaInfo, colorFilterArrangement);
        return true;
    }

    /**
     * Both color matrices are required. If the second is missing, the first has already been
     * written, but the record is discarded anyway.
     */
    private static boolean setColorMatrix(CamCapability camCapability, DngMetadata dngMetaInfo) {
        ColorSpaceTransform colorTransform1 = camCapability.getColorTransform1();
        // This tag is essential
        if (colorTransform1 != null) {
            DngMetadata.setColorMatrix1(dngMetaInfo, new int[COLOR_SPACE_SIZE]);
            colorTransform1.copyElements(DngMetadata.getColorMatrix1(dngMetaInfo), 0);
        } else {
            CLog.e(TAG, "SENSOR_COLOR_TRANSFORM1 is null");
            return false;
        }

        ColorSpaceTransform colorTransform2 = camCapability.getColorTransform2();
        if (colorTransform2 != null) {
            DngMetadata.setColorMatrix2(dngMetaInfo, new int[COLOR_SPACE_SIZE]);
            colorTransform2.copyElements(DngMetadata.getColorMatrix2(dngMetaInfo), 0);
        } else {
            CLog.e(TAG, "SENSOR_COLOR_TRANSFORM2 is null");
            return false;
        }

        return true;
    }

    /**
     * Same two-step pattern as setColorMatrix, applied to the calibration transforms. Each must be
     * present, or the build fails.
     */
    private static boolean setColorCalibration(CamCapability camCapability, DngMetadata dngMetaInfo) {
        ColorSpaceTransform calibrationTransform1 = camCapability.getCalibrationTransform1();
        // This tag is essential
        if (calibrationTransform1 != null) {
            DngMetadata.setCameraCalibration1(dngMetaInfo, new int[COLOR_SPACE_SIZE]);
            calibrationTransform1.copyElements(DngMetadata.getCameraCalibration1(dngMetaInfo), 0);
        } else {
            CLog.e(TAG, "SENSOR_CALIBRATION_TRANSFORM1 is null");
            return false;
        }

        ColorSpaceTransform calibrationTransform2 = camCapability.getCalibrationTransform2();
        if (calibrationTransform2 != null) {
            DngMetadata.setCameraCalibration2(dngMetaInfo, new int[COLOR_SPACE_SIZE]);
            calibrationTransform2.copyElements(DngMetadata.getCameraCalibration2(dngMetaInfo), 0);
        } else {
            CLog.e(TAG, "SENSOR_CALIBRATION_TRANSFORM2 is null");
            return false;
        }

        return true;
    }

    /**
     * Copies each Rational as a numerator/denominator pair. For example, (1/2, 1/1, 3/4) becomes
     * {1, 2, 1, 1, 3, 4}.
     */
    private static boolean setNeutralColorPoint(TotalCaptureResult captureResult,
                                                DngMetadata dngMetaInfo) {
        Rational[] neutralColorPoint = SemCaptureResult
                .get(captureResult, CaptureResult.SENSOR_NEUTRAL_COLOR_POINT);

        if (neutralColorPoint != null) {
            DngMetadata.setAsShotNeutral(dngMetaInfo, new int[neutralColorPoint.length * 2]);
            for (int i = 0; i < neutralColorPoint.length; i++) {
                DngMetadata.getAsShotNeutral(dngMetaInfo)[i * 2] = neutralColorPoint[i]
                        .getNumerator();
                DngMetadata.getAsShotNeutral(dngMetaInfo)[i * 2 + 1] = neutralColorPoint[i]
                        .getDenominator();
            }
            return true;
        }

        CLog.e(TAG, "SENSOR_NEUTRAL_COLOR_POINT is null");
        return false;
    }

    /**
     * Both illuminants are required. The Byte value is widened to int with its sign kept, so 21
     * stays 21.
     */
    private static boolean setIlluminati(CamCapability camCapability, DngMetadata dngMetaInfo) {
        Integer calibrationIlluminant1 = camCapability.getReferenceIlluminant1();
        if (calibrationIlluminant1 != null) {
            DngMetadata.setCalibrationIlluminant1(dngMetaInfo, calibrationIlluminant1);
        } else {
            CLog.e(TAG, "SENSOR_REFERENCE_ILLUMINANT1 is null");
            return false;
        }

        Byte calibrationIlluminant2 = camCapability.getReferenceIlluminant2();
        if (calibrationIlluminant2 != null) {
            DngMetadata.setCalibrationIlluminant2(dngMetaInfo, calibrationIlluminant2);
        } else {
            CLog.e(TAG, "SENSOR_REFERENCE_ILLUMINANT2 is null");
            return false;
        }

        return true;
    }

    /**
     * Both forward matrices are required, copied as 18-int rational arrays like the color
     * matrices.
     */
    private static boolean setForwardTransform(CamCapability camCapability,
                                               DngMetadata dngMetaInfo) {
        ColorSpaceTransform forwardMatrix1 = camCapability.getForwardMatrix1();
        if (forwardMatrix1 != null) {
            DngMetadata.setForwardMatrix1(dngMetaInfo, new int[COLOR_SPACE_SIZE]);
            forwardMatrix1.copyElements(DngMetadata.getForwardMatrix1(dngMetaInfo), 0);
        } else {
            CLog.e(TAG, "SENSOR_FORWARD_MATRIX1 is null");
            return false;
        }

        ColorSpaceTransform forwardMatrix2 = camCapability.getForwardMatrix2();
        if (forwardMatrix2 != null) {
            DngMetadata.setForwardMatrix2(dngMetaInfo, new int[COLOR_SPACE_SIZE]);
            forwardMatrix2.copyElements(DngMetadata.getForwardMatrix2(dngMetaInfo), 0);
        } else {
            CLog.e(TAG, "SENSOR_FORWARD_MATRIX2 is null");
            return false;
        }

        return true;
    }

    private static boolean setNoiseProfile(TotalCaptureResult captureResult,
                                           CamCapability camCapability,
                                           DngMetadata dngMetaInfo) {
        // The raw Pair array from the result is handed to generateNoiseProfile, which reads each
        // element's first and second as doubles.
        Pair[] noiseProfile = SemCaptureResult.get(captureResult, CaptureResult.SENSOR_NOISE_PROFILE);
        Integer colorFilterArrangement = camCapability.getColorFilterArrangement();

        if (noiseProfile != null && colorFilterArrangement != null) {
            int numPlanes = 3;
            // The six-slot buffer is stored before the CFA is checked. On failure it stays in the
            // discarded record, zero-filled.
            DngMetadata.setNoiseProfile2(dngMetaInfo, new double[numPlanes * 2]);

            byte[] cfaPatternArray = convertCFA(colorFilterArrangement);
            if (cfaPatternArray != null) {
                generateNoiseProfile(noiseProfile,
                        cfaPatternArray,
                        cfaPatternArray.length,
                        numPlanes,
                        DngMetadata.getNoiseProfile(dngMetaInfo));
            } else {
                CLog.e(TAG, "Can not get CFA");
                return false;
            }
        } else {
            CLog.e(TAG, "SENSOR_NOISE_PROFILE or SENSOR_INFO_COLOR_FILTER_ARRANGEMENT is null");
            return false;
        }

        return true;
    }

    /**
     * Stores the exposure as a rational. At 1 s or more, the numerator counts hundredths of a
     * second over a denominator of 100, so 2.5 s (2,500,000,000 ns) gives 250/100. Below 1 s, it
     * stores 1 over the rounded reciprocal, so 16,666,667 ns gives 1/60 and 300,000,000 ns gives
     * 1/3.
     */
    private static boolean setExposureTime(TotalCaptureResult captureResult,
                                           DngMetadata dngMetaInfo) {
        final long second = 1000000000L;
        final int magnitudeExponent = 2;

        Long exposureTime = SemCaptureResult.get(captureResult, CaptureResult.SENSOR_EXPOSURE_TIME);
        if (exposureTime != null) {
            double magnitude = Math.pow(10, magnitudeExponent);
            DngMetadata.setExposureTime3(dngMetaInfo, new int[2]);

            // The split keeps short exposures as whole reciprocals. Hundredths would turn 1/4000 s
            // into 0/100.
            if (exposureTime >= second) {
                DngMetadata.getExposureTime(dngMetaInfo)[0] = CalculationUtils.divide(
                        exposureTime,
                        Double.valueOf(second / magnitude),
                        RoundingMode.HALF_UP)
                        .intValue();
                DngMetadata.getExposureTime(dngMetaInfo)[1] = (int) magnitude;
            } else {
                DngMetadata.getExposureTime(dngMetaInfo)[0] = 1;
                DngMetadata.getExposureTime(dngMetaInfo)[1] = CalculationUtils.divide(
                        Long.valueOf(second),
                        exposureTime,
                        RoundingMode.HALF_UP)
                        .intValue();
            }
        } else {
            CLog.e(TAG, "SENSOR_EXPOSURE_TIME is null");
            return false;
        }

        return true;
    }

    /**
     * Rejects null, non-positive and NaN values, like setFnumber, and stores the focal length in
     * hundredths of a millimetre.
     */
    private static boolean setFocalLength(TotalCaptureResult captureResult, DngMetadata dngMetaInfo) {

        Float focalLength = SemCaptureResult.get(captureResult, CaptureResult.LENS_FOCAL_LENGTH);
        if (focalLength == null || !(focalLength > 0)) {
            CLog.e(TAG, "LENS_FOCAL_LENGTH is null");
            return false;
        }
        DngMetadata.setFocalLength2(dngMetaInfo, CalculationUtils.multiply(focalLength, 100).intValue());
        return true;
    }

    /**
     * Always succeeds. When a location is present, latitude, longitude and altitude are copied
     * together. Otherwise all three keep 0.0.
     */
    private static boolean setLatitude(TotalCaptureResult captureResult, DngMetadata dngMetaInfo) {

        Location location = SemCaptureResult.get(captureResult, CaptureResult.JPEG_GPS_LOCATION);
        Optional.ofNullable(location).ifPresent((l) -> {
            DngMetadata.setLatitude2(dngMetaInfo, l.getLatitude());
            DngMetadata.setLongitude(dngMetaInfo, l.getLongitude());
            DngMetadata.setAltitude(dngMetaInfo, l.getAltitude());
        });
        return true;
    }

}
