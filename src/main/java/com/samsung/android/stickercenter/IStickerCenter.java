/*
 * Defines a Binder contract for asking a remote service to install or delete content for a
 * package, with the result reported through an IStickerCenterCallback. Stub is the service-side
 * base: asInterface gives callers either the in-process object or a Proxy, and onTransact turns
 * transaction codes 1 to 3 into calls on the implementation. Proxy writes each call's arguments in
 * exactly the order Stub reads them, so codes and argument order must change on both sides
 * together. _Parcel encodes a nullable Parcelable as an int flag followed by its data, and Default
 * is a do-nothing implementation.
 */
package com.samsung.android.stickercenter;

import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IStickerCenter extends IInterface {
    /**
     * Written as the interface token by Proxy, checked by Stub, and used as the key for
     * queryLocalInterface, so both processes must use the same string.
     */
    String DESCRIPTOR = "com.samsung.android.stickercenter.IStickerCenter";

    void deleteContent(String type, String packageName, IStickerCenterCallback callback) throws RemoteException;

    void installContent(String cost, String type, String title, String packageName, Uri uri, IStickerCenterCallback callback) throws RemoteException;

    void installContentVer2(String cost, String type, String title, String packageName, String cpName, Uri uri, IStickerCenterCallback callback) throws RemoteException;

    public static abstract class Stub extends Binder implements IStickerCenter {

        public Stub() {
            // Registers this object under DESCRIPTOR so asInterface can hand it back directly to
            // callers in the same process, with no parceling.
            attachInterface(this, IStickerCenter.DESCRIPTOR);
        }

        /**
         * A null binder gives null; a binder that holds a local IStickerCenter is returned as is;
         * any other binder is wrapped in a Proxy that goes through transact.
         */
        public static IStickerCenter asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(IStickerCenter.DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IStickerCenter)) {
                return new Proxy(binder);
            }
            return (IStickerCenter) localInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = IStickerCenter.DESCRIPTOR;
            // Only user transaction codes carry the token; enforceInterface throws
            // SecurityException when the token does not match DESCRIPTOR.
            if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(descriptor);
            }
            // IBinder.INTERFACE_TRANSACTION is answered with the descriptor and needs no token check.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                // Code 1 reads four strings, then the Uri flag and data, then the callback binder,
                // the same order Proxy.installContent writes them.
                if (code == 1) {
                    installContent(data.readString(), data.readString(), data.readString(), data.readString(), (Uri) _Parcel.readNullable(data, Uri.CREATOR), IStickerCenterCallback.Stub.asInterface(data.readStrongBinder()));
                } else if (code == 2) {
                    deleteContent(data.readString(), data.readString(), IStickerCenterCallback.Stub.asInterface(data.readStrongBinder()));
                } else if (code != 3) {
                    // Codes other than 1, 2 and 3 fall to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                } else {
                    installContentVer2(data.readString(), data.readString(), data.readString(), data.readString(), data.readString(), (Uri) _Parcel.readNullable(data, Uri.CREATOR), IStickerCenterCallback.Stub.asInterface(data.readStrongBinder()));
                }
                // Proxy's readException consumes this header and returns normally.
                reply.writeNoException();
                return true;
            }
            reply.writeString(descriptor);
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Used when the binder belongs to another process; flags 0 makes every transact
         * synchronous, so the caller waits until the service has returned.
         */
        private static class Proxy implements IStickerCenter {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void installContent(String cost, String type, String title, String packageName, Uri uri, IStickerCenterCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must come first, because Stub checks the token before reading any argument.
                    data.writeInterfaceToken(IStickerCenter.DESCRIPTOR);
                    data.writeString(cost);
                    data.writeString(type);
                    data.writeString(title);
                    data.writeString(packageName);
                    // The flag from _Parcel lets a null Uri cross the boundary; Stub reads it back
                    // with readNullable.
                    _Parcel.writeNullable(data, uri, 0);
                    // Sent as a binder so the service can call back; a null callback reaches Stub
                    // as a null binder, and asInterface turns that into null.
                    data.writeStrongInterface(callback);
                    this.remote.transact(1, data, reply, 0);
                    // Rethrows on this side an exception the service wrote into the reply.
                    reply.readException();
                } finally {
                    // In finally, so both parcels go back to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void deleteContent(String type, String packageName, IStickerCenterCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStickerCenter.DESCRIPTOR);
                    data.writeString(type);
                    data.writeString(packageName);
                    data.writeStrongInterface(callback);
                    // Code 2 carries no Uri, only two strings and the callback.
                    this.remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void installContentVer2(String cost, String type, String title, String packageName, String cpName, Uri uri, IStickerCenterCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IStickerCenter.DESCRIPTOR);
                    data.writeString(cost);
                    data.writeString(type);
                    data.writeString(title);
                    data.writeString(packageName);
                    // cpName is the only extra argument compared with installContent and sits
                    // after packageName, matching the fifth read in Stub's code 3 branch.
                    data.writeString(cpName);
                    _Parcel.writeNullable(data, uri, 0);
                    data.writeStrongInterface(callback);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public static class _Parcel {

        /**
         * Reads the int flag: non-zero means a value follows and the creator rebuilds it; zero
         * gives null and consumes nothing more.
         */
        private static <T> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
            if (parcel.readInt() != 0) {
                return creator.createFromParcel(parcel);
            }
            return null;
        }

        /**
         * Takes a raw Creator and returns Object, so callers cast the result, as Stub does for
         * Uri.
         */
        static Object readNullable(Parcel parcel, Parcelable.Creator creator) {
            return readParcelable(parcel, creator);
        }

        /**
         * Mirror of readParcelable: writes 1 then the value's own fields, or only 0 for null.
         */
        private static <T extends Parcelable> void writeParcelable(Parcel parcel, T value, int flags) {
            if (value != null) {
                parcel.writeInt(1);
                value.writeToParcel(parcel, flags);
                return;
            }
            parcel.writeInt(0);
        }

        static void writeNullable(Parcel parcel, Parcelable parcelable, int flags) {
            writeParcelable(parcel, parcelable, flags);
        }
    }

    /**
     * Every call does nothing and asBinder returns null.
     */
    public static class Default implements IStickerCenter {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void deleteContent(String type, String packageName, IStickerCenterCallback callback) {
        }

        @Override
        public void installContent(String cost, String type, String title, String packageName, Uri uri, IStickerCenterCallback callback) {
        }

        @Override
        public void installContentVer2(String cost, String type, String title, String packageName, String cpName, Uri uri, IStickerCenterCallback callback) {
        }
    }
}
