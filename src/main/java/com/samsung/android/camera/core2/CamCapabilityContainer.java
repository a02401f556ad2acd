package com.samsung.android.camera.core2;

import android.graphics.ImageFormat;
import android.util.Range;
import android.util.Size;

import com.samsung.android.camera.core2.container.SensorPixelMode;
import com.samsung.android.camera.core2.util.ImgFormat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Un-marshalling helpers for camera capability information delivered as flat integer arrays.
 */
public final class CamCapabilityContainer {

    /**
     * Holds only static nested types and is never instantiated.
     */
    private CamCapabilityContainer() {
    }

    /**
     * Marshalled stream configuration struct with device id and sensor pixel mode.
     */
    public static class SecStreamConfig implements Comparable<SecStreamConfig> {
        /**
         * The index of the device id in the marshalled stream list.
         */
        public static final int SEC_STREAM_CONFIG_INDEX_DEVICE_ID = 0;
        /**
         * The index of the stream width in the marshalled stream list.
         */
        public static final int SEC_STREAM_CONFIG_INDEX_WIDTH = 1;
        /**
         * The index of the stream height in the marshalled stream list.
         */
        public static final int SEC_STREAM_CONFIG_INDEX_HEIGHT = 2;
        /**
         * The index of the sensor pixel mode to which the stream belongs
         */
        public static final int SEC_STREAM_CONFIG_INDEX_SENSOR_PIXEL_MODE = 3;
        /**
         * The index of the stream format in the marshalled stream list.
         */
        public static final int SEC_STREAM_CONFIG_INDEX_FORMAT = 4;
        /**
         * The length of one marshalled stream configuration entry.
         */
        public static final int SEC_STREAM_CONFIG_LENGTH = 5;

        private final int deviceId;

        private final Size size;

        private final SensorPixelMode sensorPixelMode;

        private final int format;

        /**
         * Creates a stream configuration with the default format 32.
         *
         * @param deviceId        the device to which the stream belongs
         * @param size            the size of the stream
         * @param sensorPixelMode the sensor pixel mode to which the stream belongs
         */
        public SecStreamConfig(int deviceId, Size size, SensorPixelMode sensorPixelMode) {
            this(deviceId, size, sensorPixelMode, 32);
        }

        public SecStreamConfig(int deviceId, Size size,
                               SensorPixelMode sensorPixelMode, int format) {
            this.deviceId = deviceId;
            this.size = size;
            this.sensorPixelMode = sensorPixelMode;
            this.format = format;
        }

        /**
         * Extracts the stream configurations from the HAL marshalled integer array in a separated format for better
         * readability.
         *
         * @param secStreamConfigs The marshalled stream configuration list from HAL.
         * @return The un-marshalled stream configuration list;
         */
        public static List<SecStreamConfig> unMarshal(int[] secStreamConfigs) {
            List<SecStreamConfig> secStreamConfigList = new ArrayList<>();
            // An array length is never negative, so this check means "a whole number of 5-int
            // entries". A null array or any remainder yields an empty list, not a partial one.
            if (null != secStreamConfigs && (secStreamConfigs.length % SEC_STREAM_CONFIG_LENGTH <= 0)) {
                for (int configIdx = 0; configIdx < secStreamConfigs.length; configIdx += SEC_STREAM_CONFIG_LENGTH) {
                    int deviceId = secStreamConfigs[configIdx + SEC_STREAM_CONFIG_INDEX_DEVICE_ID];
                    // find a location to insert the stream. The location will be next configuration entry with same resolution
                    int configCount = secStreamConfigList.size();
                    // By default the entry is appended. If entries with the same resolution
                    // already exist, it goes right after the last of them. Example: sizes arriving
                    // as A, B, A end up as A, A, B, so equal sizes stay grouped in arrival order.
                    int lastAcceptableIndex = configCount;
                    final Size resolution =
                            new Size(secStreamConfigs[configIdx + SEC_STREAM_CONFIG_INDEX_WIDTH],
                                    secStreamConfigs[configIdx + SEC_STREAM_CONFIG_INDEX_HEIGHT]);
                    // The whole list is scanned for each entry, so unmarshalling cost grows with
                    // the square of the entry count.
                    for (int i = 0; i < configCount; ++i) {
                        if (resolution.equals(secStreamConfigList.get(i).getSize())) {
                            lastAcceptableIndex = i + 1;
                        }
                    }

                    final SensorPixelMode sensorPixelMode =
                            SensorPixelMode.find(secStreamConfigs[configIdx + SEC_STREAM_CONFIG_INDEX_SENSOR_PIXEL_MODE]);
                    int format = secStreamConfigs[configIdx + SEC_STREAM_CONFIG_INDEX_FORMAT];
                    // A format of 0 falls back to the default format 32.
                    format = format != 0 ? format : 32;
                    secStreamConfigList.add(lastAcceptableIndex, new SecStreamConfig(deviceId, resolution,
                            sensorPixelMode, format));
                }
            }
            return secStreamConfigList;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "{deviceId = %d, size = %s, sensorPixelMode = %s, format = %s}",
                    getDeviceId(), getSize(),
                    getSensorPixelMode(), ImgFormat.valueOf(getFormat()));
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof SecStreamConfig))
                return false;
            SecStreamConfig that = (SecStreamConfig) o;
            return deviceId == that.deviceId &&
                    size.equals(that.size) &&
                    sensorPixelMode == that.sensorPixelMode &&
                    format == that.format;
        }

        @Override
        public int hashCode() {
            // Hashes the same four fields that equals compares, so equal configs hash equally.
            return Objects.hash(deviceId, size.hashCode(), sensorPixelMode, format);
        }

        /**
         * Only pixel area is compared, so different configs with the same area compare as 0.
         * Example: other at 1920x1080 against this at 1280x720 returns 1, placing this after
         * other.
         */
        @Override
        public int compareTo(SecStreamConfig other) {
            // Bigger streams being treated as 'smaller' so that they get higher priority after Arrays.sort().
            return Integer.signum((other.getSize().getWidth() * other.getSize().getHeight()) -
                    (getSize().getWidth() * getSize().getHeight()));
        }

        /**
         * Gets the image format for the stream.
         *
         * @return The image format.
         */
        public int getFormat() {
            return format;
        }

        /**
         * Gets the width and height of the stream configuration.
         *
         * @return A {@link Size} object that represents the width and height of the stream configuration.
         */
        public Size getSize() {
            return size;
        }

        /**
         * Gets the sensor pixel mode to which the stream belongs.
         *
         * @return The sensor pixel mode.
         */
        public SensorPixelMode getSensorPixelMode() {
            return sensorPixelMode;
        }

        /**
         * Gets the device to which the stream belongs.
         *
         * @return The device id.
         */
        public int getDeviceId() {
            return deviceId;
        }

    }

    /**
     * Marshalled SSM capability struct.
     */
    public static class SsmCapability implements Comparable<SsmCapability> {
        /**
         * Index 0: 'resolution.width'; Index 1: 'resolution.height'; Index 2: 'maxImageCount'; Length 3.
         */
        public static final int SSM_CAPABILITY_LENGTH = 3;

        private final Size size;

        private final int imageCount;

        /**
         * Creates an SSM capability for the given size and image count.
         *
         * @param size         the size of the stream
         * @param maxImageCount the max image count of the stream
         */
        public SsmCapability(Size size, int maxImageCount) {
            this.size = size;
            this.imageCount = maxImageCount;
        }

        /**
         * Extracts the SSM capabilities from the HAL marshalled integer array in a separated format for better
         * readability.
         *
         * @param secStreamCapabilities The marshalled SSM stream capability list from HAL.
         * @return The un-marshalled SSM stream capability list;
         */
        public static List<SsmCapability> unMarshal(int[] secStreamCapabilities) {
            List<SsmCapability> ssmCapabilityList = new ArrayList<>();
            // Null or a length that is not a multiple of 3 yields an empty list. Each entry is
            // width, height, max image count.
            if (null != secStreamCapabilities && (secStreamCapabilities.length % SSM_CAPABILITY_LENGTH <= 0)) {
                for (int capabilityListIndex = 0;
                     capabilityListIndex < secStreamCapabilities.length;
                     capabilityListIndex += SSM_CAPABILITY_LENGTH) {
                    Size resolution = new Size(secStreamCapabilities[capabilityListIndex],
                            secStreamCapabilities[capabilityListIndex + 1]);
                    ssmCapabilityList.add(new SsmCapability(resolution, secStreamCapabilities[capabilityListIndex + 2]));
                }
            }
            return ssmCapabilityList;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "{size = %s, imageCount = %d}",
                    size, imageCount);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof SsmCapability))
                return false;
            SsmCapability that = (SsmCapability) o;
            return size.equals(that.size) && imageCount == that.imageCount;
        }

        @Override
        public int hashCode() {
            return Objects.hash(size, imageCount);
        }

        /**
         * The order is reversed from the other configs here. Example: this at 1280x720 against
         * other at 1920x1080 returns -1.
         */
        @Override
        public int compareTo(SsmCapability other) {
            // Smaller streams sort first.
            return Integer.signum((getSize().getWidth() * getSize().getHeight()) - (other.getSize().getWidth() * other.getSize().getHeight()));
        }

        /**
         * Gets the max image count for the SSM stream.
         *
         * @return The max image count.
         */
        public int getImageCount() {
            return imageCount;
        }

        /**
         * Gets the width and height of the SSM stream configuration.
         *
         * @return A {@link Size} object that represents the width and height of the stream configuration.
         */
        public Size getSize() {
            return size;
        }

    }

    /**
     * Marshalled stream configuration struct.
     */
    public static class StreamConfig implements Comparable<StreamConfig> {

        private final ImgFormat format;

        private final Size size;

        private final boolean isInput;

        /**
         * Creates a regular stream configuration for given format, width, height and output.
         *
         * @param format the image format of the stream
         * @param size   the size of the stream
         * @param isInput   if the stream is an input or output
         */
        public StreamConfig(int format, Size size, boolean isInput) {
            this.format = ImgFormat.valueOf(format);
            this.size = size;
            this.isInput = isInput;
        }

        /**
         * Extracts the stream configurations from the HAL marshalled integer array in a separated format for better
         * readability.
         *
         * @param streamConfigs   The marshalled stream configuration list from HAL.
         * @param isAstPxlSBSAver selects the alternative image format when mapping HAL formats
         * @return The un-marshalled stream configuration list;
         */
        public static List<StreamConfig> unMarshal(int[] streamConfigs, boolean isAstPxlSBSAver) {
            List<StreamConfig> streamConfigList = new ArrayList<>();
            // Entries are 4 ints: HAL format, width, height, input flag. Null or a remainder
            // yields an empty list.
            if (null != streamConfigs && (streamConfigs.length % 4 <= 0)) {
                for (int configIdx = 0; configIdx < streamConfigs.length; configIdx += 4) {
                    // The format is mapped before it is stored, so the flag decides which member
                    // of a paired format an entry gets.
                    int format = toImageFormat(streamConfigs[configIdx], isAstPxlSBSAver);
                    Size resolution = new Size(streamConfigs[configIdx + 1], streamConfigs[configIdx + 2]);
                    // Any positive flag marks an input stream; 0 or a negative value marks an
                    // output stream.
                    boolean isInput = streamConfigs[configIdx + 3] > 0;
                    streamConfigList.add(new StreamConfig(format, resolution, isInput));
                }
            }
            return streamConfigList;
        }

        /**
         * Maps an image format to its HAL pixel format.
         *
         * @param pixelFormat The image format.
         * @return The HAL pixel format.
         */
        public static int toHalPixelFormat(int pixelFormat) {
            // Collapses each pair of image formats onto one HAL format. Example: both 256 and 257
            // map to 33. Any other value passes through unchanged.
            switch (pixelFormat) {
                case 540422489:
                case ImageFormat.DEPTH16:
                    return 540422489;
                case ImageFormat.JPEG:
                case ImageFormat.DEPTH_POINT_CLOUD:
                    return 33;
                default:
                    return pixelFormat;
            }
        }

        /**
         * Maps a HAL pixel format to an image format.
         *
         * @param halPixelFormat  The HAL pixel format.
         * @param isAstPxlSBSAver selects the alternative image format for the mapped HAL formats.
         * @return The image format.
         */
        public static int toImageFormat(int halPixelFormat, boolean isAstPxlSBSAver) {
            // Undoes toHalPixelFormat only for the pair member chosen by the flag. Example: 33
            // maps back to 257 only when isAstPxlSBSAver is true, otherwise to 256.
            switch (halPixelFormat) {
                case 33:
                    return isAstPxlSBSAver ? ImageFormat.DEPTH_POINT_CLOUD : ImageFormat.JPEG;
                case 540422489:
                    return isAstPxlSBSAver ? ImageFormat.DEPTH16 : 540422489;
                default:
                    return halPixelFormat;
            }
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "{format = %s, size = %s, isInput = %b}", format, size, isInput);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof StreamConfig))
                return false;
            StreamConfig that = (StreamConfig) o;
            return format == that.format &&
                    size.equals(that.size) &&
                    isInput == that.isInput;
        }

        @Override
        public int hashCode() {
            return Objects.hash(format, size, isInput);
        }

        /**
         * Gets the image format for the stream.
         *
         * @return The image format.
         */
        public int getFormat() {
            return format.getId();
        }

        /**
         * Gets the width and height of the stream configuration.
         *
         * @return A {@link Size} object that represents the width and height of the stream configuration.
         */
        public Size getSize() {
            return size;
        }

        /**
         * Determines if the stream configuration is an input stream configuration.
         *
         * @return {@code true} if the stream is an input stream; otherwise {@code false} if it's an output stream.
         */
        public boolean isInput() {
            return isInput;
        }

        /**
         * Formats and direction are ignored, so equal areas compare as 0.
         */
        @Override
        public int compareTo(StreamConfig other) {
            // Bigger streams being treated as 'smaller' so that they get higher priority after Arrays.sort().
            return Integer.signum((other.getSize().getWidth() * other.getSize().getHeight()) - (getSize().getWidth() * getSize().getHeight()));
        }
    }

    /**
     * Marshalled stream configuration struct.
     */
    public static class HighSpeedVideoStreamConfig implements Comparable<HighSpeedVideoStreamConfig> {
        /**
         * Index 0: 'resolution.width'; Index 1: 'resolution.height'; Index 2: 'fps.lower'; Index 3: 'fps.upper'; Index 4:
         * 'timeLimit'.
         */
        public static final int HIGH_SPEED_VIDEO_STREAM_CONFIG_LENGTH = 5;

        private final Size size;

        private final Range<Integer> fps;

        private final int timeLimit;

        /**
         * Creates a stream configuration for given width, height.
         *
         * @param size      the size of the stream
         * @param fps       the range of fps for this stream
         * @param timeLimit the time limit of the stream
         */
        public HighSpeedVideoStreamConfig(Size size, Range<Integer> fps, int timeLimit) {
            this.size = size;
            this.fps = fps;
            this.timeLimit = timeLimit;
        }

        /**
         * Extracts the high speed video stream configurations from the HAL marshalled integer array in a separated format
         * for better readability.
         *
         * @param highSpeedVideoStreamConfigs The marshalled high speed video stream configuration list from HAL.
         * @return The un-marshalled high speed video stream configuration list;
         */
        public static List<HighSpeedVideoStreamConfig> unMarshal(int[] highSpeedVideoStreamConfigs) {
            List<HighSpeedVideoStreamConfig> highVideoStreamConfigList = new ArrayList<>();
            // Entries are 5 ints. Null or a remainder yields an empty list.
            if (null != highSpeedVideoStreamConfigs && (highSpeedVideoStreamConfigs.length % HIGH_SPEED_VIDEO_STREAM_CONFIG_LENGTH <= 0)) {
                for (int capabilityListIndex = 0; capabilityListIndex < highSpeedVideoStreamConfigs.length;
                     capabilityListIndex += HIGH_SPEED_VIDEO_STREAM_CONFIG_LENGTH) {
                    Size resolution = new Size(highSpeedVideoStreamConfigs[capabilityListIndex],
                            highSpeedVideoStreamConfigs[capabilityListIndex + 1]);
                    // android.util.Range throws IllegalArgumentException when lower > upper, which
                    // aborts the whole call.
                    Range<Integer> fps = new Range<>(highSpeedVideoStreamConfigs[capabilityListIndex + 2],
                            highSpeedVideoStreamConfigs[capabilityListIndex + 3]);
                    int timeLimit = highSpeedVideoStreamConfigs[capabilityListIndex + 4];
                    highVideoStreamConfigList.add(new HighSpeedVideoStreamConfig(resolution, fps, timeLimit));
                }
            }
            return highVideoStreamConfigList;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "{size = %s, fps = %s, timeLimit = %d}",
                    size, fps, timeLimit);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof HighSpeedVideoStreamConfig))
                return false;
            HighSpeedVideoStreamConfig that = (HighSpeedVideoStreamConfig) o;
            return size.equals(that.size) &&
                    fps.equals(that.fps) &&
                    timeLimit == that.timeLimit;
        }

        @Override
        public int hashCode() {
            return Objects.hash(size, fps, timeLimit);
        }

        @Override
        public int compareTo(HighSpeedVideoStreamConfig other) {
            // Bigger streams being treated as 'smaller' so that they get higher priority after Arrays.sort().
            return Integer.signum((other.getSize().getWidth() * other.getSize().getHeight()) - (getSize().getWidth() * getSize().getHeight()));
        }

        /**
         * Gets the range of FPS this stream configuration support
         *
         * @return The range of fps.
         */
        public Range<Integer> getFps() {
            return fps;
        }

        /**
         * Gets the width and height of the stream configuration.
         *
         * @return A {@link Size} object that represents the width and height of the stream configuration.
         */
        public Size getSize() {
            return size;
        }

        /**
         * Gets time limit for this size and fps configuration.
         *
         * @return time limit.
         */
        public int getTimeLimit() {
            return timeLimit;
        }
    }

    /**
     * Marshalled stream configuration struct.
     */
    public static class VideoStreamConfig implements Comparable<VideoStreamConfig> {
        /**
         * Index 0: 'resolution.width'; Index 1: 'resolution.height'; Index 2: 'fps.lower'; Index 3: 'fps.upper'; Index 4:
         * 'vdisratio'; Index 5: 'timelimit'.
         */
        public static final int VIDEO_STREAM_CONFIG_LENGTH = 6;

        private final Size size;

        private final Range<Integer> fps;

        private final int vdisRatio;

        private final int timeLimit;

        /**
         * Creates a stream configuration for given width, height.
         *
         * @param size      the size of the stream
         * @param fps       the range of fps for this stream
         * @param vdisRatio the vdis ratio of the stream
         * @param timeLimit the time limit of the stream
         */
        public VideoStreamConfig(Size size, Range<Integer> fps, int vdisRatio, int timeLimit) {
            this.size = size;
            this.fps = fps;
            this.vdisRatio = vdisRatio;
            this.timeLimit = timeLimit;
        }

        /**
         * Extracts the video stream configurations from the HAL marshalled integer array in a separated format for better
         * readability.
         *
         * @param videoStreamConfigs The marshalled video stream configuration list from HAL.
         * @return The un-marshalled video stream configuration list;
         */
        public static List<VideoStreamConfig> unMarshal(int[] videoStreamConfigs) {
            List<VideoStreamConfig> videoStreamConfigList = new ArrayList<>();
            // Entries are 6 ints. Null or a remainder yields an empty list.
            if (null != videoStreamConfigs && (videoStreamConfigs.length % VIDEO_STREAM_CONFIG_LENGTH <= 0)) {
                for (int configIdx = 0; configIdx < videoStreamConfigs.length; configIdx += VIDEO_STREAM_CONFIG_LENGTH) {
                    Size resolution = new Size(videoStreamConfigs[configIdx + 0], videoStreamConfigs[configIdx + 1]);
                    // A lower bound above the upper bound throws IllegalArgumentException from
                    // Range and aborts the whole call.
                    Range<Integer> fps = new Range<>(videoStreamConfigs[configIdx + 2], videoStreamConfigs[configIdx + 3]);
                    int vdisRatio = videoStreamConfigs[configIdx + 4];
                    int timeLimit = videoStreamConfigs[configIdx + 5];
                    videoStreamConfigList.add(new VideoStreamConfig(resolution, fps, vdisRatio, timeLimit));
                }
            }
            return videoStreamConfigList;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "{size = %s, fps = %s, vdisRatio = %d, timeLimit = %d}",
                    size, fps, vdisRatio, timeLimit);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof VideoStreamConfig))
                return false;
            VideoStreamConfig that = (VideoStreamConfig) o;
            return size.equals(that.size) &&
                    fps.equals(that.fps) &&
                    vdisRatio == that.vdisRatio &&
                    timeLimit == that.timeLimit;
        }

        @Override
        public int hashCode() {
            return Objects.hash(size, fps, vdisRatio, timeLimit);
        }

        @Override
        public int compareTo(VideoStreamConfig other) {
            // Bigger streams being treated as 'smaller' so that they get higher priority after Arrays.sort().
            return Integer.signum((other.getSize().getWidth() * other.getSize().getHeight()) - (getSize().getWidth() * getSize().getHeight()));
        }

        /**
         * Gets the range of FPS this stream configuration support
         *
         * @return The range of fps.
         */
        public Range<Integer> getFps() {
            return fps;
        }

        /**
         * Gets the width and height of the stream configuration.
         *
         * @return A {@link Size} object that represents the width and height of the stream configuration.
         */
        public Size getSize() {
            return size;
        }

        /**
         * Gets time limit for this size and fps configuration.
         *
         * @return time limit.
         */
        public int getTimeLimit() {
            return timeLimit;
        }

        /**
         * Gets the VDIS ratio of this stream configuration.
         *
         * @return The VDIS ratio.
         */
        public int getVdisRatio() {
            return vdisRatio;
        }
    }

    /**
     * Minimum and maximum focus lens positions, read from the first two ints of a metadata array.
     */
    public static class FocusLensInfo {

        private final int maxLensPos;

        private final int minLensPos;

        public FocusLensInfo(int minLensPos, int maxLensPos) {
            this.minLensPos = minLensPos;
            this.maxLensPos = maxLensPos;
        }

        public static FocusLensInfo unMarshal(int[] metadata) {
            int minValue = 0;
            int maxValue = 0;

            // Null or fewer than 2 ints gives 0 for both values. Any ints after the first two are
            // ignored.
            if (null != metadata && metadata.length >= 2) {
                minValue = metadata[0];
                maxValue = metadata[1];
            }

            return new FocusLensInfo(minValue, maxValue);
        }

        public int getMaxLensPos() {
            return maxLensPos;
        }

        public int getMinLensPos() {
            return minLensPos;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "{minLensPos = %d, maxLensPos = %d}",
                    getMinLensPos(), getMaxLensPos());
        }
    }

    /**
     * One fps range per mode and max coverage. The private constructor means only unMarshal
     * creates instances.
     */
    public static class SpecialFunctionsFpsRange {

        private final int mMode;

        private final int mMaxCoverage;

        private final Range<Integer> mFps;

        private SpecialFunctionsFpsRange(int mode, int maxCoverage, Range<Integer> fps) {
            this.mMode = mode;
            this.mMaxCoverage = maxCoverage;
            this.mFps = fps;
        }

        /**
         * Source retention: these annotations are discarded at compile time and carry nothing at
         * runtime.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface SpecialFunctionsMode {
        }

        @Retention(RetentionPolicy.SOURCE)
        public @interface SpecialFunctionsMaxCoverage {
        }

        public static List<SpecialFunctionsFpsRange> unMarshal(int[] fpsRanges) {
            List<SpecialFunctionsFpsRange> fpsRangeList = new ArrayList<>();

            // Entries are 4 ints: mode, max coverage, fps lower, fps upper. Null or a remainder
            // yields an empty list.
            if (null != fpsRanges && (fpsRanges.length % 4 <= 0)) {

                for (int fpsRangesIdx = 0; fpsRangesIdx < fpsRanges.length; fpsRangesIdx += 4) {

                    int mode = fpsRanges[fpsRangesIdx + 0];
                    int maxCoverage = fpsRanges[fpsRangesIdx + 1];
                    // A lower bound above the upper bound throws IllegalArgumentException and
                    // aborts the whole call.
                    Range<Integer> fps = new Range<>(fpsRanges[fpsRangesIdx + 2], fpsRanges[fpsRangesIdx + 3]);

                    fpsRangeList.add(new SpecialFunctionsFpsRange(mode, maxCoverage, fps));
                }

            }

            return fpsRangeList;
        }

        @Override
        public String toString() {
            return String.format(Locale.UK, "{mode = %d, maxCoverage = %d, fps = %s}", getMode(),
                    getMaxCoverage(), getFps());
        }

        public Range<Integer> getFps() {
            return mFps;
        }

        public int getMaxCoverage() {
            return mMaxCoverage;
        }

        public int getMode() {
            return mMode;
        }

    }
}
