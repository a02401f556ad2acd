/*
 * Defines a Binder IPC contract through which a client asks a remote service to return a profile,
 * start or cancel an operation with a callback, switch it on or off, or show its settings, naming
 * the target service in each call. A caller gets an implementation through Stub.asInterface.
 * Across processes this is a Proxy that writes the arguments into a Parcel and transacts, and the
 * Stub's onTransact on the other side reads them back in the same order, calls the abstract method
 * and writes the reply. Both ends must share the DESCRIPTOR token and the transaction codes, and
 * nullable Parcelables travel in the _Parcel int-marker format.
 */
package com.samsung.android.scloud.rpc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ISamsungCloudRPC extends IInterface
{
  /**
   * Each Proxy call writes this token first and onTransact checks it, so a different string on
   * either side makes enforceInterface reject the call.
   */
  String DESCRIPTOR = "com.samsung.android.scloud.rpc.ISamsungCloudRPC";

  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements ISamsungCloudRPC
  {
    /**
     * Codes start at 1, Binder's FIRST_CALL_TRANSACTION, so each one falls in the range where
     * onTransact checks the token; Proxy and onTransact must use the same number for each method.
     */
    static final int TRANSACTION_getProfile = 1;
    static final int TRANSACTION_start = 2;
    static final int TRANSACTION_cancel = 3;
    static final int TRANSACTION_switchOnOff = 4;
    static final int TRANSACTION_showSetting = 5;

    /** Construct the stub and attach it to the interface. */
    public Stub()
    {
      // Registering the descriptor lets queryLocalInterface on this binder return this object,
      // which is how asInterface spots a caller in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.samsung.android.scloud.rpc.ISamsungCloudRPC interface,
     * generating a proxy if needed.
     */
    public static ISamsungCloudRPC asInterface(IBinder obj)
    {
      // A null binder yields a null interface rather than a proxy.
      if ((obj == null)) {
        return null;
      }
      // In the same process this finds the Stub itself, so calls go straight to the implementation
      // with no marshalling; otherwise a Proxy wraps the remote binder.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof ISamsungCloudRPC))) {
        return ((ISamsungCloudRPC)iin);
      }
      return new ISamsungCloudRPC.Stub.Proxy(obj);
    }

    /** Returns this binder. */
    public IBinder asBinder()
    {
      return this;
    }


    /**
     * Service side of each call: reads arguments from data in exactly the order the matching Proxy
     * method wrote them, calls the implementation, then writes the no-exception header and any
     * results into reply; an exception from the implementation is not caught here.
     */
    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      String descriptor = DESCRIPTOR;
      // Only user-defined codes carry the interface token; system codes such as
      // INTERFACE_TRANSACTION arrive without one and would fail the check.
      if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      switch (code)
      {
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_getProfile:
        {
          String serviceName = data.readString();
          // profile is null here when the caller sent the 0 marker.
          SamsungCloudRPCProfile profile = (SamsungCloudRPCProfile) _Parcel.readParcelable(data, SamsungCloudRPCProfile.CREATOR);

          Bundle res = this.getProfile(serviceName, profile);
          reply.writeNoException();

          // The reply holds the result Bundle, then the profile, each with its own null marker;
          // Proxy.getProfile reads them in this order, so changes the implementation makes to
          // profile flow back to the caller.
          _Parcel.writeParcelable(reply, res, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          _Parcel.writeParcelable(reply, profile, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        case TRANSACTION_start:
        {
          String serviceName = data.readString();
          // A null binder gives a null callback, which reaches the implementation unchanged.
          ISamsungCloudRPCCallback callback =
              ISamsungCloudRPCCallback.Stub.asInterface(data.readStrongBinder());
          this.start(serviceName, callback);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_cancel:
        {
          String serviceName = data.readString();
          ISamsungCloudRPCCallback callback =
              ISamsungCloudRPCCallback.Stub.asInterface(data.readStrongBinder());
          this.cancel(serviceName, callback);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_switchOnOff:
        {
          String serviceName = data.readString();
          // Any int is accepted; no range check is made here.
          int on = data.readInt();

          Bundle res = this.switchOnOff(serviceName, on);
          reply.writeNoException();
          _Parcel.writeParcelable(reply, res, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          return true;
        }
        case TRANSACTION_showSetting:
        {
          String serviceName = data.readString();
          this.showSetting(serviceName);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Unknown codes go to Binder's default handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    private static class Proxy implements ISamsungCloudRPC
    {
      private IBinder remote;
      Proxy(IBinder remote)
      {
        this.remote = remote;
      }

      public IBinder asBinder()
      {
        return this.remote;
      }

      @Override public Bundle getProfile(String serviceName, SamsungCloudRPCProfile profile) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Bundle res;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(serviceName);
          _Parcel.writeParcelable(data, profile, 0);
          // Flag 0 makes this a two-way call, so the thread waits until the service replies.
          this.remote.transact(TRANSACTION_getProfile, data, reply, 0);
          // Must run before results are read: it consumes the header written by writeNoException
          // and throws if the service sent an exception instead.
          reply.readException();
          res = (Bundle) _Parcel.readParcelable(reply, Bundle.CREATOR);
          // A nonzero marker means the service sent a profile back; its fields are copied into the
          // caller's own object rather than into a new one.
          if (reply.readInt() != 0) {
            profile.readFromParcel(reply);
          }
        }
        finally {
          reply.recycle();
          data.recycle();
        }
        return res;
      }

      @Override public void start(String serviceName, ISamsungCloudRPCCallback callback) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(serviceName);
          // Writes the callback's binder so the service can call back into this process; a null
          // callback is sent as a null binder.
          data.writeStrongInterface(callback);
          this.remote.transact(TRANSACTION_start, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override public void cancel(String serviceName, ISamsungCloudRPCCallback callback) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(serviceName);
          data.writeStrongInterface(callback);
          this.remote.transact(TRANSACTION_cancel, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override public Bundle switchOnOff(String serviceName, int on) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        Bundle res;
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(serviceName);
          data.writeInt(on);
          this.remote.transact(TRANSACTION_switchOnOff, data, reply, 0);
          reply.readException();
          // res is null when the service returned null.
          res = (Bundle) _Parcel.readParcelable(reply, Bundle.CREATOR);
        }
        finally {
          reply.recycle();
          data.recycle();
        }
        return res;
      }


      @Override public void showSetting(String serviceName) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(serviceName);
          this.remote.transact(TRANSACTION_showSetting, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
  /**
   * Encodes a nullable Parcelable as an int marker: 1 followed by the object's fields, or 0 alone.
   * Writer and reader must pair up with the same CREATOR; a null Bundle, for example, takes just
   * the int 0, and reading it consumes that int and yields null.
   */
  class _Parcel {


    static private <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> c) {
      // Any nonzero marker means an object follows.
      return in.readInt() != 0 ? c.createFromParcel(in) : null;
    }

    static private <T extends Parcelable> void writeNullableParcelable(Parcel out, T value, int parcelableFlags) {
      if (value != null) {
        out.writeInt(1);
        value.writeToParcel(out, parcelableFlags);
      } else {
        out.writeInt(0);
      }
    }

    static Object readParcelable(Parcel in, Parcelable.Creator c) {
      return readNullableParcelable(in, c);
    }

    static void writeParcelable(Parcel out, Parcelable p, int flag) {
      writeNullableParcelable(out, p, flag);
    }


  }

  /**
   * Value-returning methods return null, void ones do nothing, and asBinder returns null, so this
   * object has no binder to pass over IPC.
   */
  class Default implements ISamsungCloudRPC {
    public Bundle getProfile(String serviceName, SamsungCloudRPCProfile profile) {
      return null;
    }

    public void start(String serviceName, ISamsungCloudRPCCallback callback) {
    }

    public void cancel(String serviceName, ISamsungCloudRPCCallback callback) {}

    public Bundle switchOnOff(String serviceName, int on) {
      return null;
    }

    public void showSetting(String serviceName) {
    }


    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /**
   * Every method takes the target service name first; the Stub and Proxy above implement these
   * five.
   */
  Bundle getProfile(String serviceName, SamsungCloudRPCProfile profile) throws RemoteException;
  void start(String serviceName, ISamsungCloudRPCCallback callback) throws RemoteException;
  void cancel(String serviceName, ISamsungCloudRPCCallback callback) throws RemoteException;
  Bundle switchOnOff(String serviceName, int on) throws RemoteException;
  void showSetting(String serviceName) throws RemoteException;

}
