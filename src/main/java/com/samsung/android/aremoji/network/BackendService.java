/*
 * Declares the binder interface through which clients drive per-type downloads: state queries,
 * metadata loading, and starting, pausing, stopping or deleting a download by id. Results of
 * loadMetaData and startDownload come back later through the callback binders passed in, while the
 * state queries return their answer directly. Stub is the base the service implements, and
 * asInterface turns the bound IBinder back into this interface.
 */
package com.samsung.android.aremoji.network;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.samsung.android.aremoji.network.callback.DownloadCallback;
import com.samsung.android.aremoji.network.callback.MetaDataCallback;
import com.samsung.android.aremoji.network.data.BackendState;
import com.samsung.android.aremoji.network.data.BackendType;

/**
 * The backend service's binder interface. Every call names the BackendType whose downloader
 * handles it.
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
            // Registers this object under DESCRIPTOR, so that queryLocalInterface with the same
            // descriptor returns it.
            attachInterface(this, BackendService.DESCRIPTOR);
        }

        /**
         * The service runs in this process, so its binder is the Stub itself.
         */
        public static BackendService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface yields null when nothing was attached under DESCRIPTOR on this
            // binder, so the result can be null even for a non-null binder.
            return (BackendService) binder.queryLocalInterface(BackendService.DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
