/*
 * Job that resets app data: it clears the shared preferences, removes app shortcuts when their
 * component is enabled, then reads every installed my-emoji entry from the app's content provider
 * and deletes each one. All of the work runs synchronously inside onStartJob.
 */
package com.samsung.android.aremoji.camera.provider;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.samsung.android.aremoji.camera.util.ShortcutUtil;
import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.aremoji.common.SharedPreferencesHelper;
import com.samsung.android.aremoji.provider.AREmojiInstallManager;
import com.samsung.android.aremoji.provider.AREmojiProvider;

import java.util.ArrayList;

public class DemoResetJobService extends JobService {
    private static final String TAG = DemoResetJobService.class.getSimpleName();

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        SharedPreferencesHelper.clearPreferences(getApplicationContext());
        if (ShortcutUtil.isShortcutComponentEnabled(getApplicationContext())) {
            ShortcutUtil.uninstallAppShortcuts(getApplicationContext());
        }

        ArrayList<String> myEmojiList = new ArrayList<>();

        // Rows come back sorted by _id descending, and column 1 of each row is collected first, so
        // deletion only starts after the cursor has been read to the end.
        try (Cursor myEmojiData = getApplicationContext().getContentResolver().query(
                Uri.withAppendedPath(Constants.URI_AUTHORITY, AREmojiProvider.MATCH_PATH_QUERY_INSTALLED_MY_EMOJI), null, null, null, "_id DESC")) {

            if (myEmojiData != null) {
                while (myEmojiData.moveToNext()) {
                    myEmojiList.add(myEmojiData.getString(1));
                }
            }
            for (String data : myEmojiList) {
                AREmojiInstallManager.deleteContent(Constants.STICKER_TYPE_MY_EMOJI, data);
            }
        } catch (RuntimeException e) {
            // A runtime failure from the query or from any delete skips the remaining deletions
            // and is only logged.
            Log.w(TAG, "loading fail : " + e.toString());
        }
        // Returning false tells the scheduler the work already finished on this thread, so no
        // jobFinished call is needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }

}
