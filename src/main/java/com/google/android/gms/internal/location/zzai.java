/*
 * Binder interface with two calls: b, which takes nothing, and g3, which receives a zzaa.
 */
package com.google.android.gms.internal.location;

import android.os.IInterface;
import android.os.RemoteException;

public interface zzai extends IInterface {
  void b() throws RemoteException;

  void g3(zzaa fusedLocationProviderResult) throws RemoteException;
}
