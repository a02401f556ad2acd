/*
 * Handles a broadcast whose extras hold a list of activity names and an int status for each name.
 * For the two shortcut activity names it installs or removes app shortcuts through the matching
 * ShortcutUtil, and any other name is only logged.
 */
package com.samsung.android.aremoji.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.aremoji.home.util.ShortcutUtil;

import java.util.List;

public class SmartSwitchRestoreReceiver extends BroadcastReceiver {

    private static final String TAG = SmartSwitchRestoreReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(TAG, "onReceive");
        Bundle extras = intent.getExtras();
        // Missing extras or a missing list ends handling without touching any shortcut.
        if (extras == null) {
            return;
        }
        List<String> activityList = extras.getStringArrayList("ActivityList");
        if (activityList == null) {
            return;
        }
        for (String activityName : activityList) {
            // A name that has no int entry reads as 0, so it falls into the uninstall branch
            // below.
            int contentStatus = extras.getInt(activityName, 0);
            Log.i(TAG, String.format("getBundle activity [%s] value [%d]", activityName, contentStatus));
            if (Constants.HOME_SHORTCUT_ACTIVITY_NAME.equals(activityName)) {
                // Status 1 installs, and 2 or 0 uninstall. Any other value leaves the shortcuts
                // unchanged; for example, status 3 for the home name does nothing.
                if (contentStatus == 1) {
                    ShortcutUtil.installAppShortcuts(context);
                } else if (contentStatus == 2 || contentStatus == 0) {
                    ShortcutUtil.uninstallAppShortcuts(context);
                }
            } else if (Constants.AR_EMOJI_SHORTCUT_ACTIVITY_NAME.equals(activityName)) {
                if (contentStatus == 1) {
                    com.samsung.android.aremoji.camera.util.ShortcutUtil.installAppShortcuts(context);
                } else if (contentStatus == 2 || contentStatus == 0) {
                    com.samsung.android.aremoji.camera.util.ShortcutUtil.uninstallAppShortcuts(context);
                }
            }
        }
    }

}
