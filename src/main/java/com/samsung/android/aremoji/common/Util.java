/*
 * Static helpers that query the device (display modes, network, telephony, accessibility, package
 * state, user and system settings), read JSON into objects, build Intents for the gallery picker
 * and the app store, and pick a camera preview size. Nearly every method stands alone and takes a
 * Context when it needs system services or preferences. Two chains exist: getOptimalPreviewSize
 * calls getDisplayModeSize to get its target height, and both store deep links go through
 * openGalaxyAppsProductDetail, which builds its source parameter with getAppLabel and
 * createLocalizedContext. The only shared state is the DEBUG flag, read once when the class loads.
 */
package com.samsung.android.aremoji.common;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SemSystemProperties;
import android.os.UserHandle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.samsung.android.aremoji.BuildConfig;
import com.samsung.android.aremoji.R;
import com.samsung.android.camera.feature.Feature;
import com.samsung.android.compat.SemCompat;
import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.knox.SemPersonaManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Holds no instance state; the private constructor keeps it from being created.
 */
public class Util {

    /**
     * Evaluated once at class load from the system's product-dev flag, so it cannot change while
     * the process runs.
     */
    public static final boolean DEBUG = SemCompat.semIsProductDev();

    /**
     * Returns the non-localized label when labelRes is 0; otherwise it resolves the label in a
     * US-locale context, so the result does not follow the device language.
     */
    private static String getAppLabel(Context context) {
        final ApplicationInfo appInfo = context.getApplicationInfo();
        final int labelRes = appInfo.labelRes;
        return labelRes == 0 ? appInfo.nonLocalizedLabel.toString()
                : createLocalizedContext(context, Locale.US).getString(labelRes);
    }

    private static Context createLocalizedContext(Context context, Locale locale) {
        // The configuration is copied before setLocale so the context's own resources keep their
        // locale; only the new context uses the override.
        final Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Returns the size with physical height as width and physical width as height, e.g. a
     * 1080x2340 physical mode gives Size(2340, 1080).
     */
    private static Size getDisplayModeSize(Context context) {
        final Display display = ((WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay();
        final Display.Mode originMode = display.getMode();
        List<Size> targetModeList = new ArrayList<>();
        for (Display.Mode mode : display.getSupportedModes()) {
            // Keeps only modes shorter than the current one that also have the same refresh rate.
            if (originMode.getPhysicalHeight() > mode.getPhysicalHeight()) {
                if (originMode.getRefreshRate() == mode.getRefreshRate()) {
                    targetModeList.add(new Size(mode.getPhysicalHeight(), mode.getPhysicalWidth()));
                }
            }
        }
        // A lower mode is returned only when at least two were collected; with zero or one match
        // the current mode's size is used.
        if (targetModeList.size() > 1) {
            // return the first lower resolution mode
            return targetModeList.get(0);
        }
        return new Size(originMode.getPhysicalHeight(), originMode.getPhysicalWidth());
    }

    /**
     * With download true the link carries fsOrigin=self and fsUpdateType=ond; with false it
     * carries fsOrigin=stubUpdateCheck and fsUpdateType=self.
     */
    private static void openGalaxyAppsProductDetail(Context context, String uid, boolean download) {
        final Intent intent = new Intent();
        intent.setData(Uri.parse("samsungapps://ProductDetail/").buildUpon()
                .appendPath(uid)
                .appendQueryParameter("source", getAppLabel(context))
                .appendQueryParameter("fsOrigin", download ? "self" : "stubUpdateCheck")
                .appendQueryParameter("fsUpdateType", download ? "ond" : "self")
                .build());
        intent.putExtra("type", "cover");
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("CommonUtil", "Galaxy store : Activity is not found");
            Toast.makeText(context, R.string.activity_not_found_exception, Toast.LENGTH_SHORT).show();
        }
    }

    public static String getApplicationLabel(Context context, String packageName) {
        // Stays empty when the package is not installed, so callers get "" rather than null.
        String appName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName,
                    PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA));
            CharSequence chars = packageManager.getApplicationLabel(info);
            appName = (chars != null) ? chars.toString() : "";
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CommonUtil", "getApplicationLabel, Could not find " + packageName);
        }
        return appName;
    }

    public static String getCropImageTempFilePath(Context context, String imageName) {
        File directory = new File(context.getFilesDir(), Constants.EMOJI_MAKER_DIR_NAME);

        // mkdirs also creates missing parents; an empty string is returned when the directory
        // cannot be made, so callers must check for it before using the path.
        if (!directory.exists() && !directory.mkdirs()) {
            Log.e("CommonUtil", "getCropImageTempFilePath: directory was not created");
            return "";
        }

        return new File(directory, imageName).getAbsolutePath();
    }

    /**
     * Get current time in milliseconds of current time zone
     * @return current time in milliseconds
     */
    public static long getCurrentTimeInMillis() {
        // A new calendar starts at the current instant, and getTimeInMillis returns that instant
        // as epoch milliseconds.
        return new GregorianCalendar().getTimeInMillis();
    }

    public static Size getFullPreviewSize(Context context) {
        // The preview size string comes from the sub-display feature value when FoldUtil reports
        // the sub display, and from the main one otherwise.
        String fullPreviewSizeString = FoldUtil.isSubDisplay(context) ?
                Feature.SUB_FULL_PREVIEW_SIZE : Feature.MAIN_FULL_PREVIEW_SIZE;
        if (fullPreviewSizeString.equals("")) {
            Log.v("CommonUtil", "There's no defined full preview size");
            return null;
        }
        // For example "1920x1080" splits into ["1920", "1080"] and gives Size(1920, 1080); a value
        // that does not split into two integers throws.
        String[] sliceValues = fullPreviewSizeString.split("x");
        // format : {w}x{h}
        return new Size(Integer.parseInt(sliceValues[0]), Integer.parseInt(sliceValues[1]));
    }

    public static Intent getLaunchGalleryPickerWithCropIntent(Context context, String filePath,
                                                              boolean cropToScreenSize, boolean contactPhoto) {
        // The intent is restricted to the gallery package and asks it to pick, crop and write the
        // result to filePath.
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setPackage(Constants.PACKAGE_NAME_GALLERY3D);
        intent.setType("image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(filePath));
        intent.putExtra("unable-pick-private-file", true);
        intent.putExtra("support-crop-gif", false);
        intent.putExtra("crop", true);
        intent.putExtra("set-as-image", true);
        // With cropToScreenSize the aspect extras are the screen's pixel width and height, e.g.
        // 1080 and 2340; otherwise the crop is square.
        if (cropToScreenSize) {
            intent.putExtra("aspectX", ScreenUtil.getScreenWidthPixels(context));
            intent.putExtra("aspectY", ScreenUtil.getScreenHeightPixels(context));
        } else {
            // Set 1:1 cropping as default
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        if (contactPhoto) {
            intent.putExtra("set-as-contactphoto", true);
        }

        // Putting the output URI in ClipData as well makes the read and write grant flags apply to
        // it, so the gallery can write to the output file.
        intent.setClipData(ClipData.newRawUri("output", Uri.parse(filePath)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    public static String getMcc(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String networkOperator = tm.getNetworkOperator();
        Log.v("CommonUtil", "getMcc - networkOperator : " + networkOperator);
        // The first three characters of the network operator string are taken, e.g. "45005" gives
        // "450"; a string shorter than 3 characters, or null, gives null.
        if (networkOperator != null && networkOperator.length() >= 3) {
            if (networkOperator.length() == 3) {
                return networkOperator;
            }
            return networkOperator.substring(0, 3);
        }
        return null;
    }

    public static String getMnc(Context context) {
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        final String networkOperator = tm.getNetworkOperator();
        Log.v("CommonUtil", "getMnc - networkOperator : " + networkOperator);
        // Everything after the first three characters is returned, e.g. "45005" gives "05"; a
        // string of exactly three characters gives "".
        if (networkOperator != null && networkOperator.length() >= 3) {
            try {
                return networkOperator.substring(3);
            } catch (IndexOutOfBoundsException e) {
                Log.e("CommonUtil", "getMnc - IndexOutOfBoundsException : " + e);
            }
        }
        return null;
    }

    /**
     * Reads a JSON asset into an object of the given type; null when the asset cannot be read.
     */
    public static <T> T getObjectFromAssetFile(Context context, String path, Class<T> type) {
        // The reader is closed by try-with-resources; only IOException is caught, so malformed
        // JSON reaches the caller as Gson's runtime exception.
        try (Reader reader = new InputStreamReader(context.getAssets().open(path), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, type);
        } catch (IOException e) {
            Log.e("CommonUtil", "getObjectFromAssetFile - IOException : " + e);
            return null;
        }
    }

    /**
     * Reads a JSON file into an object of the given type; null when the file cannot be read.
     */
    public static <T> T getObjectFromFile(String path, Class<T> type) {
        // Same pattern as the asset reader, but opens the path on the file system.
        try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, type);
        } catch (IOException e) {
            Log.e("CommonUtil", "getObjectFromFile - IOException : " + e);
            return null;
        }
    }

    /**
     * Picks from choices the size whose height is nearest the display's shorter side, first among
     * sizes matching aspectRatio, then among all sizes; null choices give null, and an empty list
     * also ends with null.
     */
    public static Size getOptimalPreviewSize(Context context,
                                             List<Size> choices, double aspectRatio) {
        if (choices == null) {
            return null;
        }
        final Size displayModeSize = getDisplayModeSize(context);
        // With a display mode of Size(2340, 1080) the target height is 1080.
        int optimalHeight = Math.min(displayModeSize.getHeight(), displayModeSize.getWidth());
        if (optimalHeight <= 0) {
            optimalHeight = displayModeSize.getHeight();
        }
        double minDiff = Double.MAX_VALUE;
        Size optimalSize = null;
        for (Size size : choices) {
            double ratio = (double) size.getWidth() / size.getHeight();
            // Find preview size which has same ratio
            if (Math.abs(ratio - aspectRatio) > 0.02) {
                continue;
            }
            // The strict less-than keeps the first of equally close sizes, so choice order breaks
            // ties.
            if (Math.abs(size.getHeight() - optimalHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.getHeight() - optimalHeight);
            }
        }

        // The second pass ignores aspect ratio and compares heights only.
        if (optimalSize == null) {
            // If haven't found preview size that has exact same aspect ratio,
            // relax the condition and find the preview size only using height size
            Log.w("CommonUtil", "No preview size match the aspect ratio");
            minDiff = Double.MAX_VALUE;
            for (Size size : choices) {
                if (Math.abs(size.getHeight() - optimalHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.getHeight() - optimalHeight);
                }
            }
        }
        return optimalSize;
    }

    @SuppressLint("WrongConstant")
    public static boolean isAFWMode(Context context) {
        // The owner user returns false before the persona service is queried.
        if (Util.isOwner()) {
            return false;
        }
        SemPersonaManager manager = (SemPersonaManager) context.getSystemService(
                "persona");
        // True only when the container type reported by the persona manager equals 3.
        return 3 == manager
                .getCurrentContainerType();
    }

    @SuppressLint("WrongConstant")
    public static boolean isDesktopMode(Context context) {
        SemDesktopModeManager dexManager = (SemDesktopModeManager)
                context.getApplicationContext()
                        .getSystemService("desktopmode");
        // A missing desktop mode service gives false; otherwise the state's enabled field must
        // equal 4.
        return dexManager != null && dexManager.getDesktopModeState().enabled == 4;
    }

    public static boolean isForcedUpdateRequired(Context context) {
        // The version code string must parse as an int, or parseInt throws.
        final int currentAppVersion = Integer.parseInt(
                AppsStubUtil.getVersionCode(context, context.getPackageName()));
        // If no version from the stub was saved, the default is the current version, so the next
        // check finds no update needed.
        final int lastAppVersion = SharedPreferencesHelper.loadPreferences(
                context, Constants.PREF_KEY_LAST_APP_VERSION_FROM_STUB, currentAppVersion);
        // Once the app is at or above the last known version, the update badge preference is
        // cleared before returning.
        if (currentAppVersion >= lastAppVersion) {
            // Clear the update badge
            SharedPreferencesHelper.savePreferences(context,
                    Constants.PREF_KEY_APP_UPDATE_BADGE_ENABLED, false);
            return false;
        }
        // Only when a newer version is known does the version helper decide whether the update is
        // forced.
        return StandardVersionHelper.isForcedUpdateRequired(currentAppVersion, lastAppVersion);
    }

    /**
     * Whether the device sales code is one of PAP, FOP or LDU
     * @return true if the sales code matches
     */
    public static boolean isLDUModel() {
        final String SALES_CODE_PAP = "PAP";
        final String SALES_CODE_FOP = "FOP";
        final String SALES_CODE_LDU = "LDU";

        // Matching is exact and case-sensitive against the three codes above; an empty or missing
        // property gives false.
        final String salesCode = SemSystemProperties.get("ro.csc.sales_code");
        Log.d("CommonUtil", "salesCode  = " + salesCode);
        if (SALES_CODE_PAP.equals(salesCode)
                || SALES_CODE_FOP.equals(salesCode) || SALES_CODE_LDU.equals(salesCode)) {
            return true;
        }
        return false;
    }

    /**
     * A network that is still connecting also counts as available; a missing manager or no active
     * network gives false.
     */
    public static boolean isNetworkConnectionAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isConnectedOrConnecting();
            }
        }
        return false;
    }

    public static boolean isNetworkPermissionEnabled(Context context) {
        // When the China feature flag is off this is always true; when it is on, the saved
        // preference decides, with false if none was saved.
        final boolean enabled = !Feature.COUNTRY_CHINA || SharedPreferencesHelper.loadPreferences(
                context, Constants.PREF_KEY_NETWORK_PERMISSION_ENABLED, false);
        Log.d("CommonUtil", "isNetworkPermissionEnabled : " + enabled);
        return enabled;
    }

    public static boolean isPkgEnabled(Context context, String pkgName) {
        try {
            int state = context.getPackageManager().getApplicationEnabledSetting(pkgName);
            // Default and explicitly enabled states both count as enabled; only the two disabled
            // states give false.
            if (PackageManager.COMPONENT_ENABLED_STATE_DISABLED == state
                    || PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER == state) {
                Log.v("CommonUtil", pkgName + " is disabled");
                return false;
            } else {
                Log.v("CommonUtil", pkgName + " is enabled");
                return true;
            }
        } catch (IllegalArgumentException e) {
            Log.e("CommonUtil", pkgName + " is not installed");
        }
        return false;
    }

    public static boolean isPkgExist(Context context, String pkgName) {
        try {
            // Flags of 0 ask only for basic package info; existence is all that is checked.
            context.getPackageManager().getPackageInfo(pkgName,
                    PackageManager.PackageInfoFlags.of(0L));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CommonUtil", "Could not find " + pkgName);
            return false;
        }
        return true;
    }

    public static boolean isSamsungManagerVersionSupported(Context context) {
        // Minimum supported version code of Samsung Manager
        final long NEED_VERSION = 170001000L;
        boolean supported = false;

        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo("com.samsung.android.voc", PackageManager.PackageInfoFlags.of(0L));
            // The package's long version code must be at least NEED_VERSION; a package that is not
            // installed leaves supported false.
            if (info.getLongVersionCode() >= NEED_VERSION) {
                supported = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed.
        }
        return supported;
    }

    public static boolean isScreenReaderActive(Context context) {
        final String COMPONENT_NAME_ACCESSIBILITY = "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService";
        final String COMPONENT_NAME_SEC_APP_TALKBACK = "com.samsung.android.app.talkback/com.samsung.android.app.talkback.TalkBackService";
        final char COMPONENT_NAME_SEPARATOR = ':';
        final TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(COMPONENT_NAME_SEPARATOR);
        if (context == null) {
            return false;
        }

        // The setting holds enabled services as a colon-separated list of flattened component
        // names; null is read as empty, which gives false.
        final String enabledServicesSetting = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        String reticleTalkBackPkgName = "com.google.android.marvin.talkback";
        boolean reticleTalkbackOn = false;
        boolean galaxyTalkBackOn = false;

        // Find component name.
        mStringColonSplitter.setString(enabledServicesSetting == null ? "" : enabledServicesSetting);
        while (mStringColonSplitter.hasNext()) {
            final String componentNameString = mStringColonSplitter.next();
            // Entries that do not unflatten to a component are skipped.
            final ComponentName enabledService = ComponentName.unflattenFromString(componentNameString);
            if (enabledService != null) {
                // A service counts only if its package matches and the full setting string also
                // contains that package's complete service component name.
                if (reticleTalkBackPkgName.equals(enabledService.getPackageName()) && enabledServicesSetting.contains(COMPONENT_NAME_ACCESSIBILITY)) {
                    reticleTalkbackOn = true;
                } else if ("com.samsung.android.app.talkback".equals(enabledService.getPackageName()) && enabledServicesSetting.contains(COMPONENT_NAME_SEC_APP_TALKBACK)) {
                    galaxyTalkBackOn = true;
                }
            }
        }
        return (reticleTalkbackOn || galaxyTalkBackOn);
    }

    public static boolean isTalkBackServiceActive(Context context) {
        if (context == null) {
            return false;
        }
        AccessibilityManager accessibilityManager =
                (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager != null) {
            // True when any enabled accessibility service gives spoken feedback; a missing manager
            // or null context gives false.
            return !accessibilityManager.getEnabledAccessibilityServiceList(
                    AccessibilityServiceInfo.FEEDBACK_SPOKEN).isEmpty();
        }
        return false;
    }

    public static boolean isWifiOnly(Context context) {
        final ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the capabilities are null and the result is false.
        NetworkCapabilities capabilities = conManager.getNetworkCapabilities(
                conManager.getActiveNetwork());
        if (capabilities == null) {
            return false;
        }
        final boolean isWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        final boolean isCellular = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        // A network that reports both Wi-Fi and cellular transports gives false.
        return isWifi && !isCellular;
    }

    public static void setupEmojiMakerDir(Context context) {
        String dirPath = context.getFilesDir().getAbsolutePath() + File.separator + Constants.EMOJI_MAKER_DIR_NAME;
        File emojiDir = new File(dirPath);
        // mkdir makes only the last directory, which is enough because the files directory already
        // exists; a failure is only logged.
        if (!emojiDir.exists() && !emojiDir.mkdir()) {
            Log.e("CommonUtil", "Emoji maker directory could not be created");
        }
    }

    private Util() {

    }

    public static boolean doubleEquals(double d1, double d2) {
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        return Double.compare(d1, d2) == 0;
    }

    public static double getAspectRatio(int width, int height) {
        // Always divides the longer side by the shorter, so 1080x1920 and 1920x1080 both give
        // about 1.7778; a zero side gives Infinity, or NaN when both sides are zero.
        return (double) Math.max(width, height) / Math.min(width, height);
    }

    public static Uri getFileProviderUri(Context context, String filePath) {
        // The file must lie under a path the provider's authority is configured to share, or
        // getUriForFile throws.
        return FileProvider.getUriForFile(context, Constants.FILEPROVIDER_AUTHORITIES, new File(filePath));
    }

    public static int getOrientationByDisplayRotation(int rotation) {
        int degrees;
        // Any value outside the four rotation constants maps to 0 degrees.
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            case Surface.ROTATION_0:
            default:
                degrees = 0;
                break;
        }
        return degrees;
    }

    public static boolean isKNOXMode() {
        // True when the current user id is a Knox id.
        return SemPersonaManager.isKnoxId(SemCompat.semGetMyUserId());
    }

    public static boolean isLiteVersion() {
        return BuildConfig.IS_LITE_VERSION;
    }

    public static boolean isOwner() {
        // True only for the owner user; secondary and profile users give false.
        return SemCompat.semGetMyUserId() == UserHandle.USER_OWNER;
    }

    @SuppressLint("WrongConstant")
    public static boolean isSemLocationManagerSupported(Context context) {
        // True when the system has a service registered under this name.
        return context.getSystemService("sec_location") != null;
    }

    public static boolean isShopDemo(Context context) {
        // A missing setting reads as 0, so only an explicit 1 enables shop demo.
        return Settings.Secure.getInt(context.getContentResolver(), "shopdemo", 0) == 1;
    }

    public static void openGalaxyAppsDeepLinkForDownload(Context context, String uid) {
        openGalaxyAppsProductDetail(context, uid, true);
    }

    public static void openGalaxyAppsDeepLinkForUpdate(Context context) {
        // The update link opens the store page for this app's own package.
        openGalaxyAppsProductDetail(context, context.getPackageName(), false);
    }

    public static int roundOrientation(int orientation) {
        // Rounds to the nearest multiple of 90 and wraps 360 to 0, e.g. 44 gives 0, 45 gives 90,
        // 315 gives 0 and 359 gives 0.
        return (((orientation + 45) / 90) * 90) % 360;
    }

    public static boolean toBoolean(int i) {
        // Any non-zero value, negative included, is true.
        return (i != 0);
    }

    public static int toInt(Boolean b) {
        // A null Boolean throws NullPointerException when unboxed.
        return b ? 1 : 0;
    }
}
