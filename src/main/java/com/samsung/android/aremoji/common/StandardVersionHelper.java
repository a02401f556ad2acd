package com.samsung.android.aremoji.common;

import android.util.Log;

/**
 * Utility for standard version code
 * <p>
 * Major version = version code / 1e8, minor version = (version code % 1e8) / 1e7.
 */
public class StandardVersionHelper {

    /**
     * Check whether it is required to force-update current app version with latest version.
     *
     * @param currentAppVersion current application version code
     * @param latestAppVersion  latest application version code
     * @return true if it is required to force-update for the current app version.
     */
    public static boolean isForcedUpdateRequired(int currentAppVersion, int latestAppVersion) {
        // If either code is outside the standard range, it falls back to a plain numeric
        // comparison.
        if (!isStandardVersionCode(currentAppVersion) || !isStandardVersionCode(latestAppVersion)) {
            return currentAppVersion < latestAppVersion;
        }
        if (currentAppVersion > latestAppVersion) {
            Log.w("StandardVersionHelper", "Current Version > Latest Version. current=" + currentAppVersion
                    + ", latest=" + latestAppVersion);
            return false;
        } else if (currentAppVersion == latestAppVersion) {
            Log.d("StandardVersionHelper", "Current Version == Latest Version: up-to-date. current=" + currentAppVersion
                    + ", latest=" + latestAppVersion);
            return false;
        }
        // Versions within the same major number never force an update on that basis. For example,
        // 312000000 has major 3.
        int currentMajor = getMajor(currentAppVersion);
        int latestMajor = getMajor(latestAppVersion);
        if (currentMajor < latestMajor) {
            Log.d("StandardVersionHelper", "Current Major Version < Latest Major Version: "
                    + "Major version update required. current=" + currentAppVersion
                    + ", latest=" + latestAppVersion);
            return true;
        } else if (currentMajor > latestMajor) {
            Log.e("StandardVersionHelper", "Current Major Version > Latest Major Version. current=" + currentAppVersion
                    + ", latest=" + latestAppVersion);
            return false;
        }
        // With equal majors, only a higher minor forces an update. Digits below the 1e7 place
        // never do, so 301000000 against 305000000 returns false.
        int currentMinor = getMinor(currentAppVersion);
        int latestMinor = getMinor(latestAppVersion);
        if (currentMinor < latestMinor) {
            Log.d("StandardVersionHelper", "Current Minor Version < Latest Minor Version: "
                    + "Minor version update required. current=" + currentAppVersion
                    + ", latest=" + latestAppVersion);
            return true;
        } else if (currentMinor > latestMinor) {
            Log.e("StandardVersionHelper", "Current Minor Version > Latest Minor Version. current=" + currentAppVersion
                    + ", latest=" + latestAppVersion);
        }
        return false;
    }

    /**
     * Check whether the given version is in standard structure.
     *
     * @param versionCode version to be checked
     * @return true if it is a standard version code
     */
    public static boolean isStandardVersionCode(int versionCode) {
        // The range limits major to 1 through 20 and stays below Integer.MAX_VALUE (2147483647).
        return 100000000 <= versionCode && versionCode <= 2099999999;
    }

    /**
     * Return the major version number in standard version code.
     *
     * @param versionCode a valid standard version code
     * @return the major version in standard version code
     * @see #isStandardVersionCode(int) to check whether the given version code is standard.
     */
    public static int getMajor(int versionCode) {
        if (!isStandardVersionCode(versionCode)) {
            throw new IllegalArgumentException(versionCode + " is not a standard version code");
        }
        // For example, 2012345678 / 100000000 = 20.
        return versionCode / 100000000;
    }

    /**
     * Return the minor version number in standard version code.
     *
     * @param versionCode a valid standard version code
     * @return the minor version in standard version code
     * @see #isStandardVersionCode(int)
     */
    public static int getMinor(int versionCode) {
        if (!isStandardVersionCode(versionCode)) {
            throw new IllegalArgumentException(versionCode + " is not a standard version code");
        }
        // For example, 312345678 % 100000000 = 12345678, and dividing by 10000000 gives 1.
        return versionCode % 100000000 / 10000000;
    }
}
