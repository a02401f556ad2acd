/*
 * Holds an immutable set of MediaRecorder video and audio settings built by the nested Builder.
 * The builder starts from fixed defaults, takes the frame size from its constructor and allows
 * only the frame rate to change. build copies every builder field into the profile's final fields
 * through static accessors, and the profile then exposes them through getters and dump.
 */
package com.samsung.android.aremoji.camera.engine;

import android.media.MediaRecorder;
import android.util.Log;
import android.util.Size;

import com.samsung.android.aremoji.camera.interfaces.Engine;

/**
 * Every field is final and set once from a Builder, so a built profile never changes.
 */
class MediaRecorderProfile {
    private final int fileFormat;
    private final int videoSource;
    private final int videoCodec;
    private final int videoBitRate;
    private final int videoFrameWidth;
    private final int videoFrameHeight;
    private final int videoFrameRate;
    /**
     * Set by the Builder constructor to 700000.
     */
    private final int fileSizeInterval;
    private final int audioSource;
    private final int audioCodec;
    private final int audioBitRate;
    private final int audioChannels;
    private final int audioSampleRate;
    private final boolean audioDisabled;
    /**
     * Left at the builder default of -1, since no shown setter changes it.
     */
    private final int maxDuration;
    /**
     * Left at the builder default of 0.
     */
    private final int recordingMode;

    /**
     * Each value is read through the builder's static accessors, which reach its private fields.
     */
    private MediaRecorderProfile(Builder builder) {
        fileFormat = Builder.getFileFormat(builder);
        maxDuration = Builder.getMaxDuration(builder);
        recordingMode = Builder.getRecordingMode(builder);
        videoFrameWidth = Builder.getVideoFrameWidth(builder);
        videoFrameHeight = Builder.getVideoFrameHeight(builder);
        videoCodec = Builder.getVideoCodec(builder);
        videoFrameRate = Builder.getVideoFrameRate(builder);
        videoSource = Builder.getVideoSource(builder);
        videoBitRate = Builder.getVideoBitRate(builder);
        fileSizeInterval = Builder.getFileSizeInterval(builder);
        audioCodec = Builder.getAudioCodec(builder);
        audioBitRate = Builder.getAudioBitRate(builder);
        audioChannels = Builder.getAudioChannels(builder);
        audioSampleRate = Builder.getAudioSampleRate(builder);
        audioSource = Builder.getAudioSource(builder);
        audioDisabled = Builder.isAudioDisabled(builder);
    }

    /**
     * Logs most fields; audio channels and the audio disabled flag are not included.
     */
    void dump() {
        Log.i("MediaRecorderProfile", "[Dump] camcorder inner profile");
        Log.i("MediaRecorderProfile", "fileFormat = " + fileFormat);
        Log.i("MediaRecorderProfile", "VideoSource = " + videoSource);
        Log.i("MediaRecorderProfile", "videoCodec = " + videoCodec);
        Log.i("MediaRecorderProfile", "videoBitRate = " + videoBitRate);
        Log.i("MediaRecorderProfile", "videoFrameWidth = " + videoFrameWidth);
        Log.i("MediaRecorderProfile", "videoFrameHeight = " + videoFrameHeight);
        Log.i("MediaRecorderProfile", "videoFrameRate = " + videoFrameRate);
        Log.i("MediaRecorderProfile", "FileSizeInterval = " + fileSizeInterval);
        Log.i("MediaRecorderProfile", "AudioSource = " + audioSource);
        Log.i("MediaRecorderProfile", "audioCodec = " + audioCodec);
        Log.i("MediaRecorderProfile", "audioBitRate = " + audioBitRate);
        Log.i("MediaRecorderProfile", "audioSampleRate = " + audioSampleRate);
        Log.i("MediaRecorderProfile", "MaxDuration = " + maxDuration);
        Log.i("MediaRecorderProfile", "RecordingMode = " + recordingMode);
    }

    int getAudioChannels() {
        return audioChannels;
    }

    int getAudioCodec() {
        return audioCodec;
    }

    int getAudioBitRate() {
        return audioBitRate;
    }

    int getAudioSampleRate() {
        return audioSampleRate;
    }

    int getAudioSource() {
        return audioSource;
    }

    int getFileSizeInterval() {
        return fileSizeInterval;
    }

    int getMaxDuration() {
        return maxDuration;
    }

    int getFileFormat() {
        return fileFormat;
    }

    int getRecordingMode() {
        return recordingMode;
    }

    int getVideoCodec() {
        return videoCodec;
    }

    int getVideoBitRate() {
        return videoBitRate;
    }

    int getVideoFrameRate() {
        return videoFrameRate;
    }

    int getVideoFrameHeight() {
        return videoFrameHeight;
    }

    int getVideoSource() {
        return videoSource;
    }

    int getVideoFrameWidth() {
        return videoFrameWidth;
    }

    boolean isAudioDisabled() {
        return audioDisabled;
    }

    /**
     * The defaults are an MPEG-4 file with H.264 video from a surface at 30 frames per second.
     * Audio comes from the camcorder source as AAC at 256000 bits per second, with 2 channels at
     * 48000 Hz.
     */
    static class Builder implements Engine.MediaRecorderProfileBuilder {
        private int fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        private int videoSource = MediaRecorder.VideoSource.SURFACE;
        private int videoCodec = MediaRecorder.VideoEncoder.H264;
        /**
         * Zero is only a placeholder; the constructor always replaces it with 14000000.
         */
        private int videoBitRate = 0;
        /**
         * Width and height start at zero and are always overwritten by the constructor.
         */
        private int videoFrameWidth = 0;
        private int videoFrameHeight = 0;
        private int videoFrameRate = 30;
        private int fileSizeInterval = 0;
        private int audioSource = MediaRecorder.AudioSource.CAMCORDER;
        private int audioCodec = MediaRecorder.AudioEncoder.AAC;
        private int audioBitRate = 256000;
        private int audioChannels = 2;
        private int audioSampleRate = 48000;
        /**
         * Audio starts enabled (the flag false) and stays so; no setter is shown.
         */
        private boolean audioDisabled = false;
        /**
         * Passed through to the profile unchanged.
         */
        private int maxDuration = -1;
        private int recordingMode = 0;

        /**
         * The frame size comes from the given Size, and the video bit rate is fixed whatever that
         * size is. For example, at 14000000 bits per second video alone is about 1.75 megabytes
         * per second of recording. A null Size fails on getWidth.
         */
        Builder(Size size) {
            videoFrameWidth = size.getWidth();
            videoFrameHeight = size.getHeight();
            videoBitRate = 14000000;
            fileSizeInterval = 700000;
        }

        /**
         * These static accessors exist so the outer class's private constructor can read the
         * builder's private fields.
         */
        static int getAudioChannels(Builder builder) {
            return builder.audioChannels;
        }

        static int getAudioCodec(Builder builder) {
            return builder.audioCodec;
        }

        static int getAudioBitRate(Builder builder) {
            return builder.audioBitRate;
        }

        static int getAudioSampleRate(Builder builder) {
            return builder.audioSampleRate;
        }

        static int getAudioSource(Builder builder) {
            return builder.audioSource;
        }

        static int getFileSizeInterval(Builder builder) {
            return builder.fileSizeInterval;
        }

        static boolean isAudioDisabled(Builder builder) {
            return builder.audioDisabled;
        }

        static int getMaxDuration(Builder builder) {
            return builder.maxDuration;
        }

        static int getFileFormat(Builder builder) {
            return builder.fileFormat;
        }

        static int getRecordingMode(Builder builder) {
            return builder.recordingMode;
        }

        static int getVideoCodec(Builder builder) {
            return builder.videoCodec;
        }

        static int getVideoBitRate(Builder builder) {
            return builder.videoBitRate;
        }

        static int getVideoFrameRate(Builder builder) {
            return builder.videoFrameRate;
        }

        static int getVideoFrameHeight(Builder builder) {
            return builder.videoFrameHeight;
        }

        static int getVideoSource(Builder builder) {
            return builder.videoSource;
        }

        static int getVideoFrameWidth(Builder builder) {
            return builder.videoFrameWidth;
        }

        /**
         * Every call returns a new profile holding a copy of the current values, so later
         * frame-rate changes do not affect profiles already built.
         */
        public MediaRecorderProfile build() {
            return new MediaRecorderProfile(this);
        }

        /**
         * The only setter shown on the builder; the value is stored without any range check.
         */
        @Override
        public void videoFrameRate(int frameRate) {
            this.videoFrameRate = frameRate;
        }
    }
}
