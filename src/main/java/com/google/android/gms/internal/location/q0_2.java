/*
 * Base for API calls that return a Status. The method k returns the given Status itself as the
 * Result, so o0_2 and p0_2 only implement w.
 */
package com.google.android.gms.internal.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public abstract class q0_2 extends com.google.android.gms.location.m0_2 {
    @Override
    public final Result k(Status status) {
        return status;
    }

    public q0_2(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }
}
