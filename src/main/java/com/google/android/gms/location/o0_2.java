/*
 * Abstract stub for ILocationListener. v yields a local zzbd or an n0_2 proxy, and o routes
 * transaction 1 to the subclass's G.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class o0_2 extends com.google.android.gms.internal.location.w_2 implements zzbd {
    public o0_2() {
        super("com.google.android.gms.location.ILocationListener");
    }

    public static zzbd v(IBinder binder) {
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.location.ILocationListener");
        if (localInterface instanceof zzbd) {
            return (zzbd) localInterface;
        }
        return new n0_2(binder);
    }

    @Override
    public final boolean o(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Any code other than 1 returns false before reading data. Code 1 passes the Location read
        // by n0_2.b to G, then returns true.
        if (code != 1) {
            return false;
        }
        G(com.google.android.gms.internal.location.n0_2.b(data, Location.CREATOR));
        return true;
    }
}
