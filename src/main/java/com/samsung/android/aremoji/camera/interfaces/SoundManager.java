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
     * loop is the SoundPool loop count: 0 plays the sound once.
     */
    void playSound(SoundId soundId, int loop);
    void stopSound(SoundId soundId);

    void requestAudioFocus();
    void abandonAudioFocus();

    /**
     * Takes the device orientation in degrees, not a camera facing.
     */
    void switchAudioChannelDirection(int rotationAngle);
}
