package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server-side base that attaches itself as the local interface for the descriptor.
 */
public abstract class BinderStub extends Binder implements IInterface {

  public BinderStub(String descriptor) {
    this.attachInterface(this, descriptor);
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  /**
   * Codes above the user range are offered to the default handler first; user codes are checked
   * against the interface descriptor. The rest goes to {@link #handleTransaction}.
   */
  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    boolean result = false;
    // Codes above the user range are system transactions such as ping or dump.
    if (code > IBinder.LAST_CALL_TRANSACTION) {
      boolean handled = super.onTransact(code, data, reply, flags);
      if (handled) {
        result = true;
      } else {
        result = handleTransaction(code, data, reply, flags);
      }
    } else {
      // Throws SecurityException when the incoming token differs from the descriptor, so
      // handleTransaction only sees matching callers.
      data.enforceInterface(this.getInterfaceDescriptor());
      result = handleTransaction(code, data, reply, flags);
    }
    return result;
  }

  /**
   * Handle the transaction.
   *
   * @param code the message code
   * @param data the incoming parcel
   * @param reply the outgoing parcel
   * @param flags the message flags
   * @return true if handled, false otherwise
   */
  public abstract boolean handleTransaction(int code, Parcel data, Parcel reply, int flags);
}
