/*
 * Turns a camera2 CaptureResult into a JpegMetadata record of EXIF-style values, mixing in
 * optional per-shot overrides and per-camera capability data. A caller first builds a
 * JpegCamCapability through its Builder from a CamCapability, then calls loadJpegMetadata with the
 * ImageInfo of the captured frame. That method reads each key from the result, converts it to a
 * scaled integer or formatted string, and applies external overrides, image size and thumbnail
 * size last. Any field whose source is absent keeps the sentinel set by the JpegMetadata
 * constructor.
 */
package com.samsung.android.camera.core2.util;

import android.hardware.camera2.CaptureResult;
import android.location.Location;
import android.os.Build;
import android.os.SystemClock;
import android.util.Rational;

import com.samsung.android.camera.core2.CamCapability;
import com.samsung.android.camera.core2.ExtraBundle;
import com.samsung.android.camera.core2.local.vendorkey.SemCaptureResult;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class JpegUtils {
    private static final CLog.Tag TAG = new CLog.Tag(JpegUtils.class.getSimpleName());

    /**
     * Delegates to the four-argument overload, then overwrites time and subTime with the bundle's
     * capture date/time, but only when both the metadata and that bundle entry are non-null.
     * extraBundle itself must be non-null because get is called on it unconditionally, even when
     * the overload returned null.
     */
    public static JpegMetadata loadJpegMetadata(ImageInfo imageInfo, JpegCamCapability jpegCapability, ExternalJpegMetadata extMetadata, ExtraBundle extraBundle, boolean isThumbnailRequired) {
        JpegMetadata jpegMetadata = loadJpegMetadata(imageInfo, jpegCapability, extMetadata, isThumbnailRequired);
        ImageUtils.CaptureDateTime captureDateTime = extraBundle.get(ExtraBundle.INFO_CAPTURE_DATE_TIME);
        if (jpegMetadata != null && captureDateTime != null) {
            JpegMetadata.setTime(jpegMetadata, captureDateTime.dateTime);
            JpegMetadata.setSubTime(jpegMetadata, captureDateTime.subSecTime);
        }
        return jpegMetadata;
    }

    /**
     * Traced cases: live HDR key equal to 1 and mode 2 gives 5; live HDR 1 and mode 4 falls to the
     * else branch and gives 1; live HDR absent and mode 6 gives 1; any other mode passes through
     * unchanged. A missing HDR key compares unequal to 1 through Objects.equals, so it behaves as
     * HDR off.
     */
    private static int meteringConverter(CaptureResult captureResult, int meteringMode) {
        if (Objects.equals(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_LIVE_HDR_MODE), 1) &&
                (!Objects.equals(meteringMode, 4) && !Objects.equals(meteringMode, 5) && !Objects.equals(meteringMode, 6))) {
            meteringMode = 5;
        } else if (Objects.equals(meteringMode, 4) || Objects.equals(meteringMode, 5) || Objects.equals(meteringMode, 6)) {
            meteringMode = 1;
        }
        return meteringMode;
    }

    /**
     * Returns null only when the image has no capture result; otherwise a new record is always
     * returned, with each field filled only if its key is present. The order of steps matters
     * where a field is written twice: orientation from the result is written first so that an
     * external orientation can replace it near the end.
     */
    public static JpegMetadata loadJpegMetadata(ImageInfo imageInfo, JpegCamCapability jpegCapability, ExternalJpegMetadata extMetadata, boolean isThumbnailRequired) {
        CaptureResult captureResult = imageInfo.getCaptureResult();
        if (captureResult == null) {
            CLog.w(TAG, "result is null");
            return null;
        }

        JpegMetadata jpegMetadata = new JpegMetadata();

        // A null extMetadata counts as a normal shot, so the exposure block below still runs.
        int shotType = extMetadata != null ? extMetadata.shotType : ExternalJpegMetadata.SHOT_TYPE_NORMAL;

        Optional.ofNullable(SemCaptureResult.get(captureResult, CaptureResult.JPEG_ORIENTATION)).ifPresent(jpegOrientation -> {
            JpegMetadata.setOrientation(jpegMetadata, jpegOrientation);
        });

        // A missing sensor timestamp becomes 0, which makes dateTaken the estimated boot time
        // rather than the capture time.
        long sensorTimestamp = Optional.ofNullable(SemCaptureResult.get(captureResult, CaptureResult.SENSOR_TIMESTAMP)).orElse(0L);
        // Wall-clock now minus elapsed time since boot gives the boot instant in wall-clock
        // milliseconds; adding the sensor timestamp converted from nanoseconds treats it as
        // counted on the elapsedRealtime clock. Example: now 1,000,000 ms, elapsed 400,000 ms,
        // sensor 399,000,000,000 ns (399,000 ms) gives 999,000 ms, one second before now.
        long dateTaken = System.currentTimeMillis() - SystemClock.elapsedRealtime()
                + TimeUnit.MILLISECONDS.convert(sensorTimestamp, TimeUnit.NANOSECONDS);
        // Locale.UK pins ASCII digits; the pattern uses colons in the date part, and the default
        // time zone of SimpleDateFormat applies.
        SimpleDateFormat exifTimestampFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.UK);
        JpegMetadata.setTime(jpegMetadata, exifTimestampFormat.format(new Date(dateTaken)));
        // The remainder modulo 1000 is the millisecond part, printed as four zero-padded digits:
        // dateTaken 999,123 gives 123 and the string "0123".
        long subSecond = dateTaken % TimeUnit.MILLISECONDS.convert(1, TimeUnit.SECONDS);
        JpegMetadata.setSubTime(jpegMetadata, String.format(Locale.UK, "%04d", subSecond));

        Optional.ofNullable(SemCaptureResult.get(captureResult, CaptureResult.CONTROL_AWB_MODE)).ifPresent(control_awb_mode -> {
            JpegMetadata.setWhiteBalanceMode(jpegMetadata, control_awb_mode);
        });

        Optional.ofNullable(SemCaptureResult.get(captureResult, CaptureResult.FLASH_STATE)).ifPresent(flashState -> {
            JpegMetadata.setFlashMode(jpegMetadata, flashState);
        });

        // Stitching shots skip exposure time, ISO, aperture, brightness and exposure compensation,
        // leaving those fields at their sentinels.
        if (ExternalJpegMetadata.SHOT_TYPE_STITCHING != shotType) {
            Long exposureTime = SemCaptureResult.get(captureResult, CaptureResult.SENSOR_EXPOSURE_TIME);
            CLog.i(TAG, "exposureTime = " + exposureTime);
            if (exposureTime != null) {
                // denominator is 100. Exposures of one second or more are stored as hundredths:
                // 2,500,000,000 ns divided by 10,000,000 gives 250/100. Shorter ones are stored as
                // 1 over the rounded reciprocal: 8,000,000 ns gives 1/125. HALF_UP rounding is
                // requested in both branches.
                double denominator = Math.pow(10, 2);
                // The array is stored first and then filled through getExposureTime, which returns
                // the same array reference, so the writes land in the stored array.
                JpegMetadata.setExposureTime(jpegMetadata, new int[2]);
                if (exposureTime >= 1000000000L) {
                    JpegMetadata.getExposureTime(jpegMetadata)[0] = CalculationUtils.divide(exposureTime, 1000000000L / denominator, RoundingMode.HALF_UP).intValue();
                    JpegMetadata.getExposureTime(jpegMetadata)[1] = (int) denominator;
                } else {
                    JpegMetadata.getExposureTime(jpegMetadata)[0] = 1;
                    JpegMetadata.getExposureTime(jpegMetadata)[1] = CalculationUtils.divide(1000000000L, exposureTime, RoundingMode.HALF_UP).intValue();
                }
            }

            Optional.ofNullable(SemCaptureResult.get(captureResult, CaptureResult.SENSOR_SENSITIVITY)).ifPresent(iso -> {
                JpegMetadata.setIso(jpegMetadata, iso);
            });

            Optional.ofNullable(SemCaptureResult.get(captureResult, CaptureResult.LENS_APERTURE)).ifPresent(lensAperture -> {
                CLog.i(TAG, "lensAperture = " + lensAperture);
                // fnum is the f-number times 100, and aperture is 2·log2(N)·100; for f/1.8 that is
                // 180 and about 169.
                JpegMetadata.setFnum(jpegMetadata, CalculationUtils.multiply(lensAperture, 100).intValue());
                JpegMetadata.setAperture(jpegMetadata, CalculationUtils.multiply(Math.log(lensAperture) * 2.0 / Math.log(2.0), 100).intValue());
            });

            // Integer arithmetic: 512 becomes 51200 / 256 = 200, and the multiplication happens
            // before the division so small values are not lost.
            Optional.ofNullable(captureResult.get(SemCaptureResult.CONTROL_BRIGHTNESS_VALUE)).ifPresent(controlBrightnessValue -> {
                JpegMetadata.setBrightness(jpegMetadata, controlBrightnessValue * 100 / 256);
            });

            // Needs a capability whose Builder had setAeCompensationStep called; its step is read
            // without a null check whenever the compensation key is present.
            if (jpegCapability != null) {
                Rational aeCompensationStep = jpegCapability.getAeCompensationStep();
                Optional.ofNullable(SemCaptureResult.get(captureResult, CaptureResult.CONTROL_AE_EXPOSURE_COMPENSATION)).ifPresent(exposureCompensation -> {
                    CLog.i(TAG, "aeCompensationStep = %d / %d, exposureCompensation = %s",
                            aeCompensationStep.getNumerator(), aeCompensationStep.getDenominator(), exposureCompensation);
                    // The denominator check keeps the step from dividing by zero. Example: step
                    // 1/3 and compensation -2 gives about -0.667 stored as a float.
                    if (aeCompensationStep.getDenominator() > 0) {
                        JpegMetadata.setExposureCompensation(jpegMetadata, (float) exposureCompensation * aeCompensationStep.getNumerator() / aeCompensationStep.getDenominator());
                    }
                });
            }
        }
        // Ratios in [0.5, 1.0) are doubled into the percentage, others are plain percentages,
        // truncated: 0.5 gives 100, 0.6 gives 120, 0.4 gives 40, 2.0 gives 200.
        Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.SCALER_ZOOM_RATIO)).ifPresent(zoomRatio -> {
            if (zoomRatio >= 0.5f && zoomRatio < 1.0f) {
                JpegMetadata.setZoomRatio(jpegMetadata, (int) (200.0f * zoomRatio));
            } else {
                JpegMetadata.setZoomRatio(jpegMetadata, (int) (100.0f * zoomRatio));
            }
        });

        Optional.ofNullable(SemCaptureResult.get(captureResult, CaptureResult.LENS_FOCAL_LENGTH)).ifPresent(lensFocalLength -> {
            CLog.i(TAG, "lensFocalLength = " + lensFocalLength);
            // Stored in hundredths, so 5.4 becomes 540.
            JpegMetadata.setFocalLength(jpegMetadata, CalculationUtils.multiply(lensFocalLength, 100).intValue());
        });

        Optional.ofNullable(SemCaptureResult.get(captureResult, CaptureResult.CONTROL_SCENE_MODE)).ifPresent(control_scene_mode -> {
            JpegMetadata.setSceneCaptureType(jpegMetadata, control_scene_mode);
        });

        Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_METERING_MODE)).ifPresent(meteringMode -> {
            // The raw mode is remapped through meteringConverter, which also reads the live HDR
            // key from the same result.
            JpegMetadata.setMeteringMode(jpegMetadata, meteringConverter(captureResult, meteringMode));
        });

        // Uses the last entry of the available apertures as 100·log2(N²), truncated: 2.4 gives
        // log2(5.76) ≈ 2.526, stored as 252. getAvailableApertures must be non-null here, so the
        // Builder needs setAvailableApertures before build; an empty array leaves the sentinel.
        if (jpegCapability != null) {
            float[] availableApertures = jpegCapability.getAvailableApertures();
            if (availableApertures.length > 0) {
                JpegMetadata.setMaxAperture(jpegMetadata, (int) (100.0 * (Math.log(Math.pow(availableApertures[availableApertures.length - 1], 2)) / Math.log(2))));
            }
        }

        Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.JPEG_IMAGE_UNIQUE_ID)).ifPresent(jpegImageUniqueId -> {
            CLog.i(TAG, "jpeg image unique id = " + jpegImageUniqueId);
            JpegMetadata.setUniqueId(jpegMetadata, jpegImageUniqueId);
        });

        // Maker is a fixed string; the device name comes from getDeviceName using the same result.
        JpegMetadata.setMaker(jpegMetadata, "samsung");
        JpegMetadata.setDeviceName(jpegMetadata, getDeviceName(captureResult));
        CLog.i(TAG, "Device Name = " + JpegMetadata.getDeviceName2(jpegMetadata));

        Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.LENS_INFO_FOCAL_LENGTH_IN_35MM_FILM)).ifPresent(focalLengthIn35mmFilm -> {
            JpegMetadata.setFocalLengthIn35mm(jpegMetadata, focalLengthIn35mmFilm);
        });

        Location jpegGpsLocation = SemCaptureResult.get(captureResult, CaptureResult.JPEG_GPS_LOCATION);
        // Without a location, latitude, longitude and altitude keep their constructor value of 0.
        if (jpegGpsLocation != null) {
            CLog.v(TAG, "jpegGpsLocation = " + jpegGpsLocation);
            JpegMetadata.setLatitude(jpegMetadata, jpegGpsLocation.getLatitude());
            JpegMetadata.setLongitude(jpegMetadata, jpegGpsLocation.getLongitude());
            JpegMetadata.setAltitude(jpegMetadata, jpegGpsLocation.getAltitude());
        } else {
            CLog.i(TAG, "jpegGpsLocation is null");
        }

        Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.CONTROL_COLOR_SPACE_MODE)).ifPresent(controlColorspaceMode -> {
            // The ICC profile is attached only for color space mode 1 and only if a capability
            // exists; it is null unless the Builder called setIccProfile.
            if (controlColorspaceMode == 1 && jpegCapability != null) {
                JpegMetadata.setIccProfile2(jpegMetadata, jpegCapability.getIccProfile());
            }
        });


        // Both debug blobs are concatenated: the result's APP4 bytes first, then the image's extra
        // bytes. Example: 100 and 40 bytes give a 140-byte array with the extra data starting at
        // offset 100. When both are absent or empty the field stays null.
        byte[] jpegImageDebugInfoApp4 = SemCaptureResult.get(captureResult, SemCaptureResult.JPEG_IMAGE_DEBUG_INFO_APP4);
        int jpegImageDebugInfoSize = jpegImageDebugInfoApp4 != null ? jpegImageDebugInfoApp4.length : 0;
        byte[] solutionDebugInfoApp4 = imageInfo.getExtraDebugInfoApp4();
        int solutionDebugInfoSize = solutionDebugInfoApp4 != null ? solutionDebugInfoApp4.length : 0;
        int debugInfoApp4Size = jpegImageDebugInfoSize + solutionDebugInfoSize;
        CLog.d(TAG, "jpegImgDebugInfoSize(%d) + solutionDebugInfoSize(%d) = debugInfoApp4Size(%d)", jpegImageDebugInfoSize, solutionDebugInfoSize, debugInfoApp4Size);
        if (debugInfoApp4Size > 0) {
            byte[] debugInfoApp4 = new byte[debugInfoApp4Size];
            int index = 0;
            if (jpegImageDebugInfoApp4 != null) {
                System.arraycopy(jpegImageDebugInfoApp4, 0, debugInfoApp4, index, jpegImageDebugInfoApp4.length);
                index += jpegImageDebugInfoApp4.length;
            }
            if (solutionDebugInfoApp4 != null) {
                System.arraycopy(solutionDebugInfoApp4, 0, debugInfoApp4, index, solutionDebugInfoApp4.length);
            }
            JpegMetadata.setDebugInfoApp4(jpegMetadata, debugInfoApp4);
        }

        // Empty APP5 arrays are filtered out, so the field is either null or non-empty.
        Optional.ofNullable(SemCaptureResult.get(captureResult, SemCaptureResult.JPEG_IMAGE_DEBUG_INFO_APP5))
                .filter(jpegImageDebugInfoApp5 -> jpegImageDebugInfoApp5.length > 0)
                .ifPresent(jpegImageDebugInfoApp5 -> JpegMetadata.setDebugInfoApp5(jpegMetadata, jpegImageDebugInfoApp5));

        // Overrides apply only when they differ from the ExternalJpegMetadata sentinels:
        // orientation needs a value of 0 or more, cityID and weather must be positive. Because
        // they run after the result keys, a valid external orientation wins over JPEG_ORIENTATION.
        Optional<ExternalJpegMetadata> externalJpegMeta = Optional.ofNullable(extMetadata);
        externalJpegMeta.filter(meta -> meta.extOrientation >= 0).ifPresent(meta -> {
            JpegMetadata.setOrientation(jpegMetadata, meta.extOrientation);
        });
        externalJpegMeta.filter(meta -> meta.cityID > 0).ifPresent(meta -> {
            JpegMetadata.setCityID(jpegMetadata, meta.cityID);
        });
        externalJpegMeta.filter(meta -> meta.weather > 0).ifPresent(meta -> {
            JpegMetadata.setWeather(jpegMetadata, meta.weather);
        });

        Optional.ofNullable(imageInfo.getSize()).ifPresent(jpegSize -> {
            CLog.i(TAG, "jpegSize : " + jpegSize.getWidth() + ", " + jpegSize.getHeight());
            JpegMetadata.setJpegWidth(jpegMetadata, jpegSize.getWidth());
            JpegMetadata.setJpegHeight(jpegMetadata, jpegSize.getHeight());
        });

        // Without a thumbnail request, thumbnail width and height stay 0 even when the result
        // carries a thumbnail size.
        if (isThumbnailRequired) {
            Optional.ofNullable(SemCaptureResult.get(captureResult, CaptureResult.JPEG_THUMBNAIL_SIZE)).ifPresent(jpegThumbSize -> {
                CLog.v(TAG, "jpegThumbSize = " + jpegThumbSize);
                JpegMetadata.setJpegThumbnailWidth(jpegMetadata, jpegThumbSize.getWidth());
                JpegMetadata.setJpegThumbnailHeight(jpegMetadata, jpegThumbSize.getHeight());
            });
        } else {
            CLog.w(TAG, "addThumbnail false");
        }

        return jpegMetadata;
    }

    /**
     * On devices whose first SDK is TIRAMISU or later and whose SemWrapper version is at least
     * SemWrapper.ONE_UI_5_1, returns the result's brand-name key when non-empty, else Build.MODEL;
     * the "%1$s" format returns that string unchanged. Otherwise, when Build.MODEL contains both
     * the upper-case maker token and "SM-", the text from the first "SM-" onward is kept, so "X
     * SAMSUNG SM-A1" becomes "SM-A1".
     */
    public static String getDeviceName(CaptureResult result) {
        if (SemWrapper.semFirstSdkInt() >= Build.VERSION_CODES.TIRAMISU && SemWrapper.semOneUIVersion() >= SemWrapper.ONE_UI_5_1) {
            return String.format("%1$s",
                    Optional.ofNullable(SemCaptureResult.get(result, SemCaptureResult.CONTROL_BRAND_NAME))
                            .filter(s -> s.length() > 0)
                            .orElse(Build.MODEL));
        }
        String model = Build.MODEL;
        if (model.contains("SAMSUNG") && model.contains("SM-")) {
            return model.substring(model.indexOf("SM-"));
        }
        return model;
    }

    /**
     * Optional per-shot overrides set by the caller; each field starts at a MIN_VALUE sentinel
     * that loadJpegMetadata filters out, and shotType starts as normal.
     */
    public static class ExternalJpegMetadata {

        /**
         * Source-retention marker for fields that take the SHOT_TYPE_* constants; it has no
         * runtime effect.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ShotType {}

        public static final int SHOT_TYPE_NORMAL = 0;
        public static final int SHOT_TYPE_STITCHING = 1;

        public int extOrientation = Integer.MIN_VALUE;
        public long cityID = Long.MIN_VALUE;
        public int weather = Integer.MIN_VALUE;
        public @ShotType int shotType = SHOT_TYPE_NORMAL;
    }

    /**
     * Result record filled by loadJpegMetadata through package-private static setters, so only
     * code in this package can write it; outside callers get public access only to the two debug
     * blobs.
     */
    public static class JpegMetadata {
        private String time;
        private String subTime;
        private String uniqueId;
        private String maker;
        private String deviceName;
        private double latitude;
        private double longitude;
        private double altitude;
        private long cityID;
        private int maxAperture;
        private int jpegWidth;
        private int jpegHeight;
        private int orientation;
        private int jpegThumbnailWidth;
        private int jpegThumbnailHeight;
        private int whiteBalanceMode;
        private int flashMode;
        private int weather;
        private int iso;
        private int fnum;
        private int aperture;
        private int focalLength;
        private int focalLengthIn35mm;
        private int sceneCaptureType;
        private int meteringMode;
        private int brightness;
        private int zoomRatio;
        /**
         * Null until an exposure time is present, then a two-element numerator/denominator pair.
         */
        private int[] exposureTime;
        private float exposureCompensation;
        private byte[] iccProfile;
        private byte[] debugInfoApp4;
        private byte[] debugInfoApp5;

        /**
         * Unset integers use Integer.MIN_VALUE, cityID Long.MIN_VALUE and exposure compensation
         * NaN; coordinates and sizes default to 0. zoomRatio defaults to 1, while a set zoom is
         * written in percent, so 1.0x becomes 100.
         */
        public JpegMetadata() {
            this.time = null;
            this.subTime = null;
            this.uniqueId = null;
            this.maker = null;
            this.deviceName = null;
            this.latitude = 0;
            this.longitude = 0;
            this.altitude = 0;
            this.cityID = Long.MIN_VALUE;
            this.maxAperture = Integer.MIN_VALUE;
            this.jpegWidth = 0;
            this.jpegHeight = 0;
            this.orientation = Integer.MIN_VALUE;
            this.jpegThumbnailWidth = 0;
            this.jpegThumbnailHeight = 0;
            this.whiteBalanceMode = Integer.MIN_VALUE;
            this.flashMode = Integer.MIN_VALUE;
            this.weather = Integer.MIN_VALUE;
            this.iso = Integer.MIN_VALUE;
            this.fnum = Integer.MIN_VALUE;
            this.aperture = Integer.MIN_VALUE;
            this.focalLength = Integer.MIN_VALUE;
            this.focalLengthIn35mm = Integer.MIN_VALUE;
            this.sceneCaptureType = Integer.MIN_VALUE;
            this.meteringMode = Integer.MIN_VALUE;
            this.exposureCompensation = Float.NaN;
            this.brightness = Integer.MIN_VALUE;
            this.zoomRatio = 1;
        }

        static void setTime(JpegMetadata jpegMetadata, String time) {
            jpegMetadata.time = time;
        }

        static void setSubTime(JpegMetadata jpegMetadata, String subTime) {
            jpegMetadata.subTime = subTime;
        }

        static void setAltitude(JpegMetadata jpegMetadata, double altitude) {
            jpegMetadata.altitude = altitude;
        }

        static void setUniqueId(JpegMetadata jpegMetadata, String uniqueId) {
            jpegMetadata.uniqueId = uniqueId;
        }

        static void setMaker(JpegMetadata jpegMetadata, String maker) {
            jpegMetadata.maker = maker;
        }

        static void setDeviceName(JpegMetadata jpegMetadata, String deviceName) {
            jpegMetadata.deviceName = deviceName;
        }

        static void setLatitude(JpegMetadata jpegMetadata, double latitude) {
            jpegMetadata.latitude = latitude;
        }

        static void setLongitude(JpegMetadata jpegMetadata, double longitude) {
            jpegMetadata.longitude = longitude;
        }

        static void setMaxAperture(JpegMetadata jpegMetadata, int maxAperture) {
            jpegMetadata.maxAperture = maxAperture;
        }

        static void setJpegWidth(JpegMetadata jpegMetadata, int jpegWidth) {
            jpegMetadata.jpegWidth = jpegWidth;
        }

        static void setJpegHeight(JpegMetadata jpegMetadata, int jpegHeight) {
            jpegMetadata.jpegHeight = jpegHeight;
        }

        static void setOrientation(JpegMetadata jpegMetadata, int orientation) {
            jpegMetadata.orientation = orientation;
        }

        static void setJpegThumbnailWidth(JpegMetadata jpegMetadata, int jpegThumbnailWidth) {
            jpegMetadata.jpegThumbnailWidth = jpegThumbnailWidth;
        }

        static void setJpegThumbnailHeight(JpegMetadata jpegMetadata, int jpegThumbnailHeight) {
            jpegMetadata.jpegThumbnailHeight = jpegThumbnailHeight;
        }

        static void setWhiteBalanceMode(JpegMetadata jpegMetadata, int whiteBalanceMode) {
            jpegMetadata.whiteBalanceMode = whiteBalanceMode;
        }

        static void setFlashMode(JpegMetadata jpegMetadata, int flashMode) {
            jpegMetadata.flashMode = flashMode;
        }

        static void setWeather(JpegMetadata jpegMetadata, int weather) {
            jpegMetadata.weather = weather;
        }

        static void setIso(JpegMetadata jpegMetadata, int iso) {
            jpegMetadata.iso = iso;
        }

        static void setFnum(JpegMetadata jpegMetadata, int fnum) {
            jpegMetadata.fnum = fnum;
        }

        static void setAperture(JpegMetadata jpegMetadata, int aperture) {
            jpegMetadata.aperture = aperture;
        }

        static void setFocalLength(JpegMetadata jpegMetadata, int focalLength) {
            jpegMetadata.focalLength = focalLength;
        }

        static void setFocalLengthIn35mm(JpegMetadata jpegMetadata, int focalLengthIn35mm) {
            jpegMetadata.focalLengthIn35mm = focalLengthIn35mm;
        }

        static void setSceneCaptureType(JpegMetadata jpegMetadata, int sceneCaptureType) {
            jpegMetadata.sceneCaptureType = sceneCaptureType;
        }

        static void setMeteringMode(JpegMetadata jpegMetadata, int meteringMode) {
            jpegMetadata.meteringMode = meteringMode;
        }

        static void setBrightness(JpegMetadata jpegMetadata, int brightness) {
            jpegMetadata.brightness = brightness;
        }

        static void setCityID(JpegMetadata jpegMetadata, long cityID) {
            jpegMetadata.cityID = cityID;
        }

        static void setZoomRatio(JpegMetadata jpegMetadata, int zoomRatio) {
            jpegMetadata.zoomRatio = zoomRatio;
        }

        static void setExposureCompensation(JpegMetadata jpegMetadata, float exposureCompensation) {
            jpegMetadata.exposureCompensation = exposureCompensation;
        }

        static void setExposureTime(JpegMetadata jpegMetadata, int[] exposureTime) {
            jpegMetadata.exposureTime = exposureTime;
        }

        static void setIccProfile2(JpegMetadata jpegMetadata, byte[] iccProfile) {
            jpegMetadata.iccProfile = iccProfile;
        }

        static void setDebugInfoApp4(JpegMetadata jpegMetadata, byte[] debugInfoApp4) {
            jpegMetadata.debugInfoApp4 = debugInfoApp4;
        }

        static void setDebugInfoApp5(JpegMetadata jpegMetadata, byte[] debugInfoApp5) {
            jpegMetadata.debugInfoApp5 = debugInfoApp5;
        }

        static String getDeviceName2(JpegMetadata jpegMetadata) {
            return jpegMetadata.deviceName;
        }

        /**
         * Returns the stored array itself, so writes into it change this record.
         */
        static int[] getExposureTime(JpegMetadata jpegMetadata) {
            return jpegMetadata.exposureTime;
        }

        public byte[] getDebugInfoApp4() {
            return debugInfoApp4;
        }
        public byte[] getDebugInfoApp5() {
            return debugInfoApp5;
        }
    }

    /**
     * Immutable holder of the three capability values loadJpegMetadata reads; any value whose
     * Builder setter was not called is null.
     */
    public static class JpegCamCapability {
        private final Rational aeCompensationStep;
        private final float[] availableApertures;
        private final byte[] iccProfile;

        /**
         * Copies the Builder's current references; later setter calls on the Builder do not change
         * an already built capability, though the arrays themselves are shared.
         */
        public JpegCamCapability(Builder builder) {
            this.aeCompensationStep = Builder.getAeCompensationStep2(builder);
            this.availableApertures = Builder.getAvailableApertures2(builder);
            this.iccProfile = Builder.getIccProfile2(builder);
        }

        public Rational getAeCompensationStep() {
            return aeCompensationStep;
        }

        public float[] getAvailableApertures() {
            return availableApertures;
        }

        public byte[] getIccProfile() {
            return iccProfile;
        }

        /**
         * Each setter pulls one value from the wrapped CamCapability and returns this for
         * chaining; build may be called at any point and captures whatever has been set.
         */
        public static final class Builder {
            private final CamCapability camCapability;

            private Rational aeCompensationStep;
            private float[] availableApertures;
            private byte[] iccProfile;

            public Builder(CamCapability camCapability) {
                this.camCapability = camCapability;
            }


            /**
             * Unlike the physical-camera overload, this one passes the step to
             * ConditionChecker.checkDenominator right after reading it.
             */
            public Builder setAeCompensationStep() {
                this.aeCompensationStep = camCapability.getControlAeCompensationStep();
                ConditionChecker.checkDenominator(aeCompensationStep, "aeCompensationStep");
                return this;
            }

            /**
             * Reads the step for the given physical camera id instead of the logical camera.
             */
            public Builder setAeCompensationStep(String physicalCameraId) {
                this.aeCompensationStep = camCapability.getControlAeCompensationStep(physicalCameraId);
                return this;
            }


            public Builder setAvailableApertures() {
                this.availableApertures = camCapability.getLensInfoAvailableApertures();
                return this;
            }

            /**
             * Physical-camera variant; loadJpegMetadata uses the last element of the array it
             * stores.
             */
            public Builder setAvailableApertures(String physicalCameraId) {
                this.availableApertures = camCapability.getLensInfoAvailableApertures(physicalCameraId);
                return this;
            }

            static Rational getAeCompensationStep2(Builder builder) {
                return builder.aeCompensationStep;
            }

            static float[] getAvailableApertures2(Builder builder) {
                return builder.availableApertures;
            }

            static byte[] getIccProfile2(Builder builder) {
                return builder.iccProfile;
            }


            /**
             * Each call returns a new capability reflecting the Builder's fields at that moment.
             */
            public JpegCamCapability build() {
                return new JpegCamCapability(this);
            }

            /**
             * Needed only when results may report color space mode 1; without it the ICC profile
             * field stays null.
             */
            public Builder setIccProfile() {
                this.iccProfile = camCapability.getSamsungJpegIccProfile();
                return this;
            }
        }
    }
}
