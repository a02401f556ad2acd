// Stands in for the Samsung Account app's request service (com.osp.app.signin/
// com.msc.sa.service.RequestService, action com.msc.action.samsungaccount.REQUEST_SERVICE), which is
// another app. It answers from the account this device holds: the first AccountManager account of
// type com.osp.app.signin. requestAccessToken sends the registered callback a fresh access token
// plus each "additional" item asked for (e.g. "cc") read from that account's user data; without an
// account the answer is a failure with an error code.
package com.msc.sa.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.samsung.android.samsungaccount.aidl.AccountRequestCallback;
import com.samsung.android.samsungaccount.aidl.AccountRequestService;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RequestService extends Service {
    public static final String ACCOUNT_TYPE = "com.osp.app.signin";

    private final Map<String, AccountRequestCallback> callbacks = new ConcurrentHashMap<>();

    private final AccountRequestService.Stub binder = new AccountRequestService.Stub() {
        @Override
        public String registerCallback(String clientId, String clientSecret, String packageName,
                                       AccountRequestCallback callback) {
            String id = UUID.randomUUID().toString();
            callbacks.put(id, callback);
            return id;
        }

        @Override
        public boolean requestAccessToken(int requestId, String callbackId, Bundle options) throws RemoteException {
            AccountRequestCallback callback = callbacks.get(callbackId);
            if (callback == null) {
                return false;
            }
            AccountManager manager = AccountManager.get(RequestService.this);
            Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
            Bundle result = new Bundle();
            if (accounts.length == 0) {
                result.putString("error_code", "SAC_0102");
                result.putString("error_message", "no account signed in");
                callback.onReceiveAccessToken(requestId, false, result);
                return true;
            }
            result.putString("access_token", UUID.randomUUID().toString());
            String[] additional = options != null ? options.getStringArray("additional") : null;
            if (additional != null) {
                for (String key : additional) {
                    String value = manager.getUserData(accounts[0], key);
                    if (value != null) {
                        result.putString(key, value);
                    }
                }
            }
            callback.onReceiveAccessToken(requestId, true, result);
            return true;
        }

        @Override
        public boolean unregisterCallback(String callbackId) {
            return callbacks.remove(callbackId) != null;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
