/*
 * Runs as the job scheduled on a locale change. It refreshes all stored sticker descriptions
 * synchronously inside onStartJob. Returning false marks the job done when that call returns, and
 * onStopJob's false asks for no reschedule.
 */
package com.samsung.android.aremoji.provider;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

public class LocaleChangeService extends JobService {
    private static final String TAG = "LocaleChangeService";

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "onStartJob");

        AREmojiInstallManager.updateAllDescriptions(getApplicationContext());
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "onStopJob");
        return false;
    }
}
