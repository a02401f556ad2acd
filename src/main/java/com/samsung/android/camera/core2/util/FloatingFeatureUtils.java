/*
 * Reads named device feature values as boolean, int or string through one SemFloatingFeature
 * instance fetched when the class loads.
 */
package com.samsung.android.camera.core2.util;

import com.samsung.android.feature.SemFloatingFeature;

public class FloatingFeatureUtils {
    private static final SemFloatingFeature FLOATING_FEATURE = SemFloatingFeature.getInstance();

    public static boolean getFeatureBoolean(String name) {
        return FLOATING_FEATURE.getBoolean(name);
    }

    public static int getFeatureInt(String name) {
        return FLOATING_FEATURE.getInt(name);
    }

    public static String getFeatureString(String name) {
        return FLOATING_FEATURE.getString(name);
    }
}
