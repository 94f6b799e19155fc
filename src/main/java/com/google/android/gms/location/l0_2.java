/*
 * Abstract stub for ILocationCallback. v turns a binder into a zzba, and o routes incoming
 * transactions to the subclass's G1 or a0.
 */
package com.google.android.gms.location;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class l0_2 extends com.google.android.gms.internal.location.w_2 implements zzba {
    public l0_2() {
        super("com.google.android.gms.location.ILocationCallback");
    }

    /**
     * This returns the local zzba when the binder lives in this process, and otherwise wraps the
     * binder in a k0_2 proxy.
     */
    public static zzba v(IBinder binder) {
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.location.ILocationCallback");
        if (localInterface instanceof zzba) {
            return (zzba) localInterface;
        }
        return new k0_2(binder);
    }

    // Transaction 1 delivers a location result, 2 a change in availability.
    @Override
    public final boolean o(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes other than 1 and 2 return false without reading data. Code 2 passes the value
        // n0_2.b reads with LocationAvailability.CREATOR to a0, then returns true.
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            a0(com.google.android.gms.internal.location.n0_2.b(data, LocationAvailability.CREATOR));
        } else {
            G1(com.google.android.gms.internal.location.n0_2.b(data, LocationResult.CREATOR));
        }
        return true;
    }
}
