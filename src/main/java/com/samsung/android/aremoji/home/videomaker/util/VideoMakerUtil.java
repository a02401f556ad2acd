/*
 * Static helpers for the video maker: an AVC encoder fed from a Surface, background music copied
 * into a MediaMuxer audio track, and lookups of audio tags and media duration. The public helpers
 * that take a path read it as a file when it exists on disk and otherwise open it as an app asset.
 * For music, addAudioTrack registers a track from the clip's track 0 format, and
 * addBgmToOutputVideo later streams that track's samples into the muxer, cut at the shorter of the
 * clip and the video and shifted by a start offset. Caught errors are logged and produce null, 0
 * or -1 results or end the copy early; getVideoCodec throws IOException instead.
 */
package com.samsung.android.aremoji.home.videomaker.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

public class VideoMakerUtil {
    private static final String TAG = "VideoMakerUtil";
    /**
     * Frames per second declared in the encoder format that createVideoFormat builds.
     */
    public static final int VIDEO_FRAME_RATE = 30;

    /**
     * The start offset and length are passed because an asset descriptor covers a region inside a
     * larger file rather than a whole file. Only IOException is caught here.
     */
    private static void addBgmFromAssetFile(
            Context context, MediaMuxer muxer, int audioTrackIdx, String path, long selectedVideoUs, long singleVideoUs) {
        try (AssetFileDescriptor fd = context.getAssets().openFd(path)) {
        MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(fd.getFileDescriptor(),
                        fd.getStartOffset(), fd.getLength());
                writeAudioDataSample(context, muxer, audioTrackIdx, path, extractor, selectedVideoUs, singleVideoUs);
            } finally {
                extractor.release();
            }
        } catch (IOException e) {
            Log.d(TAG, "addBgmFromAssetFile : Exception occurred = " + e.getMessage());
        }
    }

    /**
     * Call this before muxer.start(), because MediaMuxer accepts new tracks only before it starts.
     * A result of -1 means there is no usable format and the music should be skipped.
     */
    public static int addAudioTrack(Context context, MediaMuxer muxer, String path) {
        MediaFormat audioFormat = getBgmAudioFormat(context, path);
        if (audioFormat != null) {
            return muxer.addTrack(audioFormat);
        } else {
            Log.d(TAG, "Failed to Add Audio Track. Skip BGM encoding");
            return -1;
        }
    }

    /**
     * Call this after the muxer has started, passing the index from addAudioTrack. It returns true
     * in every case, and any failure is only logged.
     */
    public static boolean addBgmToOutputVideo(Context context, MediaMuxer muxer,
                                      int audioTrackIdx, String bgmFilePath, long selectedVideoUs, long singleVideoUs) {
        if (new File(bgmFilePath).exists()) {
            addBgmFromFile(context, muxer,
                    audioTrackIdx, bgmFilePath, selectedVideoUs, singleVideoUs);
        } else {
            addBgmFromAssetFile(context, muxer, audioTrackIdx,
                    bgmFilePath, selectedVideoUs, singleVideoUs);
        }
        return true;
    }

    private static void addBgmFromFile(Context context, MediaMuxer muxer,
                                       int audioTrackIdx, String path, long selectedVideoUs, long singleVideoUs) {
        // The stream is closed only after the inner finally has released the extractor that reads
        // through its descriptor.
        try (FileInputStream fis = new FileInputStream(path)) {
        MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(fis.getFD());
                writeAudioDataSample(context, muxer, audioTrackIdx, path, extractor, selectedVideoUs, singleVideoUs);
            } finally {
                extractor.release();
            }
        } catch (IOException e) {
            Log.d(TAG, "addBgmFromFile : Exception occurred = " + e.getMessage());
        }
    }

    /**
     * Reads only track 0, assuming it is the audio track. Returns null when it cannot be read.
     */
    private static MediaFormat getBgmAudioFormat(Context context, String path) {
        // Stays null when either branch throws; the exception is logged.
        MediaFormat mediaFormat = null;
        if (new File(path).exists()) {
            try (FileInputStream fis = new FileInputStream(path)) {
            MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(fis.getFD());
                    extractor.selectTrack(0);
                    mediaFormat = extractor.getTrackFormat(0);
                } finally {
                    extractor.release();
                }
            } catch (Exception e) {
                Log.d(TAG, "getBgmAudioFormat : Exception occurred = " + e.getMessage());
            }
        } else {
            try (AssetFileDescriptor fd = context.getAssets().openFd(path)) {
            MediaExtractor extractor = new MediaExtractor();
                try {
                    extractor.setDataSource(fd.getFileDescriptor(),
                        fd.getStartOffset(), fd.getLength());
                    extractor.selectTrack(0);
                    mediaFormat = extractor.getTrackFormat(0);
                } finally {
                    extractor.release();
                }
            } catch (Exception e) {
                Log.d(TAG, "getBgmAudioFormat : Exception occurred = " + e.getMessage());
            }
        }
        return mediaFormat;
    }

    /**
     * Hours are dropped: 3725 s gives minute (3725/60)%60 = 2 and second 5, so the result is
     * "02:05". The default locale can change the digit characters.
     */
    public static String convertToMSFormat(int sec) {
        int minute = (sec / 60) % 60;
        int second = sec % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    /**
     * COLOR_FormatSurface means frames arrive through an input Surface rather than byte buffers,
     * and an I-frame interval of 1 asks for a key frame about every second.
     */
    private static MediaFormat createVideoFormat(int videoWidth, int videoHeight, int bit_rate) {
        MediaFormat format =
            MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bit_rate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, VIDEO_FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return format;
    }

    /**
     * The limit is the smaller of the clip length and selectedVideoUs. For example, a 10,000 ms
     * clip becomes 10,000,000 µs, and with a 6,000,000 µs video the copy stops at 6 s. A failed
     * duration lookup returns 0, so the limit is 0 and no sample is written.
     */
    private static void writeAudioDataSample(Context context, MediaMuxer muxer, int audioTrackIdx,
                               String path, MediaExtractor extractor, long selectedVideoUs, long singleVideoUs) {
        extractor.selectTrack(0);
        // getMediaFileDuration returns milliseconds, and multiplying by 1000 converts the value to
        // microseconds to match the extractor's sample times.
        long audioTrackDurationUs = VideoMakerUtil.getMediaFileDuration(context, path) * 1000;
        Log.d(TAG, "writeAudioDataSample : path = " + path + ", clipDuration = " + audioTrackDurationUs + ", videoTotalTime = " + selectedVideoUs);
        writeAudioSamples(muxer, audioTrackIdx, extractor,
                audioTrackDurationUs >= selectedVideoUs ? selectedVideoUs : audioTrackDurationUs,
                singleVideoUs);
        extractor.release();
    }

    /**
     * Copies compressed samples unchanged, without decoding, until the stream ends or the time
     * limit is reached.
     */
    @SuppressLint("WrongConstant")
    private static void writeAudioSamples(MediaMuxer muxer, int audioTrackIdx,
                                  MediaExtractor extractor, long selectedVideoUs, long singleVideoUs) {
        // Each sample is read in starting at byte 100, leaving 256 KiB minus 100 bytes of room.
        ByteBuffer inputBuf = ByteBuffer.allocate(256 * 1024);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        boolean done = false;
        // Starts from the first sync sample at or after time 0.
        extractor.seekTo(0, MediaExtractor.SEEK_TO_NEXT_SYNC);
        while (done == false) {
            // readSampleData writes at this offset and the muxer reads from bufferInfo.offset, so
            // one value serves both calls.
            bufferInfo.offset = 100;
            bufferInfo.size = extractor.readSampleData(inputBuf, bufferInfo.offset);

            // A negative size marks the end of the stream; a sample time at or past the limit also
            // ends the copy.
            if (bufferInfo.size < 0 || extractor.getSampleTime() >= selectedVideoUs) {
                bufferInfo.size = 0;
                done = true;
            } else {
                // Shifts the audio start: with singleVideoUs of 3,000,000, a sample at 500,000 µs
                // is written at 3,500,000 µs.
                bufferInfo.presentationTimeUs = singleVideoUs + extractor.getSampleTime();

                bufferInfo.flags = extractor.getSampleFlags();

                muxer.writeSampleData(audioTrackIdx, inputBuf, bufferInfo);
                // Moves to the next sample only after the current one has been written.
                extractor.advance();
            }
        }
    }
    /**
     * Returns (title, artist). Either may be null when the tag is absent. Any error is logged and
     * both stay null.
     */
    public static Pair<String, String> getAudioInfo(Context context, String uri) {
        // One retriever serves both branches and is released after either of them.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String audioArtist = null;
        String audioTitle = null;

        // An existing file uses setDataSource(String); any other name is opened as an asset
        // region.
        if (new File(uri).exists()) {
            try {
                retriever.setDataSource(uri);
                audioTitle = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                audioArtist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            } catch (RuntimeException e) {
                Log.e(TAG, "setDataSource failed e=" + e.getMessage());
            }
        } else {
            try (AssetFileDescriptor fd = context.getAssets().openFd(uri)) {
                retriever.setDataSource(
                    fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                audioTitle = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                audioArtist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            } catch (Exception e) {
                Log.e(TAG, "setDataSource failed e=" + e.getMessage());
            }
        }
        try {
            retriever.release();
        } catch (IOException ex) {
            Log.e(TAG, "getAudioInfo retriever.release failed");
        }

        return new Pair<>(audioTitle, audioArtist);
    }

    /**
     * Returns milliseconds, or 0 when the file or asset cannot be opened or the duration key is
     * missing. In that case Long.parseLong(null) throws NumberFormatException, which is caught.
     */
    public static long getMediaFileDuration(Context context, String mediaFilePath) {
        long duration = 0;
        if (new File(mediaFilePath).exists()) {
            try (FileInputStream fis = new FileInputStream(mediaFilePath)) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(fis.getFD());
                    duration = Long.parseLong(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION));
                } finally {
                    retriever.release();
                }
            } catch (Exception e) {
                Log.d(TAG, "getMediaFileDuration : Exception occurred = " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            try (AssetFileDescriptor fd = context.getAssets().openFd(mediaFilePath)) {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(
                                fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                    duration =  Long.parseLong(retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION));
                } finally {
                    retriever.release();
                }
            } catch (Exception e) {
                Log.d(TAG, "getMediaFileDuration : Exception occurred = " + e.getMessage());
                e.printStackTrace();
            }
        }

        Log.d(TAG, "mediaFilePath: " + mediaFilePath + " duration: " + duration + "ms");
        return duration;
    }

    /**
     * Returns the encoder configured but not started. MediaCodec requires an input Surface from
     * createInputSurface to be requested after configure and before start.
     */
    public static MediaCodec getVideoCodec(int videoWidth, int videoHeight, int bit_rate) throws IOException {
        MediaFormat format = createVideoFormat(videoWidth, videoHeight, bit_rate);
        MediaCodec videoCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        videoCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        videoCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return videoCodec;
    }
}
