// Stand-in for the binder callback of the avatar editor app's watchdog service: the editor calls
// onEditorStarted when it starts. Stub is this app's side; the proxy is the editor's side.
package com.samsung.android.aremoji.editor.watchdog;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAREmojiEditorWatchDogCallback extends IInterface {
    void onEditorStarted() throws RemoteException;

    abstract class Stub extends Binder implements IAREmojiEditorWatchDogCallback {
        static final String DESCRIPTOR = "com.samsung.android.aremoji.editor.watchdog.IAREmojiEditorWatchDogCallback";
        static final int TRANSACTION_onEditorStarted = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAREmojiEditorWatchDogCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAREmojiEditorWatchDogCallback) {
                return (IAREmojiEditorWatchDogCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onEditorStarted:
                    data.enforceInterface(DESCRIPTOR);
                    onEditorStarted();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IAREmojiEditorWatchDogCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onEditorStarted() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_onEditorStarted, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
