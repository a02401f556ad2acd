package com.samsung.android.aremoji.camera.util;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Constants are indices passed to semGetVibrationIndex.
 */
public class HapticUtil {
    public static final int SHUTTER = 37;
    public static final int RECORDING = 38;
    public static final int CAPTURE = 48;
    public static final int SCROLL = 49;

    /**
     * Indices of 50 or more are used only when the vibrator reports at least 50 patterns;
     * otherwise, and on platform levels below 2801, index 1 is used.
     */
    public static void performHaptic(Context context, View view, int hapticIndex) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SEM_INT >= 2803) {
            if (hapticIndex >= 50) {
                if (vibrator.semGetNumberOfSupportedPatterns() >= 50) {
                    view.performHapticFeedback(HapticFeedbackConstants.semGetVibrationIndex(hapticIndex));
                } else {
                    view.performHapticFeedback(HapticFeedbackConstants.semGetVibrationIndex(1));
                }
            } else {
                view.performHapticFeedback(HapticFeedbackConstants.semGetVibrationIndex(hapticIndex));
            }
        } else if (Build.VERSION.SEM_INT >= 2801) {
            view.performHapticFeedback(HapticFeedbackConstants.semGetVibrationIndex(hapticIndex));
        } else {
            view.performHapticFeedback(HapticFeedbackConstants.semGetVibrationIndex(1));
        }
    }

}
