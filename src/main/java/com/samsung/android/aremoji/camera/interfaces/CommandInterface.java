package com.samsung.android.aremoji.camera.interfaces;

/**
 * @brief Interface for Bixby command
 */
public interface CommandInterface{

    /**
     * @brief Command received to switch camera id
     *
     * @return true if command played
     */
    boolean onSwitchCameraSelect();
    /**
     * @brief Command received to launch setting activity
     *
     * @return true if command played
     */
    boolean onLaunchSettingsActivity();

}
