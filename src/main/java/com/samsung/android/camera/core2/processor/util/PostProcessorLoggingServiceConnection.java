/*
 * Holds a Messenger to a bound service and forwards logging messages to it. The binding callbacks
 * set the messenger when the service connects, and clear it when the binding dies or the service
 * disconnects. sendMessage builds a Message from its four arguments and sends it only while a
 * messenger is held; otherwise it logs an error and drops the message.
 */
package com.samsung.android.camera.core2.processor.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.samsung.android.camera.core2.util.CLog;

public class PostProcessorLoggingServiceConnection implements ServiceConnection {

    private static final CLog.Tag TAG = new CLog.Tag("PostProcessor");

    /**
     * Null until onServiceConnected runs, and null again after a disconnect or binding death;
     * sendMessage and getService read it.
     */
    private Messenger service = null;

    @Override
    public void onBindingDied(ComponentName name) {
        CLog.e(TAG, "PostProcessorLoggingServiceConnection - onBindingDied(component %s)", name);
        service = null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        CLog.i(TAG, "PostProcessorLoggingServiceConnection - onServiceConnected E : component %s", name);
        this.service = new Messenger(service);
        CLog.i(TAG, "PostProcessorLoggingServiceConnection - onServiceConnected X", name);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        CLog.i(TAG, "PostProcessorLoggingServiceConnection - onServiceDisconnected(component %s)", name);
        service = null;
    }

    public void sendMessage(int what, int arg1, int arg2, Object obj) {
        CLog.v(TAG, "PostProcessorLoggingServiceConnection - sendMessage (%d, %d, %d) = ", what, arg1, arg2);
        if (service != null) {
            // Message.obtain takes a Message from the platform's pool rather than allocating a new
            // one on each call.
            Message msg = Message.obtain(null, what, arg1, arg2, obj);
            try {
                // A RemoteException, such as when the remote process is gone, is only logged and
                // the message is lost; the messenger is not cleared here.
                service.send(msg);
            } catch (RemoteException e) {
                CLog.e(TAG, "PostProcessorLoggingServiceConnection: fail to send msg - " + e.getMessage());
            }
        } else {
            CLog.e(TAG, "PostProcessorLoggingServiceConnection: sendMessage - fail");
        }
    }

    public Messenger getService() { return service; }
}
