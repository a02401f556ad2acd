/*
 * Contract for a recorder built around a scene. startRecording takes a listener that receives
 * start, per-frame, stop, save-complete and error events. stopRecording, cancelRecording and clear
 * end or discard the recording, and getState reports one of five recording states.
 */
package com.samsung.android.aremoji.home.interfaces;

import android.net.Uri;
import android.util.Pair;

import com.samsung.android.sdk.sketchbook.rendering.SBScene;

public interface VideoMakerRecorder {
  interface VideoMakerRecorderEventListener {
    void onFrame();
    void onSaveComplete(Pair<Uri, String> result);
    void onStarted();
    void onStopped();
    void onError(String message);
  }

  enum RecordingState {
    IDLE, STARTING, RECORDING, STOPPING, CANCELLING
  }

  void startRecording(VideoMakerRecorderEventListener listener);
  void stopRecording();
  void cancelRecording();
  void clear();
  RecordingState getState();
  SBScene getScene();
}
