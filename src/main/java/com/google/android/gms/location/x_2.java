/*
 * g_2 subclass that, on b(), passes the result's G0() to the held d_2's e() and then hands itself
 * to the owner's M(). a() does nothing.
 */
package com.google.android.gms.location;

public final class x_2 extends g_2
{
  public final c_2 b;
  public final com.google.android.gms.tasks.d_2 a;

  public x_2(c_2 paramOwner, com.google.android.gms.tasks.d_2 paramSource)
  {
    b = paramOwner;
    a = paramSource;
  }

  public final void a(LocationAvailability paramLocationAvailability)
  {
  }

  public final void b(LocationResult paramLocationResult)
  {
    a.e(paramLocationResult.G0());
    b.M(this);
  }
}
