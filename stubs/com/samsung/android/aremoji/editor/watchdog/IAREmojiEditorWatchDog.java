// Stand-in for the binder interface of the avatar editor app's watchdog service (bound by action
// com.samsung.android.aremoji.editor.action.BIND_WATCH_DOG_SERVICE): is the editor running, and
// register / unregister a callback told when it starts. Client side only: Stub.asInterface with
// its proxy, which parcels the calls.
package com.samsung.android.aremoji.editor.watchdog;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * asInterface gives the local object when the binder belongs to this process; otherwise it wraps
 * the binder in a Proxy. Each proxy call writes the descriptor token and transacts with code
 * FIRST_CALL_TRANSACTION, +1 or +2. It then rethrows any remote exception through readException
 * before reading the reply. isEditorRunning treats any nonzero int as true, and a null callback is
 * sent as a null binder.
 */
public interface IAREmojiEditorWatchDog extends IInterface {
    boolean isEditorRunning() throws RemoteException;

    void registerCallback(IAREmojiEditorWatchDogCallback callback) throws RemoteException;

    void unregisterCallback(IAREmojiEditorWatchDogCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IAREmojiEditorWatchDog {
        static final String DESCRIPTOR = "com.samsung.android.aremoji.editor.watchdog.IAREmojiEditorWatchDog";
        static final int TRANSACTION_isEditorRunning = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 2;

        public static IAREmojiEditorWatchDog asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAREmojiEditorWatchDog) {
                return (IAREmojiEditorWatchDog) local;
            }
            return new Proxy(obj);
        }

        private static class Proxy implements IAREmojiEditorWatchDog {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isEditorRunning() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_isEditorRunning, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerCallback(IAREmojiEditorWatchDogCallback callback) throws RemoteException {
                sendCallback(TRANSACTION_registerCallback, callback);
            }

            @Override
            public void unregisterCallback(IAREmojiEditorWatchDogCallback callback) throws RemoteException {
                sendCallback(TRANSACTION_unregisterCallback, callback);
            }

            private void sendCallback(int code, IAREmojiEditorWatchDogCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
