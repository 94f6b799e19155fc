/*
 * RemoteCall singleton, shared through field a, that wraps the call's d_2 source in a b0_2 and
 * passes it to the client's D0().
 */
package com.google.android.gms.location;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;

public final class z1_2
  implements RemoteCall
{
  public static final RemoteCall a = new z1_2();

  public final void accept(java.lang.Object paramClient, java.lang.Object paramSource)
    throws RemoteException
  {
    ((com.google.android.gms.internal.location.v_2)paramClient).D0(new b0_2((com.google.android.gms.tasks.d_2)paramSource));
  }
}
