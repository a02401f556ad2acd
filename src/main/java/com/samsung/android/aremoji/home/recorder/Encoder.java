/*
 * Drives a surface-fed MediaCodec video encoder in asynchronous mode and writes its output into an
 * MPEG-4 MediaMuxer over the given file descriptor. When the codec reports its output format, the
 * muxer gets a video track and, if the profile asks for background music, an audio track, and is
 * then started. Encoded buffers are dropped until startRecording opens the gate, and the first key
 * frame then fixes the start time and notifies the listener. After stopEncoding, encodeAudio can
 * add music that spans the recorded time. release must come last because it stops the muxer.
 */
package com.samsung.android.aremoji.home.recorder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.samsung.android.aremoji.home.util.VideoMakerUtil;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

public class Encoder extends MediaCodec.Callback {

    private static final String TAG = Encoder.class.getSimpleName();

    /**
     * Both hold presentation times in microseconds: the last sample written and the first key
     * frame. A start of 0 means no key frame has been seen yet. For example, with a start of
     * 1000000 and a last of 4000000, the recorded span is 3000000.
     */
    private long currentTimeStamp = 0;
    private long startedTimeStamp = 0;
    /**
     * Both stay -1 until initializeMuxer runs, and the audio index stays -1 when no background
     * music is added.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    private boolean isRecording = false;

    private Surface inputSurface;
    private MediaCodec videoCodec;
    private MediaMuxer muxer;
    private boolean isMuxerStarted;
    private Context context;
    private final VideoMakerRecorderProfile recorderProfile;
    private final EncoderEventListener listener;

    interface EncoderEventListener {
        void onKeyFrameEncodingStarted();
    }

    public Encoder(Context context, FileDescriptor fileDescriptor, VideoMakerRecorderProfile recorderProfile, int bitRate, EncoderEventListener eventListener)
            throws IOException {
        this.context = context;
        this.recorderProfile = recorderProfile;
        this.listener = eventListener;

        this.videoCodec = VideoMakerUtil.getVideoCodec(
                recorderProfile.getVideoSize().getWidth(),
                recorderProfile.getVideoSize().getHeight(),
                bitRate);
        this.inputSurface = videoCodec.createInputSurface();
        this.videoCodec.setCallback(this);
        this.videoCodec.start();
        this.muxer = new MediaMuxer(fileDescriptor, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public void encodeAudio(String bgmFilePath) {
        Log.d(TAG, "encodeAudio : currentTimeStamp = " + currentTimeStamp + ", startedTimeStamp = " + startedTimeStamp);
        boolean isSuccess = VideoMakerUtil.addBgmToOutputVideo(context, muxer, audioTrackIndex, bgmFilePath, (currentTimeStamp - startedTimeStamp), startedTimeStamp);
        Log.v(TAG, "encodeAudio : isSuccess = " + isSuccess);
    }

    public Surface getInputSurface() {
        return this.inputSurface;
    }

    @Override
    public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {

    }

    @Override
    public void onOutputBufferAvailable(@NonNull MediaCodec codec, int index,
                                        @NonNull MediaCodec.BufferInfo info) {
        // Buffers whose flags equal the codec-config flag, and any buffer produced before
        // startRecording, are released without being written. The config data reaches the muxer
        // through the format given to addTrack.
        if (info.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG || !isRecording) {
            codec.releaseOutputBuffer(index, false);
            return;
        }
        final ByteBuffer encodedData = codec.getOutputBuffer(index);
        if (encodedData == null) {
            throw new RuntimeException(
                    "encodedData " + index + " was null");
        }
        encodedData.position(info.offset);
        encodedData.limit(info.offset + info.size);

        // Only the first buffer whose flags exactly equal the key-frame flag sets the start time
        // and fires the listener, because startedTimeStamp is non-zero after that.
        if (info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME && startedTimeStamp == 0) {
            startedTimeStamp = info.presentationTimeUs;
            listener.onKeyFrameEncodingStarted();
        }

        currentTimeStamp = info.presentationTimeUs;
        muxer.writeSampleData(videoTrackIndex, encodedData, info);
        codec.releaseOutputBuffer(index, false);
    }

    @Override
    public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
        Log.e(TAG, "onError " + e.getDiagnosticInfo());
    }

    @Override
    public void onOutputFormatChanged(@NonNull MediaCodec codec,
                                      @NonNull MediaFormat format) {
        initializeMuxer(format);
    }

    /**
     * The codec and its surface are released before the muxer, and stop is called only on a
     * started muxer. The null checks make a second call do nothing.
     */
    public void release() {
        if (videoCodec != null) {
            videoCodec.stop();
            inputSurface.release();
            videoCodec.release();
            videoCodec = null;
        }

        if (isMuxerStarted) {
            muxer.stop();
            isMuxerStarted = false;
        }
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }

        isRecording = false;
    }

    public void startRecording() {
        isRecording = true;
    }

    public void stopEncoding() {
        videoCodec.signalEndOfInputStream();
    }

    long getPresentationTimeUs() {
        return currentTimeStamp - startedTimeStamp;
    }

    /**
     * MediaMuxer accepts tracks only before start, so both tracks are added here, and a second
     * format change throws.
     */
    private void initializeMuxer(MediaFormat mediaFormat) {
        Log.v(TAG, "initializeMuxer");

        if (isMuxerStarted) {
            throw new RuntimeException("Muxer already started");
        }
        videoTrackIndex = muxer.addTrack(mediaFormat);
        if (recorderProfile.addBgm()) {
            audioTrackIndex = VideoMakerUtil.addAudioTrack(context, muxer, recorderProfile.getBgmFilePath());
        }

        muxer.start();
        isMuxerStarted = true;
    }
}
