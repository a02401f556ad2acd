package com.samsung.android.aremoji.camera.interfaces;

/**
 * Interface used to receive commands from Executor.
 */
public interface CameraExecutorManager {

    /**
     * Constants for scenarios
     */
    public static final int SETTING_LAUNCH_REAR_TIMER_MENU = 1;
    /**
     * Codes reach ExecutorCommandListener as plain ints, so every value in this list must stay
     * unique.
     */
    public static final int SETTING_LAUNCH_FRONT_TIMER_MENU = 2;
    public static final int SETTING_LAUNCH_REAR_PICTURE_SIZE_MENU = 3;
    public static final int SETTING_LAUNCH_FRONT_PICTURE_SIZE_MENU = 4;
    public static final int SETTING_LAUNCH_REAR_VIDEO_SIZE_MENU = 5;
    public static final int SETTING_LAUNCH_FRONT_VIDEO_SIZE_MENU = 6;
    public static final int SETTING_CONTACT_US = 9;
    /**
     * Refresh commands sit in their own block from 100, clear of the launch, reset and return
     * codes below it.
     */
    public static final int SETTING_REFRESH_REAR_MENU = 100;
    public static final int SETTING_REFRESH_FRONT_MENU = 101;
    public static final int SETTING_REFRESH_COMMON_MENU = 102;
    /**
     * RESET is 8, declared out of numeric order; 7 is not assigned by any constant here.
     */
    public static final int SETTING_RESET = 8;
    public static final int SETTING_RETURN_TO_CAMERA_FROM_REAR_SETTING = 10;
    public static final int SETTING_RETURN_TO_CAMERA_FROM_FRONT_SETTING = 11;
    public static final int SETTING_RETURN_TO_MAIN_SETTING = 12;

    /**
     * Interface class for command listener
     */
    public interface ExecutorCommandListener {
        /**
         * command is an int such as the SETTING_ codes above.
         */
        public void onExecutorCommand(int command);
    }

    /**
     * @brief Initialize execution manager object
     *
     * @param context CameraContext interface of context information
     * @param engine engine instance
     */
    void initialize(CameraContext context, Engine engine);

    /**
     * @brief deInitialize execution manager
     */
    void deInitialize();

    /**
     * Interface class used to receive cc command
     *
     * @param listener ccCommand to handle
     */
    void setExecutorCommandListener(ExecutorCommandListener listener);

    /**
     * Sets current fragment.
     *
     * @param fragment
     */
    void setCurrentFragment(int fragment);

    /**
     * Sets whether camera id(Rear/Front) needs to be switched.
     */
    void setIsNeedToSwitchCamera(boolean needit);

    /**
     * Wait is there request left from Executor.
     */
    void waitEmptyRequest();

    /**
     * check whether current state is last state.
     *
     * @return true, if last state
     */
    boolean isLastState();

    /**
     * Sends result of last work
     */
    void sendResult();

    /**
     * State is in Bixby capturing
     *
     * @return true if in Bixby capturing
     */
    boolean isBixbyCapturing();

    /**
     * Sets if the capturing from Bixby is launched
     *
     * @param launchForBixby If the capturing from Bixby is launched
     */
    void setLaunchedFromBixby(boolean launchForBixby);
}
