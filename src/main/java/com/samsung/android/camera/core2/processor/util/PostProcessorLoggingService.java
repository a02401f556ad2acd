package com.samsung.android.camera.core2.processor.util;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.samsung.android.camera.core2.util.CLog;

/**
 * Bound service that writes the post-processor's logging messages to the PLog file. Messages
 * arrive through a Messenger and are written on the service's own HandlerThread, in the order
 * they were sent.
 */
public class PostProcessorLoggingService extends Service {
    private static final CLog.Tag TAG = new CLog.Tag("PostProcessorLoggingService");
    private HandlerThread mHandlerThread;

    @Override
    public void onCreate() {
        super.onCreate();
        CLog.i(TAG, "onCreate");
        mHandlerThread = new HandlerThread("PostProcessorLoggingThread");
        mHandlerThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Messenger(new LoggingHandler(mHandlerThread.getLooper())).getBinder();
    }

    @Override
    public void onDestroy() {
        CLog.i(TAG, "onDestroy");
        super.onDestroy();
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
            mHandlerThread = null;
        }
    }

    private static class LoggingHandler extends Handler {
        LoggingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            PLog.i(TAG, "logging message(what %d, arg1 %d, arg2 %d) : %s", msg.what, msg.arg1, msg.arg2, msg.obj);
        }
    }
}
