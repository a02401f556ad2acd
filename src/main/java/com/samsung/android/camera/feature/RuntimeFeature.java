/*
 * Works out the camera's device capabilities as static final flags, computed once when the class
 * is initialized. The values come from Samsung floating and CSC feature stores, the package
 * manager and FeatureLoader. Fields initialize in textual order, so each source field must sit
 * above the first field that reads it. The tracking flags come from a vendor library table that is
 * parsed on first use. The region checks read a country code that is cached on first use.
 */
package com.samsung.android.camera.feature;

import android.content.pm.PackageManager;
import android.os.SemSystemProperties;
import android.util.Log;
import android.util.Pair;

import com.samsung.android.feature.SemCscFeature;
import com.samsung.android.feature.SemFloatingFeature;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class RuntimeFeature {
    private static final SemFloatingFeature floatingFeature = SemFloatingFeature.getInstance();
    private static final SemCscFeature cscFeature = SemCscFeature.getInstance();
    /**
     * Runs during class initialization, so FeatureLoader.getContext() must already return a usable
     * context before any member of this class is first touched.
     */
    private static final PackageManager packageManager = FeatureLoader.getContext().getPackageManager();
    static final boolean microSdSlot = FeatureLoader.getBooleanFeature("MICRO_SD_SLOT", true);

    static final boolean continuousAf = FeatureLoader.getBooleanFeature("SUPPORT_CONTINUOUS_AF", true);

    static final boolean tablet = packageManager.hasSystemFeature("com.samsung.feature.device_category_tablet");
    static final boolean foldFold = floatingFeature.getBoolean("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_FOLDABLE_TYPE_FOLD");
    static final boolean foldFlip = floatingFeature.getBoolean("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_FOLDABLE_TYPE_FLIP");
    static final int frontLensOrientation = FeatureLoader.getIntFeature("FRONT_CAMERA_LENS_ORIENTATION", 1);
    static final Map<String, String> cutoutAnimationInfo = FeatureLoader.getMapFeature("DISPLAY_CUTOUT_ANIMATION_INFO", null);
    static final boolean underDisplayCamera = FeatureLoader.getBooleanFeature("SUPPORT_UNDER_DISPLAY_CAMERA", false);

    /**
     * A device of either foldable type counts as foldable, but the half-folded mode is honoured
     * only on the fold type.
     */
    static final boolean foldable = foldFold || foldFlip;
    static final boolean halfFolded = foldFold && floatingFeature.getBoolean("SEC_FLOATING_FEATURE_FRAMEWORK_SUPPORT_HALF_FOLDED_MODE");
    static final boolean fold = foldFold;

    static final String fullPreviewRatioIcon = FeatureLoader.getStringFeature("FULL_PREVIEW_RATIO_ICON", "full");
    static final boolean subScreenPresentation = FeatureLoader.getBooleanFeature("SUPPORT_SUB_SCREEN_PRESENTATION", false);
    /**
     * The sub-screen presentation setting is split by foldable type, so both flags stay false on a
     * device that is not foldable, whatever the setting says.
     */
    static final boolean flipSubScreenPresentation = foldFlip && subScreenPresentation;
    static final boolean foldSubScreenPresentation = foldFold && subScreenPresentation;

    static final int mainSmallestWidthDp = FeatureLoader.getIntFeature("DEFAULT_MAIN_SMALLEST_SCREEN_WIDTH_DP", 589);
    static final int subSmallestWidthDp = FeatureLoader.getIntFeature("DEFAULT_SUB_SMALLEST_SCREEN_WIDTH_DP", 320);

    static final int frontFpsNormal = FeatureLoader.getIntFeature("CAMERA_RECORDING_VIDEO_FPS_NORMAL_FRONT", 30);
    static final boolean logicalCamera = floatingFeature.getBoolean("SEC_FLOATING_FEATURE_CAMERA_SUPPORT_LOGICAL_CAMERA");
    static final String wideCamId = floatingFeature.getString("SEC_FLOATING_FEATURE_CAMERA_CONFIG_CAMID_WIDE");
    static final boolean subDisplayFrontCamera = FeatureLoader.getBooleanFeature("SUPPORT_SUB_DISPLAY_FRONT_CAMERA", false);
    /**
     * The first call here builds the vendor library table during static initialization; an entry
     * "face_landmark.a.b" yields "b", and an absent key yields null.
     */
    static final String faceLandmarkLib = vendorLibValue("face_landmark");
    /**
     * Face tracking follows from body tracking, which follows from hand tracking, so a device
     * listing only human_tracking_hand reports all three as true.
     */
    static final boolean humanTrackingFace = hasFaceTracking();
    static final boolean faceTracking = hasFaceTracking();
    static final boolean bodyTracking = hasBodyTracking();
    static final boolean bodyTrackingEnabled = bodyTracking;
    static final boolean handTracking = hasHandTracking();
    /**
     * An empty setting falls back to "1"; a setting of "3" gives 3, and multiFaceAvatar becomes
     * true when face tracking is present. Non-numeric text would throw NumberFormatException out
     * of class initialization.
     */
    static final int maxAvatarFaceNum = Integer.parseInt(!floatingFeature.getString("SEC_FLOATING_FEATURE_CAMERA_CONFIG_AVATAR_MAX_FACE_NUM").equals("") ? floatingFeature.getString("SEC_FLOATING_FEATURE_CAMERA_CONFIG_AVATAR_MAX_FACE_NUM") : "1");
    static final boolean multiFaceAvatar = faceTracking && maxAvatarFaceNum > 1;
    static final boolean bodyTrackingSupported = bodyTracking;
    /**
     * An empty provider version is read as 0, so the flag is true; a value of "6" or higher makes
     * it false.
     */
    static final boolean versionFilterBelow6 = Integer.parseInt(!floatingFeature.getString("SEC_FLOATING_FEATURE_CAMERA_CONFIG_VERSION_FILTER_PROVIDER").equals("") ? floatingFeature.getString("SEC_FLOATING_FEATURE_CAMERA_CONFIG_VERSION_FILTER_PROVIDER") : "0") < 6;
    static final int maxSavingTaskQueueSize = FeatureLoader.getIntFeature("MAX_SAVING_TASK_QUEUE_SIZE_FOR_MMC", 3);
    static final int dvfsMinClockBodyTracking = FeatureLoader.getIntFeature("CONFIG_DVFS_CPU_MIN_CLOCK_DURING_BODY_TRACKING", 0);
    static final boolean bodyTrackingUnsupported = !hasBodyTracking();
    static final boolean shutterSoundMenu = cscFeature.getBoolean("CscFeature_Camera_ShutterSoundMenu");
    static final boolean samsungCloudMenuDisabled = cscFeature.getString("CscFeature_Common_ConfigSamsungCloudVariation","").contains("DisablingSamsungCloudMenu");

    static final String mainFullPreviewSize = FeatureLoader.getStringFeature("MAIN_FULL_PREVIEW_SIZE", "");
    static final String subFullPreviewSize = FeatureLoader.getStringFeature("SUB_FULL_PREVIEW_SIZE", "");
    static final boolean supportVoiceCommand = FeatureLoader.getBooleanFeature("SUPPORT_VOICE_COMMAND", true);

    static final boolean unpackSupported = floatingFeature.getBoolean("SEC_FLOATING_FEATURE_COMMON_SUPPORT_UNPACK");
    static final boolean jdmDevice = "jdm".equals(floatingFeature.getString("SEC_FLOATING_FEATURE_COMMON_CONFIG_DEVICE_MANUFACTURING_TYPE"));

    static final boolean surfaceTransition3d = floatingFeature.getBoolean("SEC_FLOATING_FEATURE_GRAPHICS_SUPPORT_3D_SURFACE_TRANSITION_FLAG");

    static final boolean proRgbConversion = floatingFeature.getBoolean("SEC_FLOATING_FEATURE_CAMERA_SUPPORT_PRO_RGB_CONVERSION");

    private static String countryCode;

    /**
     * Reads the system country code once, upper-cases it with the default locale, and reuses that
     * value on every later region check.
     */
    private static String countryCode() {
        if (countryCode == null) {
            countryCode = SemSystemProperties.getCountryCode().toUpperCase(Locale.getDefault());
        }
        return countryCode;
    }

    private static HashMap<String, Pair<String, String>> vendorLibInfo;

    // Entries have the form "key.first.second"; shorter entries are skipped.
    private static HashMap<String, Pair<String, String>> vendorLibInfo() {
        if (vendorLibInfo == null) {
            vendorLibInfo = new HashMap<>();
            // Entries are comma separated. Each is split on a literal dot, which is escaped
            // because split takes a regex. "human_tracking.x.y" maps to Pair(x, y), while "a.b"
            // has too few parts and is dropped. A repeated key keeps its last entry.
            String[] vendorLibsList = floatingFeature.getString("SEC_FLOATING_FEATURE_CAMERA_CONFIG_VENDOR_LIB_INFO").split(",");
            for (String vendor : vendorLibsList) {
                Log.d("RuntimeFeature", "Load information of libraries : " + vendor);
                String[] rowInfo = vendor.split("\\.");
                if (rowInfo.length >= 3) {
                    vendorLibInfo.put(rowInfo[0], Pair.create(rowInfo[1], rowInfo[2]));
                }
            }
        }
        return vendorLibInfo;
    }

    private static String vendorLibValue(String vendor) {
        // Only the second part after the key is returned; the first part is parsed but not read
        // here.
        if (vendorLibInfo().get(vendor) != null) {
            return vendorLibInfo().get(vendor).second;
        } else {
            return null;
        }
    }

    static boolean isCallBgProviderEnabled() {
        try {
            // Returns the enabled flag from ApplicationInfo, so an installed but disabled package
            // gives false. A package that is not installed also gives false, through the catch
            // below. This flags overload of getApplicationInfo needs API level 33 or later.
            return packageManager.getApplicationInfo("com.samsung.android.callbgprovider", PackageManager.ApplicationInfoFlags.of(0)).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("RuntimeFeature", "callbgprovider could not find ");
            return false;
        }
    }

    static boolean hasVideoWallpaper() {
        String wallpaperStyleList = floatingFeature.getString("SEC_FLOATING_FEATURE_LOCKSCREEN_CONFIG_WALLPAPER_STYLE");
        // Guards against a null setting before looking for "VIDEO" anywhere in the style list.
        return wallpaperStyleList != null && wallpaperStyleList.contains("VIDEO");
    }

    /**
     * Only static members are used, so no instance is ever created.
     */
    private RuntimeFeature() {
    }

    private static boolean hasBodyTracking() {
        return hasHandTracking() || hasVendorLib("human_tracking");
    }

    static boolean isChina() {
        return "CHINA".equals(countryCode());
    }

    private static boolean hasFaceTracking() {
        return hasBodyTracking() || hasVendorLib("human_tracking_face");
    }

    private static boolean hasHandTracking() {
        return hasVendorLib("human_tracking_hand");
    }

    static boolean isJapan() {
        // Japan matches either the full name or the two-letter code, whereas China and Korea match
        // only their full names.
        return "JAPAN".equals(countryCode()) || "JP".equals(countryCode());
    }

    static boolean isKorea() {
        return "KOREA".equals(countryCode());
    }

    /**
     * Tests only whether the key is present; the parsed parts are ignored.
     */
    private static boolean hasVendorLib(String vendor) {
        return vendorLibInfo().get(vendor) != null;
    }
}
