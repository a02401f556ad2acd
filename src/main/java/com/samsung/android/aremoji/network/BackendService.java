package com.samsung.android.aremoji.network;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.samsung.android.aremoji.network.callback.DownloadCallback;
import com.samsung.android.aremoji.network.callback.MetaDataCallback;
import com.samsung.android.aremoji.network.data.BackendState;
import com.samsung.android.aremoji.network.data.BackendType;

/**
 * The backend service's binder interface. Every call names the BackendType whose downloader
 * handles it. Transaction codes are 1 deleteDownload, 2 getState, 3 isDownloaded,
 * 4 isLatestVersion, 5 loadMetaData, 6 pauseDownload, 7 startDownload and 8 stopDownload.
 */
public interface BackendService extends IInterface {
    String DESCRIPTOR = "com.samsung.android.aremoji.network.BackendService";

    void deleteDownload(BackendType type, String id) throws RemoteException;

    BackendState getState(BackendType type, String id) throws RemoteException;

    boolean isDownloaded(BackendType type, String id) throws RemoteException;

    boolean isLatestVersion(BackendType type, String id) throws RemoteException;

    void loadMetaData(BackendType type, MetaDataCallback callback) throws RemoteException;

    void pauseDownload(BackendType type, String id) throws RemoteException;

    void startDownload(BackendType type, String id, int position, DownloadCallback callback) throws RemoteException;

    void stopDownload(BackendType type, String id, int position) throws RemoteException;

    public static abstract class Stub extends Binder implements BackendService {

        public Stub() {
            attachInterface(this, BackendService.DESCRIPTOR);
        }

        /**
         * A binder from this process is returned as it is; any other is wrapped in a Proxy.
         */
        public static BackendService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(BackendService.DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof BackendService)) {
                return new Proxy(binder);
            }
            return (BackendService) localInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = BackendService.DESCRIPTOR;
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface(descriptor);
            }
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString(descriptor);
                return true;
            }
            if (code < 1 || code > 8) {
                return super.onTransact(code, data, reply, flags);
            }
            BackendType type = BackendType.CREATOR.createFromParcel(data);
            switch (code) {
                case 1:
                    deleteDownload(type, data.readString());
                    reply.writeNoException();
                    break;
                case 2:
                    BackendState state = getState(type, data.readString());
                    reply.writeNoException();
                    if (state != null) {
                        reply.writeInt(1);
                        state.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                case 3:
                    boolean downloaded = isDownloaded(type, data.readString());
                    reply.writeNoException();
                    reply.writeInt(downloaded ? 1 : 0);
                    break;
                case 4:
                    boolean latest = isLatestVersion(type, data.readString());
                    reply.writeNoException();
                    reply.writeInt(latest ? 1 : 0);
                    break;
                case 5:
                    loadMetaData(type, MetaDataCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                case 6:
                    pauseDownload(type, data.readString());
                    reply.writeNoException();
                    break;
                case 7:
                    startDownload(type, data.readString(), data.readInt(),
                            DownloadCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    break;
                default:
                    stopDownload(type, data.readString(), data.readInt());
                    reply.writeNoException();
                    break;
            }
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements BackendService {
            private final IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Writes the token and the type, which every call starts with.
             */
            private Parcel obtain(BackendType type) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(BackendService.DESCRIPTOR);
                type.writeToParcel(data, 0);
                return data;
            }

            /**
             * Sends a blocking call and returns the reply after rethrowing a remote exception. The
             * caller recycles the reply.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    this.remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void deleteDownload(BackendType type, String id) throws RemoteException {
                Parcel data = obtain(type);
                data.writeString(id);
                call(1, data).recycle();
            }

            @Override
            public BackendState getState(BackendType type, String id) throws RemoteException {
                Parcel data = obtain(type);
                data.writeString(id);
                Parcel reply = call(2, data);
                try {
                    return reply.readInt() != 0 ? BackendState.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isDownloaded(BackendType type, String id) throws RemoteException {
                Parcel data = obtain(type);
                data.writeString(id);
                Parcel reply = call(3, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public boolean isLatestVersion(BackendType type, String id) throws RemoteException {
                Parcel data = obtain(type);
                data.writeString(id);
                Parcel reply = call(4, data);
                try {
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void loadMetaData(BackendType type, MetaDataCallback callback) throws RemoteException {
                Parcel data = obtain(type);
                data.writeStrongInterface(callback);
                call(5, data).recycle();
            }

            @Override
            public void pauseDownload(BackendType type, String id) throws RemoteException {
                Parcel data = obtain(type);
                data.writeString(id);
                call(6, data).recycle();
            }

            @Override
            public void startDownload(BackendType type, String id, int position, DownloadCallback callback) throws RemoteException {
                Parcel data = obtain(type);
                data.writeString(id);
                data.writeInt(position);
                data.writeStrongInterface(callback);
                call(7, data).recycle();
            }

            @Override
            public void stopDownload(BackendType type, String id, int position) throws RemoteException {
                Parcel data = obtain(type);
                data.writeString(id);
                data.writeInt(position);
                call(8, data).recycle();
            }
        }
    }
}
