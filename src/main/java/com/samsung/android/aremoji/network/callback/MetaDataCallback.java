package com.samsung.android.aremoji.network.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.aremoji.network.data.server.MetaData;

import java.util.List;

/**
 * The answer to a metadata load. Transaction codes are 1 onFailure and 2 onSuccess; both calls are
 * one-way.
 */
public interface MetaDataCallback extends IInterface {
    String DESCRIPTOR = "com.samsung.android.aremoji.network.callback.MetaDataCallback";

    void onFailure() throws RemoteException;

    void onSuccess(List<MetaData> metaData) throws RemoteException;

    public static abstract class Stub extends Binder implements MetaDataCallback {

        public Stub() {
            attachInterface(this, MetaDataCallback.DESCRIPTOR);
        }

        public static MetaDataCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(MetaDataCallback.DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof MetaDataCallback)) {
                return new Proxy(binder);
            }
            return (MetaDataCallback) localInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = MetaDataCallback.DESCRIPTOR;
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case 1:
                    onFailure();
                    return true;
                case 2:
                    onSuccess(data.createTypedArrayList(MetaData.CREATOR));
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements MetaDataCallback {
            private final IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onFailure() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(MetaDataCallback.DESCRIPTOR);
                    this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onSuccess(List<MetaData> metaData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(MetaDataCallback.DESCRIPTOR);
                    data.writeTypedList(metaData);
                    this.remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
