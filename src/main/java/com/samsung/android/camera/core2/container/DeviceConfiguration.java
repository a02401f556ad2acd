/*
 * Holds the settings for one camera device session: the preview, recorder and extra surfaces, five
 * image-size configs, a usage type, a picture encode format, extra-shot flag bits and a nested
 * Parameters object. Callers fill it through setters. equals and hashCode cover all fifteen
 * instance fields, so two configurations can be compared by value. Parameters keeps each typed
 * field in step with a map from CaptureRequest keys to raw values. That map is seeded with
 * defaults in the constructor, updated by every setter and exposed through getSessionKeys.
 * toString lists the fields that are set and prints parameters by identity.
 */
package com.samsung.android.camera.core2.container;

import android.hardware.camera2.CaptureRequest;
import android.util.Size;
import android.view.Surface;

import com.samsung.android.camera.core2.local.vendorkey.SemCaptureRequest;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reference fields start null. deviceUsageType defaults to the SINGLE constant and
 * pictureEncodeFormat to the JPEG constant. No setter validates its input, so any int can be
 * stored in the usage type, encode format and flag fields.
 */
public class DeviceConfiguration {
    public static final int DEVICE_USAGE_TYPE_MULTI = 1;
    /**
     * The EXTRA_SHOT_INFO values are single bits that can be combined in extraShotInfo; with both
     * set the value is 1 | 2 = 3.
     */
    public static final int EXTRA_SHOT_INFO_FUSION_HIGHRES = 1;
    public static final int EXTRA_SHOT_INFO_NO_THUMBNAIL_STREAM = 2;
    /**
     * The PICTURE_ENCODE_FORMAT values are stored and compared as plain ints, and nothing checks
     * that pictureEncodeFormat holds one of them.
     */
    public static final int PICTURE_ENCODE_FORMAT_HEIF = 1212500294;
    public static final int PICTURE_ENCODE_FORMAT_JPEG = 256;
    public static final int DEVICE_USAGE_TYPE_SINGLE = 0;
    private int deviceUsageType = DEVICE_USAGE_TYPE_SINGLE;
    /**
     * Bit set read by the two getExtraShotInfoNeed methods; zero, the starting value, means
     * neither flag is set.
     */
    private int extraShotInfo;
    private PicCbImgSizeConfig firstPicCbImgSizeConfig;
    private Surface firstRecorderSurface;
    private PreviewCbImgSizeConfig mainPreviewCbImgSizeConfig;
    /**
     * Supplies both the main preview Surface and its usage type; while it is null, those two
     * getters return null and 0.
     */
    private SurfaceData mainPreviewSurfaceData;
    private Size mainPreviewSurfaceSize;
    /**
     * Compared with Objects.equals, so two configurations match here only when they hold the same
     * Class object or both hold null.
     */
    private Class<?> mainPreviewSurfaceSource;
    /**
     * Held by reference. Parameters overrides neither equals nor hashCode, so this class compares
     * and hashes it by identity.
     */
    private Parameters parameters;
    private int pictureEncodeFormat = PICTURE_ENCODE_FORMAT_JPEG;
    private Surface previewExtraSurface;
    private PicCbImgSizeConfig secondPicCbImgSizeConfig;
    private Surface secondRecorderSurface;
    private PreviewCbImgSizeConfig subPreviewCbImgSizeConfig;
    private PicCbImgSizeConfig thirdPicCbImgSizeConfig;

    /**
     * Compares the five image-size config fields. Objects.equals counts two nulls as equal, so a
     * config left unset on both sides matches.
     */
    private boolean isSameConfig(DeviceConfiguration deviceConfig) {
        return Objects.equals(this.mainPreviewCbImgSizeConfig, deviceConfig.mainPreviewCbImgSizeConfig) && Objects.equals(this.subPreviewCbImgSizeConfig, deviceConfig.subPreviewCbImgSizeConfig) && Objects.equals(this.firstPicCbImgSizeConfig, deviceConfig.firstPicCbImgSizeConfig) && Objects.equals(this.secondPicCbImgSizeConfig, deviceConfig.secondPicCbImgSizeConfig) && Objects.equals(this.thirdPicCbImgSizeConfig, deviceConfig.thirdPicCbImgSizeConfig);
    }

    /**
     * Compares the six surface-related fields, including the main preview size and source class,
     * with the same null-equals-null rule.
     */
    private boolean isSameSurface(DeviceConfiguration deviceConfig) {
        return Objects.equals(this.mainPreviewSurfaceData, deviceConfig.mainPreviewSurfaceData) && Objects.equals(this.mainPreviewSurfaceSize, deviceConfig.mainPreviewSurfaceSize) && Objects.equals(this.mainPreviewSurfaceSource, deviceConfig.mainPreviewSurfaceSource) && Objects.equals(this.firstRecorderSurface, deviceConfig.firstRecorderSurface) && Objects.equals(this.secondRecorderSurface, deviceConfig.secondRecorderSurface) && Objects.equals(this.previewExtraSurface, deviceConfig.previewExtraSurface);
    }

    /**
     * Both objects must be exactly DeviceConfiguration, so a subclass instance never equals a base
     * instance. Parameters takes part by identity: two configurations holding separately built
     * Parameters with identical settings compare unequal.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DeviceConfiguration that = (DeviceConfiguration) o;
        // Any single mismatch in the surface group, config group, the three ints or parameters
        // makes the result false; the order of checks only changes how soon that is found.
        if (!isSameSurface(that) || !isSameConfig(that) || this.deviceUsageType != that.deviceUsageType || this.pictureEncodeFormat != that.pictureEncodeFormat || this.extraShotInfo != that.extraShotInfo || !Objects.equals(this.parameters, that.parameters)) {
            return false;
        }
        return true;
    }

    /**
     * Returns null when no surface data has been set, so callers must check the result before
     * using it.
     */
    public Surface getMainPreviewSurface() {
        SurfaceData surfaceData = this.mainPreviewSurfaceData;
        if (surfaceData != null) {
            return surfaceData.getSurface();
        }
        return null;
    }

    /**
     * Returns 0 when no surface data has been set; otherwise it returns whatever usage type the
     * SurfaceData reports.
     */
    public int getMainPreviewSurfaceUsageType() {
        SurfaceData surfaceData = this.mainPreviewSurfaceData;
        if (surfaceData != null) {
            return surfaceData.getSurfaceUsageType();
        }
        return 0;
    }

    /**
     * Hashes the same fifteen fields that equals compares, so equal objects get equal hashes.
     * Changing any field after the object is used as a hash key changes its hash. Setter calls
     * made on the held Parameters do not, since that object hashes by identity.
     */
    public int hashCode() {
        return Objects.hash(this.mainPreviewSurfaceData, this.mainPreviewSurfaceSize, this.mainPreviewSurfaceSource, this.firstRecorderSurface, this.secondRecorderSurface, this.previewExtraSurface, this.deviceUsageType, this.pictureEncodeFormat, this.mainPreviewCbImgSizeConfig, this.subPreviewCbImgSizeConfig, this.firstPicCbImgSizeConfig, this.secondPicCbImgSizeConfig, this.thirdPicCbImgSizeConfig, this.parameters, this.extraShotInfo);
    }

    /**
     * Appends each non-null reference field with a leading comma separator. pictureEncodeFormat
     * and extraShotInfo are always printed. Locale.UK fixes the number formatting whatever the
     * device locale is.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        Optional.ofNullable(this.mainPreviewSurfaceData).ifPresent(data -> builder.append(String.format(Locale.UK, "mainPreviewSurfaceData = %s", data)));
        Optional.ofNullable(this.mainPreviewSurfaceSize).ifPresent(size -> builder.append(String.format(Locale.UK, ", mainPreviewSurfaceSize = %s", size)));
        Optional.ofNullable(this.mainPreviewSurfaceSource).ifPresent(source -> builder.append(String.format(Locale.UK, ", mainPreviewSurfaceSource = %s", source)));
        Optional.ofNullable(this.firstRecorderSurface).ifPresent(surface -> builder.append(String.format(Locale.UK, ", firstRecorderSurface = %s", surface)));
        Optional.ofNullable(this.secondRecorderSurface).ifPresent(surface -> builder.append(String.format(Locale.UK, ", secondRecorderSurface = %s", surface)));
        Optional.ofNullable(this.previewExtraSurface).ifPresent(surface -> builder.append(String.format(Locale.UK, ", previewExtraSurface = %s", surface)));
        builder.append(String.format(Locale.UK, ", pictureEncodeFormat = %d", this.pictureEncodeFormat));
        Optional.ofNullable(this.mainPreviewCbImgSizeConfig).ifPresent(config -> builder.append(String.format(Locale.UK, ", mainPreviewCbImgSizeConfig = %s", config)));
        Optional.ofNullable(this.subPreviewCbImgSizeConfig).ifPresent(config -> builder.append(String.format(Locale.UK, ", subPreviewCbImgSizeConfig = %s", config)));
        Optional.ofNullable(this.firstPicCbImgSizeConfig).ifPresent(config -> builder.append(String.format(Locale.UK, ", firstPicCbImgSizeConfig = %s", config)));
        Optional.ofNullable(this.secondPicCbImgSizeConfig).ifPresent(config -> builder.append(String.format(Locale.UK, ", secondPicCbImgSizeConfig = %s", config)));
        Optional.ofNullable(this.thirdPicCbImgSizeConfig).ifPresent(config -> builder.append(String.format(Locale.UK, ", thirdPicCbImgSizeConfig = %s", config)));
        // Hex shows the flag bits directly: an extraShotInfo of 3 prints as 0x3, and 2 prints as
        // 0x2.
        builder.append(String.format(Locale.UK, ", extraShotInfo = 0x%X", this.extraShotInfo));
        // Parameters are printed by identity only
        Optional.ofNullable(this.parameters).ifPresent(params -> builder.append(String.format(Locale.UK, ", parameters = %s", Integer.toHexString(System.identityHashCode(params)))));
        return builder.toString();
    }

    public int getDeviceUsageType() {
        return this.deviceUsageType;
    }

    /**
     * Tests bit 1, so an extraShotInfo of 3 or 1 gives true and 2 gives false.
     */
    public boolean getExtraShotInfoNeedFusionHighres() {
        return (this.extraShotInfo & EXTRA_SHOT_INFO_FUSION_HIGHRES) != 0;
    }

    /**
     * Tests bit 2, so an extraShotInfo of 2 or 3 gives true and 1 gives false.
     */
    public boolean getExtraShotInfoNeedNoThumbnailStream() {
        return (this.extraShotInfo & EXTRA_SHOT_INFO_NO_THUMBNAIL_STREAM) != 0;
    }

    public PicCbImgSizeConfig getFirstPicCbImgSizeConfig() {
        return this.firstPicCbImgSizeConfig;
    }

    public Surface getFirstRecorderSurface() {
        return this.firstRecorderSurface;
    }

    public PreviewCbImgSizeConfig getMainPreviewCbImgSizeConfig() {
        return this.mainPreviewCbImgSizeConfig;
    }

    public SurfaceData getMainPreviewSurfaceData() {
        return this.mainPreviewSurfaceData;
    }

    public Size getMainPreviewSurfaceSize() {
        return this.mainPreviewSurfaceSize;
    }

    public Class<?> getMainPreviewSurfaceSource() {
        return this.mainPreviewSurfaceSource;
    }

    /**
     * Returns the held object itself, so setters called on the result change the parameters of
     * this configuration too.
     */
    public Parameters getParameters() {
        return this.parameters;
    }

    public int getPictureEncodeFormat() {
        return this.pictureEncodeFormat;
    }

    public Surface getPreviewExtraSurface() {
        return this.previewExtraSurface;
    }

    public PicCbImgSizeConfig getSecondPicCbImgSizeConfig() {
        return this.secondPicCbImgSizeConfig;
    }

    public Surface getSecondRecorderSurface() {
        return this.secondRecorderSurface;
    }

    public PreviewCbImgSizeConfig getSubPreviewCbImgSizeConfig() {
        return this.subPreviewCbImgSizeConfig;
    }

    public PicCbImgSizeConfig getThirdPicCbImgSizeConfig() {
        return this.thirdPicCbImgSizeConfig;
    }

    public void setDeviceUsageType(int deviceUsageType) {
        this.deviceUsageType = deviceUsageType;
    }

    /**
     * Replaces the whole bit set rather than adding to it; pass 1 | 2 = 3 to set both flags.
     */
    public void setExtraShotInfo(int extraShotInfo) {
        this.extraShotInfo = extraShotInfo;
    }

    public void setFirstPicCbImgSizeConfig(PicCbImgSizeConfig firstPicCbImgSizeConfig) {
        this.firstPicCbImgSizeConfig = firstPicCbImgSizeConfig;
    }

    public void setFirstRecorderSurface(Surface firstRecorderSurface) {
        this.firstRecorderSurface = firstRecorderSurface;
    }

    public void setMainPreviewCbImgSizeConfig(PreviewCbImgSizeConfig mainPreviewCbImgSizeConfig) {
        this.mainPreviewCbImgSizeConfig = mainPreviewCbImgSizeConfig;
    }

    public void setMainPreviewSurfaceData(SurfaceData mainPreviewSurfaceData) {
        this.mainPreviewSurfaceData = mainPreviewSurfaceData;
    }

    public void setMainPreviewSurfaceSize(Size mainPreviewSurfaceSize) {
        this.mainPreviewSurfaceSize = mainPreviewSurfaceSize;
    }

    public void setMainPreviewSurfaceSource(Class<?> mainPreviewSurfaceSource) {
        this.mainPreviewSurfaceSource = mainPreviewSurfaceSource;
    }

    /**
     * Stores the reference. Later setter calls on the same Parameters therefore affect this
     * configuration, and sharing one instance is what makes two configurations compare equal on
     * this field.
     */
    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    /**
     * Accepts any int; nothing checks it against the two PICTURE_ENCODE_FORMAT constants.
     */
    public void setPictureEncodeFormat(int pictureEncodeFormat) {
        this.pictureEncodeFormat = pictureEncodeFormat;
    }

    public void setPreviewExtraSurface(Surface previewExtraSurface) {
        this.previewExtraSurface = previewExtraSurface;
    }

    public void setSecondPicCbImgSizeConfig(PicCbImgSizeConfig secondPicCbImgSizeConfig) {
        this.secondPicCbImgSizeConfig = secondPicCbImgSizeConfig;
    }

    public void setSecondRecorderSurface(Surface secondRecorderSurface) {
        this.secondRecorderSurface = secondRecorderSurface;
    }

    public void setSubPreviewCbImgSizeConfig(PreviewCbImgSizeConfig subPreviewCbImgSizeConfig) {
        this.subPreviewCbImgSizeConfig = subPreviewCbImgSizeConfig;
    }

    public void setThirdPicCbImgSizeConfig(PicCbImgSizeConfig thirdPicCbImgSizeConfig) {
        this.thirdPicCbImgSizeConfig = thirdPicCbImgSizeConfig;
    }

    /**
     * Source-only marker with no members. It documents which ints are usage types, but it cannot
     * be seen by reflection at run time and enforces nothing here.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceUsageType {
    }

    /**
     * Source-only marker for encode format ints, with the same limits as DeviceUsageType.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PictureEncodeFormat {
    }

    /**
     * Each typed field is paired with a key in sessionKeys. Every setter assigns the field and
     * then puts the raw value into the map: an enum's getValue or getId, or the boxed argument.
     * The map therefore holds the last value set for each key.
     */
    public static class Parameters {
        private Integer fastCaptureOption;
        /**
         * initialZoomRatio, sensorFlipMode and cameraClient start null, and so do minFps and
         * recordingExtraMode; none of them has a map entry until its setter runs.
         */
        private Float initialZoomRatio = null;
        private Integer maxFps;
        private Integer minFps;
        private ColorSpaceMode colorSpaceMode;
        private RecordingDrMode recordingDrMode;
        private Integer recordingExtraMode;
        private SensorFlipMode sensorFlipMode = null;
        /**
         * ConcurrentHashMap permits concurrent reads and puts but rejects null values. Any setter
         * given null therefore throws NullPointerException, either from the enum getter or from
         * the put itself.
         */
        private final Map<CaptureRequest.Key<?>, Object> sessionKeys = new ConcurrentHashMap<>();
        private SsmShotMode ssmShotMode;
        private StreamType streamType;
        private Long specialImageQualityPolicy;
        private Boolean swSuperVdis;
        private Byte swVdis;
        private Boolean videoBeautyFace;
        private CameraClient cameraClient = null;
        private ExternalDeviceConnected externalDeviceConnected;

        /**
         * Seeds eleven map entries whose values are all zero or false. Each enum default chosen
         * (MODE_SDR, MODE_UNKNOWN, TYPE_FULL, EXTERNAL_DEVICE_CONNECTED_NONE, MODE_SRGB) carries
         * 0.
         */
        public Parameters() {
            // Default values, mirrored into the session keys
            Integer zero = 0;
            this.fastCaptureOption = zero;
            this.sessionKeys.put(SemCaptureRequest.CONTROL_FAST_CAPTURE_OPTION, zero);
            this.maxFps = zero;
            this.sessionKeys.put(SemCaptureRequest.CONTROL_RECORDING_MAX_FPS, zero);
            // Typed boxes keep each map value's class the same as its field's type: Byte 0,
            // Boolean false and Long 0L, rather than Integer 0 everywhere.
            Byte zeroByte = (byte) 0;
            this.swVdis = zeroByte;
            this.sessionKeys.put(SemCaptureRequest.CONTROL_SW_VIDEO_STABILIZATION, zeroByte);
            Boolean disabled = false;
            this.swSuperVdis = disabled;
            this.sessionKeys.put(SemCaptureRequest.CONTROL_SW_SUPER_VIDEO_STABILIZATION, disabled);
            this.videoBeautyFace = disabled;
            this.sessionKeys.put(SemCaptureRequest.CONTROL_VIDEO_BEAUTY_FACE, disabled);
            RecordingDrMode defaultDrMode = RecordingDrMode.MODE_SDR;
            this.recordingDrMode = defaultDrMode;
            // The recording mode is mirrored by its int id, not its string; MODE_SDR puts 0.
            this.sessionKeys.put(SemCaptureRequest.CONTROL_RECORDING_DR_MODE, defaultDrMode.getId());
            SsmShotMode defaultSsmShotMode = SsmShotMode.MODE_UNKNOWN;
            this.ssmShotMode = defaultSsmShotMode;
            this.sessionKeys.put(SemCaptureRequest.CONTROL_SSM_SHOT_MODE, defaultSsmShotMode.getValue());
            StreamType defaultStreamType = StreamType.TYPE_FULL;
            this.streamType = defaultStreamType;
            this.sessionKeys.put(SemCaptureRequest.SENSOR_STREAM_TYPE, defaultStreamType.getValue());
            ExternalDeviceConnected defaultExternalDevice = ExternalDeviceConnected.EXTERNAL_DEVICE_CONNECTED_NONE;
            this.externalDeviceConnected = defaultExternalDevice;
            this.sessionKeys.put(SemCaptureRequest.CONTROL_EXTERNAL_DEVICE_CONNECTED, defaultExternalDevice.getValue());
            ColorSpaceMode defaultColorSpaceMode = ColorSpaceMode.MODE_SRGB;
            this.colorSpaceMode = defaultColorSpaceMode;
            this.sessionKeys.put(SemCaptureRequest.CONTROL_COLOR_SPACE_MODE, defaultColorSpaceMode.getValue());
            Long zeroLong = 0L;
            this.specialImageQualityPolicy = zeroLong;
            this.sessionKeys.put(SemCaptureRequest.CONTROL_SPECIAL_IMAGE_QUALITY_POLICY, zeroLong);
        }

        public CameraClient getCameraClient() {
            return this.cameraClient;
        }

        public ColorSpaceMode getColorSpaceMode() {
            return this.colorSpaceMode;
        }

        public ExternalDeviceConnected getExternalDeviceConnected() {
            return this.externalDeviceConnected;
        }

        public Integer getFastCaptureOption() {
            return this.fastCaptureOption;
        }

        public Float getInitialZoomRatio() {
            return this.initialZoomRatio;
        }

        public Integer getMaxFps() {
            return this.maxFps;
        }

        public Integer getMinFps() {
            return this.minFps;
        }

        public RecordingDrMode getRecordingDrMode() {
            return this.recordingDrMode;
        }

        /**
         * Call this only after setRecordingExtraMode. The field starts null, and unboxing it to
         * int throws NullPointerException.
         */
        public int getRecordingExtraMode() {
            return this.recordingExtraMode;
        }

        public SensorFlipMode getSensorFlipMode() {
            return this.sensorFlipMode;
        }

        /**
         * Returns the live map, not a copy. Later setter calls show through it, and puts made by a
         * caller change the map without updating the typed fields.
         */
        public Map<CaptureRequest.Key<?>, Object> getSessionKeys() {
            return this.sessionKeys;
        }

        public Long getSpecialImageQualityPolicy() {
            return this.specialImageQualityPolicy;
        }

        public SsmShotMode getSsmShotMode() {
            return this.ssmShotMode;
        }

        public StreamType getStreamType() {
            return this.streamType;
        }

        public Boolean getSwSuperVdis() {
            return this.swSuperVdis;
        }

        public Byte getSwVdis() {
            return this.swVdis;
        }

        public Boolean getVideoBeautyFace() {
            return this.videoBeautyFace;
        }

        public void setCameraClient(CameraClient cameraClient) {
            this.cameraClient = cameraClient;
            // Puts the client's numeric value, not its position: CAMERA_CLIENT_CAMERA_X puts 3
            // although its ordinal is 2.
            this.sessionKeys.put(SemCaptureRequest.CONTROL_CAMERA_CLIENT, cameraClient.getValue());
        }

        public void setColorSpaceMode(ColorSpaceMode colorSpaceMode) {
            this.colorSpaceMode = colorSpaceMode;
            // MODE_DISPLAY_P3_VIDEO, for example, replaces the seeded 0 with 2.
            this.sessionKeys.put(SemCaptureRequest.CONTROL_COLOR_SPACE_MODE, colorSpaceMode.getValue());
        }

        public void setExternalDeviceConnected(ExternalDeviceConnected externalDeviceConnected) {
            this.externalDeviceConnected = externalDeviceConnected;
            this.sessionKeys.put(SemCaptureRequest.CONTROL_EXTERNAL_DEVICE_CONNECTED, externalDeviceConnected.getValue());
        }

        public void setFastCaptureOption(Integer fastCaptureOption) {
            this.fastCaptureOption = fastCaptureOption;
            this.sessionKeys.put(SemCaptureRequest.CONTROL_FAST_CAPTURE_OPTION, fastCaptureOption);
        }

        /**
         * No entry exists for this key before the first call; afterwards the map holds the Float
         * as given.
         */
        public void setInitialZoomRatio(Float initialZoomRatio) {
            this.initialZoomRatio = initialZoomRatio;
            this.sessionKeys.put(SemCaptureRequest.CONTROL_INITIAL_ZOOM_RATIO, initialZoomRatio);
        }

        public void setMaxFps(Integer maxFps) {
            this.maxFps = maxFps;
            this.sessionKeys.put(SemCaptureRequest.CONTROL_RECORDING_MAX_FPS, maxFps);
        }

        /**
         * minFps has no seeded entry, unlike maxFps, which starts at 0. Until this runs, only the
         * max key is present.
         */
        public void setMinFps(Integer minFps) {
            this.minFps = minFps;
            this.sessionKeys.put(SemCaptureRequest.CONTROL_RECORDING_MIN_FPS, minFps);
        }

        public void setRecordingDrMode(RecordingDrMode recordingDrMode) {
            this.recordingDrMode = recordingDrMode;
            // Mirrors getId, not the string from getValue: MODE_3HDR puts 2 and MODE_HDR10 puts 1.
            this.sessionKeys.put(SemCaptureRequest.CONTROL_RECORDING_DR_MODE, recordingDrMode.getId());
        }

        public void setRecordingExtraMode(Integer recordingExtraMode) {
            this.recordingExtraMode = recordingExtraMode;
            // The field is an Integer even though getRecordingExtraMode returns int; a value
            // stored here is what makes that getter usable.
            this.sessionKeys.put(SemCaptureRequest.CONTROL_RECORDING_EXTRA_MODE, recordingExtraMode);
        }

        public void setSensorFlipMode(SensorFlipMode sensorFlipMode) {
            this.sensorFlipMode = sensorFlipMode;
            // Puts a single int; FLIP_MODE_HORIZONTAL_VERTICAL puts 3, which is HORIZONTAL 1 |
            // VERTICAL 2.
            this.sessionKeys.put(SemCaptureRequest.SENSOR_SENSOR_FLIP_MODE, sensorFlipMode.getValue());
        }

        public void setSpecialImageQualityPolicy(Long specialImageQualityPolicy) {
            this.specialImageQualityPolicy = specialImageQualityPolicy;
            // Stays a Long, matching the seeded 0L under the same key.
            this.sessionKeys.put(SemCaptureRequest.CONTROL_SPECIAL_IMAGE_QUALITY_POLICY, specialImageQualityPolicy);
        }

        public void setSsmShotMode(SsmShotMode ssmShotMode) {
            this.ssmShotMode = ssmShotMode;
            // Overwrites the seeded 0 from MODE_UNKNOWN; MODE_SINGLE_FRC, for example, puts 4.
            this.sessionKeys.put(SemCaptureRequest.CONTROL_SSM_SHOT_MODE, ssmShotMode.getValue());
        }

        public void setStreamType(StreamType streamType) {
            this.streamType = streamType;
            // TYPE_CROP replaces the seeded 0 with 1.
            this.sessionKeys.put(SemCaptureRequest.SENSOR_STREAM_TYPE, streamType.getValue());
        }

        public void setSwSuperVdis(Boolean swSuperVdis) {
            this.swSuperVdis = swSuperVdis;
            this.sessionKeys.put(SemCaptureRequest.CONTROL_SW_SUPER_VIDEO_STABILIZATION, swSuperVdis);
        }

        public void setSwVdis(Byte swVdis) {
            this.swVdis = swVdis;
            // Keeps the Byte type used by the seeded (byte) 0.
            this.sessionKeys.put(SemCaptureRequest.CONTROL_SW_VIDEO_STABILIZATION, swVdis);
        }

        public void setVideoBeautyFace(Boolean videoBeautyFace) {
            this.videoBeautyFace = videoBeautyFace;
            this.sessionKeys.put(SemCaptureRequest.CONTROL_VIDEO_BEAUTY_FACE, videoBeautyFace);
        }

        /**
         * value is the number put into the session map. The values skip 1 and jump to 100, 101 and
         * 200, so an ordinal cannot stand in for them.
         */
        public enum CameraClient {
            CAMERA_CLIENT_SAMSUNG_DEFAULT(0),
            CAMERA_CLIENT_3RD_UNIHAL_DEFAULT(2),
            CAMERA_CLIENT_CAMERA_X(3),
            CAMERA_CLIENT_SAMSUNG_VIP_SDK(4),
            CAMERA_CLIENT_SAMSUNG_ATTACH(5),
            CAMERA_CLIENT_3RD_UNIHAL_VIP(6),
            CAMERA_CLIENT_3RD_UNIHAL_VIDEO(7),
            CAMERA_CLIENT_SAMSUNG_QR(8),
            CAMERA_CLIENT_3RD_UNIHAL_ALLOWLIST(100),
            CAMERA_CLIENT_3RD_UNIHAL_ALLOWLIST_LITE(101),
            CAMERA_CLIENT_EXECUTOR(200);
            
            int value;

            private CameraClient(int value) {
                this.value = value;
            }

            public int getValue() {
                return this.value;
            }
        }

        /**
         * Values 0 to 2 follow declaration order; MODE_SRGB, with 0, is the constructor default.
         */
        public enum ColorSpaceMode {
            MODE_SRGB(0),
            MODE_DISPLAY_P3_PHOTO(1),
            MODE_DISPLAY_P3_VIDEO(2);
            
            int value;

            private ColorSpaceMode(int value) {
                this.value = value;
            }

            public int getValue() {
                return this.value;
            }
        }

        /**
         * EXTERNAL_DEVICE_CONNECTED_NONE, with 0, is the constructor default; the other constant
         * puts 1.
         */
        public enum ExternalDeviceConnected {
            EXTERNAL_DEVICE_CONNECTED_NONE(0),
            EXTERNAL_DEVICE_CONNECTED_SMART_VIEW(1);
            
            int value;

            private ExternalDeviceConnected(int value) {
                this.value = value;
            }

            public int getValue() {
                return this.value;
            }
        }

        /**
         * Carries two forms. id is what setRecordingDrMode puts in the session map, and the
         * lowercase string from getValue is never put into the map by this class.
         */
        public enum RecordingDrMode {
            MODE_SDR(0, "sdr"),
            MODE_HDR10(1, "hdr10"),
            MODE_3HDR(2, "3hdr");
            
            private final int id;
            private final String value;

            private RecordingDrMode(int id, String value) {
                this.id = id;
                this.value = value;
            }

            public int getId() {
                return this.id;
            }

            public String getValue() {
                return this.value;
            }
        }

        /**
         * 1, 2, 4 and 8 are distinct single bits, and FLIP_MODE_HORIZONTAL_VERTICAL's 3 is the
         * bitwise OR of 1 and 2.
         */
        public enum SensorFlipMode {
            FLIP_MODE_NONE(0),
            FLIP_MODE_HORIZONTAL(1),
            FLIP_MODE_VERTICAL(2),
            FLIP_MODE_HORIZONTAL_VERTICAL(3),
            FLIP_MODE_PHYSICAL_HORIZONTAL(4),
            FLIP_MODE_PHYSICAL_VERTICAL(8);
            
            int value;

            private SensorFlipMode(int value) {
                this.value = value;
            }

            public int getValue() {
                return this.value;
            }
        }

        /**
         * MODE_UNKNOWN, with 0, is the constructor default; the other modes put 1 to 4 in
         * declaration order.
         */
        public enum SsmShotMode {
            MODE_UNKNOWN(0),
            MODE_MULTI(1),
            MODE_SINGLE(2),
            MODE_MULTI_FRC(3),
            MODE_SINGLE_FRC(4);
            
            int value;

            private SsmShotMode(int value) {
                this.value = value;
            }

            public int getValue() {
                return this.value;
            }
        }

        /**
         * TYPE_FULL, with 0, is the constructor default.
         */
        public enum StreamType {
            TYPE_FULL(0),
            TYPE_CROP(1);
            
            int value;

            private StreamType(int value) {
                this.value = value;
            }

            public int getValue() {
                return this.value;
            }
        }
    }
}
