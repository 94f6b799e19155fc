/*
 * Binder proxy for ILocationListener; o0_2.v returns it when the binder offers no local zzbd.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.os.IBinder;
import android.os.RemoteException;

public final class n0_2 extends com.google.android.gms.internal.location.a_2 implements zzbd {
    public n0_2(IBinder binder) {
        super(binder, "com.google.android.gms.location.ILocationListener");
    }

    @Override
    public final void G(Location location) throws RemoteException {
        throw null;
    }
}
