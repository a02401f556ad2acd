/*
 * Exposes device capabilities as static constants, most of them copied from RuntimeFeature fields
 * or method results when the class is first initialized. Each value is read only once, so later
 * changes in RuntimeFeature are not seen through these constants. Four values are fixed literals,
 * and SUPPORT_DISPLAY_CUTOUT_ANIMATION is derived from another constant. The class cannot be
 * instantiated from outside.
 */
package com.samsung.android.camera.feature;

import java.util.Map;

public class Feature {

    /**
     * A field set from a non-constant expression like this is not a compile-time constant. Callers
     * therefore read it at run time, and touching any such field triggers Feature's
     * initialization.
     */
    public static final boolean MICRO_SD_SLOT = RuntimeFeature.microSdSlot;
    public static final boolean SUPPORT_CONTINUOUS_AF = RuntimeFeature.continuousAf;
    public static final boolean DEVICE_TABLET = RuntimeFeature.tablet;
    public static final boolean DEVICE_FOLDABLE_TYPE_FOLD = RuntimeFeature.foldFold;
    public static final boolean DEVICE_FOLDABLE_TYPE_FLIP = RuntimeFeature.foldFlip;
    public static final int FRONT_CAMERA_LENS_ORIENTATION = RuntimeFeature.frontLensOrientation;
    /**
     * Being final fixes only this reference, not the entries of the map RuntimeFeature supplies.
     */
    public static final Map<String, String> DISPLAY_CUTOUT_ANIMATION_INFO = RuntimeFeature.cutoutAnimationInfo;
    /**
     * True for any non-null map, including an empty one; only a null map turns the feature off.
     */
    public static final boolean SUPPORT_DISPLAY_CUTOUT_ANIMATION =
            DISPLAY_CUTOUT_ANIMATION_INFO != null;
    public static final boolean SUPPORT_UNDER_DISPLAY_CAMERA = RuntimeFeature.underDisplayCamera;
    public static final boolean SUPPORT_FLEX_MODE = RuntimeFeature.foldable;
    public static final boolean SUPPORT_TENT_MODE = RuntimeFeature.halfFolded;
    public static final boolean SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW = RuntimeFeature.fold;
    public static final String FULL_PREVIEW_RATIO_ICON = RuntimeFeature.fullPreviewRatioIcon;
    public static final boolean SUPPORT_SUB_SCREEN_PRESENTATION = RuntimeFeature.subScreenPresentation;
    public static final boolean SUPPORT_SUB_SCREEN_PREVIEW_FOR_FLIP_DEVICE =
            RuntimeFeature.flipSubScreenPresentation;
    public static final boolean SUPPORT_SUB_SCREEN_PREVIEW_FOR_FOLD_DEVICE =
            RuntimeFeature.foldSubScreenPresentation;
    public static final int DEFAULT_MAIN_SMALLEST_SCREEN_WIDTH_DP =
            RuntimeFeature.mainSmallestWidthDp;
    public static final int DEFAULT_SUB_SMALLEST_SCREEN_WIDTH_DP =
            RuntimeFeature.subSmallestWidthDp;
    /**
     * These four literal ints are compile-time constants, so the compiler copies their values into
     * the classes that use them. Changing one requires rebuilding those callers, and reading one
     * does not initialize Feature.
     */
    public static final int MAX_PREVIEW_FPS = 30;
    public static final int CAMERA_PREVIEW_FPS_MIN = 10;
    public static final int FRONT_CAMERA_PREVIEW_FPS_MIN = 7;
    public static final int CAMERA_RECORDING_VIDEO_FPS_NORMAL = 30;
    /**
     * Unlike the fixed 30 above, the front camera's normal recording rate comes from
     * RuntimeFeature at run time.
     */
    public static final int CAMERA_RECORDING_VIDEO_FPS_NORMAL_FRONT =
            RuntimeFeature.frontFpsNormal;

    public static final boolean SUPPORT_LOGICAL_CAMERA = RuntimeFeature.logicalCamera;
    public static final String CAMERA_WIDE_ID = RuntimeFeature.wideCamId;
    public static final boolean SUPPORT_SUB_DISPLAY_FRONT_CAMERA = RuntimeFeature.subDisplayFrontCamera;

    public static final String FACE_LANDMARK_LIBRARY_VERSION = RuntimeFeature.faceLandmarkLib;

    public static final boolean SUPPORT_MODE_SCENE = RuntimeFeature.humanTrackingFace;
    public static final boolean SUPPORT_MODE_MASK = RuntimeFeature.faceTracking;
    public static final boolean SUPPORT_MODE_MIRROR = RuntimeFeature.bodyTracking;
    public static final boolean SUPPORT_MODE_PLAY = RuntimeFeature.bodyTrackingEnabled;

    public static final boolean SUPPORT_HAND = RuntimeFeature.handTracking;
    public static final int SUPPORT_MULTI_AVATAR_MAX_NUM = RuntimeFeature.maxAvatarFaceNum;
    public static final boolean SUPPORT_MULTI_AVATAR = RuntimeFeature.multiFaceAvatar;
    public static final boolean SUPPORT_HIGH_PERFORMANCE_FILTER = RuntimeFeature.bodyTrackingSupported;
    public static final boolean SUPPORT_LEGACY_FILTER = RuntimeFeature.versionFilterBelow6;
    public static final int MAX_SAVING_TASK_QUEUE_SIZE_FOR_MMC = RuntimeFeature.maxSavingTaskQueueSize;
    public static final int CONFIG_DVFS_CPU_MIN_CLOCK = RuntimeFeature.dvfsMinClockBodyTracking;
    public static final boolean LIMITATION_VIDEO_RECORDING_DURING_SMARTVIEW = RuntimeFeature.bodyTrackingUnsupported;
    public static final boolean ENABLE_SHUTTER_SOUND_MENU = RuntimeFeature.shutterSoundMenu;
    public static final boolean REPLACE_SAMSUNG_CLOUD_AS_SAMSUNG_ACCOUNT = RuntimeFeature.samsungCloudMenuDisabled;

    public static final String MAIN_FULL_PREVIEW_SIZE = RuntimeFeature.mainFullPreviewSize;
    public static final String SUB_FULL_PREVIEW_SIZE = RuntimeFeature.subFullPreviewSize;
    public static final boolean SUPPORT_VOICE_COMMAND = RuntimeFeature.supportVoiceCommand;
    public static final boolean UNPACK_BINARY = RuntimeFeature.unpackSupported;
    public static final boolean SUPPORT_CREATE_AREMOJI_FROM_ATTACH_CAMERA = RuntimeFeature.jdmDevice;
    public static final boolean SUPPORT_SCALE_UP_ANIMATION_FOR_QUICKVIEW = RuntimeFeature.surfaceTransition3d;
    public static final boolean SUPPORT_PRO_RAW_ONLY_PICTURE_FORMAT = RuntimeFeature.proRgbConversion;

    /**
     * Each RuntimeFeature method here is called once, during class initialization, and its result
     * is cached in the field.
     */
    public static final boolean COUNTRY_CHINA = RuntimeFeature.isChina();
    public static final boolean COUNTRY_JAPAN = RuntimeFeature.isJapan();
    public static final boolean COUNTRY_KOREA = RuntimeFeature.isKorea();

    public static final boolean SUPPORT_CALL_BG = RuntimeFeature.isCallBgProviderEnabled();
    public static final boolean SUPPORT_LOCKSCREEN_BG = RuntimeFeature.hasVideoWallpaper();

    /**
     * Private and empty, so no other class can create an instance and the class serves only as a
     * holder of constants.
     */
    private Feature() {
    }
}
