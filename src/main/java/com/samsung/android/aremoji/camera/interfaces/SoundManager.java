package com.samsung.android.aremoji.camera.interfaces;

public interface SoundManager {
    enum SoundId {
        SINGLE_SHUTTER,
        RECORDING_START,
        RECORDING_STOP,
        TIMER_TICK,
        TIMER_TICK_2SEC,
    }

    boolean isMusicActive();
    boolean isAudioRecordingActive();

    /**
     * recordingMode takes a value such as RecordingManager.RECORDING_MODE_NORMAL.
     */
    void playSound(SoundId soundId, int recordingMode);
    void stopSound(SoundId soundId);

    void requestAudioFocus();
    void abandonAudioFocus();

    /**
     * Takes the facing of the camera shown in preview, not a camera id.
     */
    void switchAudioChannelDirection(int cameraFacingOfPreview);
}
