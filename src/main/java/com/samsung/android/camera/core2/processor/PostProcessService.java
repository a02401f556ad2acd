/*
 * Bound service that puts post-processing into the foreground with a notification when a client
 * asks for it. onCreate starts a HandlerThread, and onBind creates the notification and returns a
 * Messenger binder whose handler runs on that thread, so the four message codes are handled one at
 * a time, in order, there. The handler holds the service only weakly and drops messages once the
 * service is gone. onDestroy quits the thread safely and waits for it to finish.
 */
package com.samsung.android.camera.core2.processor;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.samsung.android.camera.core2.processor.util.PLog;
import com.samsung.android.camera.core2.util.CLog;

import java.lang.ref.WeakReference;

public class PostProcessService extends Service {
    private static final CLog.Tag TAG = new CLog.Tag("PostProcessService");
    /**
     * Codes read from Message.what; MSG_SET_PROGRESS also passes arg1 and arg2 on to the progress
     * update.
     */
    static final int MSG_START_FOREGROUND = 1;
    static final int MSG_STOP_FOREGROUND = 2;
    static final int MSG_CANCEL_NOTIFICATION = 3;
    static final int MSG_SET_PROGRESS = 4;
    private PostProcessNotification mPostProcessNotification;
    private HandlerThread mHandlerThread;
    /**
     * Makes repeated start or stop messages no-ops. It is written on the handler thread, and
     * volatile keeps its updates visible to other threads.
     */
    private volatile boolean mIsServiceForeground;

    public PostProcessService() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service after killing it; work arrives through the
        // binder, not through start intents.
        return START_NOT_STICKY;
    }

    private void startForegroundService() {
        // Needs the notification object from onBind; if creating it failed there, the service
        // stays in the background.
        if (mIsServiceForeground == false && mPostProcessNotification != null) {
            Notification notification = mPostProcessNotification.buildNotification();
            if (notification != null) {
                try {
                    CLog.i(TAG, "startForeground");
                    startForeground(PostProcessNotification.NOTIFICATION_ID, notification);
                    mIsServiceForeground = true;
                } catch (Exception e){
                    CLog.e(TAG, "startForegroundService is failed : " + e);
                }
            } else {
                CLog.w(TAG, "startForegroundService is failed : notification is null");
            }
        }
    }

    private void stopForegroundService() {
        if (mIsServiceForeground) {
            try {
                // Passing true also removes the notification when leaving the foreground.
                stopForeground(true);
                CLog.i(TAG, "stopForeground");
                mIsServiceForeground = false;
            } catch (Exception e) {
                CLog.e(TAG, "stopForeground is failed : " + e);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        try {
            // A creation failure is logged and leaves the notification null, which the handler and
            // startForegroundService check for.
            mPostProcessNotification = new PostProcessNotification(getApplicationContext());
        } catch (Exception e) {
            PLog.e(TAG, "can't create PostProcessNotification : " + e);
        }

        // Relies on onCreate having started mHandlerThread; Android calls onCreate before onBind.
        PostProcessServiceHandler postProcessServiceHandler = new PostProcessServiceHandler(this, mHandlerThread.getLooper());
        return new Messenger(postProcessServiceHandler).getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CLog.i(TAG, "onCreate");
        mHandlerThread = new HandlerThread("PostProcessHandlerThread");
        mHandlerThread.start();
    }

    @Override
    public void onDestroy() {
        CLog.i(TAG, "onDestroy");
        super.onDestroy();
        if (mHandlerThread != null) {
            // quitSafely lets messages already queued run before the looper stops, and join waits
            // for that to finish.
            mHandlerThread.quitSafely();
            try {
                mHandlerThread.join();
            } catch (InterruptedException e) {
                CLog.e(TAG, "InterruptedException : " + e.getMessage());
            }
            mHandlerThread = null;
        }
    }

    @Override
    public boolean stopService(Intent intent) {
        CLog.i(TAG, "stopService");
        return super.stopService(intent);
    }

    private static class PostProcessServiceHandler extends Handler {
        /**
         * Weak, so a pending message does not keep a destroyed service reachable.
         */
        private final WeakReference<PostProcessService> postProcessService;

        public PostProcessServiceHandler(PostProcessService postProcessService, Looper looper) {
            super(looper);
            this.postProcessService = new WeakReference<>(postProcessService);
        }

        @Override
        public void handleMessage(Message msg) {
            PostProcessService service = postProcessService.get();
            if (service == null) {
                CLog.w(PostProcessService.TAG, "handleMessage - postProcessService is null");
                return;
            }
            switch (msg.what) {
                case MSG_START_FOREGROUND:
                    service.startForegroundService();
                    break;
                case MSG_STOP_FOREGROUND:
                    service.stopForegroundService();
                    break;
                case MSG_CANCEL_NOTIFICATION:
                    if (service.getPostProcessNotification() != null) {
                        service.getPostProcessNotification().cancelNotification();
                    }
                    break;
                case MSG_SET_PROGRESS:
                    if (service.getPostProcessNotification() != null) {
                        service.getPostProcessNotification().setProgressAndNotify(msg.arg1, msg.arg2);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private PostProcessNotification getPostProcessNotification() {
        return mPostProcessNotification;
    }
}
