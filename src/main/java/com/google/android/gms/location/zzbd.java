/*
 * Binder interface with one callback, G(), that takes a Location and may throw RemoteException.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.os.IInterface;
import android.os.RemoteException;

public abstract interface zzbd extends IInterface
{
  public abstract void G(Location paramLocation)
    throws RemoteException;
}
