/*
 * Binder interface with two callbacks, a0() taking a LocationAvailability and G1() taking a
 * LocationResult; both may throw RemoteException.
 */
package com.google.android.gms.location;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface zzba extends IInterface
{
  public abstract void a0(LocationAvailability paramLocationAvailability)
    throws RemoteException;

  public abstract void G1(LocationResult paramLocationResult)
    throws RemoteException;
}
