/*
 * Binder interface whose N and x3 each take an int and a string array, and whose V0 takes an int
 * and a PendingIntent.
 */
package com.google.android.gms.internal.location;

import android.app.PendingIntent;
import android.os.IInterface;
import android.os.RemoteException;

public interface zzak extends IInterface {
  void N(int i, String[] strArr) throws RemoteException;

  void x3(int i, String[] strArr) throws RemoteException;

  void V0(int i, PendingIntent pendingIntent) throws RemoteException;
}
