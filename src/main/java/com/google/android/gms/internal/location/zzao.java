/*
 * Binder callback interface whose only call, V, carries a LocationSettingsResult; u_2 has a V of
 * the same signature.
 */
package com.google.android.gms.internal.location;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.location.LocationSettingsResult;

public interface zzao extends IInterface {
  void V(LocationSettingsResult locationSettingsResult) throws RemoteException;
}
