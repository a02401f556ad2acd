/*
 * Fetches the OAID from a separate device-id service by binding to it, calling it once and
 * unbinding. getOAID passes readOaid to runWithService. runWithService binds to the service by
 * explicit component name and blocks the caller on a latch until onServiceConnected has run the
 * function and stored its result, then unbinds in a finally block. A refused bind, a timeout or a
 * RemoteException each end in a null return; only interruption propagates as an exception.
 */
package com.samsung.android.aremoji.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.deviceidservice.IDeviceIdService;

import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

public class DeviceIdServiceHelper {

    /**
     * Returns null when binding is refused or the service does not connect within
     * SERVICE_BIND_TIMEOUT_SEC. The function runs inside the connection callback, which Android
     * delivers on the main thread. If the caller is the main thread, that callback cannot run
     * while the latch is waiting, so the wait always times out.
     */
    private static <ResultType> ResultType runWithService(Context context,
            Function<IDeviceIdService, ResultType> serviceFunction) throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        // Carries the value written on the callback thread over to the thread waiting on the
        // latch.
        AtomicReference<ResultType> result = new AtomicReference<>();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.v(LOG_TAG, "onServiceConnected");
                IDeviceIdService deviceIdService = IDeviceIdService.Stub.asInterface(service);
                // The result is stored before countDown so the waiting thread cannot read it
                // before it is set.
                result.set(serviceFunction.apply(deviceIdService));
                latch.countDown();
            }

            @Override
            public void onBindingDied(ComponentName name) {
                Log.v(LOG_TAG, "onBindingDied");
            }

            @Override
            public void onNullBinding(ComponentName name) {
                Log.v(LOG_TAG, "onNullBinding");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.v(LOG_TAG, "onServiceDisconnected");
            }
        };

        Intent intent = new Intent();
        intent.setClassName(
                "com.samsung.android.deviceidservice",
                "com.samsung.android.deviceidservice.DeviceIdService");
        boolean serviceBound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!serviceBound) {
            Log.w(LOG_TAG, "Cannot bind DeviceIdService");
            return null;
        }
        try {
            boolean ok = latch.await(SERVICE_BIND_TIMEOUT_SEC, TimeUnit.SECONDS);
            if (!ok) {
                Log.w(LOG_TAG, "Fail to bindService, wait timeout!");
            }
        } finally {
            // Being in finally, unbinding also happens after a timeout or an interrupted wait, so
            // the connection does not outlive this call.
            context.unbindService(connection);
        }
        return result.get();
    }

    /**
     * A RemoteException from the remote call is logged and turned into null.
     */
    private static String readOaid(IDeviceIdService service) {
        String oaid;
        try {
            oaid = service.getOAID();
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "Failed to get OAID", e);
            oaid = null;
        }
        return oaid;
    }

    public static String getOAID(Context context) throws InterruptedException {
        Log.v(LOG_TAG, "getOAID");
        String result = runWithService(context, DeviceIdServiceHelper::readOaid);
        // Logs only whether a value came back, never the identifier itself.
        Log.v(LOG_TAG, "getOAID: " + (Objects.nonNull(result) ? "non-null" : "null"));
        return result;
    }

    private static final String LOG_TAG = DeviceIdServiceHelper.class.getSimpleName();
    private static final int SERVICE_BIND_TIMEOUT_SEC = 20;

    private DeviceIdServiceHelper() {
        /* Not called */
    }
}
