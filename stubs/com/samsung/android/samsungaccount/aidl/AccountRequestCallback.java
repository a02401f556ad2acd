// Stand-in for the binder callback through which the Samsung Account app's request service
// reports results (access token, auth code, ...). Stub is what the app implements; the proxy is
// the service's side of a one-way call.
package com.samsung.android.samsungaccount.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AccountRequestCallback extends IInterface {
    void onReceiveAccessToken(int requestId, boolean isSuccess, Bundle result) throws RemoteException;

    void onReceiveChecklistValidation(int requestId, boolean isSuccess, Bundle result) throws RemoteException;

    void onReceiveDisclaimerAgreement(int requestId, boolean isSuccess, Bundle result) throws RemoteException;

    void onReceiveAuthCode(int requestId, boolean isSuccess, Bundle result) throws RemoteException;

    void onReceiveSCloudAccessToken(int requestId, boolean isSuccess, Bundle result) throws RemoteException;

    void onReceivePasswordConfirmation(int requestId, boolean isSuccess, Bundle result) throws RemoteException;

    void onReceiveRLControlFMM(int requestId, boolean isSuccess, Bundle result) throws RemoteException;

    void onReceiveRubinRequest(int requestId, boolean isSuccess, Bundle result) throws RemoteException;

    abstract class Stub extends Binder implements AccountRequestCallback {
        static final String DESCRIPTOR = "com.samsung.android.samsungaccount.aidl.AccountRequestCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AccountRequestCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AccountRequestCallback) {
                return (AccountRequestCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code < IBinder.FIRST_CALL_TRANSACTION || code > IBinder.FIRST_CALL_TRANSACTION + 7) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int requestId = data.readInt();
            boolean isSuccess = data.readInt() != 0;
            Bundle result = data.readBundle(getClass().getClassLoader());
            switch (code) {
                case IBinder.FIRST_CALL_TRANSACTION + 0:
                    onReceiveAccessToken(requestId, isSuccess, result);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 1:
                    onReceiveChecklistValidation(requestId, isSuccess, result);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 2:
                    onReceiveDisclaimerAgreement(requestId, isSuccess, result);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 3:
                    onReceiveAuthCode(requestId, isSuccess, result);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 4:
                    onReceiveSCloudAccessToken(requestId, isSuccess, result);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 5:
                    onReceivePasswordConfirmation(requestId, isSuccess, result);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 6:
                    onReceiveRLControlFMM(requestId, isSuccess, result);
                    return true;
                case IBinder.FIRST_CALL_TRANSACTION + 7:
                    onReceiveRubinRequest(requestId, isSuccess, result);
                    return true;
                default:
                    return false;
            }
        }

        private static class Proxy implements AccountRequestCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private void send(int code, int requestId, boolean isSuccess, Bundle result) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(requestId);
                    data.writeInt(isSuccess ? 1 : 0);
                    data.writeBundle(result);
                    remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onReceiveAccessToken(int requestId, boolean isSuccess, Bundle result) throws RemoteException {
                send(IBinder.FIRST_CALL_TRANSACTION + 0, requestId, isSuccess, result);
            }

            @Override
            public void onReceiveChecklistValidation(int requestId, boolean isSuccess, Bundle result) throws RemoteException {
                send(IBinder.FIRST_CALL_TRANSACTION + 1, requestId, isSuccess, result);
            }

            @Override
            public void onReceiveDisclaimerAgreement(int requestId, boolean isSuccess, Bundle result) throws RemoteException {
                send(IBinder.FIRST_CALL_TRANSACTION + 2, requestId, isSuccess, result);
            }

            @Override
            public void onReceiveAuthCode(int requestId, boolean isSuccess, Bundle result) throws RemoteException {
                send(IBinder.FIRST_CALL_TRANSACTION + 3, requestId, isSuccess, result);
            }

            @Override
            public void onReceiveSCloudAccessToken(int requestId, boolean isSuccess, Bundle result) throws RemoteException {
                send(IBinder.FIRST_CALL_TRANSACTION + 4, requestId, isSuccess, result);
            }

            @Override
            public void onReceivePasswordConfirmation(int requestId, boolean isSuccess, Bundle result) throws RemoteException {
                send(IBinder.FIRST_CALL_TRANSACTION + 5, requestId, isSuccess, result);
            }

            @Override
            public void onReceiveRLControlFMM(int requestId, boolean isSuccess, Bundle result) throws RemoteException {
                send(IBinder.FIRST_CALL_TRANSACTION + 6, requestId, isSuccess, result);
            }

            @Override
            public void onReceiveRubinRequest(int requestId, boolean isSuccess, Bundle result) throws RemoteException {
                send(IBinder.FIRST_CALL_TRANSACTION + 7, requestId, isSuccess, result);
            }
        }
    }
}
