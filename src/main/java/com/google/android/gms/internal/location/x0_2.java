/*
 * Passes flag t to the service. w casts the client to v_2, calls B0 with the flag, then calls a
 * with Status.m.
 */
package com.google.android.gms.internal.location;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public final class x0_2 extends g1_2 {
    public final boolean t;

    public x0_2(i1_2 host, GoogleApiClient client, boolean enabled) {
        super(client);
        this.t = enabled;
    }

    @Override
    public final void w(Api.AnyClient client) throws RemoteException {
        v_2 service = (v_2) client;
        service.B0(this.t);
        // Reached only if B0 returns without throwing.
        a(Status.m);
    }
}
