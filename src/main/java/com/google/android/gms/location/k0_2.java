/*
 * Binder proxy for ILocationCallback, built from the remote binder and its interface descriptor;
 * l0_2.v returns it when queryLocalInterface finds no local zzba.
 */
package com.google.android.gms.location;

import android.os.IBinder;
import android.os.RemoteException;

public final class k0_2 extends com.google.android.gms.internal.location.a_2 implements zzba {
    public k0_2(IBinder binder) {
        super(binder, "com.google.android.gms.location.ILocationCallback");
    }

    @Override
    public final void G1(LocationResult locationResult) throws RemoteException {
        throw null;
    }

    @Override
    public final void a0(LocationAvailability locationAvailability) throws RemoteException {
        throw null;
    }
}
