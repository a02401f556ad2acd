/*
 * Builds the update-check request URL for an app by appending device, network and account details
 * as query parameters to a server address. getUpdateCheckUrl calls each getter once per build in a
 * fixed order; the getters read the package manager, telephony codes from Util, stored
 * preferences, system properties, build constants and a marker file. Several return fallbacks
 * instead of failing: an empty version code, NONE for the sales code, ex for the ABI type.
 */
package com.samsung.android.aremoji.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.SemSystemProperties;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import java.io.File;

public class AppsStubUtil {

    public static final String TAG_ABITYPE = "abiType";
    public static final String TAG_APP_ID = "appId";
    public static final String TAG_CALLER_ID = "callerId";
    public static final String TAG_CC = "cc";
    public static final String TAG_CSC = "csc";
    public static final String TAG_DEVICE_ID = "deviceId";
    public static final String TAG_EXTUK = "extuk";
    public static final String TAG_MCC = "mcc";
    public static final String TAG_MNC = "mnc";
    public static final String TAG_PD = "pd";
    public static final String TAG_RESULT_CODE = "resultCode";
    public static final String TAG_RESULT_MSG = "resultMsg";
    public static final String TAG_SDKVER = "sdkVer";
    public static final String TAG_SYSTEMID = "systemId";
    public static final String TAG_VERSION_CODE = "versionCode";
    public static final String TAG_VERSION_NAME = "versionName";

    public static final String[] TAG_LIST = {TAG_APP_ID, TAG_RESULT_CODE, TAG_RESULT_MSG,
            TAG_VERSION_CODE, TAG_VERSION_NAME, "contentSize", "downloadURI",
            "deltaDownloadURI", "deltaContentSize", "signature", "gSignatureDownloadURL",
            "productId"};

    private static final String testFilePath =
            Environment.getExternalStorageDirectory().getPath() + File.separator + "go_to_andromeda.test";

    public static String getUpdateCheckUrl(Context context, String appId) {

        // The "aremoji.update.server" system property, when set, names the update-check server
        // to ask instead (the loopback stand-in on this machine).
        final String appsStubUpdateCheckUrl = System.getProperty("aremoji.update.server",
                "https://vas.samsungapps.com/stub/stubUpdateCheck.as");

        // Uri.Builder percent-encodes each value as it is appended, and parameters appear in the
        // order written here.
        Uri.Builder builtUri = Uri.parse(appsStubUpdateCheckUrl)
                .buildUpon()
                .appendQueryParameter(AppsStubUtil.TAG_APP_ID, appId)
                .appendQueryParameter(AppsStubUtil.TAG_CALLER_ID, appId)
                .appendQueryParameter(AppsStubUtil.TAG_VERSION_CODE, getVersionCode(context, appId))
                .appendQueryParameter(AppsStubUtil.TAG_DEVICE_ID, getDeviceModel())
                .appendQueryParameter(AppsStubUtil.TAG_MCC, Util.getMcc(context))
                .appendQueryParameter(AppsStubUtil.TAG_MNC, Util.getMnc(context))
                .appendQueryParameter(AppsStubUtil.TAG_CC, getCountryCode(context))
                .appendQueryParameter(AppsStubUtil.TAG_CSC, getSalesCode())
                .appendQueryParameter(AppsStubUtil.TAG_SDKVER, getSdkVersion())
                .appendQueryParameter(AppsStubUtil.TAG_SYSTEMID, getSystemId())
                .appendQueryParameter(AppsStubUtil.TAG_ABITYPE, getAbiType())
                .appendQueryParameter(AppsStubUtil.TAG_EXTUK, getExtUk(context))
                .appendQueryParameter(AppsStubUtil.TAG_PD, getPd());
        return builtUri.toString();
    }

    public static String getVersionCode(Context context, String appId) {

        String versionCode = "";
        try {
            // Reads the long version code of the installed package; when it is not installed the
            // error is logged and an empty string is sent.
            versionCode = String.valueOf(
                    context.getPackageManager().getPackageInfo(
                            appId, PackageManager.PackageInfoFlags.of(0)).getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CAM/AppsStubUtil", "getVersionCode error");
        }
        return versionCode;
    }

    private static boolean isChina(Context context) {
        final String MCC_CHINA = "460";
        final String MCC_CHINA_LTE = "461";

        final String mcc = Util.getMcc(context);
        // A null MCC does not match, so only the exact codes 460 and 461 select the OAID path.
        return mcc != null
                && (mcc.equals(MCC_CHINA) || mcc.equals(MCC_CHINA_LTE));
    }

    private static String getExtUk(Context context) {
        if (isChina(context)) {
            try {
                // A null or empty OAID, or an interruption, falls back to the Android ID below.
                String oaid = DeviceIdServiceHelper.getOAID(context);
                if (oaid != null && oaid.length() > 0)
                    return oaid;
            } catch (InterruptedException e) {
                Log.e("CAM/AppsStubUtil", "Failed to get OAID", e);
            }
        }

        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static boolean hasTestFile() {
        return new File(testFilePath).exists();
    }

    static String getCountryCode(Context context) {
        return SharedPreferencesHelper.loadPreferences(context,
                Constants.PREF_KEY_SAMSUNG_ACCOUNT_CC,
                Constants.SA_CC_RESULT_NONE);
    }

    private static String getSalesCode() {
        String salesCode = SemSystemProperties.get("ro.csc.sales_code");
        // An unset property comes back null or empty and is sent as NONE.
        return (salesCode == null || salesCode.isEmpty()) ? "NONE" : salesCode;
    }

    private static String getAbiType() {
        // 64-bit support is checked first, so a device with both ABI lists reports 64; ex appears
        // only when both lists are empty.
        if (Build.SUPPORTED_64_BIT_ABIS.length > 0) {
            return "64";
        } else if (Build.SUPPORTED_32_BIT_ABIS.length > 0) {
            return "32";
        }
        return "ex";
    }

    private static String getPd() {
        // 1 when the marker file exists in the external storage root, otherwise 0; checked on each
        // URL build.
        return hasTestFile() ? "1" : "0";
    }

    private static String getDeviceModel() {
        // replaceFirst takes a regular expression, but the prefix has no special characters, so
        // only its first literal occurrence is removed and other models pass unchanged.
        return Build.MODEL.replaceFirst("SAMSUNG-", "");
    }

    private static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /*
     * Approximate boot time in milliseconds since the epoch.
     */
    private static String getSystemId() {
        // Example: wall clock 10,000,000 ms with 4,000 ms since boot gives 9,996,000; the value
        // shifts if the wall clock is changed.
        return String.valueOf(System.currentTimeMillis() - SystemClock.elapsedRealtime());
    }
}
