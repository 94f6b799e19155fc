/*
 * RemoteCall singleton, shared through the static field a, that takes the internal location
 * client's t0() result and passes it to c() on the d_2 source.
 */
package com.google.android.gms.location;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;

public final class r_2
  implements RemoteCall
{
  public static final RemoteCall a = new r_2();

  public final void accept(java.lang.Object paramClient, java.lang.Object paramSource)
    throws RemoteException
  {
    ((com.google.android.gms.tasks.d_2)paramSource).c(((com.google.android.gms.internal.location.v_2)paramClient).t0());
  }
}
