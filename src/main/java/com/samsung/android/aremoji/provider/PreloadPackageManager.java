/*
 * Reports whether any preload sticker package changed version. Each package's installed version
 * code is compared with the one saved in shared preferences under the package name plus
 * _version_code. The current code is then saved, so a second call with no installs in between
 * returns false.
 */
package com.samsung.android.aremoji.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.samsung.android.aremoji.common.SharedPreferencesHelper;

import java.util.ArrayList;

public class PreloadPackageManager {
    private static final String TAG = "PreloadPackageManager";

    private static final ArrayList<String> preloadPackages = new ArrayList<>();

    static {
        preloadPackages.add(PreloadPackageStorage.PRELOAD_PACKAGE_CHARACTER_AVATAR);
    }

    public static boolean updatePreloadPackageInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();

        long versionCode;
        boolean isUpdated = false;
        // Every package is checked even after a change is found, so all saved codes stay current.
        // A package that is not installed is logged and its saved code left untouched.
        for (String packageName : preloadPackages) {
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0));
                versionCode = packageInfo.getLongVersionCode();

                // The default of 0 makes a first run report true for an installed version such as
                // 100.
                if (SharedPreferencesHelper.loadPreferences(context, packageName + "_version_code", 0) != versionCode) {
                    isUpdated = true;
                }

                SharedPreferencesHelper.savePreferences(context, packageName + "_version_code", versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "Preloaded package is not found : " + packageName);
            }
        }

        return isUpdated;
    }

}
