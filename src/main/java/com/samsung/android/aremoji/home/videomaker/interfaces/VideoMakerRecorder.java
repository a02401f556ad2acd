/*
 * Contract for a recorder working on an SBScene: startRecording registers a listener for frame,
 * start, stop, error and save-complete events, stopRecording or cancelRecording ends a run, and
 * getState exposes one of five RecordingState values.
 */
package com.samsung.android.aremoji.home.videomaker.interfaces;

import android.net.Uri;
import android.util.Pair;

import com.samsung.android.sdk.sketchbook.rendering.SBScene;

public interface VideoMakerRecorder {

    enum RecordingState {
        IDLE, STARTING, RECORDING, STOPPING, CANCELLING
    }

    interface VideoMakerRecorderEventListener {
        void onFrame();
        void onStarted();
        void onStopped();
        void onError(String message);
        void onSaveComplete(Pair<Uri, String> result);
    }

    void startRecording(VideoMakerRecorderEventListener listener);

    void stopRecording();

    void cancelRecording();

    RecordingState getState();

    SBScene getScene();

    void clear();
}
