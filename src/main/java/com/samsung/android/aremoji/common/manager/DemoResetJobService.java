/*
 * Resets the app to a fresh state. It clears all shared preferences, removes app shortcuts through
 * both ShortcutUtil classes when their components are enabled, and deletes every installed "my
 * emoji" sticker listed by the content provider. All work runs inside onStartJob, and returning
 * false marks the job finished.
 */
package com.samsung.android.aremoji.common.manager;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.samsung.android.aremoji.camera.util.ShortcutUtil;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.provider.AREmojiInstallManager;

import java.util.ArrayList;

public class DemoResetJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        SharedPreferencesHelper.clearPreferences(getApplicationContext());
        if (ShortcutUtil.isShortcutComponentEnabled(getApplicationContext())) {
            ShortcutUtil.uninstallAppShortcuts(getApplicationContext());
        }

        if (com.samsung.android.aremoji.home.util.ShortcutUtil.isShortcutComponentEnabled(getApplicationContext())) {
            com.samsung.android.aremoji.home.util.ShortcutUtil.uninstallAppShortcuts(getApplicationContext());
        }

        // delete the installed my emoji contents
        ArrayList<String> contentList = new ArrayList<>();
        // Titles come from column index 1, in descending _id order. Deletion starts only after the
        // cursor has been fully read. A RuntimeException stops any remaining deletions and is only
        // logged.
        try (Cursor cursor = getApplicationContext().getContentResolver().query(
                Uri.withAppendedPath(Constants.URI_AUTHORITY, "path_query_installed_my_emoji"),
                null, null, null, "_id DESC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String title = cursor.getString(1);
                    contentList.add(title);
                }
            }
            for (String title : contentList) {
                AREmojiInstallManager.deleteContent(Constants.STICKER_TYPE_MY_EMOJI, title);
            }
        } catch (RuntimeException e) {
            Log.w("DemoResetJobService", "loading fail : " + e);
        }

        // No work is left running after return, so the job needs no jobFinished call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False asks the scheduler not to reschedule a stopped job.
        return false;
    }
}
