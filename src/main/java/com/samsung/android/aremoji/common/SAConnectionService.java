/*
 * Service whose only job is to fetch the account country code: creating it binds to the account
 * request service, and once that connects it registers an SACallback and requests an access token
 * that includes "cc". SACallback stores the result and stops this service, and onDestroy then
 * unregisters the callback and unbinds. Binding to this service itself is refused.
 */
package com.samsung.android.aremoji.common;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.samsungaccount.aidl.AccountRequestService;

public class SAConnectionService extends Service {
    /**
     * Null until the connection arrives, and reset to null on disconnect or destroy.
     */
    AccountRequestService accountService;
    /**
     * Id returned by registerCallback; onDestroy passes it back to unregister.
     */
    String callbackId;

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("SAConnectionService", "onServiceConnected");

            accountService = AccountRequestService.Stub.asInterface(service);
            try {
                Bundle options = new Bundle();
                // Asks for the "cc" entry that SACallback reads from the reply bundle.
                options.putStringArray("additional", new String[]{ "cc" });
                callbackId = accountService.registerCallback("CLIENT_ID_PLACEHOLDER", null, getPackageName(), new SACallback(getApplicationContext()));
                accountService.requestAccessToken(Constants.CC_REQUEST_ID, callbackId, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("SAConnectionService", "onServiceDisconnected");
            // Clearing the field makes onDestroy skip unregister and unbind.
            accountService = null;
        }
    };

    private void bindRequestService() {
        Intent intent = new Intent(Constants.SA_INTENT_ACTION);
        intent.setClassName(Constants.SA_INTENT_PACKAGE_NAME, Constants.SA_INTENT_CLASS_NAME);
        // Bound through the application context; the unbind in onDestroy must use the same context
        // and connection.
        getApplicationContext().bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onCreate() {
        Log.i("SAConnectionService", "onCreate");
        bindRequestService();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.i("SAConnectionService", "onDestroy");

        // Unregister and unbind happen only when a connection was established.
        if (accountService != null) {
            try {
                accountService.unregisterCallback(callbackId);
            } catch (RemoteException e) {
                Log.e("SAConnectionService", "Failed to unregisterCallback!");
                e.printStackTrace();
            }
            getApplicationContext().unbindService(serviceConnection);
            accountService = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means clients cannot bind to this service.
        return null;
    }
}
