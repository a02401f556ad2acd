/*
 * Carries a download's events back to the client that passed it to BackendService.startDownload:
 * lifecycle changes, progress with a percent and byte counts, completion with the item's MetaData,
 * and failure with a position. Clients extend Stub, whose binder is the object itself.
 */
package com.samsung.android.aremoji.network.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.samsung.android.aremoji.network.data.server.MetaData;

/**
 * Download events sent from the backend service to its client.
 */
public interface DownloadCallback extends IInterface {
    void onCompleted(MetaData metaData) throws RemoteException;

    void onFailure(int position) throws RemoteException;

    void onPaused() throws RemoteException;

    void onProgress(int position, int percent, long readBytes, long totalBytes) throws RemoteException;

    void onStarted() throws RemoteException;

    void onStopped() throws RemoteException;

    public static abstract class Stub extends Binder implements DownloadCallback {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
