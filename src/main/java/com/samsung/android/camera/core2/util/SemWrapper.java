package com.samsung.android.camera.core2.util;

import android.os.SemSystemProperties;
import android.os.storage.StorageVolume;

import com.samsung.android.compat.SemCompat;
import com.samsung.android.feature.SemCscFeature;

/**
 * Static access to Samsung platform APIs gathered in one class. The private constructor prevents
 * instances.
 */
public class SemWrapper {
    public static final int ONE_UI_5_1 = 50100;

    private SemWrapper() {

    }

    /**
     * Returns the device brand name configured in the CSC feature.
     *
     * @return brand name string
     */
    public static String getBrandNameFromCscFeature() {
        return SemCscFeature.getInstance().getString("CscFeature_Common_ConfigDevBrandName");
    }

    public static int semFirstSdkInt() {
        return SemCompat.semFirstSdkInt();
    }

    /**
     * Returns the current foreground user id.
     *
     * @return the foreground user id
     */
    public static int semGetCurrentUser() {
        return SemCompat.semGetCurrentUser();
    }

    public static int semGetMyUserId() {
        return SemCompat.semGetMyUserId();
    }

    public static String semGetPath(StorageVolume multiSdCardVolume) {
        return SemCompat.semGetPath(multiSdCardVolume);
    }

    public static boolean semIsProductDev() {
        return SemCompat.semIsProductDev();
    }

    /**
     * Returns 0 when the property is absent, so callers comparing against a version constant treat
     * that case as oldest.
     */
    public static int semOneUIVersion() {
        return SemSystemProperties.getInt("ro.build.version.oneui", 0);
    }
}
