/*
 * RemoteCall that holds a PendingIntent and, when run, passes it to the client's z0() together
 * with a b0_2 that wraps the call's d_2 source.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;

public final class u_2
  implements RemoteCall
{
  /**
   * Captured at construction, so every run of accept() uses the same PendingIntent.
   */
  public final PendingIntent a;

  public u_2(PendingIntent paramPendingIntent)
  {
    a = paramPendingIntent;
  }

  public final void accept(java.lang.Object paramClient, java.lang.Object paramSource)
    throws RemoteException
  {
    PendingIntent localPendingIntent = a;
    com.google.android.gms.internal.location.v_2 localClient = (com.google.android.gms.internal.location.v_2)paramClient;
    com.google.android.gms.tasks.d_2 localSource = (com.google.android.gms.tasks.d_2)paramSource;
    localClient.z0(localPendingIntent, new b0_2(localSource));
  }
}
