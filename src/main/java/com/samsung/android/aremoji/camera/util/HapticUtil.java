/*
 * Plays a haptic feedback pattern on a view, choosing the pattern index by comparing the
 * SemCompat.semInt() level and, at the highest level, how many patterns the device vibrator
 * supports.
 */
package com.samsung.android.aremoji.camera.util;

import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;
import com.samsung.android.compat.SemCompat;

public class HapticUtil {
    public static final int SHUTTER = 37;
    public static final int RECORDING = 38;
    public static final int CAPTURE = 48;
    public static final int SCROLL = 49;

    public static void performHaptic(Context context, View view, int hapticIndex) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // At level 2803 or above, indices below 50 are used as given, while 50 and up are used
        // only when the vibrator reports at least 50 patterns, else pattern 1 plays. Levels 2801
        // to 2802 pass any index through, and lower levels always play pattern 1.
        if (SemCompat.semInt() >= 2803) {
            if (hapticIndex >= 50) {
                if (SemCompat.semGetNumberOfSupportedPatterns(vibrator) >= 50) {
                    view.performHapticFeedback(SemCompat.semGetVibrationIndex(hapticIndex));
                } else {
                    view.performHapticFeedback(SemCompat.semGetVibrationIndex(1));
                }
            } else {
                view.performHapticFeedback(SemCompat.semGetVibrationIndex(hapticIndex));
            }
        } else if (SemCompat.semInt() >= 2801) {
            view.performHapticFeedback(SemCompat.semGetVibrationIndex(hapticIndex));
        } else {
            view.performHapticFeedback(SemCompat.semGetVibrationIndex(1));
        }
    }

}
