package com.samsung.android.camera.core2.util;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Debug;
import android.os.SemSystemProperties;
import android.os.UserHandle;
import android.os.storage.StorageVolume;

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
        return Build.VERSION.SEM_FIRST_SDK_INT;
    }

    /**
     * Returns the current foreground user id.
     *
     * @return the foreground user id
     */
    public static int semGetCurrentUser() {
        return ActivityManager.semGetCurrentUser();
    }

    public static int semGetMyUserId() {
        return UserHandle.semGetMyUserId();
    }

    public static String semGetPath(StorageVolume multiSdCardVolume) {
        return multiSdCardVolume.semGetPath();
    }

    public static boolean semIsProductDev() {
        return Debug.semIsProductDev();
    }

    /**
     * Returns 0 when the property is absent, so callers comparing against a version constant treat
     * that case as oldest.
     */
    public static int semOneUIVersion() {
        return SemSystemProperties.getInt("ro.build.version.oneui", 0);
    }
}
