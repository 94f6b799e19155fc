/*
 * Implements the activity recognition calls by passing a queued call to the client's m. The method
 * b wraps an interval and a PendingIntent in o0_2, and a wraps a PendingIntent in p0_2. Each
 * returns the client's PendingResult for the resulting Status.
 */
package com.google.android.gms.internal.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.ActivityRecognitionApi;

public final class r0_2 implements ActivityRecognitionApi {
    @Override
    public final PendingResult<Status> b(GoogleApiClient googleApiClient, long j, PendingIntent pendingIntent) {
        return googleApiClient.m(new o0_2(this, googleApiClient, j, pendingIntent));
    }

    @Override
    public final PendingResult<Status> a(GoogleApiClient googleApiClient, PendingIntent pendingIntent) {
        return googleApiClient.m(new p0_2(this, googleApiClient, pendingIntent));
    }
}
