/*
 * Callback that settles the held d_2 from a zzaa result. A null status becomes an ApiException
 * with code 8, status code 0 gives c(Boolean.TRUE), and any other status goes to d() after
 * b8.b_2.a() converts it.
 */
package com.google.android.gms.location;

import android.os.RemoteException;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.location.zzaa;

public final class z_2 extends com.google.android.gms.internal.location.h_2
{
  public final com.google.android.gms.tasks.d_2 j;

  public z_2(c_2 paramOwner, com.google.android.gms.tasks.d_2 paramSource)
  {
    j = paramSource;
  }

  public final void b()
  {
  }

  public final void g3(zzaa paramResult)
    throws RemoteException
  {
    Status localStatus = paramResult.getStatus();
    if (localStatus == null)
    {
      com.google.android.gms.tasks.d_2 localSource = j;
      ApiException localApiException = new ApiException(new Status(8, "Got null status from location service"));
      localSource.d(localApiException);
      return;
    }
    // Status code 0 means success.
    if (localStatus.G0() == 0)
    {
      j.c(Boolean.TRUE);
      return;
    }
    // Example: a status code of 7 is neither null nor 0, so it reaches d() after conversion by
    // b8.b_2.a().
    j.d(b8.b_2.a(localStatus));
  }
}
