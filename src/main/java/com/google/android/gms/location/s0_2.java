/*
 * Api builder whose c() creates the internal location client v_2 from the context, looper, both
 * connection listeners, the tag "locationServices" and the settings. Every call to c() returns a
 * new client instance.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class s0_2 extends Api.a_2
{
  public final Api.Client c(Context paramContext, Looper paramLooper, b8.e_2 paramSettings, Object paramOptions, GoogleApiClient.ConnectionCallbacks paramConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener paramOnConnectionFailedListener)
  {
    Api.ApiOptions.a_2 localOptions = (Api.ApiOptions.a_2)paramOptions;
    return new com.google.android.gms.internal.location.v_2(paramContext, paramLooper, paramConnectionCallbacks, paramOnConnectionFailedListener, "locationServices", paramSettings);
  }
}
