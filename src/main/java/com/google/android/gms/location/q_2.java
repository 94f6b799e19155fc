/*
 * Continuation that moves a finished Task into the held d_2 and returns that source's a(). If v()
 * holds, r() is cast to Location and given to e(); otherwise q(), when not null, goes to b().
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class q_2
  implements Continuation
{
  public final com.google.android.gms.tasks.d_2 a;

  public q_2(com.google.android.gms.tasks.d_2 paramSource)
  {
    a = paramSource;
  }

  public final Object then(Task paramTask)
  {
    com.google.android.gms.tasks.d_2 localSource = a;
    if (paramTask.v())
    {
      localSource.e((Location)paramTask.r());
      return localSource.a();
    }
    Exception localException = paramTask.q();
    // A null exception leaves the source untouched, and a() is still returned.
    if (localException != null)
      localSource.b(localException);
    return localSource.a();
  }
}
