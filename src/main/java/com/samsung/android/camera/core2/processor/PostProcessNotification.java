/*
 * Shows one ongoing, low-importance notification with a progress bar for post-processing, always
 * posted under NOTIFICATION_ID on one channel. The constructor creates that channel and a single
 * Builder that every later call changes and rebuilds. All public methods are synchronized on the
 * instance, so updates from several threads take turns on the shared builder. setProgressAndNotify
 * drives the bar, cancelNotification removes the notification, and deleteNotificationChannel
 * removes the channel.
 */
package com.samsung.android.camera.core2.processor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.samsung.android.camera.core2.R;
import com.samsung.android.camera.core2.util.CLog;

public class PostProcessNotification {
    private static final CLog.Tag TAG = new CLog.Tag("PostProcessNotification");
    private final NotificationManager mNotificationManager;
    private final Notification.Builder mBuilder;
    private static final String ChannelID = "post_process_notichannel";
    /**
     * Threshold for logging a slow notify call in buildNotificationAndNotify.
     */
    public static final long NOTIFY_EXEC_LIMIT_TIME_MILLIS = 500;
    public static final int NOTIFICATION_ID = 100;
    /**
     * True while no batch is in progress; it starts true so the first progress call resets the
     * shown start time.
     */
    private boolean mIsProgressDone = true;

    PostProcessNotification(Context context) {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(ChannelID, context.getString(R.string.general_notichannel_name), NotificationManager.IMPORTANCE_LOW);
        channel.setShowBadge(false);
        mNotificationManager.createNotificationChannel(channel);

        mBuilder = new Notification.Builder(context, ChannelID);
        mBuilder.setContentTitle(context.getString(R.string.post_process_notification_title));
        mBuilder.setSmallIcon(R.drawable.stat_notify_camera);
        mBuilder.setColor(context.getColor(R.color.post_process_notification_accent_color));
        mBuilder.setOngoing(true);
        mBuilder.setShowWhen(true);
        mBuilder.setUsesChronometer(true);
        mBuilder.setAutoCancel(true);
        mBuilder.setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE);
    }

    /**
     * Returns null instead of throwing when the builder fails.
     */
    public synchronized Notification buildNotification() {
        Notification notification = null;
        try {
            notification = mBuilder.build();
        } catch (Exception e) {
            CLog.e(TAG, "buildNotification is failed : " + e);
        }

        return notification;
    }

    /**
     * Posts the current builder state and logs calls that take NOTIFY_EXEC_LIMIT_TIME_MILLIS or
     * more; a notify exception is logged, not thrown.
     */
    public synchronized void buildNotificationAndNotify() {
        Notification notification = mBuilder.build();
        if (notification != null) {
            try {
                long notificationStartTime = System.currentTimeMillis();
                mNotificationManager.notify(NOTIFICATION_ID, notification);
                long timeDiffMillis = System.currentTimeMillis() - notificationStartTime;
                if (timeDiffMillis >= NOTIFY_EXEC_LIMIT_TIME_MILLIS) {
                    CLog.i(TAG, "Post process progress notification time over 500ms : " + timeDiffMillis + "ms");
                }
            } catch (Exception e) {
                CLog.e(TAG, "buildNotificationAndNotify is failed : " + e);
            }
        } else {
            CLog.e(TAG, "buildNotificationAndNotify is failed : notification is null");
        }
    }

    public synchronized void cancelNotification() {
        CLog.i(TAG, "cancelNotification");
        try {
            mNotificationManager.cancel(NOTIFICATION_ID);
        } catch (Exception e) {
            CLog.e(TAG, "cancelNotification fail : " + e);
        }
    }

    public synchronized void deleteNotificationChannel() {
        CLog.i(TAG, "deleteNotificationChannel");
        try {
            mNotificationManager.deleteNotificationChannel(ChannelID);
        } catch (Exception e) {
            CLog.e(TAG, "deleteNotificationChannel is failed : " + e);
        }
    }

    // Update the notification to inform the postProcessing progress.
    public synchronized void setProgressAndNotify(int itemIndex, int totalItemCount) {
        // At the start of a batch, the start time is reset and the notification is posted once
        // without a bar. For calls (0,3), (1,3), (3,3): the first posts no bar then 0/3 and clears
        // the flag, the second posts 1/3, and the third sets the flag and posts 3/3, so the next
        // call starts a new batch.
        try {
            if (mIsProgressDone) {
                mBuilder.setWhen(System.currentTimeMillis());
                mBuilder.setProgress(0, 0, false);
                buildNotificationAndNotify();
                if (itemIndex < totalItemCount) {
                    mIsProgressDone = false;
                }
            } else {
                if (itemIndex >= totalItemCount) {
                    mIsProgressDone = true;
                }
            }

            // Every call ends by posting the bar at itemIndex out of totalItemCount.
            mBuilder.setProgress(totalItemCount, itemIndex, false);
            buildNotificationAndNotify();
        } catch (Exception e) {
            CLog.e(TAG, "setProgressAndNotify is failed : " + e);
        }
    }
}
