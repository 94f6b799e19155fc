/*
 * RemoteCall that passes the boolean captured at construction to the client's B0() and then calls
 * c(null) on the d_2 source. If B0() throws, c() is not reached.
 */
package com.google.android.gms.location;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;

public final class v_2
  implements RemoteCall
{
  public final boolean a;

  public v_2(boolean paramBoolean)
  {
    a = paramBoolean;
  }

  public final void accept(java.lang.Object paramClient, java.lang.Object paramSource)
    throws RemoteException
  {
    ((com.google.android.gms.internal.location.v_2)paramClient).B0(a);
    ((com.google.android.gms.tasks.d_2)paramSource).c(null);
  }
}
