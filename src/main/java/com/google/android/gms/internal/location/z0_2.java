/*
 * Calls the service's D0 with a new h1_2 wrapping this call; unlike x0_2 and y0_2, w does not call
 * a itself.
 */
package com.google.android.gms.internal.location;

import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class z0_2 extends g1_2 {
    public z0_2(i1_2 host, GoogleApiClient client) {
        super(client);
    }

    @Override
    public final void w(Api.AnyClient client) throws RemoteException {
        v_2 service = (v_2) client;
        service.D0(new h1_2(this));
    }
}
