package com.samsung.android.camera.feature;

import java.util.Map;

/**
 * Every constant is copied once, when this class is first initialized. Whatever RuntimeFeature
 * holds at that moment stays fixed for the rest of the process, even if RuntimeFeature changes
 * later. So any loading RuntimeFeature depends on must finish before Feature is first touched.
 */
public class Feature {

    public static final boolean MICRO_SD_SLOT = RuntimeFeature.MICRO_SD_SLOT;
    public static final boolean SUPPORT_CONTINUOUS_AF = RuntimeFeature.SUPPORT_CONTINUOUS_AF;
    public static final boolean DEVICE_TABLET = RuntimeFeature.DEVICE_TABLET;
    public static final boolean DEVICE_FOLDABLE_TYPE_FOLD = RuntimeFeature.DEVICE_FOLDABLE_TYPE_FOLD;
    public static final boolean DEVICE_FOLDABLE_TYPE_FLIP = RuntimeFeature.DEVICE_FOLDABLE_TYPE_FLIP;
    public static final int FRONT_CAMERA_LENS_ORIENTATION = RuntimeFeature.FRONT_CAMERA_LENS_ORIENTATION;
    public static final Map<String, String> DISPLAY_CUTOUT_ANIMATION_INFO = RuntimeFeature.DISPLAY_CUTOUT_ANIMATION_INFO;
    /**
     * Support depends only on whether the info map exists, not on its contents. An empty map still
     * counts as supported.
     */
    public static final boolean SUPPORT_DISPLAY_CUTOUT_ANIMATION =
            DISPLAY_CUTOUT_ANIMATION_INFO != null;
    public static final boolean SUPPORT_UNDER_DISPLAY_CAMERA = RuntimeFeature.SUPPORT_UNDER_DISPLAY_CAMERA;
    public static final boolean SUPPORT_FLEX_MODE = RuntimeFeature.SUPPORT_FLEX_MODE;
    public static final boolean SUPPORT_TENT_MODE = RuntimeFeature.SUPPORT_TENT_MODE;
    public static final boolean SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW = RuntimeFeature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW;
    public static final String FULL_PREVIEW_RATIO_ICON = RuntimeFeature.FULL_PREVIEW_RATIO_ICON;
    public static final boolean SUPPORT_SUB_SCREEN_PRESENTATION = RuntimeFeature.SUPPORT_SUB_SCREEN_PRESENTATION;
    public static final boolean SUPPORT_SUB_SCREEN_PREVIEW_FOR_FLIP_DEVICE =
            RuntimeFeature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FLIP_DEVICE;
    public static final boolean SUPPORT_SUB_SCREEN_PREVIEW_FOR_FOLD_DEVICE =
            RuntimeFeature.SUPPORT_SUB_SCREEN_PREVIEW_FOR_FOLD_DEVICE;
    public static final int DEFAULT_MAIN_SMALLEST_SCREEN_WIDTH_DP =
            RuntimeFeature.DEFAULT_MAIN_SMALLEST_SCREEN_WIDTH_DP;
    public static final int DEFAULT_SUB_SMALLEST_SCREEN_WIDTH_DP =
            RuntimeFeature.DEFAULT_SUB_SMALLEST_SCREEN_WIDTH_DP;
    /**
     * The fixed rates below are the same on every device; the others come from RuntimeFeature. The
     * front camera's preview minimum (7) is lower than the general minimum (10).
     */
    public static final int MAX_PREVIEW_FPS = 30;
    public static final int CAMERA_PREVIEW_FPS_MIN = 10;
    public static final int FRONT_CAMERA_PREVIEW_FPS_MIN = 7;
    public static final int CAMERA_RECORDING_VIDEO_FPS_NORMAL = 30;
    /**
     * The front camera's normal recording rate is device-dependent, while the general one above is
     * fixed at 30.
     */
    public static final int CAMERA_RECORDING_VIDEO_FPS_NORMAL_FRONT =
            RuntimeFeature.CAMERA_RECORDING_VIDEO_FPS_NORMAL_FRONT;

    public static final boolean SUPPORT_LOGICAL_CAMERA = RuntimeFeature.SUPPORT_LOGICAL_CAMERA;
    public static final String CAMERA_WIDE_ID = RuntimeFeature.CAMERA_WIDE_ID;
    public static final boolean SUPPORT_SUB_DISPLAY_FRONT_CAMERA = RuntimeFeature.SUPPORT_SUB_DISPLAY_FRONT_CAMERA;

    public static final String FACE_LANDMARK_LIBRARY_VERSION = RuntimeFeature.FACE_LANDMARK_LIBRARY_VERSION;

    public static final boolean SUPPORT_MODE_SCENE = RuntimeFeature.SUPPORT_MODE_SCENE;
    public static final boolean SUPPORT_MODE_MASK = RuntimeFeature.SUPPORT_MODE_MASK;
    public static final boolean SUPPORT_MODE_MIRROR = RuntimeFeature.SUPPORT_MODE_MIRROR;
    public static final boolean SUPPORT_MODE_PLAY = RuntimeFeature.SUPPORT_MODE_PLAY;

    public static final boolean SUPPORT_HAND = RuntimeFeature.SUPPORT_HAND;
    public static final int SUPPORT_MULTI_AVATAR_MAX_NUM = RuntimeFeature.SUPPORT_MULTI_AVATAR_MAX_NUM;
    public static final boolean SUPPORT_MULTI_AVATAR = RuntimeFeature.SUPPORT_MULTI_AVATAR;
    public static final boolean SUPPORT_HIGH_PERFORMANCE_FILTER = RuntimeFeature.SUPPORT_HIGH_PERFORMANCE_FILTER;
    public static final boolean SUPPORT_LEGACY_FILTER = RuntimeFeature.SUPPORT_LEGACY_FILTER;
    public static final int MAX_SAVING_TASK_QUEUE_SIZE_FOR_MMC = RuntimeFeature.MAX_SAVING_TASK_QUEUE_SIZE_FOR_MMC;
    public static final int CONFIG_DVFS_CPU_MIN_CLOCK = RuntimeFeature.CONFIG_DVFS_CPU_MIN_CLOCK;
    public static final boolean LIMITATION_VIDEO_RECORDING_DURING_SMARTVIEW = RuntimeFeature.LIMITATION_VIDEO_RECORDING_DURING_SMARTVIEW;
    public static final boolean ENABLE_SHUTTER_SOUND_MENU = RuntimeFeature.ENABLE_SHUTTER_SOUND_MENU;
    public static final boolean REPLACE_SAMSUNG_CLOUD_AS_SAMSUNG_ACCOUNT = RuntimeFeature.REPLACE_SAMSUNG_CLOUD_AS_SAMSUNG_ACCOUNT;

    public static final String MAIN_FULL_PREVIEW_SIZE = RuntimeFeature.MAIN_FULL_PREVIEW_SIZE;
    public static final String SUB_FULL_PREVIEW_SIZE = RuntimeFeature.SUB_FULL_PREVIEW_SIZE;
    public static final boolean SUPPORT_VOICE_COMMAND = RuntimeFeature.SUPPORT_VOICE_COMMAND;
    public static final boolean UNPACK_BINARY = RuntimeFeature.UNPACK_BINARY;
    public static final boolean SUPPORT_CREATE_AREMOJI_FROM_ATTACH_CAMERA = RuntimeFeature.SUPPORT_CREATE_AREMOJI_FROM_ATTACH_CAMERA;
    public static final boolean SUPPORT_SCALE_UP_ANIMATION_FOR_QUICKVIEW = RuntimeFeature.SUPPORT_SCALE_UP_ANIMATION_FOR_QUICKVIEW;
    public static final boolean SUPPORT_PRO_RAW_ONLY_PICTURE_FORMAT = RuntimeFeature.SUPPORT_PRO_RAW_ONLY_PICTURE_FORMAT;

    /**
     * These methods are called once, during class initialization. Later changes are not reflected.
     */
    public static final boolean COUNTRY_CHINA = RuntimeFeature.isChina();
    public static final boolean COUNTRY_JAPAN = RuntimeFeature.isJapan();
    public static final boolean COUNTRY_KOREA = RuntimeFeature.isKorea();

    public static final boolean SUPPORT_CALL_BG = RuntimeFeature.isCallBgProviderEnabled();
    public static final boolean SUPPORT_LOCKSCREEN_BG = RuntimeFeature.hasVideoWallpaper();

    /**
     * Holds constants only; never instantiated.
     */
    private Feature() {
    }
}
