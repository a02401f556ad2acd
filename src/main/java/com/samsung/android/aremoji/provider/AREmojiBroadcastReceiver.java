/*
 * Reacts to two broadcasts. A locale change schedules a one-off job that runs LocaleChangeService,
 * so onReceive stays short. A sticker-center process-complete broadcast is first filtered to
 * character and my-emoji sticker types. It is then routed by its process number to the install,
 * uninstall or update handler in AREmojiInstallManager. Any other action is only logged.
 */
package com.samsung.android.aremoji.provider;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.samsung.android.aremoji.common.Constants;
import com.samsung.android.stickercenter.IStickerCenterCallback;

public class AREmojiBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "AREmojiBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Log.v(TAG, "onReceive - action : " + action);

        // A switch on a null String throws, so a missing action has to return here first.
        if (action == null) {
            return;
        }

        switch (action) {
            case Intent.ACTION_LOCALE_CHANGED:
                // JobScheduler replaces a pending job that has the same ID. Repeated locale
                // changes before the job runs therefore leave one pending job, not several.
                final int LOCALE_CHANGED_JOB_ID = 3527;

                // No network is required, and a zero override deadline lets the job run right
                // away.
                JobInfo bootJobInfo = new JobInfo.Builder(LOCALE_CHANGED_JOB_ID,
                        new ComponentName(context, LocaleChangeService.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                        .setOverrideDeadline(0)
                        .build();

                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(bootJobInfo);

                break;
            case "samsung.stickercenter.intent.PROCESS_COMPLETE":
                // A broadcast without the process extra yields -1.
                int process = intent.getIntExtra("extra_process_no", -1);
                String type = intent.getStringExtra("extra_type");
                String packageName = intent.getStringExtra("extra_package_name");
                String versionCode = intent.getStringExtra("extra_version_code");
                String versionName = intent.getStringExtra("extra_version_name");
                // Any other sticker type ends here before logging, and so does a missing type,
                // since both equals checks fail on null.
                if (!Constants.STICKER_TYPE_CHARACTER.equals(type) &&
                        !Constants.STICKER_TYPE_MY_EMOJI.equals(type)) {
                    return;
                }
                Log.d(TAG, "process : " + process + ", type : " + type +
                        ", packageName : " + packageName + ", versionCode : " + versionCode +
                        ", versionName : " + versionName);
                // A process number that is none of the three callback constants leads to no
                // action.
                switch (process) {
                    case IStickerCenterCallback.CONTENT_INSTALL:
                        AREmojiInstallManager.handleDownloadStickerInstalled(context, packageName, type);
                        break;
                    case IStickerCenterCallback.CONTENT_UNINSTALL:
                        AREmojiInstallManager.handleDownloadStickerUninstalled(context, packageName, type);
                        break;
                    case IStickerCenterCallback.CONTENT_UPDATE:
                        AREmojiInstallManager.handleDownloadStickerUpdated(context, packageName, type);
                        break;
                }
                break;
            default:
                Log.w(TAG, "Not defined action : " + action);
                break;
        }
    }
}
