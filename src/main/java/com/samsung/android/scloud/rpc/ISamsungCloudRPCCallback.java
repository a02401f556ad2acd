/*
 * Reports events for a named service back to a client: a start notice, an int progress value, and
 * completion with an optional result Bundle. The client subclasses Stub and passes it to
 * ISamsungCloudRPC.start or cancel. The service receives it through asInterface as a Proxy, and
 * onTransact here reads the Proxy's arguments in the order they were written. It follows the same
 * scheme as ISamsungCloudRPC: DESCRIPTOR as the token, fixed transaction codes shared by both
 * ends, two-way transacts that block the caller, and an int marker for the nullable Bundle.
 */
package com.samsung.android.scloud.rpc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface ISamsungCloudRPCCallback extends IInterface
{
  /**
   * Checked against the token each Proxy call writes; both processes must use the same string.
   */
  String DESCRIPTOR = "com.samsung.android.scloud.rpc.ISamsungCloudRPCCallback";

  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends Binder implements ISamsungCloudRPCCallback
  {
    /**
     * These three codes are all at or above FIRST_CALL_TRANSACTION, so each gets the token check;
     * the Proxy must send the same number for each method.
     */
    static final int TRANSACTION_onStart = 1;
    static final int TRANSACTION_onProgress = 2;
    static final int TRANSACTION_onComplete = 3;

    /** Construct the stub and attach it to the interface. */
    public Stub()
    {
      // Lets queryLocalInterface return this object when the callback lives in the caller's own
      // process.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an com.samsung.android.scloud.rpc.ISamsungCloudRPCCallback interface,
     * generating a proxy if needed.
     */
    public static ISamsungCloudRPCCallback asInterface(IBinder obj)
    {
      if ((obj == null)) {
        return null;
      }
      // When the service and client share a process, this returns the client's Stub directly and
      // callbacks run as plain method calls.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof ISamsungCloudRPCCallback))) {
        return ((ISamsungCloudRPCCallback)iin);
      }
      return new ISamsungCloudRPCCallback.Stub.Proxy(obj);
    }

    /** Returns this binder. */
    public IBinder asBinder()
    {
      return this;
    }


    @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      String descriptor = DESCRIPTOR;
      // System codes such as INTERFACE_TRANSACTION carry no token, so only user-defined codes are
      // checked.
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
        case TRANSACTION_onStart:
        {
          String serviceName = data.readString();
          this.onStart(serviceName);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onProgress:
        {
          String serviceName = data.readString();
          // progress is passed on as is, with no range check here.
          int progress = data.readInt();
          this.onProgress(serviceName, progress);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onComplete:
        {
          String serviceName = data.readString();
          // res is null when the sender wrote the 0 marker, for example when it passed a null
          // Bundle.
          Bundle res = (Bundle) _Parcel.readParcelable(data, Bundle.CREATOR);
          this.onComplete(serviceName, res);
          reply.writeNoException();
          return true;

        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }

    /**
     * Used by the service to call into the client: each method blocks until the client's
     * onTransact returns, then rethrows any exception the client reported and recycles both
     * Parcels in finally.
     */
    private static class Proxy implements ISamsungCloudRPCCallback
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
      @Override public void onStart(String serviceName) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(serviceName);
          // Flag 0 makes the call two-way, so a slow client handler holds up the calling thread.
          this.remote.transact(TRANSACTION_onStart, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override public void onProgress(String serviceName, int progress) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(serviceName);
          data.writeInt(progress);
          this.remote.transact(TRANSACTION_onProgress, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      @Override public void onComplete(String serviceName, Bundle res) throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeString(serviceName);
          // Writes 0 alone for a null res, or 1 and the Bundle, matching the read in onTransact.
          _Parcel.writeParcelable(data, res, 0);
          this.remote.transact(TRANSACTION_onComplete, data, reply, 0);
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
   * Same int-marker format as ISamsungCloudRPC._Parcel: 1 and then the object, or 0 for null; a
   * reader must use the CREATOR of the type that was written.
   */
  class _Parcel {


    static private <T> T readNullableParcelable(Parcel in, Parcelable.Creator<T> c) {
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
   * All three callbacks ignore their arguments, and asBinder returns null, so this object cannot
   * be sent over IPC.
   */
  class Default implements ISamsungCloudRPCCallback {
    public void onStart(String serviceName) {}

    public void onProgress(String serviceName, int progress) {}

    public void onComplete(String serviceName, Bundle res) {
    }

    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }

  /**
   * Each callback names the service it concerns first; the Stub and Proxy above carry these three
   * over IPC.
   */
  void onStart(String serviceName) throws RemoteException;
  void onProgress(String serviceName, int progress) throws RemoteException;
  void onComplete(String serviceName, Bundle res) throws RemoteException;

}
