/*
 * c0_2 subclass whose accept() registers with the location client. When the inherited a() is true,
 * it builds a z_2 callback for the owner and source, takes a key from the listener holder's b(),
 * and passes both to the client's A0().
 */
package com.google.android.gms.location;

import android.os.RemoteException;

import com.google.android.gms.common.api.internal.ListenerHolder;

public final class y_2 extends c0_2
{
  public final c_2 c;
  public final ListenerHolder b;

  public y_2(c_2 paramOwner, ListenerHolder paramListenerHolder)
  {
    c = paramOwner;
    b = paramListenerHolder;
  }

  public final void accept(java.lang.Object paramClient, java.lang.Object paramSource)
    throws RemoteException
  {
    com.google.android.gms.internal.location.v_2 localClient = (com.google.android.gms.internal.location.v_2)paramClient;
    com.google.android.gms.tasks.d_2 localSource = (com.google.android.gms.tasks.d_2)paramSource;
    if (a())
    {
      z_2 localCallback = new z_2(c, localSource);
      try
      {
        ListenerHolder.a_2 localKey = b.b();
        // A null key skips registration and leaves the source unchanged.
        if (localKey != null)
        {
          localClient.A0(localKey, localCallback);
          return;
        }
      }
      catch (RuntimeException localRuntimeException)
      {
        // A RuntimeException from b() or A0() is passed to the source's d() instead of
        // propagating.
        localSource.d(localRuntimeException);
      }
    }
  }
}
