/*
 * Sends the stored g_2 listener to the service. w casts the client to v_2 and calls A0 with what
 * c_2.c returns for the listener and the g_2 simple name, along with an h1_2 built on this call.
 */
package com.google.android.gms.internal.location;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class w0_2 extends g1_2 {
    public final com.google.android.gms.location.g_2 t;

    public w0_2(i1_2 host, GoogleApiClient client, com.google.android.gms.location.g_2 registeringListener) {
        super(client);
        this.t = registeringListener;
    }

    @Override
    public final void w(Api.AnyClient client) throws RemoteException {
        v_2 service = (v_2) client;
        service.A0(com.google.android.gms.common.api.internal.c_2.c(this.t,
                com.google.android.gms.location.g_2.class.getSimpleName()), new h1_2(this));
    }
}
