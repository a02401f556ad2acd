/*
 * Announces the current AR emoji mode and camera facing as an accessibility announcement.
 * speakModeAndCameraFacing joins the mode label, the mode word and the facing label with commas.
 * speak posts a SpeakTtsRunnable to the main handler, which later sends a TYPE_ANNOUNCEMENT event
 * carrying that text. getInstance keeps one shared instance and rebuilds it whenever a different
 * CameraContext is passed.
 */
package com.samsung.android.aremoji.camera.provider;

import android.content.Context;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.samsung.android.aremoji.R;
import com.samsung.android.aremoji.camera.interfaces.CameraContext;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.camera.plugin.ModeContent;

public class VoiceAssistantManager {
    private static final String TAG = "VoiceAssistantManager";

    private final CameraContext cameraContext;
    /**
     * Looked up once in the constructor from the context given to getInstance.
     */
    private final AccessibilityManager accessibilityManager;
    /**
     * Holds the CameraContext from the latest getInstance call. A different context replaces the instance.
     */
    private static VoiceAssistantManager instance;

    private VoiceAssistantManager(CameraContext cameraContext) {
        this.cameraContext = cameraContext;
        accessibilityManager = (AccessibilityManager) cameraContext.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    private class SpeakTtsRunnable implements Runnable {
        private final String text;

        public SpeakTtsRunnable(String text) {
            this.text = text;
        }

        public void run() {
            AccessibilityEvent accessibilityEvent = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            // Clearing first leaves this phrase as the event's only text entry.
            accessibilityEvent.getText().clear();
            accessibilityEvent.getText().add(text);
            accessibilityEvent.setPackageName(cameraContext.getContext().getPackageName());
            accessibilityManager.sendAccessibilityEvent(accessibilityEvent);
        }
    }

    private String getCameraFacingLabel() {
        // Any facing value other than front is announced as the rear camera.
        return cameraContext.getCameraSettings().getCameraFacing() == CameraSettings.CAMERA_FACING_FRONT ?
                cameraContext.getContext().getResources().getString(R.string.tts_front_camera) :
                cameraContext.getContext().getResources().getString(R.string.tts_rear_camera);
    }

    private String getModeLabel() {
        // Takes the first ModeContent item whose setting value equals the current mode. If none
        // match, the IllegalStateException propagates out of speakModeAndCameraFacing.
        ModeContent.ModeItem item = ModeContent.ITEMS.stream()
                .filter(this::matchesCurrentMode)
                .findFirst()
                .orElseThrow(this::unsupportedModeException);

        return cameraContext.getContext().getResources().getString(item.getModeNameResId());
    }

    private boolean matchesCurrentMode(ModeContent.ModeItem item) {
        return item.getSettingValue() == cameraContext.getCameraSettings().getArEmojiMode();
    }

    private IllegalStateException unsupportedModeException() {
        return new IllegalStateException("Not supported mode state : " + cameraContext.getCameraSettings().getArEmojiMode());
    }

    private void speak(String ttsTextPhrase) {
        // The phrase is built before posting, and the announcement is sent 500 ms later on the
        // main thread.
        cameraContext.getMainHandler().postDelayed(new SpeakTtsRunnable(ttsTextPhrase), 500);
    }

    public static VoiceAssistantManager getInstance(CameraContext cameraContext) {
        synchronized (VoiceAssistantManager.class) {
            // The check compares references, so a different CameraContext object replaces the
            // instance. The class lock stops two callers from replacing it at the same time.
            if (instance == null || instance.cameraContext != cameraContext) {
                instance = new VoiceAssistantManager(cameraContext);
            }
        }
        return instance;
    }

    public void speakModeAndCameraFacing() {
        // Returning early also skips getModeLabel, so an unmatched mode cannot throw while the
        // activity is stopped.
        if (!cameraContext.isRunning()) {
            Log.w(TAG, "speakModeAndCameraFacing - activity is not running. Return.");
            return;
        }

        // For example, with the mode label "A" and the front facing label "F", the text is "A,
        // <mode string>, F".
        speak(getModeLabel()
                + ", "
                + cameraContext.getContext().getResources().getString(R.string.mode)
                + ", "
                + getCameraFacingLabel());
    }
}
