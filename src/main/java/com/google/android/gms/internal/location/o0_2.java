/*
 * A queued API call built by r0_2.b. When run, it passes the interval t and PendingIntent u to
 * v_2.F0, then completes with Status.m. If F0 throws RemoteException, that completion is never
 * reached.
 */
package com.google.android.gms.internal.location;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class o0_2 extends q0_2 {
    public final long t;
    public final PendingIntent u;

    @Override
    public final void w(Api.AnyClient anyClient) throws RemoteException {
        ((v_2) anyClient).F0(this.t, this.u);
        a(Status.m);
    }

    public o0_2(r0_2 activityRecognitionImpl, GoogleApiClient googleApiClient, long j, PendingIntent pendingIntent) {
        super(googleApiClient);
        this.t = j;
        this.u = pendingIntent;
    }
}
