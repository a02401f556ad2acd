/*
 * Gathers the app's shared fixed values in one interface: package and component names for explicit
 * intents, intent actions and extra keys, editor mode strings, preference keys, request and result
 * codes, file and directory names, and numeric settings such as time spans and screen aspect
 * ratios. Every field of an interface is implicitly public, static and final, so callers read each
 * one as Constants.NAME or inherit it by implementing the interface. The String and primitive
 * fields set from constant expressions are inlined into the classes that read them, so changing a
 * value needs those classes rebuilt. URI_AUTHORITY is the one field built at run time, by
 * Uri.parse when the interface is first initialised.
 */
package com.samsung.android.aremoji.common;

import android.net.Uri;

public interface Constants {
    String PACKAGE_NAME_AR_EMOJI = "com.samsung.android.aremoji";
    String INTENT_EXTRA_VALUE_INTERNAL = "internal";

    String ACTIVITY_CLASS_NAME_GALLERY3D = "com.sec.android.gallery3d.app.GalleryActivity";
    String PACKAGE_NAME_GALLERY3D = "com.sec.android.gallery3d";
    /**
     * Holds the same key string as KEY_VIDEO_MAKER_FROM, so a value put under either name is read
     * back under the other.
     */
    String INTENT_EXTRA_NAME_FROM = "from";

    /**
     * The class name sits under a different Java package than PACKAGE_NAME_AR_EMOJI_EDITOR; an
     * explicit component needs both strings, the package to find the app and the full class name
     * to find the activity inside it.
     */
    String ACTIVITY_CLASS_NAME_AR_EMOJI_EDITOR = "com.samsung.android.aremoji.editor.EditorMediatorActivity";
    String PACKAGE_NAME_AR_EMOJI_EDITOR = "com.samsung.android.aremojieditor";
    String ACTIVITY_CLASS_NAME_DRESS_MAKER = "com.samsung.android.aremoji.dressmaker.DressMakerActivity";
    String ACTIVITY_CLASS_NAME_AR_EMOJI = "com.samsung.android.aremoji.camera.Camera";
    String ACTIVITY_CLASS_NAME_PROFILE = "com.samsung.android.aremoji.home.profile.ProfileActivity";
    String ACTIVITY_CLASS_NAME_SUGGESTION = "com.samsung.android.aremoji.camera.SuggestionActivity";
    String ACTIVITY_CLASS_NAME_LEGACY_EMOJI_DELETE = "com.samsung.android.aremoji.camera.LegacyEmojiDeleteActivity";
    String PACKAGE_NAME_SCLOUD = "com.samsung.android.scloud";

    /**
     * A negative value that no real duration can take, so a check for -1 can tell "no limit" apart
     * from any actual time span.
     */
    int UNLIMITED_RECORDING_TIME = -1;
    int ONE_SECOND_IN_MILLIS = 1000;
    int SECONDS_IN_A_MINUTE = 60;
    /**
     * Works out to 60 * 60 = 3600 seconds.
     */
    int SECONDS_IN_AN_HOUR = SECONDS_IN_A_MINUTE * 60;
    /**
     * Works out to 3600 * 1000 = 3,600,000, which still fits in an int.
     */
    int MILLISECONDS_IN_AN_HOUR = SECONDS_IN_AN_HOUR * 1000;
    /**
     * Matches ONE_SECOND_IN_MILLIS, so the default tick fires once per second.
     */
    int DURATION_RECORDING_DEFAULT_TICK_INTERVAL = 1000;
    String FILEPROVIDER_AUTHORITIES = "com.samsung.android.aremoji.fileprovider";

    Uri URI_AUTHORITY = Uri.parse("content://com.samsung.android.aremoji.provider");
    String EDITOR_MODE_SUGGEST = "SUGGEST";
    String EDITOR_MODE_EDIT = "EDIT";
    String EDITOR_MODE_CREATE = "CREATE";
    /**
     * Lowercase, unlike the other editor modes, so a case-sensitive compare against "PIC" will not
     * match it.
     */
    String EDITOR_MODE_CREATE_BY_PIC = "pic";
    String EDITOR_MODE_DUPLICATE = "DUPLICATE";
    String EDITOR_REQUEST_ASSET_PACKAGE = "EDITOR_REQUEST_ASSET_PACKAGE";
    String EDITOR_REQUEST_ASSET_COLOR = "EDITOR_REQUEST_ASSET_COLOR";
    // In CREATE mode, if the editor mode is changed : CREATE_BY_PIC, MY_EMOJI, OTHER
    String EDITOR_REQUEST_CREATE_BY = "EDITOR_REQUEST_CREATE_BY";
    // In CREATE mode, if the editor mode is CREATE_BY_PIC, Get the suggestion result as a file path
    String EDITOR_REQUEST_SUGGEST = "EDITOR_REQUEST_SUGGEST";
    // In CREATE mode, if the editor mode is CREATE_BY_PIC, Get the suggestion background image path
    String EDITOR_REQUEST_SUGGEST_BG_TEMPLATE = "EDITOR_REQUEST_SUGGEST_BG_TEMPLATE";
    // In CREATE mode, if the editor mode is CREATE_BY_PIC, check if STICKER_GENERATION is skip or not.
    String EDITOR_STICKER_GENERATION = "STICKER_GENERATION";
    // In CREATE mode, if the editor mode is CREATE_BY_PIC, and this value is SKIP, STICKER_GENERATION is cancel.
    String EDITOR_STICKER_GENERATION_VALUE_SKIP = "SKIP";
    // In CREATE mode, editor request this extra(CATEGORY) to get category ID.
    String EDITOR_REQUEST_CATEGORY = "EDITOR_REQUEST_CATEGORY";
    String EDITOR_REQUEST_MODE = "EDITOR_REQUEST_MODE";

    String SA_INTENT_ACTION = "com.msc.action.samsungaccount.REQUEST_SERVICE";
    String SA_INTENT_PACKAGE_NAME = "com.osp.app.signin";
    String SA_INTENT_CLASS_NAME = "com.msc.sa.service.RequestService";

    String PREF_KEY_SAMSUNG_ACCOUNT_CC = "pref_key_samsung_account_cc";
    String PREF_KEY_SAMSUNG_ACCOUNT_CC_TIME = "pref_key_samsung_account_cc_time";
    /**
     * The d suffix makes each division floating point; 4 / 3 in int arithmetic would give 1, while
     * 4 / 3d gives about 1.3333.
     */
    double ASPECT_RATIO_1_1 = 1 / 1d;
    double ASPECT_RATIO_4_3 = 4 / 3d;
    double ASPECT_RATIO_5_4 = 5 / 4d;
    double ASPECT_RATIO_6_5 = 6 / 5d;
    double ASPECT_RATIO_16_10 = 16 / 10d;
    double ASPECT_RATIO_16_9 = 16 / 9d;
    /**
     * Decimal ratios such as 18.5 / 9d, about 2.0556, are not exact in binary, so matching a
     * measured width/height ratio needs a tolerance rather than ==.
     */
    double ASPECT_RATIO_18DOT5_9 = 18.5 / 9d;
    double ASPECT_RATIO_19_9 = 19 / 9d;
    double ASPECT_RATIO_19DOT3_9 = 19.3 / 9d;
    double ASPECT_RATIO_20_9 = 20 / 9d;
    double ASPECT_RATIO_21_9 = 21 / 9d;
    double ASPECT_RATIO_22_9 = 22 / 9d;
    double ASPECT_RATIO_23_9 = 23 / 9d;
    double ASPECT_RATIO_24DOT5_9 = 24.5 / 9d;
    double ASPECT_RATIO_25_9 = 25 / 9d;
    /**
     * Works out to 4.2 / 3 = 1.4, which lies between ASPECT_RATIO_5_4 (1.25) and
     * ASPECT_RATIO_16_10 (1.6).
     */
    double ASPECT_RATIO_4DOT2_3 = 4.2 / 3d;
    //SA POPUP
    String PREF_KEY_JUST_IN_TIPS_DRAWING_GUIDE_FIRST_ENTER = "pref_drawing_guide_tips_first_enter";
    String PREF_KEY_CREATE_EMOJI_POPUP_GUIDE_FIRST_ENTER = "pref_create_emoji_popup_guide_first_enter";
    String PREF_KEY_MULTI_AVATAR_POPUP_GUIDE_FIRST_RECOG = "pref_multi_avatar_popup_guide_first_recog";
    String PREF_KEY_TAKE_PICTURE_POPUP_GUIDE_FIRST_ENTER = "pref_take_picture_popup_guide_first_enter";
    String PREF_KEY_USING_DRAWING_PATH = "pref_using_drawing_path";

    /**
     * A count of 3.
     */
    int LIMIT_COUNT_OF_PATH_DRAWING_POPUP = 3;
    String AR_EMOJI_SHORTCUT_ACTIVITY_NAME = "com.samsung.android.aremoji.camera.ShortcutActivity";
    String HOME_SHORTCUT_ACTIVITY_NAME = "com.samsung.android.aremoji.home.ShortcutActivity";
    String KEY_LAUNCH_SETTING_ACTIVITY = "key_launch_setting";
    String PERMISSION_GALAXY_WEARABLE_PLUGIN = "com.samsung.android.app.watchmanager.permission.GALAXY_WEARABLE_PLUGIN";
    String BIXBY_VOICE_PACKAGE = "com.samsung.android.bixby.agent";
    String KEY_CREATE_MY_EMOJI_FACE_DETECTED = "face_detected";
    String KEY_MY_EMOJI_PACKAGE_ID = "packageid";
    String EXTRA_FRAGMENT_ARG_KEY = ":settings:fragment_args_key";
    String PACKAGE_NAME_MY_EMOJI_STICKER = "com.sec.android.mimage.avatarstickers";
    String ACTIVITY_CLASS_NAME_MY_EMOJI_STICKER = "com.sec.android.mimage.avatarstickers.activity.AESActivity";
    String AES_KEY_UPDATE_STICKER = "key_update_sticker";
    String AES_KEY_AVATAR_ID = "key_avatar_id";
    String AES_KEY_CUSTOM_STICKER = "key_custom_sticker";
    String ACTIVITY_CLASS_NAME_STUDIO_TUTORIAL = "com.samsung.android.aremoji.home.StudioTutorialActivity";
    String STICKER_GLTF_FILE_NAME = "model.gltf";
    String STICKER_JSON_FILE_NAME = "sticker.json";
    String STICKER_JSON_COMPONENT_LIST_TAG = "componentList";
    String STICKER_JSON_CATEGORY_TAG = "category";
    String STICKER_JSON_VERSION_TAG = "version";
    String STICKER_JSON_CATEGORY_VALUE = "3D_avatar";
    String AUTHORITY = "com.samsung.android.aremoji.provider";
    /**
     * The two sticker type strings differ only by the trailing 2, so a startsWith("TypeD") test
     * would match both; only exact equality tells them apart.
     */
    String STICKER_TYPE_MY_EMOJI = "TypeD2";
    String STICKER_TYPE_CHARACTER = "TypeD";

    String MODEL_FILE_URL = "MODEL_FILE_URL";
    String STICKER_PREF_FILE_NAME = "avatarPref.json";
    String KEY_SKIP_MYEMOJI_STICKER = "skip_myemoji_sticker";

    String CURRENT_MY_EMOJI = "current_my_emoji";
    String PREF_KEY_MY_EMOJI_COUNT = "pref_my_emoji_count";
    String PREF_KEY_MY_EMOJI_COUNT_BOY = "pref_my_emoji_count_boy";
    String PREF_KEY_MY_EMOJI_COUNT_GIRL = "pref_my_emoji_count_girl";
    String PREF_KEY_MY_EMOJI_COUNT_WOMAN = "pref_my_emoji_count_woman";
    String PREF_KEY_MY_EMOJI_COUNT_MAN = "pref_my_emoji_count_man";
    String PREF_KEY_SELECTED_MY_EMOJI = "pref_selected_my_emoji";

    /**
     * Both path pieces carry a separator at each end, unlike the file name constants nearby, which
     * carry none.
     */
    String PATH_STICKER_3D_AVATAR = "/3D_avatar_0/";
    String PATH_STICKER_ASSETS = "/assets/";

    /**
     * The lowercase string "none" is a value of its own, distinct from a null or empty body type.
     */
    String MY_EMOJI_BODY_TYPE_NONE = "none";
    String MY_EMOJI_BODY_TYPE_BOY = "kid_male";
    String MY_EMOJI_BODY_TYPE_GIRL = "kid_female";
    String MY_EMOJI_BODY_TYPE_MAN = "male";
    String MY_EMOJI_BODY_TYPE_WOMAN = "female";
    String INTENT_KEY_BODY_TYPE = "INTENT_KEY_BODY_TYPE";
    String INTENT_KEY_PATTERN_ID = "INTENT_KEY_PATTERN_ID";
    String INTENT_KEY_CONTENT_ID = "INTENT_KEY_CONTENT_ID";
    String INTENT_KEY_CONTENT_PACKAGE = "INTENT_KEY_CONTENT_PACKAGE";
    String CAPTURE_VIEW_REPOSITORY_LIST = "capture_view_repository_list";
    String RECYCLER_VIEW_PAYLOAD_CHECKBOX = "checkBox";
    String RECYCLER_VIEW_PAYLOAD_SELECTED = "selected";
    /**
     * The request codes 1 to 14 below are listed out of numeric order but each value is used once,
     * so a result handler can tell every request apart.
     */
    int REQUEST_CODE_MYEMOJI_MAKER = 1;
    int REQUEST_CODE_MYEMOJI_MAKER_EDITOR = 2;
    int REQUEST_CODE_HOME_MYEMOJI_EDITOR = 4;
    int REQUEST_CODE_HOME_MYEMOJI_LIST = 3;
    int REQUEST_CODE_HOME_DRESS_MAKER = 7;
    int REQUEST_CODE_HOME_MYEMOJI_SUGGESTION = 5;
    int REQUEST_CODE_HOME_MYEMOJI_SUGGESTION_PICKER = 6;
    int REQUEST_CODE_HOME_TUTORIAL = 8;
    int REQUEST_CODE_TUTORIAL_MYEMOJI_MAKER = 9;
    int REQUEST_CODE_SUGGESTION = 10;
    int REQUEST_CODE_VIDEO_MAKER = 11;
    int REQUEST_CODE_EMOJI_LIST_PICKER = 12;
    int REQUEST_CODE_VIDEO_MAKER_NATIVE_APP = 13;
    int REQUEST_CODE_EMOJI_EMPTY_IN_PROFILE = 14;
    /**
     * Custom result codes start at 3000, well clear of the platform's RESULT_OK (-1),
     * RESULT_CANCELED (0) and RESULT_FIRST_USER (1).
     */
    int RESULT_CODE_RETURN_TO_CAMERA_FROM_BIXBY = 3000;
    int RESULT_CODE_DELETE_ALL_EMOJIS = 3001;
    int RESULT_CODE_MAKER_RESELECT_IMAGE = 3002;
    int RESULT_CODE_MAKER_REATTACH_IMAGE = 3003;
    int RESULT_CODE_PICKER_RETURN_URI = 3004;

    /**
     * Caps the count at 20.
     */
    int MY_EMOJI_MAX_COUNT = 20;

    //database related  constants
    int MINIMUM_DB_VERSION_FOR_MY_EMOJI_SUPPORT = 11;
    /**
     * Character support needs one schema version later than My Emoji support, 12 against 11.
     */
    int MINIMUM_DB_VERSION_FOR_CHARACTER_SUPPORT = 12;

    //shortcuts
    int SHORTCUT_CAMERA = 0;
    /**
     * Shortcut ids run 0 to 5 without gaps, starting with SHORTCUT_CAMERA.
     */
    int SHORTCUT_DESIGNER = 1;
    int SHORTCUT_STICKER = 2;
    int SHORTCUT_PROFILE = 3;
    int SHORTCUT_WATCH = 4;
    int SHORTCUT_COVERSCREEN = 5;
    /**
     * These request codes in the 2000s do not clash with each other, with 1 to 14 above, or with
     * 2000, 2001 and 2035 further down.
     */
    int REQUEST_CODE_SELECT_PICTURE_FROM_GALLERY_PICKER = 2100;
    int REQUEST_CODE_PERMISSION = 2200;
    int REQUEST_CODE_SELECT_BACKGROUND_FROM_GALLERY_PICKER = 2400;
    int REQUEST_CODE_MYEMOJI_MAKER_FROM_ATTACH_CAMERA = 2500;
    int REQUEST_CODE_MYEMOJI_EDITOR = 2300;

    //suggestion
    String PREF_KEY_OLD_VERSION_CHARACTER = "pref_old_version_character";
    String PREF_KEY_OLD_VERSION_MY_EMOJI = "pref_old_version_my_emoji";
    String EMOJI_MAKER_CALL_SUGGESTION_INTENT_EXTRA_KEY = "from-camera";
    String EMOJI_MAKER_DIR_NAME = "emoji";

    //dance animation intent extra
    int DANCE_RETURN_URI = 0;
    /**
     * Dance ids run 0 to 3 without gaps, starting with DANCE_RETURN_URI.
     */
    int DANCE_CUSTOM = 1;
    int DANCE_CALL = 2;
    int DANCE_LOCK_SCREEN = 3;

    String CREATE_MODE_MYEMOJI = "myemoji";

    /**
     * The gender values are not in declaration order: none is 0, male 1, female 2 and kid 3.
     */
    int GENDER_FEMALE = 2;
    int GENDER_NONE = 0;
    int GENDER_MALE = 1;
    int GENDER_KID = 3;

    String CROP_IMAGE_TEMP_FILE_NAME = "crop_image.jpg";
    //background
    String CROP_IMAGE_TEMP_FILE_NAME_FOR_BACKGROUND = "background_crop_image.jpg";
    String CAPTURED_IMAGE_NAME = "selfie.jpg";
    String KEY_MESSAGE_CAPTURED_IMAGE_PATH = "key_captured_image_path";
    String KEY_MESSAGE_CAPTURED_REVIEW_IMAGE_PATH = "key_captured_review_image_path";
    String KEY_MESSAGE_EMOJI_SUCCESS = "key_message_emoji_success";

    //request code for open setting button
    int REQUEST_CODE_CHECK_SETTINGS = 2035;
    /**
     * Orientation values are degrees; reverse landscape is -90 rather than 270, so a rotation
     * given in the range 0 to 359 has to be mapped before it is compared with these.
     */
    int REVERSE_PORTRAIT = 180;
    int PORTRAIT = 0;
    int REVERSE_LANDSCAPE = -90;
    int LANDSCAPE = 90;

    // swipe directions
    int DIRECTION_DOWN = 1;
    /**
     * Directions start at 1, so 0 is never a valid direction.
     */
    int DIRECTION_UP = 2;
    int DIRECTION_LEFT = 3;
    int DIRECTION_RIGHT = 4;
    /**
     * Zen Mode
     */
    String ZEN_MODE = "zen_mode";
    /**
     * Only two states of the zen_mode setting are named here, 0 for off and 2 for no exceptions; 1
     * has no constant.
     */
    int ZEN_MODE_OFF = 0;
    int ZEN_MODE_NO_EXCEPTIONS = 2;

    //network
    String PREF_KEY_REGISTER_STATUS_LOGGING = "pref_register_status_logging";
    String CLIENT_ID = "YOUR_CLIENT_ID";
    String SERVICE_CLASS_NAME_BACKEND_SERVICE = "com.samsung.android.aremoji.network.BackendServiceImpl";

    String ACTION_EDITOR_LAUNCH_MODEL = "com.samsung.android.aremoji.editor.intent.ACTION_EDITOR_LAUNCH_MODEL";
    String ACTION_DRESS_MAKER_LAUNCH_MODEL = "com.samsung.android.aremoji.editor.intent.ACTION_DRESS_MAKER_LAUNCH_MODEL";
    String INTENT_ACTION_VOLUME_STATE_CHANGED = "android.os.storage.action.VOLUME_STATE_CHANGED";
    String INTENT_EXTRA_KEY_VOLUME_STATE = "android.os.storage.extra.VOLUME_STATE";
    /**
     * The state numbers read from the VOLUME_STATE extra have gaps; values between them have no
     * constant here.
     */
    int MEDIA_UNMOUNTED = 0;
    int MEDIA_MOUNTED = 2;
    int MEDIA_EJECTING = 5;
    int MEDIA_REMOVED = 7;
    int UID_DEFAULT_USER = 0;

    // tutorial
    String INTENT_KEY_TUTORIAL_CONTENTS = "tutorial_contents";
    /**
     * Tutorial content ids run 0 to 5 without gaps.
     */
    int TUTORIAL_CONTENT_EMOJI_STUDIO_PROFILE_MAKER = 0;
    int TUTORIAL_CONTENT_EMOJI_STUDIO_VIDEO_MAKER = 1;
    int TUTORIAL_CONTENT_EMOJI_EDITOR_LATEST_LOOKS = 2;
    int TUTORIAL_CONTENT_EMOJI_EDITOR_DRESS_MAKER = 3;
    int TUTORIAL_CONTENT_EMOJI_STICKER_MULTI_AVATAR = 4;
    int TUTORIAL_CONTENT_EMOJI_STICKER_FACE_TRACKING = 5;

    /**
     * These modes are the strings "1" to "5", not ints, so they must be compared with equals on
     * the extra's string value.
     */
    String INTENT_EXTRA_MODE_SCENE = "1";
    String INTENT_EXTRA_MODE_MASK = "2";
    String INTENT_EXTRA_MODE_MIRROR = "3";
    String INTENT_EXTRA_MODE_PLAY = "4";
    String INTENT_EXTRA_MODE_MASK_WITH_FILTER_PANEL = "5";

    // type
    String STICKER_TRACKING_TYPE_HUMAN = "sticker_human";

    //All overlays are located in this path
    String PATH_STICKER_OVERLAY = "/data/overlays/sticker/";
    /**
     * PRE_UID ends with a separator and POST_UID begins with one, so joining PRE_UID, a user id
     * and POST_UID with nothing between them yields single separators; with UID_DEFAULT_USER 0 the
     * result starts "/data/user/0/".
     */
    String PATH_STICKER_PRE_UID = "/data/user/";
    String PATH_STICKER_POST_UID = "/com.samsung.android.stickercenter/files/";
    String INTENT_EXTRA_KEY_SELECTED_SUGGESTION_FILE = "selected_suggestion_file";
    String INTENT_KEY_SELECTED_MY_EMOJI = "selected_my_emoji";
    String INTENT_KEY_START_FROM_TIPS = "from_tips";
    /**
     * 24 * 3600 is 86,400 in int arithmetic; the long cast makes the final multiply by 1000 long,
     * giving 86,400,000 ms.
     */
    long SA_CHECK_INTERVAL = 24 * SECONDS_IN_AN_HOUR * (long) ONE_SECOND_IN_MILLIS; // 24 hours
    String SA_CC_RESULT_NONE = "NONE";
    String SA_CC_RESULT_FAIL = "FAIL";
    /**
     * Banner result codes run 0 to 2; network failure is 0 and server failure is 2.
     */
    int STUDIO_BANNER_NETWORK_CONNECT_FAIL = 0;
    int STUDIO_BANNER_SERVER_SUCCESS = 1;
    int STUDIO_BANNER_SERVER_FAIL = 2;
    int FACE_INFO_INDEX_OFFSET = 20;
    String FACE_ATTRIBUTE_DAT_NAME = "face_attribute.dat";
    String SUGGEST_ZIP_FILE = "suggest.zip";
    String PREF_KEY_DOWNLOADED_CONTENTS_COUNT = "downloaded_contents_count";
    String KEY_REFRESH_NEW_PACKAGE_INSTALLED = "key_refresh_new_package_installed";
    /**
     * These directory names have no leading separator, so they are relative and must be joined to
     * a storage root; several contain spaces.
     */
    String DIRECTORY_AR_EMOJI_CAMERA = "DCIM/AR Emoji camera";
    String DIRECTORY_AR_EMOJI = "DCIM/AR Emoji";
    String DIRECTORY_AR_DOODLE = "DCIM/AR Doodle";
    String DIRECTORY_DECO_PIC = "DCIM/Deco Pic";
    String DIRECTORY_BIXBY_VISION = "DCIM/Bixby Vision";
    String DIRECTORY_CAMERA = "DCIM/Camera";

    String INTENT_ACTION_STOP_VOICE_NOTE = "com.sec.android.app.voicenote.rec_save";
    String INTENT_ACTION_STOP_VOICE_RECORDER = "com.sec.android.app.voicerecorder.rec_save";
    String INTENT_ACTION_STOP_VOICE_NOTE_PERMISSION = "com.sec.android.app.voicenote.Controller";

    String KEY_TABLE_MODE_IMAGE_CIRCLE_RADIUS = "table_mode_image_circle_radius";
    String KEY_TABLE_MODE_IMAGE_CIRCLE_CENTER_Y = "table_mode_image_circle_center_y";

    String DEAD_ZONE_V2_COMMAND = "0.69%,3.61%,5.07%,3.61%";
    String CAMERAFACING_FRONT = "front";
    // Intent extra settings keys
    String SETTING_AR_EMOJI_MODE = "ar_emoji_mode";
    String CAPSULE_ID = "viv.arEmojiApp";
    String SETTING_BACKGROUND_OPTION = "background_option";
    String SETTING_BACKGROUND_ID = "background_id";
    String SETTING_FILTER_ID = "filter_id";
    String SETTING_FILTER_INTENSITY = "filter_intensity";
    String SETTING_CAMERA_FACING = "camera_facing";
    String SETTING_REAR_SELFIE = "rear_selfie";
    String SETTING_STICKER_SOUND_MODE = "sticker_sound_mode";

    int NOTIFY_NO_DELAY = 0x8000;

    int TIME_OUT_OVERHEAT_FINISH = 5000;

    String KEY_VIDEO_MAKER_FROM = "from";
    String KEY_LAUNCH_CREATE_MODE = "key_launch_maker_mode";
    String WATCH_PACKAGE_SHARED_USER_ID = "com.samsung.accessory.wmanager";

    String WATCH_FACE_INTENT_ACTION = "com.samsung.android.aremoji.set_as_watchface";
    String PREF_KEY_UDC_LIMITATION_GUIDE_COUNT = "pref_udc_limitation_guide_count";
    int LIMIT_COUNT_OF_UDC_LIMITATION_GUIDE = 3;
    String PREF_KEY_APP_UPDATE_BADGE_ENABLED = "pref_app_update_badge_enabled";
    String PREF_KEY_NETWORK_PERMISSION_ENABLED = "pref_network_permission_enabled";
    String INTENT_KEY_SUGGESTION_DEFAULT_BG = "suggestion_default_bg";
    /**
     * The same 86,400,000 ms span as SA_CHECK_INTERVAL, worked out the same way.
     */
    long APP_UPDATE_CHECK_INTERVAL = 24 * SECONDS_IN_AN_HOUR * (long) ONE_SECOND_IN_MILLIS; // 24 hours
    String INTENT_EXTRA_APP_FORCED_UPDATE_REQUIRED = "app_forced_update_required";
    String PREF_KEY_RECENT_APP_UPDATE_CHECK_TIME = "pref_recent_app_update_check_time";
    String PREF_KEY_PLAY_POPUP_GUIDE_COUNT = "pref_play_popup_guide_count";
    String CROP_IMAGE_TEMP_FILE_NAME_FOR_VIDEO_MAKER_BACKGROUND = "video_maker_background_crop_image.jpg";
    /* Update interval for FLP*/
    long UPDATE_INTERVAL_IN_MILLISECONDS = 10000L;
    /* The fastest update interval */
    long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000L;
    /**
     * Request codes 2000 and 2001 do not clash with 2035 or the other codes in this interface.
     */
    int REQUEST_CODE_MORE_SETTING = 2000;
    int REQUEST_CODE_LOCATION_PERMISSION = 2001;

    String KEY_MESSAGE_FROM_GALLERY_PICKER = "key_message_from_gallery_picker";
    String INTENT_KEY_VIDEO_MAKER_LINK_TYPE = "video_maker_link_type";

    String SEM_MDNIE_SERVICE = "mDNIe";
    String PREF_KEY_LAST_APP_VERSION_FROM_STUB = "pref_key_last_app_version_from_stub";

    String PREF_KEY_SELECTED_STICKER_INFO = "selected_sticker_info";
    String PREF_KEY_MINI_MOTION_COUNT = "pref_mini_motion_count";

    int SEP_2802 = 2802;

    int DEFAULT_SMALLEST_SCREEN_WIDTH_DP = 360;

    String PREF_KEY_SAMSUNG_CLOUD_SMART_TIPS_CHECKED = "pref_key_samsung_cloud_smart_tips_checked";

    int CC_REQUEST_ID = 100;

    String PERFORMANCE_TAG = "ARCameraPerformance";

    /**
     * 33 ms per frame is about 1000 / 33 ≈ 30 frames per second.
     */
    int PER_FRAME_TIME = 33;

    String PREF_KEY_CREATE_VIDEO_LATEST_VIDEO_DATE = "pref_key_create_video_latest_video_date";
    String PREF_KEY_CREATE_VIDEO_NEW_BADGE_IS_CHECKED = "pref_key_create_video_new_badge_is_checked";
    String PREF_KEY_CREATE_VIDEO_NEW_BADGE_CHECKED_DATE = "pref_key_create_video_new_badge_checked_date";
    String INTENT_KEY_VIDEO_MAKER_DEFAULT_BG = "video_maker_default_bg";

}
