/*
 * Reacts to the demo-reset broadcast: on a shop-demo device it schedules DemoResetJobService to
 * run at once, with no network needed.
 */
package com.samsung.android.aremoji.common.receiver;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.samsung.android.aremoji.common.Util;
import com.samsung.android.aremoji.common.manager.DemoResetJobService;

public class DemoResetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!("com.samsung.sea.rm.DEMO_RESET_STARTED".equals(intent.getAction()))) {
            return;
        }
        if (Util.isShopDemo(context)) {
            // Job ID 3528 identifies this job; scheduling with the same ID again replaces any
            // pending job. An override deadline of 0 lets it run at the earliest moment.
            JobInfo.Builder builder =
                    new JobInfo.Builder(3528, new ComponentName(context, DemoResetJobService.class))
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                            .setOverrideDeadline(0);
            JobScheduler scheduler =
                    (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.schedule(builder.build());
        }
    }
}
