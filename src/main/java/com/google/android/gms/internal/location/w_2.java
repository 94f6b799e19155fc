/*
 * Binder that is also its own IInterface. The constructor attaches it under the given descriptor,
 * asBinder returns it, and onTransact filters each call before passing it to o, whose base version
 * throws a NullPointerException.
 */
package com.google.android.gms.internal.location;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class w_2 extends Binder implements IInterface {
  public w_2(String str) {
    attachInterface(this, str);
  }

  public boolean o(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
    throw null;
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  @Override
  public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
    // Codes in the user range must carry this interface's descriptor; higher codes go to Binder first.
    if (i <= 16777215) {
      parcel.enforceInterface(getInterfaceDescriptor());
    } else if (super.onTransact(i, parcel, parcel2, i2)) {
      return true;
    }
    // Reached for user-range codes after the descriptor check, and for higher codes Binder did not
    // handle.
    return o(i, parcel, parcel2, i2);
  }
}
