/*
 * Records a scene object into a video file by pointing an offscreen scene at the encoder's input
 * surface. The constructor prepares the output file and builds the encoder and scene at once, so
 * the scene renders continuously with a 30 fps cap before recording starts. startRecording arms
 * the encoder; when it writes its first key frame it calls back here, the caller is told recording
 * started and frame callbacks begin. stopRecording or cancelRecording end the stream, release the
 * encoder, register or reset the output, and drop the listeners and the encoder, so a later
 * startRecording on the same instance reports an error.
 */
package com.samsung.android.aremoji.home.videomaker.recorder;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.aremoji.home.videomaker.interfaces.VideoMakerRecorder;
import com.samsung.android.sdk.sketchbook.rendering.SBDrawFrameListener;
import com.samsung.android.sdk.sketchbook.rendering.SBOffScreenScene;
import com.samsung.android.sdk.sketchbook.rendering.SBScene;
import com.samsung.android.sdk.sketchbook.rendering.sceneobject.SBSceneObject;

import java.io.IOException;

public class VideoMakerRecorderImpl implements VideoMakerRecorder, Encoder.EncoderEventListener {

    private static final String TAG = "VideoMakerRecorderImpl";

    private SBOffScreenScene scene;
    private Context context;
    private Encoder encoder;
    private SBSceneObject sceneObject;
    /**
     * Moves IDLE, STARTING, RECORDING, then STOPPING or CANCELLING, back to IDLE; it is only
     * reported through getState, no method here checks it.
     */
    private RecordingState state = RecordingState.IDLE;
    private VideoMakerRecorderEventListener eventListener;
    private VideoRecorderFileManager fileManager;
    private final VideoMakerRecorderProfile profile;
    /**
     * Built in startRecording from the event listener's onFrame and attached only after the first
     * key frame is written.
     */
    private SBDrawFrameListener frameListener;

    public VideoMakerRecorderImpl(Context context, VideoMakerRecorderProfile videoMakerRecorderProfile) {
        this.context = context;
        this.profile = videoMakerRecorderProfile;
        this.sceneObject = videoMakerRecorderProfile.getSceneObject();
        this.fileManager = new VideoRecorderFileManager(context, videoMakerRecorderProfile.getVideoSize());
        this.fileManager.initializeOutputFile();
        initialize();
    }

    /**
     * Nulling encoder here means a stopped or cancelled recorder cannot start again.
     */
    private void clearListeners() {
        eventListener = null;
        frameListener = null;
        encoder = null;
    }

    private void setState(RecordingState newState) {
        Log.d(TAG, "setState : " + newState.toString());
        this.state = newState;
    }

    private void initializeEncoder() {
        setState(RecordingState.STARTING);

        if (fileManager.getFileDescriptor() == null) {
            // Without an output file there is no encoder. A scene rendering into a buffer of the
            // video size still lets callers set it up, and startRecording reports the error.
            encoder = null;
            scene = new SBOffScreenScene.Builder(context)
                    .setRenderTarget(profile.getVideoSize().getWidth(), profile.getVideoSize().getHeight())
                    .build();
            return;
        }

        try {
            // On failure the output is reset and the IOException rethrown unchecked, so
            // construction fails.
            encoder = new Encoder(context, fileManager.getFileDescriptor().getFileDescriptor(),
                    profile, Encoder.VIDEO_BITRATE, this);
        } catch (IOException e) {
            encoder = null;
            fileManager.resetOutput();
            throw new RuntimeException(e);
        }

        scene = new SBOffScreenScene.Builder(context)
                .setVSyncRenderingEnabled(false)
                .setAntiAliasingEnabled(true)
                .setRenderTarget(encoder.getInputSurface())
                .build();
        // The cast requires the context to be an AppCompatActivity; any other context throws
        // ClassCastException.
        scene.setLifecycle(((AppCompatActivity) context).getLifecycle());
        scene.addSceneObject(sceneObject);
        scene.setContinuousRendering(true);
        scene.setFpsLimit(30);
    }

    @Override
    public void cancelRecording() {
        Log.i(TAG, "cancelRecording");
        setState(RecordingState.CANCELLING);

        // The frame listener is removed first so the caller gets no frame callbacks while the
        // stream is torn down.
        scene.removeDrawFrameListener(frameListener);

        if (encoder != null) {
            // Ends the codec input, stops the scene drawing into the surface, then releases the
            // encoder, which also releases that surface.
            encoder.stopEncoding();
            scene.suspend();
            scene.setContinuousRendering(false);
            encoder.release();
        }
        // Resets the output whether or not an encoder existed, where stopRecording registers the
        // file instead.
        fileManager.resetOutput();
        clearListeners();
        setState(RecordingState.IDLE);
    }

    @Override
    public void clear() {
        Log.d(TAG, "clear");
        if (scene != null) {
            scene.removeSceneObject(sceneObject);
            scene.cleanUp();
            scene = null;
        }
        if (sceneObject != null) {
            sceneObject.cleanUp();
            sceneObject = null;
        }
        if (encoder != null) {
            encoder.release();
            fileManager.resetOutput();
            encoder = null;
        }
    }

    @Override
    public void onKeyFrameEncodingStarted() {
        // Does nothing if startRecording has not set a listener; otherwise frame callbacks begin
        // at this first written key frame, so earlier frames are not reported.
        if (eventListener != null) {
            eventListener.onStarted();
            scene.addDrawFrameListener(frameListener);
        }
    }

    @Override
    public void startRecording(VideoMakerRecorderEventListener listener) {
        Log.i(TAG, "startRecording");

        eventListener = listener;
        // Both listeners are stored before the checks, so they remain set even when the start
        // fails.
        frameListener = eventListener::onFrame;

        if ((fileManager.getFileDescriptor() == null) || (encoder == null)) {
            listener.onError("Failed to initialize encoder");
            return;
        }

        // The file is made before the encoder is armed; frames already rendered are dropped until
        // the next key frame, so the video starts at a key frame.
        fileManager.makeVideoFile();
        encoder.startRecording();
        setState(RecordingState.RECORDING);
    }

    @Override
    public void stopRecording() {
        Log.i(TAG, "stopRecording");
        setState(RecordingState.STOPPING);

        scene.removeDrawFrameListener(frameListener);

        if (encoder != null) {
            encoder.stopEncoding();
            scene.suspend();
            scene.setContinuousRendering(false);
            // Music is added after the video input ends and before release, while the muxer is
            // still started.
            if (this.profile.addBgm()) {
                encoder.encodeAudio(profile.getBgmFilePath());
            }
            encoder.release();
            // The duration is read after release, which keeps the timestamps; dividing
            // microseconds by 1000 gives milliseconds, e.g. 5,000,000 µs becomes 5000.
            fileManager.registerVideoFile(encoder.getDurationUs() / 1000);
        }

        if (eventListener != null) {
            eventListener.onStopped();
        }

        if (eventListener != null) {
            eventListener.onSaveComplete(fileManager.getOutputInfo());
        }
        clearListeners();
        setState(RecordingState.IDLE);
    }

    private void initialize() {
        initializeEncoder();
    }

    @Override
    public SBScene getScene() {
        return scene;
    }

    @Override
    public RecordingState getState() {
        return state;
    }
}
