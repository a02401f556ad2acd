package com.samsung.android.aremoji.network.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.aremoji.network.data.server.MetaData;

/**
 * Download events sent from the backend service to its client. Transaction codes are 1 onCompleted,
 * 2 onFailure, 3 onPaused, 4 onProgress, 5 onStarted and 6 onStopped; every call is one-way.
 */
public interface DownloadCallback extends IInterface {
    String DESCRIPTOR = "com.samsung.android.aremoji.network.callback.DownloadCallback";

    void onCompleted(MetaData metaData) throws RemoteException;

    void onFailure(int position) throws RemoteException;

    void onPaused() throws RemoteException;

    void onProgress(int position, int percent, long readBytes, long totalBytes) throws RemoteException;

    void onStarted() throws RemoteException;

    void onStopped() throws RemoteException;

    public static abstract class Stub extends Binder implements DownloadCallback {

        public Stub() {
            attachInterface(this, DownloadCallback.DESCRIPTOR);
        }

        public static DownloadCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DownloadCallback.DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof DownloadCallback)) {
                return new Proxy(binder);
            }
            return (DownloadCallback) localInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DownloadCallback.DESCRIPTOR;
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(descriptor);
            }
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case 1:
                    onCompleted(data.readInt() != 0 ? MetaData.CREATOR.createFromParcel(data) : null);
                    return true;
                case 2:
                    onFailure(data.readInt());
                    return true;
                case 3:
                    onPaused();
                    return true;
                case 4:
                    onProgress(data.readInt(), data.readInt(), data.readLong(), data.readLong());
                    return true;
                case 5:
                    onStarted();
                    return true;
                case 6:
                    onStopped();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements DownloadCallback {
            private final IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            private void send(int code, Parcel data) throws RemoteException {
                try {
                    this.remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DownloadCallback.DESCRIPTOR);
                return data;
            }

            @Override
            public void onCompleted(MetaData metaData) throws RemoteException {
                Parcel data = obtain();
                if (metaData != null) {
                    data.writeInt(1);
                    metaData.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                send(1, data);
            }

            @Override
            public void onFailure(int position) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(position);
                send(2, data);
            }

            @Override
            public void onPaused() throws RemoteException {
                send(3, obtain());
            }

            @Override
            public void onProgress(int position, int percent, long readBytes, long totalBytes) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(position);
                data.writeInt(percent);
                data.writeLong(readBytes);
                data.writeLong(totalBytes);
                send(4, data);
            }

            @Override
            public void onStarted() throws RemoteException {
                send(5, obtain());
            }

            @Override
            public void onStopped() throws RemoteException {
                send(6, obtain());
            }
        }
    }
}
