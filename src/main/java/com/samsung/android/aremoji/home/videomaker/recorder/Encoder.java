/*
 * Encodes frames drawn into the codec's input surface and writes them to an MPEG-4 file,
 * optionally with a background music track. The codec runs in callback mode: onOutputFormatChanged
 * adds the tracks and starts the muxer, and onOutputBufferAvailable hands each output buffer to
 * the current OutputBufferController and then returns it to the codec. The startup controller
 * drops output until a key frame has been seen and startRecording was called, writes the next key
 * frame, and then switches to the recording controller, which writes every buffer. The first and
 * last written timestamps give the duration used for the music and by the recorder.
 */
package com.samsung.android.aremoji.home.videomaker.recorder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import com.samsung.android.aremoji.home.videomaker.util.VideoMakerUtil;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Encoder extends MediaCodec.Callback {
    private static final String TAG = "Encoder";
    /**
     * 8 × 1024 × 1024 = 8,388,608, the value the recorder passes as the encoder bitrate.
     */
    static final int VIDEO_BITRATE = 8 * 1024 * 1024;

    private final EncoderEventListener listener;
    private MediaCodec codec;
    private Surface inputSurface;
    private MediaMuxer muxer;
    /**
     * Presentation time of the newest written sample; minus startTimestampUs it gives the recorded
     * length, e.g. 5,033,333 − 33,333 = 5,000,000 µs.
     */
    private long lastTimestampUs = 0;
    /**
     * Presentation time of the key frame that opened the recording; stays 0 until then.
     */
    private long startTimestampUs = 0;
    /**
     * Muxer track indices, -1 until initializeMuxer adds the tracks; the audio index stays -1 when
     * the profile has no music.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    private Context context;
    /*
       まだ動画の書き込みを開始していない場合には、
       キーフレームがくるまで次のロジックでの処理に進まないように制御する keyFrameSeen フラグ
       録画開始リクエストがきてから、最初のキーフレームを書き込む recording フラグ
    */

    private static class State {
        /**
         * Set once the muxer was started, so a second format change throws and release knows
         * whether stop is needed.
         */
        private boolean muxerStarted = false;
        private boolean recording = false;
        private boolean keyFrameSeen = false;

        static boolean isKeyFrameSeen(State state) {
            return state.keyFrameSeen;
        }

        static boolean isMuxerStarted(State state) {
            return state.muxerStarted;
        }

        static boolean isRecording(State state) {
            return state.recording;
        }

        static void setKeyFrameSeen(State state, boolean keyFrameSeen) {
            state.keyFrameSeen = keyFrameSeen;
        }

        static void setMuxerStarted(State state, boolean muxerStarted) {
            state.muxerStarted = muxerStarted;
        }

        static void setRecording(State state, boolean recording) {
            state.recording = recording;
        }
    }

    /**
     * Notified from the codec output callback when the first key frame of a recording is written.
     */
    interface EncoderEventListener {
        void onKeyFrameEncodingStarted();
    }

    /**
     * Starts as startupController and is swapped to recordingController exactly once, when the
     * first recorded key frame is written.
     */
    private OutputBufferController outputController;

    @FunctionalInterface
    interface OutputBufferController {
        void handleBuffer(MediaCodec codec, int bufferIndex, MediaCodec.BufferInfo bufferInfo);
    }

    private State state = new State();

    private final VideoMakerRecorderProfile profile;

    public Encoder(Context context, FileDescriptor videoFd, VideoMakerRecorderProfile profile, int videoBitrate, EncoderEventListener listener)
            throws IOException {
        this.context = context;
        this.profile = profile;
        this.listener = listener;

        // The codec is started before the muxer exists; the muxer itself is started only later in
        // onOutputFormatChanged, once the codec reports its actual output format.
        this.codec = VideoMakerUtil.getVideoCodec(profile.getVideoSize().getWidth(), profile.getVideoSize().getHeight(), videoBitrate);
        this.inputSurface = this.codec.createInputSurface();
        this.codec.setCallback(this);
        this.codec.start();

        this.muxer = new MediaMuxer(videoFd, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // Field initializers such as startupController run before the constructor body, so the
        // method reference is already set here.
        this.outputController = this.startupController;
    }

    /**
     * The muxer needs every track added before start, so the music track is added here too, ahead
     * of any sample.
     */
    private void initializeMuxer(MediaFormat videoFormat) {
        Log.v(TAG, "initializeMuxer");

        if (State.isMuxerStarted(this.state)) {
            throw new RuntimeException("Muxer already started");
        }

        videoTrackIndex = this.muxer.addTrack(videoFormat);

        if (this.profile.addBgm()) {
            audioTrackIndex = VideoMakerUtil.addAudioTrack(this.context, muxer, this.profile.getBgmFilePath());
        }

        this.muxer.start();
        State.setMuxerStarted(this.state, true);
    }

    private void writeSample(MediaCodec codec, int bufferIndex, MediaCodec.BufferInfo bufferInfo) {

        // The position and limit below narrow the buffer to this sample's bytes, e.g. offset 0 and
        // size 4096 give limit 4096.
        ByteBuffer encodedData = codec.getOutputBuffer(bufferIndex);
        if (encodedData == null) {
            throw new RuntimeException("encodedData " + bufferIndex + " was null");
        }
        ((Buffer) encodedData).position(bufferInfo.offset);
        ((Buffer) encodedData).limit(bufferInfo.offset + bufferInfo.size);

        // Updated on every write so getDurationUs reflects the latest sample.
        lastTimestampUs = bufferInfo.presentationTimeUs;
        this.muxer.writeSampleData(videoTrackIndex, encodedData, bufferInfo);
    }

    private final OutputBufferController recordingController = this::writeSample;

    private final OutputBufferController startupController = this::handleKeyFrame;

    private void handleKeyFrame(MediaCodec codec, int bufferIndex, MediaCodec.BufferInfo bufferInfo) {
        if (!State.isKeyFrameSeen(this.state)) {
            if (MediaCodec.BUFFER_FLAG_KEY_FRAME == bufferInfo.flags) {
                /*
                  初回のキーフレームがきたら、書き込み可能にする。
                  書き込み可能でない場合には、キーフレームがくるまで最初の処理で無限ループに落ちる。
                  (キーフレーム以外がきてもここではドロップする)
                  書き込み開始時にこのキーフレームから書き込みを始めるようにしないと動画として成立しない。
                */
                State.setKeyFrameSeen(this.state, true);
            }
            return;
        } else if (!State.isRecording(this.state)) {
            /*
              停止ボタンを押されるまでの中間の処理。ここではなにも処理せずドロップする。
            */
            return;
        } else if (MediaCodec.BUFFER_FLAG_CODEC_CONFIG == bufferInfo.flags) {
            /*
              MPEG-4コンテナのコーデック情報のsample。ここの処理ではmuxerに
              カバーされるのでスキップする。
            */
            return;
        } else if (MediaCodec.BUFFER_FLAG_KEY_FRAME == bufferInfo.flags) {
            /*
              最初に書き込まれるキーフレームをここで処理して
              以降は今後、停止するまでの間はのカバーされるようにする。
            */
            startTimestampUs = bufferInfo.presentationTimeUs;
            // The listener runs before the first sample is written; the recorder uses it to start
            // delivering frame callbacks.
            listener.onKeyFrameEncodingStarted();
            this.recordingController.handleBuffer(codec, bufferIndex, bufferInfo);
            // From here on handleKeyFrame is no longer called, so every buffer is written until
            // release.
            this.outputController = this.recordingController;
        }
    }

    public void encodeAudio(String bgmFilePath) {
        Log.d(TAG, "encodeAudio : currentTimeStamp = " + lastTimestampUs + ", startedTimeStamp = " + startTimestampUs);
        // Must run before release, while the muxer is still started; it writes into the audio
        // track added in initializeMuxer, given the recorded length and the start timestamp.
        boolean isSuccess = VideoMakerUtil.addBgmToOutputVideo(context, muxer, audioTrackIndex, bgmFilePath, lastTimestampUs - startTimestampUs, startTimestampUs);
        Log.v(TAG, "encodeAudio : isSuccess = " + isSuccess);
    }

    @Override
    public void onInputBufferAvailable(MediaCodec codec, int index) {
    }

    @Override
    public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        this.outputController.handleBuffer(codec, index, info);
        // Every buffer is returned to the codec after the handler, whether written or dropped;
        // render is false because this output is not shown on a surface.
        codec.releaseOutputBuffer(index, false);
    }

    @Override
    public void onError(MediaCodec codec, MediaCodec.CodecException e) {
        Log.e(TAG, "onError " + e.getDiagnosticInfo());
    }

    @Override
    public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        // Runs when the codec reports its output format; a second call throws because the muxer is
        // already started.
        initializeMuxer(format);
    }

    /**
     * Stops the codec before its input surface and the codec are released, stops the muxer only if
     * it was started, then releases it. Fields are nulled so a second call skips the codec and
     * muxer steps.
     */
    public void release() {
        if (this.codec != null) {
            this.codec.stop();
            this.inputSurface.release();
            this.codec.release();
            this.codec = null;
        }
        if (State.isMuxerStarted(this.state)) {
            this.muxer.stop();
            State.setMuxerStarted(this.state, false);
        }
        if (this.muxer != null) {
            this.muxer.release();
            this.muxer = null;
        }

        State.setRecording(this.state, false);
    }

    long getDurationUs() {
        // Zero until the first recorded sample, since both timestamps start at 0; the recorder
        // divides it by 1000 to get milliseconds.
        return lastTimestampUs - startTimestampUs;
    }

    public Surface getInputSurface() {
        return this.inputSurface;
    }

    public void startRecording() {
        // Only sets the flag; writing begins at the next key frame the codec emits after this.
        State.setRecording(this.state, true);
    }

    public void stopEncoding() {
        // Ends the input stream of the surface-fed codec.
        codec.signalEndOfInputStream();
    }

}
