/*
 * Records an off-screen scene into a video file by pairing it with an Encoder. Construction
 * reserves the output through VideoRecorderFileManager, then builds the encoder and a scene that
 * renders into the encoder's input surface at up to 30 fps. startRecording opens the encoder's
 * gate, and the frame listener is attached only once the encoder reports its first key frame.
 * stopRecording and cancelRecording detach the listener, end the input, suspend the scene and
 * release the encoder, then either register or delete the file and return to IDLE. clear tears
 * down the scene and its root object.
 */
package com.samsung.android.aremoji.home.recorder;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.aremoji.home.interfaces.VideoMakerRecorder;
import com.samsung.android.sdk.sketchbook.rendering.SBDrawFrameListener;
import com.samsung.android.sdk.sketchbook.rendering.SBOffScreenScene;
import com.samsung.android.sdk.sketchbook.rendering.SBScene;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;

import java.io.IOException;

public class VideoMakerRecorderImpl implements VideoMakerRecorder
        , Encoder.EncoderEventListener {

    private static final String TAG = VideoMakerRecorderImpl.class.getSimpleName();

    private Context context;
    private final VideoMakerRecorderProfile recorderProfile;

    private VideoRecorderFileManager videoRecorderFileManager;
    private SBSceneObject sceneRoot;
    private Encoder encoder;
    private SBOffScreenScene offScreenScene;

    private SBDrawFrameListener drawFrameListener;
    private VideoMakerRecorderEventListener recorderListener;
    /**
     * The state is set to STARTING during construction and stays there until startRecording. Stop
     * and cancel pass through STOPPING or CANCELLING and end at IDLE.
     */
    private RecordingState state = RecordingState.IDLE;


    /**
     * The file must be reserved first because the encoder writes to its descriptor. An IOException
     * from the encoder surfaces here as a RuntimeException.
     */
    public VideoMakerRecorderImpl(Context context, VideoMakerRecorderProfile profile) {
        this.context = context;
        this.recorderProfile = profile;
        this.sceneRoot = profile.getSceneObject();
        this.videoRecorderFileManager = new VideoRecorderFileManager(context, profile.getVideoSize());
        this.videoRecorderFileManager.initializeOutputFile();
        initializeRecorder();
    }

    @Override
    public void cancelRecording() {
        Log.i(TAG, "cancelRecording");

        setState(RecordingState.CANCELLING);
        offScreenScene.removeDrawFrameListener(drawFrameListener);
        if (encoder != null) {
            encoder.stopEncoding();
            offScreenScene.suspend();
            offScreenScene.setContinuousRendering(false);
            encoder.release();
        }

        videoRecorderFileManager.removeVideoFile();
        release();
        setState(RecordingState.IDLE);
    }

    /**
     * Stop and cancel already set the encoder to null, so the file is removed here only for an
     * encoder that was never stopped or cancelled.
     */
    @Override
    public void clear() {
        Log.d(TAG, "clear");

        if (offScreenScene != null) {
            offScreenScene.removeSceneObject(sceneRoot);
            offScreenScene.cleanUp();
            offScreenScene = null;
        }
        if (sceneRoot != null) {
            sceneRoot.cleanUp();
            sceneRoot = null;
        }
        if (encoder != null) {
            encoder.release();
            videoRecorderFileManager.removeVideoFile();
            encoder = null;
        }
    }

    @Override
    public SBScene getScene() {
        return offScreenScene;
    }

    @Override
    public RecordingState getState() {
        return state;
    }

    private void setState(RecordingState state) {
        Log.d(TAG, "setState : " + state.toString());
        this.state = state;
    }

    @Override
    public void onKeyFrameEncodingStarted() {
        // The frame listener is attached only when a recorder listener is set, and from then on
        // each rendered frame reaches that listener's onFrame.
        if (recorderListener != null) {
            recorderListener.onStarted();
            // Add drawFrameListener after the key frame received.
            offScreenScene.addDrawFrameListener(drawFrameListener);
        }
    }

    @Override
    public void startRecording(VideoMakerRecorderEventListener listener) {
        Log.i(TAG, "startRecording");
        recorderListener = listener;
        drawFrameListener = listener::onFrame;

        // Both checks fail when reserving the file or opening its descriptor failed. The listener
        // then gets onError and the state stays unchanged.
        if (videoRecorderFileManager.getVideoFileDescriptor() != null && encoder != null) {
            videoRecorderFileManager.makeVideoFile();
            encoder.startRecording();  // Draw listener will be added after the key frame received.
            setState(RecordingState.RECORDING);
        } else {
            listener.onError("Failed to initialize encoder");
        }
    }

    @Override
    public void stopRecording() {
        Log.i(TAG, "stopRecording");

        setState(RecordingState.STOPPING);
        offScreenScene.removeDrawFrameListener(drawFrameListener);

        // Order matters here. The audio is added while the muxer is still open, and release
        // finalises the file before its metadata is read. The duration is converted from
        // microseconds to milliseconds, e.g. 3000000 becomes 3000.
        if (encoder != null) {
            encoder.stopEncoding();
            offScreenScene.suspend();
            offScreenScene.setContinuousRendering(false);
            if (recorderProfile.addBgm()) {
                encoder.encodeAudio(recorderProfile.getBgmFilePath());
            }
            encoder.release();
            videoRecorderFileManager.registerVideoFile(encoder.getPresentationTimeUs() / 1000);
        }

        if (recorderListener != null) {
            recorderListener.onStopped();
        }

        if (recorderListener != null) {
            recorderListener.onSaveComplete(videoRecorderFileManager.getVideoFileContent());
        }

        release();
        setState(RecordingState.IDLE);
    }

    private void initializeRecorder() {
        startEncoder();
    }

    /**
     * This only drops references, so callers must release the encoder beforehand.
     */
    private void release() {
        recorderListener = null;
        drawFrameListener = null;
        encoder = null;
    }

    private void startEncoder() {
        setState(RecordingState.STARTING);

        if (videoRecorderFileManager.getVideoFileDescriptor() == null) {
            // Without an output file there is no encoder. A scene rendering into a buffer of the
            // video size still lets callers set it up, and startRecording reports the error.
            encoder = null;
            offScreenScene = new SBOffScreenScene.Builder(context)
                    .setRenderTarget(recorderProfile.getVideoSize().getWidth(), recorderProfile.getVideoSize().getHeight())
                    .build();
            return;
        }

        try {
            // The bit rate is 8388608 bits per second (8 × 1024 × 1024).
            encoder = new Encoder(context, videoRecorderFileManager.getVideoFileDescriptor()
                    .getFileDescriptor(), recorderProfile, 8388608, this);

        } catch (IOException e) {
            // Deletes the reserved file and closes its descriptor before rethrowing the exception
            // unchecked.
            encoder = null;
            videoRecorderFileManager.removeVideoFile();
            throw new RuntimeException(e);
        }

        offScreenScene = new SBOffScreenScene.Builder(context)
                .setVSyncRenderingEnabled(false)
                .setAntiAliasingEnabled(true)
                .setRenderTarget(encoder.getInputSurface())
                .build();
        // The context must be an AppCompatActivity, or this cast throws ClassCastException.
        offScreenScene.setLifecycle(((AppCompatActivity) context).getLifecycle());
        offScreenScene.addSceneObject(sceneRoot);
        offScreenScene.setContinuousRendering(true);
        offScreenScene.setFpsLimit(30);
    }
}
