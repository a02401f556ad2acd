package com.samsung.android.aremoji.camera.interfaces;

import java.util.Locale;

/**
 * Camera setting interface - get the setting value from shared preference and update the setting value.
 * if the value is updated, notify or propagate it to the registered components.
 */
public interface CameraSettings {

    /**
     * Camera preview ratio type.
     */
    public static final int PREVIEW_RATIO_NORMAL = 0;
    public static final int PREVIEW_RATIO_WIDE = 1;
    public static final int PREVIEW_RATIO_SQUARE = 2;
    /**
     * FULL (3) is the highest ratio id; back and front ratios are set and overridden separately,
     * and getPreviewRatio returns the one for the current camera.
     */
    public static final int PREVIEW_RATIO_FULL = 3;

    /**
     * Sticker sound mute type
     */
    public static final int STICKER_SOUND_MUTE_OFF = 0;
    public static final int STICKER_SOUND_MUTE_ON = 1;

    /**
     * UnSet value
     */
    public static final int UNSET_VALUE = -1;


    /**
     * Mode ids taken by getDefaultFacing; only MIRROR and PLAY default to the back camera, and
     * every other value defaults to the front.
     */
    public static final int MODE_FACE = 0;
    public static final int MODE_SCENE = 1;
    public static final int MODE_MASK = 2;
    public static final int MODE_MIRROR = 3;
    public static final int MODE_PLAY = 4;



    /**
     * Front is 0 and back is 1, the same numbers as CameraCharacteristics.LENS_FACING_FRONT and
     * LENS_FACING_BACK; the older Camera.CameraInfo constants use the reverse order.
     */
    public static final int CAMERA_FACING_FRONT = 0;
    public static final int CAMERA_FACING_BACK = 1;

    public static final int FILTER_NONE = 0;

    // Sticker type
    public static final int STICKER_NONE = 0;
    /**
     * STICKER_NONE (0) has the same number as FILTER_NONE, but stickers and filters are separate
     * value spaces.
     */
    public static final int STICKER_CREATE = 1;

    // Sticker id
    public static final int STICKER_ID_CHARACTER_PRELOAD = 100;
    public static final int STICKER_ID_MY_EMOJI = 800;
    public static final int STICKER_ID_CHARACTER_DOWNLOAD = 1000;

    /**
     * background type
     */
    public static final int BACKGROUND_OFF = 0;
    public static final int BACKGROUND_IMG = 1;
    public static final int BACKGROUND_COLOR = 2;

        /**
     * call status
     */
    public static final int CALL_STATUS_OFF = 0;
    public static final int CALL_STATUS_ON = 1;

    /**
     * rear selfie status
     */
    public static final int REAR_SELFIE_OFF = 0;
    public static final int REAR_SELFIE_ON = 1;

    /**
     * shutter sound status
     */
    public static final int SHUTTER_SOUND_OFF = 0;
    public static final int SHUTTER_SOUND_ON = 1;

    /**
     * Capture and view mode status
     */
    public static final int CAPTURE_AND_VIEW_MODE_OFF = 0;
    public static final int CAPTURE_AND_VIEW_MODE_ON = 1;

    /**
     * voice control status
     */
    public static final int VOICE_CONTROL_OFF = 0;
    public static final int VOICE_CONTROL_ON = 1;

    /**
     * storage type
     */
    public static final int STORAGE_PHONE = 0;
    /**
     * Storage 0 is phone and 1 is MMC, as returned by getStorage.
     */
    public static final int STORAGE_MMC = 1;

    /**
     * focus mode type focus mode setting values
     */
    public static final int FOCUS_MODE_OFF = 0;
    /**
     * Focus setting values 0..3; overrideFocusMode can force one of these until
     * resetOverriddenFocusMode is called.
     */
    public static final int FOCUS_MODE_AUTO = 1;
    public static final int FOCUS_MODE_CONTINUOUS_VIDEO = 2;
    public static final int FOCUS_MODE_CONTINUOUS_PICTURE = 3;
    /**
     * -1 is the same number as UNSET_VALUE, so the two constants compare equal.
     */
    public static final int FOCUS_MODE_UNSET = -1;

    /**
     * app shortcut type app shortcut setting values
     *
     */
    public static final int APP_SHORTCUT_OFF = 0;
    public static final int APP_SHORTCUT_ON = 1;

    /**
     * location tag type location tag setting values
     */
    public static final int LOCATION_TAG_OFF = 0;
    public static final int LOCATION_TAG_ON = 1;

    /**
     * Knox mode type: off/on
     */
    public static final int KNOX_MODE_OFF = 0;
    public static final int KNOX_MODE_ON = 1;

    /**
     * Create mode type: off/on
     */
    public static final int CREATE_MODE_OFF = 0;
    public static final int CREATE_MODE_ON = 1;

    /**
     * Notification type
     */
    public static final int CAMERA_SETTINGS_NOTIFICATION = 10;

    /**
     * Preference keys of the camera settings.
     */
    public static final String PREF_KEY_ABOUT_CAMERA = "about_camera";
    /**
     * Fixed preference key strings; unlike Key entries, these are written out rather than derived
     * from an enum name.
     */
    public static final String PREF_KEY_PERMISSIONS = "permissions";
    public static final String PREF_KEY_CONTACT_US = "contact_us";
    public static final String PREF_KEY_MANAGE_EMOJI = "contents_settings";
    /**
     * Equals the key that Key.APP_SHORTCUT derives from its name ("app_shortcut"); renaming either
     * one ends that match.
     */
    public static final String PREF_KEY_APP_SHORTCUT = "app_shortcut";

    /**
     * Sub screen presentation setting: off/on
     */
    public static int SUB_SCREEN_PRESENTATION_OFF = 0;
    public static int SUB_SCREEN_PRESENTATION_ON = 1;

    /**
     * Volume key as setting values
     */
    public static final int VOLUME_KEY_AS_UNSET = 0;
    /**
     * Unset is 0 here rather than UNSET_VALUE (-1), so comparisons for this setting must use this
     * constant.
     */
    public static final int VOLUME_KEY_AS_SHUTTER = 1;

    /**
     * Timer setting values.
     *
     */
    public static final int TIMER_OFF = 0;
    /**
     * Timer values are indexes, not seconds: TIMER_10S is 3, and a delay must be mapped from the
     * index, e.g. 2 means 5 seconds.
     */
    public static final int TIMER_2S = 1;
    public static final int TIMER_5S = 2;
    public static final int TIMER_10S = 3;

    /**
     * Preview animation type to identify the which type of preview animation
     * needs to perform.
     */
    public enum PreviewAnimationType {
        /**
         * NONE means no preview animation; CameraContext.preparePreviewAnimation takes one of
         * these together with the target preview rect.
         */
        NONE, SWITCH_CAMERA, PREVIEW_RATIO_CHANGE
    }

    /**
     * Key type
     *
     */
    public enum Key {
        /**
         * Constructed with true, a key gets a preference key derived from its name; with false,
         * getPreferenceKey returns null.
         */
        LOCATION_TAG(true),
        STORAGE(true),
        VOICE_CONTROL(true),
        APP_SHORTCUT(true),
        BACK_TIMER(true),
        FRONT_TIMER(true),
        SWITCH_CAMERA(true),
        SHUTTER_SOUND(true),
        VOLUME_KEY_AS(true),
        /**
         * From here on most keys take false and have no preference key; BACK_PREVIEW_RATIO,
         * FRONT_PREVIEW_RATIO and CAPTURE_AND_VIEW_MODE below are the exceptions.
         */
        CALL_STATUS(false),
        STICKER(false),
        STICKER_SOUND_MUTE(false),
        BACKGROUND_OPTION(false),
        AR_EMOJI_MODE(false),
        FOCUS_MODE(false),
        MODE_CUSTOM_SETTING(false),
        CREATE_MODE(false),
        KNOX_MODE(false),
        FILTER_BACK(false),
        FILTER_FRONT(false),
        FILTER_BACK_INTENSITY(false),
        FILTER_FRONT_INTENSITY(false),
        CAMERA_ID(false),
        CAMERA_FACING(false),
        /**
         * These take true, so their preference keys are back_preview_ratio and
         * front_preview_ratio.
         */
        BACK_PREVIEW_RATIO(true),
        FRONT_PREVIEW_RATIO(true),
        SUB_SCREEN_PRESENTATION(false),
        CAPTURE_AND_VIEW_MODE(true),
        REAR_SELFIE(false);

        /**
         * Null for keys constructed with false; set only in the constructor and never changed
         * afterwards.
         */
        private String preferenceKey;

        private Key(boolean hasPreferenceKey) {
            this.preferenceKey = hasPreferenceKey ? name().toLowerCase(Locale.US)
                    : null;
        }

        /**
         * Callers must handle null, since keys such as CALL_STATUS and CAMERA_ID have no
         * preference key.
         */
        public String getPreferenceKey() {
            return this.preferenceKey;
        }
    }

    /**
     * Sets engine.
     *
     * @param engine the engine
     */
    void setEngine(Engine engine);

    /**
     * @brief Interface used to get information related to camera setting value changes.
     */
    interface CameraSettingChangedListener {
        /**
         * Called when in changed camera setting
         *
         * @param key Setting value key for camera
         * @param value Changed value of the setting
         */
        void onCameraSettingChanged(Key key, int value);
    }


    /**
     * @brief Return the default camera facing for the specified mode
     *
     * @param scene mode id
     * @return default camera facing
     */
    public static int getDefaultFacing(int scene){

        // Front is the fallback for face, scene, mask and any unknown id, including UNSET_VALUE
        // (-1).
        int facing = CAMERA_FACING_FRONT;
        switch (scene){
            // Example: getDefaultFacing(MODE_MIRROR) and getDefaultFacing(MODE_PLAY) both return 1
            // (back), while getDefaultFacing(MODE_FACE) returns 0 (front).
            case MODE_MIRROR:
            case MODE_PLAY:
                facing = CAMERA_FACING_BACK;
                break;
            default:
                break;
        }

        return facing;
    }

    /**
     * @brief Clears camera settings.
     */
    void clear();

    /**
     * @brief Get setting value
     *
     * @param key setting key
     * @return value of the key
     */
    int getSettingValue(Key key);

    /**
     * @brief Sets the current key's values.
     *
     * @param key setting key
     * @param value Keys in the value
     */
    void setSettingValue(Key key, int value);

    /**
     * @brief Get the default value of the key
     *
     * @param key setting key
     * @return Key value by default
     */
    int getDefaultValue(Key key);

    /**
     * @brief Gets storage location.
     *
     * @return Storage location of the setting values
     */
    int getStorage();

    /**
     * @brief Sets storage location.
     *
     * @param storage storage location
     */
    void setStorage(int storage);

    /**
     * @brief Gets location tag.
     *
     * @return Location of the tag value
     */
    int getLocationTag();

    /**
     * @brief Sets location tag.
     *
     * @param locationTag Specify a location of the tag
     */
    void setLocationTag(int locationTag);

    /**
     * @brief Get voice control control value.
     *
     * @return Optical control voice
     */
    int getVoiceControl();

    /**
     * @brief Sets voice control control.
     *
     * @param voiceControl Specify the position of control voice
     */
    void setVoiceControl(int voiceControl);

    /**
     * @brief Get timer value.
     *
     * @return Timer value
     */
    int getTimer();

    /**
     * @brief Sets backward timer with a specific value.
     *
     * @param backTimer back timer value
     */
    void setBackTimer(int backTimer);

    /**
     * @brief Sets the front timer with a specific value.
     *
     * @param frontTimer Front timer value
     */
    void setFrontTimer(int frontTimer);

    /**
     * @brief Get timer value.
     *
     * @return Timer value
     */
    int getBackTimer();

    /**
     * @brief Get timer value.
     *
     * @return Timer value
     */
    int getFrontTimer();

    /**
     * @brief Gets app shortcut on/off state.
     *
     * @return On / off status of the app shortcut
     */
    int getAppShortcut();

    /**
     * @brief Sets app shortcut on / off.
     *
     * @param appShortcut On / off value of the app shortcut
     */
    void setAppShortcut(int appShortcut);


    /**
     * @brief Get shutter sound(Camera sounds) setting.
     *
     * @return Set shutter sound
     */
    int getShutterSound();

    /**
     * @brief Sets shutter sound settings.
     *
     * @param shutterSound One shutter sound setting
     */
    void setShutterSound(int shutterSound);

    /**
     * @brief Gets volume key as setting.
     *
     * @return volume key as setting
     */
    int getVolumeKeyAs();

    /**
     * @brief Sets volume key as setting.
     *
     * @param volumeKeyAs volume key as setting
     */
    void setVolumeKeyAs(int volumeKeyAs);

    /**
     * @brief Get values in save mode customizing setting.
     *
     * @return Save mode customizing settings of values
     */
    int getModeCustomSetting();

    /**
     * @brief Sets the save mode for customizing the set value.
     *
     * @param modeCustomSetting Save mode for customizing the set value
     */
    void setModeCustomSetting(int modeCustomSetting);

    /**
     * @brief Get the call state.
     *
     * @return Status of the call
     */
    int getCallStatus();

    /**
     * @brief Sets call status.
     *
     * @param callStatus Phone status
     */
    void setCallStatus(int callStatus);

    /**
     * @brief Get information on the current selected sticker.
     *
     * @return The information of the current selected sticker
     */
    int getStickerId();

    /**
     * @brief Sets the current selected sticker.
     *
     * @param stickerId Sticker information
     */
    void setStickerId(int stickerId);

    /**
     * @brief Gets current sticker preference value.
     *
     * @return current sticker preference value
     */
    int getStickerSoundMute();

    /**
     * @brief Sets current sticker preference value.
     *
     * @param value the value of the sticker
     */
    void setStickerSoundMute(int value);

    /**
     * @brief Register a camera settings change handler.
     *
     * @param key Key to trigger changes
     * @param listener Camera Settings change handlers
     */
    void registerCameraSettingChangedListener(Key key, CameraSettingChangedListener listener);

    /**
     * @brief Unregister a camera settings change handler.
     *
     * @param key Key to trigger changes
     * @param listener Camera settings change handlers
     */
    void unregisterCameraSettingChangedListener(Key key, CameraSettingChangedListener listener);

    /**
     * @brief Register a camera settings change handler.
     *
     * @param listener Camera settings change handlers
     */
    void registerAllCameraSettingsChangedListener(CameraSettingChangedListener listener);

    /**
     * @brief Unregister a camera settings change handler.
     *
     * @param listener Camera settings change handlers
     */
    void unregisterAllCameraSettingsChangedListener(CameraSettingChangedListener listener);

    /**
     * @brief Get the current selected background image id.
     *
     * @return The currently selected background image id
     */
    int getSelectedBackgroundId();

    /**
     * @brief Sets background image id.
     *
     * @param imageId Image id
     */
    void setBackgroundId(int imageId);

    /**
     * @brief Get currently selected background type.
     *
     * @return Currently selected background type
     */
    int getBackgroundType();

    /**
     * @brief Sets background type.
     *
     * @param type Type of background
     */
    void setBackgroundType(int type);

    /**
     * @brief Gets current ar emoji mode.
     *
     * @return Cameras ar emoji mode
     */
    int getArEmojiMode();

    /**
     * @brief Overrides ar emoji mode.
     *
     * @param currentMode Current mode
     */
    void overrideArEmojiMode(int currentMode);

    /**
     * @brief Set stored ar emoji mode.
     *
     * @param arEmojiMode Ar emoji mode
     */
    void setArEmojiMode(int arEmojiMode);

    /**
     * @brief Resets overridden ar emoji mode to original.
     *
     * @see #overrideArEmojiMode(int)
     */
    void resetOverriddenArEmojiMode();

    /**
     * @brief Sets create mode.
     *
     * @param createMode Make mode
     */
    void setCreateMode(int createMode);

    /**
     * @brief Gets current create mode.
     *
     * @return Camera create mode
     */
    int getCreateMode();

    /**
     * @brief Sets the knox camera status.
     *
     * @param knoxCamera Knox camera status
     */
    void setKnoxCamera(int knoxCamera);

    /**
     * @brief Gets camera knox.
     *
     * @return Knox camera status
     */
    int getKnoxCamera();

    /**
     * @brief Check the current capture mode status is knox camera or not.
     *
     * @return <code>true</code> if the current capture mode is knox camera.
     */
    boolean isKnoxCamera();

    /**
     * @brief Sets camera id.
     *
     * @param cameraId Before or after selecting the camera id
     */
    void setCameraId(int cameraId);

    /**
     * @brief Get cameras id.
     *
     * @return Selected camera id
     */
    int getCameraId();

    /**
     * @brief Gets filter id.
     *
     * @return the filter id
     */
    int getFilterId();

    /**
     * @brief Store the user specific information portion filter settings back and front cameras.
     *
     * @param filterId User-specific filter information
     */
    void setBackCameraFilterId(int filterId);

    /**
     * @brief Front camera to store the user-specific information when the filter settings.
     *
     * @param filterId Front camera settings when the filter information
     */
    void setFrontCameraFilterId(int filterId);

    /**
     * @brief Get the user's rear camera information about the filter settings.
     *
     * @return User rear camera filter settings
     */
    int getBackCameraFilterId();

    /**
     * @brief Front camera filter information from the user get.
     *
     * @return The front camera set up information filter user
     */
    int getFrontCameraFilterId();

    /**
     * @brief get filter intensity
     *
     * @return the filter intensity
     */
    int getFilterIntensity();

    /**
     * @brief Stores user filter settings saved before intensity.
     *
     * @param intensity User specified measures before filter
     */
    void setBackCameraFilterIntensity(int intensity);

    /**
     * @brief User front camera filter configuration stored before the intensity values.
     *
     * @param intensity Front camera filter configuration user setup
     */
    void setFrontCameraFilterIntensity(int intensity);

    /**
     * @brief Get the back camera filter configuration user specific intensity.
     *
     * @return The back camera filter configuration user intensity
     */
    int getBackCameraFilterIntensity();

    /**
     * @brief Front camera retrieving the user specific intensity filter setting information.
     *
     * @return Set up information filter user intensity front camera
     */
    int getFrontCameraFilterIntensity();

    /**
     * @brief Gets the current camera facing.
     *
     * @return the current camera facing
     */
    int getCameraFacing();

    /**
     * @brief update camera facing based on current mode
     */
    void updateCameraFacing();

    /**
     * @brief Gets the default camera facing of the mode.
     *
     * @param mode mode id
     * @return default camera facing
     */
    int getDefaultModeFacing(int mode);

    /**
     * @brief Sets the back camera preview ratio.
     *
     * @param previewRatio Camera picture ratio
     */
    void setBackPreviewRatio(int previewRatio);

    /**
     * @brief Set the preview ratio for the preselected front camera
     *
     * @param previewRatio Preview ratio setting of front camera
     */
    void setFrontPreviewRatio(int previewRatio);

    /**
     * @brief Get the preview ratio of the current camera
     *
     * @return Preview ratio for the current camera
     */
    int getPreviewRatio();

    /**
     * @brief Get the preview ratio of the back camera
     *
     * @return Preview ratio for the back camera
     */
    int getBackPreviewRatio();

    /**
     * @brief Get the preview ratio of the camera in front
     *
     * @return Camera preview ratio
     */
    int getFrontPreviewRatio();

    /**
     * @brief Overrides the back camera preview ratio
     *
     * @param previewRatio Pre-determined value and preview ratio
     */
    void overrideBackPreviewRatio(int previewRatio);

    /**
     * @brief Overrides the front camera preview ratio
     *
     * @param previewRatio Predetermined Values and the front camera's preview ratio
     */
    void overrideFrontPreviewRatio(int previewRatio);

    /**
     *@brief Resets overridden back preview ratio.
     */
    void resetOverriddenBackPreviewRatio();

    /**
     * Resets overridden front preview ratio.
     */
    void resetOverriddenFrontPreviewRatio();

    /**
     * @brief Overrides focus mode.
     */
    void overrideFocusMode(int forcedFocusMode);

    /**
     * @brief Sets focus mode.
     */
    void setFocusMode(int focusMode);

    /**
     *@brief get focus mode.
     */
    int getFocusMode();

    /**
     * @brief if forced focusMode has been set,
     * reset override focus mode.
     */
    void resetOverriddenFocusMode();

    /**
     * @brief Gets preview animation type.
     */
    PreviewAnimationType getPreviewAnimationType();

    /**
     * @brief Sets sub screen presentation setting
     *
     */
    void setSubScreenPresentationSetting(int status);

    /**
     *@brief Gets sub screen presentation setting
     *
     * @return sub screen presentation setting
     */
    int getSubScreenPresentationSetting();

    /**
     * @brief Gets rear selfie setting.
     *
     * @return rear selfie setting
     */
    int getRearSelfie();

    /**
     * @brief Sets rear selfie setting
     *
     * @param rearSelfieStatus rear selfie on/off value
     */
    void setRearSelfie(int rearSelfieStatus);

    /**
     * @brief Checks whether a notification exists
     *
     * @return true if a notification exists
     */
    boolean isNotificationExist();

    /**
     * @brief Checks if sticker is downloadable or not
     *
     * @param mode The current mode
     * @return true if sticker is downloadable
     */
    boolean isCharacterDownloadable(int mode);

    /**
     * @brief Sets preview animation type.
     */
    void setPreviewAnimationType(PreviewAnimationType previewAnimationType);

    /**
     * @brief Gets capture and view status.
     *
     * @return capture and view status
     */
    int getCaptureAndViewMode();

    /**
     * @brief Sets capture and view mode.
     * @param captureAndViewMode capture and view mode
     */
    void setCaptureAndViewMode(int captureAndViewMode);
}
