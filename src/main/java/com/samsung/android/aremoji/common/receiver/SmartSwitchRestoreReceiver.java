/*
 * Restores launcher shortcuts from a restore broadcast. The extras carry an "ActivityList" of
 * activity names, and each name is also the key of an int mode. Mode 1 installs the matching app
 * shortcuts, and 0 or 2 uninstalls them.
 */
package com.samsung.android.aremoji.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.home.util.ShortcutUtil;

import java.util.List;

public class SmartSwitchRestoreReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("SmartSwitchRestoreReceiver", "onReceive");
        final Bundle bundle = intent.getExtras();
        String activityName;
        int shortcutMode;

        // With no extras, or no "ActivityList", nothing is changed.
        if (bundle != null) {
            List<String> activityList = bundle.getStringArrayList("ActivityList");
            if (activityList == null) {
                return;
            }

            for (String shortcutActivity : activityList) {
                activityName = shortcutActivity;
                // A name with no int entry reads as 0 and is treated like 2. Example: ActivityList
                // has the home name but no mode key, so the home shortcuts are uninstalled.
                shortcutMode = bundle.getInt(shortcutActivity, 0);

                if (Constants.HOME_SHORTCUT_ACTIVITY_NAME.equals(activityName)) {
                    if (shortcutMode == 1) {
                        ShortcutUtil.installAppShortcuts(context);
                    } else if (shortcutMode == 2 || shortcutMode == 0) {
                        ShortcutUtil.uninstallAppShortcuts(context);
                    }
                }
                else if (!Util.isLiteVersion() && Constants.AR_EMOJI_SHORTCUT_ACTIVITY_NAME.equals(activityName)) {
                    if (shortcutMode == 1) {
                        com.samsung.android.aremoji.camera.util.ShortcutUtil.installAppShortcuts(context);
                    } else if (shortcutMode == 2 || shortcutMode == 0) {
                        com.samsung.android.aremoji.camera.util.ShortcutUtil.uninstallAppShortcuts(context);
                    }
                }
            }
        }
    }
}
