/*
 * Answers display questions for foldable devices through Samsung platform hooks: which display is
 * in use, whether the lid is closed, and whether the device is folded or in table mode. isMainLcd
 * is the shared check. It tries the display device type first, then the lid state, then the window
 * manager's folded flag. The flex-mode and capture-and-view checks combine it with static feature
 * flags, and capture-and-view also requires that no wifi display is active.
 */
package com.samsung.android.aremoji.common;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.SemWifiDisplayStatus;
import android.hardware.input.InputManager;
import android.util.Log;
import android.view.Display;

import com.samsung.android.camera.feature.Feature;
import com.samsung.android.compat.SemCompat;
import com.samsung.android.view.SemWindowManager;

public class FoldUtil {

    private FoldUtil() {
    }

    /**
     * Returns false when there is no display service or the status is null. Only an active display
     * state of 2 counts as active.
     */
    private static boolean isWifiDisplayActive(Context context) {
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (displayManager == null) {
            return false;
        }
        SemWifiDisplayStatus wifiDisplayStatus = SemCompat.semGetWifiDisplayStatus(displayManager);
        return wifiDisplayStatus != null
                && wifiDisplayStatus.getActiveDisplayState() == 2;
    }

    /**
     * Returns the second display in the built-in category, or null when only one is reported.
     * Unlike isWifiDisplayActive, this method does not check whether the display service is
     * present.
     */
    public static Display getSubDisplay(Context context) {
        Display[] builtInDisplays = ((DisplayManager) context.getSystemService
                (Context.DISPLAY_SERVICE)).getDisplays("com.samsung.android.hardware.display.category" + ".BUILTIN");

        Log.d(LOG_TAG, "builtInDisplays size : " + builtInDisplays.length);

        return builtInDisplays.length > 1 ? builtInDisplays[1] : null;
    }

    public static boolean isCaptureAndViewSupported(Context context) {
        return Feature.SUPPORT_FLEX_UI_WITH_CAPTURE_AND_VIEW && !isWifiDisplayActive(context) && isMainLcd(context);
    }

    public static boolean isFlexModeSupported(Context context) {
        return Feature.SUPPORT_FLEX_MODE && isMainLcd(context);
    }

    public static boolean isFolded() {
        return SemWindowManager.getInstance().isFolded();
    }

    public static boolean isLidStateClosed(Context context) {
        InputManager manager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        return SemCompat.semGetLidState(manager) == 1;
    }

    /**
     * Each source returns -1 when it cannot answer, and then the next source is tried. A device
     * type of 0 or a lid state of 0 means the main display; if neither source answers, the device
     * counts as main when it is not folded.
     */
    public static boolean isMainLcd(Context context) {
        int displayDeviceType = SemCompat.semDisplayDeviceType(context.getResources().getConfiguration());
        if (displayDeviceType != -1) {
            return (displayDeviceType == 0);
        }
        int lidState = SemCompat.semGetLidState((InputManager) context.getSystemService(Context.INPUT_SERVICE));
        if (lidState != -1) {
            return (lidState == 0);
        }
        return !isFolded();
    }

    /**
     * True only when the configuration reports device type 5 and the lid state is not 1.
     */
    public static boolean isRearSelfie(Context context) {
        int displayDeviceType = SemCompat.semDisplayDeviceType(context.getResources().getConfiguration());
        return !isLidStateClosed(context) && displayDeviceType == 5;
    }

    public static boolean isSubDisplay(Context context) {
        // The device-type check runs only on platform versions at or above SEP_2802; on older
        // versions this method always returns false.
        if (SemCompat.semInt() >= Constants.SEP_2802
                && SemCompat.semDisplayDeviceType(context.getResources().getConfiguration()) == 5) {
            return true;
        }
        return false;
    }

    public static boolean isTableMode() {
        return SemWindowManager.getInstance().isTableMode();
    }

    private static final String LOG_TAG = "FoldUtil";
}
