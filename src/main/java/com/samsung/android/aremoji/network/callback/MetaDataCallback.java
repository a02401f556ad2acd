/*
 * Receives the result of BackendService.loadMetaData: either the list of MetaData on success or a
 * bare failure with no detail. Clients extend Stub, whose binder is the object itself.
 */
package com.samsung.android.aremoji.network.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.samsung.android.aremoji.network.data.server.MetaData;

import java.util.List;

/**
 * The answer to a metadata load.
 */
public interface MetaDataCallback extends IInterface {
    void onFailure() throws RemoteException;

    void onSuccess(List<MetaData> metaData) throws RemoteException;

    public static abstract class Stub extends Binder implements MetaDataCallback {

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
