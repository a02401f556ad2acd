/*
 * Switches which of two activities in the app package is enabled: the shortcut activity or the
 * searchable activity. Install enables the shortcut activity and disables the searchable one, and
 * uninstall does the reverse. Each acts only when the shortcut activity's current state calls for
 * the change, so repeated calls change nothing. Every change passes DONT_KILL_APP so the running
 * process is not stopped.
 */
package com.samsung.android.aremoji.camera.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import com.samsung.android.aremoji.common.Constants;

@SuppressWarnings("WeakerAccess")
public class ShortcutUtil {

    public static void installAppShortcuts(Context context) {
        Log.d("ShortcutUtil", "installAppShortcuts");

        // Only an explicit ENABLED state counts, so a component still at its manifest default is
        // treated as disabled and gets switched here.
        if (!isShortcutComponentEnabled(context)) {
            ComponentName shortcutActivity = createComponentName(Constants.AR_EMOJI_SHORTCUT_ACTIVITY_NAME);
            context.getPackageManager().setComponentEnabledSetting(shortcutActivity, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            ComponentName deactivateAllActivity = createComponentName("com.samsung.android.aremoji.camera.SearchableActivity");
            context.getPackageManager().setComponentEnabledSetting(deactivateAllActivity, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            Log.d("ShortcutUtil", "aremoji camera shortcut added");
        }
    }

    public static void uninstallAppShortcuts(Context context) {
        Log.d("ShortcutUtil", "uninstallAppShortcuts");

        // The searchable activity's own state is never checked; it is flipped solely based on the
        // shortcut activity.
        if (isShortcutComponentEnabled(context)) {
            ComponentName shortcutActivity = createComponentName(Constants.AR_EMOJI_SHORTCUT_ACTIVITY_NAME);
            context.getPackageManager().setComponentEnabledSetting(shortcutActivity, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            ComponentName deactivateAll = createComponentName("com.samsung.android.aremoji.camera.SearchableActivity");
            context.getPackageManager().setComponentEnabledSetting(deactivateAll, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Every component is resolved inside the app's own package, so only that package's activities
     * can be toggled.
     */
    private static ComponentName createComponentName(String className) {
        return new ComponentName(Constants.PACKAGE_NAME_AR_EMOJI, className);
    }

    public static boolean isShortcutComponentEnabled(Context context) {
        ComponentName shortcutActivity = createComponentName(Constants.AR_EMOJI_SHORTCUT_ACTIVITY_NAME);
        // Returns false for DEFAULT, DISABLED or any other state, even when the manifest itself
        // enables the activity.
        return context.getPackageManager().getComponentEnabledSetting(shortcutActivity) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }
}
