/*
 * Runs speech recognition for the camera and turns recognized commands into simulated shutter or
 * record key actions. setVoiceControlEnabled subscribes to the voice-control setting. After that,
 * a change of that setting to 1 starts recognition, and any other value stops it. Results arrive
 * in onResults, which maps the recognizer's result code to a capture or record action. The one
 * recognizer instance is created and cleared under a single lock, so extra start or stop calls are
 * skipped rather than stacked.
 */
package com.samsung.android.aremoji.camera;

import android.util.Log;

import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.interfaces.ProtectedCameraContext;
import com.samsung.android.aremoji.camera.interfaces.RecordingManager;
import com.samsung.android.aremoji.camera.util.RestrictionPolicyUtil;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.speech.SemSpeechRecognizer;

class VoiceRecognizer implements SemSpeechRecognizer.ResultListener, CameraSettings.CameraSettingChangedListener {
    private static final String TAG = "VoiceRecognizer";

    private ProtectedCameraContext cameraContext;
    /**
     * Active recognizer, or null when stopped; only startVoiceRecognition creates it and only
     * stopVoiceRecognition clears it, both while holding lock.
     */
    private SemSpeechRecognizer speechRecognizer;
    /**
     * Guards creation and teardown of speechRecognizer, so a start and a stop on different threads
     * cannot interleave.
     */
    private final Object lock = new Object();

    VoiceRecognizer(ProtectedCameraContext context) {
        cameraContext = context;
    }

    /**
     * Runs for result codes 1 to 4. It does nothing but log while the shutter is held, while a
     * capture runs, or when capture is unavailable.
     */
    private void handleVoiceCapture() {
        if (cameraContext.isShutterPressed()) {
            Log.w(TAG, "ignored voice recognition when shutter button is pressed");
            return;
        }
        if (cameraContext.isCapturing() || !cameraContext.isCaptureAvailable()) {
            Log.w(TAG, "ignored voice recognition as capture is not available");
            return;
        }

        cameraContext.restartInactivityTimer();
        cameraContext.setVoiceIndicatorVisibility(true);
        // Only a release is sent here, with no press before it, unlike the record path, which
        // sends both.
        cameraContext.handleShutterKeyReleased(CameraContext.CaptureMethod.VOICE_COMMAND);
    }

    /**
     * Runs for result code 5. It returns silently if recording is unavailable and logs a warning
     * if a capture is running; otherwise it sends a full record key press and release.
     */
    private void handleVoiceRecord() {
        if (!cameraContext.isRecordingAvailable(true)) {
            return;
        }
        if (cameraContext.isCapturing()) {
            Log.w(TAG, "ignored voice recognition during capturing");
            return;
        }

        cameraContext.restartInactivityTimer();
        cameraContext.setVoiceIndicatorVisibility(true);
        // Simulate a full record key press and release.
        cameraContext.handleRecordKeyPressed();
        cameraContext.handleRecordKeyReleased(CameraContext.CaptureMethod.VOICE_COMMAND);
    }

    /**
     * Has no effect where voice command is unsupported. Enabling only subscribes; recognition
     * starts later from onCameraSettingChanged. Disabling unsubscribes before stopping, so later
     * setting changes no longer reach this listener.
     */
    void setVoiceControlEnabled(boolean enabled) {
        if (!Feature.SUPPORT_VOICE_COMMAND) {
            return;
        }
        if (enabled) {
            cameraContext.getCameraSettings().
                    registerCameraSettingChangedListener(
                            CameraSettings.Key.VOICE_CONTROL, this);
        } else {
            cameraContext.getCameraSettings().
                    unregisterCameraSettingChangedListener(
                            CameraSettings.Key.VOICE_CONTROL, this);
            stopVoiceRecognition();
        }
    }

    /**
     * Each failed precondition (camera not running, audio recording active, microphone restricted,
     * call ongoing) logs and returns before audio focus is requested.
     */
    void startVoiceRecognition() {
        if (!cameraContext.isRunning()) {
            Log.w(TAG, "start : Camera is not running, return.");
            return;
        }

        if (cameraContext.getSoundManager().isAudioRecordingActive()) {
            Log.w(TAG, "start : Audio recording is active, startVoiceRecognizer is returned.");
            return;
        }
        if (RestrictionPolicyUtil.isMicroPhoneRestricted(cameraContext.getContext())) {
            Log.w(TAG, "MicroPhone is restricted");
            return;
        }
        if (cameraContext.getCameraSettings().getCallStatus() == CameraSettings.CALL_STATUS_ON) {
            Log.w(TAG, "Call is ongoing, startVoiceRecognizer is returned.");
            return;
        }

        // Audio focus is requested only when no music is playing; otherwise recognition starts
        // without requesting it.
        if (!cameraContext.getSoundManager().isMusicActive()) {
            cameraContext.getSoundManager().requestAudioFocus();
        }

        // The check and the creation share one lock, so a second start while a recognizer exists
        // logs and leaves the running one alone.
        synchronized (lock) {
            if (speechRecognizer == null) {
                speechRecognizer = new SemSpeechRecognizer();
                speechRecognizer.setListener(this);
                Log.v(TAG, "start voice recognition.");
                speechRecognizer.startRecognition(7);
            } else {
                Log.w(TAG, "skip start voice recognition, already started");
            }
        }
    }

    /**
     * Works when already stopped: it logs and still sets the field to null, after which onResults
     * hides the indicator.
     */
    void stopVoiceRecognition() {
        synchronized (lock) {
            Log.v(TAG, "stop voice recognition.");
            if (speechRecognizer != null) {
                speechRecognizer.stopRecognition();
            } else {
                Log.w(TAG, "skip stop voice recognition, already stopped");
            }
            speechRecognizer = null;
        }
    }

    @Override
    public void onCameraSettingChanged(CameraSettings.Key key, int value) {
        // While the camera is not running, setting changes neither start nor stop recognition.
        if (!cameraContext.isRunning()) {
            return;
        }

        if (CameraSettings.Key.VOICE_CONTROL.equals(key)) {
            Log.d(TAG, "onCameraSettingChanged : " + value);
            // Value 1 starts recognition only if the stored voice-control setting is on and
            // recording is IDLE; any other value stops it. Example: value 1 during a recording
            // leaves things unchanged.
            if (value == 1) {
                if (cameraContext.getCameraSettings().getVoiceControl() == CameraSettings.VOICE_CONTROL_ON
                        && cameraContext.getEngine().getRecordingManager().getRecordingState()
                        == RecordingManager.RecordingState.IDLE) {
                    startVoiceRecognition();
                }
            } else {
                stopVoiceRecognition();
            }
        }
    }

    @Override
    public void onResults(String[] results) {
        Log.v(TAG, "VoiceRecognition result string : " + results[0]);
        // Reads the field once, so the null check and the call use the same reference; with no
        // recognizer the result stays -1.
        SemSpeechRecognizer recognizer = speechRecognizer;
        int result = -1;
        if (recognizer != null) {
            result = recognizer.getRecognitionResult();
        }
        // A result of -1, including the no-recognizer case, only hides the voice indicator.
        if (result == -1) {
            cameraContext.setVoiceIndicatorVisibility(false);
            return;
        }

        // Example: result 3 goes to handleVoiceCapture, 5 to handleVoiceRecord, and 6 only hides
        // the indicator.
        switch (result) {
            case 1:
            case 2:
            case 3:
            case 4:
                handleVoiceCapture();
                break;
            case 5:
                handleVoiceRecord();
                break;
            default:
                cameraContext.setVoiceIndicatorVisibility(false);
        }
    }
}
