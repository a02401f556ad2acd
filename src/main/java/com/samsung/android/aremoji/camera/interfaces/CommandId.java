/*
 * Enumerates the menu command identifiers, each holding a command string set in the constructor.
 * getCommandIdByString maps a name to a constant and returns COMMAND_ID_UNKNOWN instead of
 * throwing when no constant matches. getCommandString returns the attached string. Command strings
 * are not unique: back and front timer entries share values such as TIMER_OFF, and several entries
 * carry an empty string.
 */
package com.samsung.android.aremoji.camera.interfaces;

/**
 * Identifiers of the menu commands, each with its command string.
 */
public enum CommandId {

    EMPTY("MENUID_EMPTY"),

    /**
     * Carries an empty string, while the SWITCH_CAMERA_* entries below carry BUTTON, SWIPE,
     * DOUBLE_CLICK or BLE_SPEN_ACTION.
     */
    SWITCH_CAMERA(""),

    SWITCH_CAMERA_BUTTON("BUTTON"),

    SWITCH_CAMERA_SWIPE("SWIPE"),

    SWITCH_CAMERA_DOUBLE_CLICK("DOUBLE_CLICK"),

    SWITCH_CAMERA_BLE_SPEN_ACTION("BLE_SPEN_ACTION"),

    SHUTTER("MENUID_SHUTTER"),

    AR_EMOJI_MODE_MENU("AR_EMOJI_MODE_MENU"),

    MODE_FACE("MODE_FACE"),

    MODE_SCENE("MODE_SCENE"),

    MODE_MASK("MODE_MASK"),

    MODE_MIRROR("MODE_MIRROR"),

    MODE_PLAY("MODE_PLAY"),

    BACKGROUND_IMAGE("BACKGROUND_IMAGE"),

    BACKGROUND_IMAGE_ITEM_NONE("BACKGROUND_IMAGE_ITEM_NONE"),

    BACKGROUND_IMAGE_ITEM_1("BACKGROUND_IMAGE_ITEM_1"),

    BACKGROUND_IMAGE_ITEM_2("BACKGROUND_IMAGE_ITEM_2"),

    BACKGROUND_IMAGE_ITEM_3("BACKGROUND_IMAGE_ITEM_3"),

    BACKGROUND_IMAGE_ITEM_4("BACKGROUND_IMAGE_ITEM_4"),

    BACKGROUND_IMAGE_ITEM_5("BACKGROUND_IMAGE_ITEM_5"),

    BACKGROUND_IMAGE_ITEM_6("BACKGROUND_IMAGE_ITEM_6"),

    BACKGROUND_IMAGE_ITEM_7("BACKGROUND_IMAGE_ITEM_7"),

    BACKGROUND_IMAGE_ITEM_8("BACKGROUND_IMAGE_ITEM_8"),

    LAUNCH_SETTING_ACTIVITY("MENUID_LAUNCH_SETTINGS_ACTIVITY"),

    /**
     * Each *_MENU entry carries an empty string, unlike the option entries listed after it.
     */
    BACK_TIMER_MENU(""),
    BACK_TIMER_OFF("TIMER_OFF"),
    BACK_TIMER_2S("TIMER_2S"),
    BACK_TIMER_5S("TIMER_5S"),
    BACK_TIMER_10S("TIMER_10S"),

    FRONT_TIMER_MENU(""),
    FRONT_TIMER_OFF("TIMER_OFF"),
    FRONT_TIMER_2S("TIMER_2S"),
    FRONT_TIMER_5S("TIMER_5S"),
    FRONT_TIMER_10S("TIMER_10S"),

    LOCATION_TAG_OFF("GPS_OFF"),
    LOCATION_TAG_ON("GPS_ON"),

    STORAGE_PHONE("STORAGE_PHONE"),
    STORAGE_MMC("STORAGE_MMC"),

    VOICE_COMMAND_OFF("VOICECOMMAND_OFF"),
    VOICE_COMMAND_ON("VOICECOMMAND_ON"),

    QUICK_SETTING_MENU(""),

    BIXBY_LEVEL_CONTROL_NONE("BIXBY_LEVEL_CONTROL_NONE"),
    BIXBY_LEVEL_CONTROL_END("BIXBY_LEVEL_CONTROL_END"),

    BACK_PREVIEW_RATIO_MENU(""),
    BACK_PREVIEW_RATIO_NORMAL("BACK_PREVIEW_RATIO_NORMAL"),
    BACK_PREVIEW_RATIO_WIDE("BACK_PREVIEW_RATIO_WIDE"),
    BACK_PREVIEW_RATIO_SQUARE("BACK_PREVIEW_RATIO_SQUARE"),
    BACK_PREVIEW_RATIO_FULL("BACK_PREVIEW_RATIO_FULL"),

    FRONT_PREVIEW_RATIO_MENU(""),
    FRONT_PREVIEW_RATIO_NORMAL("FRONT_PREVIEW_RATIO_NORMAL"),
    FRONT_PREVIEW_RATIO_WIDE("FRONT_PREVIEW_RATIO_WIDE"),
    FRONT_PREVIEW_RATIO_SQUARE("FRONT_PREVIEW_RATIO_SQUARE"),
    FRONT_PREVIEW_RATIO_FULL("FRONT_PREVIEW_RATIO_FULL"),

    COMMAND_ID_UNKNOWN("COMMAND_ID_UNKNOWN");

    /**
     * Assigned only in the constructor and never reassigned in this enum.
     */
    private String mCommandString;

    CommandId(String id) {
        mCommandString = id;
    }

    /**
     * Matches on the enum constant name through valueOf, not on the command string:
     * "BACK_TIMER_OFF" resolves to BACK_TIMER_OFF, while "TIMER_OFF" yields COMMAND_ID_UNKNOWN.
     */
    public static CommandId getCommandIdByString(String id) {
        try {
            return valueOf(id);
        } catch (IllegalArgumentException e) {
            return COMMAND_ID_UNKNOWN;
        }
    }

    public String getCommandString() {
        return mCommandString;
    }
}
