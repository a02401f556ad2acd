/*
 * Holds the fixed identifiers for analytics logging: screen IDs, event IDs and the short detail
 * values sent with them. It also has a few stateless helpers that build or choose values from
 * runtime state. For camera preview screens, a base screen ID is picked from the AR emoji mode and
 * the camera facing. A postfix is then added that depends on whether the cover display is in use,
 * whether capture-and-view is supported, and the current flex or capture-view mode. Recording
 * durations in milliseconds are sorted into coarse bucket codes. Two fixed preference-key arrays
 * are also exposed; the class holds no other state and cannot be instantiated.
 */
package com.samsung.android.aremoji.common.logging;

import android.content.Context;

import com.samsung.android.aremoji.camera.interfaces.CameraFlexStateManager;
import com.samsung.android.aremoji.camera.interfaces.CameraSettings;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.FoldUtil;

/**
 * All members are static; identifiers are Strings so that leading zeros ("0010") and letter or
 * underscore suffixes ("2510N", "4100_bg") survive intact.
 */
public class SamsungAnalyticsLogIdMap {
    /**
     * Camera preview screen IDs come in front/rear pairs; getScreenIdByArEmojiMode picks one of
     * each pair from the camera facing and then appends a fold postfix.
     */
    public static final String SCREEN_MASK_PREVIEW_FRONT = "901";
    public static final String SCREEN_MASK_PREVIEW_REAR = "902";
    public static final String SCREEN_RECORDING_FRONT = "903";
    public static final String SCREEN_RECORDING_REAR = "904";
    public static final String SCREEN_SCENE_PREVIEW_FRONT = "906";
    public static final String SCREEN_SCENE_PREVIEW_REAR = "907";
    public static final String SCREEN_MIRROR_PREVIEW_FRONT = "908";
    public static final String SCREEN_MIRROR_PREVIEW_REAR = "909";
    /**
     * Play mode has only a rear ID; getScreenIdByArEmojiMode returns it whether or not the front
     * camera is active.
     */
    public static final String SCREEN_PLAY_PREVIEW_REAR = "910";
    public static final String SCREEN_PLAY_DRAW_PREVIEW_REAR = "911";
    public static final String SCREEN_SETTINGS = "912";
    public static final String SCREEN_FILTER_FRONT = "913";
    public static final String SCREEN_FILTER_REAR = "914";
    /**
     * Home screen IDs; these are plain constants and are not passed through getFoldFeaturePostfix
     * by any code here.
     */
    public static final String SCREEN_HOME_EMOJI_LIST = "252";
    public static final String SCREEN_HOME_EMOJI_LIST_FROM_OUTSIDE = "254";
    public static final String SCREEN_HOME_MAKE_VIDEO = "410";
    public static final String SCREEN_HOME_MAKE_VIDEO_LOCKSCREEN = "412";
    public static final String SCREEN_HOME_MAKE_VIDEO_CALL_BG = "411";
    public static final String SCREEN_HOME_MAKE_VIDEO_SHARE = "420";
    public static final String SCREEN_HOME_MAIN_COLLAPSED = "401";
    public static final String SCREEN_HOME_MAIN_HALF_EXPANDED = "400";
    public static final String SCREEN_HOME_MAIN_EXPANDED = "402";
    public static final String SCREEN_HOME_MAKE_VIDEO_FROM_PICKER = "413";
    public static final String SCREEN_HOME_EMOJI_SETTINGS = "257";
    public static final String SCREEN_MAKER_SUGGESTION_MAIN = "160";
    public static final String SCREEN_MAKER_SUGGESTION_FROM_CAMERA = "161";
    public static final String SCREEN_MAKER_SUGGESTION_FROM_BANNER = "162";
    public static final String SCREEN_MAKER_SUGGESTION_FROM_CALL = "167";
    public static final String SCREEN_MAKER_CREATE = "110";
    public static final String SCREEN_MAKER_GENDER_SELECTED = "112";
    public static final String SCREEN_MAKER_SELECT_GENDER = "111";
    /**
     * Each half-fold variant is its base maker screen ID followed by the same text as
     * HALF_FOLD_POSTFIX, e.g. "110" + "_S2" gives "110_S2".
     */
    public static final String SCREEN_MAKER_CREATE_HALF_FOLD = "110_S2";
    public static final String SCREEN_MAKER_SELECT_GENDER_HALF_FOLD = "111_S2";
    public static final String SCREEN_MAKER_GENDER_SELECTED_HALF_FOLD = "112_S2";
    /**
     * Profile screen IDs share the prefix "421" and differ only by a word suffix, so they must be
     * compared as whole strings.
     */
    public static final String SCREEN_PROFILE_FACE_TRACKING = "421face";
    public static final String SCREEN_PROFILE_PRESET = "421poses";

    /**
     * Home event IDs; several are a base ID plus a letter ("2511S", "2511O", "2511C", "2510N",
     * "2502M"), and each of these is a separate ID from its base, not a detail of it.
     */
    public static final String EVENT_MYEMOJI_HOME_CALL_BACKGROUND = "2541";
    public static final String EVENT_MYEMOJI_HOME_MAKE_VIDEO = "2540";
    public static final String EVENT_MYEMOJI_HOME_LOCK_SCREEN = "2542";
    public static final String EVENT_MYEMOJI_HOME_APP_SHORTCUT_LAUNCH_STICKERS = "2507";
    public static final String EVENT_MYEMOJI_HOME_APP_SHORTCUT_LAUNCH_DESIGNER = "2505";
    public static final String EVENT_MYEMOJI_HOME_APP_SHORTCUT_LAUNCH_CAMERA = "2532";
    public static final String EVENT_MYEMOJI_HOME_APP_SHORTCUT_LAUNCH_PROFILE = "2537";
    public static final String EVENT_MYEMOJI_HOME_PLAY_ANIMATION = "2501";
    public static final String EVENT_MYEMOJI_HOME_DELETE_MYEMOJI = "2511";
    public static final String EVENT_MYEMOJI_HOME_EDIT_MYEMOJI = "2502";
    public static final String EVENT_MYEMOJI_HOME_EMOJI_LIST = "2500";
    public static final String EVENT_MYEMOJI_HOME_TUTORIAL_BANNER = "2503";
    public static final String EVENT_MYEMOJI_HOME_EDIT_MYEMOJI_BANNER = "2504";
    public static final String EVENT_MYEMOJI_HOME_EDIT_MYEMOJI_BUTTON = "2035";
    public static final String EVENT_MYEMOJI_HOME_CREATE_MYEMOJI = "2510";
    public static final String EVENT_MYEMOJI_HOME_CREATE_MYEMOJI_LIST = "2510N";
    public static final String EVENT_MYEMOJI_HOME_CREATE_MYEMOJI_NO_EMOJI_LIST = "2517";
    public static final String EVENT_MYEMOJI_HOME_CREATE_MYEMOJI_POPUP_OK = "2536";
    public static final String EVENT_MYEMOJI_HOME_CREATE_MYEMOJI_POPUP_CANCEL = "2535";
    public static final String EVENT_MYEMOJI_HOME_CREATE_MYEMOJI_BUTTON = "2550";
    public static final String EVENT_MYEMOJI_HOME_DUPLICATE_MYEMOJI_MENU_POPUP = "2515";
    public static final String EVENT_MYEMOJI_HOME_EDIT_MYEMOJI_MENU_POPUP = "2516";
    public static final String EVENT_MYEMOJI_HOME_DELETE_MYEMOJI_MENU_POPUP = "2511S";
    public static final String EVENT_MYEMOJI_HOME_DELETE_OK_MYEMOJI_MENU_POPUP = "2511O";
    public static final String EVENT_MYEMOJI_HOME_DELETE_CANCEL_MYEMOJI_MENU_POPUP = "2511C";
    public static final String EVENT_MYEMOJI_HOME_SELECT_MYEMOJI = "2512";
    public static final String EVENT_MYEMOJI_HOME_MYEMOJI_MENU = "2513";
    /**
     * Value "1024" lies outside the 25xx range used by most neighbouring home events; the value is
     * what gets logged, whatever the grouping suggests.
     */
    public static final String EVENT_MYEMOJI_HOME_SELECT_ALL_EMOJI_ITEM = "1024";
    public static final String EVENT_MYEMOJI_HOME_DELETE_MYEMOJI_MULTIPLE = "2514";
    public static final String EVENT_MYEMOJI_HOME_EDIT_MYEMOJI_TITLE = "2530";
    public static final String EVENT_MYEMOJI_HOME_NAVIGATE_UP = "1021";
    public static final String EVENT_MYEMOJI_HOME_EDIT_MYEMOJI_MR = "2502M";
    public static final String EVENT_MYEMOJI_HOME_SUGGEST_EMOJI_BANNER = "2533";
    public static final String EVENT_MYEMOJI_HOME_SETTINGS = "2534";
    public static final String EVENT_MYEMOJI_HOME_SYNC_WITH_SAMSUNG_CLOUD = "2538";
    public static final String EVENT_MYEMOJI_HOME_ABOUT_SYNC = "2539";
    public static final String EVENT_MYEMOJI_HOME_SETTINGS_PERMISSIONS = "2543";
    public static final String EVENT_MYEMOJI_HOME_SETTINGS_CONTACT_US = "2544";
    public static final String EVENT_MYEMOJI_HOME_WATCHFACE = "2546";
    public static final String EVENT_MYEMOJI_HOME_SETTINGS_ADD_SHORTCUT = "2570";
    public static final String EVENT_MYEMOJI_HOME_SETTINGS_ABOUT = "2571";
    public static final String EVENT_MYEMOJI_HOME_MAIN_MENU_OPEN = "2572";
    public static final String EVENT_MYEMOJI_HOME_MAIN_MENU_CLOSE = "2573";
    public static final String EVENT_MYEMOJI_HOME_ROTATE_EMOJI = "2582";
    public static final String EVENT_MYEMOJI_HOME_RESIZE_EMOJI = "2583";
    public static final String EVENT_MYEMOJI_HOME_SCROLL_PANEL = "2581";
    public static final String EVENT_MYEMOJI_HOME_TOUCH_BACKGROUND = "2584";

    /**
     * Maker flow event IDs in the 11xx range; MAKER_SWITCH_CAMERA_* and MAKER_TAKE_SHOT_* further
     * down are detail values paired with the switch-camera and take-shot events.
     */
    public static final String EVENT_MYEMOJI_MAKER_SWITCH_CAMERA = "1100";
    public static final String EVENT_MYEMOJI_MAKER_TAKE_SHOT = "1101";
    public static final String EVENT_MYEMOJI_MAKER_TAKE_SHOT_VIEW = "1102";
    public static final String EVENT_MYEMOJI_MAKER_BODYTYPE = "1110";
    public static final String EVENT_MYEMOJI_MAKER_RETAKE = "1111";
    public static final String EVENT_MYEMOJI_MAKER_NEXT = "1112";
    public static final String EVENT_MYEMOJI_MAKER_RESELECT = "1113";
    /**
     * Make-video event IDs in the 41xx range, with the 42xx share-screen events a few lines below.
     */
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_MUTE_SOUND = "4101";
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_SAVE_VIDEO = "4100";
    /**
     * These keys reuse the save-video event ID "4100" with an underscore suffix, giving one key
     * per saved attribute (background, file, sound, menu).
     */
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_SAVE_VIDEO_BG = "4100_bg";
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_SAVE_VIDEO_FILE = "4100_file";
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_SAVE_VIDEO_SOUND = "4100_sound";
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_SAVE_VIDEO_MENU = "4100_menu";
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_CHANGE_BACKGROUND = "4102";
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_MOVE_EMOJI = "4104";
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_ZOOM_EMOJI = "4105";
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_SELECT_TAG = "4108";
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_SELECT_TEMPLATE = "4103";
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_SHARE_MAKE_VIDEO_DONE = "4200";
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_SHARE_SOUND = "4201";
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_SHARE_SET_AS_CALL_BACKGROUND = "4205";
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_SHARE_SET_AS_LOCK_SCREEN = "4206";
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_SHARE_SHARE = "4207";
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_MULTI_AVATAR_LIST = "4109";
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_MULTI_AVATAR_LIST_DIALOG_RESET = "4110";
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_MULTI_AVATAR_LIST_DIALOG_DONE = "4111";
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_CANCEL_SAVING_VIDEO = "4106";
    public static final String EVENT_MYEMOJI_MAKE_VIDEO_HIDE_MENU = "4107";
    // PROFILE
    public static final String EVENT_MYEMOJI_PROFILE_CAPTURE = "4210";
    /**
     * Profile event IDs continue the 42xx range after the make-video share events, from "4210" to
     * "4219".
     */
    public static final String EVENT_MYEMOJI_PROFILE_PREVIEW_ZOOM = "4211";
    public static final String EVENT_MYEMOJI_PROFILE_COLOR_PICKER = "4212";
    public static final String EVENT_MYEMOJI_PROFILE_EMOJI_LIST = "4213";
    public static final String EVENT_MYEMOJI_PROFILE_CREATE_NEW_EMOJI = "4214";
    public static final String EVENT_MYEMOJI_PROFILE_FACE_TRACKING = "4215";
    public static final String EVENT_MYEMOJI_PROFILE_POSES_PRESETS = "4216";
    public static final String EVENT_MYEMOJI_PROFILE_CANCEL = "4217";
    public static final String EVENT_MYEMOJI_PROFILE_RETRY = "4218";
    public static final String EVENT_MYEMOJI_PROFILE_DONE = "4219";
    /**
     * Same pattern as the save-video keys: the done event "4219" plus a suffix names each
     * attribute logged with it.
     */
    public static final String EVENT_MYEMOJI_PROFILE_DONE_PRESET = "4219_preset";
    public static final String EVENT_MYEMOJI_PROFILE_DONE_TYPE = "4219_type";
    public static final String EVENT_MYEMOJI_PROFILE_DONE_BACKGROUND = "4219_bg";
    /**
     * Detail values start here; "1" and "2" recur in many groups below, so a detail only has
     * meaning together with the event ID it is sent with.
     */
    public static final String MAKER_SWITCH_CAMERA_BUTTON = "1";
    public static final String MAKER_SWITCH_CAMERA_GESTURE = "2";
    public static final String EVENT_MYEMOJI_MAKER_MAKE_FROM_PREMADE_EMOJIS = "1701";
    public static final String EVENT_MYEMOJI_MAKER_MAKE_FROM_PIC = "1702";
    public static final String EVENT_MYEMOJI_MAKER_CONTINUE_TO_GALLERY = "1620";
    public static final String EVENT_MYEMOJI_MAKER_DISMISS_GALLERY_POPUP = "1621";
    public static final String MAKER_TAKE_SHOT_BUTTON = "1";
    public static final String MAKER_TAKE_SHOT_VOLUME = "2";

    /**
     * Body type details are not consecutive: man "1", woman "2", child "5".
     */
    public static final String MAKER_BODY_TYPE_MAN = "1";
    public static final String MAKER_BODY_TYPE_WOMAN = "2";
    public static final String MAKER_BODY_TYPE_CHILD = "5";

    /**
     * Mute and share sound details use the same pair: "1" for on and "2" for off.
     */
    public static final String MAKE_VIDEO_DETAIL_MUTE_SOUND_ON = "1";
    public static final String MAKE_VIDEO_DETAIL_MUTE_SOUND_OFF = "2";

    public static final String MAKE_VIDEO_DETAIL_SHARE_SOUND_ON = "1";
    public static final String MAKE_VIDEO_DETAIL_SHARE_SOUND_OFF = "2";

    /**
     * Declared out of numeric order: body is "1", head is "2" and leg is "3".
     */
    public static final String STUDIO_MAIN_CHANGE_BODY_MOTION_OF_MY_EMOJI_HEAD = "2";
    public static final String STUDIO_MAIN_CHANGE_BODY_MOTION_OF_MY_EMOJI_BODY = "1";
    public static final String STUDIO_MAIN_CHANGE_BODY_MOTION_OF_MY_EMOJI_LEG = "3";

    /**
     * Detail for the profile done event: "1" when the background colour was left at its default,
     * "2" when one was set.
     */
    public static final String PROFILE_PREVIEW_DONE_DEFAULT_BACKGROUND_COLOR = "1";
    public static final String PROFILE_PREVIEW_DONE_SET_BACKGROUND_COLOR = "2";

    /**
     * Continue and dismiss gallery details share the same source codes: "1" from camera, "2" from
     * suggestion.
     */
    public static final String MAKER_DETAIL_CONTINUE_TO_GALLERY_FROM_CAMERA = "1";
    public static final String MAKER_DETAIL_CONTINUE_TO_GALLERY_FROM_SUGGESTION = "2";
    public static final String MAKER_DETAIL_DISMISS_GALLERY_POPUP_FROM_CAMERA = "1";
    public static final String MAKER_DETAIL_DISMISS_GALLERY_POPUP_FROM_SUGGESTION = "2";
    // Camera mode feature IDs
    public static final String EVENT_EXIT_AR_EMOJI = "9001";
    // Setting view feature IDs
    public static final String EVENT_SETTING_BUTTON = "9002";
    /**
     * Setting item event IDs fall in the 91xx range, from "9100" to "9109", apart from the setting
     * button above.
     */
    public static final String EVENT_SETTING_ADD_AR_EMOJI_ICON = "9101";
    public static final String EVENT_SETTING_LOCATION_TAGS = "9102";
    public static final String EVENT_SETTING_STORAGE_LOCATION = "9103";
    public static final String EVENT_SETTING_USE_VOLUME_KEY_AS_SHUTTER = "9104";
    public static final String EVENT_SETTING_VOICE_CONTROL = "9105";
    public static final String EVENT_SETTING_SHUTTER_SOUND = "9106";
    public static final String EVENT_SETTING_ABOUT_AR_EMOJI = "9107";
    public static final String EVENT_SETTING_CONTACT_US = "9108";
    public static final String EVENT_SETTING_PERMISSIONS = "9109";
    public static final String EVENT_SETTING_MANAGE_EMOJI = "9100";
    // Manage AR Emoji
    public static final String EVENT_AR_EMOJI_SELECT_ALL = "9081";
    /**
     * Delete, reorder and the two delete-dialog answers continue from select-all in the 908x
     * range.
     */
    public static final String EVENT_AR_EMOJI_DELETE = "9082";
    public static final String EVENT_AR_EMOJI_REORDER = "9083";
    public static final String EVENT_NEGATIVE_DIALOG_DELETE_AR_EMOJI = "9084";
    public static final String EVENT_POSITIVE_DIALOG_DELETE_AR_EMOJI = "9085";
    // Timer
    public static final String EVENT_TIMER = "9003";
    /**
     * Each opening event has a following selection event: "9003" then "9004" for timer, "9005"
     * then "9006" for ratio.
     */
    public static final String EVENT_SELECT_TIMER = "9004";
    // Ratio
    public static final String EVENT_RATIO = "9005";
    public static final String EVENT_SELECT_RATIO = "9006";
    // Capture
    public static final String EVENT_COVER_SCREEN = "9097";
    /**
     * Returned first by getFoldFeaturePostfix whenever the cover display is in use, ahead of any
     * other fold state.
     */
    public static final String COVER_SCREEN_POSTFIX = "_CO";
    /**
     * Orientation details: "1" for vertical, "2" for horizontal.
     */
    public static final String DEVICE_HORIZONTAL = "2";
    public static final String DEVICE_VERTICAL = "1";
    public static final String EVENT_CAPTURE_AND_VIEW_BUTTON = "9098";
    /**
     * The fold and unfold IDs already end with the same text as FLEX_MODE_POSTFIX, so they are
     * complete as written and need no postfix added.
     */
    public static final String EVENT_FOLDING = "9095_FX";
    public static final String EVENT_UNFOLDING = "9096_FX";
    public static final String FLEX_MODE_POSTFIX = "_FX";
    /**
     * Fold detail values: "0" for the main display, "1" for capture-and-view.
     */
    public static final String FOLD_MAIN_DISPLAY = "0";
    public static final String FOLD_CAPTURE_AND_VIEW = "1";
    // Zoom
    public static final String EVENT_PINCH_ZOOM_OUT = "9007";
    /**
     * The numbering is reversed from the names' order: zoom out is "9007" and zoom in is "9008".
     */
    public static final String EVENT_PINCH_ZOOM_IN = "9008";
    // Switch camera
    public static final String EVENT_SWITCH_CAMERA_SWIPE = "9009";
    /**
     * Swipe and button camera switching use separate event IDs rather than one event with a detail
     * value.
     */
    public static final String EVENT_SWITCH_CAMERA_BUTTON = "9015";
    // Navigate
    public static final String EVENT_NAVIGATE_CONTENTS = "9010";
    /**
     * Detail values for EVENT_NAVIGATE_CONTENTS: "0" when the user scrolled, "1" when they
     * clicked.
     */
    public static final String NAVIGATE_SCROLL = "0";
    public static final String NAVIGATE_CLICK = "1";
    public static final String EVENT_NAVIGATE_MODE = "9012";
    // Launch Gallery
    public static final String EVENT_LAUNCH_GALLERY = "9014";
    /**
     * Event in the 92xx capture-and-view range, declared apart from the rest of that group further
     * down.
     */
    public static final String EVENT_CAPTURE_VIEW_SELECT_ZOOM_IN = "9205";
    // Picker
    public static final String EVENT_PICKER_CREATE_MYEMOJI = "1600C";
    /**
     * Picker event IDs share "1600" and differ only in the final letter, so they must be matched
     * as whole strings.
     */
    public static final String EVENT_PICKER_CREATE_SCENE = "1600S";
    public static final String EVENT_PICKER_CHOOSE_MYEMOJI = "1600A";
    // Suggest view
    public static final String EVENT_MYEMOJI_SUGGESTION_MAKE_SCROLL_EMOJI = "1601";
    public static final String EVENT_MYEMOJI_SUGGESTION_MAKE_PREMADE_EMOJI = "1602";
    public static final String EVENT_MYEMOJI_SUGGESTION_MAKE_FROM_SELFIE = "1603";
    public static final String EVENT_MYEMOJI_SUGGESTION_MAKE_FROM_PIC = "1604";
    /**
     * Drawing and tap-motion events sit in the 909x range next to the free-stop IDs.
     */
    public static final String EVENT_DRAWING_LINE = "9093";
    public static final String EVENT_TAP_MOTION_PLAY = "9094";

    //FREE STOP
    public static final String EVENT_FREE_STOP_ENABLE = "9095";
    /**
     * Enable and disable use IDs "9095" and "9096"; the folding IDs reuse these numbers but add
     * "_FX", so the strings still differ.
     */
    public static final String EVENT_FREE_STOP_DISABLE = "9096";

    //RECORD_VIDEO
    public static final String EVENT_RECORD_VIDEO_START = "0010";
    public static final String EVENT_RECORD_VIDEO_METHOD = "0011";
    public static final String EVENT_RECORD_VIDEO_RESOLUTION = "0012";
    public static final String EVENT_RECORD_VIDEO_EMOJI_MODE = "0013";
    public static final String EVENT_RECORD_VIDEO_EMOJI_TYPE = "0014";
    public static final String EVENT_RECORD_VIDEO_PRELOAD_CHARACTER = "0015";
    public static final String EVENT_RECORD_VIDEO_VERTICAL_OR_HORIZONTAL = "0016";
    /**
     * Declared as long, not String, unlike the other detail values here; resume is 0 and pause is
     * 1.
     */
    public static final long RECORD_VIDEO_RESUME = 0;
    public static final long RECORD_VIDEO_PAUSE = 1;
    public static final String EVENT_RECORD_VIDEO_PAUSE_RESUME = "0020";
    public static final String EVENT_RECORD_VIDEO_STOP = "0021";
    public static final String EVENT_TIME_UP = "0008";
    /**
     * Bucket codes that getDetailByRecordingTime returns; each name gives its range, and each
     * range includes its upper bound.
     */
    public static final String RECORDING_TIME_0S_TO_3S = "0";
    public static final String RECORDING_TIME_3S_TO_15S = "1";
    public static final String RECORDING_TIME_15S_TO_30S = "2";
    public static final String RECORDING_TIME_30S_TO_45S = "3";
    public static final String RECORDING_TIME_45S_TO_60S = "4";
    public static final String RECORDING_TIME_1M_TO_2M = "5";
    public static final String RECORDING_TIME_2M_TO_3M = "6";
    public static final String RECORDING_TIME_3M_TO_5M = "7";
    public static final String RECORDING_TIME_5M_TO_10M = "8";
    public static final String RECORDING_TIME_10M_TO_30M = "9";
    public static final String RECORDING_TIME_30M_TO_1H = "10";
    public static final String RECORDING_TIME_OVER_1H = "11";
    /**
     * Five preference keys for emoji counts, one overall and four by type; exposed only through
     * getStatusPreferenceKeyArrayIntegerType.
     */
    private static final String[] myEmojiCountPreferenceKeys = {
            Constants.PREF_KEY_MY_EMOJI_COUNT,
            Constants.PREF_KEY_MY_EMOJI_COUNT_MAN,
            Constants.PREF_KEY_MY_EMOJI_COUNT_WOMAN,
            Constants.PREF_KEY_MY_EMOJI_COUNT_BOY,
            Constants.PREF_KEY_MY_EMOJI_COUNT_GIRL
    };
    /**
     * Emoji type details: "1" for the user's own emoji, "2" for a preloaded character, "3" for a
     * downloaded one.
     */
    public static final String TYPE_MY_EMOJI = "1";
    public static final String TYPE_CHARACTER_PRELOAD = "2";
    public static final String TYPE_CHARACTER_DOWNLOAD = "3";
    /**
     * Five camera setting keys in a fixed order; exposed only through getStatusPreferenceKeyArray.
     */
    private static final CameraSettings.Key[] statusPreferenceKeys = {
            CameraSettings.Key.LOCATION_TAG,
            CameraSettings.Key.STORAGE,
            CameraSettings.Key.VOLUME_KEY_AS,
            CameraSettings.Key.VOICE_CONTROL,
            CameraSettings.Key.SHUTTER_SOUND
    };
    // Capture and view
    public static final String EVENT_CAPTURE_VIEW_VIEW_ITEMS = "9201";
    /**
     * Browse events split by gesture: "9202" for browsing, "9212" for the swipe variant, each with
     * its own direction details below.
     */
    public static final String EVENT_CAPTURE_VIEW_BROWSE_ITEMS = "9202";
    /**
     * The swipe and scroll directions share the codes "0" and "1", so which pair applies depends
     * on the event sent.
     */
    public static final String CAPTURE_VIEW_BROWSE_SWIPE_LEFT = "0";
    public static final String CAPTURE_VIEW_BROWSE_SWIPE_RIGHT = "1";
    public static final String CAPTURE_VIEW_BROWSE_SCROLL_UP = "0";
    public static final String CAPTURE_VIEW_BROWSE_SCROLL_DOWN = "1";
    public static final String EVENT_CAPTURE_VIEW_BROWSE_ITEMS_SWIPE = "9212";
    public static final String EVENT_CAPTURE_VIEW_ZOOM_IN = "9203";
    public static final String EVENT_CAPTURE_VIEW_OPEN_GALLERY = "9204";
    public static final String EVENT_CAPTURE_VIEW_SHARE = "9206";
    public static final String EVENT_CAPTURE_VIEW_DELETE = "9207";
    /**
     * Capture-and-view and half-fold postfixes are chosen in getFoldFeaturePostfix; "_S2" is also
     * the suffix already built into the half-fold maker screen IDs.
     */
    public static final String CAPTURE_AND_VIEW_POSTFIX = "_CV";
    public static final String HALF_FOLD_POSTFIX = "_S2";
    /**
     * Background change and effect IDs; the mask mode pair uses "9020"/"9021" and the scene mode
     * pair "9052"/"9053".
     */
    public static final String EVENT_CHANGE_BACKGROUND_OPEN_MASK_MODE = "9020";
    public static final String EVENT_SELECT_BACKGROUND_MASK_MODE = "9021";
    public static final String EVENT_FILTER_EFFECT = "9036";
    public static final String EVENT_SCROLL_EFFECT = "9037";
    public static final String EVENT_SELECT_EFFECT = "9038";
    public static final String EVENT_ADJUST_INTENSITY = "9039";
    public static final String EVENT_CHANGE_BACKGROUND = "9051";
    public static final String EVENT_CHANGE_BACKGROUND_OPEN_SCENE_MODE = "9052";
    public static final String EVENT_SELECT_BACKGROUND_SCENE_MODE = "9053";

    /**
     * Create and edit emoji events from the camera, numbered next to the camera switch button's
     * "9015".
     */
    public static final String EVENT_CREATE_MY_EMOJI = "9016";
    public static final String EVENT_EDIT_MY_EMOJI = "9017";

    // Take picture
    public static final String EVENT_TAKE_PICTURE_METHOD = "0001";
    public static final String EVENT_TAKE_PICTURE_TIMER = "0002";
    public static final String EVENT_TAKE_PICTURE_RESOLUTION = "0003";
    public static final String EVENT_TAKE_PICTURE_FILTER_EFFECT = "0004";
    public static final String EVENT_TAKE_PICTURE_EMOJI_MODE = "0005";
    public static final String EVENT_TAKE_PICTURE_EMOJI_TYPE = "0006";
    public static final String EVENT_TAKE_PICTURE_PRELOAD_CHARACTER = "0007";
    public static final String EVENT_TAKE_PICTURE_VERTICAL_OR_HORIZONTAL = "0009";

    /**
     * Draw mode and motion sound settings use "9090" and "9092", apart from the 91xx setting IDs.
     */
    public static final String EVENT_SETTING_MOTION_SOUND = "9092";
    public static final String EVENT_SETTING_DRAW_MODE = "9090";


    /**
     * Private so the class cannot be instantiated; it is used only through its static members.
     */
    private SamsungAnalyticsLogIdMap() {
    }

    /**
     * Returns the string to append to a screen or event ID for the current fold state, or "" when
     * no fold postfix applies. The checks run in a fixed order, and the first match wins.
     */
    public static String getFoldFeaturePostfix(Context context, int foldFeatureMode) {
        // Checked first, so on the cover display "_CO" is returned and foldFeatureMode is ignored.
        if (FoldUtil.isSubDisplay(context)) {
            return COVER_SCREEN_POSTFIX;
        } else if (FoldUtil.isCaptureAndViewSupported(context)) {
            // 1: capture and view, 2: flex mode
            switch (foldFeatureMode) {
                // Any mode other than capture-view or flex mode returns "" here and does not go on
                // to the table-mode check below.
                case CameraFlexStateManager.CAPTURE_VIEW:
                    return CAPTURE_AND_VIEW_POSTFIX;
                case CameraFlexStateManager.FLEX_MODE:
                    return FLEX_MODE_POSTFIX;
                default:
                    return "";
            }
        } else {
            // Only reached on devices without capture-and-view support; there, table mode adds
            // "_S2", and the code falls through to "" otherwise.
            if (FoldUtil.isTableMode()) {
                return HALF_FOLD_POSTFIX;
            }
        }
        return "";
    }

    /**
     * Maps a recording time in milliseconds to a bucket code from "0" to "11", each bucket
     * including its upper bound in whole seconds.
     */
    public static String getDetailByRecordingTime(long currentRecordingTime) {
        // The cast is applied before the division, and integer division drops the remainder, so
        // 3999 ms becomes 3 seconds and 15999 ms becomes 15.
        int seconds = (int) currentRecordingTime / 1000;
        String returnDetail;
        // Worked cases: 3000 ms gives 3 seconds and "0"; 4000 ms gives 4 seconds and "1"; 16000 ms
        // gives 16 seconds and "2". Zero or negative input also gives "0".
        if (seconds <= 3) {
            returnDetail = RECORDING_TIME_0S_TO_3S;
        } else if (seconds <= 15) {
            returnDetail = RECORDING_TIME_3S_TO_15S;
        } else if (seconds <= 30) {
            returnDetail = RECORDING_TIME_15S_TO_30S;
        } else if (seconds <= 45) {
            returnDetail = RECORDING_TIME_30S_TO_45S;
        } else if (seconds <= 60) {
            returnDetail = RECORDING_TIME_45S_TO_60S;
        } else if (seconds <= 120) {
            returnDetail = RECORDING_TIME_1M_TO_2M;
        } else if (seconds <= 180) {
            returnDetail = RECORDING_TIME_2M_TO_3M;
        } else if (seconds <= 300) {
            returnDetail = RECORDING_TIME_3M_TO_5M;
        } else if (seconds <= 600) {
            returnDetail = RECORDING_TIME_5M_TO_10M;
        } else if (seconds <= 1800) {
            returnDetail = RECORDING_TIME_10M_TO_30M;
        } else if (seconds <= 3600) {
            returnDetail = RECORDING_TIME_30M_TO_1H;
        } else {
            // Reached only for more than 3600 whole seconds, that is from 3,601,000 ms up.
            returnDetail = RECORDING_TIME_OVER_1H;
        }
        return returnDetail;
    }

    /**
     * Builds the preview screen ID for the current AR emoji mode and camera facing, then appends
     * the fold postfix for folderFeatureMode.
     */
    public static String getScreenIdByArEmojiMode(Context context, int arEmojiMode, boolean isFrontCamera, int folderFeatureMode) {
        // Fallback when arEmojiMode matches none of the cases below, so an unknown mode still
        // yields the front mask preview ID "901" plus the postfix.
        String pageInfo = SCREEN_MASK_PREVIEW_FRONT;
        switch (arEmojiMode) {
            case CameraSettings.MODE_MASK:
                pageInfo = isFrontCamera ? SCREEN_MASK_PREVIEW_FRONT : SCREEN_MASK_PREVIEW_REAR;
                break;
            case CameraSettings.MODE_SCENE:
                pageInfo = isFrontCamera ? SCREEN_SCENE_PREVIEW_FRONT : SCREEN_SCENE_PREVIEW_REAR;
                break;
            case CameraSettings.MODE_PLAY:
                pageInfo = SCREEN_PLAY_PREVIEW_REAR;
                break;
            case CameraSettings.MODE_MIRROR:
                pageInfo = isFrontCamera ? SCREEN_MIRROR_PREVIEW_FRONT : SCREEN_MIRROR_PREVIEW_REAR;
                break;
        }

        // Example: scene mode on the rear camera gives "907"; on the cover display this becomes
        // "907_CO", and in flex mode on a device with capture-and-view support it becomes
        // "907_FX".
        return pageInfo + SamsungAnalyticsLogIdMap.getFoldFeaturePostfix(context, folderFeatureMode);
    }

    /**
     * Returns the camera setting keys in their declared order.
     */
    public static CameraSettings.Key[] getStatusPreferenceKeyArray() {
        // The same array instance is returned on every call, so writing into it changes what every
        // later caller receives.
        return statusPreferenceKeys;
    }

    /**
     * Returns the five emoji count preference keys as Strings, despite the method name, in their
     * declared order.
     */
    public static String[] getStatusPreferenceKeyArrayIntegerType() {
        // As with the other getter, this returns the shared array itself, so changes to its
        // elements are seen by all later callers.
        return myEmojiCountPreferenceKeys;

    }
}
