package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side helper: builds parcels with the interface token and sends them over the wrapped
 * binder.
 */
public abstract class BinderProxy implements IInterface {
  public final IBinder binder;
  public final String descriptor;

  public BinderProxy(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = descriptor;
  }

  /**
   * Performs a two-way transaction and rethrows any exception written into the reply. Both
   * parcels are recycled afterwards.
   *
   * @param what The method index to transact.
   * @param data The parcel containing all input data, except the interface token.
   * @throws RemoteException If the transaction failed.
   */
  public final void transact(int what, Parcel data) throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      binder.transact(what, data, reply, 0 /* flags */);
      // Rethrows an exception the remote side wrote into the reply; the finally block still
      // recycles both parcels.
      reply.readException();
    } finally {
      // data is recycled here too, so callers must not reuse it after transact.
      data.recycle();
      reply.recycle();
    }
  }

  /** Obtain a parcel that already has the interface token written into it. */
  public final Parcel obtainParcel() {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(descriptor);
    return data;
  }

  @Override
  public final IBinder asBinder() {
    return binder;
  }

  /**
   * Performs a oneway transaction. The parcel is recycled after the call to transact.
   *
   * @param what The method index to transact.
   * @param data A parcel containing all input data, except the interface token.
   * @throws RemoteException If the transaction failed.
   */
  public final void transactOneway(int what, Parcel data) throws RemoteException {
    try {
      // A oneway call has no reply parcel.
      binder.transact(what, data, /* reply= */ null, IBinder.FLAG_ONEWAY);
    } finally {
      data.recycle();
    }
  }
}
