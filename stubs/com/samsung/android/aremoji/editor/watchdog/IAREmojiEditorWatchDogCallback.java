// Stand-in for the binder callback of the avatar editor app's watchdog service: the editor calls
// onEditorStarted when it starts. Only the Stub, this app's side.
package com.samsung.android.aremoji.editor.watchdog;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Unlike an AIDL-generated interface, there is no asInterface or Proxy here, so this code can only
 * receive the onEditorStarted call, never make it.
 */
public interface IAREmojiEditorWatchDogCallback extends IInterface {
    void onEditorStarted() throws RemoteException;

    abstract class Stub extends Binder implements IAREmojiEditorWatchDogCallback {
        static final String DESCRIPTOR = "com.samsung.android.aremoji.editor.watchdog.IAREmojiEditorWatchDogCallback";
        static final int TRANSACTION_onEditorStarted = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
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
    }
}
