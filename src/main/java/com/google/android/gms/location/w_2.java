/*
 * RemoteCall that sends the Location captured at construction to the client's C0() and then calls
 * c(null) on the d_2 source. c() runs only after C0() returns without throwing.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;

public final class w_2
  implements RemoteCall
{
  public final Location a;

  public w_2(Location paramLocation)
  {
    a = paramLocation;
  }

  public final void accept(java.lang.Object paramClient, java.lang.Object paramSource)
    throws RemoteException
  {
    ((com.google.android.gms.internal.location.v_2)paramClient).C0(a);
    ((com.google.android.gms.tasks.d_2)paramSource).c(null);
  }
}
