/*
 * A queued API call built by r0_2.a. When run, it passes PendingIntent t to v_2.I0, then completes
 * with Status.m. A RemoteException from I0 propagates and skips that completion.
 */
package com.google.android.gms.internal.location;

import android.app.PendingIntent;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class p0_2 extends q0_2 {
    public final PendingIntent t;

    @Override
    public final void w(Api.AnyClient anyClient) throws RemoteException {
        ((v_2) anyClient).I0(this.t);
        a(Status.m);
    }

    public p0_2(r0_2 activityRecognitionImpl, GoogleApiClient googleApiClient, PendingIntent pendingIntent) {
        super(googleApiClient);
        this.t = pendingIntent;
    }
}
