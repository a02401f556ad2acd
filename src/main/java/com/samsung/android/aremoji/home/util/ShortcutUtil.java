package com.samsung.android.aremoji.home.util;

import com.samsung.android.aremoji.common.Constants;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Utility for switching between the shortcut activity and the searchable activity
 */
public class ShortcutUtil {
    /**
     * Log tag for this class.
     */
    private static final String TAG = "ShortcutUtil";

    /**
     * Install app shortcuts
     *
     * @param context The context
     */
    public static void installAppShortcuts(Context context) {
        Log.i(TAG, "installAppShortcuts");
        // The two activities are toggled as a pair so that only one is enabled. The guard makes
        // repeated calls no-ops.
        if (!isShortcutComponentEnabled(context)) {
            // DONT_KILL_APP keeps the running process alive while the components change.
            context.getPackageManager().setComponentEnabledSetting(getShortcutActivityComponent(),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            context.getPackageManager().setComponentEnabledSetting(getSearchableActivityComponent(),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            Log.d(TAG, "studio shortcut added, and searchable icon removed");
        }
    }

    /**
     * Uninstall app shortcuts
     *
     * @param context The context
     */
    public static void uninstallAppShortcuts(Context context) {
        Log.i(TAG, "uninstallAppShortcuts");
        // Reverses the install order of states and leaves only the searchable activity enabled.
        if (isShortcutComponentEnabled(context)) {
            context.getPackageManager().setComponentEnabledSetting(getShortcutActivityComponent(),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            context.getPackageManager().setComponentEnabledSetting(getSearchableActivityComponent(),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            Log.d(TAG, "studio shortcut removed, and searchable icon added");
        }
    }

    /**
     * Check if shortcut component is enabled
     *
     * @param context The context
     * @return {@code true} if the shortcut component is enabled, {@code false} otherwise
     */
    public static boolean isShortcutComponentEnabled(Context context) {
        int state = context.getPackageManager().
                getComponentEnabledSetting(getShortcutActivityComponent());
        // Only an explicit enabled state counts. The manifest default reports
        // COMPONENT_ENABLED_STATE_DEFAULT, so a fresh install reads as disabled, and
        // installAppShortcuts then enables it explicitly.
        return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /**
     * Get shortcut activity component
     *
     * @return The shortcut activity component
     */
    private static ComponentName getShortcutActivityComponent() {
        return new ComponentName(Constants.PACKAGE_NAME_AR_EMOJI,
                Constants.HOME_SHORTCUT_ACTIVITY_NAME);
    }

    /**
     * Get searchable activity component
     *
     * @return The searchable activity component
     */
    private static ComponentName getSearchableActivityComponent() {
        return new ComponentName(Constants.PACKAGE_NAME_AR_EMOJI,
                "com.samsung.android.aremoji.home.SearchableActivity");
    }
}
