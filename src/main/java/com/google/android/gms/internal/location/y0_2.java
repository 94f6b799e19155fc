/*
 * Passes Location t to the service. w casts the client to v_2, calls C0 with the location, then
 * calls a with Status.m, a step that a RemoteException from C0 skips.
 */
package com.google.android.gms.internal.location;

import android.location.Location;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class y0_2 extends g1_2 {
    public final Location t;

    public y0_2(i1_2 host, GoogleApiClient client, Location loc) {
        super(client);
        this.t = loc;
    }

    @Override
    public final void w(Api.AnyClient client) throws RemoteException {
        v_2 service = (v_2) client;
        service.C0(this.t);
        a(Status.m);
    }
}
