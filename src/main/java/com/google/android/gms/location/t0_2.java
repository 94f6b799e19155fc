/*
 * Abstract base for GoogleApiClient-based calls whose client type is v_2. The constructor passes
 * h_2.a to the superclass, so subclasses supply only the GoogleApiClient.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BaseImplementation;

public abstract class t0_2<R extends Result> extends BaseImplementation.a_2<R, com.google.android.gms.internal.location.v_2>
{
  public t0_2(GoogleApiClient paramGoogleApiClient)
  {
    super(h_2.a, paramGoogleApiClient);
  }
}
