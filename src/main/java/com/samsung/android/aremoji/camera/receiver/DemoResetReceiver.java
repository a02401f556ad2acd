/*
 * Receives a reset broadcast and schedules DemoResetJobService, but only when the action matches
 * and Util.isShopDemo is true.
 */
package com.samsung.android.aremoji.camera.receiver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.aremoji.camera.provider.DemoResetJobService;
import com.samsung.android.aremoji.common.Util;

public class DemoResetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if ("com.samsung.sea.rm.DEMO_RESET_STARTED".equals(intent.getAction())) {
            if (Util.isShopDemo(context)) {
                // No network is required, and a zero override deadline lets the job run as soon as
                // possible; scheduling again with the same id replaces a pending job.
                JobInfo.Builder jobInfo = new JobInfo.Builder(3528, new ComponentName(context, DemoResetJobService.class))
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                        .setOverrideDeadline(0);
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.schedule(jobInfo.build());
            }
        }
    }

}
