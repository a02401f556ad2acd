/*
 * Helpers for making an H.264 video with a background-music track through MediaMuxer. Each music
 * path is tried first as a file on disk and, if no such file exists, as an app asset; every reader
 * here repeats that fallback. A caller gets a track index from addAudioTrack, which must run
 * before the muxer is started because MediaMuxer accepts tracks only then. After the video is
 * written, addBgmToOutputVideo copies compressed audio samples from a MediaExtractor into that
 * track without re-encoding. The audio is clipped to the shorter of the music and the video, and
 * shifted by a time offset. getVideoCodec separately builds a Surface-input AVC encoder.
 */
package com.samsung.android.aremoji.home.util;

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

public class VideoMakerUtil {
    private static final String TAG = VideoMakerUtil.class.getSimpleName();

    /**
     * Frame rate written into the encoder format by getVideoEncoderFormat.
     */
    public static final int VIDEO_FRAME_RATE = 30;

    /**
     * Reads the format of track 0 of the music file and registers it with the muxer. Returns -1
     * when the format cannot be read, so the caller can skip the music.
     */
    public static int addAudioTrack(Context context, MediaMuxer muxer, String bgmFilePath) {
        int audioTrackIdx;

        MediaFormat audioFormat = getBgmAudioFormat(context, bgmFilePath);
        if (audioFormat != null) {
            audioTrackIdx = muxer.addTrack(audioFormat);
        } else {
            Log.d(TAG, "Failed to Add Audio Track. Skip BGM encoding");
            audioTrackIdx = -1;
        }
        return audioTrackIdx;
    }

    /**
     * Returns true even when writing fails, because both helpers log and swallow their
     * IOExceptions. totalTimeUs caps how much audio is written. prevVideoWroteClipTimeUs is added
     * to every sample time; for example, with 2,000,000 the first music sample lands at 2 s in the
     * output.
     */
    public static boolean addBgmToOutputVideo(Context context, MediaMuxer muxer, int audioTrackIdx, String bgmFilePath, long totalTimeUs, long prevVideoWroteClipTimeUs) {
        File file = new File(bgmFilePath);
        if (file.exists()) {
            addBgmFromFile(context, muxer, audioTrackIdx, bgmFilePath, totalTimeUs, prevVideoWroteClipTimeUs);
        } else {
            addBgmFromAssetFile(context, muxer, audioTrackIdx, bgmFilePath, totalTimeUs, prevVideoWroteClipTimeUs);
        }
        return true;
    }

    /**
     * The returned Pair itself is never null. Title or artist is null when the tag is absent or
     * the source cannot be opened, because exceptions are only logged.
     */
    public static Pair<String, String> getAudioInfo(Context context, String origMusicFilePath) {
        String songTitle = null;
        String songArtist = null;

        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        File file = new File(origMusicFilePath);
        if (file.exists()) {
            try {
                metaRetriever.setDataSource(origMusicFilePath);
                songTitle = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                songArtist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            } catch (Exception e) {
                Log.e(TAG, "setDataSource failed e=" + e.getMessage());
            }
        } else {
            // The asset branch reads through a descriptor with an offset and length into the
            // packaged file. AssetManager.openFd throws for compressed assets, and the catch then
            // leaves both values null.
            try (AssetFileDescriptor afd = context.getAssets().openFd(origMusicFilePath)) {
                metaRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                songTitle = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                songArtist = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            } catch (Exception e) {
                Log.e(TAG, "setDataSource failed e=" + e.getMessage());
            }
        }
        metaRetriever.release();
        return new Pair<>(songTitle, songArtist);
    }

    /**
     * Returns the length in milliseconds, or 0 on any failure. A missing duration tag makes
     * parseLong throw NumberFormatException, which is caught here.
     */
    public static long getMediaFileDuration(Context context, String mediaFilePath) {
        long duration = 0;
        MediaMetadataRetriever metaDataRetriever = new MediaMetadataRetriever();
        File file = new File(mediaFilePath);
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(mediaFilePath)) {
                metaDataRetriever.setDataSource(fis.getFD());
                duration = Long.parseLong(metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                Log.d(TAG, "getMediaFileDuration : Exception occurred = " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            try (AssetFileDescriptor afd = context.getAssets().openFd(mediaFilePath)) {
                metaDataRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                duration = Long.parseLong(metaDataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                Log.d(TAG, "getMediaFileDuration : Exception occurred = " + e.getMessage());
                e.printStackTrace();
            }
        }
        metaDataRetriever.release();
        Log.d(TAG, "mediaFilePath: " + mediaFilePath + " duration: " + duration + "ms");
        return duration;
    }

    /**
     * Returns a codec that is configured for encoding but not started. Because the colour format
     * is COLOR_FormatSurface, input comes through createInputSurface, called after configure and
     * before start. Throws IOException when no AVC encoder can be created.
     */
    public static MediaCodec getVideoCodec(int videoWidth, int videoHeight, int bitRate) throws IOException {
        MediaFormat encodingFormat = getVideoEncoderFormat(videoWidth, videoHeight, bitRate);
        MediaCodec encoderCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        encoderCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
        encoderCodec.configure(encodingFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        return encoderCodec;
    }

    /**
     * Catches only IOException and releases the extractor in finally, whether or not writing
     * succeeded.
     */
    private static void addBgmFromAssetFile(Context context, MediaMuxer muxer, int audioTrackIdx, String mediaFilePath, long totalTimeUs, long prevVideoWroteClipTimeUs) {

        MediaExtractor audioExtractor = new MediaExtractor();
        try (AssetFileDescriptor afd = context.getAssets().openFd(mediaFilePath)) {
            audioExtractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            writeAudioDataSample(context, muxer, audioTrackIdx, mediaFilePath, audioExtractor, totalTimeUs, prevVideoWroteClipTimeUs);
        } catch (IOException e) {
            Log.d(TAG, "addBgmFromAssetFile : Exception occurred = " + e.getMessage());
        } finally {
            audioExtractor.release();
        }
    }

    private static void addBgmFromFile(Context context, MediaMuxer muxer, int audioTrackIdx, String mediaFilePath, long totalTimeUs, long prevVideoWroteClipTimeUs) {
        MediaExtractor audioExtractor = new MediaExtractor();
        try (FileInputStream fis = new FileInputStream(mediaFilePath)) {
            audioExtractor.setDataSource(fis.getFD());
            writeAudioDataSample(context, muxer, audioTrackIdx, mediaFilePath, audioExtractor, totalTimeUs, prevVideoWroteClipTimeUs);
        } catch (IOException e) {
            Log.d(TAG, "addBgmFromFile : Exception occurred = " + e.getMessage());
        } finally {
            audioExtractor.release();
        }
    }

    /**
     * Track 0 is taken as the audio track. Returns null on any exception, which addAudioTrack
     * turns into -1.
     */
    private static MediaFormat getBgmAudioFormat(Context context, String bgmFilePath) {
        MediaFormat format = null;
        MediaExtractor audioExtractor = new MediaExtractor();
        File file = new File(bgmFilePath);
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(bgmFilePath)) {
                audioExtractor.setDataSource(fis.getFD());
                audioExtractor.selectTrack(0);
                format = audioExtractor.getTrackFormat(0);
            } catch (Exception e) {
                Log.d(TAG, "getBgmAudioFormat : Exception occurred = " + e.getMessage());
            }
        } else {
            try (AssetFileDescriptor afd = context.getAssets().openFd(bgmFilePath)) {
                audioExtractor.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                audioExtractor.selectTrack(0);
                format = audioExtractor.getTrackFormat(0);
            } catch (Exception e) {
                Log.d(TAG, "getBgmAudioFormat : Exception occurred = " + e.getMessage());
            }
        }
        audioExtractor.release();
        return format;
    }

    private static MediaFormat getVideoEncoderFormat(int videoWidth, int videoHeight, int bitRate) {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, VIDEO_FRAME_RATE);
        // Asks for one key frame per second, which is about every 30 frames at VIDEO_FRAME_RATE.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return format;
    }

    /**
     * The duration is converted from ms to µs, so 45,000 ms becomes 45,000,000 µs. With a
     * 10,000,000 µs video, only the first 10 s of music are written. If the duration cannot be
     * read it is 0, so the limit is 0 and no sample passes the time check.
     */
    private static void writeAudioDataSample(Context context, MediaMuxer muxer, int audioTrackIdx, String bgmFilePath, MediaExtractor audioExtractor, long totalTimeUs, long prevVideoWroteClipTimeUs) {
        audioExtractor.selectTrack(0);
        long durationUs = getMediaFileDuration(context, bgmFilePath) * 1000;
        Log.d(TAG, "writeAudioDataSample : path = " + bgmFilePath + ", clipDuration = " + durationUs + ", videoTotalTime = " + totalTimeUs);
        writeDataSamples(muxer, audioTrackIdx, audioExtractor, Math.min(durationUs, totalTimeUs), prevVideoWroteClipTimeUs);
        audioExtractor.release();
    }

    /**
     * Copies samples one by one until readSampleData reports the end (a negative size) or a
     * sample's time reaches clipDuration. Each compressed sample has to fit in the 256 KiB buffer.
     */
    private static void writeDataSamples(MediaMuxer muxer, int auidoTrackIdx, MediaExtractor extractor, long clipDuration, long prevVideoWroteClipTimeUs) {
        ByteBuffer bufferInfo = ByteBuffer.allocate(256 * 1024);
        MediaCodec.BufferInfo bufferInfo2 = new MediaCodec.BufferInfo();

        // Starts the copy at the first sync sample from time 0.
        extractor.seekTo(0, MediaExtractor.SEEK_TO_NEXT_SYNC);

        boolean isEndOfExtract = false;
        while (!isEndOfExtract) {
            bufferInfo2.offset = 100;
            bufferInfo2.size = extractor.readSampleData(bufferInfo, 100);
            // The sample time is compared against the limit before the offset is added, so the
            // limit counts from the start of the music, not from the start of the output.
            if (bufferInfo2.size >= 0 && extractor.getSampleTime() < clipDuration) {
                bufferInfo2.presentationTimeUs = extractor.getSampleTime() + prevVideoWroteClipTimeUs;
                bufferInfo2.flags = extractor.getSampleFlags();
                muxer.writeSampleData(auidoTrackIdx, bufferInfo, bufferInfo2);
                extractor.advance();
            } else {
                bufferInfo2.size = 0;
                isEndOfExtract = true;
            }
        }
    }
}
