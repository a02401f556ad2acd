// Stand-in for the binder interface of the Samsung Account app's request service (bound by action
// com.msc.action.samsungaccount.REQUEST_SERVICE): register a result callback, ask for an access
// token, unregister. Stub is the request service's side (stubs/com/msc/sa/service/RequestService),
// Stub.asInterface with its proxy this app's side.
package com.samsung.android.samsungaccount.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AccountRequestService extends IInterface {
    String registerCallback(String clientId, String clientSecret, String packageName, AccountRequestCallback callback)
            throws RemoteException;

    boolean requestAccessToken(int requestId, String callbackId, Bundle options) throws RemoteException;

    boolean unregisterCallback(String callbackId) throws RemoteException;

    abstract class Stub extends Binder implements AccountRequestService {
        static final String DESCRIPTOR = "com.samsung.android.samsungaccount.aidl.AccountRequestService";
        static final int TRANSACTION_REGISTER_CALLBACK = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_REQUEST_ACCESS_TOKEN = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_UNREGISTER_CALLBACK = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static AccountRequestService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AccountRequestService) {
                return (AccountRequestService) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_REGISTER_CALLBACK: {
                    data.enforceInterface(DESCRIPTOR);
                    String id = registerCallback(data.readString(), data.readString(), data.readString(),
                            AccountRequestCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeString(id);
                    return true;
                }
                case TRANSACTION_REQUEST_ACCESS_TOKEN: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean sent = requestAccessToken(data.readInt(), data.readString(), data.readBundle(getClass().getClassLoader()));
                    reply.writeNoException();
                    reply.writeInt(sent ? 1 : 0);
                    return true;
                }
                case TRANSACTION_UNREGISTER_CALLBACK: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean done = unregisterCallback(data.readString());
                    reply.writeNoException();
                    reply.writeInt(done ? 1 : 0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements AccountRequestService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String registerCallback(String clientId, String clientSecret, String packageName,
                    AccountRequestCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(clientId);
                    data.writeString(clientSecret);
                    data.writeString(packageName);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(TRANSACTION_REGISTER_CALLBACK, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean requestAccessToken(int requestId, String callbackId, Bundle options) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(requestId);
                    data.writeString(callbackId);
                    data.writeBundle(options);
                    remote.transact(TRANSACTION_REQUEST_ACCESS_TOKEN, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean unregisterCallback(String callbackId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(callbackId);
                    remote.transact(TRANSACTION_UNREGISTER_CALLBACK, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
