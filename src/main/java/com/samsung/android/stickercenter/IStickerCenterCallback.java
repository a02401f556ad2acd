/*
 * Defines the Binder contract used to report back the result of a content operation on a package.
 * The int constants give three CONTENT_ values from 1 to 3, SUCCESS as 0, and negative ERROR_
 * codes. Stub dispatches transaction 1 to procedureResult, and asInterface returns the local
 * object or a Proxy. Proxy sends the call one-way, so the side that reports the result does not
 * wait for the receiver, and Default ignores it.
 */
package com.samsung.android.stickercenter;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStickerCenterCallback extends IInterface {
    int CONTENT_INSTALL = 1;
    int CONTENT_UNINSTALL = 2;
    int CONTENT_UPDATE = 3;
    String DESCRIPTOR = "com.samsung.android.stickercenter.IStickerCenterCallback";
    /**
     * Each ERROR_ value is distinct and below zero, so a result maps back to one name and any
     * negative result is a failure.
     */
    int ERROR_ALREADY_EXISTS = -2;
    int ERROR_APK_NOT_EXISTS = -10;
    int ERROR_APK_OPEN_FAIL = -11;
    int ERROR_CALLBACK_REMOTE_EXCEPTION = -24;
    int ERROR_CONTENT_EXISTS = -1;
    int ERROR_CREATE_DIR = -3;
    int ERROR_DELETE_DIR = -6;
    int ERROR_FILE_LIST_MISMATCH = -18;
    int ERROR_FILE_MOVE = -19;
    int ERROR_INSTALL_APK_CREATE_ERROR = -21;
    int ERROR_INSTALL_APK_CREATE_FILE_NOT_FOUND = -23;
    int ERROR_INSTALL_APK_CREATE_IOEXCEPTION = -22;
    int ERROR_JSON_FORMAT_ERROR = -14;
    int ERROR_JSON_JSONEXCEPTION = -17;
    int ERROR_JSON_NOT_EXISTS = -12;
    int ERROR_JSON_NPE = -16;
    int ERROR_JSON_PARSE_FAIL = -13;
    int ERROR_JSON_SECURITY_ERROR = -15;
    int ERROR_NOT_EXISTS = -5;
    int ERROR_PATH_EMPTY = -20;
    int ERROR_SECURITY_EXCEPTION = -25;
    int ERROR_SET_PERMISSION = -4;
    int SUCCESS = 0;

    void procedureResult(String packageName, int process, int result) throws RemoteException;

    public static abstract class Stub extends Binder implements IStickerCenterCallback {

        public Stub() {
            attachInterface(this, IStickerCenterCallback.DESCRIPTOR);
        }

        /**
         * A null binder gives null, a local IStickerCenterCallback is returned as is, and anything
         * else is wrapped in a Proxy.
         */
        public static IStickerCenterCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(IStickerCenterCallback.DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IStickerCenterCallback)) {
                return new Proxy(binder);
            }
            return (IStickerCenterCallback) localInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = IStickerCenterCallback.DESCRIPTOR;
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                // Throws SecurityException when the caller's token differs from this interface's
                // DESCRIPTOR.
                data.enforceInterface(descriptor);
            }
            // IBinder.INTERFACE_TRANSACTION is answered with the descriptor.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                // Only code 1 is handled; other codes go to Binder's default handling.
                if (code != 1) {
                    return super.onTransact(code, data, reply, flags);
                }
                // Reads the package string and then the two ints, in the order Proxy writes them;
                // nothing goes into reply, which matches the one-way send.
                procedureResult(data.readString(), data.readInt(), data.readInt());
                return true;
            }
            reply.writeString(descriptor);
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IStickerCenterCallback {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void procedureResult(String packageName, int process, int result) throws RemoteException {
                // Only a data parcel is obtained, since a one-way call has no reply to read.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStickerCenterCallback.DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeInt(process);
                    data.writeInt(result);
                    // With IBinder.FLAG_ONEWAY the call returns without waiting, so there is
                    // no reply parcel, and exceptions in the receiver never come back to this
                    // side.
                    this.remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }

    /**
     * Ignores every result and returns null from asBinder.
     */
    public static class Default implements IStickerCenterCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void procedureResult(String packageName, int process, int result) {
        }
    }
}
